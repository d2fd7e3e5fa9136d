/*
 * Fetches recommended fonts from the CDN for a given type and hands the parsed list to a callback.
 * An unsuccessful response, a "failed" body or a transport error falls back to a bundled asset
 * list chosen by type, so results are reported only through onQuerySuccess.
 */
package com.torberio.font.helper;

import com.torberio.font.FontApp;
import com.torberio.font.data.DataCenter;
import com.torberio.font.data.UrlConstants;
import com.torberio.font.data.bean.RecommendFont;
import com.torberio.font.data.net.client.FontRetrofit;
import com.torberio.font.data.net.service.FontsService;
import com.torberio.font.utils.FileUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainRecommendRequestHelper {
    /**
     * type is sent with the request and also picks the fallback asset. Version code goes as a
     * string, along with the channel, phone language and font support version.
     */
    public static void queryMainRecommend(final int type, final MainRecommendCallback callback) {
        ManifestHelper mainfestHelper = DataCenter.get().getMainfestHelper();
        int versionCode = mainfestHelper.getVersionCode();
        String versionCodeStr = versionCode + "";
        String channel = PackageHelper.getChannel();
        if (callback != null) {
            callback.onQueryStart();
        }
        FontRetrofit.getInstance()
                .setBaseUrl(UrlConstants.CDN_HOST)
                .saveCache(true)
                .getRetrofit()
                .create(FontsService.class)
                .getMainRecommentFontList(versionCodeStr, "subject", channel, type, mainfestHelper.getPhoneLang(), UrlConstants.getFontSupportVersion())
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (response.isSuccessful() && !"failed".equals(response.body())) {
                            List<RecommendFont> fontPaths = RecommendFont.createListFrom(response.body());
                            if (callback != null) {
                                callback.onQuerySuccess(fontPaths);
                            }

                        } else {
                            // Reuses the fallback path; both arguments are unused there.
                            onFailure(null, null);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // E.g. type 1 reads main_racomend_list_path.data, while type 2 or any
                        // other value reads main_racomend_banner_path.data.
                        List<RecommendFont> fontPaths = RecommendFont.createListFrom(FileUtils.getStrFromAssets(FontApp.getAppContext(),
                                type == 1 ? "default_data/main_racomend_list_path.data" : "default_data/main_racomend_banner_path.data"));
                        if (callback != null) {
                            callback.onQuerySuccess(fontPaths);
                        }
                    }
                });
    }

    /**
     * onQueryStart runs before the request is queued.
     */
    public interface MainRecommendCallback {
        void onQueryStart();
        void onQuerySuccess(List<RecommendFont>recommendFonts);
        void onQueryFailed();
    }
}
