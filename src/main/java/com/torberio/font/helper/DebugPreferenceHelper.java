/*
 * Reads and reacts to debug settings kept in the default shared preferences. These are a switch to
 * choose a server, a custom or listed server address, and proxy fields. getHostAddress resolves
 * the server from those keys, with UrlConstants' address as the fallback, and getDescription turns
 * it into multi-line text with channel, version and package name. Below Honeycomb the debug screen
 * is not opened and the description skips the preferences. Of all the keys, only the server switch
 * triggers work when it changes.
 */
package com.torberio.font.helper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.torberio.font.data.UrlConstants;
import com.torberio.font.ui.activity.DebugActivity;
import com.torberio.font.utils.ToastUtils;

public class DebugPreferenceHelper {

    public static final String CUSTOM_SERVER_EDIT_TEXT = "custom_server_preference";

    public static final String DEFAULT_SERVER_LIST = "default_server_preference";

    public static final String PARENT_SET_SERVER_CHECKBOX = "parent_set_server_checkbox_preference";

    //代理设置
    public static final String PARENT_SET_PROXY_CHECKBOX = "parent_set_proxy_checkbox_preference";

    public static final String PROXY_HOST_PREFERENCE = "proxy_host_preference";

    public static final String PROXY_PORT_PREFERENCE = "proxy_port_preference";

    private static boolean isLowVersion() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return true;
        } else {
            return false;
        }
    }

    public static void showDebug(FragmentActivity context) {
        if (!isLowVersion()) {
            context.startActivity(new Intent(context, DebugActivity.class));
        }
    }

    public static String getDescription(Context context) {
        // On low versions the text shows the OL home URL, not an address resolved from
        // preferences.
        if (isLowVersion()) {
            return "当前渠道:" + PackageHelper.getChannel() + "\n当前版本:" + PackageHelper
                    .getVersion() + "\nVersion Code:" + PackageHelper
                    .getVersionCode(context) + "\n服务器:" + UrlConstants.getOLHomeUrl() + "\n包名:" + PackageHelper.getPackageName();
        }
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String hostAddress = getHostAddress(settings);
        return "当前版本:" + PackageHelper.getChannel() + "->" + PackageHelper.getVersion() + "(" + PackageHelper
                .getVersionCode(context) + ")" + "\n服务器:" + hostAddress + "\n服务器->:" + UrlConstants.getHostAddress() +
                "\n包名:" + PackageHelper.getPackageName();
    }

    public static String getHostAddress(SharedPreferences sharedPreferences) {
        // With the switch off the stored addresses are ignored. With it on, a custom value
        // starting with "http" wins. An empty custom value, or one without that prefix, falls back
        // to DEFAULT_SERVER_LIST, and then to UrlConstants' address if that key is unset.
        boolean setServer = sharedPreferences.getBoolean(PARENT_SET_SERVER_CHECKBOX, false);
        String hostAddress = UrlConstants.getHostAddress();
        if (setServer) {
            String customerServer = sharedPreferences.getString(CUSTOM_SERVER_EDIT_TEXT, null);
            if(!TextUtils.isEmpty(customerServer) && customerServer.startsWith("http")) {
                hostAddress = customerServer;
            } else {
                hostAddress = sharedPreferences.getString(DEFAULT_SERVER_LIST, hostAddress);
            }
        }
        return hostAddress;
    }


    /**
     * 服务器修改回调
     *
     * @param sharedPreferences
     * @param key
     */
    public static void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // key must not be null, since switching on a null String throws NullPointerException; keys
        // not listed are ignored.
        switch (key) {
            case PARENT_SET_SERVER_CHECKBOX:
                setServerSetting(sharedPreferences);
                break;
            case CUSTOM_SERVER_EDIT_TEXT:
                break;
            case PARENT_SET_PROXY_CHECKBOX:
                break;
            case PROXY_HOST_PREFERENCE:
                break;
            case PROXY_PORT_PREFERENCE:
                break;
        }
    }


    /**
     * 保存服务器设置
     *
     * @param sharedPreferences
     */
    private static void setServerSetting(SharedPreferences sharedPreferences) {
        // The toast reads the host address only after refineConfig has run.
        UrlConstants.refineConfig();
        ToastUtils.showInfo(UrlConstants.getHostAddress());
    }


    /**
     * 设置默认值
     *
     * @param s
     */
    public static void setDefaultValues(SharedPreferences s) {
        // Turns the server and proxy switches off, clears the custom server and proxy host, and
        // sets the proxy port text to "-1"; apply writes to disk asynchronously.
        SharedPreferences.Editor editor = s.edit();
        editor.putBoolean(PARENT_SET_SERVER_CHECKBOX, false);
        editor.putBoolean(PARENT_SET_PROXY_CHECKBOX, false);
        editor.putString(CUSTOM_SERVER_EDIT_TEXT, null);
        editor.putString(PROXY_HOST_PREFERENCE, null);
        editor.putString(PROXY_PORT_PREFERENCE, "-1");
        editor.apply();
    }

}
