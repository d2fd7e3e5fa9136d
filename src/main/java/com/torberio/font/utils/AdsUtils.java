/*
 * Handles taps on promoted items: helping the user get a root tool, and acting on a recommended
 * app according to its download state. The root path reads an online config string and parses it
 * into a SupportSoftware, or falls back to a built-in default. It then opens the tool if
 * installed, installs an already downloaded APK that passes a zip check, or starts a download
 * through the shared DownloadManager. The recommended-app path starts a download or a market jump,
 * shows a busy toast, installs the finished package, or launches the installed app. Both paths log
 * tracker and statistics events along the way.
 */
package com.torberio.font.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.torberio.font.R;
import com.torberio.font.controller.ActivityJumpController;
import com.torberio.font.data.DataCenter;
import com.torberio.font.data.bean.RecommendFont;
import com.torberio.font.data.bean.SupportSoftware;
import com.torberio.font.download.DownloadManager;
import com.torberio.font.download.Downloader;
import com.torberio.font.download.PreviewDownloadSupportListener;
import com.torberio.font.receiver.InstallFontApkReceiver;
import com.torberio.module.tracker.XMTracker;

import java.io.File;

import net.lingala.zip4j.core.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:广告工具
 */
public class AdsUtils {
    /**
     * Entry point for the root helper; a null or malformed config value is fine here because
     * getSupportSoftware returns a non-null object in every case.
     */
    public static void rootHelp(Context context) {
        String msg = DataCenter.getConfigParams(context, "root_message");
        SupportSoftware software = getSupportSoftware(msg);
        downloadRoot(context, software);
    }

    // 解析在线配置中的root软件信息,解析失败时使用默认软件
    public static SupportSoftware getSupportSoftware(String msg) {
        SupportSoftware software = null;
        if (msg != null) {
            // An empty string is treated like a missing value and goes straight to the default
            // below.
            if (!"".equals(msg)) {
                try {
                    // getString throws JSONException when a key is absent, so a config missing any
                    // one of the five keys ends in the catch.
                    JSONObject object = new JSONObject(msg);
                    String softNo = object.getString("softwareId");//软件id

                    String name = object.getString("softwareName");//软件名字
                    String url = object.getString("downloadurl");//软件下载地址
                    String packName = object.getString("packName");//包
                    String mainActivity = object.getString("mainActivityName");

                    // The object is created only after every field was read, so software stays
                    // null on any parse error and the fallback takes over instead of a half-filled
                    // object.
                    software = new SupportSoftware();
                    software.setSoftwareName(name);
                    software.setDownloadUrl(url);
                    software.setSoftwareId(softNo);
                    software.setPackName(packName);
                    software.setMainActivityName(mainActivity);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Fallback used when the config is null, empty or unparseable; its main activity name is
        // set to the same value as its package name.
        if (software == null) {
            software = new SupportSoftware();
            software.setSoftwareName("一键ROOT精灵");
            software
                    .setDownloadUrl("http://cdn.fontvendor.example/newwfs/support/ShuameMobile.apk");
            software.setPackName("com.shuame.mobile");
            software.setMainActivityName("com.shuame.mobile");
            software.setSoftwareId("206");
        }

        return software;
    }

    /**
     * Checks first whether the tool's package is installed; only when it is not does it look at
     * the local APK cache, and the click event is logged in every case at the end.
     */
    public static void downloadRoot(Context context, SupportSoftware software) {
        if (!PackageUtils.isPackageInstalled(context, software.getPackName())) {
            File folder = new File(Constant.FOLDER_SOFTWARE);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // The cached file name is the MD5 of the download URL, so the same URL always maps to
            // the same file under the software folder and a later tap can reuse it.
            String filePath = folder.getAbsolutePath() + "/"
                    + MD5Generate.getMD5Pass(software.getDownloadUrl()) + ".apk";
            File file = new File(filePath);
            if (file.exists()) {
                try {
                    // An existing file may be partial or corrupt, so it is opened as a zip (an APK
                    // is a zip archive) and only a valid archive goes to the installer; an invalid
                    // one, or an exception while opening, restarts the download to the same path.
                    ZipFile zip = new ZipFile(file);
                    if (zip.isValidZipFile()) {
                        // Records root and the tool name as the install source on
                        // InstallFontApkReceiver before the installer is launched.
                        InstallFontApkReceiver.setSource("root", software.getSoftwareName());
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse("file://" + filePath),
                                "application/vnd.android.package-archive");
                        // NEW_TASK is required because context may not be an Activity, and
                        // starting an activity from a non-Activity context without it fails.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        Toast.makeText(context, R.string.install_root_toast, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        startDownloadRoot(context, software, filePath, 0);
                    }
                } catch (Exception e) {
                    startDownloadRoot(context, software, filePath, 0);
                    e.printStackTrace();
                }
            } else {
                startDownloadRoot(context, software, filePath, 0);
            }

        } else {
            // Already installed: open it by package and main activity name instead of downloading
            // anything.
            ActivityJumpController.jumpToOtherApp(context, software.getPackName(), software.getMainActivityName(), software.getSoftwareName());
            Toast.makeText(context, R.string.open_root_toast, Toast.LENGTH_SHORT).show();
        }
        XMTracker.onEvent(context, "zh_tool_root_click",
                software.getSoftwareName());
    }

    /**
     * 提示用户root工具正在下载
     *
     * @param context
     */
    public static void showRootToolDownloading(Context context) {
        // Informational dialog only; the OK button has no listener, so it just dismisses.
        new AlertDialog.Builder(context)
                .setTitle(R.string.title)
                .setMessage(R.string.root_tool_downloading)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    // 开始下载root软件
    public static void startDownloadRoot(Context context, SupportSoftware software,
            String filePath, int category) {
        // Without a network connection only an alert is shown and nothing is queued.
        if (NetworkTools.isNetworkConnected(context)) {
            DownloadManager dm = DownloadManager.getInstance();
            // If DownloadManager already holds a downloader for this URL, the method returns
            // without starting a second one or telling the user, so repeated taps do not queue
            // duplicate downloads to the same file.
            if (DownloadManager.getInstance().getDownloader(software.getDownloadUrl()) == null) {
                XMTracker.onEvent(context, "zh_download_root" + "_start",
                        software.getSoftwareName());
                CustomStatUtils.statisticsAds(context, "root", "开始下载", software.getSoftwareName());
                PreviewDownloadSupportListener listener = new PreviewDownloadSupportListener(
                        context, software, "zh_download_root", "root");
                // The downloader is bound to the URL and target path, then the software object is
                // attached and the listener is built with the zh_download_root event name and the
                // root source.
                Downloader downloader = dm.fetchDownloader(software.getDownloadUrl(), filePath);
                downloader.getLoadInfo().setDownloadObj(software);
                downloader.setPriority(1);
                downloader.putListener(listener);
                // Started only after priority and listener are set, so the downloader is fully
                // configured before it runs.
                dm.start(downloader);
            }
        } else {
            ToastUtils.showAlert(context.getString(R.string.network_unavailable));
        }
    }

    /**
     * Acts on a recommended app according to the state it reports for this context; a null context
     * or item makes the call a no-op.
     */
    public static void deal(Context context, RecommendFont recommendFont, boolean autoInstall) {
        if (context != null && recommendFont != null) {
            String pkgName = recommendFont.getPackageName();
            String packagePath = recommendFont.getApkPath();
            switch (recommendFont.getState(context)) {
                // DOWNLOADED_ILLEGAL is handled exactly like VIRGIN: log the tap under an event
                // name built from the banner position, then start over via resetDownload.
                case DOWNLOADED_ILLEGAL:
                case VIRGIN:
                    XMTracker.onEvent(context, "zh" + recommendFont.getBannerPosition() + "_download",
                            recommendFont.getBannerName());
                    resetDownload(context, recommendFont);
                    break;
                case DOWNLOADING:
                    Toast.makeText(context,
                            context.getString(R.string.recommend_downloading), Toast.LENGTH_SHORT)
                            .show();
                    break;

                case DOWNLOADED_LEGAL:

                    // A DOWNLOADED_LEGAL package is installed from the item's stored APK path.
                    PackageUtils.installPackage(context, packagePath);
                    XMTracker.onEvent(context, "zh_install_download", recommendFont.getBannerName());
                    break;
                case INSTALLED:
                    try {
                        // Launch failures are caught and printed so a tap on an installed app does
                        // not propagate an exception to the caller.
                        ActivityJumpController.jumpToApp(context, pkgName, "", "", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Banner URLs beginning with market go to the store handler; any other URL is counted as a
     * download start and downloaded through DownloadUtils with the banner position as source.
     */
    private static void resetDownload(Context context, RecommendFont recommendFont) {
        if (context != null && recommendFont != null){
            String url = recommendFont.getBannerUrl();
            if (url.startsWith("market")) {
                Uri uri = Uri.parse(url);
                ActivityJumpController.jumpToMarket(context, uri);
            } else {
                CustomStatUtils.statisticsAds(context, recommendFont.getBannerPosition(), "开始下载",
                        recommendFont.getBannerName());
                DownloadUtils.downloadAds(context, recommendFont, recommendFont.getBannerPosition());
            }
        }

    }
}
