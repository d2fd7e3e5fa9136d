/*
 * Turns the callbacks of the app's own download engine into a status-bar notification, analytics
 * events and an install prompt for one SupportSoftware. prepared and processing redraw a progress
 * notification whose id is the software id parsed as an int, so that id must be a numeric string.
 * successed cancels that notification, records the result and opens the system installer on the
 * saved file. failed records the reason and swaps in a failure notification that opens
 * SplashActivity. One NotificationBuilder instance is reused for every one of these updates.
 */
package com.torberio.font.download.listener;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.torberio.font.R;
import com.torberio.font.data.bean.SupportSoftware;
import com.torberio.font.download.DownloadInfo;
import com.torberio.font.download.DownloadListener;
import com.torberio.font.download.Downloader;
import com.torberio.font.download.utils.FailReason;
import com.torberio.font.receiver.InstallFontApkReceiver;
import com.torberio.font.ui.activity.SplashActivity;
import com.torberio.font.utils.CustomStatUtils;
import com.torberio.font.utils.NotificationBuilder;
import com.torberio.module.tracker.XMTracker;

import java.util.HashMap;
import java.util.Map;

public class DownloadSupportListener implements DownloadListener {

    private SupportSoftware software;

    private Context ctx;
    /**
     * name and n_id are copied from software once, at construction; n_id is parsed as the
     * notification id that successed cancels.
     */
    String name;
    String n_id;
    /**
     * Prefix for tracker event names, with "_success" or "_failure" appended.
     */
    String event_string;
    NotificationBuilder notificationBuilder;
    /**
     * Stays null when the three-argument constructor is used, and is passed as is to the stat and
     * receiver calls.
     */
    String source;

    public DownloadSupportListener(Context ctx, SupportSoftware software, String event_string) {
        super();
        this.software = software;
        this.ctx = ctx;
        name = this.software.getSoftwareName();
        n_id = this.software.getSoftwareId();
        this.event_string = event_string;
        notificationBuilder = new NotificationBuilder();
    }

    public DownloadSupportListener(Context ctx, SupportSoftware software, String event_string, String source) {
        this(ctx, software, event_string);
        this.source = source;
        notificationBuilder = new NotificationBuilder();
    }

    @Override
    public void processing(DownloadInfo info) {
        // The engine's percentage is passed straight through, so values outside 0 to 100 would be
        // drawn unchanged.
        int progress = info.getPercent(); // 下载百分比
        notifyAPK(ctx, progress, software);
    }

    @Override
    public void prepared(DownloadInfo info) {
        // Shows the notification at 0% before the first progress callback arrives.
        notifyAPK(ctx, 0, software);
    }

    @Override
    public void successed(Downloader downloader, DownloadInfo info) {
        NotificationManager notificationManager = (NotificationManager) ctx
                .getSystemService(ctx.NOTIFICATION_SERVICE);
        // Same id that notifyAPK passes to show, so the progress notification is removed once the
        // file is saved.
        notificationManager.cancel(Integer.parseInt(n_id));

        CustomStatUtils.statisticsAds(ctx, source, "下载成功", software.getSoftwareName());
        // Source and name are handed to the install receiver before the installer is launched.
        InstallFontApkReceiver.setSource(source, software.getSoftwareName());

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + info.getSavePath()), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
            // These run only if startActivity did not throw; with no installer found, the tracker
            // events and toast are skipped.
            XMTracker.downloadOurAds(ctx, name);
            XMTracker.onEvent(ctx, event_string + "_success", name);
            Toast.makeText(ctx, name + " " + ctx.getString(R.string.client_down_over), Toast.LENGTH_SHORT).show();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * canceled, waited and paused do nothing, so the notification keeps its last progress.
     */
    @Override
    public void canceled(Downloader downloader, DownloadInfo info) {
    }

    @Override
    public void waited(DownloadInfo info) {
    }

    @Override
    public void paused(Downloader downloader, DownloadInfo info) {
    }

    @Override
    public void failed(Downloader downloader, DownloadInfo info, int reason) {
        Map<String, String> eventMap = new HashMap<>();
        // Codes outside 1 to 5 become "Unknow".
        eventMap.put("reason", FailReason.valueOf(reason));
        eventMap.put("name", software.getSoftwareName());
        XMTracker.onEvent(ctx, event_string + "_failure", eventMap);
        CustomStatUtils.statisticsAds(ctx, source, "下载失败", software.getSoftwareName());
        notifyAPKFailed(software.getSoftwareName(), FailReason.valueOf(reason));
    }

    /***
     * 更新通知栏进度
     *
     * @param progress 下載百分比
     * @param software 推广产品
     */
    public void notifyAPK(Context ctx, int progress, SupportSoftware software) {
        // 自定义通知栏
        notificationBuilder.setTitle(software.getSoftwareName());
        notificationBuilder.setContent("正在下载: " + progress + "%");
        notificationBuilder.setIsShowProgress(true);
        notificationBuilder.setProgress(progress);
        notificationBuilder.setTargetIntent(new Intent());
        // Every update uses the same id, which is also the one successed cancels and
        // notifyAPKFailed reuses.
        notificationBuilder.show(Integer.parseInt(software.getSoftwareId()));
    }

    /**
     * Keys and the fixed source value for the failure stat sent by notifyAPKFailed.
     */
    String typeReason = "reason";
    String typeSource = "source";
    String ourServerString = "our-server";

    /***
     * 统计下载失败并提示用户
     *
     * @param name   名字
     * @param reason 原因
     */
    public void notifyAPKFailed(String name, String reason) {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put(typeReason, reason);
        // The stat source is always "our-server" here, whatever the source field holds.
        eventMap.put(typeSource, ourServerString);
        XMTracker.downloadFontFailedForStat(ctx, eventMap);

        Toast.makeText(ctx, name + " " + ctx.getString(R.string.client_download_failed), Toast.LENGTH_SHORT).show();
        notificationBuilder.setTitle(name);
        notificationBuilder.setContent(ctx.getString(R.string.client_download_interupter_tip));
        // Turns off the progress bar left on by notifyAPK, since the builder is shared.
        notificationBuilder.setIsShowProgress(false);
        notificationBuilder.setTargetActivity(SplashActivity.class);
        // Same id as the progress notification, so the failure notice is shown under it; tapping
        // it opens SplashActivity.
        notificationBuilder.show(Integer.parseInt(software.getSoftwareId()));
    }

}
