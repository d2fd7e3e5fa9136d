/*
 * Shows one font's details and preview, and lets the user download, pause, resume, apply, collect
 * or share it. initData reads the launching intent and resolves currentFont in one of two ways: at
 * once for file URI, custom, update or plain font extras, or through a network lookup by id
 * number. Both routes end in initFontMessage, which hands the font to both fragments and picks the
 * online, downloading, paused or local layout. After that the activity listens to the font's
 * Downloader, and each DownloadListener callback switches the layout. These steps share
 * currentFont, downloader, isUpdate, isFromSdk and source.
 */
package com.torberio.font.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.umeng.analytics.MobclickAgent;
import com.torberio.font.R;
import com.torberio.font.ads.AdsController;
import com.torberio.font.base.AppInfo;
import com.torberio.font.controller.HTCChange;
import com.torberio.font.controller.HuaweiThemeFontChange;
import com.torberio.font.controller.MIUI_V5Change;
import com.torberio.font.controller.MIUI_VX_RootChange;
import com.torberio.font.controller.MZChange;
import com.torberio.font.controller.NormalChange;
import com.torberio.font.controller.QiKuChange;
import com.torberio.font.controller.SamsungFlipFontChange;
import com.torberio.font.controller.VIVO_FT2_Change;
import com.torberio.font.data.AccountInfo;
import com.torberio.font.data.DataCenter;
import com.torberio.font.data.DeviceHelper;
import com.torberio.font.data.UrlConstants;
import com.torberio.font.data.bean.Font;
import com.torberio.font.data.bean.RecommendFont;
import com.torberio.font.data.net.client.FontRetrofit;
import com.torberio.font.data.net.service.FontsService;
import com.torberio.font.download.DownloadInfo;
import com.torberio.font.download.DownloadListener;
import com.torberio.font.download.DownloadManager;
import com.torberio.font.download.Downloader;
import com.torberio.font.download.listener.DownloadFontHelper;
import com.torberio.font.fragment.FontMessageFragment;
import com.torberio.font.fragment.FontPreviewFragment;
import com.torberio.font.helper.DownloadCountHelper;
import com.torberio.font.helper.FontCollectionHelper;
import com.torberio.font.helper.ImageLoaderHelper;
import com.torberio.font.helper.PackageHelper;
import com.torberio.font.socrial.ShareWindow;
import com.torberio.font.utils.BannerFilter;
import com.torberio.font.utils.Constant;
import com.torberio.font.utils.CustomStatUtils;
import com.torberio.font.utils.DisplayUtil;
import com.torberio.font.utils.FontUtil;
import com.torberio.font.utils.LOG;
import com.torberio.font.utils.MD5Generate;
import com.torberio.font.utils.MemoryStatus;
import com.torberio.font.utils.NetworkTools;
import com.torberio.font.utils.SPHelper;
import com.torberio.font.utils.SdkUtils;
import com.torberio.font.utils.ToastUtils;
import com.torberio.font.utils.XMSpKey;
import com.torberio.font.views.DrawerLayout;
import com.torberio.font.views.ScrollViewExtend;
import com.torberio.module.tracker.XMTracker;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Acts as the click listener for every drawer view and as the DownloadListener of the current
 * font's Downloader, so a running download can drive the progress bar and layout.
 */
public class FontPreviewActivity extends AppCompatActivity implements View.OnClickListener,
        DownloadListener {

    /**
     * Lowest value the progress bar shows while downloading or paused: a reported percent of 2 is
     * drawn as 5, while 40 is drawn as 40.
     */
    private static final int INIT_PROGRESS = 5;
    private ScrollViewExtend scrollView;
    private FontMessageFragment messageFragment;
    private FontPreviewFragment previewFragment;
    private Font currentFont;
    private TextView downloadTV;
    private ImageView pauseTV;
    private ImageView playTV;
    private Toolbar mToolbar;
    private Button collectBtn;
    private ProgressBar downloadPB;
    private RelativeLayout downloadBox;
    /**
     * Target file for the download, built in initFontMessage from the MD5 of the download URL
     * under Constant.FOLDER_FONT with an .apk suffix; only set when the URL starts with http.
     */
    private String savePath;
    private Button rewardBtn;
    private Button useBtn;
    /**
     * Created on the first local display and reused afterwards, so isCustomFont is read only when
     * it is first built.
     */
    private SdkUtils sdkUtils = null;
    private LinearLayout sdkBox;
    private Button backBtn;
    private Button stayBtn;
    /**
     * Launch source passed to FontUtil.changeFont, the download helper and statistics. Only
     * overwritten when an intent carries a source extra or uses the font scheme (which forces
     * sdk), so an intent with neither keeps the previous value.
     */
    private String source;
    private LinearLayout topAdLL;
    private LinearLayout localBox;
    private LinearLayout bottomAdBox;
    private ImageView bottomAdIV;
    /**
     * Holds at most one banner, the one chosen in loadDownloadBanner; the bottom ad click reads
     * its first element and falls back to a default banner when it is empty.
     */
    private List<RecommendFont> recommendFonts = new ArrayList<>();
    private DrawerLayout drawerLayout;
    private boolean isCustomFont = false;
    /**
     * True only for updateFont launches; makes downloadFont use download type 2 instead of 1 and
     * makes the online layout label read update.
     */
    private boolean isUpdate;
    /**
     * Shared DownloadManager singleton, used to find an existing Downloader by download URL and to
     * start or pause it.
     */
    private final DownloadManager manager = DownloadManager.getInstance();
    /**
     * Downloader of the current font that this activity is registered on as listener; null for an
     * online font with no download yet. The registration is dropped in onNewIntent and onDestroy.
     */
    private Downloader downloader;
    /**
     * Creates new downloaders in downloadFont.
     */
    private DownloadFontHelper fontManager = DownloadFontHelper.getInstance();


    @Override
    protected void onNewIntent(Intent intent) {
        // Replaces the stored intent so initData, which calls getIntent, reads the new launch data
        // instead of the first one.
        setIntent(intent);
        // The font shown so far no longer drives this screen.
        if (downloader != null) {
            downloader.removeListener(this);
        }
        // Views and listeners from onCreate are reused; only the font and the layout state are
        // rebuilt.
        initData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font_preview);
        // initView must run first, because setListeners and initData dereference the views it
        // binds.
        initView();
        setListeners();
        initData();
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        scrollView = (ScrollViewExtend) findViewById(R.id.sve_scroll);
        // Both fragments are declared in the layout, so they are looked up rather than added;
        // onDestroy removes them again.
        messageFragment = (FontMessageFragment) getSupportFragmentManager().findFragmentById(R.id.ff_message);
        previewFragment = (FontPreviewFragment) getSupportFragmentManager().findFragmentById(R.id.ff_preview);
        drawerLayout = (DrawerLayout) findViewById(R.id.dl_drawer_buttom);

        // The drawer layout is inflated without a parent. Its views are bound to fields here
        // before the title row and banner box are moved into the custom DrawerLayout.
        ViewGroup drawer = (ViewGroup) View.inflate(this, R.layout.font_preview_drawer_layout, null);
        topAdLL = (LinearLayout) drawer.findViewById(R.id.ll_top_ad);
        downloadBox = (RelativeLayout) drawer.findViewById(R.id.rl_online_font);
        downloadPB = (ProgressBar) drawer.findViewById(R.id.pb_download_font);
        downloadTV = (TextView) drawer.findViewById(R.id.download_text);
        pauseTV = (ImageView) drawer.findViewById(R.id.iv_download_pause);
        playTV = (ImageView) drawer.findViewById(R.id.iv_download_play);
        collectBtn = (Button) drawer.findViewById(R.id.btn_collect);
        sdkBox = (LinearLayout) drawer.findViewById(R.id.ll_sdk_local_font);
        stayBtn = (Button) drawer.findViewById(R.id.bt_stay);
        backBtn = (Button) drawer.findViewById(R.id.bt_back);
        localBox = (LinearLayout) drawer.findViewById(R.id.ll_local_font);
        rewardBtn = (Button) drawer.findViewById(R.id.bt_rewards);
        useBtn = (Button) drawer.findViewById(R.id.bt_use);
        bottomAdBox = (LinearLayout) drawer.findViewById(R.id.ll_banner_box);
        bottomAdIV = (ImageView) drawer.findViewById(R.id.iv_bottom_ad);

        // This check runs only once, from onCreate, so the rewards button keeps this visibility
        // for the life of the activity.
        if(AdsController.getInstance().hasIgnoreAds()){
            rewardBtn.setVisibility(View.GONE);
        }else{
            rewardBtn.setVisibility(View.VISIBLE);
        }
        LinearLayout ll_download = (LinearLayout) drawer.findViewById(R.id.ll_title);
        // Detaches the children from the inflated container so ll_title and bottomAdBox can be
        // added to the DrawerLayout; Android refuses to add a view that still has a parent.
        drawer.removeAllViews();
        drawerLayout.addBody(ll_download, bottomAdBox);
        initActionBar();
    }

    private void initActionBar(){
        // The toolbar becomes the action bar so the menu and the up arrow appear on it;
        // onOptionsItemSelected handles the up arrow by finishing.
        setSupportActionBar(mToolbar);
        ActionBar ab = getSupportActionBar();
        if(ab!=null){
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Every clickable view routes to onClick, which dispatches on the view id.
     */
    private void setListeners() {
        downloadBox.setOnClickListener(this);
        rewardBtn.setOnClickListener(this);
        useBtn.setOnClickListener(this);
        collectBtn.setOnClickListener(this);
        stayBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        bottomAdIV.setOnClickListener(this);
    }
    /**
     * True when the current font came from a font-scheme launch; showLocalFontUI then shows the
     * SDK box with its back and stay buttons instead of the local box.
     */
    private boolean isFromSdk;

    /**
     * Checks run in a fixed order and the first match wins: font scheme, any other data URI, then
     * the customFont, updateFont, font and fontIdNo extras. The scheme and fontIdNo branches
     * return early because their font arrives later through loadFontByFontIdNo; the others fall
     * through to initFontMessage.
     */
    private void initData() {
        setTitle("");
        Intent intent = getIntent();
        // Without an intent there is nothing to show, so the main page opens instead.
        if (null == intent) {
            toMainPage();
            finish();
            return;
        }
        if (intent.hasExtra("source")) {
            source = intent.getStringExtra("source");
        }
        // isUpdate and isFromSdk are cleared on every new intent, so an update or SDK launch
        // started from an earlier intent does not mark the next font.
        isUpdate = false;
        isFromSdk = false;
        Uri uri = intent.getData();
        String scheme = intent.getScheme();
        // Font-scheme launch. The id is cut from the data string: a string ending in ?id=123&app=x
        // puts idPos right after the marker, and splitting on & gives fontId 123.
        if (null != scheme && "font".equals(scheme)) {
            String data = getIntent().getDataString();
            if (!TextUtils.isEmpty(data)) {
                int idPos = data.indexOf("?id=") + "?id=".length();
                // With a marker length of 4, idPos > 4 rules out a missing marker (indexOf gives
                // -1, so idPos is 3) and a marker at index 0. idPos < length requires at least one
                // character after it. When the check fails no font is loaded and only the back
                // button text is set.
                if (idPos > "?id=".length() && idPos < data.length()) {
                    String subData = data.substring(idPos);
                    String[] array = subData.split("&");
                    String fontId = array[0];
                    isFromSdk = true;
                    source = "sdk";
                    loadFontByFontIdNo(fontId);
                }
            }
            // The back button label is the back string, followed by the calling app's name when
            // the appname extra is present.
            String backTxt = getResources().getString(R.string.back);
            if (intent.hasExtra("appname")) {
                backTxt += intent.getStringExtra("appname");
            }
            backBtn.setText(backTxt);
            return;
        } else if (null != uri) {
            XMTracker.onEvent(this, "zh_from_file");
            String path = uri.getPath();
            File file = new File(path);
            if (file.exists()) {
                // Marked local so initFontMessage picks the local layout.
                currentFont = DataCenter.getFontByFile(file);
                currentFont.setLocalFont(true);
            }
        } else if (intent.hasExtra("customFont")) {
            // A custom font is always treated as local.
            currentFont = (Font) intent.getSerializableExtra("customFont");
            currentFont.setLocalFont(true);
            isCustomFont = true;
        } else if (intent.hasExtra("updateFont")) {
            // An update always starts as an online font, so the download layout with the update
            // label appears even when an older copy is installed.
            currentFont = (Font) intent.getSerializableExtra("updateFont");
            downloadTV.setText(getString(R.string.update));
            currentFont.setLocalFont(false);
            isUpdate = true;
        } else if (intent.hasExtra("font")) {
            currentFont = (Font) intent.getSerializableExtra("font");
            downloadTV.setText(getString(R.string.download));

            // The passed font is searched among the local fonts by id. A match replaces
            // currentFont with the local instance, so its path and state come from the installed
            // copy.
            List<Font> localFonts = DataCenter.get().getLocalFonts();
            if (null == localFonts || localFonts.isEmpty()) {
                currentFont.setLocalFont(false);
            } else {
                // Each mismatch marks the passed font as not local, while a match swaps in the
                // local object and stops. The result is local exactly when some local font shares
                // the id.
                for (int i = 0; i < localFonts.size(); i++) {
                    Font localFont = localFonts.get(i);
                    if (currentFont.getFontId() == localFont.getFontId()) {
                        currentFont = localFont;
                        currentFont.setLocalFont(true);
                        break;
                    } else {
                        currentFont.setLocalFont(false);
                    }
                }
            }
        } else if (intent.hasExtra("fontIdNo")) {
            // Fetches the font by its id number, and initFontMessage then runs from the network
            // callback; an empty id loads nothing and the screen stays empty.
            String fontIdNo = intent.getStringExtra("fontIdNo");
            if (!TextUtils.isEmpty(fontIdNo)) {
                loadFontByFontIdNo(fontIdNo);
            }
            return;
        } else {
            fontMessageError();
        }
        initFontMessage();
    }

    /**
     * Toasts the error, opens MainActivity and finishes this screen.
     */
    private void fontMessageError() {
        Toast.makeText(FontPreviewActivity.this, getString(R.string.font_message_error), Toast.LENGTH_SHORT).show();
        toMainPage();
        finish();
    }

    private void toMainPage() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Posts to the font-by-number URL and parses the JSON reply. Only a status of success, with a
     * data object that Font.createOnlineBean turns into a font, reaches initFontMessage. A missing
     * status, a null bean or any exception shows a failure toast and keeps the screen open; any
     * other status toasts and finishes the screen.
     */
    private void loadFontByFontIdNo(String fontIdNo) {
        String url = UrlConstants.getFontMessageByFontNumUrl(fontIdNo);
        OkHttpUtils.post()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Toast.makeText(FontPreviewActivity.this, "该字体加载失败 o(>﹏<)o", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        try {
                            JSONObject rootObj = new JSONObject(s);
                            if (rootObj.has("status")) {
                                String status = rootObj.getString("status");
                                if ("success".equals(status)) {
                                    String dataObj = rootObj.getString("data");
                                    JSONObject jsonobject = new JSONObject(dataObj);
                                    // The online bean is matched against local fonts by id, as for
                                    // the font extra in initData, so an installed font opens in
                                    // the local layout.
                                    currentFont = Font.createOnlineBean(jsonobject);
                                    if (null != currentFont) {
                                        List<Font> localFonts = DataCenter.get().getLocalFonts();
                                        if (null != localFonts && !localFonts.isEmpty()) {
                                            for (int j = 0; j < localFonts.size(); j++) {
                                                Font localFont = localFonts.get(j);
                                                if (currentFont.getFontId() == localFont.getFontId()) {
                                                    currentFont = localFont;
                                                    currentFont.setLocalFont(true);
                                                    break;
                                                } else {
                                                    currentFont.setLocalFont(false);
                                                }
                                            }
                                        }
                                        initFontMessage();
                                    } else {
                                        Toast.makeText(FontPreviewActivity.this, "该字体加载失败 o(>﹏<)o", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(FontPreviewActivity.this, "该字体暂时退出字坛 o(>﹏<)o", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            } else {
                                Toast.makeText(FontPreviewActivity.this, "该字体加载失败 o(>﹏<)o", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(FontPreviewActivity.this, "该字体加载失败 o(>﹏<)o", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Rejects a null font, and a font of type 2 while UrlConstants reports support version 1,
     * through fontMessageError. It then derives the save path, optionally starts the download,
     * fills both fragments and picks the layout.
     */
    private void initFontMessage() {
        if (null == currentFont || (
                (currentFont.getFontType() == 2) && "1".equals(UrlConstants.getFontSupportVersion()))
                ) {
            fontMessageError();
            return;
        }
        // The file name is the MD5 of the URL, so the same URL always maps to the same file name.
        if (null != currentFont.getDownloadUr() && currentFont.getDownloadUr().startsWith("http")) {
            savePath = Constant.FOLDER_FONT + MD5Generate.getMD5Pass(currentFont.getDownloadUr()) + ".apk";
            currentFont.setFontLocalPath(savePath);
        }
        // download_start asks for an immediate download of a font that is not local. isPause false
        // means this call never pauses a download that is already running.
        if (getIntent().getBooleanExtra("download_start", false)) {
            if (!currentFont.isLocalFont()) {
                downloadOnClick(false);
            }
        }
        messageFragment.setData(currentFont);
        previewFragment.setData(currentFont);
        showBanner();
        if (currentFont.isLocalFont()) {
            showLocalFontUI();
            loadDownloadBanner(false);
            //加载本地管理字体预览图
            previewFragment.initFontPreviewImage(true);
        } else {
            // An online font may already have a downloader from an earlier visit. This screen
            // attaches as listener and calls notifyInfo. Status 1 or 2 then selects the
            // downloading layout, and any other status selects the paused one.
            downloader = manager.getDownloader(currentFont.getDownloadUr());
            previewFragment.initFontPreviewImage(false);
            if (null != downloader) {
                downloader.putListener(this);
                downloader.notifyInfo();
                int status = downloader.getLoadInfo().getStatus();
                if (status == 1 || status == 2) {
                    showDownloadingUI();
                } else {
                    showDownloadPauseUI();
                }
            } else {
                // No downloader exists for this URL yet, so only the plain download button is
                // shown.
                showOnlineFontUI();
            }
        }
        // The collected flag is read from default SharedPreferences keyed by font id, not taken
        // from the Font, and is written onto the font before the button is labelled.
        boolean iscollect = isCollect(currentFont);
        currentFont.setIsCollected(iscollect);
        updateCollectBtn();
    }

    /**
     * Loads the bottom banner from the CDN and does nothing at all when ads are ignored. isDown
     * true keeps banners at positions 1 and 2 (called from downloadFont); false keeps positions 3
     * and 4 (local font and finished download). One banner is picked and stored in recommendFonts
     * for the click handler.
     */
    private void loadDownloadBanner(boolean isDown) {
        if(AdsController.getInstance().hasIgnoreAds()){
            return;
        }
        // Cleared first, so a failed or empty response leaves no stale banner for the bottom ad
        // click.
        recommendFonts.clear();
        AppInfo appInfo = DataCenter.get().getAppInfo();
        String lang = DataCenter.get().getMainfestHelper().getLang();
        String channel = PackageHelper.getChannel();
        // The request carries the app version code, the manifest language and the channel; caching
        // is switched on for this client.
        retrofit2.Call<String> command = FontRetrofit.getInstance()
                .setBaseUrl(UrlConstants.CDN_HOST)
                .saveCache(true)
                .getRetrofit()
                .create(FontsService.class)
                .loadFontPreviewBanner("" + appInfo.getVersionCode(), lang, channel);
        command.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(retrofit2.Call<String> call, Response<String> response) {
                // A body of failed is handled like an unsuccessful reply: both go to the empty
                // onFailure and leave the banner image unchanged.
                if (response.isSuccessful() && !"failed".equals(response.body())) {
                    bottomAdBox.setVisibility(View.VISIBLE);
                    List<RecommendFont> bannerFonts = RecommendFont.createFontPreviewBanner(response.body());
                    String url = "";
                    List<RecommendFont> bannerPosFonts = new ArrayList<>();
                    RecommendFont basicFont;
                    if (null != bannerFonts && !bannerFonts.isEmpty()) {
                        for (int i = 0; i < bannerFonts.size(); i++) {
                            basicFont = bannerFonts.get(i);
                            int position = Integer.parseInt(basicFont.getBannerPosition());
                            if (isDown) {
                                if (position == 1 || position == 2) {
                                    bannerPosFonts.add(basicFont);
                                }
                            } else {
                                if (position == 3 || position == 4) {
                                    bannerPosFonts.add(basicFont);
                                }
                            }
                        }
                        SPHelper spHelper = DataCenter.get().getSpHelper();
                        // Defaults to 0, so on first use the 30 minute window has already expired
                        // and a fresh index is drawn.
                        long lastTime = 0;
                        try {
                            String spLastTime = spHelper.get(XMSpKey.LAST_FP_ADS_RANDOM, "0");
                            lastTime = Long.parseLong(spLastTime);
                        } catch (Exception e) {
                            // keep 0 when the stored value is not a number
                        }
                        int index;
                        // pick a new random banner every 30 minutes, otherwise reuse the stored one
                        if (System.currentTimeMillis() - lastTime > 1800000L) {
                            int size = bannerPosFonts.size();
                            Random random = new Random();
                            // nextInt needs a positive bound, so sizes 0 and 1 both use index 0;
                            // size 0 is caught later by the isEmpty check.
                            if (size > 1) {
                                index = random.nextInt(size);
                            } else {
                                index = 0;
                            }
                            spHelper.put(XMSpKey.LAST_FP_ADS_RANDOM, "" + System.currentTimeMillis());
                            spHelper.put(XMSpKey.LAST_FP_ADS_INDEX, index);
                        } else {
                            // The stored index is drawn again and stored when it no longer fits
                            // the list. Examples are index 3 when the server now returns two
                            // banners, or -1 when nothing was ever stored.
                            index = spHelper.get(XMSpKey.LAST_FP_ADS_INDEX, -1);
                            if (index >= bannerPosFonts.size() || index < 0) {
                                int size = bannerPosFonts.size();
                                Random random = new Random();
                                if (size > 1) {
                                    index = random.nextInt(size);
                                } else {
                                    index = 0;
                                }
                                spHelper.put(XMSpKey.LAST_FP_ADS_RANDOM, "" + System.currentTimeMillis());
                                spHelper.put(XMSpKey.LAST_FP_ADS_INDEX, index);
                            }
                        }
                        // With no banner at these positions, url stays empty and loadBannerImage
                        // shows the default image.
                        if (!bannerPosFonts.isEmpty()) {
                            recommendFonts.add(bannerPosFonts.get(index));
                            RecommendFont font = recommendFonts.get(0);
                            url = font.getBannerImgUrl();
                        }
                    }
                    // The response can arrive after the user has left, so the image is not loaded
                    // into a finishing activity.
                    if (!isFinishing()) {
                        loadBannerImage(bottomAdIV, url);
                    }
                } else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable t) {
            }
        });

    }

    /**
     * A null or empty URL shows the bundled default image; any other URL is loaded by
     * ImageLoaderHelper.
     */
    private void loadBannerImage(ImageView imageView, String strUrl) {
        if (null != strUrl && !"".equals(strUrl)) {
            ImageLoaderHelper.loadImage(imageView, strUrl, this);
        } else {
            imageView.setImageResource(R.drawable.default_image);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_online_font:
                // isPause true lets a tap on the download box pause a running download as well as
                // start or resume one.
                downloadOnClick(true);
                break;
            case R.id.btn_collect:
                // Collecting needs a logged-in account; otherwise the register flow opens and this
                // tap does nothing more.
                if (AccountInfo.isLogin()) {
                    onCollectClick();
                } else {
                    AccountInfo.register(this, false);
                }
                break;
            case R.id.bt_back:
                XMTracker.onEvent(this, "zh_SDK_backsdk");
                backSDK();
                break;
            case R.id.bt_stay:
                XMTracker.onEvent(this, "zh_SDK_stayFontmanager");
                // Stay leaves the SDK flow for the app's main page.
                toMainPage();
                finish();
                break;
            case R.id.bt_use:
                // Applying the font is delegated to FontUtil.changeFont, together with the launch
                // source.
                FontUtil.changeFont(currentFont, this, source);
                break;
            case R.id.bt_rewards:
                FontUtil.rewards(this);
                break;
            case R.id.iv_bottom_ad:
                // Without a loaded banner, a RecommendFont named default_root is passed so
                // BannerFilter still receives a banner.
                RecommendFont recommendFont;
                if (!recommendFonts.isEmpty()) {
                    recommendFont = recommendFonts.get(0);
                } else {
                    recommendFont = new RecommendFont();
                    recommendFont.setBannerName("default_root");
                }
                BannerFilter.clickBanner(this, recommendFont, "details");
                break;
        }
    }

    /**
     * Returns the font to the calling app. The font is turned into JSON and put in a font-scheme
     * data URI as the JSON parameter, with RESULT_OK. It finishes whenever the font has a local
     * path, even if JSON conversion failed, in which case no result is set. With no local path
     * nothing happens.
     */
    private void backSDK() {
        Intent intent = new Intent();
        if (null == currentFont) {
            return;
        }
        String localPath = currentFont.getFontLocalPath();
        if (null != localPath && !"".equals(localPath)) {
            JSONObject json = null;
            try {
                json = Font.toJSONObject(currentFont);
            } catch (JSONException e) {
                // The JSON error is reported only when DataCenter.controlError allows it.
                if(DataCenter.get().controlError()) {
                    XMTracker.reportError(this, e);
                }
            }
            if (null != json) {
                Uri uri = Uri.parse("font://download?JSON=" + json.toString());
                intent.setData(uri);
                setResult(RESULT_OK, intent);
            }
            finish();
        }
    }

    /**
     * Starts, pauses or resumes the current font's download. Checks run in order: a font must
     * exist, external storage must be available, there must be enough space, and a network
     * connection is needed. Each failed check shows an alert and stops.
     */
    private void downloadOnClick(boolean isPause) {
        if (null == currentFont) {
            fontMessageError();
            return;
        }
        downloader = manager.getDownloader(currentFont.getDownloadUr());
        if (!MemoryStatus.externalMemoryAvailable()) {
            ToastUtils.showAlert(getString(R.string.no_sdcard));
            return;
        }
        if (!FontUtil.isEnoughSpace()) {
            ToastUtils.showAlert(getString(R.string.sdcard_message));
            return;
        }
        if(!NetworkTools.isNetworkConnected(this)){
            ToastUtils.showAlert(getString(R.string.network_unavailable));
            return;
        }

        // At most three font downloaders may exist at once. A new download is refused at three or
        // more, while an existing one for this URL can still be paused or resumed. With three
        // queued and none for this URL, the queue-full toast appears.
        int currentQueue = manager.getDownloaderList(Font.class).size();
        if (null == downloader && currentQueue >= 3) {
            Toast.makeText(this, R.string.download_queue_is_full, Toast.LENGTH_SHORT).show();//下载队列已经满，请稍后再试
            return;
        }

        if (null == downloader) {
            boolean isFree = FontUtil.isCanDownload() || isUpdate || isFromSdk || currentFont.getFontId() == 87;
            LOG.e("isFree: " + isFree);
            LOG.e("isUpdate: " + isUpdate);
            LOG.e("currentFont.getFontId() == defaultId: " + (currentFont.getFontId() == 87));

            // No downloader exists for this URL, so a new one is created and started.
            downloadFont();
        } else {
            // Status 0, 1 or 2 pauses the download, but only when isPause is true. Any other
            // status resumes by starting the downloader looked up again by URL.
            int status = downloader.getLoadInfo().getStatus();
            if (status == 1 || status == 0 || status == 2) {
                if (isPause) {
                    showDownloadPauseUI();
                    manager.pause(downloader);
                    XMTracker.onEvent(this, "zh_click_pause_download_font");
                }
            } else {
                showDownloadingUI();
                manager.start(manager.getDownloader(currentFont.getDownloadUr()));
            }
        }
    }

    /**
     * Creates the downloader through DownloadFontHelper with type 1, or 2 for updates. It sets the
     * priority and download object, registers this screen as listener and starts it. The banner is
     * then switched to the download positions and the downloading layout shown. savePath comes
     * from initFontMessage.
     */
    protected void downloadFont() {
        XMTracker.downloadFont(this, currentFont.getFontName());
        XMTracker.onEvent(this, "zh_font_online_down", currentFont.getFontName());
        int downloadType = 1;
        if (isUpdate) {
            downloadType = 2;
        }
        downloader = fontManager.fetchDownloader(currentFont.getDownloadUr(), savePath, currentFont, downloadType, source);
        downloader.setPriority(2);
        CustomStatUtils.statisticsFont(this, source, "开始下载", currentFont.getFontName());
        if ("weixinback".equals(source)) {
            XMTracker.onEvent(this, "zh_source_weixinback", currentFont.getFontName());
        }

        // Same singleton as the manager field.
        DownloadManager manager = DownloadManager.getInstance();
        downloader.getLoadInfo().setDownloadObj(currentFont);
        downloader.putListener(this);
        manager.start(downloader);
        loadDownloadBanner(true);
        showBanner();
        showDownloadingUI();
    }

    @Override
    public void prepared(DownloadInfo downloadInfo) {
        showDownloadingUI();
    }

    @Override
    public void waited(DownloadInfo downloadInfo) {
        showDownloadPauseUI();
    }

    @Override
    public void processing(DownloadInfo downloadInfo) {
        // Progress below INIT_PROGRESS is raised to it, so the bar never looks empty once a
        // download is under way.
        if (downloadInfo.getPercent() < INIT_PROGRESS) {
            downloadPB.setProgress(INIT_PROGRESS);
        } else {
            downloadPB.setProgress(downloadInfo.getPercent());
        }
    }

    @Override
    public void paused(Downloader downloader, DownloadInfo downloadInfo) {
        showDownloadPauseUI();
    }

    @Override
    public void failed(Downloader downloader, DownloadInfo downloadInfo, int code) {
        // A failed download goes back to the download button so it can be tried again.
        showOnlineFontUI();
    }

    @Override
    public void successed(Downloader downloader, DownloadInfo downloadInfo) {
        // The download is counted, the font switches to the local layout, and the banner reloads
        // for the local positions 3 and 4.
        DownloadCountHelper.cacheDownload(currentFont);
        showLocalFontUI();
        //加载本地管理字体预览图
        previewFragment.initFontPreviewImage(true);
        loadDownloadBanner(false);
    }

    @Override
    public void canceled(Downloader downloader, DownloadInfo downloadInfo) {

    }

    /**
     * Downloading layout: pause icon shown, play icon and local box hidden, progress at least
     * INIT_PROGRESS.
     */
    private void showDownloadingUI() {
        downloadBox.setVisibility(View.VISIBLE);
        localBox.setVisibility(View.GONE);
        downloadTV.setBackgroundColor(Color.TRANSPARENT);
        pauseTV.setVisibility(View.VISIBLE);
        playTV.setVisibility(View.GONE);
        collectBtn.setVisibility(View.VISIBLE);
        if(AdsController.getInstance().hasIgnoreAds()){
            bottomAdBox.setVisibility(View.GONE);
        }else{
            bottomAdBox.setVisibility(View.VISIBLE);
        }
        if (downloadPB.getProgress() < INIT_PROGRESS) {
            downloadPB.setProgress(INIT_PROGRESS);
        }
        downloadTV.setText(R.string.font_downloading);//字体下载中
    }

    /**
     * Paused layout: play icon instead of pause. Progress is taken from the downloader's stored
     * percent when a downloader exists, but never drops below INIT_PROGRESS.
     */
    private void showDownloadPauseUI() {
        downloadBox.setVisibility(View.VISIBLE);
        localBox.setVisibility(View.GONE);
        downloadTV.setBackgroundColor(Color.TRANSPARENT);
        pauseTV.setVisibility(View.GONE);
        playTV.setVisibility(View.VISIBLE);
        if (downloader != null) {
            downloadPB.setProgress(downloader.getLoadInfo().getPercent());
        }
        collectBtn.setVisibility(View.VISIBLE);
        if(AdsController.getInstance().hasIgnoreAds()){
            bottomAdBox.setVisibility(View.GONE);
        }else{
            bottomAdBox.setVisibility(View.VISIBLE);
        }
        if (downloadPB.getProgress() < INIT_PROGRESS) {
            downloadPB.setProgress(INIT_PROGRESS);
        }
        downloadTV.setText(R.string.download_paused);//字体下载暂停
    }


    /**
     * The drawer content is opened only when ads are shown; with ads ignored only the banner box
     * is hidden and the drawer is left as it is.
     */
    private void showBanner() {
        if(AdsController.getInstance().hasIgnoreAds()){
            bottomAdBox.setVisibility(View.GONE);
        }else{
            drawerLayout.showContent();
            bottomAdBox.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Layout for a font not yet downloaded: neither icon shows, the download text gets the button
     * background, the drawer content is collapsed and the scroll view gets 65dp bottom padding.
     * The label follows isUpdate.
     */
    private void showOnlineFontUI() {
        downloadBox.setVisibility(View.VISIBLE);
        localBox.setVisibility(View.GONE);
        sdkBox.setVisibility(View.GONE);
        pauseTV.setVisibility(View.GONE);
        playTV.setVisibility(View.GONE);
        downloadTV.setBackgroundResource(R.drawable.download_bt_selector);
        drawerLayout.hideContent();
        scrollView.setPadding(0, 0, 0, DisplayUtil.dip2px(this,65));
        collectBtn.setVisibility(View.VISIBLE);
        downloadTV.setText(isUpdate ? R.string.update : R.string.download);//下载
    }

    /**
     * Local layout: shows the SDK box for SDK launches and the local box otherwise. It also hides
     * the download box and the collect button, and sets the bottom padding to 120dp when ads show,
     * 65dp when they are ignored.
     */
    private void showLocalFontUI() {
        currentFont.setLocalFont(true);
        if (isFromSdk) {
            sdkBox.setVisibility(View.VISIBLE);
            localBox.setVisibility(View.GONE);
        } else {
            localBox.setVisibility(View.VISIBLE);
            sdkBox.setVisibility(View.GONE);
        }
        downloadBox.setVisibility(View.GONE);
        if(AdsController.getInstance().hasIgnoreAds()){
            topAdLL.setVisibility(View.GONE);
            bottomAdBox.setVisibility(View.GONE);
            scrollView.setPadding(0, 0, 0, DisplayUtil.dip2px(this,65));
        }else{
            topAdLL.setVisibility(View.VISIBLE);
            bottomAdBox.setVisibility(View.VISIBLE);
            scrollView.setPadding(0, 0, 0, DisplayUtil.dip2px(this,120));
        }
        drawerLayout.showContent();
        // Built once with the top ad container; isShowSdkItem runs on every local display.
        if (null == sdkUtils) {
            sdkUtils = new SdkUtils(topAdLL, isCustomFont);
        }
        sdkUtils.isShowSdkItem();
        collectBtn.setVisibility(View.GONE);
    }

    /**
     * The button is disabled until FontCollectionHelper answers, so a second tap cannot start
     * another toggle. On success saveCollected runs before the flag flips, because it reads the
     * old flag: a collected font has its key removed, an uncollected one gets it set to true.
     */
    private void onCollectClick() {
        collectBtn.setEnabled(false);
        if (currentFont.isCollected()) {
            XMTracker.onEvent(this, "ch_font_collect_click", currentFont.getFontName());
            FontCollectionHelper.toggleCollection(currentFont, new FontCollectionHelper.FontCollectCallback() {
                @Override
                public void onResult(boolean isSuccess) {
                    collectBtn.setEnabled(true);
                    if (isSuccess) {
                        saveCollected(currentFont);
                        currentFont.setIsCollected(false);
                        updateCollectBtn();
                    } else {
                        Toast.makeText(FontPreviewActivity.this, R.string.uncollect_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            XMTracker.onEvent(this, "ch_font_uncollect_click", currentFont.getFontName());
            FontCollectionHelper.toggleCollection(currentFont, new FontCollectionHelper.FontCollectCallback() {
                @Override
                public void onResult(boolean isSuccess) {
                    collectBtn.setEnabled(true);
                    if (isSuccess) {
                        saveCollected(currentFont);
                        currentFont.setIsCollected(true);
                        updateCollectBtn();
                    } else {
                        Toast.makeText(FontPreviewActivity.this, R.string.collect_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    private void updateCollectBtn() {
        if (currentFont.isCollected()) {
            collectBtn.setText(R.string.collected);
        } else {
            collectBtn.setText(R.string.collect);
        }
    }

    /**
     * The key is the font id as text, so font 42 reads key 42; a missing key counts as not
     * collected.
     */
    private boolean isCollect(Font font) {
        SharedPreferences pr = PreferenceManager.getDefaultSharedPreferences(this);
        return pr.getBoolean(String.valueOf(font.getFontId()), false);
    }

    //保存收藏状态，key值为fontId，value为true
    private void saveCollected(Font font) {
        SharedPreferences pr = PreferenceManager.getDefaultSharedPreferences(this);
        //如果Font的状态为true则删除
        if (font.isCollected()) {
            pr.edit().remove(String.valueOf(font.getFontId())).apply();
        } else {
            SharedPreferences.Editor editor = pr.edit();
            editor.putBoolean(String.valueOf(font.getFontId()), true);
            editor.apply();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_fontpreview, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Home and title finish the screen; the share and mode items fall through to the superclass
     * call.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
            case android.R.id.title:
                finish();
                return true;
            case R.id.action_send:
                // Shares the preview fragment's view as an image.
                ShareWindow shareWindow = new ShareWindow(this, previewFragment.getView());
                shareWindow.setType(ShareWindow.ContentType.IMAGE);
                shareWindow.setAction("zh_font_preview_share");
                shareWindow.setMessage("字体管家", "换换字体换换心情");
                shareWindow.show();
                break;
            case R.id.action_changemode:
                replaceAdapterChoice();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Lets the user choose how fonts are applied. The choice is saved under FLASH_MODE, which also
     * preselects it next time, and is mapped to a font changer on the shared DeviceHelper. Choice
     * 0 sets none, 1 to 9 each install one changer, and some also set a device flag. The cases
     * follow the order of adapter_choices, so the array and this switch must change together.
     */
    private void replaceAdapterChoice() {
        final DeviceHelper deviceHelper = DataCenter.get().getDeviceHelper();
        int index = SPHelper.getInstance().get(XMSpKey.FLASH_MODE, 0);
        new MaterialDialog.Builder(this)
                .title(R.string.leftmenu_flash_mode)
                .items(R.array.adapter_choices)
                .itemsCallbackSingleChoice(index, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        SPHelper.getInstance().put(XMSpKey.FLASH_MODE, which);
                        switch (which) {
                            case 0:
                                deviceHelper.setChangefont(null);
                                break;
                            case 1:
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
                        // Returning true accepts the selection as soon as it is made.
                        return true;
                    }
                })
                .positiveText(R.string.ok)
                .show();
    }

    @Override
    protected void onDestroy() {
        // Detaches this screen from the shared downloader so it no longer calls into a destroyed
        // activity.
        if (downloader != null) {
            downloader.removeListener(this);
        }
        // The layout fragments are removed with commitAllowingStateLoss, because state may already
        // be saved by the time onDestroy runs.
        getSupportFragmentManager().beginTransaction().remove(messageFragment)
                .remove(previewFragment).commitAllowingStateLoss();
        scrollView.removeAllViews();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume logs a page access event with this class's simple name and resumes the Umeng
        // session; onPause pauses it.
        String activityName = getClass().getSimpleName();
        Map<String, String> params = new HashMap<String,String>();
        params.put("activity",activityName);
        XMTracker.onEvent(this,"zh_page_access",params,1);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
