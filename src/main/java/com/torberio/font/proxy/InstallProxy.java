/*
 * Keeps a set of package names in private preferences. async_pull_all_installConfig overwrites the
 * set from the server's reply, and isOpenInstallPackages reads it at any time, so a check made
 * before the first successful pull answers false. Both methods reach the preferences file only
 * through prefs().
 */
package com.torberio.font.proxy;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.torberio.font.FontApp;
import com.torberio.font.data.DataCenter;
import com.torberio.font.data.UrlConstants;
import com.torberio.font.helper.PackageHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The server's list of sponsored packages that are opened (and counted) right after they are
 * installed. The last list pulled is kept in preferences, so it holds before the next pull ends.
 */
public class InstallProxy {

    /**
     * Preferences file that holds the set; KEY_PACKAGES names the set inside it.
     */
    private static final String PREFS = "install_config";
    private static final String KEY_PACKAGES = "open_packages";

    /**
     * Replaces the kept list with the server's; a failed or malformed reply keeps the old one.
     */
    public static void async_pull_all_installConfig() {
        // The request carries the device id and, under installList, the channel from
        // PackageHelper.
        OkHttpUtils.post()
                .url(UrlConstants.getHostAddress() + UrlConstants.AUTO_OPENAPKLIST_URL)
                .addParams("duid", DataCenter.get().getAppInfo().getDeviceId())
                .addParams("installList", PackageHelper.getChannel())
                .build()
                .execute(new StringCallback() {
                    // Network errors are ignored and leave the kept set unchanged.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // A missing errorCode defaults to -1, so a reply without one is
                            // treated as an error and changes nothing.
                            if (object.optInt("errorCode", -1) != 0) {
                                return;
                            }
                            JSONArray data = object.optJSONArray("data");
                            // The HashSet drops duplicate package names.
                            Set<String> packages = new HashSet<>();
                            // With errorCode 0 and no data array, the loop is skipped and an empty
                            // set is stored, which clears the old list.
                            for (int i = 0; data != null && i < data.length(); i++) {
                                // getJSONObject throws on an entry that is not an object. That
                                // aborts the whole update through the catch, so the old set stays.
                                String pkg = data.getJSONObject(i).optString("packName");
                                if (!TextUtils.isEmpty(pkg)) {
                                    packages.add(pkg);
                                }
                            }
                            // A fresh set replaces the old one each time; apply writes it to disk
                            // in the background.
                            prefs().edit().putStringSet(KEY_PACKAGES, packages).apply();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Returns false for a null or empty name and before any list has been stored.
     */
    public static boolean isOpenInstallPackages(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        // The set returned by getStringSet is only read here, never changed.
        Set<String> packages = prefs().getStringSet(KEY_PACKAGES, null);
        return packages != null && packages.contains(packageName);
    }

    private static SharedPreferences prefs() {
        return FontApp.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
