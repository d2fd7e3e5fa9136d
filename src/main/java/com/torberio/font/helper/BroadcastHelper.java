/*
 * Sends a broadcast Intent that carries only an action string, and does nothing when the context
 * is null or the action is empty.
 */
package com.torberio.font.helper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class BroadcastHelper {

    public static void sendBroadcast(Context context, String action) {
        if(context == null || TextUtils.isEmpty(action)) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(action);
        context.sendBroadcast(intent);
    }
}
