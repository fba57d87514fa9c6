package com.selrarel.media.control;

import android.content.Context;
import android.util.Log;

import com.selrarel.media.Bean.ADBean;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends show and click reports to the ad server.
 */
public class TuiApiClient {
    private static final String TAG = "TuiApiClient";
    /**
     * The ad server's report address, e.g. http://host:port/report. The host app sets it; while
     * it is null every report fails and is dropped.
     */
    public static String reportUrl;

    /**
     * Sends one GET request off the calling thread. type is the show type ("0" in-app popup, "1"
     * out-of-app popup, "2" banner, "7" splash, "9" information banner) and action is "show" or
     * "click". A failed send is logged and dropped.
     */
    public static void report(Context context, final ADBean ad, final String type, final String action) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(reportUrl + "?action=" + encode(action) + "&type=" + encode(type)
                            + "&token=" + encode(ad.getToken()) + "&id=" + encode(ad.getId())
                            + "&pop_id=" + encode(ad.getPop_id()) + "&pool_id=" + encode(ad.getPool_id()));
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    int code = connection.getResponseCode();
                    connection.disconnect();
                    if (code != HttpURLConnection.HTTP_OK) {
                        Log.w(TAG, action + " report answered " + code);
                    }
                } catch (Exception e) {
                    Log.w(TAG, action + " report failed", e);
                }
            }
        }).start();
    }

    /**
     * A null value is sent as empty.
     */
    private static String encode(String value) throws UnsupportedEncodingException {
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }
}
