/*
 * Shows a RecommendFont passed as a serializable intent extra, with its icon, name, download
 * count, size, description and a horizontal strip of preview images, and fetches or installs its
 * APK. Tapping the download area starts a tracked download through DownloadManager when the APK
 * file is missing. When the file is already present and the package is not installed, it installs
 * the file after checking that the file opens as a zip. Tapping a preview opens
 * SoftAdImgPreviewActivity at that position, and the strip's touch listener switches whether the
 * outer ScrollView may intercept, based on the direction of the drag.
 */
package com.torberio.font.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.torberio.font.R;
import com.torberio.font.adapter.AdsImageAdapter;
import com.torberio.font.data.DataCenter;
import com.torberio.font.data.bean.RecommendFont;
import com.torberio.font.download.DownloadManager;
import com.torberio.font.download.Downloader;
import com.torberio.font.download.listener.DownloadRecommendListener;
import com.torberio.font.helper.ImageLoaderHelper;
import com.torberio.font.ui.base.BaseActivity;
import com.torberio.font.utils.Constant;
import com.torberio.font.utils.CustomStatUtils;
import com.torberio.font.utils.MD5Generate;
import com.torberio.font.utils.MemoryStatus;
import com.torberio.font.utils.PackageUtils;
import com.torberio.font.views.HorizontalListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.lingala.zip4j.core.ZipFile;

public class ForeignRecomSoftActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
                                                                      AdapterView.OnItemClickListener {

    private RecommendFont recomFont;
    private TextView      tv_soft_name, tv_soft_size, tv_soft_desc;
    private ImageView     iv_soft_icon;


    private HorizontalListView hs_banner;

    /**
     * Label of where this screen was opened from, passed to statistics and to the download
     * listener; it stays empty when the extra is absent.
     */
    private String  source   = "";
    private Downloader      downloader;
    private DownloadManager manager;
    private ScrollView      scrollView;
    /**
     * Raw screen coordinates of the last ACTION_DOWN and the deltas of the current move, used only
     * by onTouch.
     */
    int   lastX;
    int   lastY;
    int   touchX;
    int   touchY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foreign_recom_soft);
        // initView must run first because initData fills the views it looks up, and setTitle needs
        // the recomFont that initData reads.
        initView();
        initData();
        setTitle(recomFont.getBannerName());
    }

    private void initView() {
        scrollView = (ScrollView) findViewById(R.id.sv_content);
        hs_banner = (HorizontalListView) findViewById(R.id.hs_banner);
        hs_banner.setOnTouchListener(this);
        tv_soft_name = (TextView) findViewById(R.id.tv_soft_name);
        tv_soft_size = (TextView) findViewById(R.id.tv_soft_size);
        tv_soft_desc = (TextView) findViewById(R.id.tv_soft_desc);
        iv_soft_icon = (ImageView) findViewById(R.id.iv_soft_icon);
        findViewById(R.id.rl_download).setOnClickListener(this);
        hs_banner.setOnItemClickListener(this);
    }

    private void initData() {
        if(getIntent().hasExtra("source")) {
            source = getIntent().getStringExtra("source");
        }

        manager = DownloadManager.getInstance();
        // Everything below reads this extra, so it is assumed to be present.
        recomFont = (RecommendFont) getIntent().getSerializableExtra("RecommendFont");
        ImageLoaderHelper.loadImageWithoutPlaceholder(iv_soft_icon, recomFont.getIconurl(), this);
        tv_soft_name.setText(recomFont.getBannerName());

        tv_soft_desc.setText(recomFont.getBannerDesc());
        String size = "下载次数：" + recomFont.getBannerDownloadCount() + "   大小：" + MemoryStatus.formatSize(recomFont.getSize());
        tv_soft_size.setText(size);
        Map<String, String> previewImg = recomFont.getPreviewImg();
        // Without preview images the strip gets no adapter and stays empty.
        if (previewImg == null || previewImg.isEmpty())
            return;
        else {
            // Only the map keys become the image list given to AdsImageAdapter, in the map's
            // iteration order.
            Iterator<String> iterator = previewImg.keySet().iterator();
            List<String> imgThb = new ArrayList<String>();
            imgThb.clear();
            while (iterator.hasNext()) {
                imgThb.add(iterator.next());
            }
            AdsImageAdapter adapter = new AdsImageAdapter(imgThb, this);
            hs_banner.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == (R.id.rl_download)) {
            downloadAd();
        }

    }


    /**
     * The target path is FOLDER_SOFTWARE/<MD5 of the banner URL>.apk, so the same URL always maps
     * to the same file and a repeat tap finds it.
     */
    private void downloadAd() {
        String fileName = recomFont.getBannerUrl();
        String fileNameCode = MD5Generate.getMD5Pass(fileName);
        String filePath = Constant.FOLDER_SOFTWARE + "/" + fileNameCode + ".apk";
        File file = new File(filePath);
        if (!file.exists()) {
            downloader = manager.getDownloader(recomFont.getBannerUrl());
            // A downloader already registered for this URL means a download is under way, so no
            // new one is started.
            if (downloader == null) {
                downloader = manager.fetchDownloader(recomFont.getBannerUrl(), filePath);
                downloader.setPriority(1);
                // Statistics are recorded, and recomFont plus a DownloadRecommendListener are
                // attached to the downloader before it starts.
                CustomStatUtils.statisticsAds(this, source, "开始下载", recomFont.getBannerName());
                DownloadRecommendListener downloadListener = new DownloadRecommendListener(this, recomFont, source);
                downloader.getLoadInfo().setDownloadObj(recomFont);
                downloader.putListener(downloadListener);
                manager.start(downloader);
                String dld =  "正在下载软件中...";
                Toast.makeText(this, dld, Toast.LENGTH_LONG).show();
            }
            }else {
            // An existing file is acted on only when the package is not installed yet.
            if (!PackageUtils.isPackageInstalled(this, recomFont.getPackageName())) {
                try {
                    ZipFile zipFile = new ZipFile(new File(filePath));
                    // A file that opens as a valid zip is installed. An invalid one is deleted
                    // only when no downloader holds the URL, so a file still being written is left
                    // alone, and any exception here deletes it.
                    if (zipFile.isValidZipFile()) {
                        DataCenter.get().getMainfestHelper().installApk(filePath);
                    } else if (manager.getDownloader(recomFont.getBannerUrl()) == null) {
                        file.delete();
                    }
                } catch (Exception e) {
                    file.delete();
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the tapped position and the whole recomFont, so the preview screen can show the
        // same images.
        Intent intent = new Intent();
        intent.putExtra("position",position);
        intent.putExtra("recomFont",recomFont);
        intent.setClass(ForeignRecomSoftActivity.this,SoftAdImgPreviewActivity.class);
        startActivity(intent);
    }

    /**
     * 拦截listview上下滚动事件
     */

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false in every case, so the strip still handles the event itself.
        int action = event.getAction();
        int x = (int) event.getRawX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastY = (int) event.getRawY();
                lastX = (int) event.getRawX();

                break;
            case MotionEvent.ACTION_MOVE:
                touchY = lastY - (int) event.getRawY();
                touchX = lastX - (int) event.getRawX();
                // Absolute deltas: moving from (100,100) to (130,110) gives disX 30 and disY 10,
                // so the ScrollView may intercept; moving to (105,140) gives disX 5 and disY 40,
                // so interception is disallowed.
                int disX = touchX >= 0 ? touchX : -touchX;
                int disY = touchY >= 0 ? touchY : -touchY;
                if (disX >= disY) {
                    scrollView.requestDisallowInterceptTouchEvent(false);
                } else {
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Values are reset on release so the next gesture starts from its own ACTION_DOWN.
                lastY = 0;
                lastX = 0;
                touchY = 0;
                touchX = 0;
                break;
        }
        return false;
    }
}
