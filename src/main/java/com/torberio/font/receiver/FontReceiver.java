/*
 * On one broadcast action that marks a successful online font download, asks the server to credit
 * the logged-in user's score. A response with errorCode 0 updates the cached user's score,
 * persists it through DBProxy and shows a toast; any other outcome, including network errors and
 * malformed JSON, changes nothing and shows nothing.
 */
package com.torberio.font.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torberio.font.data.AccountInfo;
import com.torberio.font.data.UrlConstants;
import com.torberio.font.data.bean.UserObject;
import com.torberio.font.proxy.DBProxy;
import com.torberio.font.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONObject;

public class FontReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if ("com.calroro.font.action.ONLINEFONTSUCCESS".equals(intent.getAction())) {
            fetchScoresByDownloadFonts();
        }
    }

    private void fetchScoresByDownloadFonts() {
        // Without a login no request is sent.
        if (AccountInfo.isLogin()) {
            OkHttpUtils
                    .post()
                    .url(UrlConstants.getHostAddress() + "/user/score/checkins")
                    .addParams("uid", AccountInfo.getUserId())
                    .addParams("type", "3")
                    .addParams("signature", AccountInfo.getSignature())
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                UserObject userObject = AccountInfo.getUserInfo();
                                // If no cached user exists, the response is discarded.
                                if (userObject != null) {
                                    JSONObject resultObj = new JSONObject(response);
                                    // A missing errorCode defaults to -200, so only an explicit 0
                                    // counts as success.
                                    if (resultObj.optInt("errorCode", -200) == 0) {
                                        // A missing data object or scores field throws here; the
                                        // catch below swallows it before DBProxy.update runs.
                                        userObject.setScores(resultObj.getJSONObject("data").getInt(
                                                "scores"));
                                        DBProxy.update(userObject);
                                        // The toast text is fixed and does not reflect the
                                        // returned score.
                                        ToastUtils.showInfo("+10积分");
                                    }
                                }
                            } catch (Exception e) {
                                // skip
                            }
                        }

                        // Request failures are dropped without any user feedback.
                        @Override
                        public void onError(Call call, Exception e, int id) {

                        }
                    });
        }
    }
}
