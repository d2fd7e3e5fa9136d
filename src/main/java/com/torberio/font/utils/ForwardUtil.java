/*
 * Shares plain text through an ACTION_SEND intent, aimed at one installed app when it can be.
 */
package com.torberio.font.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class ForwardUtil {

    /**
     * Sends text with ACTION_SEND to the named app; an empty or missing package opens the system
     * chooser instead.
     */
    public static void shareText(Context context, String packageName, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // The package is set only when PackageUtils finds it installed; otherwise the chooser
            // lets the user pick, so a missing app does not stop the share.
            if (!TextUtils.isEmpty(packageName) && PackageUtils.isPackageInstalled(context, packageName)) {
                intent.setPackage(packageName);
                context.startActivity(intent);
            } else {
                // The chooser also gets NEW_TASK, which starting an activity from a non-activity
                // context requires.
                Intent chooser = Intent.createChooser(intent, null);
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(chooser);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
