package com.torberio.font.proxy;

import android.text.TextUtils;

import com.torberio.font.FontApp;
import com.torberio.font.R;
import com.torberio.font.ads.AdsController;
import com.torberio.font.data.UrlConstants;
import com.torberio.font.ui.launcher.ShortcutUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pulls the desktop folders the server offers ({gId, name, count} each) and puts a shortcut for
 * each non-empty one on the launcher; it opens AppLauncherActivity with that group. ShortcutUtil
 * skips folders that already have a shortcut.
 */
public class ShortCutProxy {

    public static void async_pull_all_launcherConfig() {
        if (AdsController.getInstance().hasIgnoreAds()) {
            return;
        }
        OkHttpUtils.get()
                .url(UrlConstants.getHostAddress() + UrlConstants.LAUNCHER_SHORTCUT_CONFIG_URL)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.optInt("errorCode", -1) != 0) {
                                return;
                            }
                            JSONArray data = object.optJSONArray("data");
                            for (int i = 0; data != null && i < data.length(); i++) {
                                JSONObject group = data.getJSONObject(i);
                                int gId = group.optInt("gId");
                                String name = group.optString("name");
                                // gId 0 would open the plain app instead of the folder.
                                if (gId != 0 && !TextUtils.isEmpty(name) && group.optInt("count", 1) > 0) {
                                    ShortcutUtil.addShortCut(FontApp.getInstance(), name, gId, R.mipmap.ic_launcher);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
