/*
 * Creates working and temp folders named after AppInfo's product name, loads Typefaces from file,
 * asset or bare paths, and opens market pages. The market jumps first target an explicit store
 * activity through a VIEW intent and, if launching it throws, retry through jumpChinaMarket with a
 * plain VIEW intent for the same URI, letting any handler of the scheme respond. Typeface loading
 * returns null on failure, and a failed market launch is retried or printed rather than thrown.
 */
package com.torberio.font.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.torberio.font.base.AppInfo;

import java.io.File;

public class Utils {

    /** 初始化工作路径 */
    public static File initProductDir(AppInfo appInfo) {
        String path;
        // External root /storage/emulated/0 and product name P give /storage/emulated/0/P/.data/;
        // without a mounted card the result is /P/.data/.
        if (isSDCardMounted()) {
            path = Environment.getExternalStorageDirectory().toString()
                    + System.getProperty("file.separator");
        } else {
            path = System.getProperty("file.separator");
        }

        File dir = new File(path + appInfo.getProductName()
                + System.getProperty("file.separator") + ".data"
                + System.getProperty("file.separator"));

        // The result of mkdirs is not checked, so the returned folder may not exist if creation
        // failed.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** 初始化临时路径 */
    public static File initTempDir(AppInfo appInfo) {
        String path;
        if (isSDCardMounted()) {
            path = Environment.getExternalStorageDirectory().toString()
                    + System.getProperty("file.separator");
        } else {
            path = System.getProperty("file.separator");
        }

        // Same layout as initProductDir with temp in place of .data, e.g.
        // /storage/emulated/0/P/temp/.
        File dir = new File(path + appInfo.getProductName()
                + System.getProperty("file.separator") + "temp"
                + System.getProperty("file.separator"));

        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static boolean isSDCardMounted() {
        try {
            // Any exception while reading the state is treated as not mounted.
            String sdState = android.os.Environment.getExternalStorageState();
            return sdState.equals(android.os.Environment.MEDIA_MOUNTED);
        } catch (Exception e) {
            return false;
        }
    }

    public static Typeface createTypeface(Context context, String path, boolean b) {
        Typeface tf = null;
        Scheme scheme = Scheme.ofUri(path);
        if (scheme == Scheme.FILE) {
            try {
                tf = Typeface.createFromFile(path.replace("file://", ""));
            } catch (Exception e) {

            }
        } else if (scheme == Scheme.ASSETS) {
            String assetsPath = path.replaceFirst("assets://", "");
            try {
                tf = Typeface.createFromAsset(context.getAssets(), assetsPath);
            } catch (Exception e) {

            }
        } else {
            try {
                // Paths with no recognised scheme are treated as asset-relative.
                tf = Typeface.createFromAsset(context.getAssets(), path);
            } catch (Exception e) {

            }
        }
        // null whenever loading failed, since every branch swallows its exception.
        return tf;
    }

    public static void jumpGoogleMarket(Context context, String url, String utmString) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = null;
        try {
            if (utmString != null && !"".equals(utmString)) {
                if (!utmString.startsWith("&")) {
                    url += "&" + utmString;
                } else {
                    url += utmString;
                }
            }
            uri = Uri.parse(url);
            ComponentName cn = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            intent.setComponent(cn);
            context.startActivity(intent);
        } catch (Exception e) {
            // uri is null only if parsing threw, in which case there is nothing to retry.
            if (uri != null) {
                jumpChinaMarket(context, uri.toString());
            }

        }
    }

    public static void jumpGoogleMarket(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = null;
        try {
            uri = Uri.parse(url);
            ComponentName cn = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            intent.setComponent(cn);
            context.startActivity(intent);
        } catch (Exception e) {
            if (uri != null) {
                jumpChinaMarket(context, uri.toString());
            }

        }
    }

    public static void jumpGoogleMarket(Context context) {
        // Passes an empty tracking string, so the URL is used unchanged.
        jumpGoogleMarket(context, "market://details?id=" + context.getPackageName(), "");
    }

    public static void jumpGoogleByPackage(Context context, String packageName, String utmString) {
        jumpGoogleMarket(context, "market://details?id=" + packageName, utmString);
    }

    public static void jumpChinaMarket(Context context, String url) {
        Uri uri;
        try {
            uri = Uri.parse(url);
            // Implicit intent with no component, so any app that handles the URI may open it;
            // failures are printed and ignored.
            context.startActivity(new Intent("android.intent.action.VIEW", uri));
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    public static void jumpChinaMarket(Context context) {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        jumpChinaMarket(context, uri.toString());
    }

}
