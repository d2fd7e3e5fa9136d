// Stands in for Umeng's OnlineConfigAgent: fetches the parameters from the online config server and keeps them in the app's preferences, "" while unset.
package com.umeng.onlineconfig;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.Scanner;

public class OnlineConfigAgent {

    static final String PREFS = "umeng_online_config";
    /** The online config service: a JSON object of the app's parameters (the stand-in server answers it). */
    static final String CONFIG_URL = "http://oc.umeng.example/onlineconfig";

    private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();

    private boolean debugMode;

    public static OnlineConfigAgent getInstance() {
        return INSTANCE;
    }

    /** Fetches the parameters in the background; they replace the kept ones. Offline, the kept ones stay. */
    public void updateOnlineConfig(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        new Thread() {
            @Override
            public void run() {
                try (InputStream in = new URL(CONFIG_URL).openStream()) {
                    JSONObject params = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                    SharedPreferences.Editor editor = prefs.edit().clear();
                    for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        editor.putString(key, params.get(key).toString());
                    }
                    editor.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public String getConfigParams(Context context, String key) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
    }
}
