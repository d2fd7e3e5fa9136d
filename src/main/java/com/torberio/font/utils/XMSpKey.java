/*
 * Lists the app's preference keys as an enum implementing SPHelper.Key; getValue returns the
 * string given to each constant, not the constant's name, so START_NUM yields startNum.
 */
package com.torberio.font.utils;

/**
 * App私有的SP Key
 */
public enum XMSpKey implements SPHelper.Key {

    /**app name*/
    NAME("name"),

    /** isShowDialog boolean 首次打开app 是否显示过 null=没有 弹窗，*/
    IS_SHOW_DIALOG("isShowdialog"),

    /** 首次打开app的时候misMstat 的状态*/
    IS_STAT("isStat"),
    /** 是否统计成功，*/
    IS_STAT_SUCCESS("isStatSuccess"),
    /** 是否user统计成功，*/
    IS_STAT_USE("isStatUse"),

    /**
     * Read and written by the ShareUtils rate-us status methods, which pass true as the fallback.
     */
    RATE_US_STATUS("rate_us_status"),
    //关注微信窗口已弹出过的记录key
    WECHAT_TOAST("wechat_toast"),

    LAST_FP_ADS_INDEX("last_fp_ads_index"),
    LAST_FP_ADS_RANDOM("last_fp_ads_random"),
    /** flash mode*/
    FLASH_MODE("flashmode"),
    ZH_PREVIEW_SHARE("zh_preview_share"),

    //记录当前应用的版本号
    VERSION_CODE("versionCode"),
    /**Key: startNum Value: 启动次数*/
    START_NUM("startNum"),

    FIRST_TIME_USING_FEEDBACK("firstTimeUsingFeedback"),
    KEY_RADIO_CHECKED("KEY_RADIO_CHECKED"),
    REMIND_COUNT("remindCount"),

    /**
     * 第三方广告请求信息的记录
     */
    DL_ADS_COUNT_KEY("dlAdsCoudlAdsCountKeyntKey"),

    /**
     * Counter raised by one on each ShareUtils.setRateUsCount call and read with 0 as the
     * fallback.
     */
    RATE_NUM("rate_num"),

    DAY("day"),

    LANGUAGE_CURRENT("language"),

    CURRENT("current"),

    LAST("last"),

    RECOMMEND_ADS("recommend_ads"),

    DL_ADS_TIME_KEY("dlAdsTimeKey"),
    /**记录是否是第一次装好app 登陆游戏中心的标识*/
    IS_FIRST_SHOW_GAME("isFirstShowGameTag"),

    //记录是否第一次显示root推荐对话框的标识key
    IS_FIRST_SHOWRECOMMEND_DIALOG("is_first_open_rootrecommend_dialog"),
    //记录是否推荐root应用的dialog的按钮强制变成了不推荐的状态，即使，退出，还是默认不推荐，系统级别。
    NOTRECOMMEND("not_recommend_dialog"),
    ISSHOW_YOUMI_ADS("is_show_youmi_ads");



    /**
     * Set once per constant by the constructor and returned unchanged by getValue.
     */
    private String key;

    private XMSpKey(String key) {
        this.key = key;
    }

    @Override
    public String getValue() {
        return key;
    }

}
