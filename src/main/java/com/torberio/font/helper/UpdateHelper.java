/*
 * Reads the release description from the online config through DataCenter.getConfigParams and
 * compares its versionCode with the installed one. It then either says the app is current or
 * offers the new version. The offer is a dialog, which needs a live Activity; with any other
 * Context it falls back to a toast, but only when the user asked. Nothing is downloaded here: the
 * link is handed to whatever app handles ACTION_VIEW.
 */
package com.torberio.font.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.torberio.font.R;
import com.torberio.font.data.DataCenter;
import com.torberio.font.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks for a newer version of the app. The newest release is published in the online config
 * parameter "app_update": {"versionCode":406,"versionName":"4.0.6","downUrl":"http://...apk",
 * "desc":"..."}. A newer one is offered in a dialog whose download opens downUrl.
 */
public class UpdateHelper {

    /**
     * Key of the online config parameter that holds the release JSON.
     */
    private static final String UPDATE_CONFIG_KEY = "app_update";

    /**
     * @param showReply true when the user asked (Settings): the result is told either way; false at
     *                  start, where only a newer version is shown.
     */
    public static void checkupdate(Context context, boolean showReply) {
        // An empty or missing config value counts as no newer release.
        String config = DataCenter.getConfigParams(context, UPDATE_CONFIG_KEY);
        JSONObject release = null;
        if (!TextUtils.isEmpty(config)) {
            try {
                release = new JSONObject(config);
            } catch (JSONException e) {
                // Config that cannot be parsed is logged and treated like no release, so a user
                // who asked sees the up-to-date message.
                e.printStackTrace();
            }
        }
        int currentCode = PackageHelper.getVersionCode(context);
        // For example, versionCode 406 against an installed 405 goes on to the offer. An equal or
        // lower code, a missing versionCode (read as 0) or an empty downUrl all count as up to
        // date. An unreadable installed version gives 0, so any release with a positive code is
        // offered.
        if (release == null || release.optInt("versionCode", 0) <= currentCode
                || TextUtils.isEmpty(release.optString("downUrl"))) {
            if (showReply) {
                ToastUtils.showInfo(context.getString(R.string.update_is_newest));
            }
            return;
        }
        // A finishing Activity is handled like a non-Activity context, so no dialog is shown on
        // it.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            showUpdateDialog((Activity) context, release);
        } else if (showReply) {
            ToastUtils.showInfo(context.getString(R.string.update_new_version, release.optString("versionName")));
        }
    }

    private static void showUpdateDialog(final Activity activity, JSONObject release) {
        // Declared final so the button callback can capture it.
        final String downUrl = release.optString("downUrl");
        String desc = release.optString("desc");
        // When desc is empty the body repeats the title text, so the dialog never has an empty
        // body.
        new MaterialDialog.Builder(activity)
                .title(activity.getString(R.string.update_new_version, release.optString("versionName")))
                .content(TextUtils.isEmpty(desc) ? activity.getString(R.string.update_new_version,
                        release.optString("versionName")) : desc)
                .positiveText(R.string.update)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        try {
                            // ACTION_VIEW opens the link in any app that handles it. If none is
                            // installed, ActivityNotFoundException is shown as an alert instead of
                            // crashing.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downUrl)));
                        } catch (ActivityNotFoundException e) {
                            ToastUtils.showAlert(activity.getString(R.string.no_app_installed));
                        }
                    }
                })
                .show();
    }
}
