/*
 * Shows font downloads in progress, one row per Downloader, with a progress bar, pause and resume
 * buttons and a delete button. Each row's ViewHolder is also the DownloadListener for the
 * Downloader that row shows. getView detaches the holder from its previous Downloader before
 * attaching it to the new one, so progress callbacks update only the row bound to that task. When
 * a download succeeds, the holder reloads the Font downloaders from DownloadManager through
 * setData. Deleting opens a confirmation dialog, then cancels the task in DownloadManager and
 * clears its notification.
 */
package com.torberio.font.adapter;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torberio.font.R;
import com.torberio.font.data.bean.Font;
import com.torberio.font.download.DownloadInfo;
import com.torberio.font.download.DownloadListener;
import com.torberio.font.download.DownloadManager;
import com.torberio.font.download.Downloader;
import com.torberio.module.tracker.XMTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadingFontAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    /**
     * Starts as an empty list so getCount works before setData is called; setData needs a non-null
     * list because getCount calls size() on it.
     */
    private List<Downloader> downloaderList = new ArrayList<>();

    Context ctx;

    public void setData(List<Downloader> data) {

        // Replacing the list also redraws it, so callers need no separate notify.
        this.downloaderList = data;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return downloaderList.size();
    }

    @Override
    public Object getItem(int position) {
        return downloaderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public DownloadingFontAdapter(Context ctx) {
        this.mInflater = LayoutInflater.from(ctx);
        this.ctx = ctx;
    }

    /**
     * Holds a row's views and listens to the row's current Downloader; only processing and
     * successed act, and the other callbacks are empty.
     */
    private class ViewHolder implements DownloadListener {
        ProgressBar pb_task;
        RelativeLayout btn_control;
        TextView tv_title;
        TextView tv_percent;
        View tv_deliver;
        ImageView btn_pause;
        ImageView btn_resume;
        ImageView btn_del;
        Downloader downloader;

        @Override
        public void waited(DownloadInfo downloadInfo) {

        }

        @Override
        public void prepared(DownloadInfo downloadInfo) {

        }

        @Override
        public void processing(DownloadInfo downloadInfo) {

            // Exceptions from updating the views are caught and printed, so they do not propagate
            // into the downloader's callback.
            try {
                // The same percent feeds the bar and the label; e.g. 42 sets the bar to 42 and the
                // text to "42%".
                pb_task.setProgress(downloadInfo.getPercent());
                tv_percent.setText(downloadInfo.getPercent() + "%");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void paused(Downloader downloader, DownloadInfo downloadInfo) {

        }

        @Override
        public void successed(Downloader downloader, DownloadInfo downloadInfo) {
            // 更新字体列表
            setData(DownloadManager.getInstance().getDownloaderList(Font.class));
            notifyDataSetChanged();
        }

        @Override
        public void canceled(Downloader downloader, DownloadInfo downloadInfo) {

        }

        @Override
        public void failed(Downloader downloader, DownloadInfo downloadInfo, int reason) {

        }
    }

    @Override
    public View getView(final int position, final View convertView, ViewGroup parent) {

        View view;
        ViewHolder holder;
        if (convertView == null) {
            view = this.mInflater.inflate(R.layout.listitem_local, null);
            holder = new ViewHolder();
            holder.pb_task = (ProgressBar) view.findViewById(R.id.pb_downloadFont);
            holder.btn_pause = (ImageView) view.findViewById(R.id.btn_pause);
            holder.btn_resume = (ImageView) view.findViewById(R.id.btn_resume);
            holder.btn_del = (ImageView) view.findViewById(R.id.btn_del);
            holder.btn_control = (RelativeLayout) view.findViewById(R.id.btn_control);
            holder.tv_title = (TextView) view.findViewById(R.id.font_name);
            holder.tv_percent = (TextView) view.findViewById(R.id.tv_downloadPercent);
            holder.tv_deliver = view.findViewById(R.id.tv_deliver);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // Recycled rows get their divider back before it is hidden under the last row.
        holder.tv_deliver.setVisibility(View.VISIBLE);
        if (position == downloaderList.size() - 1) {
            holder.tv_deliver.setVisibility(View.GONE);
        }
        final ImageView btn_resume = holder.btn_resume;
        final ImageView btn_pause = holder.btn_pause;
        final ImageView btn_del = holder.btn_del;
        holder.btn_control.setVisibility(View.VISIBLE);
        final Downloader ti = (Downloader) getItem(position);
        // A recycled row's holder may still be registered on the Downloader it showed before;
        // removing it first stops that task's progress from being drawn into this row.
        if (holder.downloader != null) {
            holder.downloader.removeListener(holder);
        }
        holder.downloader = ti;

        ti.putListener(holder);
        final int status = ti.getLoadInfo().getStatus();
        // 状态为 1 或 2 时显示暂停按钮
        if (status == 1 || status == 2) {
            btn_resume.setVisibility(View.INVISIBLE);
            btn_pause.setVisibility(View.VISIBLE);
        } else {
            // Every other status shows the resume button instead.
            btn_resume.setVisibility(View.VISIBLE);
            btn_pause.setVisibility(View.INVISIBLE);
        }

        btn_pause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                XMTracker.onEvent(ctx, "zh_manage_download_click", "下载暂停");

                // The buttons swap before pause is requested, so they stay swapped even if the
                // call throws, since the exception is only printed.
                btn_resume.setVisibility(View.VISIBLE);
                btn_pause.setVisibility(View.INVISIBLE);
                try {
                    DownloadManager.getInstance().pause(ti);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btn_resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XMTracker.onEvent(ctx, "zh_manage_download_click", "下载开始");
                // Same order as for pause: the buttons swap first, and then start is requested.
                btn_resume.setVisibility(View.INVISIBLE);
                btn_pause.setVisibility(View.VISIBLE);
                try {
                    DownloadManager.getInstance().start(ti);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        btn_del.setOnClickListener(new View.OnClickListener() {// 下载列表中删除
            @Override
            public void onClick(View arg0) {
                delFont(position);
            }
        });

        // Progress is drawn from the Downloader's current info each time the row is bound; later
        // changes arrive through the holder's processing callback.
        int percent = ti.getLoadInfo().getPercent();
        holder.pb_task.setProgress(percent);

        // The download object is cast to Font, so each Downloader in this list must carry a Font.
        Font font = (Font) ti.getLoadInfo().getDownloadObj();
        holder.tv_title.setText(font.getFontName());

        holder.tv_percent.setText(percent + "%");
        return view;
    }

    /**
     * Picks a typeface file in this order: the Chinese local file, then the English one, then
     * Typeface.DEFAULT; any exception while loading also falls back to the default. It returns
     * false in every case.
     */
    protected boolean setTypeface(final Font font, final TextView tv, boolean isMap) {
        File zhFile = new File(font.getZhLocalPath());
        File enFile = new File(font.getEnLocalPath());
        try {
            if (zhFile.exists()) {
                tv.setTypeface(Typeface.createFromFile(zhFile));
            } else if (enFile.exists()) {
                tv.setTypeface(Typeface.createFromFile(enFile));
            } else {
                tv.setTypeface(Typeface.DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
            tv.setTypeface(Typeface.DEFAULT);
        }
        return false;
    }

    private void delFont(final int position) {
        // A 30 ms vibration gives feedback before the dialog appears.
        Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(30);
        // The font and the Downloader are read before the dialog opens, so the OK button acts on
        // this task even if the list is replaced while the dialog is open.
        final Font font = (Font) downloaderList.get(position).getLoadInfo().getDownloadObj();
        final Downloader downloader = downloaderList.get(position);
        new AlertDialog.Builder(ctx).setTitle(font.getFontName())
                .setMessage(R.string.tip_delete_task)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        XMTracker.onEvent(ctx, "zh_manage_download_delete_cancel_click");
                    }
                }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                XMTracker.onEvent(ctx, "zh_manage_download_delete_sure_click");

                try {
                    // If cancel throws, the exception is printed and the notification is still
                    // cleared. The adapter's own list is not changed here; it changes only through
                    // setData.
                    DownloadManager.getInstance().cancel(downloader);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The notification id is the font id, the same key DownloadedFontAdapter cancels.
                if (downloader.getLoadInfo().getDownloadObj() != null) {
                    NotificationManager mManager = (NotificationManager) ctx
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    mManager.cancel(((Font) downloader.getLoadInfo()
                            .getDownloadObj()).getFontId());
                }

            }
        }).show();
    }
}
