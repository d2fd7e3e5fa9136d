/*
 * Opens system and vendor font or theme screens and other apps, chaining fallback targets so a
 * failed launch moves on to the next one. For the theme manager package it also starts a
 * background watcher thread. The watcher polls the foreground task each second and shows
 * RemindActivity with page 1, 2 or 3 as the user reaches each listed screen. The static isRun
 * flag, checked and set under the class lock, keeps one watcher alive at a time. A stored reminder
 * count replaces the watcher with a toast after three uses. Most public methods catch launch
 * failures themselves, while the jumpToApp helpers throw to their callers.
 */
package com.torberio.font.controller;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import com.torberio.font.R;
import com.torberio.font.ui.activity.RemindActivity;
import com.torberio.font.utils.SPHelper;
import com.torberio.font.utils.XMSpKey;
import com.torberio.module.tracker.XMTracker;

import java.util.List;

public class ActivityJumpController {

    /**
     * Indexes 0, 1 and 2 map to reminder pages 1, 2 and 3 in the watcher.
     */
    static String activities[] = new String[]{
            "com.android.thememanager.ThemeResourceTabActivity",
            "com.android.thememanager.activity.ComponentActivity",
            "com.android.thememanager.activity.ThemeTabActivity"
    };

    /**
     * Shared by all calls so only one watcher thread is started at a time; cleared when the
     * watcher reaches the third screen or the user leaves the theme manager.
     */
    static volatile boolean isRun = false;

    /**
     * Opens the theme manager and, on the first three calls, starts the watcher; from the fourth
     * call on it only shows the messageId toast. The count is incremented only when a watcher
     * actually starts, so calls made while one is running do not use up a reminder.
     */
    public static void jumpToMIUIFontSetting(final Context ct, int messageId) {
        SPHelper sp = SPHelper.getInstance();
        int remindCount = sp.get(XMSpKey.REMIND_COUNT, 0);

        try {
            jumpToApp(ct, "com.android.thememanager", activities[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The thread is built on every call but started only when the gate below allows it.
        Thread t = new Thread(new Runnable() {
            public void run() {
                isRun = true;
                boolean run = true;
                boolean run2 = true;
                while (true) {
                    try {
                        // Polls once a second.
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                        isRun = false;
                        e1.printStackTrace();
                    }
                    ActivityManager am = (ActivityManager) ct.getSystemService(Context.ACTIVITY_SERVICE);
                    @SuppressWarnings("deprecation")
                    List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(5);
                    if (taskInfo != null && !taskInfo.isEmpty()) {
                        ComponentName topActivity = taskInfo.get(0).topActivity;
                        final String pkgName = topActivity.getPackageName();
                        final String actName = topActivity.getClassName();
                        if ("com.android.thememanager".equals(pkgName)) {
                            Intent remindIntent = new Intent(ct, RemindActivity.class);
                            // run and run2 make pages 1 and 2 appear at most once per watcher, and
                            // continue skips the later checks for this poll.
                            if (activities[0].equals(actName) && run) {
                                remindIntent.setClass(ct, RemindActivity.class);
                                remindIntent.putExtra("remind_page", 1);
                                ct.startActivity(remindIntent);
                                run = false;
                                continue;
                            }
                            if (activities[1].equals(actName) && run2) {
                                remindIntent.setClass(ct, RemindActivity.class);
                                remindIntent.putExtra("remind_page", 2);
                                ct.startActivity(remindIntent);
                                run2 = false;
                                continue;
                            }
                            // Reaching the third screen shows page 3 and ends the watcher,
                            // clearing isRun so a later call can start a new one.
                            if (activities[2].equals(actName)) {
                                remindIntent.setClass(ct, RemindActivity.class);
                                remindIntent.putExtra("remind_page", 3);
                                ct.startActivity(remindIntent);
                                isRun = false;
                                break;
                            }

                        } else if (!ct.getPackageName().equals(pkgName)) {
                            isRun = false;
                            break;
                        }
                    }
                }
            }

        });
        // For example, a stored count of 2 starts the watcher and saves 3; the next call sees 3
        // and only shows the toast.
        if (remindCount >= 3) {
            Toast.makeText(ct, ct.getString(messageId), Toast.LENGTH_LONG).show();
        } else {
            // isRun is checked and set under the class lock, so two quick calls cannot start two
            // watchers.
            synchronized (ActivityJumpController.class) {
                if (!isRun) {
                    isRun = true;
                    t.start();
                    sp.put(XMSpKey.REMIND_COUNT, remindCount + 1);
                }
            }
        }
    }

    public static void jumpToBaiduFontSetting(Context context) {
        try {
            jumpToApp(context, "com.baidu.thememanager.ui", "com.baidu.thememanager.ui.OpenThemeActivity");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses an explicit action and component; if the launch fails, the jump_huawei_setting string
     * is shown as a toast instead.
     */
    public static void jumpToHUAWEIFontSetting(Context ct) {
        try {
            Intent intent = new Intent("huawei.intent.action.FONT_STYLE");
            intent.setClassName("com.huawei.android.thememanager", "com.huawei.android.thememanager.font.FontManagerActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ct.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(ct, ct.getResources().getString(R.string.jump_huawei_setting), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Tries the package's launcher intent first; if that throws, it targets a fixed activity, and
     * if that also throws it falls back to a toast.
     */
    public static void jumpToHuaweiThemeManager(Context ct) {
        PackageManager pm = ct.getPackageManager();
        try {
            Intent intent = pm.getLaunchIntentForPackage("com.huawei.android.thememanager");
            ct.startActivity(intent);
        } catch (Exception e) {
            try {
                Intent intent = new Intent();
                intent.setClassName("com.huawei.android.thememanager", "com.huawei.android.thememanager.HwThemeManagerActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ct.startActivity(intent);
            } catch (Exception e2) {
                Toast.makeText(ct, ct.getResources().getString(R.string.jump_huawei_setting), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Walks a chain of known font-setting components, moving to the next one whenever
     * startActivity throws, and ends at the system display settings; if even that fails, nothing
     * is shown.
     */
    public static void jumpToSamsungSetting(Context ct) {
        try {
            Intent intent = new Intent();
            intent.setClassName("com.android.settings", "com.android.settings.flipfont.FontListProgressActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ct.startActivity(intent);
        } catch (Exception e) {
            try {
                Intent intent = new Intent();
                intent.setClassName("com.android.settings", "com.samsung.android.settings.display.FontPreview");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ct.startActivity(intent);
            } catch (Exception e1) {
                try {
                    Intent intent = new Intent();
                    intent.setClassName("com.sec.android.easysettings", "com.sec.android.easysettings.font.FontSetting");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ct.startActivity(intent);

                } catch (Exception e2) {
                    try {
                        Intent intent = new Intent();
                        intent.setClassName("com.android.settings", "com.oppo.settings.flipfont.FontSettingsActivity");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ct.startActivity(intent);
                    } catch (Exception e3) {
                        try {
                            Intent intent = new Intent();
                            intent.setClassName("com.nearme.themespace", "com.nearme.themespace.activities.LocalProductListActivity");
                            intent.putExtra("product_type", 4);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ct.startActivity(intent);

                        } catch (Exception e4) {
                            try {
                                Intent i = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                ct.startActivity(i);
                            } catch (Exception e5) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Tries the font screen, then the app's main screen, then the settings app's launch intent,
     * and logs only the last failure.
     */
    public static void jumpToQiKuSetting(Context ct) {
        try {
            Intent intent = new Intent();
            intent.setClassName("com.yulong.android.coolshow", "com.yulong.android.coolshow.app.font.FontActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ct.startActivity(intent);
        } catch (Exception e) {
            try {
                Intent intent = new Intent();
                intent.setClassName("com.yulong.android.coolshow", "com.yulong.android.coolshow.app.CoolShowActivity");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ct.startActivity(intent);

            } catch (Exception e1) {
                try {
                    jumpToApp(ct, "com.android.settings", null);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }

    }

    /**
     * Falls back to the system display settings when the first component cannot be started.
     */
    public static void jumpToSystemTextSizeSetting(Context ct) {
        try {
            Intent intent = new Intent();
            intent.setClassName("com.sec.android.easysettings", "com.sec.android.easysettings.font.FontSetting");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ct.startActivity(intent);
        } catch (Exception e) {
            Intent i = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ct.startActivity(i);
        }

    }

    /**
     * Logs the open event before trying; startOtherApp is recorded only when the launch did not
     * throw.
     */
    public static void jumpToOtherApp(Context ctx, String pckName, String extensionName, String productId) {
        XMTracker.onEvent(ctx, "open_other_app", pckName);
        try {
            jumpToExtensionApp(ctx, pckName, extensionName);
            XMTracker.startOtherApp(ctx, productId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开拓展app
     *
     * @exception Exception 启动失败时抛出
     */
    private static void jumpToExtensionApp(Context ctx, String pckName, String extensionName) throws Exception {
        jumpToApp(ctx, pckName, extensionName, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);

    }

    /**
     * Starts the launch intent that PackageManager returns for the package; any exception from
     * startActivity is thrown to the caller.
     */
    public static void jumpToApp(Context ctx, String pckName, String extensionName, String action, String category) throws Exception {
        PackageManager pm = ctx.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(pckName);
        ctx.startActivity(intent);

    }

    private static void jumpToApp(Context ctx, String pckName, String extensionName) throws Exception {
        jumpToApp(ctx, pckName, extensionName, null, null);
    }

    /**
     * Opens uri with any app that handles ACTION_VIEW, and shows the hasnomarket toast when none
     * can.
     */
    public static void jumpToMarket(Context ctx, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            ctx.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(ctx, R.string.hasnomarket, Toast.LENGTH_LONG).show();
        }
    }
}
