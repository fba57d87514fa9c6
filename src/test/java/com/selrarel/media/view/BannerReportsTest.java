/*
 * Tests the show and click reports sent by the banner views and how the loop pager pairs the pages
 * it creates and destroys. Every click on an ad starts a page whose intent carries the ADBean
 * under "adBean" and the banner's type under "type". Each click opens a page, but only one click
 * report is sent. Each image gets a single show report no matter how often the data is set.
 * BannerView and SingleBannerView report type "2", and InformationBannerView reports type "9".
 * Each test gets its own TestServer, which serves the images and records the report requests.
 */
package com.selrarel.media.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.selrarel.media.Bean.ADBean;
import com.selrarel.media.TestServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BannerReportsTest {
    @Rule
    public final TestServer server = new TestServer();
    private Activity activity;
    private List<ADBean> ads;

    @Before
    public void setUp() throws Exception {
        // The activity goes through its full lifecycle so that views set as its content are
        // attached and laid out.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only the images are served, so the click URLs only need to be compared, never loaded.
        ads = Arrays.asList(TestServer.ad("1", server.url("/1.png"), "http://ads.example/one"),
                TestServer.ad("2", server.url("/2.png"), "http://ads.example/two"));
    }

    /** Two clicks on the ad give two web pages of this type and one click report. */
    private void assertClicks(View ad, String type) throws Exception {
        ad.performClick();
        ad.performClick();
        // The page intents are read in click order, and both must carry ad "1", so the view under
        // test must be the first ad's image.
        for (int i = 0; i < 2; i++) {
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals("http://ads.example/one", ((ADBean) page.getSerializableExtra("adBean")).getClickUrl());
            assertEquals(type, page.getStringExtra("type"));
        }
        // A list of exactly one click report shows that the second click opened a page but sent no
        // second report.
        assertEquals(Arrays.asList(TestServer.report("click", type, "1")),
                server.awaitRequests("/report?action=click", 1));
    }

    @Test
    public void bannerViewReportsTheShownPageAndItsClickOnce() throws Exception {
        BannerView banner = new BannerView(activity, null);
        activity.setContentView(banner);
        banner.setDataForView(ads);
        // A loaded image view is tagged with its image URL, so the lookup succeeds only once the
        // first image has arrived.
        TestServer.await(() -> banner.findViewWithTag(server.url("/1.png")) != null);
        assertEquals(Arrays.asList(TestServer.report("show", "2", "1")), server.awaitRequests("/report", 1));
        assertClicks(banner.findViewWithTag(server.url("/1.png")), "2");
    }

    @Test
    public void aSecondSetDataReplacesTheFirst() throws Exception {
        // Setting the data twice must leave only the second list's single page, and the second
        // list must get exactly one show report of its own.
        List<ADBean> next = Arrays.asList(TestServer.ad("3", server.url("/3.png"), "http://ads.example/three"));
        BannerView banner = new BannerView(activity, null);
        activity.setContentView(banner);
        banner.setDataForView(ads);
        banner.setDataForView(next);
        assertEquals(1, banner.getChildCount());
        server.awaitRequests("/report", 2);
        assertEquals(1, server.requests(TestServer.report("show", "2", "3")).size());

        AdCycleView cycle = new AdCycleView(activity, false);
        cycle.setData(ads, banner.itemListener);
        cycle.setData(next, banner.itemListener);
        // Inside the cycle view, the first child's second child holds one child per ad, so after
        // the second setData it holds one child, not two.
        assertEquals(1, ((ViewGroup) ((ViewGroup) cycle.getChildAt(0)).getChildAt(1)).getChildCount());
    }

    @Test
    public void theLoopPagerDestroysThePagesItMade() {
        List<String> wrong = new ArrayList<>();
        CycleViewPager pager = new CycleViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            public int getCount() {
                return 3;
            }

            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(activity);
                page.setTag(position);
                container.addView(page);
                return page;
            }

            public void destroyItem(ViewGroup container, int position, Object object) {
                if (!Integer.valueOf(position).equals(((View) object).getTag())) {
                    wrong.add(position + " for page " + ((View) object).getTag());
                }
                container.removeView((View) object);
            }
        });
        activity.setContentView(pager);
        // Idling lets the pager lay out and create its first pages before the jump.
        shadowOf(Looper.getMainLooper()).idle();
        // The jump goes without scrolling to position 3, past the last adapter index of 2, and the
        // wrong list must stay empty through the page changes it causes.
        pager.setCurrentItem(3, false);
        assertEquals(new ArrayList<String>(), wrong);
    }

    @Test
    public void singleBannersReportEachImageOnceWithTheirType() throws Exception {
        SingleBannerView single = new SingleBannerView(activity);
        InformationBannerView information = new InformationBannerView(activity);
        // The same list is set twice on each view, and two reports in total means each view
        // reports its first image once, tagged with its own type.
        for (int i = 0; i < 2; i++) {
            single.setDataForView(ads, 0);
            information.setDataForView(ads, 0);
        }
        assertEquals(2, server.awaitRequests("/report", 2).size());
        assertEquals(1, server.requests(TestServer.report("show", "2", "1")).size());
        assertEquals(1, server.requests(TestServer.report("show", "9", "1")).size());
        // The records are cleared before each click check so the first view's click report cannot
        // satisfy the wait for the second view's.
        server.requests.clear();
        assertClicks(((ViewGroup) single.getChildAt(0)).getChildAt(0), "2");
        server.requests.clear();
        assertClicks(((ViewGroup) information.getChildAt(0)).getChildAt(0), "9");
    }

    @Test
    public void aPositionPastTheEndHidesTheBanner() {
        SingleBannerView single = new SingleBannerView(activity);
        // Position 2 equals the list size, so the banner is hidden, and a valid position makes it
        // visible again.
        single.setDataForView(ads, 2);
        assertEquals(View.GONE, single.getVisibility());
        single.setDataForView(ads, 1);
        assertEquals(View.VISIBLE, single.getVisibility());
    }
}
