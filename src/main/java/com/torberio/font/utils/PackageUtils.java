package com.torberio.font.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.torberio.font.R;

import java.io.File;

/**
 * Installed-package checks and the intents that install, uninstall, open or find an app.
 */
public class PackageUtils {

    public static boolean isPackageInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True when the package inside the APK file is installed with the same version code.
     */
    public static boolean isApkInstalled(Context context, String apkPath) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, 0);
            if (archive == null) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(archive.packageName, 0);
            return installed.versionCode == archive.versionCode;
        } catch (Exception e) {
            return false;
        }
    }

    public static void installPackage(Context context, String apkPath) {
        File file = new File(apkPath);
        if (!file.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void uninstallAPK(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the app's launcher activity; returns false when it has none.
     */
    public static boolean startAPP(Context context, String packageName) {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent == null) {
                return false;
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Opens the market page of the package.
     */
    public static void jumpMarketToDownload(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens WeChat so the user can follow the public account, whose name the caller shows.
     */
    public static void jumpWeiXinPublic(Context context) {
        if (!startAPP(context, "com.tencent.mm")) {
            Toast.makeText(context, R.string.install_weixin, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * activityUrl is a URI to view (it holds "://"), a component "package/class", or a class of
     * this app (a leading '.' is relative to the app package). source goes along as extra "source".
     */
    public static void jumpActivity(Context context, String activityUrl, String source) {
        if (TextUtils.isEmpty(activityUrl)) {
            return;
        }
        Intent intent;
        String target = activityUrl.trim();
        if (target.contains("://")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
        } else {
            String pkg = context.getPackageName();
            String cls = target;
            int slash = target.indexOf('/');
            if (slash > 0) {
                pkg = target.substring(0, slash);
                cls = target.substring(slash + 1);
            }
            if (cls.startsWith(".")) {
                cls = pkg + cls;
            }
            intent = new Intent();
            intent.setComponent(new ComponentName(pkg, cls));
        }
        intent.putExtra("source", source);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
