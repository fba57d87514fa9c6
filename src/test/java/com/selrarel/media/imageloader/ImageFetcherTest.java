/*
 * Tests ImageFetcher both through SingleBannerView and directly. The placeholder shows first and
 * is replaced by the served image, which is cached, so a second view with the same URL gets it at
 * once with no new request. An unreachable URL, or a view tagged with another URL, keeps its
 * placeholder.
 */
package com.selrarel.media.imageloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selrarel.media.TestServer;
import com.selrarel.media.imageloader.loader.ImageFetcher;
import com.selrarel.media.view.SingleBannerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ImageFetcherTest {
    /**
     * The width of the placeholder bitmap that SingleBannerView shows before its image loads.
     */
    private static final int PLACEHOLDER_WIDTH = 128;
    @Rule
    public final TestServer server = new TestServer();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server.files.put("/ad.png", TestServer.png(7, 5, 0xff0000ff));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Assumes the drawable is a BitmapDrawable, which is what setImageBitmap installs.
     */
    private static int width(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    /**
     * The ad image sits in the banner's first child at index 0; the empty click URL is never used
     * here.
     */
    private ImageView banner(String imgUrl) {
        SingleBannerView banner = new SingleBannerView(activity);
        banner.setDataForView(Arrays.asList(TestServer.ad("1", imgUrl, "")), 0);
        return (ImageView) ((ViewGroup) banner.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void showsThePlaceholderThenTheServedImageAndCachesIt() throws Exception {
        final ImageView first = banner(server.url("/ad.png"));
        assertEquals(PLACEHOLDER_WIDTH, width(first));
        TestServer.await(() -> width(first) == 7);

        // The cache lives in the ImageLoaderConfig singleton, so this banner finds the bitmap
        // during loadImage and shows it without waiting.
        ImageView second = banner(server.url("/ad.png"));
        assertEquals(7, width(second));
        // Exactly one request to the server proves the second view was served from the cache.
        assertEquals(1, server.requests("/ad.png").size());
    }

    @Test
    public void unreachableOrStaleImagesKeepThePlaceholder() throws Exception {
        // Nothing listens on port 1 of the loopback address, so the fetch fails, returns null and
        // leaves the placeholder.
        ImageView unreachable = banner("http://127.0.0.1:1/ad.png");

        ImageView recycled = new ImageView(activity);
        // The tag names a different URL, so the fetched bitmap is dropped when its set runs on the
        // main thread.
        recycled.setTag("http://ads.example/now-shown.png");
        ImageFetcher fetcher = new ImageFetcher(activity);
        fetcher.setConfig(ImageLoaderConfig.getConfig(activity));
        fetcher.loadImage(server.url("/ad.png"), recycled,
                Base64.encodeToString(TestServer.png(16, 16, 0xff808080), Base64.DEFAULT));

        // Waits until the server has served the recycled view's request, plus 300 ms. Idling then
        // runs any posted image set, after which both views must still show their placeholders:
        // 128 wide and 16 wide.
        server.awaitRequests("/ad.png", 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PLACEHOLDER_WIDTH, width(unreachable));
        assertEquals(16, width(recycled));
    }
}
