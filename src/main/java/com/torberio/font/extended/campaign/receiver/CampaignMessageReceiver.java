/*
 * Receives broadcasts and compares each intent's action with action_campaign_message_changed,
 * calling equals on the constant so a null action simply fails the check.
 */
package com.torberio.font.extended.campaign.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("action_campaign_message_changed".equals(action)) {
        }
    }
}
