/*
 * Retrofit endpoint fetching the local ads list for a lang and an ab value, asking for a one-day
 * max-age (86400 seconds) on its cached response.
 */
package com.torberio.font.data.net.service;

import com.torberio.font.data.model.LocalAds;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 支援文件
 */

public interface AdsService {

    @Headers("Cache-Control: public, max-age=86400")
    @GET("cdndata/support/support")
    Observable<List<LocalAds>> loadLocalAds(@Query("lang")String lang,
                                            @Query("ab")String ab);
}
