/*
 * Builds font-list request URLs from templates on the API host and the CDN host. Each call fills
 * in the channel, version code, phone language and ftType. getFontListUrl picks the hot or new
 * builder by a type string.
 */
package com.torberio.font.data;

import com.torberio.font.base.AppInfo;
import com.torberio.font.helper.PackageHelper;

public class FontUrlConstants {

    /**
     * Read once when this class initializes, so it keeps the host value from that moment.
     */
    public static final String HOST = UrlConstants.getHostAddress();

    /** 全量字体分页接口 **/
    private static final String ALL_FONT_PAGE_URL = HOST
            + "/font/all?channelMark=%s&lang=%s&ftType=%s&start=%d&offset=%d";

    /** 最新接口 **/
    private static final String NEW_DATA_URL = UrlConstants.CDN_HOST
            + "/cdndata/newdata/newdata?channel_mark=%s&version=%s&lang=%s&ftType=%s";

    /** 热门接口 **/
    private static final String HOT_DATA_URL = UrlConstants.CDN_HOST
            + "/cdndata/hotdata/hotdata?channel_mark=%s&version=%s&lang=%s&ftType=%s";

    /** 字体的下载量接口 **/
    public static final String FONT_DOWNLOAD_COUNT = HOST
            + "/font/realDownNum";

    /**
     * Slots are filled in this order: channel, version code, phone language, then ftType, which is
     * "2" on SDK 19 or higher and "1" otherwise.
     */
    public static String getNewDataUrl() {
        AppInfo appInfo = DataCenter.get().getAppInfo();
        return String.format(NEW_DATA_URL, PackageHelper.getChannel(),
                appInfo.getVersionCode(), DataCenter.get().getMainfestHelper()
                        .getPhoneLang(), UrlConstants.getFontSupportVersion());
    }

    public static String getHotDataUrl() {
        AppInfo appInfo = DataCenter.get().getAppInfo();
        return String.format(HOT_DATA_URL, PackageHelper.getChannel(),
                appInfo.getVersionCode(), DataCenter.get().getMainfestHelper()
                        .getPhoneLang(), UrlConstants.getFontSupportVersion());
    }

    /**
     * Start 40 and offset 20 end the URL with "&start=40&offset=20"; both go into %d slots.
     */
    public static String getAllDataUrl(int start, int offset) {
        return String.format(ALL_FONT_PAGE_URL, PackageHelper.getChannel(),
                DataCenter.get().getMainfestHelper().getPhoneLang(),
                UrlConstants.getFontSupportVersion(), start, offset);
    }

    /**
     * Calling equals on the literal makes a null listType return null instead of throwing; any
     * value other than exactly "hot" or "new" also returns null.
     */
    public static String getFontListUrl(String listType) {
        return ("hot".equals(listType)) ? getHotDataUrl() : ("new"
                .equals(listType)) ? getNewDataUrl() : null;
    }

}
