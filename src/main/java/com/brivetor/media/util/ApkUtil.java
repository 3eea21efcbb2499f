/*
 * Helpers around the package manager: checking whether an app is installed, launching one by
 * package, handing an APK file to the system installer, and listing launchable apps.
 */
package com.brivetor.media.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.brivetor.media.bean.AppInfoBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ApkUtil {
    /**
     * Installed means the package manager knows the package; NameNotFoundException means it does
     * not.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void startActivityByPackageName(Context context, String packageName) {
        // A package with no launcher entry gives a null intent, and the call then does nothing.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // NEW_TASK lets a non-activity context start the activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void install(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Passes the file's URI with the APK MIME type so the system picks a handler for
        // installing it.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // launchable apps, without excludePackage
    public static List<AppInfoBean> getPackages(Context context, String excludePackage) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<AppInfoBean> apps = new ArrayList<>();
        // Entries are made per launcher activity, so an app with several launcher activities
        // appears several times.
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            String packageName = info.activityInfo.packageName;
            // A null excludePackage excludes nothing.
            if (packageName.equals(excludePackage)) {
                continue;
            }
            AppInfoBean bean = new AppInfoBean();
            bean.setName(info.loadLabel(pm).toString());
            bean.setPackageName(packageName);
            bean.setIcon(info.loadIcon(pm));
            apps.add(bean);
        }
        return apps;
    }
}
