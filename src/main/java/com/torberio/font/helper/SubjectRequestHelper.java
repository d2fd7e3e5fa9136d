/*
 * Fetches one subject through Retrofit's asynchronous enqueue and parses the JSON string reply
 * with Subject.createBeanFrom. Parsing runs in Retrofit's callback. Every outcome is then posted
 * to a Handler on the main looper, so the caller's callbacks run on the UI thread whichever thread
 * Retrofit calls back on. A null subject from any step is reported as failure.
 */
package com.torberio.font.helper;

import android.os.Handler;
import android.os.Looper;

import com.torberio.font.data.DataCenter;
import com.torberio.font.data.UrlConstants;
import com.torberio.font.data.net.client.FontRetrofit;
import com.torberio.font.data.net.service.FontsService;
import com.torberio.font.subject.Subject;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads one font subject (a banner volume, bs_id) for SubjectActivity:
 * {"status":"success","data":{subject_name, subject_desc, subject_banner, banner_width,
 * banner_height, subject_fonts[]}}. Callbacks run on the main thread.
 */
public class SubjectRequestHelper {

    public static void querySubject(int volume, final SubjectCallback callback) {
        if (callback != null) {
            callback.onQueryStart();
        }
        // Created before the request on the main looper, so delivery reaches the UI thread even
        // when querySubject is called from a background thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        // The device id and the volume are the two request parameters.
        String deviceId = DataCenter.get().getAppInfo().getDeviceId();
        // Unlike searchFonts, this request turns caching on in FontRetrofit.
        FontRetrofit.getInstance()
                .setBaseUrl(UrlConstants.OL_HOST)
                .saveCache(true)
                .getRetrofit()
                .create(FontsService.class)
                .querySubject(deviceId, volume)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        Subject subject = null;
                        // A non-2xx status or an empty body leaves subject null, which is reported
                        // as failure.
                        if (response.isSuccessful() && response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                // Only a success status is parsed; any other status also leaves
                                // subject null.
                                if ("success".equals(jsonObject.optString("status"))) {
                                    subject = Subject.createBeanFrom(jsonObject.optJSONObject("data"));
                                }
                            } catch (JSONException e) {
                                // Malformed JSON is only logged. subject stays null, so the caller
                                // still hears onQueryFailed.
                                e.printStackTrace();
                            }
                        }
                        // Copied into a final local so the posted Runnable can capture it.
                        final Subject result = subject;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The null check on callback runs on the main thread, at delivery
                                // time.
                                if (callback == null) {
                                    return;
                                }
                                if (result != null) {
                                    callback.onQuerySuccess(result);
                                } else {
                                    callback.onQueryFailed();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // Transport failures are posted too, so failure and success reach the
                        // caller on the same thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onQueryFailed();
                                }
                            }
                        });
                    }
                });
    }

    public interface SubjectCallback {
        void onQueryStart();

        void onQuerySuccess(Subject subject);

        void onQueryFailed();
    }
}
