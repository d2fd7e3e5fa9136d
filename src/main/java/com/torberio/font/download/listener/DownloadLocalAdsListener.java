/*
 * Follows the download of an advertised app package. It keeps a progress notification built with
 * the LocalAds id. On success, it cancels that notification, records the source on
 * InstallFontApkReceiver, opens the package installer on the saved file and reports stats. On
 * failure, it converts the reason with FailReason, sends tracking events, shows a toast and posts
 * a failure notification that targets SplashActivity.
 */
package com.torberio.font.download.listener;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.torberio.font.R;
import com.torberio.font.data.model.LocalAds;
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

public class DownloadLocalAdsListener implements DownloadListener {
    private Context ctx;
    private LocalAds localAds;
    /**
     * One builder is shared, so prepared() at 0% and each processing() call redraw the same
     * notification.
     */
    NotificationBuilder notificationBuilder;
    String name;
    int id;

    public DownloadLocalAdsListener(Context ctx , LocalAds localAds) {
        super();
        this.localAds = localAds;
        this.ctx = ctx;
        this.name = this.localAds.getName();
        this.id = this.localAds.getId();
        this.notificationBuilder = new NotificationBuilder();
    }

    @Override
    public void processing(DownloadInfo loadInfo) {
            notifyAPK(loadInfo.getPercent());
    }

    @Override
    public void paused(Downloader loader, DownloadInfo loadInfo) {

    }

    @Override
    public void prepared(DownloadInfo downloadInfo) {
        // Shows 0% before the first progress callback arrives.
        notifyAPK(0);
    }

    @Override
    public void canceled(Downloader loader, DownloadInfo loadInfo) {

    }

    @Override
    public void waited(DownloadInfo downloadInfo) {

    }

    @Override
    public void failed(Downloader loader, DownloadInfo loadInfo, int reason) {
        Map<String, String> map = new HashMap<String, String>();
        // The int code becomes text through FailReason.valueOf; that text is used in both the
        // event map and the failure notification.
        map.put("reason", FailReason.valueOf(reason));
        map.put("name", localAds.getName());
        XMTracker.onEvent(ctx, "download_support_failure", map);
        CustomStatUtils.statisticsAds(ctx, "rewards", "下载失败", localAds.getName());
        notifyAPKFailed(name, FailReason.valueOf(reason));
    }

    @Override
    public void successed(Downloader loader, DownloadInfo loadInfo) {
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels by the ads id, the same value notifyAPK passes to show().
        nm.cancel(id);
        CustomStatUtils.statisticsAds(ctx, "rewards", "下载成功", localAds.getName());
        // The static source is set before the installer is started.
        InstallFontApkReceiver.setSource("rewards", localAds.getName());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + loadInfo.getSavePath()), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);

        XMTracker.onEvent(ctx, "download_support_success", name);

        // Only tracking and the toast sit inside the try; the installer has already been started
        // when they run.
        try {
            XMTracker.downloadOurAds(ctx, name);
            Toast.makeText(ctx, name + " " + ctx.getString(R.string.client_down_over), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keys and value for the stat map sent by notifyAPKFailed.
     */
    String typeSource = "source";
    String ourServerString = "our-server";
    String typeReason = "reason";
    public void notifyAPK(int percent) {
        String name = localAds.getName();
        notificationBuilder.setTitle(name);
        notificationBuilder.setContent("正在下载: "+percent + "%");
        notificationBuilder.setIsShowProgress(true);
        notificationBuilder.setProgress(percent);
        Intent mIntent = new Intent();
        // The target is an empty Intent with no component set.
        notificationBuilder.setTargetIntent(mIntent);
        notificationBuilder.show(localAds.getId());
    }

    public void notifyAPKFailed(String appName, String reason){
        Map<String, String> map = new HashMap<String, String>();
        map.put(typeReason, reason);
        map.put(typeSource, ourServerString);
        XMTracker.downloadFontFailedForStat(ctx, map);
        Toast.makeText(ctx, appName+" "+ctx.getString(R.string.client_download_failed), Toast.LENGTH_SHORT).show();
        notificationBuilder.setTitle(appName);
        notificationBuilder.setContent(ctx.getString(R.string.client_download_interupter_tip));
        notificationBuilder.setIsShowProgress(false);
        notificationBuilder.setTargetActivity(SplashActivity.class);
        // Called without the ads id, unlike notifyAPK, and the progress notification is not
        // cancelled first.
        notificationBuilder.show();
    }
}
