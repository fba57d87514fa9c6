/*
 * Tests WindowADActivity, which is started with a list of ads under "dataList" and a popup kind
 * under "showType". Types "0" and "1" show a BaseADview as the only content; type "1" makes it an
 * OutWindow. The popup shows the ads in a pager, reports the first ad as shown, and on a click
 * opens H5WebViewClient for that ad. Its close button finishes the activity. Any other type, or an
 * empty ad list, finishes the activity at once without showing anything or starting another
 * activity.
 */
package com.selrarel.media.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.selrarel.media.Bean.ADBean;
import com.selrarel.media.TestServer;
import com.selrarel.media.activity.H5WebViewClient;
import com.selrarel.media.activity.WindowADActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WindowADActivityTest {
    @Rule
    public final TestServer server = new TestServer();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The ads go in as a Serializable ArrayList extra, and setup runs the activity to its resumed
     * state before it is returned.
     */
    private WindowADActivity start(String showType) {
        ArrayList<ADBean> ads = new ArrayList<>(Arrays.asList(
                TestServer.ad("1", server.url("/1.png"), "http://ads.example/one"),
                TestServer.ad("2", server.url("/2.png"), "http://ads.example/two")));
        Intent intent = new Intent(app, WindowADActivity.class)
                .putExtra("dataList", ads).putExtra("showType", showType);
        return Robolectric.buildActivity(WindowADActivity.class, intent).setup().get();
    }

    @Test
    public void bothPopupsShowThePagerAndActOnTheAdShown() throws Exception {
        for (String type : new String[] {"0", "1"}) {
            // Clearing the records makes the report waits in each pass count only that pass's
            // requests.
            server.requests.clear();
            WindowADActivity activity = start(type);
            BaseADview popup = (BaseADview) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals("1".equals(type), popup instanceof OutWindow);
            ViewGroup banner = (ViewGroup) popup.adPager.getChildAt(0);
            // The banner's second child holds one child per ad, two here.
            assertEquals(2, ((ViewGroup) banner.getChildAt(1)).getChildCount());
            assertEquals(View.VISIBLE, popup.closeButton.getVisibility());
            assertEquals(Arrays.asList(TestServer.report("show", type, "1")), server.awaitRequests("/report", 1));

            // Clicking either the first image or the popup itself opens a page for ad "1" of the
            // same type, but only one click report is sent for the two clicks.
            popup.adPager.findViewWithTag(server.url("/1.png")).performClick();
            popup.performClick();
            for (int i = 0; i < 2; i++) {
                Intent page = shadowOf(app).getNextStartedActivity();
                assertEquals(H5WebViewClient.class.getName(), page.getComponent().getClassName());
                assertEquals("http://ads.example/one", ((ADBean) page.getSerializableExtra("adBean")).getClickUrl());
                assertEquals(type, page.getStringExtra("type"));
            }
            assertEquals(Arrays.asList(TestServer.report("click", type, "1")), server.awaitRequests("/report?action=click", 1));

            popup.closeButton.performClick();
            assertTrue(activity.isFinishing());
            // After the close button is clicked, setting one new ad still leaves the popup with a
            // single child, the same count as before.
            popup.setData(Arrays.asList(TestServer.ad("3", server.url("/3.png"), "http://ads.example/three")));
            assertEquals(1, popup.getChildCount());
        }
    }

    @Test
    public void anotherShowTypeOrNoAdsFinishesAtOnce() {
        // Type "5" adds no view to the content, and the empty list with type "0" also finishes,
        // with neither case starting another activity.
        WindowADActivity activity = start("5");
        assertEquals(0, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        assertTrue(activity.isFinishing());
        Intent noAds = new Intent(app, WindowADActivity.class)
                .putExtra("dataList", new ArrayList<ADBean>()).putExtra("showType", "0");
        assertTrue(Robolectric.buildActivity(WindowADActivity.class, noAds).setup().get().isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
