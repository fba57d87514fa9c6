/*
 * Tests SplashActivity with two ads served by a TestServer rule. The first ad's image replaces the
 * placeholder, the countdown shows five texts in turn, and then the splash finishes, calls the
 * listener once and sends one show report of type "7". Other cases cover recreation, skip with the
 * back key, and a double click on the ad. setUp builds a fresh, resumed activity for each test and
 * counts Finish calls in finishCalls.
 */
package com.selrarel.media.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;

import com.selrarel.media.Bean.ADBean;
import com.selrarel.media.StartSDK;
import com.selrarel.media.TestServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Rule
    public final TestServer server = new TestServer();
    /**
     * JUnit makes a new instance for each test method, so this count starts at zero in every test;
     * the listener set in setUp increments it.
     */
    private int finishCalls;
    private ActivityController<SplashActivity> controller;
    private SplashActivity activity;

    @Before
    public void setUp() throws Exception {
        // The two images have different widths, 7 and 3, so a test can tell from the bitmap width
        // which ad is shown.
        server.files.put("/first.png", TestServer.png(7, 5, 0xff00ff00));
        server.files.put("/second.png", TestServer.png(3, 3, 0xffff0000));
        StartSDK.mSplashListener = () -> finishCalls++;
        ArrayList<ADBean> ads = new ArrayList<>(Arrays.asList(
                TestServer.ad("1", server.url("/first.png"), "http://ads.example/one"),
                TestServer.ad("2", server.url("/second.png"), "http://ads.example/two")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("dataList", ads);
        // The controller is kept so that a test can recreate the activity.
        controller = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        activity = controller.get();
    }

    @Test
    public void showsFirstAdCountsDownAndFinishes() throws Exception {
        // Waits for a width of 7, which only the first ad's image has; the placeholder and the
        // second image do not match.
        TestServer.await(() -> activity.adImage.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) activity.adImage.getDrawable()).getBitmap().getWidth() == 7);
        List<String> texts = new ArrayList<>();
        // Records each distinct, non-empty countdown text in the order first seen until the splash
        // is finishing. A tick that repeats a text adds nothing, so the list holds one entry per
        // second shown.
        TestServer.await(() -> {
            String text = activity.countdownText.getText().toString();
            if (!text.isEmpty() && !texts.contains(text)) {
                texts.add(text);
            }
            return activity.isFinishing();
        });
        assertEquals(Arrays.asList("距离广告关闭还剩5秒", "距离广告关闭还剩4秒", "距离广告关闭还剩3秒",
                "距离广告关闭还剩2秒", "距离广告关闭还剩1秒"), texts);
        assertEquals(1, finishCalls);
        // awaitRequests waits 300 ms beyond the first match, so this equality also shows that no
        // second show report arrived.
        assertEquals(Arrays.asList(TestServer.report("show", "7", "1")), server.awaitRequests("/report", 1));
    }

    @Test
    public void aRecreatedSplashCallsFinishOnce() throws Exception {
        // recreate destroys the first instance and builds a new one. A count of 1 afterwards shows
        // that the two countdowns do not both call Finish.
        activity = controller.recreate().get();
        TestServer.await(activity::isFinishing);
        assertEquals(1, finishCalls);
    }

    @Test
    public void skipFinishesAtOnceAndBackIsSwallowed() {
        // Sends a full back press, down and then up; the splash must stay open after it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        activity.skipButton.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(1, finishCalls);
    }

    @Test
    public void clickOpensTheWebPageAndIsReportedOnce() throws Exception {
        // Two clicks are made but only one click report is expected. The extra wait inside
        // awaitRequests lets a second report show up and fail the equality.
        activity.adImage.performClick();
        activity.adImage.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(H5WebViewClient.class.getName(), started.getComponent().getClassName());
        assertEquals("http://ads.example/one", ((ADBean) started.getSerializableExtra("adBean")).getClickUrl());
        // "7" is the splash show type.
        assertEquals("7", started.getStringExtra("type"));
        assertEquals(Arrays.asList(TestServer.report("click", "7", "1")), server.awaitRequests("/report?action=click", 1));
    }
}
