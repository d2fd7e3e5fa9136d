// Stands in for Umeng's OnlineConfigAgent: parameters kept in the app's preferences, "" while unset.
package com.umeng.onlineconfig;

import android.content.Context;

public class OnlineConfigAgent {

    static final String PREFS = "umeng_online_config";

    private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();

    private boolean debugMode;

    public static OnlineConfigAgent getInstance() {
        return INSTANCE;
    }

    /** No online config server is reached: the kept parameters stay as they are. */
    public void updateOnlineConfig(Context context) {
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public String getConfigParams(Context context, String key) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
    }
}
