/*
 * Declares Retrofit endpoints for category, banner, recommendation, tag, similar-font and subject
 * lists, plus font details, search and default fonts. Most return Call<String> raw bodies.
 * searchFontByKeyword and loadDefaultFont return RxJava Observables of parsed entities, which rely
 * on BaseRetrofit's RxJava call adapter and a JSON converter such as the Gson one FontRetrofit
 * adds. The Cache-Control max-age values are seconds: 180 is three minutes, 21600 six hours, 43200
 * twelve hours, 86400 one day and 604800 one week.
 */
package com.torberio.font.data.net.service;

import com.torberio.font.data.model.FontEntity;
import com.torberio.font.data.model.HttpResult;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

import rx.Observable;

public interface FontsService {

    // 获取 非中国大陆用户 首页字体数据
    @Headers("Cache-Control: public, max-age=86400")
    @GET("cdndata/category/maincategory")
    Call<String> getCategoryForeignMessage(@Query("version") String version ,
                                           @Query("lang") String lang,
                                           @Query("channel_mark") String channel_mark,
                                           @Query("type") String type);

    // 根据 字体序号 获取 字体的详情
    @GET("cdndata/fontdetail/fontdetail")
    Call<String> getFontMessageByFontNum(@Query("ft_id") String ftId);

    // 获取首页推荐字体列表
    @Headers("Cache-Control: public, max-age=21600")
    @GET("cdndata/banner/banner")
    Call<String> getMainRecommentFontList(@Query("version") String version,
                                          @Query("type")String type,@Query("channel_mark")
                                          String channel_mark, @Query("attr") int cn,
                                          @Query("lang") String lang, @Query("ftType") String checkFontType);


    // 获取下载结果页面的banner
    @Headers("Cache-Control: public, max-age=43200")
    @GET("cdndata/banner_download/banner_download")
    Call<String> loadFontPreviewBanner(@Query("version") String string_curr_version,
                                       @Query("lang") String lang, @Query("channel") String string_channel);

    // 加载适配应用列表
    @Headers("Cache-Control: public, max-age=86400")
    @GET("cdndata/matchapp/matchapp")
    Call<String> loadAdapterSoftList(@Query("lang") String lang);

    // 获取根推广列表
    @Headers("Cache-Control: public, max-age=21600")
    @GET("cdndata/recommendapp/recommendapp")
    Call<String> loadRootRecommendAppList(@Query("type")String type, @Query("lang") String lang,
                                                 @Query("channel") String channel);

    // 获取更多推广列表
    @Headers("Cache-Control: public, max-age=21600")
    @GET("cdndata/recommendapp/recommendapp")
    Call<String> loadMoreRecommendAppList(@Query("type")String type, @Query("lang") String lang);

    // 根据 字体库中的tag 获取字体列表
    @Headers("Cache-Control: public, max-age=43200")
    @GET("cdndata/tagfont/tagfont")
    Call<String> loadFontListByTag(@Query("tag_name")String string_type,
                                          @Query("lang")String lang,
                                          @Query("channel_mark")String channel_mark,
                                          @Query("ftType")String ftType);

    // 根据分类的id获取字体列表
    @Headers("Cache-Control: public, max-age=86400")
    @GET("cdndata/catefont/maincatefont")
    Call<String> loadFontListByCategoryId(@Query("cateid") String cateid,
                                                 @Query("lang") String lang,
                                                 @Query("ftType") String ftType);

    // 获取相似的字体列表
    @Headers("Cache-Control: public, max-age=43200")
    @GET("cdndata/similefont/similefont")
    Call<String> loadSimilarFontList(@Query("ft_id") String ftId,
                                           @Query("lang") String lang,
                                           @Query("channel_mark") String channel_mark,
                                           @Query("ftType") String ftType);


    // 获取sdk
    @Headers("Cache-Control: public, max-age=43200")
    @GET("internal/xmactive/sdk_info_query")
    Call<String> loadSdk(@Query("channel_id") String channelId);

    // 根据关键字搜索字体列表
    @GET("search/font")
    Observable<HttpResult<List<FontEntity>>> searchFontByKeyword(@Query("param") String param,
                                                                 @Query("reqLang") String reqLang,
                                                                 @Query("timeMills") int timeMills);

    // 获取默认字体列表
    @Headers("Cache-Control: public, max-age=604800")
    @GET("cdndata/defaultfont/defaultfont")
    Observable<List<FontEntity>> loadDefaultFont();

    // 获取专题列表
    @Headers("Cache-Control: public, max-age=180")
    @GET("bannersubject/getbannerSubject")
    Call<String> querySubject(@Query("device_id")String device_id,
                              @Query("bs_id")int bs_id);

}
