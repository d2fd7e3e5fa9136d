/*
 * Sends the search screen's two requests and turns each reply into Font lists for the caller's
 * callbacks. queryRecommend fetches with OkHttpUtils and parses the JSON by hand. searchFonts goes
 * through the Retrofit FontsService with RxJava: the work runs on an io scheduler and results are
 * observed on the main thread. Each method calls onQueryStart synchronously before sending, then
 * later onQuerySuccess or onQueryFailed.
 */
package com.torberio.font.helper;

import com.google.gson.Gson;
import com.torberio.font.data.DataCenter;
import com.torberio.font.data.UrlConstants;
import com.torberio.font.data.bean.Font;
import com.torberio.font.data.bean.HotWord;
import com.torberio.font.data.model.FontEntity;
import com.torberio.font.data.model.HttpResult;
import com.torberio.font.data.net.client.FontRetrofit;
import com.torberio.font.data.net.service.FontsService;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The two requests of the search screen: the recommended fonts and hot words shown before any
 * search, and the fonts found for a keyword. Every callback runs on the main thread.
 */
public class SearchRequestHelper {

    /**
     * {"status":"success","data":{"fonts":[font entries],"hotWords":[{"word":..}]}}. Anything else,
     * or no answer, ends in onQueryFailed.
     */
    public static void queryRecommend(final RecommendCallback callback) {
        // A null callback is allowed here; every callback call in this class is guarded.
        if (callback != null) {
            callback.onQueryStart();
        }
        OkHttpUtils.get().url(UrlConstants.SEARCH_RECOMMEND_URL)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (callback != null) {
                            callback.onQueryFailed();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // fonts stays null when the reply has no data object. hotWords starts as
                        // an empty list, so it is never null for the caller.
                        List<Font> fonts = null;
                        List<HotWord> hotWords = new ArrayList<>();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A status other than success reuses onError with a null call and
                            // exception, so it ends in onQueryFailed just like a network error.
                            if (!"success".equals(jsonObject.optString("status"))) {
                                onError(null, null, id);
                                return;
                            }
                            JSONObject data = jsonObject.optJSONObject("data");
                            if (data != null) {
                                fonts = Font.createList(data.optJSONArray("fonts"));
                                JSONArray words = data.optJSONArray("hotWords");
                                // The null check in the loop condition covers a missing hotWords
                                // array without a separate branch.
                                for (int i = 0; words != null && i < words.length(); i++) {
                                    // An entry is either {"word":..} or the word itself.
                                    JSONObject wordObj = words.optJSONObject(i);
                                    // For an entry that is not an object, optString gives its
                                    // string form, so a number 5 becomes "5".
                                    String word = wordObj != null ? wordObj.optString("word") : words.optString(i);
                                    // Blank words are skipped. That includes an object with no
                                    // word field, for which optString gives "".
                                    if (word != null && !word.trim().isEmpty()) {
                                        hotWords.add(new HotWord(word));
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // Malformed JSON also ends in onQueryFailed, and the return keeps
                            // onQuerySuccess from being called as well.
                            onError(null, e, id);
                            return;
                        }
                        if (callback != null) {
                            callback.onQuerySuccess(fonts, hotWords);
                        }
                    }
                });
    }

    /**
     * search/font on the API host: an HttpResult whose data holds the font entries found. A reply
     * with a non-zero errorCode is reported as an empty result.
     */
    public static void searchFonts(String keyword, final SearchCallback callback) {
        if (callback != null) {
            callback.onQueryStart();
        }
        // The phone language is passed to the service along with the keyword.
        String lang = DataCenter.get().getMainfestHelper().getPhoneLang();
        // The time only keeps caches from answering a repeated search; seconds fit in an int.
        int time = (int) (System.currentTimeMillis() / 1000);
        // The shared FontRetrofit instance is pointed at the API host with caching off before the
        // service is created. keyword is trimmed here, so it must not be null.
        FontRetrofit.getInstance()
                .setBaseUrl(UrlConstants.getHostAddress())
                .saveCache(false)
                .getRetrofit()
                .create(FontsService.class)
                .searchFontByKeyword(keyword.trim(), lang, time)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<List<FontEntity>>>() {
                    @Override
                    public void onCompleted() {
                    }

                    // Transport, HTTP and conversion errors all arrive here and end in
                    // onQueryFailed.
                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onQueryFailed();
                        }
                    }

                    @Override
                    public void onNext(HttpResult<List<FontEntity>> result) {
                        List<Font> fonts = null;
                        // A non-zero errorCode, null data or an empty list all leave fonts null
                        // yet still reach onQuerySuccess. Callers must therefore read null as no
                        // results.
                        if (result != null && result.getErrorCode() == 0 && result.getData() != null
                                && !result.getData().isEmpty()) {
                            // The entities go back to JSON so that Font builds them like any other
                            // font entry.
                            fonts = Font.createList(new Gson().toJson(result.getData()));
                        }
                        if (callback != null) {
                            callback.onQuerySuccess(fonts);
                        }
                    }
                });
    }

    /**
     * onQuerySuccess may get null fonts when the reply had no data object, and always gets a
     * non-null hotWords list.
     */
    public interface RecommendCallback {
        void onQueryStart();

        void onQuerySuccess(List<Font> fonts, List<HotWord> hotWords);

        void onQueryFailed();
    }

    /**
     * onQuerySuccess gets null when nothing was found or the reply carried an error code.
     */
    public interface SearchCallback {
        void onQueryStart();

        void onQuerySuccess(List<Font> list);

        void onQueryFailed();
    }
}
