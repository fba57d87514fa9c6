package com.selrarel.media.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.selrarel.media.Bean.ADBean;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AdActionHelper {
    private static final String TAG = "AdActionHelper";
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    /**
     * Downloads the APK at the ad's click URL off the calling thread into the app's files, then
     * hands it to the package installer in a new task through ApkProvider. type is the show type
     * the click came from and is kept as the ad's comefrom. A failed download is logged and
     * leaves no file behind.
     */
    public static void startDownload(final Context context, final ADBean ad, String type) {
        ad.setComefrom(type);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String name = "ad" + ad.getClickUrl().hashCode() + ".apk";
                File part = new File(context.getFilesDir(), name + ".part");
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(ad.getClickUrl()).openConnection();
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("server answered " + connection.getResponseCode());
                    }
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(part);
                    try {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        in.close();
                        out.close();
                        connection.disconnect();
                    }
                    // Only a whole download takes the APK's name.
                    if (!part.renameTo(new File(context.getFilesDir(), name))) {
                        throw new IOException("cannot rename " + part);
                    }
                } catch (IOException e) {
                    Log.w(TAG, "download failed: " + ad.getClickUrl(), e);
                    part.delete();
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("content://" + context.getPackageName() + ".apkfiles/" + name), APK_TYPE);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
            }
        }).start();
    }

    /**
     * Serves the downloaded APKs to the installer, which may not read the app's files directly.
     * The host app declares it with the authority "its package name.apkfiles", not exported and
     * with grantUriPermissions.
     */
    public static class ApkProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Only a file directly in the app's files is served.
            String name = new File(uri.getLastPathSegment()).getName();
            return ParcelFileDescriptor.open(new File(getContext().getFilesDir(), name),
                    ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return APK_TYPE;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
