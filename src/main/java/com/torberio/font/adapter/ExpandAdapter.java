/*
 * Lists recommended apps (SupportSoftware) with icon, size and description; tapping a row opens,
 * installs or downloads the app. The click handler checks the device's installed packages at tap
 * time. An installed app is launched. Otherwise, an APK cached under FOLDER_SOFTWARE that is a
 * valid zip goes to the system installer, and in every other case downloadNecessary starts a
 * FileDownloader task whose listener handles the finished file. Each tap records a tracker event
 * and an ad-statistics event.
 */
package com.torberio.font.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.liulishuo.filedownloader.FileDownloader;
import com.torberio.font.R;
import com.torberio.font.data.bean.SupportSoftware;
import com.torberio.font.download.listener.FileDownloadAppListener;
import com.torberio.font.receiver.InstallFontApkReceiver;
import com.torberio.font.utils.Constant;
import com.torberio.font.utils.CustomStatUtils;
import com.torberio.font.utils.MD5Generate;
import com.torberio.font.utils.MemoryStatus;
import com.torberio.font.utils.NetworkTools;
import com.torberio.font.utils.PackageUtils;
import com.torberio.font.utils.ToastUtils;
import com.torberio.font.views.RoundAngleImageView;
import com.torberio.module.tracker.XMTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;

public class ExpandAdapter extends BaseAdapter {

    private Context ctx;
    /**
     * setList replaces this reference without calling notifyDataSetChanged, so callers refresh the
     * view themselves.
     */
    List<SupportSoftware> list = new ArrayList<>();

    /**
     * Tracker event id supplied to the constructor and sent with the software name on every tap.
     */
    private String eventString;

    public ExpandAdapter(Context ctx, String event) {
        this.ctx = ctx;
        this.eventString = event;
    }

    public List<SupportSoftware> getList() {
        return list;
    }

    public void setList(List<SupportSoftware> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(ctx).inflate(R.layout.listitem_expand_root, null);
            holder.iv_icon = (RoundAngleImageView) convertView.findViewById(R.id.iv_icon);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_home);
            holder.tv_description = (TextView) convertView.findViewById(R.id.tv_description);
            holder.imageview = (ImageView) convertView.findViewById(R.id.imageview);
            holder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final SupportSoftware software = list.get(position);
        // The size shown comes from the software record, not from any downloaded file.
        holder.tv_size.setText(MemoryStatus.formatSize(software.getSize()));
        holder.tv_title.setText(software.getSoftwareName());
        holder.tv_description.setText(software.getStrDesc());

        // The default drawable shows while the icon loads and stays if loading fails.
        Glide.with(ctx).load(software.getIconUrl())
            .placeholder(R.drawable.expand_big_ic_default)
            .error(R.drawable.expand_big_ic_default).into(holder.iv_icon);
        // The icon follows the record's isinstall flag, while the click handler checks installed
        // packages directly, so the two are decided separately.
        if (!software.isinstall()) {
            holder.imageview.setImageResource(R.mipmap.expand_download_normal);
        } else {
            holder.imageview.setImageResource(R.mipmap.expand_download_open);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XMTracker.onEvent(ctx, eventString, software.getSoftwareName());

                CustomStatUtils.statisticsAds(ctx, "necessary", "点击", software.getSoftwareName());

                // Checked on every tap, so an app installed after the list was built is launched
                // rather than downloaded.
                final boolean isPackageInstalled = PackageUtils.isPackageInstalled(ctx, software.getPackName());

                if (!isPackageInstalled) {
                    File folder = new File(Constant.FOLDER_SOFTWARE);
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    // The file name is the MD5 of the download URL plus ".apk", so the same URL
                    // always maps to the same file and an earlier download is found again.
                    final String savePath = folder.getAbsolutePath() + "/" + MD5Generate.getMD5Pass(software.getDownloadUrl()) +
                            ".apk";
                    File file = new File(savePath);

                    if (file.exists()) {
                        try {
                            // An APK is a zip archive, so a file that zip4j rejects, or that
                            // throws while being read, is downloaded again to the same path.
                            ZipFile zFile = new ZipFile(new File(savePath));
                            if (zFile.isValidZipFile()) {
                                // Records "necessary" and the software name as the install source
                                // on InstallFontApkReceiver before the installer is launched.
                                InstallFontApkReceiver.setSource("necessary", software.getSoftwareName());

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.parse("file://" + savePath),
                                    "application/vnd.android.package-archive");
                                // NEW_TASK is required to start an activity from a Context that is
                                // not an Activity.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                ctx.startActivity(intent);
                            } else {
                                downloadNecessary(software, savePath, position);
                            }
                        } catch (Exception e) {
                            downloadNecessary(software, savePath, position);
                            e.printStackTrace();
                        }

                    } else {
                        downloadNecessary(software, savePath, position);
                    }
                } else {
                    PackageUtils.startAPP(ctx, software.getPackName());
                }
            }
        });

        return convertView;
    }

    private void downloadNecessary(SupportSoftware software, String savePath, int position) {
        // Without a network only a toast is shown and nothing is downloaded; with one, the
        // download retries once automatically and reports to FileDownloadAppListener.
        if (NetworkTools.isNetworkConnected(ctx)) {
            FileDownloader.getImpl().create(software.getDownloadUrl()).setPath(savePath)
                .setAutoRetryTimes(1).setListener(new FileDownloadAppListener(software, ctx))
                .start();
        } else {
            ToastUtils.showAlert(ctx.getString(R.string.network_unavailable));
        }
    }

    static class ViewHolder {
        ImageView iv_icon;
        TextView tv_title;
        TextView tv_description;
        TextView tv_size;
        ImageView imageview;
    }
}
