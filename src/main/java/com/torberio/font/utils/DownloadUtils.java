/*
 * Starts downloads for fonts, recommended font apps and screen-ad packages or ring tones through
 * the shared DownloadManager, and shows ad download progress in notifications. Each entry point
 * builds a save path from getMD5Pass of the URL, obtains a Downloader, sets its priority, attaches
 * a listener and starts it. The recommendation and ad paths first look up an existing Downloader
 * for the same URL and do not create a second one. Off Wi-Fi, downloadAds (for large files only)
 * and downloadRing ask the user first, offering to open wireless settings or to continue. The
 * foreground ad listener drives notifyAPK and notifyAPKFailed with the ad's id as notification id,
 * then cancels that notification and offers installation on success.
 */
package com.torberio.font.utils;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.torberio.font.R;
import com.torberio.font.data.bean.Font;
import com.torberio.font.data.bean.RecommendFont;
import com.torberio.font.data.bean.ScreenAds;
import com.torberio.font.download.DownloadInfo;
import com.torberio.font.download.DownloadListener;
import com.torberio.font.download.DownloadManager;
import com.torberio.font.download.Downloader;
import com.torberio.font.download.listener.DownloadFontHelper;
import com.torberio.font.download.listener.DownloadRecommendListener;
import com.torberio.font.receiver.InstallFontApkReceiver;
import com.torberio.font.receiver.InstallFontApkReceiver.InstallSuccessCallBack;
import com.torberio.font.ui.activity.SplashActivity;
import com.torberio.module.tracker.XMTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * 下载业务抽取部分
 *
 */
public class DownloadUtils {

    /**
     * 下载字体 @param context 上下文
     *
     * @param font 字体对象
     */
    public static void downloadFont(Context context, Font font, String source) {
        // A null font is ignored: nothing is started and no error is raised.
        if (font != null) {
            DownloadManager downloadManager = DownloadManager.getInstance();
            // The save name is getMD5Pass of the download URL plus .apk inside the font folder, so
            // the file name depends only on the URL.
            String savePath = Constant.FOLDER_FONT + MD5Generate.getMD5Pass(font.getDownloadUr()) + ".apk";

            // Unlike the ad paths, the Downloader comes from DownloadFontHelper, which is passed
            // the font, a literal 1 and the source; no lookup of an existing Downloader happens
            // here.
            Downloader downloader = DownloadFontHelper.getInstance().fetchDownloader(font.getDownloadUr(),
                    savePath, font, 1, source);
            // Fonts get priority 2, while the recommendation and ad downloads below use 1.
            downloader.setPriority(2);
            // The font is attached to the download's info object before the manager starts it.
            downloader.getLoadInfo().setDownloadObj(font);
            downloadManager.start(downloader);
        }
    }

    /**
     * 推荐下载apk
     *
     * @param context 上下文
     * @param recommendFont 推荐apk
     */
    public static void downloadAds(final Context context, final RecommendFont recommendFont, final String source) {
        // The prompt appears only when all three hold: the object is non-null, the network type is
        // not Wi-Fi, and getSize exceeds 15 * 1024 * 1024 = 15,728,640. A size of 20,000,000 off
        // Wi-Fi therefore prompts, while 10,000,000 downloads at once.
        if (recommendFont != null && NetworkTools.checkNetworkStatus(context) != ConnectivityManager.TYPE_WIFI && recommendFont.getSize() > (15 * 1024 * 1024)) {
            new AlertDialog.Builder(context).setTitle(R.string.title).setMessage(R.string.wifi_download)
                    .setNegativeButton(R.string.go_wifi_setting, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Choosing settings only opens the wireless settings screen; no
                            // download is started, so the user has to trigger it again.
                            context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                        }
                    }).setPositiveButton(R.string.wifi_download_continue, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Confirming starts the download but, unlike the direct branch, shows
                            // no start toast.
                            downloadRecommendFont(context, recommendFont, source);
                        }
                    }).show();
        } else if (recommendFont != null) {
            // Reached on Wi-Fi or for small files; the start toast is shown even when
            // downloadRecommendFont finds an existing Downloader and starts nothing.
            downloadRecommendFont(context, recommendFont, source);
            Toast.makeText(context,
                    context.getResources().getString(R.string.recommend_begin_download) + recommendFont.getBannerName(),
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 推荐下载apk
     *
     * @param context 上下文
     * @param recommendFont apk字体
     */
    private static void downloadRecommendFont(Context context, RecommendFont recommendFont, String source) {
        String downloadUrl = recommendFont.getBannerUrl();
        DownloadManager downloadManager = DownloadManager.getInstance();
        // An existing Downloader for this URL means the manager already knows the download, so
        // nothing new is attached or started.
        Downloader downloader = downloadManager.getDownloader(downloadUrl);
        if (downloader == null) {
            // The path puts a '/' between the software folder and the hashed name, which the font
            // path above does not add.
            downloader = downloadManager.fetchDownloader(downloadUrl, Constant.FOLDER_SOFTWARE + "/"
                    + MD5Generate.getMD5Pass(downloadUrl) + ".apk");
            downloader.setPriority(1);
            // DownloadRecommendListener receives the context, the recommendation and the source so
            // it can react to this download's events.
            DownloadListener downloadFontListener = new DownloadRecommendListener(context, recommendFont, source);
            downloader.getLoadInfo().setDownloadObj(recommendFont);
            downloader.putListener(downloadFontListener);
            downloadManager.start(downloader);
        }
    }

    /**
     * 在通知栏显示apk下载进度
     *
     * @param context 上下文
     * @param percent 下载百分比
     * @param title apk名字
     * @param id apk在通知栏的id
     */
    public static void notifyAPK(Context context, int percent, String title, int id) {
        // A null or empty title falls back to the client_down_title string.
        String clientDownTitle = TextUtils.isEmpty(title) ? context.getString(R.string.client_down_title) : title;
        // 设置title
        NotificationBuilder builder = new NotificationBuilder();
        builder.setTitle(clientDownTitle);
        // 设置显示的内容
        final String CLIENT_DOWN_MESSAGE = "正在下载: ";
        // For percent 42 the content reads 正在下载: 42%; the value is shown as passed, without
        // clamping.
        builder.setContent(CLIENT_DOWN_MESSAGE + percent + "%");
        // 显示progress
        builder.setIsShowProgress(true);
        builder.setProgress(percent);
        // The id ties this notice to later calls: downloadAdsApk passes the ad id here and cancels
        // the same id on success.
        builder.show(id);
    }

    /**
     * 通知apk下载失败
     *
     * @param context 上下文
     * @param title apk名
     * @param reason 下载失败的原因
     * @param id 通知id
     */
    public static void notifyAPKFailed(Context context, String title, String reason, int id) {
        // Before any UI is shown, the failure reason and the fixed source value our-server are
        // sent to the tracker.
        Map<String, String> params = new HashMap<String, String>();
        params.put("reason", reason);
        params.put("source", "our-server");
        XMTracker.downloadFontFailedForStat(context, params);

        Toast.makeText(context, title + " " + context.getString(R.string.client_download_failed), Toast.LENGTH_SHORT)
                .show();
        NotificationBuilder builder = new NotificationBuilder();
        builder.setTitle(title);
        // The failure notice has no progress bar and opens SplashActivity when tapped.
        builder.setContent(context.getString(R.string.client_download_interupter_tip));
        // 设置点击的结果
        builder.setTargetActivity(SplashActivity.class);
        // It uses the same id as the progress notice, so both refer to one download.
        builder.show(id);
    }

    /**
     * 下载铃声
     *
     * @param context 上下文
     * @param adsBean 活动相关的bean
     */
    public static void downloadRing(final Context context, final ScreenAds adsBean,
            final InstallSuccessCallBack installSuccessCallBack) {
        // Unlike downloadAds, any non-Wi-Fi network prompts, whatever the file size.
        if (NetworkTools.checkNetworkStatus(context) != ConnectivityManager.TYPE_WIFI) {
            new AlertDialog.Builder(context).setTitle(R.string.title).setMessage(R.string.wifi_download)
                    .setNegativeButton(R.string.go_wifi_setting, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                        }
                    }).setPositiveButton(R.string.wifi_download_continue, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            downloadAdsApk(context, adsBean, installSuccessCallBack);
                        }
                    }).show();
        } else {
            downloadAdsApk(context, adsBean, installSuccessCallBack);
        }
    }

    /**
     * Overload that passes no install callback; that null reaches
     * InstallFontApkReceiver.setInstallSuccessCallback on success.
     */
    public static void downloadRing(final Context context, final ScreenAds adsBean) {
        downloadRing(context, adsBean, null);
    }

    /**
     * Looks up a Downloader for the ad URL and builds one listener that mirrors progress into
     * notifications. It then either creates and starts a new download or attaches the listener to
     * the existing one.
     */
    private static void downloadAdsApk(final Context context, final ScreenAds screenAds,
            final InstallSuccessCallBack installSuccessCallBack) {
        final DownloadManager downloadManager = DownloadManager.getInstance();
        Downloader downloader = downloadManager.getDownloader(screenAds.getDownloadurl());
        // The listener is built before the lookup branch, so new and already-known downloads both
        // get the same notification handling.
        DownloadListener downloadAdsApkListener = new DownloadListener() {

            @Override
            public void canceled(Downloader downloader, DownloadInfo downloadInfo) {

            }

            @Override
            public void failed(Downloader downloader, DownloadInfo downloadInfo, int errorCode) {
                // 下载失败，替换进度通知
                Toast.makeText(context, context.getString(R.string.ring_down_fail), Toast.LENGTH_LONG).show();
                // The ad id doubles as the notification id, matching prepared and processing.
                notifyAPKFailed(context, screenAds.getName(), context.getString(R.string.ring_down_fail), screenAds.getId());
            }

            @Override
            public void paused(Downloader downloader, DownloadInfo downloadInfo) {

            }

            @Override
            public void prepared(DownloadInfo downloadInfo) {
                // Preparation shows a 0% progress notice before any progress is reported.
                notifyAPK(context, 0, screenAds.getName(), screenAds.getId());
            }

            @Override
            public void processing(DownloadInfo downloadInfo) {
                // getPercent is forwarded on every processing callback, so the notice updates as
                // often as the manager reports progress.
                int percent = downloadInfo.getPercent();
                notifyAPK(context, percent, screenAds.getName(), screenAds.getId());
            }

            @Override
            public void successed(Downloader downloader, DownloadInfo downloadInfo) {
                // The callback is registered under the package name with InstallFontApkReceiver
                // for every ad type, MP3 included.
                InstallFontApkReceiver.setInstallSuccessCallback(screenAds.getPackageName(), installSuccessCallBack);
                XMTracker.statisticsClickRingDownSuccess(context, screenAds.getDownloadurl());
                // Putting the constant first in equals keeps a null package name from throwing.
                if ("com.torberio.reader".equals(screenAds.getPackageName())) {
                    XMTracker.downloadReaderApp(context, "download_success");
                }
                NotificationManager mNotificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // Cancelling the ad id removes the progress notice before any install prompt
                // appears.
                mNotificationManager.cancel(screenAds.getId());
                if (screenAds.getType() == ScreenAds.AdType.APK) {
                    // 下载成功后,提示安装
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The installer is opened with a file URI built from the save path and the
                        // package-archive MIME type.
                        intent.setDataAndType(Uri.parse("file://" + downloadInfo.getSavePath()),
                                "application/vnd.android.package-archive");
                        // The context may not be an Activity, and starting an activity from a
                        // non-Activity context without FLAG_ACTIVITY_NEW_TASK throws.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // If no app handles the install intent, the exception is only printed and
                        // the downloaded file stays in place.
                        e.printStackTrace();
                    }
                } else {
                    // 直接下载成功
                    Toast.makeText(context, context.getString(R.string.ring_down_success) + "sdcard/font/ring", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void waited(DownloadInfo downloadInfo) {

            }
        };

        // 之前没下过的广告应用或铃声
        if (downloader == null) {
            // Type MP3 goes to the ring folder with .mp3; every other type goes to the software
            // folder with .apk.
            String saveFILE = "";
            if (screenAds.getType() == ScreenAds.AdType.MP3) {
                saveFILE = Constant.FOLDER_SOFTWARE_RING + "/" + MD5Generate.getMD5Pass(screenAds.getDownloadurl())
                        + ".mp3";
            } else {
                saveFILE = Constant.FOLDER_SOFTWARE + "/" + MD5Generate.getMD5Pass(screenAds.getDownloadurl()) + ".apk";
            }
            // The start event is tracked only when a new download is created, not when an existing
            // Downloader is reused.
            if ("com.torberio.reader".equals(screenAds.getPackageName())) {
                XMTracker.downloadReaderApp(context, "download_start");
            }
            downloader = downloadManager.fetchDownloader(screenAds.getDownloadurl(), saveFILE);
            downloader.setPriority(1);
            downloader.putListener(downloadAdsApkListener);
            downloadManager.start(downloader);
        } else { // 之前已下过(铃声或应用)，但没下完
            // An unfinished earlier download is not started again here; only this listener is
            // added to it.
            downloader.putListener(downloadAdsApkListener);
        }

    }

    /**
     * 在后台下载安装包
     */
    public static void downloadAdsApkInBackground(final Context context, final ScreenAds screenAds,
            final InstallSuccessCallBack installSuccessCallBack) {

        // All four must hold: an ad is given, the network is Wi-Fi, it has a package name, and
        // that package is not yet installed. Otherwise the call does nothing and shows no prompt.
        if (screenAds != null &&
                NetworkTools.checkNetworkStatus(context) == ConnectivityManager.TYPE_WIFI && screenAds.getPackageName() != null
                && !PackageUtils.isPackageInstalled(context, screenAds.getPackageName())) {
            DownloadManager downloadManager = DownloadManager.getInstance();
            Downloader downloader = downloadManager.getDownloader(screenAds.getDownloadurl());
            // An existing Downloader for the URL is left alone, and the install callback is not
            // registered in that case.
            if (downloader == null) {
                String saveFILE = "";
                if (screenAds.getType() == ScreenAds.AdType.MP3) {
                    saveFILE = Constant.FOLDER_SOFTWARE_RING + "/" + MD5Generate.getMD5Pass(screenAds.getDownloadurl())
                            + ".mp3";
                } else {
                    saveFILE = Constant.FOLDER_SOFTWARE + "/" + MD5Generate.getMD5Pass(screenAds.getDownloadurl())
                            + ".apk";
                }
                if ("com.torberio.reader".equals(screenAds.getPackageName())) {
                    XMTracker.downloadReaderApp(context, "download_start_in_background");
                }
                downloader = downloadManager.fetchDownloader(screenAds.getDownloadurl(), saveFILE);
                downloader.setPriority(1);

                // This listener shows no notifications, toasts or install prompt; only success has
                // an effect.
                DownloadListener downloadAdsApkListener = new DownloadListener() {

                    @Override
                    public void canceled(Downloader downloader, DownloadInfo downloadInfo) {

                    }

                    @Override
                    public void failed(Downloader downloader, DownloadInfo downloadInfo, int errorCode) {
                        // 下载失败
                    }

                    @Override
                    public void paused(Downloader downloader, DownloadInfo downloadInfo) {

                    }

                    @Override
                    public void prepared(DownloadInfo downloadInfo) {
                    }

                    @Override
                    public void processing(DownloadInfo downloadInfo) {
                    }

                    @Override
                    public void successed(Downloader downloader, DownloadInfo downloadInfo) {
                        // Success registers the install callback and tracks the download, as in
                        // downloadAdsApk, but starts no installer.
                        InstallFontApkReceiver.setInstallSuccessCallback(screenAds.getPackageName(),
                                installSuccessCallBack);
                        XMTracker.statisticsClickRingDownSuccess(context, screenAds.getDownloadurl());
                        if ("com.torberio.reader".equals(screenAds.getPackageName())) {
                            XMTracker.downloadReaderApp(context, "download_success_in_background");
                        }

                    }

                    @Override
                    public void waited(DownloadInfo downloadInfo) {

                    }
                };

                downloader.putListener(downloadAdsApkListener);
                // The listener is attached before start, so it is in place for the first event.
                downloadManager.start(downloader);

            }
        }

    }

}
