package com.selrarel.media.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.text.format.Formatter;
import android.util.Base64;
import android.widget.ImageView;

import com.selrarel.media.Bean.APKInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InstalledApps {

    /**
     * Lists the installed packages with their label, package name, icon, APK path and APK size
     * as text. Reading icons is slow, so callers run it off the main thread.
     */
    public static List<APKInfo> getInstalledApps(Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);
        List<APKInfo> apps = new ArrayList<APKInfo>();
        for (int i = 0; i < packages.size(); i++) {
            ApplicationInfo appInfo = packages.get(i).applicationInfo;
            String filePath = appInfo.sourceDir;
            long size = filePath == null ? 0 : new File(filePath).length();
            apps.add(new APKInfo(i, appInfo.loadLabel(packageManager).toString(),
                    packages.get(i).packageName, appInfo.loadIcon(packageManager), filePath,
                    Formatter.formatFileSize(context, size)));
        }
        return apps;
    }

    /**
     * Decodes a base64 PNG and sets it on the view.
     */
    public static void setImageFromBase64(Context context, ImageView view, String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        view.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
    }
}
