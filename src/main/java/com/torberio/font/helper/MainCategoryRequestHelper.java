/*
 * Requests the category tree from the CDN with version code, language and channel, then sorts it
 * into recommended categories and the rest for a callback. An unsuccessful response or a body
 * equal to "failed" goes down the same asset fallback as a transport error. onQueryFailed is
 * reached only when the JSON cannot be parsed.
 */
package com.torberio.font.helper;

import com.torberio.font.FontApp;
import com.torberio.font.data.DataCenter;
import com.torberio.font.data.UrlConstants;
import com.torberio.font.data.bean.FontCategoryBean;
import com.torberio.font.data.net.client.FontRetrofit;
import com.torberio.font.data.net.service.FontsService;
import com.torberio.font.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainCategoryRequestHelper {
    /**
     * The callback may be null; every call on it is guarded. onQueryStart fires before the request
     * is queued.
     */
    public static void queryMainRecommend(final MainCategoryCallback callback) {
        ManifestHelper mainfestHelper = DataCenter.get().getMainfestHelper();
        // Version code is sent as a decimal string; it is 0 when the package lookup fails.
        String packageCode = mainfestHelper.getVersionCode() + "";
        String lang = mainfestHelper.getPhoneLang();
        String channel = PackageHelper.getChannel();
        if (callback != null) {
            callback.onQueryStart();
        }
        FontRetrofit.getInstance()
                .setBaseUrl(UrlConstants.CDN_HOST)
                .saveCache(true)
                .getRetrofit()
                .create(FontsService.class)
                .getCategoryForeignMessage(packageCode, lang, channel, "subject")
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // A body exactly equal to "failed" is handled like a transport error.
                        if (response.isSuccessful() && !"failed".equals(response.body())) {
                            loadMainCategoryData(response.body(), callback);
                        } else {
                            // Passing nulls works because onFailure ignores both arguments and
                            // only reads the asset.
                            onFailure(null, null);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // onQueryFailed is not called here; a request failure ends in onQuerySuccess
                        // with asset data.
                        loadMainCategoryData(FileUtils.getStrFromAssets(FontApp.getAppContext(), "default_data/main_category.data"), callback);
                    }
                });
    }

    /**
     * 解析分类数据并通过回调提供
     */
    private static void loadMainCategoryData(String json, MainCategoryCallback callback) {
        // Two result lists: recommended entries, and top-level entries that are not recommended.
        List<FontCategoryBean> imageDataBeanList = new ArrayList<>();
        List<FontCategoryBean> supplementaryDataBeans = new ArrayList<>();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            // A status other than "success" still reports success with two empty lists;
            // malformed JSON reports failure.
            if ("success".equals(jsonObject.optString("status"))) {
                // A missing or non-array "data" field throws JSONException and ends in
                // onQueryFailed.
                JSONArray categories = jsonObject.getJSONArray("data");
                List<FontCategoryBean> fontCategoryBeans = FontCategoryBean.createList(categories);
                if (fontCategoryBeans != null && !fontCategoryBeans.isEmpty()) {
                    // Top-level entries go into exactly one list; children are checked only for
                    // the recommend flag, and non-recommended children are dropped. E.g. parent P
                    // (not recommended) with children C1 (recommended) and C2 (not) gives
                    // recommend [C1] and others [P]. Order follows the data, each parent before
                    // its children.
                    for (FontCategoryBean fontCategoryBean : fontCategoryBeans) {
                        if (fontCategoryBean.isRecommend()) {
                            imageDataBeanList.add(fontCategoryBean);
                        } else {
                            supplementaryDataBeans.add(fontCategoryBean);
                        }

                        List<FontCategoryBean> subBeans = fontCategoryBean.getChildBeans();
                        if (subBeans == null || subBeans.isEmpty()) {
                            continue;
                        }
                        for (int i = 0; i < subBeans.size(); i++) {
                            FontCategoryBean subBean = subBeans.get(i);
                            if (subBean != null && subBean.isRecommend()) {
                                imageDataBeanList.add(subBean);
                            }
                        }
                    }
                }

            }

        } catch (JSONException e) {
            // Any lists built so far are discarded; the callback gets onQueryFailed and no success
            // call.
            e.printStackTrace();
            if (callback != null) {
                callback.onQueryFailed();
            }
            return;
        }
        if (callback != null) {
            callback.onQuerySuccess(imageDataBeanList, supplementaryDataBeans);
        }


    }

    /**
     * onQueryStart runs synchronously inside queryMainRecommend, the other two when the response
     * or fallback is handled.
     */
    public interface MainCategoryCallback {
        void onQueryStart();

        void onQuerySuccess(List<FontCategoryBean> recommendBeans, List<FontCategoryBean> otherBeans);

        void onQueryFailed();

    }
}
