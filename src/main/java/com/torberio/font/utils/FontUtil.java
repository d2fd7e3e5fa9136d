package com.torberio.font.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.torberio.font.FontApp;
import com.torberio.font.R;
import com.torberio.font.controller.BaiDuV6Change;
import com.torberio.font.controller.NormalChange;
import com.torberio.font.data.DataCenter;
import com.torberio.font.data.DeviceHelper;
import com.torberio.font.data.bean.Font;
import com.torberio.font.data.model.LocalAds;
import com.torberio.font.download.DownloadManager;
import com.torberio.font.download.Downloader;
import com.torberio.font.download.listener.DownloadLocalAdsListener;
import com.torberio.font.receiver.InstallFontApkReceiver;
import com.torberio.module.tracker.XMTracker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import org.json.JSONException;
import org.json.JSONObject;

public class FontUtil {

    /**
     * Also substituted for "##" in the fallback quota message of showSupportWindow.
     */
    private static final int EVERY_DAY_FREE_FONT = 3;//每天免费下达字体数量

    /**
     * Once DL_ADS_COUNT_KEY reaches 2 the quota is skipped. Otherwise active plus today's finished
     * font-manager downloads must stay under today's limit. With no ad day recorded, 1 downloading
     * and 2 downloaded gives 3, and 3 < 3 is false, so the download is refused. On an ad day the
     * limit is 6 and the same counts pass.
     */
    public static boolean isCanDownload() {
        int hasAdsCount = SPHelper.getInstance().get(XMSpKey.DL_ADS_COUNT_KEY, 0);
        if (hasAdsCount >= 2) {
            return true;
        }
        return downloadingFontNum() + downloadedFontNum() < todayFreeFontNum();
    }

    /**
     * DL_ADS_TIME_KEY holds a yyyyMMdd string. Only when it equals today's date in the same format
     * does the limit rise from 3 to 6, so it falls back to 3 on the next day.
     */
    private static int todayFreeFontNum() {
        String adsTime = SPHelper.getInstance().get(XMSpKey.DL_ADS_TIME_KEY, "");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date curDate = new Date();
        String nowDate = sdf.format(curDate);
        if (nowDate.equals(adsTime)) {
            return 6;
        } else {
            return EVERY_DAY_FREE_FONT;
        }
    }

    /**
     * Counts local fonts that came from the font manager and whose download date is today. A date
     * of 0 is skipped, treated as never stamped.
     */
    private static int downloadedFontNum() {
        List<Font> fontList = DataCenter.get().getLocalFonts();
        if (fontList == null) return 0;
        int num = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date curDate = new Date();
        String nowDate = sdf.format(curDate);
        for (Font font : DataCenter.get().getLocalFonts()) {
            if (font.getDownloadDate() != 0) {
                // SimpleDateFormat.format accepts a Number as epoch milliseconds, so the long
                // download date is formatted like a Date and compared as a day string.
                if (font.isDownloadedFromFontManager() && (sdf.format(font.getDownloadDate()).equals(nowDate))) {
                    num++;
                }
            }
        }
        return num;
    }

    /**
     * Every download object in the Font downloader list is cast to Font. Only those flagged as
     * font-manager downloads count toward the quota, just as in downloadedFontNum.
     */
    private static int downloadingFontNum() {
        int num = 0;
        DownloadManager manager = DownloadManager.getInstance();
        List<Downloader> downloaderList = manager.getDownloaderList(Font.class);
        for (Downloader downloader : downloaderList) {
            if (((Font) downloader.getLoadInfo().getDownloadObj()).isDownloadedFromFontManager()) {
                num++;
            }
        }
        return num;
    }

    /**
     * The "supportMessage" config value is JSON with "title", "message" and "sure" keys.
     */
    public static void showSupportWindow(final Context context) {
        String supportMessage = DataCenter.getConfigParams(context, "supportMessage");
        String title = "";
        String message = "";
        String sure = "";
        if (supportMessage != null && !"".equals(supportMessage)) {
            // If any key is missing or the JSON is malformed, getString throws and all three
            // strings are reset. The resource fallback below then replaces the whole set, so
            // remote and built-in texts are never mixed.
            try {
                JSONObject json = new JSONObject(supportMessage);
                title = json.getString("title");
                message = json.getString("message");
                sure = json.getString("sure");
            } catch (JSONException e) {
                e.printStackTrace();
                title = "";
                message = "";
                sure = "";
            }
        }

        if ("".equals(title) || "".equals(message) || "".equals(sure)) {
            title = context.getString(R.string.down_unlock_title);
            message = context.getString(R.string.limit_content).replace("##", String.valueOf(EVERY_DAY_FREE_FONT));
            sure = context.getString(R.string.limit_btn_sure);
        }
        XMTracker.onEvent(context, "app_wall_dialog_show");
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(R.string.limit_btn_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        XMTracker.onEvent(context, "zh_app_wall_dialog_show_cancel");

                    }
                })
                .setPositiveButton(sure, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        XMTracker.onEvent(context, "zh_app_wall_dialog_show_ok");
                    }
                }).show();
    }

    /**
     * The same ad picked here is used for the prompt text and for every tracker event, so the
     * whole dialog refers to one entry.
     */
    public static void rewards(final Activity context) {
        final LocalAds ads = getRandomAds();
        XMTracker.onEvent(context, "zh_click_support", ads.getName());
        new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(context.getString(R.string.ads_tip).replace("****", ads.getName()))
                .setNegativeButton(R.string.rewards_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        XMTracker.onEvent(context, "zh_click_support_cancel", ads.getName());
                    }
                })
                .setPositiveButton(R.string.rewards_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        XMTracker.onEvent(context, "zh_click_en_support_download", ads.getName());
                        // "download" ads are APKs saved under FOLDER_SOFTWARE, named by the MD5 of
                        // their URL. The same URL always maps to the same file, so an earlier
                        // download is reused. Any other type is opened as a link.
                        if ("download".equals(ads.getType())) {
                            File destDir = new File(Constant.FOLDER_SOFTWARE);
                            if (!destDir.exists()) {
                                destDir.mkdirs();
                            }
                            String fileName = destDir.getAbsolutePath() + "/" + MD5Generate.getMD5Pass(ads.getUrl()) + ".apk";
                            File apkFile = new File(fileName);
                            if (apkFile.exists()) {
                                XMTracker.onEvent(context, "download_support_but_exist", ads.getName());
                                try {
                                    // An existing file may be a partial download, so it is first
                                    // checked as a valid zip. A valid one is handed to the package
                                    // installer. An invalid one is downloaded again. A
                                    // ZipException is only logged, and the tap then does nothing
                                    // more.
                                    ZipFile zipFile = new ZipFile(new File(fileName));
                                    if (zipFile.isValidZipFile()) {
                                        // The source is set before the installer starts, so
                                        // InstallFontApkReceiver can attribute the install to
                                        // "rewards" and this ad.
                                        InstallFontApkReceiver.setSource("rewards", ads.getName());
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        Uri uri = Uri.parse("file://" + fileName);
                                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                    } else {
                                        downloadAds(context, ads, fileName);
                                    }
                                } catch (ZipException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                downloadAds(context, ads, fileName);
                            }
                        } else {
                            // market URLs are opened unchanged. Others get the device ANDROID_ID
                            // appended as "&aid=", which assumes the ad URL already has a query
                            // string.
                            if (ads.getUrl().startsWith("market")) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                Uri uri = Uri.parse(ads.getUrl());
                                intent.setData(uri);
                                context.startActivity(intent);
                            } else {
                                String androidId = Settings.Secure.getString(context.getContentResolver(),
                                        Settings.Secure.ANDROID_ID);
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                Uri uri = Uri.parse(ads.getUrl() + "&aid=" + androidId);
                                intent.setData(uri);
                                context.startActivity(intent);
                            }
                        }
                    }
                }).show();
    }

    /**
     * Uses the DataCenter ad list, or the bundled default_data/ads.data when that list is null or
     * empty. If the first entry has an empty name, the list is rebuilt from the bundled file and
     * written back to DataCenter, so later calls use the defaults directly.
     */
    private static LocalAds getRandomAds() {
        List<LocalAds> adsList = DataCenter.get().getAdsList();
        if (adsList == null || adsList.isEmpty()) {
            String json = FileUtils.getStrFromAssets(FontApp.getAppContext(), "default_data/ads.data");
            adsList = JsonUtils.jsonToBeanList(json, LocalAds.class);
        }
        if (TextUtils.isEmpty(adsList.get(0).getName())) {
            adsList.clear();
            String json = FileUtils.getStrFromAssets(FontApp.getAppContext(), "default_data/ads.data");
            adsList = JsonUtils.jsonToBeanList(json, LocalAds.class);
            DataCenter.get().setAdsList(adsList);
        }
        // The list is shuffled and then indexed with a time-seeded Random, so the choice is random
        // twice over. Every entry can be returned.
        Collections.shuffle(adsList);
        Random random = new Random(System.currentTimeMillis());
        return adsList.get(random.nextInt(adsList.size()));
    }

    /**
     * Nothing is started without a network connection; a toast is shown instead. If a downloader
     * for this URL already exists, repeated taps do not start a second download.
     */
    private static void downloadAds(Activity context, LocalAds ads, String fileName) {
        if (NetworkTools.isNetworkConnected(context)) {
            DownloadManager manager = DownloadManager.getInstance();
            if (manager.getDownloader(ads.getUrl()) == null) {
                CustomStatUtils.statisticsAds(context, "rewards", "开始下载", ads.getName());
                DownloadLocalAdsListener adsListener = new DownloadLocalAdsListener(context, ads);
                // The ad is stored as the download object and the listener attached before start,
                // so the listener has both from the first event.
                Downloader downloader = manager.fetchDownloader(ads.getUrl(), fileName);
                downloader.getLoadInfo().setDownloadObj(ads);
                downloader.setPriority(1);
                downloader.putListener(adsListener);
                manager.start(downloader);
            }
        } else {
            ToastUtils.showAlert(context.getString(R.string.network_unavailable));
        }
    }

    /**
     * If no change strategy is set, RootUtils.checkChangeFontType() is called first. The next line
     * dereferences getChangefont() without another null check.
     */
    public static void recorverFont(Context context) {
        DeviceHelper helper = DataCenter.get().getDeviceHelper();
        if (helper.getChangefont() == null) {
            RootUtils.checkChangeFontType();
        }
        helper.getChangefont().recorverFont(context);
    }

    public static void changeFont(Font font, Context context, String currentpage) {
        if (font == null) {
            return;
        }
        XMTracker.onEvent(context, "zh_click_intsall_font");
        DeviceHelper helper = DataCenter.get().getDeviceHelper();
        // On Baidu devices the strategy is replaced on each call. BaiDuV6Change is used for
        // language-2 fonts when the Baidu theme manager package is installed, and NormalChange
        // otherwise. On other devices the existing strategy is kept.
        if (font.getLanguage() == 2 && helper.isBaidu()
                && PackageUtils.isPackageInstalled(context, "com.baidu.thememanager.ui")) {
            helper.setChangefont(new BaiDuV6Change());
        } else if (helper.isBaidu()) {
            helper.setChangefont(new NormalChange());
        }
        if (helper.getChangefont() == null) {
            RootUtils.checkChangeFontType();
        }
        // A font id of -1 marks the restore-default entry and gets a confirmation dialog first.
        // -10 marks a user custom font, which goes through changeCustomFont. Any other id is
        // applied at once. Each path logs a "使用" statistic with the font name.
        if (font.getFontId() == -1) {
            FontUtil.showdefaultAlert(R.string.restoredefaultfont, font, context);
            CustomStatUtils.statisticsFont(context, currentpage, "使用", font.getFontName());
        } else if (font.getFontId() == -10) {
            XMTracker.onEvent(context, "zh_click_intsall_custom_font");
            helper.getChangefont().changeCustomFont(context, font);
            CustomStatUtils.statisticsFont(context, currentpage, "使用", font.getFontName());
        } else {
            helper.getChangefont().changeFont(context, font);
            CustomStatUtils.statisticsFont(context, currentpage, "使用", font.getFontName());
        }
    }

    /**
     * Reads a boolean from default SharedPreferences, keyed by the font id as a string. Fonts
     * never stored read as not collected.
     */
    public static boolean isCollected(Font font) {
        return PreferenceManager.getDefaultSharedPreferences(FontApp.getInstance()).getBoolean(String.valueOf(font.getFontId()), false);
    }

    public static boolean isEnoughSpace() {
        // The available-byte count is divided down to whole megabytes with integer division.
        // 31,457,279 bytes becomes 29, which is below the 30 MB threshold and returns false.
        long size = FileUtils.getAvailableInternalMemorySize() / 1024 / 1024;
        return size >= 30;
    }

    /**
     * On confirm, the given font is passed to changeFont, not to recorverFont. The strategy is
     * resolved again inside the click handler because the dialog can outlive the check in the
     * calling code.
     */
    private static void showdefaultAlert(int message, final Font font, final Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        DeviceHelper helper = DataCenter.get().getDeviceHelper();
                        if (helper.getChangefont() == null) {
                            RootUtils.checkChangeFontType();
                        }
                        helper.getChangefont().changeFont(context, font);
                    }
                }).show();
    }

    public static void showCoprWindow(Context context, Font font) {
        XMTracker.onEvent(context, "gp_click_copr", font.getCopyrightType() + "");
        StringBuffer sb = new StringBuffer(context.getString(R.string.scope));
        String title = context.getString(R.string.copyright_information);
        // Types 1 to 3 append their scope text. Any other value leaves only the scope heading
        // before the author and license lines.
        switch (font.getCopyrightType()) {
            case 1:
                sb.append(context.getString(R.string.scope_type1));
                break;
            case 2:
                sb.append(context.getString(R.string.scope_type2));
                break;
            case 3:
                sb.append(context.getString(R.string.scope_type3));
                break;
        }

        if (!TextUtils.isEmpty(font.getCopyrightAuthor())) {
            sb.append("\n");
            sb.append(context.getString(R.string.author));
            sb.append(font.getCopyrightAuthor());
        }
        // The license line is shown only when the font has one and the "isShowCopyrightLicense"
        // config value is exactly "1". A missing or other value hides it.
        String configParams = DataCenter.getConfigParams(context, "isShowCopyrightLicense");
        if (!TextUtils.isEmpty(font.getCopyrightLicense()) && "1".equals(configParams)) {
            sb.append("\n");
            sb.append(context.getString(R.string.license));
            sb.append(font.getCopyrightLicense());
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(sb.toString())
                .setPositiveButton(R.string.ok, null).show();
    }

    /**
     * The message/rfc822 type limits the chooser to apps that handle e-mail. The single address is
     * wrapped in an array because EXTRA_EMAIL expects String[].
     */
    public static void email2Us(Context context, String address, String subject, String context1) {
        Intent localIntent = new Intent(Intent.ACTION_SEND);
        localIntent.setType("message/rfc822");
        String msg = context1;
        localIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                address});
        localIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        localIntent.putExtra(Intent.EXTRA_TEXT, msg);
        context.startActivity(Intent.createChooser(localIntent, context.getString(R.string.select_email)));
    }

    public static boolean isFontDownloaded(Font font) {
        if (font == null) return false;
        List<Font> localFonts = DataCenter.get().getLocalFonts();
        // A null or empty local list gives false before contains runs. The match depends on Font's
        // equals, so a different instance describing the same font counts only if equals says so.
        return !(localFonts == null || localFonts.isEmpty()) && localFonts.contains(font);
    }

}
