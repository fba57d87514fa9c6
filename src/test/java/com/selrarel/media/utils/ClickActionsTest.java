/*
 * Tests what a click on a download ad does under Robolectric, with each test's files and request
 * records held by its own TestServer rule. If the package is installed, the click starts the
 * package's main activity without fetching anything. If it is missing, the APK is fetched once
 * into the app's files directory and handed to an installer through a readable content URI. A
 * failed download leaves neither a file nor a started activity. Each test reads started intents
 * from the shadow application, where every read consumes one.
 */
package com.selrarel.media.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.selrarel.media.Bean.ADBean;
import com.selrarel.media.TestServer;
import com.selrarel.media.view.InformationBannerView;
import com.selrarel.media.view.SingleBannerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class ClickActionsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final TestServer server = new TestServer();

    /**
     * Builds an ad marked for download whose package name matches the package the first test
     * installs; its image URL is empty because only the click path is exercised.
     */
    private ADBean downloadAd(String clickUrl) {
        ADBean ad = TestServer.ad("1", "", clickUrl);
        ad.setDownFlag(true);
        ad.setPackName("com.example.game");
        return ad;
    }

    /**
     * The one-element array lets the lambda keep the intent it polled, since
     * getNextStartedActivity removes each intent it returns and a second call would miss it.
     */
    private Intent awaitStarted() throws Exception {
        Intent[] started = new Intent[1];
        TestServer.await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void installedPackageWithoutLaunchIntentStartsItsMainActivity() throws Exception {
        // Only an ACTION_MAIN filter is registered on Main, with no launcher category, so the test
        // covers the case where the package is installed but has no launch intent.
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        PackageManager packageManager = app.getPackageManager();
        shadowOf(packageManager).installPackage(game);
        ComponentName main = new ComponentName("com.example.game", "com.example.game.Main");
        shadowOf(packageManager).addActivityIfNotPresent(main);
        shadowOf(packageManager).addIntentFilterForActivity(main, new IntentFilter(Intent.ACTION_MAIN));

        new SingleBannerView(app).onItemClicked(downloadAd(server.url("/game.apk")));
        Intent started = awaitStarted();
        assertEquals(main, started.getComponent());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
        // No request for the APK proves that an installed package is never downloaded.
        assertEquals(0, server.requests("/game.apk").size());
    }

    @Test
    public void missingPackageIsDownloadedOnceAndHandedToTheInstaller() throws Exception {
        // The fixed seed makes the 300000 bytes the same on every run, so any byte copied wrongly
        // shows up in the array comparison.
        byte[] apk = new byte[300000];
        new Random(1).nextBytes(apk);
        server.files.put("/game.apk", apk);
        InformationBannerView banner = new InformationBannerView(app);
        ADBean ad = downloadAd(server.url("/game.apk"));

        banner.onItemClicked(ad);
        Intent installer = awaitStarted();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION, installer.getFlags());
        // Clicking through InformationBannerView sets the ad's comefrom to "9", the same type code
        // its show reports carry.
        assertEquals("9", ad.getComefrom());
        // Reading through the content resolver checks that the URI given to the installer can be
        // opened, and the next check checks the copy saved under the URI's last path segment.
        try (InputStream in = app.getContentResolver().openInputStream(installer.getData())) {
            assertArrayEquals(apk, in.readAllBytes());
        }
        assertArrayEquals(apk, Files.readAllBytes(new File(app.getFilesDir(), installer.getData().getLastPathSegment()).toPath()));

        // The second click gets half a second and an idled main looper to act, so a second
        // download or installer start would show up in the checks that follow.
        banner.onItemClicked(ad);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.requests("/game.apk").size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void failedDownloadLeavesNoFileAndNoInstaller() throws Exception {
        // The server has no file at /missing.apk, so the download fails; idling the main looper
        // after the request runs any posted callback before the checks.
        AdActionHelper.startDownload(app, downloadAd(server.url("/missing.apk")), "2");
        server.awaitRequests("/missing.apk", 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, app.getFilesDir().list().length);
    }
}
