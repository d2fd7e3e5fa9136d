/*
 * Central table of endpoint addresses: three host roots, fixed paths, and format templates whose
 * %s slots the getter methods fill with values such as the channel from PackageHelper, the version
 * code from AppInfo, the language from the ManifestHelper held by DataCenter, and an ftType of "1"
 * or "2" from getFontSupportVersion. Static fields initialize in declaration order, so a field
 * built from CDN_HOST or OL_HOST must come after that host. SEARCH_RECOMMEND_URL calls into
 * DataCenter and AppInfo the first time the class is touched.
 */
package com.torberio.font.data;

import com.torberio.font.base.AppInfo;
import com.torberio.font.helper.ManifestHelper;
import com.torberio.font.helper.PackageHelper;
import com.torberio.font.utils.LOG;

public class UrlConstants {

    /**
     * Private and non-final; it is read through getHostAddress, and both FontUrlConstants.HOST and
     * URL_SEARCH_HOTWORD capture that value once at class initialization.
     */
    private static String HOST_ADDRESS = "http://api.fontapp.example/";

    public static final String LAUNCHER_APPLIST_URL = "/lnk/desktop/getData";
    public static final String LAUNCHER_SHORTCUT_CONFIG_URL = "/lnk/desktop/create";
    public static final String AUTO_OPENAPKLIST_URL = "/auto/OpenApkList";

    public static final String PERSONACENTER_LOGIN = "/user/login/in";
    public static final String PERSONACENTER_LOGOUT = "/user/login/out";
    public static final String PERSONACENTER_USERINFO = "/user/info/view";
    public static final String PERSONACENTER_CHECKINS = "/user/score/checkins";
    public static final String PERSONACENTER_CHECKING = "/user/score/checking";
    public static final String PERSONACENTER_CHECKFOVOR = "/user/favor/view";
    public static final String PERSONACENTER_USEREDIT = "/user/info/edit";

    public static final String COLLECT_ADD = "/user/favor/add";
    public static final String COLLECT_REMOVE = "/user/favor/remove";

    // 商城登录认证
    public static final String DUIBA_LOGIN_URL = "/api/duiba/autoLogin?uid=%s";
    // 商城兑换记录入口
    public static final String DUIBA_RECORDS_URL = "/api/duiba/autoLogin?uid=%s&dbredirect=%s";

    //在线字体智能配置
    public static final String FONTONLINE_CONFIG = "/text/getTextOne?packageKey=sByXii1W&categoryKey=2BX9_GrZ&ResourcesTypeKey=jvf4JPJj";

    //分类笑话
    public static final String CATEGORY_JOKE_URL = "/text/Joke";

    public static final String CATEGORY_LIKE_JOKE_URL = "/text/likeJoke";

    /** 微信帮助url **/
    public static final String URL_USE_HELP = "http://mp.weixin.qq.com/s?__biz=MjM5MzI0NDQ4MQ==&mid=204687404&idx=1&sn=976557b10a75da117661105929cbca64#rd";

    public static final String URL_COMMENT_QUES_ZH = "http://fonts.b0.upaiyun.com/html/help_zh.html";

    public static final String URL_COMMENT_QUES = "http://fonts.b0.upaiyun.com/html";

    public static final String URL_ADS_RING = "http://m.diyring.cc/friend/9c4368813b6b4c32";

    /**
     * Initialized from getOLHomeUrl ahead of FONT_NUM_TO_FONT_MESSAGE and SEARCH_RECOMMEND_URL,
     * which are built further down and need it already set.
     */
    public static final String OL_HOST = getOLHomeUrl();

    /*** 轻小说应用， 应用名义 **/
    public final static String KUAIKAN_APK_NAME = "轻小说";
    /** 轻小说应用的包名 **/
    public final static String KUAIKAN_APK_PACKAGE_NAME = "com.torberio.reader";
    /*** 轻小说的下载链接地址 **/
    public final static String KUAIKAN_APK_URL = "http://upaicdn.fontvendor.example/fontapp/reader.apk";

    private static final String KUAIKAN_BOOK_LIST_RELEASE = "http://203.0.113.195:8080/asg/portal/fontButler/getInfo.do?channel=zitiguanjia&category=%s";
    /**
     * Its single %s slot takes the category.
     */
    public static final String KUAIKAN_BOOK_LIST = KUAIKAN_BOOK_LIST_RELEASE;

    /** 更新记录 链接 **/
    public static final String UPDATE_RECORD_URL = "http://upaicdn.fontvendor.example/html/update_record.html";

    /**
     * Only writes a log line: the local stays null, so the message shows "hostAddress->null"
     * beside the current HOST_ADDRESS, which is left unchanged.
     */
    public static void refineConfig() {

        String hostAddress = null;

        LOG.e("hostAddress->" + hostAddress + "   HOST_ADDRESS->"
                + HOST_ADDRESS);

    }

    public static String getHostAddress() {
        return HOST_ADDRESS;
    }

    /**
     * Every template that uses this host is declared below it; a static field placed above that
     * read CDN_HOST during initialization would get null and build a URL starting with "null".
     */
    public final static String CDN_HOST = getCDNHost();

    /**
     * Built from getHostAddress once at class initialization.
     */
    public final static String URL_SEARCH_HOTWORD = UrlConstants
            .getHostAddress() + "/search/font";

    /**
     * Slots in order are version code, channel, attr, phone language and ftType, filled by
     * getBaseRecommentAndBannerUrl.
     */
    private static final String BASE_RECOMMENT_AND_BANNER_URL = CDN_HOST
            + "/cdndata/banner/banner?version=%s&type=subject&channel_mark=%s&attr=%s&lang=%s&ftType=%s";
    /** 特别支持的接口 **/
    public static final String SUPPORT_URL = UrlConstants.CDN_HOST
            + "/cdndata/support/support?lang=zh&ab=1";

    private static final String BASE_RECOMMEND_APP_URL = CDN_HOST
            + "/cdndata/recommendapp/recommendapp?type=%s&lang=%s";

    /**
     * Filled by getSpecialWallUrl with type, phone language and ftType.
     */
    private static final String SPECIAL_WALL_URL = CDN_HOST
            + "/cdndata/font_new_subject.font.php?type=%s&lang=%s&ftType=%s";

    /**
     * Kept as a template; the caller formats the single fontid slot.
     */
    public static final String UPDATE_FONT_URL = CDN_HOST
            + "/cdndata/updatedata/updatedata?fontid=%s";

    /** 通过tag名字查询下面的字体列表 **/
    public static final String FONT_LIST_BY_TAG = CDN_HOST
            + "/cdndata/tagfont/tagfont?tag_name=%s&lang=%s&channel_mark=%s&ftType=%s";

    /** 查询相似字体列表的接望 **/
    public static final String SIMILAR_FONT_URL = CDN_HOST
            + "/cdndata/similefont/similefont?ft_id=%s&lang=%s&channel_mark=%s&ftType=%s";

    public static final String CATEGORY_MESSAGE = CDN_HOST
            + "/cdndata/category/maincategory";

    /**
     * Appends a query to CATEGORY_MESSAGE, which gives three slots: version, language and channel.
     */
    public static final String CATEGORY_FOREIGN_MESSAGE = CATEGORY_MESSAGE
            + "?version=%s&lang=%s&type=subject&channel_mark=%s";

    /** 获取分类列表下所对应的字体列表 **/
    public static final String CATEGORY_FONT_LIST_URL = CDN_HOST
            + "/cdndata/catefont/maincatefont?cateid=%s&lang=%s&ftType=%s";

    /** banner_download **/
    public static final String FONT_PREVIEW_BANNER_URL = CDN_HOST
            + "/cdndata/banner_download/banner_download?version=%s&lang=%s&channel=%s";

    public static final String DEFAULT_FONT_MESSAGE = CDN_HOST
            + "/cdndata/defaultfont/defaultfont";

    /** 根据字体的编号获取字体详情的接口 **/
    public static final String FONT_NUM_TO_FONT_MESSAGE = OL_HOST
            + "/cdndata/fontdetail/fontdetail?ft_id=%s";

    public static final String URL_FONT_PREVIEW = CDN_HOST + "/cdndata/fontinfo/fontinfo?ft_id=%s";

    public static final String URL_SDK_LIST = CDN_HOST + "/internal/xmactive/sdk_info_query?channel_id=%s";

    /**
     * Computed once at class initialization, so its version code, language and ftType stay fixed
     * at the values read then.
     */
    public static final String SEARCH_RECOMMEND_URL = getSearchRecommendUrl();

    /**
     * The attr value picks the feed: "1" for getMainRecommentUrl and "4" for
     * getRecommentTopBannerUrl; the rest of the URL is identical.
     */
    private static String getBaseRecommentAndBannerUrl(String attr) {
        AppInfo appInfo = DataCenter.get().getAppInfo();
        return String.format(BASE_RECOMMENT_AND_BANNER_URL,
                appInfo.getVersionCode(), PackageHelper.getChannel(), attr,
                DataCenter.get().getMainfestHelper().getPhoneLang(),
                getFontSupportVersion());
    }

    public static String getMainRecommentUrl() {
        return getBaseRecommentAndBannerUrl("1");
    }

    public static String getRecommentTopBannerUrl() {
        return getBaseRecommentAndBannerUrl("4");
    }

    public static String getSpecialWallUrl(String type) {
        return String.format(SPECIAL_WALL_URL, type, DataCenter.get()
                .getMainfestHelper().getPhoneLang(),
                getFontSupportVersion());
    }

    /**
     * Appending "&channel=%s" to the template gives three slots, filled with "root", the getLang
     * value and the channel; for example, lang "zh" and channel "abc" end the URL with
     * "type=root&lang=zh&channel=abc".
     */
    public static String getRootRecommendApp() {
        ManifestHelper mainfestHelper = DataCenter.get().getMainfestHelper();
        String channel = PackageHelper.getChannel();
        String lang = mainfestHelper.getLang();
        return String.format(BASE_RECOMMEND_APP_URL + "&channel=%s", "root",
                lang, channel);
    }

    public static String getFontListByTagUrl(String tagName) {
        ManifestHelper mainfestHelper = DataCenter.get().getMainfestHelper();
        return String.format(FONT_LIST_BY_TAG, tagName,
                mainfestHelper.getPhoneLang(), PackageHelper
                        .getChannel(), getFontSupportVersion());
    }

    public static String getSimilarFontListUrl(String fontId) {
        ManifestHelper mainfestHelper = DataCenter.get().getMainfestHelper();
        return String.format(SIMILAR_FONT_URL, fontId,
                mainfestHelper.getPhoneLang(), PackageHelper
                        .getChannel(), getFontSupportVersion());
    }

    /**
     * Uses OL_HOST, while getSDKFontMessageByFontNumUrl fills an ft_id slot on the CDN host.
     */
    public static String getFontMessageByFontNumUrl(String fontId) {
        return String.format(FONT_NUM_TO_FONT_MESSAGE, fontId);
    }

    public static String getSDKFontMessageByFontNumUrl(String fontId) {
        return String.format(URL_FONT_PREVIEW, fontId);
    }

    /**
     * categoryId + "" turns the int into a string for the %s slot, so 7 gives "cateid=7".
     */
    public static String getCategoryFontListUrl(int categoryId) {
        return String.format(CATEGORY_FONT_LIST_URL, categoryId + "", DataCenter
                .get().getMainfestHelper().getPhoneLang(), getFontSupportVersion());
    }

    /**
     * Uses getLang rather than getPhoneLang; the slots are version code, language and channel.
     */
    public static String getFontPreviewBannerUrl() {
        AppInfo appInfo = DataCenter.get().getAppInfo();
        String lang = DataCenter.get().getMainfestHelper().getLang();
        String channel = PackageHelper.getChannel();
        return String.format(FONT_PREVIEW_BANNER_URL,
                appInfo.getVersionCode(), lang, channel);
    }


    public static String getSdkListUrl() {
        String channel = PackageHelper.getChannel();
        return String.format(URL_SDK_LIST, channel);
    }

    /**
     * Reads the SDK level on every call: 18 gives "1", while 19 and above give "2". The result
     * fills the ftType slot in templates here and in FontUrlConstants.
     */
    public static String getFontSupportVersion() {
        if (AppInfo.getInstance().getAndroidSdkVersion() >= 19) {
            return "2";
        }
        return "1";
    }

    /**
     * Builds the template by joining it to OL_HOST, then fills version code, phone language and
     * ftType; the SEARCH_RECOMMEND_URL initializer is its only caller.
     */
    private static String getSearchRecommendUrl() {
        AppInfo appInfo = DataCenter.get().getAppInfo();
        return String.format(OL_HOST + "/internal/hotFont.php?version=%s&lang=%s&ftType=%s",
                appInfo.getVersionCode(), DataCenter.get()
                        .getMainfestHelper().getPhoneLang(),
                getFontSupportVersion());
    }

	/*
     * 获取CDN host
	 */

    public static String getCDNHost() {
        // Returns the same literal on each call, and CDN_HOST stores it once at class
        // initialization.
        return "http://cdn6.fontvendor.example/";
    }

    /**
     * 获取接口的host
     */
    public static String getOLHomeUrl() {
        // Returns the same literal on each call, and OL_HOST stores it once at class
        // initialization.
        return "http://port1.fontapp.example/";

    }

}
