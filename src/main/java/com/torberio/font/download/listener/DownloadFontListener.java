/*
 * Shows one font download as a notification built with the font id, and reports its end to
 * analytics and the rest of the app. Progress and failure reuse one NotificationBuilder, so they
 * redraw the same notification. Success builds a fresh notification and broadcasts a finish
 * action. The type value picks the tap target: 3 opens MainActivity, while other types open
 * FontPreviewActivity. For progress only, 2 passes the font as "updateFont". On success, type 2
 * broadcasts "downloadUpdateFontFinish", and every other type broadcasts "loadLocalFontFinish";
 * type 1 also sends an online-success broadcast.
 */
package com.torberio.font.download.listener;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.torberio.font.R;
import com.torberio.font.data.DataCenter;
import com.torberio.font.data.bean.Font;
import com.torberio.font.download.DownloadInfo;
import com.torberio.font.download.DownloadListener;
import com.torberio.font.download.Downloader;
import com.torberio.font.ui.activity.FontPreviewActivity;
import com.torberio.font.ui.activity.MainActivity;
import com.torberio.font.utils.CustomStatUtils;
import com.torberio.font.utils.NotificationBuilder;
import com.torberio.module.tracker.XMTracker;

import java.util.List;

class DownloadFontListener implements DownloadListener {

    private Context ctx;
    /**
     * Holds the same value later passed to show(), and canceled() cancels the notification by it.
     */
    private int notifId;
    private NotificationBuilder notificationBuilder;
    private Font font;
    private String source;
    private int type;
    /**
     * Sent as "goFlag" with each FontPreviewActivity intent from progress and failure
     * notifications; success intents do not carry it.
     */
    private String goFlag="FromNofit";

    public DownloadFontListener( Context ctx, Font font, int type, String source) {
        super();
        this.font = font;
        this.ctx = ctx;
        this.notifId = font.getFontId();
        this.type = type;
        this.source = source;
        this.notificationBuilder = new NotificationBuilder();
    }

    @Override
    public void waited(DownloadInfo downloadInfo) {
    }

    @Override
    public void processing(DownloadInfo loadInfo) {
        // Every progress callback rebuilds the tap intent and shows the notification again.
        notifyFont(ctx, loadInfo.getPercent(), font);
    }

    @Override
    public void paused(Downloader loader, DownloadInfo loadInfo) {
    }

    @Override
    public void canceled(Downloader loader, DownloadInfo loadInfo) {
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(notifId);
    }

    @Override
    public void failed(Downloader loader, DownloadInfo loadInfo,int reason) {

        // 5: decompression failed
        if(5 == reason){
            // Reason 5 only adds a toast; both branches then report the failure the same way.
            Toast.makeText(ctx, ctx.getString(R.string.decompression_failure),
                    Toast.LENGTH_SHORT).show();
            downloadfailed(ctx, reason + "");
        }else{
            downloadfailed(ctx, reason + "");
        }
    }

    @Override
    public void successed(Downloader loader, DownloadInfo loadInfo) {



        XMTracker.onEvent(ctx, "zh_click_download_font_success", font.getFontName());
        // The font id modulo 4 spreads events over four names. For example, id 10 gives
        // "zh_download_font_success_2" with the value "name_10".
        XMTracker.onEvent(ctx, "zh_download_font_success_"+(font.getFontId()%4), font.getFontName()+"_"+font.getFontId());
        CustomStatUtils.statisticsFont(ctx, source, "下载成功", font.getFontName());
        // A new builder is used here, so the progress bar set on the shared builder is not carried
        // into the success notification.
        NotificationBuilder builder = new NotificationBuilder();
        // The string resource holds the placeholder "XXX", which is replaced by the font name.
        builder.setTitle(ctx.getString(R.string.download_font_success)
                .replace("XXX", font.getFontName()));
        builder.setContent(ctx.getString(R.string.download_font_success_tip));
        Intent intent = new Intent();
        if (type == 3) {
            intent.setClass(ctx, MainActivity.class);
            intent.putExtra("notify_task", "notify_task").setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP
            );
        } else {
            intent.setClass(ctx, FontPreviewActivity.class);
            intent.putExtra("font", font).setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP
            );
        }
        builder.setTargetIntent(intent);

        Intent intent1 = new Intent();
        if (type == 2) {
            // Removes entries with this font id from the list returned by DataCenter.
            List<Font> needUpdateFont = DataCenter.
                    get().getNeedUpdateFonts();
            for (int i=0;i<needUpdateFont.size();i++){
                if (needUpdateFont.get(i).getFontId()==font.getFontId()){
                    needUpdateFont.remove(i);
                }
            }
            intent1.setAction("downloadUpdateFontFinish");
        } else{
            if(type==1){
                intent1.setAction("loadLocalFontFinish");
                //添加在线相关
                ctx.sendBroadcast(new Intent("com.calroro.font.action.ONLINEFONTSUCCESS"));
            }else{
                intent1.setAction("loadLocalFontFinish");
            }
        }

        // The finish broadcast is sent for every type before the success notification is shown.
        ctx.sendBroadcast(intent1);

        builder.show(font.getFontId());
    }

    @Override
    public void prepared(DownloadInfo downloadInfo) {
    }

    public void notifyFont(Context context , int percent, Font font){
                      String fontName=font.getFontName();
                      notificationBuilder.setTitle(fontName);
                      // The percent from DownloadInfo goes straight into the text, so 42 shows
                      // "正在下载: 42%".
                      notificationBuilder.setContent("正在下载: "+percent + "%");
                      notificationBuilder.setIsShowProgress(true);
                      notificationBuilder.setProgress(percent);

        if (type == 2) {
            Intent mIntent=new Intent(ctx, FontPreviewActivity.class);
            mIntent.putExtra("updateFont",font).putExtra("goFlag", goFlag).setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP
            );
            notificationBuilder.setTargetIntent(mIntent);
        }else if(type==3){
            Intent mIntent=new Intent(ctx,MainActivity.class);
            mIntent.putExtra("notify_task","notify_task").setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP
            );
            notificationBuilder.setTargetIntent(mIntent);
        }else{
            Intent mIntent=new Intent(ctx,FontPreviewActivity.class);
            mIntent.putExtra("font",font).putExtra("goFlag", goFlag).setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP
            );
            notificationBuilder.setTargetIntent(mIntent);
        }
                      notificationBuilder.show(font.getFontId());
    }

    /**
     * The context parameter is used only for the content string; everything else uses the ctx
     * field.
     */
    private void downloadfailed(Context context, String reason) {
        XMTracker.onEvent(ctx, "zh_download_failed_reason", font.getFontName());
        XMTracker.onEvent(ctx, "zh_download_font_failed_"+(font.getFontId()%4), font.getFontName()+"_"+font.getFontId());
        CustomStatUtils.statisticsFont(ctx, source, "下载失败", font.getFontName());
        notificationBuilder.setTitle(font.getFontName());
        notificationBuilder.setContent(context
                .getString(R.string.client_download_interupter_tip));
        // The progress bar is turned off so the shared builder now shows a plain message for the
        // same font id.
        notificationBuilder.setIsShowProgress(false);

        Intent intent = new Intent();
        if (type == 3) {
            intent.setClass(ctx, MainActivity.class);
            intent.putExtra("notify_task", "notify_task").setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP
            );
        } else {
            intent.setClass(ctx, FontPreviewActivity.class);
            intent.putExtra("font", font).putExtra("goFlag", goFlag).setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP
            );
        }
        notificationBuilder.setTargetIntent(intent);

        notificationBuilder.show(font.getFontId());
    }

}
