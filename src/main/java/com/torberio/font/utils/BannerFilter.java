/*
 * Turns a tapped banner into an action. clickBanner records a click statistic, then switches on
 * the banner kind number to download a font, open the root screen, go to the market, hand over to
 * AdsUtils, open one of two web view screens or the browser, or show a campaign, font detail, ad
 * detail, custom activity or subject screen. Each private helper builds one Intent from
 * RecommendFont fields and starts it from the given activity. openReaderApp separately builds a
 * custom-scheme URI for the reader app and either opens it now or downloads the app and opens the
 * URI once the install succeeds.
 */
package com.torberio.font.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.torberio.font.data.bean.BookBean;
import com.torberio.font.data.bean.Font;
import com.torberio.font.data.bean.RecommendFont;
import com.torberio.font.data.bean.ScreenAds;
import com.torberio.font.extended.campaign.bean.CampaignTopic;
import com.torberio.font.receiver.InstallFontApkReceiver;
import com.torberio.font.subject.SubjectActivity;
import com.torberio.font.ui.activity.FontPreviewActivity;
import com.torberio.font.ui.activity.FontWebViewActivity;
import com.torberio.font.ui.activity.ForeignRecomSoftActivity;
import com.torberio.font.ui.activity.MainActivity;
import com.torberio.font.ui.activity.WebViewActivity;
import com.torberio.module.tracker.XMTracker;

public class BannerFilter {
    /**
     * Jump targets for the position argument of openReaderApp.
     */
    public static final int JUMP_TO_BOOK_MESSAGE = 1;
    public static final int JUMP_TO_BOOK_SHELF = 2;
    public static final int JUMP_TO_BOOK_STORE = 3;
    public static final int JUMP_TO_READ_BOOK = 0;

    /**
     * A null activity or banner does nothing; otherwise the click is counted before acting, and
     * any exception from the chosen branch is caught and printed so it does not reach the caller.
     */
    public static void clickBanner(Activity activity, RecommendFont recommendFont, String from) {
        if (activity == null || recommendFont == null) {
            return;
        }
        statClick(activity, recommendFont, from);
        try {
            // Kinds with no case here, such as 1, 4 or 7, record only the click statistic.
            switch (recommendFont.getBannerKindInt()) {
                case 3:
                    // An empty font list makes get(0) throw, which ends in the outer catch with no
                    // download.
                    DownloadUtils.downloadFont(activity, recommendFont.getFontlist().get(0), from);
                    XMTracker.clickFontMessageBanner(activity, "下载字体");
                    break;
                case 0:
                // Kinds 0 and 17 both lead to the root task in MainActivity.
                case 17:
                    XMTracker.clickFontMessageBanner(activity, "跳Root");
                    toRoot(activity);
                    break;
                case 5:
                    String pkgname = recommendFont.getPackageName();
                    // Without a package name the tap records only the statistic.
                    if (!TextUtils.isEmpty(pkgname)) {
                        XMTracker.clickFontMessageBanner(activity, "跳转进应用");
                        PackageUtils.jumpMarketToDownload(activity, pkgname);
                    }
                    break;
                case 2:
                    // AdsUtils.deal picks the action from the app's download state; false is
                    // passed for autoInstall.
                    AdsUtils.deal(activity, recommendFont, false);
                    XMTracker.clickFontMessageBanner(activity, "点击root" + "Banner工具");
                    break;
                case 11:
                    XMTracker.clickFontMessageBanner(activity, "web下载应用");
                    // Kinds 11, 8 and 10 all open WebViewActivity and differ only in the extra key
                    // the banner is stored under (ads, jump or share); kind 13 opens
                    // FontWebViewActivity with no banner extra.
                    toWebView(activity, recommendFont, from, "ads");
                    break;
                case 13:
                    XMTracker.clickFontMessageBanner(activity, "web无操作");
                    toWebView(activity, recommendFont, from);
                    break;
                case 8:
                    XMTracker.clickFontMessageBanner(activity, "web跳转");
                    toWebView(activity, recommendFont, from, "jump");
                    break;
                case 10:
                    XMTracker.clickFontMessageBanner(activity, "web分享");
                    toWebView(activity, recommendFont, from, "share");
                    break;
                case 9:
                    XMTracker.clickFontMessageBanner(activity, "web跳出");
                    // Kind 9 leaves the app and lets the system open the web URL.
                    Uri data = Uri.parse(recommendFont.getWebUrl());
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, data));
                    break;
                case 6:
                    XMTracker.clickFontMessageBanner(activity, "跳转到webActivity内部下载");
                    XMTracker.statisticsWebAds(activity, recommendFont.getBannerName());
                    // Kind 6 loads the soft URL instead of the web URL, with the banner stored
                    // under ads_download.
                    downloadInsideWebview(activity, recommendFont, from);
                    break;
                case 16:
                    XMTracker.clickFontMessageBanner(activity, "跳活动");//campaign
                    toCampaign(activity, recommendFont);
                    break;
                case 15:
                    // Only a non-null, non-empty list whose first font is non-null opens the
                    // detail screen; otherwise the tap records only the statistic.
                    if (recommendFont.getFontlist() != null && recommendFont.getFontlist().size() > 0 && recommendFont.getFontlist().get(0) != null) {
                        XMTracker.clickFontMessageBanner(activity, "跳字体详情");//font详情
                        toFontDetail(activity, recommendFont, from);
                    }
                    break;
                case 14:
                    XMTracker.clickFontMessageBanner(activity, "跳应用详情");//ad详情
                    toAdDetail(activity, recommendFont, from);
                    break;
                case 12:
                    // This kind skips only null or empty lists; the first font is passed on even
                    // if that element is null.
                    if (recommendFont.getFontlist() == null || recommendFont.getFontlist().isEmpty()) {
                        break;
                    }
                    XMTracker.clickFontMessageBanner(activity, "web下载字体");//web 字体
                    Font downloadFont = recommendFont.getFontlist().get(0);
                    web2DownloadFont(activity, recommendFont.getBannerName(), recommendFont.getWebUrl(), from, downloadFont);
                    break;
                case 18:
                    XMTracker.clickFontMessageBanner(activity, "跳指定Activity");
                    // Kind 18 opens the activity named by the banner's activity URL, with from
                    // passed as the source.
                    PackageUtils.jumpActivity(activity, recommendFont.getActivityUrl(), from);
                    break;
                case 19:
                    XMTracker.clickFontMessageBanner(activity, "跳字体专题");//字体专题
                    toSubject(activity, recommendFont);
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void toSubject(Activity activity, RecommendFont recommendFont) {
        // The subject screen receives only the banner's volume, under subject_volume.
        Intent intent = new Intent(activity, SubjectActivity.class);
        intent.putExtra("subject_volume",
                recommendFont.getSubjectVolume());
        activity.startActivity(intent);
    }

    /**
     * Root is reached through MainActivity with notify_task set to root rather than through its
     * own screen.
     */
    private static void toRoot(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, MainActivity.class);
        intent.putExtra("notify_task", "root");
        activity.startActivity(intent);
    }

    private static void toCampaign(Activity activity, RecommendFont recommendFont) {
        Intent intent = new Intent();
        CampaignTopic campaignTopic = recommendFont.getCampaignTopic();
        // A present and legal topic opens its list directly; otherwise a zh_campaign event is
        // logged and a gotoCampaign broadcast is sent instead.
        if (campaignTopic != null && campaignTopic.isLegal()) {
            campaignTopic.jumpList(activity, true);
        } else {
            XMTracker.onEvent(activity, "zh_campaign");
            intent.setAction("gotoCampaign");
            activity.sendBroadcast(intent);
        }
    }


    /**
     * Reads the first font without checking; clickBanner checks the list before calling this.
     */
    private static void toFontDetail(Activity activity, RecommendFont recommendFont, String from) {
        Intent intent = new Intent();
        intent.putExtra("font", recommendFont.getFontlist().get(0));
        intent.putExtra("source", from);
        intent.setClass(activity, FontPreviewActivity.class);
        activity.startActivity(intent);
    }

    private static void toAdDetail(Activity activity, RecommendFont recommendFont, String from) {
        Intent intent = new Intent();
        intent.setClass(activity, ForeignRecomSoftActivity.class);
        intent.putExtra("source", from);
        // The whole banner is passed as an extra, which putExtra accepts only for Parcelable or
        // Serializable values.
        intent.putExtra("RecommendFont", recommendFont);
        activity.startActivity(intent);
    }

    /**
     * This variant opens FontWebViewActivity and does not attach the banner.
     */
    private static void toWebView(Activity activity, RecommendFont recommendFont, String source) {
        Intent intent = new Intent();
        intent.setClass(activity, FontWebViewActivity.class);
        intent.putExtra("source", source);
        intent.putExtra("title", recommendFont.getBannerName());
        intent.putExtra("url", recommendFont.getWebUrl());
        activity.startActivity(intent);
    }

    /**
     * key is the extra name the banner is stored under; kind 10, for example, passes share.
     */
    private static void toWebView(Activity activity, RecommendFont recommendFont, String source, String key) {
        Intent intent = new Intent();
        intent.setClass(activity, WebViewActivity.class);
        intent.putExtra("source", source);
        intent.putExtra("title", recommendFont.getBannerName());
        intent.putExtra("url", recommendFont.getWebUrl());
        intent.putExtra(key, recommendFont);
        activity.startActivity(intent);
    }

    /**
     * 内部下载
     *
     * @param activity
     * @param recommendFont
     */
    private static void downloadInsideWebview(Activity activity, RecommendFont recommendFont, String source) {
        if (activity != null && recommendFont != null) {
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("source", source);
            intent.putExtra("title", recommendFont.getBannerName());
            intent.putExtra("url", recommendFont.getSoftUrl());
            intent.putExtra("ads_download", recommendFont);
            activity.startActivity(intent);
        }
    }

    /**
     * A non-null font list counts as a font click by the first font's name, and nothing is
     * recorded when that list is empty or its first item is null; only a null list counts as an ad
     * click by banner name.
     */
    private static void statClick(Activity activity, RecommendFont recommendFont, String source) {
        if (activity == null || recommendFont == null) {
            return;
        }
        if (recommendFont.getFontlist() != null) {
            if (!recommendFont.getFontlist().isEmpty()) {
                if (recommendFont.getFontlist().get(0) != null) {
                    CustomStatUtils.statisticsFont(activity, source, "点击", recommendFont.getFontlist().get(0).getFontName());
                }
            }
        } else {
            CustomStatUtils.statisticsAds(activity, source, "点击", recommendFont.getBannerName());
        }

    }

    /**
     * WEB 页面 下载字体
     *
     * @param context
     * @param bannerName
     * @param bannerUrl
     */
    public static void web2DownloadFont(Context context, String bannerName, String bannerUrl, String from, Font font) {
        // Takes any Context, unlike the private helpers; the page URL, title, font and source
        // travel as extras.
        Intent intent = new Intent();
        intent.setClass(context, WebViewActivity.class);
        intent.putExtra("title", bannerName);
        intent.putExtra("url", bannerUrl);
        intent.putExtra("font", font);
        intent.putExtra("source", from);
        context.startActivity(intent);
    }

    /**
     * 启动轻小说阅读器,未安装时先下载
     *
     * @param context  当前页面context
     * @param url      统计点击用的参数
     * @param bookJump 书籍信息,跳转阅读或书籍详情时需要
     * @param position 跳转目标:JUMP_TO_READ_BOOK、JUMP_TO_BOOK_MESSAGE、JUMP_TO_BOOK_SHELF、JUMP_TO_BOOK_STORE
     */
    public static void openReaderApp(final Context context, String url, BookBean bookJump, int position) {
        // The click is tracked before any check, so it counts even when the book id is missing and
        // nothing opens.
        XMTracker.clickBook(context, url);
        String uriString = "";
        // Cases 2 and 3 are literals equal to JUMP_TO_BOOK_SHELF and JUMP_TO_BOOK_STORE; any other
        // position leaves the string empty.
        switch (position) {
            case 2:
                uriString = "openbook-font://action.shelf";
                break;
            case 3:
                uriString = "openbook-font://action.store";
                break;
            case JUMP_TO_READ_BOOK:
                uriString = "openbook-font://action.reader?bookId=%s";
                break;
            case JUMP_TO_BOOK_MESSAGE:
                uriString = "openbook-font://action.bookdetail?bookId=%s";
                break;
            default:
                break;
        }

        Uri uri = null;
        // Reader and book detail need a book id in place of %s, so id 123 gives a reader URI
        // ending in bookId=123; without a book or id the method returns before opening or
        // downloading anything.
        if (position == JUMP_TO_READ_BOOK || position == JUMP_TO_BOOK_MESSAGE) {
            if (bookJump != null && bookJump.getBoookIdNo() != null) {
                uri = Uri.parse(String.format(uriString, bookJump.getBoookIdNo()));
            } else {
                return;
            }
        } else {
            uri = Uri.parse(uriString);
        }

        if (uri == null) {
            return;
        }
        // Whether the reader package is installed decides between opening the URI now and
        // downloading the app first.
        if (PackageUtils.isPackageInstalled(context, "com.torberio.reader")) {
            try {
                // A failure to start the view intent is caught and printed instead of being thrown
                // to the caller.
                context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Not installed: describe the reader as an APK entry so downloadRing can fetch and
            // install it.
            ScreenAds ads = new ScreenAds();
            ads.setName("轻小说");
            ads.setDownloadurl("http://cdn.fontvendor.example/zitiguanjia/kuaikan.apk");
            ads.setType(ScreenAds.AdType.APK);
            ads.setPackageName("com.torberio.reader");
            // Copied to a final local so the anonymous callback can capture it.
            final Uri uriValue = uri;
            DownloadUtils.downloadRing(context, ads, new InstallFontApkReceiver.InstallSuccessCallBack() {

                @Override
                public void installSuccess(String packName) {
                    try {
                        XMTracker.downloadReaderApp(context, "install_success");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uriValue);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }


    }
}
