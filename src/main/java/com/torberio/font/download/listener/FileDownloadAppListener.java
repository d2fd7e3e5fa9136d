/*
 * Adapts FileDownloader task callbacks for one SupportSoftware into a progress notification, an
 * install prompt and a failure notice. The tag string is the notification id and is parsed as an
 * int on every show and cancel. pending and progress redraw the progress notification, completed
 * cancels it and opens the package installer on the downloaded file, and error replaces it with a
 * failure notice. The remaining callbacks only log. One NotificationBuilder is shared by all
 * updates.
 */
package com.torberio.font.download.listener;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.torberio.font.R;
import com.torberio.font.data.bean.SupportSoftware;
import com.torberio.font.ui.activity.SplashActivity;
import com.torberio.font.utils.LOG;
import com.torberio.font.utils.NotificationBuilder;
import com.torberio.module.tracker.XMTracker;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class FileDownloadAppListener extends FileDownloadListener {

    /**
     * 更新通知栏的通知
     */
    private NotificationBuilder notificationBuilder;
    /**
     * 推廣的download
     */
    private SupportSoftware software;
    private Context ctx;
    /**
     * tag is the string form of the notification id used by updateNotify, notifyAPKFailed and
     * completed.
     */
    private String name, tag;

    public FileDownloadAppListener(SupportSoftware software, Context ctx) {
        this.software = software;
        this.ctx = ctx;
        // Without a software id, a random digit from 0 to 9 is used, so Integer.parseInt(tag)
        // still succeeds.
        if (software.getSoftwareId() == null) {
            tag = String.valueOf(new Random().nextInt(10));
        } else {
            tag = software.getSoftwareId();
        }
        name = software.getSoftwareName();
        notificationBuilder = new NotificationBuilder();
    }

    @Override
    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        // 等待
        LOG.d("pending 等待 ");
        // Shows the notification at 0% while the task waits in the queue.
        updateNotify(0, software);
    }

    @Override
    protected void started(BaseDownloadTask task) {
        // started, connected and retry keep the base behaviour and only log.
        super.started(task);
        LOG.d("started  结束了pending ");
    }

    @Override
    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
        super.connected(task, etag, isContinue, soFarBytes, totalBytes);
        LOG.d("connected");
    }

    @Override
    protected void retry(BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
        super.retry(task, ex, retryingTimes, soFarBytes);
        LOG.e("retry: " + retryingTimes);

    }

    @Override
    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        // 下载中
        LOG.d(String.format("sofar: %d total: %d", soFarBytes, totalBytes));
        // Float division gives the percentage, e.g. 512 of 2048 bytes is 0.25 * 100 = 25, and the
        // cast truncates, so 999 of 1000 gives 99. A total of zero or less, meaning the length is
        // unknown, shows 0.
        updateNotify(totalBytes > 0 ? (int) (soFarBytes / (float) totalBytes * 100) : 0, software);
    }

    @Override
    protected void blockComplete(BaseDownloadTask task) {
        LOG.d("blockComplete");
    }

    @Override
    protected void completed(BaseDownloadTask task) {
        // 完成整个下载过程
        LOG.d("completed 完成整个下载过程");
        NotificationManager notificationManager = (NotificationManager) ctx
                .getSystemService(ctx.NOTIFICATION_SERVICE);
        // Removes the progress notification under the same tag used by updateNotify.
        notificationManager.cancel(Integer.parseInt(tag));

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // task.getPath() is the saved file; the APK MIME type and NEW_TASK flag let a
            // non-Activity context start the installer.
            intent.setDataAndType(Uri.parse("file://" + task.getPath()), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        LOG.d("paused 暂停");
    }

    @Override
    protected void error(BaseDownloadTask task, Throwable e) {
        // 下载错误
        LOG.e(task.getUrl() + "error: " + e.getMessage());
        // getMessage() may be null, in which case null is stored as the reason; HashMap accepts
        // it.
        notifyAPKFailed(name, e.getMessage());
    }

    @Override
    protected void warn(BaseDownloadTask task) {
        LOG.d("warn 在下载队列中");
    }

    /***
     * 更新通知栏进度
     *
     * @param progress 下載百分比
     * @param software 推广产品
     */
    public void updateNotify(int progress, SupportSoftware software) {

        // 自定义通知栏
        notificationBuilder.setTitle(software.getSoftwareName());
        notificationBuilder.setContent("正在下载: " + progress + "%");
        notificationBuilder.setIsShowProgress(true);
        notificationBuilder.setProgress(progress);
        notificationBuilder.setTargetIntent(new Intent());
        // Uses tag, not the software id, so the null-id case still gets a valid id.
        notificationBuilder.show(Integer.parseInt(tag));
    }

    /***
     * 统计下载失败并提示用户
     *
     * @param name   名字
     * @param reason 原因
     */
    public void notifyAPKFailed(String name, String reason) {
        Map<String, String> eventMap = new HashMap<>();
        // Unlike the other download listener, only the reason key is sent, with no source entry.
        eventMap.put("reason", reason);
        XMTracker.downloadFontFailedForStat(ctx, eventMap);
        Toast.makeText(ctx, name + " " + ctx.getString(R.string.client_download_failed), Toast.LENGTH_SHORT).show();

        notificationBuilder.setTitle(name);
        // Clears the progress bar that updateNotify turned on on the shared builder.
        notificationBuilder.setIsShowProgress(false);
        notificationBuilder.setContent(ctx.getString(R.string.client_download_interupter_tip));
        notificationBuilder.setTargetActivity(SplashActivity.class);
        notificationBuilder.show(Integer.parseInt(tag));
    }
}
