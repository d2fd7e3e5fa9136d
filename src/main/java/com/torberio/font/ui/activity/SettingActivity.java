/*
 * Runs the settings screen. From it the user can restore the system or bundled default font, pick
 * how fonts are swapped on the device, clear caches, and open the help, feedback, update, rating
 * and about pages. ButterKnife binds the two row fields and routes each row's click to the
 * handlers below. Restoring the default font loops through clickDefaultFont, downloadDefaultFont
 * and the DownloadListener callback successed: a missing .apk is downloaded, and on success
 * clickDefaultFont runs again and offers to install it. Cache clearing measures sizes on the UI
 * thread, deletes on an AsyncTask and reports progress back through handler, sharing
 * clear_total_size and deleteSuccessSize between the threads.
 */
package com.torberio.font.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.umeng.fb.FeedbackAgent;
import com.torberio.font.R;
import com.torberio.font.ads.AdsController;
import com.torberio.font.controller.HTCChange;
import com.torberio.font.controller.HuaweiThemeFontChange;
import com.torberio.font.controller.MIUI_V5Change;
import com.torberio.font.controller.MIUI_VX_RootChange;
import com.torberio.font.controller.MZChange;
import com.torberio.font.controller.NormalChange;
import com.torberio.font.controller.QiKuChange;
import com.torberio.font.controller.SamsungFlipFontChange;
import com.torberio.font.controller.VIVO_FT2_Change;
import com.torberio.font.data.DataCenter;
import com.torberio.font.data.DeviceHelper;
import com.torberio.font.data.bean.Font;
import com.torberio.font.data.bean.RecommendFont;
import com.torberio.font.download.DownloadInfo;
import com.torberio.font.download.DownloadListener;
import com.torberio.font.download.DownloadManager;
import com.torberio.font.download.Downloader;
import com.torberio.font.download.listener.DownloadFontHelper;
import com.torberio.font.helper.FontHelper;
import com.torberio.font.helper.UpdateHelper;
import com.torberio.font.ui.base.BaseActivity;
import com.torberio.font.utils.BannerFilter;
import com.torberio.font.utils.Constant;
import com.torberio.font.utils.CustomStatUtils;
import com.torberio.font.utils.FileUtils;
import com.torberio.font.utils.FontUtil;
import com.torberio.font.utils.MD5Generate;
import com.torberio.font.utils.MemoryStatus;
import com.torberio.font.utils.NetworkTools;
import com.torberio.font.utils.PackageUtils;
import com.torberio.font.utils.SPHelper;
import com.torberio.font.utils.StorageUtil;
import com.torberio.font.utils.ToastUtils;
import com.torberio.font.utils.XMSpKey;
import com.torberio.module.tracker.XMTracker;

import java.io.File;
import java.text.NumberFormat;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity implements DownloadListener {

    /**
     * Bound in onCreate by ButterKnife.bind; initDefaultFont hides it when no default font is
     * available.
     */
    @Bind(R.id.tv_setting_defaultfont)
    TextView tvDefaultFont;//恢复默认字体
    @Bind(R.id.tv_setting_clearcache)
    TextView tvClearCache;//清楚缓存
    /**
     * Bytes measured by clearCache in the internal files folder plus the external cache folder;
     * handler reads it to print the cleared amount in the result dialog.
     */
    private long clear_total_size;

    /**
     * 清楚的缓存文件大小
     **/
    private long deleteSuccessSize = 0;
    /**
     * Message codes for handler: a success message carries a percentage string in obj, and an
     * error message carries nothing.
     */
    protected static final int DELETE_FILE_SUCCESS = 0X01;
    protected static final int DELETE_FILE_ERROR = 0X02;
    /**
     * Filled from FontHelper in initDefaultFont. clickDefaultFont rewrites its three local paths,
     * so this one object is the shared state of the whole restore flow.
     */
    private Font defaultFont;//默认字体

    /**
     * Turns a byte count into a whole number with one unit, using integer division that drops the
     * remainder. For example, 900 gives "900B", 1536 gives "1K" and 5242880 gives "5M". The
     * comparisons are done in long, so counts of several gigabytes still reach the G branch.
     */
    public String setClearDesc(long total_size) {
        String result = "0K";
        if (total_size < 1024) {
            result = total_size + "B";
        } else if (total_size < 1024 * 1024) {
            result = total_size / 1024 + "K";
        } else if (total_size < 1024 * 1024 * 1024) {
            result = total_size / (1024 * 1024) + "M";
        } else {
            result = total_size / (1024 * 1024 * 1024) + "G";
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before ButterKnife.bind, which finds the views, and
        // initDefaultFont reads those bound fields, so this order is required.
        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);
        setTitle("设置");
        initDefaultFont();
    }

    /**
     * Asks FontHelper for the default font entry. When one exists, the restore row is shown and
     * both rows are drawn in that font's zh file.
     */
    private void initDefaultFont() {
        defaultFont = FontHelper.getInstance().getDefaultFont();
        if (defaultFont != null) {
            tvDefaultFont.setVisibility(View.VISIBLE);
            tvDefaultFont.setText(getString(R.string.default_font));
            Typeface font = null;
            try {
                // createFromFile throws when the file is missing or unreadable. Any exception
                // falls back to the system default typeface, so the rows still render.
                font = Typeface.createFromFile(defaultFont.getZhLocalPath());
            } catch (Exception e) {
                font = Typeface.DEFAULT;
            }
            tvDefaultFont.setTypeface(font);
            tvClearCache.setTypeface(font);
        } else {
            // Without a font the restore row stays hidden and FontHelper is asked to load one;
            // nothing in this class shows the row again while this screen is open.
            tvDefaultFont.setVisibility(View.GONE);
            FontHelper.getInstance().loadDefaultFont();
        }
    }

    /**
     * 适配选择
     */
    @OnClick(R.id.tv_setting_adapterchoice)
    public void setAdapterChoiceClick() {
        replaceAdapterChoice();
        XMTracker.sendEvent(this,"zh_personal_settings","Click","字体替换模式");

    }

    /**
     * 清除缓存
     */
    @OnClick(R.id.tv_setting_clearcache)
    public void setTvClearCacheClick() {
        XMTracker.sendEvent(this,"zh_personal_settings","Click","清除缓存");
        clearCache();
    }

    /**
     * 恢复默认字体
     */
    @OnClick(R.id.tv_setting_defaultfont)
    public void setTvDefaultFontClick() {
        // Offers the restore choices from R.array.recorver_choice with the first preselected:
        // index 0 restores the system font and index 1 starts the default-font flow.
        new MaterialDialog.Builder(this)
                .title("选择恢复字体")
                .items(R.array.recorver_choice)
                .itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        switch (which) {
                            case 0:
                                //恢复系统默认字体
                                FontUtil.recorverFont(SettingActivity.this);
                                break;
                            case 1:
                                //恢复默认字体
                                if (null != defaultFont) {
                                    clickDefaultFont();
                                }
                                break;
                        }
                        return true;
                    }
                })
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .show();
        XMTracker.sendEvent(this,"zh_personal_settings","Click","恢复默认字体");
    }

    /**
     * 单击默认字体
     */
    private void clickDefaultFont() {
        // The file name is the MD5 of the download URL, so the same font always maps to the same
        // three paths. downloadDefaultFont saves to the identical .apk path, which is how this
        // check later finds the finished download.
        String fontUrl = defaultFont.getDownloadUr();
        String localName = MD5Generate.getMD5Pass(fontUrl);
        defaultFont.setZhLocalPath(Constant.FOLDER_FONT + localName + "-zh.ttf");
        defaultFont.setEnLocalPath(Constant.FOLDER_FONT + localName + "-en.ttf");
        defaultFont.setFontLocalPath(Constant.FOLDER_FONT + localName + ".apk");

        // Whether the .apk exists decides the branch. If it exists, the user is offered an install
        // now; if not, the user is offered a download first, and both prompts use the same message
        // text.
        File targetFile = new File(defaultFont.getFontLocalPath());
        try {
            if (targetFile.exists()) {
                // 提示安装字体
                new AlertDialog.Builder(this).setTitle(R.string.title).setMessage(R.string.install_default_font)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                XMTracker.onEvent(SettingActivity.this, "zh_restore_default_font");
                                //开始安装字体
                                FontUtil.changeFont(defaultFont, SettingActivity.this, "default");
                            }
                        }).show();
            } else {
                // 提示下载
                new AlertDialog.Builder(this).setTitle(R.string.title).setMessage(R.string.install_default_font)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                downloadDefaultFont();
                            }
                        }).show();
            }
        } catch (Exception e) {
            // Any exception while building either dialog ends the method without a message.
            return;
        }
    }


    /**
     * 下载默认字体
     */
    private void downloadDefaultFont() {

        String fontUrl = defaultFont.getDownloadUr();
        String saveFolder = Constant.FOLDER_FONT;
        String saveFileName = MD5Generate.getMD5Pass(fontUrl);
        // Must equal the .apk path built in clickDefaultFont; otherwise successed would run
        // clickDefaultFont, find no file and offer the download again.
        String saveAbsPath = saveFolder + saveFileName + ".apk";
        // A download needs both a network connection and available external storage. Otherwise one
        // alert is shown, and it names the network when both are missing.
        if (NetworkTools.isNetworkConnected(this) && MemoryStatus.externalMemoryAvailable()) {
            XMTracker.onEvent(this, "zh_download_default_font",defaultFont.getFontName());
            XMTracker.downloadFont(this,defaultFont.getFontName());
            XMTracker.onEvent(this, "zh_font_online_down", defaultFont.getFontName());
            Downloader downloader = DownloadFontHelper.getInstance().fetchDownloader(fontUrl, saveAbsPath, defaultFont, 3, "default");
            downloader.setPriority(2);
            CustomStatUtils.statisticsFont(this, "default", "开始下载", defaultFont.getFontName());
            DownloadManager manager = DownloadManager.getInstance();
            // The font is attached to the download info so successed can read it back and
            // recognise the default font by name.
            downloader.getLoadInfo().setDownloadObj(defaultFont);
            // Registering before start lets this activity's DownloadListener callbacks receive
            // this download's results.
            downloader.putListener(this);
            manager.start(downloader);
        } else {
            if (!NetworkTools.isNetworkConnected(this))
                showAlertMsg(getString(R.string.network_unavailable));
            else {
                showAlertMsg(getString(R.string.no_sdcard));
            }
        }
    }

    /**
     * 设置-帮助分类 所有点击事件处理
     */
    @OnClick({R.id.tv_setting_help, R.id.tv_setting_feedback})
    public void setHelpCategoryClick(View view) {
        // Both help rows share this handler, and the view id chooses the page to open; unknown ids
        // do nothing.
        switch (view.getId()) {
            case R.id.tv_setting_help:
                XMTracker.sendEvent(this,"zh_personal_settings","Click","常家问题");
                viewProblem();
                break;
            case R.id.tv_setting_feedback:
                XMTracker.sendEvent(this,"zh_personal_settings","Click","反馈");
                feedback();
                break;
        }
    }

    /**
     * 设置-其他分类 所有点击事件处理
     */
    @OnClick({R.id.tv_setting_checkupdate, R.id.tv_setting_updatelog, R.id.tv_setting_market, R.id.tv_setting_aboutus})
    public void setOtherCategoryClick(View view) {
        // Dispatches the four rows of the other group by view id. The update row sends no click
        // event here, and update() logs its own event instead.
        switch (view.getId()) {
            case R.id.tv_setting_checkupdate:
                update();
                break;
            case R.id.tv_setting_updatelog:
                XMTracker.sendEvent(this,"zh_personal_settings","Click","更新日志");
                updateRecord();
                break;
            case R.id.tv_setting_market:
                XMTracker.sendEvent(this,"zh_personal_settings","Click","给我评分");
                jumpMarket();
                break;
            case R.id.tv_setting_aboutus:
                XMTracker.sendEvent(this,"zh_personal_settings","Click","关于我们");
                aboutus();
                break;
        }
    }

    /**
     * 清除缓存
     */
    protected void clearCache() {
        // Sizes are measured before the user is asked, so an empty cache shows a message instead
        // of the confirm dialog.
        File file = getFilesDir();
        long internal_cache = FileUtils.getFileSize(file);
        // This external folder counts toward clear_total_size, but only the internal files folder
        // is passed to deleteFile below.
        File externalCacheDir = new File(getExternalCacheDir(), "HiFontCache");
        long external_cache = FileUtils.getFileSize(externalCacheDir);
        clear_total_size = internal_cache + external_cache;
        if (clear_total_size == 0) {
            showMessage(getString(R.string.not_need_clearing));
            return;
        }
        new AlertDialog.Builder(this).setTitle(R.string.title).setMessage(R.string.ask_clear_cache)
                .setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Reset before each run, because deleteFile adds to it and formatVal turns the
                // running sum into the percentage.
                deleteSuccessSize = 0;
                showMessage(getString(R.string.clearing));
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        if (clear_total_size == 0) {
                            Message message = new Message();
                            message.what = DELETE_FILE_SUCCESS;
                            message.obj = "100%";
                            handler.sendMessageDelayed(message, 100);
                            return null;
                        }
                        // Progress is measured against internal_cache only, so "100%" is posted
                        // once every counted internal byte has been added.
                        deleteFile(file, internal_cache);
                        //清楚全局缓存图片
                        DataCenter.get().clearCache();
                        // Glide requires clearDiskCache to run off the main thread, which
                        // doInBackground provides.
                        Glide.get(SettingActivity.this).clearDiskCache();
                        StorageUtil.cleanCache(SettingActivity.this);
                        // An empty internal folder makes deleteFile post no success message, so a
                        // ready "100%" is posted here to bring up the result dialog.
                        if (internal_cache == 0) {
                            Message message = new Message();
                            message.what = DELETE_FILE_SUCCESS;
                            message.obj = "100%";
                            handler.sendMessageDelayed(message, 100);
                        }
                        return null;
                    }

                }.execute();
            }

        }).show();

    }

    /**
     * 删除文件
     *
     * @param file
     * @param total_size
     */
    public void deleteFile(File file, final long total_size) {
        // Recursively walks a file or folder. It adds each deleted file's length to
        // deleteSuccessSize and posts progress as a percentage of total_size. Only files are
        // deleted; folders are left in place, and a missing path or any exception posts an error.
        if (!file.exists()) {
            reportError();
        }
        try {
            if (file.isFile()) {
                // The length is read before delete, since a deleted file reports 0. With
                // total_size 2048, deleting a 1024-byte file posts "50%", and deleting a second
                // one posts "100%".
                long size = file.length();
                deleteSuccessSize += size;
                file.delete();
                Message message = new Message();
                message.what = DELETE_FILE_SUCCESS;
                message.obj = formatVal(deleteSuccessSize, total_size);
                handler.sendMessageDelayed(message, 100);
                return;
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                // listFiles gives null when the folder cannot be read; both null and an empty
                // array end this branch without a message.
                if (null == files || files.length == 0) {
                    return;
                } else {
                    for (File f : files) {
                        deleteFile(f, total_size);
                    }
                }
            }
        } catch (Exception e) {
            reportError();
        }
    }

    /** 向handler发送消息 */
    private void reportError() {
        // Posted with the same 100 ms delay as the success messages, so both kinds reach handler
        // on the main thread.
        Message message = new Message();
        message.what = DELETE_FILE_ERROR;
        handler.sendMessageDelayed(message, 100);
    }

    /**
     * Formats val as a percentage of total with at most two decimals, in the default locale's
     * number format. For example, 512 of 1024 gives "50%" and 1 of 3 gives "33.33%". The float
     * division keeps the fraction that long division would lose.
     */
    public static String formatVal(long val, long total) {
        java.text.NumberFormat numberFormat = java.text.NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(2);
        String result = numberFormat.format((float) val / (float) total * 100);
        return result + "%";
    }

    /**
     * 处理缓存清理结果的handler
     */
    private Handler handler = new Handler() {
        // The Handler is created with the activity, so it runs on the main thread and can show
        // dialogs for results posted by the background task. Only an exact "100%" ends the run;
        // percentages below it are ignored.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DELETE_FILE_SUCCESS: {
                    if (msg.obj.toString().trim().equals("100%")) {
                        // The deep-clean dialog appears only when that package is not installed
                        // and ads are not turned off; otherwise only a short success message is
                        // shown.
                        if (!PackageUtils.isPackageInstalled(SettingActivity.this, "com.tencent.qqpimsecure") && !AdsController.getInstance().hasIgnoreAds()) {
                            View view = LayoutInflater.from(SettingActivity.this).inflate(R.layout.dialog_ads, null);
                            TextView tv_num = (TextView) view.findViewById(R.id.clear_num);
                            // The amount shown is the measured clear_total_size, not the bytes
                            // actually counted in deleteSuccessSize.
                            tv_num.setText(String.format(getString(R.string.clear_desc), setClearDesc(clear_total_size)));
                            new AlertDialog.Builder(SettingActivity.this).setTitle(R.string.clear_success).setView(view)
                                    .setNegativeButton(R.string.cancel, null).setPositiveButton("深度清理", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The positive button builds a banner entry on the spot and
                                    // hands it to BannerFilter with the source tag clear_cache.
                                    RecommendFont recommendFont = new RecommendFont();
                                    recommendFont.setPackageName("com.tencent.qqpimsecure");
                                    recommendFont.setBannerName("手机管家");
                                    recommendFont.setBannerUrl("http://mmgr.myapp.com/myapp/gjbig/packmanage/1/2/tmm_106039.apk");
                                    recommendFont.setBannerkind("2");
                                    BannerFilter.clickBanner(SettingActivity.this, recommendFont, "clear_cache");
                                }
                            }).show();
                        } else {
                            showMessage(getString(R.string.clearing_cuccess));
                        }
                    }
                }
                break;
                case DELETE_FILE_ERROR: {
                    showAlertMsg(getString(R.string.clearing_failure));
                }
                break;
            }
        }
    };

    /**
     * 更换字体适配
     */
    private void replaceAdapterChoice() {
        // Preselects the saved replacement mode, which defaults to 0. The new index is stored
        // before it is applied, so the dialog reopens on the last choice.
        final DeviceHelper deviceHelper = DataCenter.get().getDeviceHelper();
        int index = SPHelper.getInstance().get(XMSpKey.FLASH_MODE, 0);
        new MaterialDialog.Builder(this)
                .title(R.string.leftmenu_flash_mode)
                .items(R.array.adapter_choices)
                .itemsCallbackSingleChoice(index, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        SPHelper.getInstance().put(XMSpKey.FLASH_MODE, which);
                        switch (which) {
                            //0: 自动检测适配 1: 三星 2: MIUI 3: 华为 4: 魅族 5: HTC 6: 普通模式 7: MIUI 根模式 8: VIVO FT2; 9: 奇酷
                            case 0:
                                // Setting null leaves DeviceHelper with no forced replacement
                                // strategy.
                                deviceHelper.setChangefont(null);
                                break;
                            case 1:
                                // Some modes also set a device flag on DeviceHelper before
                                // installing their strategy; the others only install the strategy.
                                deviceHelper.setSamsung(true);
                                deviceHelper.setChangefont(new SamsungFlipFontChange());
                                break;
                            case 2:
                                deviceHelper.setIsXiaomi2S(true);
                                deviceHelper.setChangefont(new MIUI_V5Change());
                                break;
                            case 3:
                                deviceHelper.setChangefont(new HuaweiThemeFontChange());
                                break;
                            case 4:
                                deviceHelper.setMZ(true);
                                deviceHelper.setChangefont(new MZChange());
                                break;
                            case 5:
                                deviceHelper.setChangefont(new HTCChange());
                                break;
                            case 6:
                                deviceHelper.setChangefont(new NormalChange());
                                break;
                            case 7:
                                deviceHelper.setChangefont(new MIUI_VX_RootChange());
                                break;
                            case 8:
                                deviceHelper.setChangefont(new VIVO_FT2_Change());
                                break;
                            case 9:
                                deviceHelper.setChangefont(new QiKuChange());
                                break;
                        }
                        return true;
                    }
                })
                .positiveText(R.string.ok)
                .show();
    }

    /**
     * 帮助文档
     */
    private void viewHelp() {
        XMTracker.onEvent(this, "zh_manage_more_usehelp_click");
        // Opens WebViewActivity with the page title and a fixed URL passed as extras.
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", getString(R.string.leftmenu_help));
        intent.putExtra("url", "http://mp.weixin.qq.com/s?__biz=MjM5MzI0NDQ4MQ==&mid=204687404&idx=1&sn=976557b10a75da117661105929cbca64#rd");
        startActivity(intent);
    }

    /**
     * 常家问题
     */
    private void viewProblem() {
        XMTracker.onEvent(this, "zh_manage_more_help_click");
        // Besides the title and URL, adds a help extra; the URL comes from Constant.getHelpUrl.
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", getString(R.string.leftmenu_list_problem));
        intent.putExtra("help", "常见问题");
        intent.putExtra("url", Constant.getHelpUrl());
        startActivity(intent);
    }

    /**
     * 跳转应用商店评分
     */
    private void jumpMarket() {

        try {
            // The market: scheme with this app's own package name points at its store page. The
            // chooser lets the user pick a store, and any exception is only printed.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(intent, "评分")); //选择应用市场
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新日志
     */
    private void updateRecord() {
        XMTracker.onEvent(this, "zh_manage_update_record");
        Intent intent = new Intent(this, WebViewActivity.class);
        // Same WebViewActivity pattern as the help pages, with a fixed update-log URL.
        intent.putExtra("title", getString(R.string.leftmenu_list_update_record));
        intent.putExtra("url", "http://cdn.example/html/update_record.html");
        startActivity(intent);
    }

    /**
     * 反馈
     */
    private void feedback() {
        XMTracker.onEvent(this, "zh_manage_more_feedback_click");
        //友盟反馈
        XMTracker.onEvent(this,"click_user_feedback");
        Intent intent = new Intent(this, FeedbackActivity.class);
        // Passes the id of the feedback agent's default conversation, so FeedbackActivity opens
        // that thread.
        intent.putExtra("conversation_id", new FeedbackAgent(this).getDefaultConversation().getId());
        startActivity(intent);
    }

    /**
     * 更新
     */
    private void update() {
        XMTracker.onEvent(this, "zh_manage_check_update");
        // The toast is shown before the check starts, so the user gets feedback even if the check
        // takes time.
        ToastUtils.showInfo(getString(R.string.string_update_commit));
        UpdateHelper.checkupdate(this, true);
    }

    /**
     * 关于我们
     */
    private void aboutus() {
        XMTracker.onEvent(this, "zh_manage_more_about_click");
        Intent intent = new Intent(this, AboutUsActivity.class);
        startActivity(intent);
    }

    /**
     * Waiting, prepared, processing, paused, failed and canceled take no action here; only success
     * moves the restore flow on.
     */
    @Override
    public void waited(DownloadInfo loadInfo) {

    }

    @Override
    public void prepared(DownloadInfo loadInfo) {

    }

    @Override
    public void processing(DownloadInfo loadInfo) {
    }

    @Override
    public void paused(Downloader d, DownloadInfo loadInfo) {

    }

    @Override
    public void successed(Downloader d, DownloadInfo loadInfo) {
        // Reads back the font attached in downloadDefaultFont. When it is absent, failed is
        // called, and that does nothing in this class.
        Font font = (Font) loadInfo.getDownloadObj();
        if (null == font) {
            failed(d, loadInfo, 0);
        }
        // A finishing activity must not show the install dialog, so the callback stops here.
        if (isFinishing()) {
            return;
        }
        if (null != font) {
            // Only the default font re-enters clickDefaultFont, which now finds the .apk and
            // offers to install it.
            if (getString(R.string.default_font).equals(font.getFontName())) {
                clickDefaultFont();
            }
        }
    }

    @Override
    public void failed(Downloader d, DownloadInfo loadInfo, int errorStatus) {

    }

    @Override
    public void canceled(Downloader d, DownloadInfo loadInfo) {

    }
}
