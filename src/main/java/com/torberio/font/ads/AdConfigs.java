/*
 * Holds constant page addresses, app package names with display names and download locations, ad
 * identifiers and feature keys, grouped into nested interfaces whose fields are implicitly public
 * static final.
 */
package com.torberio.font.ads;

public class AdConfigs {

    public static final String READ_URL = "http://m.kkyd.cn/index.html?channelCode=YOUR_CHANNEL_CODE";
    public static final String REDMONEY_URL = "https://engine.tuia.cn/index/activity?appKey=YOUR_APP_KEY&adslotId=YOUR_AD_SLOT_ID";

    // 游戏推荐
    public static final String GAME_URL = "http://gc.hgame.com/home/index/appid/YOUR_APP_ID";
    public static final String RELEASE_GAME_URL = "http://www.v1h5.com/cps/04/index.shtml";

    /**
     * A path without a host, not a full address; its single %s takes the ad type, for example
     * String.format(DIALOG_POST_URL, type).
     */
    public static final String DIALOG_POST_URL = "/ad/getAdOne?packageKey=YOUR_PACKAGE_KEY&categoryKey=YOUR_CATEGORY_KEY&ResourcesTypeKey=YOUR_RESOURCES_TYPE_KEY&adType=%s";

    // 一键ROOT精灵
    public interface ROOTJINGLING{
        /**
         * Each app group pairs a package name with a display name and an apk download location.
         */
        String PACKAGE_NAME="com.shuame.mobile";
        String APPNAME="一键ROOT精灵";
        String SHUJIJINGLING_URL = "http://cdn.fontstore.example/newwfs/support/ShuameMobile.apk";
    }

    //TredFont配置
    public interface TRANDFONT{
        String PACKAGE_NAME = "com.calroro.samsung";
        String APPNAME ="Trend Font";
        String TRAND_FONT_URL = "http://cdn.fontstore.example/trendfont/trendFont.apk";
    }

    public interface MV{
        String MV_IMAGE_KEY = "contentimg";
        String MV_BANNEA_ADS_ID = "YOUR_MV_BANNER_ADS_ID";
        String MV_AD_ID = "YOUR_MV_AD_ID";
    }

    public interface FeatureConfigKey {
        String RECOMMENT_ROOT = "unrecommend_root";
        String LAUNCHER_SHORTCUT = "china_launcher_shortcut";
    }
}
