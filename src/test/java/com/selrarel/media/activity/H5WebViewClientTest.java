/*
 * Checks that H5WebViewClient loads the click URL of its "adBean" extra into a WebView, and that
 * its client lets further links load inside that same view.
 */
package com.selrarel.media.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.selrarel.media.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class H5WebViewClientTest {

    @Test
    public void opensTheClickUrlAndKeepsLinksInside() {
        // The image URL is left empty because this screen reads only the click URL and the type.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5WebViewClient.class)
                .putExtra("adBean", TestServer.ad("1", "", "http://ads.example/landing"))
                .putExtra("type", "2");
        H5WebViewClient activity = Robolectric.buildActivity(H5WebViewClient.class, intent).setup().get();
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://ads.example/landing", shadowOf(webView).getLastLoadedUrl());
        // A false answer means the WebView loads the link itself instead of handing it to another
        // app.
        assertFalse(webView.getWebViewClient().shouldOverrideUrlLoading(webView, "http://ads.example/next"));
    }
}
