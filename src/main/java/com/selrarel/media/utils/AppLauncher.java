package com.selrarel.media.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.selrarel.media.Bean.APKInfo;

import java.util.List;

public class AppLauncher {

    /**
     * Starts the package's main activity in a new task. The package has no launch intent, so the
     * activity is looked up by ACTION_MAIN and the package name; with none found nothing starts.
     */
    public static void launchApp(Context context, APKInfo apkInfo) {
        Intent query = new Intent(Intent.ACTION_MAIN);
        query.setPackage(apkInfo.getPackageName());
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(query, 0);
        if (activities.isEmpty()) {
            return;
        }
        ActivityInfo activity = activities.get(0).activityInfo;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(activity.packageName, activity.name);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
