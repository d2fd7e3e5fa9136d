/*
 * Follows the download of a recommended banner package. Notification drawing at prepare, progress
 * and failure goes to DownloadUtils using the recommendation's font id. Start, success and failure
 * each send a generic banner event, plus a position-specific event when a banner position is set.
 * Success cancels the notification, records the source on InstallFontApkReceiver and opens the
 * package installer on the saved file inside a try.
 */
package com.torberio.font.download.listener;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.torberio.font.FontApp;
import com.torberio.font.data.bean.RecommendFont;
import com.torberio.font.download.DownloadInfo;
import com.torberio.font.download.DownloadListener;
import com.torberio.font.download.Downloader;
import com.torberio.font.download.utils.FailReason;
import com.torberio.font.receiver.InstallFontApkReceiver;
import com.torberio.font.utils.CustomStatUtils;
import com.torberio.font.utils.DownloadUtils;
import com.torberio.module.tracker.XMTracker;

public class DownloadRecommendListener implements DownloadListener {
    private Context ctx;
    private RecommendFont recommend;
    private String source;
    public DownloadRecommendListener(Context ctx , RecommendFont recommend, String source) {
        this.ctx = ctx;
        this.recommend = recommend;
        this.source = source;
    }

    @Override
    public void waited(DownloadInfo downloadInfo) {

    }

    @Override
    public void successed(Downloader downloader, DownloadInfo loadInfo) {
        // A null or empty position skips only the position-specific event. For example, position
        // "top" would send "zh_download_top_success".
        if (recommend.getBannerPosition() != null && !"".equals(recommend.getBannerPosition())) {
            XMTracker.onEvent(FontApp.getInstance(), "zh_download_" + recommend.getBannerPosition() + "_success", recommend.getBannerName());
        }
        // The generic banner event is sent whatever the position.
        XMTracker.onEvent(FontApp.getInstance(), "zh_download_banner_success", recommend.getBannerName());

        CustomStatUtils.statisticsAds(ctx, source, "下载成功", recommend.getBannerName());

        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels by the font id, the same id given to DownloadUtils.notifyAPK.
        nm.cancel(recommend.getFontId());
        InstallFontApkReceiver.setSource(source, recommend.getBannerName());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + loadInfo.getSavePath()), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If starting the installer throws, the exception is only printed; the stats and
        // notification cancel have already run.
        try {
            ctx.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void processing(DownloadInfo loadInfo) {
        int percent = loadInfo.getPercent();
        DownloadUtils.notifyAPK(ctx, percent, recommend.getBannerName(), recommend.getFontId());
    }

    @Override
    public void paused(Downloader loader, DownloadInfo loadInfo) {

    }

    @Override
    public void failed(Downloader loader, DownloadInfo loadInfo, int reason) {
        if (recommend.getBannerPosition() != null && !"".equals(recommend.getBannerPosition())) {
            XMTracker.onEvent(FontApp.getInstance(), "zh_download_" + recommend.getBannerPosition() + "_failure", recommend.getBannerName());
        }
        XMTracker.onEvent(FontApp.getInstance(), "zh_download_banner_failure", recommend.getBannerName());

        CustomStatUtils.statisticsAds(ctx, source, "下载失败", recommend.getBannerName());

        // The failure notification uses the same font id, with the reason text converted by
        // FailReason.
        DownloadUtils.notifyAPKFailed(ctx, recommend.getBannerName(), FailReason.valueOf(reason), recommend.getFontId());
    }

    @Override
    public void canceled(Downloader loader, DownloadInfo loadInfo) {

    }

    @Override
    public void prepared(DownloadInfo downloadInfo) {
        // Shows 0% before any progress, then sends the start events.
        DownloadUtils.notifyAPK(ctx, 0, recommend.getBannerName(), recommend.getFontId());
        if (recommend.getBannerPosition() != null && !"".equals(recommend.getBannerPosition())) {
            XMTracker.onEvent(FontApp.getInstance(), "zh_download_" + recommend.getBannerPosition() + "_start", recommend.getBannerName());
        }
        XMTracker.onEvent(FontApp.getInstance(), "zh_download_banner_start", recommend.getBannerName());
    }


}
