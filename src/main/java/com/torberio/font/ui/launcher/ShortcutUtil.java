/*
 * Adds and removes home-screen shortcuts through the legacy launcher INSTALL_SHORTCUT and
 * UNINSTALL_SHORTCUT broadcasts. Before adding, addShortCut asks the launcher's favorites provider
 * whether a shortcut with that title exists. Any doubt there, such as an empty title, no provider
 * authority or a query error, counts as existing, so nothing is added. deleteShortcut builds one
 * removal intent named after the app label. It then sends it three times, each time with a
 * different target intent, so that a shortcut created with any of those targets is matched.
 */
package com.torberio.font.ui.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.torberio.font.FontApp;
import com.torberio.font.helper.PackageHelper;
import com.torberio.font.ui.activity.SplashActivity;
import com.torberio.font.utils.LOG;
import com.torberio.module.tracker.XMTracker;

public class ShortcutUtil {

    private static final String SHORTCUT_ADD_ACTION = "com.android.launcher.action.INSTALL_SHORTCUT";
    private static final String SHORTCUT_DEL_ACTION = "com.android.launcher.action.UNINSTALL_SHORTCUT";

    /**
     * Returns true when the title is empty, the provider authority cannot be found, the query
     * throws, or at least one favorites row has this exact title. It returns false only when the
     * query succeeds and finds no match.
     */
    private static boolean hasShortCut(Context context, String shortcutName) {
        String url = "";
        if (TextUtils.isEmpty(shortcutName)) {
            return true;
        }
        boolean result = false;
        Cursor c = null;
        try {
            // The favorites provider authority is looked up through the READ_SETTINGS permission,
            // because launchers publish it under different names.
            String AUTHORITY = LauncherUtil.getAuthorityFromPermission(context, "READ_SETTINGS");
            if (AUTHORITY == null)
                return true;
            url = "content://" + AUTHORITY + "/favorites?notify=true";
            Uri CONTENT_URI = Uri.parse(url);
            c = context.getContentResolver().query(
                    CONTENT_URI,
                    new String[]{
                            "title"
                    },
                    "title=?",
                    new String[]{
                            shortcutName
                    }, null);
            if (c != null && c.getCount() > 0) {
                result = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            result = true;
        } finally {
            // Always closes the cursor, and ignores errors from closing so they cannot change the
            // result.
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    public static void addShortCut(Context context, String launcherTitle, int launcherFrom, int shortcutIcon) {
        if (hasShortCut(context, launcherTitle)) {
            LOG.i("This app has create shortcut: "+launcherTitle);
            return;
        }
        Intent localIntent = new Intent(Intent.ACTION_MAIN);
        // A non-zero launcherFrom targets AppLauncherActivity and passes the value on, for example
        // launch_from 3. Zero opens SplashActivity with launch_from set to 1.
        if(launcherFrom != 0) {
            localIntent.setComponent(new ComponentName(context, "com.torberio.font.ui.launcher.AppLauncherActivity"));
            localIntent.putExtra("launch_from", launcherFrom);
        } else {
            localIntent.setClass(context, SplashActivity.class);
            localIntent.putExtra("launch_from", 1);
        }

        Intent intent = new Intent(SHORTCUT_ADD_ACTION);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, launcherTitle);
        // Tells the launcher not to create a second shortcut with the same name.
        intent.putExtra("duplicate", false);
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, localIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, shortcutIcon));
        context.sendBroadcast(intent);
        // Sends a tracker event with the shortcut title after the broadcast.
        XMTracker.sendEvent(context, "zh_shortcut", "增加快捷", launcherTitle);
    }

    /**
     * 删除快捷方式
     */
    public static void deleteShortcut(Context context) {
        Intent shortcut = new Intent();
        shortcut.setAction(SHORTCUT_DEL_ACTION);

        String title = null;
        try {
            // If the label lookup fails, title stays null and the removal broadcasts still go out.
            title = obtatinAppName(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //快捷方式名称
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);

        // Runs the three variants in order on the same intent. Each one replaces
        // EXTRA_SHORTCUT_INTENT and then broadcasts.
        deleteV1(context, shortcut);
        deleteV2(context, shortcut);
        deleteV3(context, shortcut);
    }

    private static void deleteV1(Context context, Intent shortcut) {
        Intent intent = new Intent();
        // Targets SplashActivity explicitly, with no action set.
        intent.setClass(FontApp.getAppContext(), SplashActivity.class);
        //传递Intent对象
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        context.sendBroadcast(shortcut);
    }

    private static void deleteV2(Context context, Intent shortcut) {
        Intent intent;
        String appName = PackageHelper.getPackageName();
        // Uses the string returned by PackageHelper.getPackageName() as the intent action, with no
        // component.
        intent = new Intent(appName);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

        context.sendBroadcast(shortcut);
    }

    private static void deleteV3(Context context, Intent shortcut) {
        //传递Intent对象
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, getTargetIntent());
        context.sendBroadcast(shortcut);
    }


    /** 获得Application 的名字   */
    private static String obtatinAppName(Context context) throws PackageManager.NameNotFoundException {
        PackageManager packageManager = context.getPackageManager();
        // Reads the label of this app's own package, which names the shortcut to remove.
        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        return packageManager.getApplicationLabel(applicationInfo).toString();
    }

    /**
     * 删除 的 Intent
     */
    private static Intent getTargetIntent() {
        Intent intent = new Intent( Intent.ACTION_MAIN );
        intent.setClass(FontApp.getAppContext(), SplashActivity.class);
        return intent ;
    }
}
