/*
 * Stores three values through SPHelper (the shortcut flag, the rate-us flag and a rate-us count)
 * and asks the home launcher, by broadcast, to add or remove a desktop shortcut that opens
 * WindowDialogActivity. The shortcut helpers and the flag helpers never call each other, so a
 * caller that adds or removes the shortcut must record that with writeShorcutStatus itself.
 * delShortcut rebuilds the same name and target intent that createShortcutDialogFontOnDesktop
 * sends, so the two must change together.
 */
package com.torberio.font.utils;

import android.content.Context;
import android.content.Intent;

import com.torberio.font.R;
import com.torberio.font.ui.activity.WindowDialogActivity;

public class ShareUtils {

    /**
     * window dialog快捷方式设置状态保存到sp里面,以后可以判断真实设置状态。
     */
    public static void writeShorcutStatus(Context context, boolean booleanValue) {
        SPHelper.getInstance().put(SPHelper.SpKey.SHORCUT_STATUS, booleanValue);
    }

    public static boolean getShorcutStatus(Context context) {
        // Passes true as the fallback value for the stored shortcut flag.
        return SPHelper.getInstance().get(SPHelper.SpKey.SHORCUT_STATUS, true);
    }

    public static void createShortcutDialogFontOnDesktop(Context context) {

        Intent shortcutIntent = new Intent();
        // ACTION_MAIN with CATEGORY_LAUNCHER makes the shortcut open WindowDialogActivity the way
        // a launcher icon would.
        shortcutIntent.setClass(context, WindowDialogActivity.class);
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Legacy launcher broadcast action; sending it only requests the shortcut, and no result
        // comes back to the caller.
        Intent addShortCutIntent = new Intent(
                "com.android.launcher.action.INSTALL_SHORTCUT");

        // 是否可以有多个快捷方式的副本，参数如果是true就可以生成多个快捷方式，如果是false就不会重复添加
        addShortCutIntent.putExtra("duplicate", false);

        // 设置名字
        addShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context
                .getResources().getString(R.string.change_font_easy));

        // 设置图片
        addShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context.getApplicationContext(),
                        R.drawable.change_font_icon));

        // 设置意图,点击图标打开这个意图
        addShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                shortcutIntent);

        context.sendBroadcast(addShortCutIntent);

    }

    /**
     * 删除快捷方式的方法
     */
    public static void delShortcut(Context context) {

        // The name extra and target intent below mirror the install request, so the removal
        // describes the same shortcut.
        Intent shortcut = new Intent(
                "com.android.launcher.action.UNINSTALL_SHORTCUT");

        // 快捷方式的名称
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context
                .getResources().getString(R.string.change_font_easy));

        Intent intent = new Intent();

        intent.setClass(context, WindowDialogActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

        context.sendBroadcast(shortcut);
    }

    /**
     * 五星评价记录
     */
    public static boolean getRateUsStatus(Context context) {
        return SPHelper.getInstance().get(XMSpKey.RATE_US_STATUS, true);
    }

    public static void setRateUsStatus(Context context, boolean bool) {
        SPHelper.getInstance().put(XMSpKey.RATE_US_STATUS, bool);
    }

    public static int getRateUsCount(Context context) {
        return SPHelper.getInstance().get(XMSpKey.RATE_NUM, 0);
    }

    public static void setRateUsCount(Context context) {
        // Read, add one, write back: a stored count of 0 becomes 1, then 2 on the next call.
        int updateTime = getRateUsCount(context) + 1;
        SPHelper.getInstance().put(XMSpKey.RATE_NUM, updateTime);
    }

}
