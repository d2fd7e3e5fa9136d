/*
 * Provides a home-screen widget whose tap target is chosen at each update. onUpdate opens
 * WindowDialogActivity when a .ttf file exists directly in Constant.FOLDER_FONT, and MainActivity
 * otherwise, attaching that PendingIntent to iv_appwidget on every widget id passed in. The check
 * runs only in onUpdate, so a font added later changes the target only at the next update. The
 * lifecycle overrides only call the base class.
 */
package com.torberio.font.views;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.torberio.font.R;
import com.torberio.font.ui.activity.MainActivity;
import com.torberio.font.ui.activity.WindowDialogActivity;
import com.torberio.font.utils.Constant;

import java.io.File;

public class FontAppWidget extends AppWidgetProvider {

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Intent intent1 = launcherIntent();
        // Both targets are requested with request code 0 and no flags; the target is decided at
        // this moment by hasDownloadFont.
        PendingIntent pendingIntent1 = PendingIntent.getActivity(context, 0, hasDownloadFont() ? startIntent() : intent1, 0);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.appwidgetlayout);
        remoteViews.setOnClickPendingIntent(R.id.iv_appwidget, pendingIntent1);
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
    }

    private Intent startIntent() {
        Intent intent = new Intent();
        intent.setAction("com.torberio.font.windowdialog");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK is set because the activity is launched from the widget host rather than from
        // an activity of this app.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The explicit component under the fixed package name selects the activity; the action and
        // category travel along with it.
        intent.setComponent(new ComponentName("com.torberio.font", WindowDialogActivity.class.getName()));
        return intent;
    }

    private Intent launcherIntent() {
        Intent intent = new Intent();
        intent.setAction("com.torberio.font.mainActivity");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName("com.torberio.font", MainActivity.class.getName()));
        return intent;
    }

    /**
     * True only for a regular file at the top level whose absolute path ends in ".ttf", matched
     * case-sensitively; subfolders are not searched, and a missing folder, a null listing or an
     * empty folder gives false.
     */
    private boolean hasDownloadFont() {
        File fontFolder = new File(Constant.FOLDER_FONT);
       
        if (!fontFolder.exists()) {
            return false;
        }
        File[] files = fontFolder.listFiles();
        if (files == null) {
            return false;
        }
        if (files.length == 0) {
            return false;
        } else {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (file.isFile()) {
                    if (file.getAbsolutePath().endsWith(".ttf"))
                        return true;
                } 
            }
        }
        return false;
    }

}
