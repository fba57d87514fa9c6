/*
 * Drives the SDK as a host app would, under Robolectric. It builds two ads that point at a server
 * on this machine and shows them in SplashActivity, printing each new countdown text and image
 * until the splash finishes. It then puts the same ads in a BannerView, clicks the first one and
 * prints the activity that the click starts. TuiApiClient.reportUrl is set before any screen shows
 * an ad, so the show and click reports reach that server. The main looper is idled by hand between
 * checks, because Robolectric runs posted work only when told to.
 */
package com.selrarel.media.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrarel.media.Bean.ADBean;
import com.selrarel.media.StartSDK;
import com.selrarel.media.activity.SplashActivity;
import com.selrarel.media.control.TuiApiClient;
import com.selrarel.media.view.BannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The host app's part, run under Robolectric against the ad server stand-in on this machine
 * (see README): a splash with two ads, then a banner with the same ads, clicked once.
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {
    /**
     * Every image, landing and report URL is built from this, so the server must already listen on
     * this port when the run starts.
     */
    private static final String SERVER = "http://127.0.0.1:8089";

    @Test
    public void run() throws Exception {
        // Set before the splash starts; while it is null every report fails and is dropped.
        TuiApiClient.reportUrl = SERVER + "/report";
        ArrayList<ADBean> ads = new ArrayList<>();
        // Builds two ads whose image query, landing page, id and pop_id differ, so the output and
        // the reports tell them apart. For i = 2 the image URL ends in ad.png?n=2, which gives
        // that ad its own key in the URL-keyed memory cache.
        for (int i = 1; i <= 2; i++) {
            ADBean ad = new ADBean();
            ad.setImgUrl(SERVER + "/ad.png?n=" + i);
            ad.setClickUrl(SERVER + "/landing" + i + ".html");
            ad.setToken("example-token");
            ad.setId("ad" + i);
            ad.setPop_id("pop" + i);
            ad.setPool_id("pool1");
            ads.add(ad);
        }
        // SplashActivity calls this listener without a null check, so it must be set before the
        // activity is built.
        StartSDK.mSplashListener = () -> System.out.println("splash: Finish called");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("dataList", ads);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // The casts rely on the splash layout: the first content child holds the ad image at index
        // 0 and the countdown text at index 2. Reordering that layout breaks these lines.
        ViewGroup screen = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        ImageView adImage = (ImageView) screen.getChildAt(0);
        TextView countdown = (TextView) screen.getChildAt(2);
        String shown = "";
        Bitmap image = null;
        // Each pass prints only what changed since the last pass and stops once the splash is
        // finishing. The 50 ms sleep gives the off-thread image fetch time to finish, and idle
        // then runs the countdown ticks and the posted image set.
        while (true) {
            String text = countdown.getText().toString();
            if (!text.equals(shown)) {
                System.out.println("splash: countdown " + text);
                shown = text;
            }
            // The bitmaps are compared by identity, so the placeholder and then the fetched image
            // each print once.
            Bitmap now = ((BitmapDrawable) adImage.getDrawable()).getBitmap();
            if (now != image) {
                System.out.println("splash: image " + now.getWidth() + "x" + now.getHeight());
                image = now;
            }
            if (splash.isFinishing()) {
                break;
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("splash: closed");

        // A plain activity hosts the banner so that its shadow records the intent the click
        // starts.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BannerView banner = new BannerView(host, null);
        host.setContentView(banner);
        banner.setDataForView(ads);
        // Runs the posted view work before the image views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The lookup relies on the banner tagging each image view with its ad's image URL, so this
        // finds the first ad's view.
        banner.findViewWithTag(ads.get(0).getImgUrl()).performClick();
        // Returns the first intent recorded since the activity was built; the click puts the ad
        // under "adBean" and its show type under "type".
        Intent started = shadowOf(host).getNextStartedActivity();
        System.out.println("banner: click started " + started.getComponent().getClassName()
                + " for " + ((ADBean) started.getSerializableExtra("adBean")).getClickUrl()
                + " type " + started.getStringExtra("type"));
        // Gives the reports time to reach the stand-in.
        Thread.sleep(1000);
    }
}
