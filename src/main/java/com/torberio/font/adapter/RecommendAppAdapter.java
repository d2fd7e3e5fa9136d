/*
 * Shows recommended apps in a RecyclerView and handles taps on them. The entry with software id
 * tuijian shows a bundled image and opens an ads wall when tapped; every other entry loads its
 * icon with Glide. Tapping a regular entry opens the app when its package is installed. Otherwise
 * it installs a previously downloaded APK if that file still opens as a valid zip, and falls back
 * to downloadCollocation, which either downloads through FileDownloader or hands the link to
 * another app.
 */
package com.torberio.font.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.bumptech.glide.Glide;
import com.liulishuo.filedownloader.FileDownloader;
import com.torberio.font.R;
import com.torberio.font.ads.AdsController;
import com.torberio.font.controller.ActivityJumpController;
import com.torberio.font.data.bean.SupportSoftware;
import com.torberio.font.download.listener.FileDownloadAppListener;
import com.torberio.font.receiver.InstallFontApkReceiver;
import com.torberio.font.utils.Constant;
import com.torberio.font.utils.CustomStatUtils;
import com.torberio.font.utils.MD5Generate;
import com.torberio.font.utils.NetworkTools;
import com.torberio.font.utils.PackageUtils;
import com.torberio.font.utils.ToastUtils;
import com.torberio.module.tracker.XMTracker;

import java.io.File;

import net.lingala.zip4j.core.ZipFile;

public class RecommendAppAdapter extends SimpleRecyclerAdapter<SupportSoftware> {
    Context mContext;

    public RecommendAppAdapter(Context context){
        this.mContext = context;
    }
    @Override
    public void onBindView(RVHolder holder, int viewType, int position, SupportSoftware supportSoftware) {
        if("tuijian".equals(supportSoftware.getSoftwareId())){ //本地资源图
            holder.getImageView(R.id.ivIcon).setImageResource(R.drawable.rec_wall);
        } else {
            // Network icons show the default image both while loading and when loading fails.
            Glide.with(mContext).load(supportSoftware.getPicUrl())
                    .placeholder(R.drawable.default_image).error(R.drawable.default_image)
                    .into(holder.getImageView(R.id.ivIcon));
        }
    }

    @Override
    public void onItemClick(RVHolder holder, View view, int position, SupportSoftware supportSoftware) {
        // The base handler runs first for every entry.
        super.onItemClick(holder, view, position, supportSoftware);
        if("tuijian".equals(supportSoftware.getSoftwareId())){
            XMTracker.onEvent(mContext,"zh_tool_match_moreapp");
            CustomStatUtils.statisticsAds(mContext, "match", "点击", "更多");
            AdsController.getInstance().showYouMiAdsWall(mContext);
            return ;
        }
        CustomStatUtils.statisticsAds(mContext, "match", "点击", supportSoftware.getSoftwareName());
        boolean installed = PackageUtils.isPackageInstalled(mContext,supportSoftware.getPackName());
        if(!installed){
            File folder = new File(Constant.FOLDER_SOFTWARE);
            if(!folder.exists()){
                folder.mkdirs();
            }
            String url = supportSoftware.getDownloadUrl();
            // The cached file name comes from a hash of the download URL, so the same URL always
            // maps to the same file in the software folder.
            String md5Url = MD5Generate.getMD5Pass(url);
            String savePath = folder.getAbsolutePath() + "/" + md5Url + ".apk";
            File file = new File(savePath);
            if(file.exists()){ //文件已存在，检查其完整性
                try{
                    // An APK is a zip archive, so zip4j's validity check rejects partial or
                    // damaged downloads before installing.
                    ZipFile zipFile = new ZipFile(file);
                    boolean valid = zipFile.isValidZipFile();
                    if(valid){
                        // Records match and the app name with the install receiver before the
                        // installer opens.
                        InstallFontApkReceiver.setSource("match",supportSoftware.getSoftwareName());
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse("file://" + savePath),
                                "application/vnd.android.package-archive");
                        // NEW_TASK is added because mContext may not be an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    } else {
                        downloadCollocation(supportSoftware,savePath,position);
                    }
                } catch (Exception e) {
                    // Any failure while opening the archive is treated like an invalid file and
                    // triggers a new download.
                    downloadCollocation(supportSoftware,savePath,position);
                    e.printStackTrace();
                }
            } else { //文件不存在，去下载
                downloadCollocation(supportSoftware,savePath,position);
            }

        } else {
            ActivityJumpController.jumpToOtherApp(mContext, supportSoftware.getPackName(), supportSoftware.getMainActivityName(),supportSoftware.getSoftwareName());
        }
    }

    private void downloadCollocation(SupportSoftware supportSoftware, String savePath, int position){
        // Without a network connection only a toast is shown and nothing is started.
        if(NetworkTools.isNetworkConnected(mContext)){
            if(supportSoftware.getSofttype().equals("download")){
                // The download is retried automatically once, and FileDownloadAppListener receives
                // its callbacks.
                FileDownloader.getImpl().create(supportSoftware.getDownloadUrl())
                        .setAutoRetryTimes(1).setListener(new FileDownloadAppListener(supportSoftware,mContext)).start();
            } else { //通过外部应用打开下载链接
                String aid = Settings.Secure.getString(mContext.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // Other soft types open the URL in an external app with the device's ANDROID_ID
                // appended as an aid parameter, which expects the URL to already carry a query
                // string.
                intent.setData(Uri.parse(supportSoftware.getDownloadUrl()+ "&aid=" + aid));
                mContext.startActivity(intent);
            }
        } else {
            ToastUtils.showAlert(mContext.getResources().getString(R.string.network_unavailable));
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.listitem_supportsoftware;
    }
}
