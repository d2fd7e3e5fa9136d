/*
 * Acts as a process-wide singleton holding app state: cached lists of installed, custom and
 * updatable fonts, helper objects, local ad entries and readers of remote configuration. init must
 * run once with the application before get, which otherwise throws. Installed fonts are scanned
 * from .meta files on external storage, kept only when their files are present, and sorted by the
 * device language; custom fonts are built from user font files by reading their TTF name.
 * syscUserInfo refreshes the stored user from the server, and the config readers parse a JSON
 * string fetched by key, falling back to a default when it is empty or malformed.
 */
package com.torberio.font.data;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.onlineconfig.OnlineConfigAgent;
import com.torberio.font.FontApp;
import com.torberio.font.base.AppInfo;
import com.torberio.font.controller.CampaignController;
import com.torberio.font.controller.EnLocalFontComparator;
import com.torberio.font.controller.JaLocalFontComparator;
import com.torberio.font.controller.KoLocalFontComparator;
import com.torberio.font.controller.LocalFontComparator;
import com.torberio.font.data.bean.Font;
import com.torberio.font.data.bean.UserObject;
import com.torberio.font.data.model.LocalAds;
import com.torberio.font.helper.ManifestHelper;
import com.torberio.font.helper.PackageHelper;
import com.torberio.font.proxy.DBProxy;
import com.torberio.font.utils.ArrayUtils;
import com.torberio.font.utils.Constant;
import com.torberio.font.utils.FileUtils;
import com.torberio.font.utils.FontFileModel;
import com.torberio.font.utils.JsonUtils;
import com.torberio.font.utils.MemoryStatus;
import com.torberio.font.utils.SPHelper;
import com.torberio.font.utils.TTFParser;
import com.torberio.module.tracker.XMTracker;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class DataCenter {

    /**
     * Set once by init and returned by get; stays null until init runs.
     */
    private static DataCenter instance;
    private FontApp fontApp;

    /**
     * Null until initLocalFonts or setLocalFonts fills it, so getLocalFonts can return null before
     * loading.
     */
    private List<Font> localFonts = null;
    private List<Font> customFonts = null;
    /**
     * Starts as an empty list, unlike the two font lists above, and setNeedUpdateFonts replaces it
     * as a whole.
     */
    private List<Font> needUpdateFonts = new ArrayList<>();
    private DeviceHelper deviceHelper;
    private AppInfo appInfo;

    private SPHelper spHelper;
    private ManifestHelper mainfestHelper;

    /**
     * While this list is empty, getAdsList loads the bundled ads file.
     */
    private List<LocalAds> mAdsList = new ArrayList<>();


    /**
     * Private, so init is the only way to build an instance, which keeps one per process.
     */
    private DataCenter(FontApp fontApp) {
        this.fontApp = fontApp;
        spHelper = SPHelper.getInstance(fontApp);
        deviceHelper = new DeviceHelper();
        mainfestHelper = new ManifestHelper(fontApp);
    }

    /**
     * Throws a RuntimeException instead of returning null when init was never called.
     */
    public static DataCenter get() {
        if (instance == null) {
            throw new RuntimeException("Please invoke DataCenter.init(application) before use this!");
        }
        return instance;
    }

    public DeviceHelper getDeviceHelper() {
        return deviceHelper;
    }


    public SPHelper getSpHelper() {
        return spHelper;
    }

    public ManifestHelper getMainfestHelper() {
        return mainfestHelper;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public List<Font> getLocalFonts() {
        return localFonts;
    }

    public List<Font> getCustomFonts() {
        return customFonts;
    }

    /**
     * Double-checked: the outer null test skips locking once fonts are loaded, and the inner test
     * stops a thread that waited on the lock from scanning a second time. After loading, a
     * broadcast with action loadLocalFontFinish tells receivers the list is ready.
     */
    public void initLocalFonts() {
        if (localFonts == null) {
            synchronized (this) {
                if (localFonts != null) {
                    return;
                }
                // get() returns this same singleton, so the scan runs on this instance.
                localFonts = get().loadLocalFonts();
                Intent intent = new Intent();
                intent.setAction("loadLocalFontFinish");
                fontApp.sendBroadcast(intent);
            }
        }
    }

    public void setLocalFonts(List<Font> localFonts) {
        this.localFonts = localFonts;
    }

    public void setCustomFonts(List<Font> customFonts) {
        this.customFonts = customFonts;
    }

    public List<Font> getNeedUpdateFonts() {
        return needUpdateFonts;
    }

    public void setNeedUpdateFonts(List<Font> needUpdateFonts) {
        this.needUpdateFonts = needUpdateFonts;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; later calls do
     * nothing, even when given a different application.
     */
    public synchronized static void init(FontApp fontApp) {
        if (instance == null) {
            instance = new DataCenter(fontApp);
            // instance is assigned before this setup runs, so a DataCenter.get() made during the
            // setup returns it instead of throwing.
            instance.init();
        }
    }

    private void init() {
        // Other code reads the device id through getAppInfo, as isMe in AccountInfo does, so
        // AppInfo is created here first.
        appInfo = AppInfo.getInstance(fontApp);
        CampaignController.getInstance(fontApp);
        UrlConstants.refineConfig();
    }

    /**
     * Does nothing unless a user row exists; otherwise it sends two independent POSTs carrying uid
     * and signature, and both callbacks change the same user object captured here before writing
     * it back.
     */
    public void syscUserInfo() {
        if (AccountInfo.isLogin()) {
            final UserObject user = AccountInfo.getUserInfo();
            OkHttpUtils
                    .post()
                    .url(UrlConstants.getHostAddress() + "/user/score/checking")
                    .addParams("uid", user.getUid())
                    .addParams("signature", user.getSignature())
                    .build()
                    .execute(new StringCallback() {
                        // The onError bodies are empty, so a network failure leaves the stored
                        // user unchanged.
                        @Override
                        public void onError(Call call, Exception e, int id) {

                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                JSONObject object = new JSONObject(response);
                                // optInt returns 0 when errorCode is absent, so a missing code
                                // sets hasSign to false; any other code, for example 1, sets it to
                                // true.
                                int errorCode = object.optInt("errorCode");
                                if (errorCode == 0) {
                                    user.setHasSign(false);
                                } else {
                                    user.setHasSign(true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Runs even when the response is not JSON, so the user row is
                                // rewritten with whatever hasSign holds at that moment.
                                DBProxy.update(user);
                            }
                        }
                    });

            OkHttpUtils
                    .post()
                    .url(UrlConstants.getHostAddress() + "/user/info/view")
                    .addParams("uid", user.getUid())
                    .addParams("signature", user.getSignature())
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {

                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                JSONObject object = new JSONObject(response);
                                int errorCode = object.optInt("errorCode");
                                // getJSONObject throws when data is absent, so that case goes to
                                // the catch and nothing is saved.
                                if (errorCode == 0 && object.getJSONObject("data") != null) {
                                    JSONObject data = object.getJSONObject("data");
                                    user.setNickname(data.optString("nickName"));
                                    user.setFigure_url(data.optString("figureUrl"));
                                    user.setScores(data.optInt("scores"));
                                    String signature = data.optString("signature");
                                    // optString yields "" when the field is missing
                                    if (!TextUtils.isEmpty(signature)) {
                                        user.setSignature(signature);
                                    }
                                    DBProxy.update(user);
                                } else if (errorCode == 20002) {
                                    AccountInfo.loginOut(FontApp.getInstance());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    public void saveFontJsonStr(Font font, String jsonStr) {
        Font.saveJson2Local(font, jsonStr);
    }

    /**
     * Loads from the bundled asset only while the list is empty. A null list set through
     * setAdsList is returned as null and never reloaded, and an asset that parses to no entries is
     * read again on every call.
     */
    public List<LocalAds> getAdsList() {
        if (mAdsList != null && mAdsList.isEmpty()) {
            String adsStr = FileUtils.getStrFromAssets(FontApp.getAppContext(), DefaultLocalData.ADS_PATH);
            mAdsList = (List) JsonUtils.jsonToBeanList(adsStr, LocalAds.class);
        }
        return mAdsList;
    }

    public void setAdsList(List<LocalAds> adsList) {
        this.mAdsList = adsList;
    }

    // ===============================================  load data  ================================================

    public List<Font> loadLocalFonts() {
        // Without external storage, returns an empty list at once, without creating the folder or
        // sorting.
        List<Font> tmpFont = new ArrayList<>();
        if (!MemoryStatus.externalMemoryAvailable()) {
            return tmpFont;
        }
        try {
            File fontfolder = new File(Constant.FOLDER_FONT);
            // Creates the font folder when it is missing, so a fresh install scans an empty
            // directory; mkdir creates only the last level.
            if (!fontfolder.exists()) {
                fontfolder.mkdir();
            }
            // Only files ending in .meta are read, and only their first line, which
            // Font.createLocalBean turns into a bean.
            File[] fonts = fontfolder.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.endsWith(".meta");
                }
            });
            int count = fonts.length;
            for (int i = 0; i < count; i++) {
                File metaFile = fonts[i];
                BufferedReader br = null;
                try {
                    br = new BufferedReader(new FileReader(metaFile));
                    String line = br.readLine();
                    if (line != null) {
                        Font tmpBean = Font.createLocalBean(line);
                        if (tmpBean != null) {
                            File localFile = new File(tmpBean.getFontLocalPath());
                            File local = new File(tmpBean.getZhLocalPath());
                            File en = new File(tmpBean.getEnLocalPath());
                            // A bean is kept only when the font file exists and at least one of
                            // its zh or en local paths exists.
                            if (localFile.exists() && (local.exists() || en.exists())) {
                                tmpFont.add(tmpBean);
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failure in one meta file is logged and tracked, and the loop moves on to
                    // the next file.
                    e.printStackTrace();
                    XMTracker.onEvent(fontApp, "parse_local_list_exception", e.getMessage());
                } finally {
                    // The reader is closed in finally, so a parse failure does not leave the file
                    // open.
                    if (br != null) {
                        try {
                            br.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            XMTracker.onEvent(fontApp, "parse_local_list_exception", e.getMessage());
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A failure outside a single file, such as listFiles returning null so that
            // fonts.length throws, ends the scan; the fonts gathered so far are still sorted and
            // returned.
            e.printStackTrace();
            XMTracker.onEvent(fontApp, "parse_local_list_exception", e.getMessage());
        }
        try {
            // The comparator depends on the default locale's language: zh or tw use
            // LocalFontComparator, ko and ja have their own, and anything else, for example fr,
            // uses the English one.
            if ("zh".equals(Locale.getDefault().getLanguage()) || "tw".equals(Locale.getDefault().getLanguage())) {
                Collections.sort(tmpFont, new LocalFontComparator());
            } else if ("ko".equals(Locale.getDefault().getLanguage())) {
                Collections.sort(tmpFont, new KoLocalFontComparator());
            } else if ("ja".equals(Locale.getDefault().getLanguage())) {
                Collections.sort(tmpFont, new JaLocalFontComparator());
            } else {
                Collections.sort(tmpFont, new EnLocalFontComparator());
            }
        } catch (Exception e) {
            e.printStackTrace();
            XMTracker.onEvent(fontApp, "parse_local_list_exception", e.getMessage());
        }
        return tmpFont;
    }


    /**
     * Marks the file model for refresh before reading, so getFileList reflects the current files.
     * Any exception returns the fonts built so far, and without external storage the list is
     * empty.
     */
    public List<Font> loadCustomFonts() {
        List<Font> resultList = new ArrayList<>();
        if (MemoryStatus.externalMemoryAvailable()) {
            try {
                FontFileModel fontFileModel = FontFileModel.getInstance();
                fontFileModel.taggedAsNeedRefresh();
                List<File> list = FontFileModel.getInstance().getFileList();
                for (File file : list) {
                    resultList.add(getFontByFile(file));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resultList;
    }

    /**
     * Builds a bean from a bare font file: the name is the parsed TTF font name, or the file name
     * when parsing throws or yields an empty name.
     */
    public static Font getFontByFile(File file) {

        Font tempFont = new Font();
        // id used for user-supplied font files
        tempFont.setFontId(-10);

        TTFParser parser = new TTFParser();
        String path = file.getAbsolutePath();
        try {
            parser.parse(path);
            String name=parser.getFontName();
            if(TextUtils.isEmpty(name)){
                tempFont.setFontName(file.getName());
            }else{
                tempFont.setFontName(name);
            }
        } catch (IOException e) {
            e.printStackTrace();
            tempFont.setFontName(file.getName());
        }

        // The thumbnail, zh and en paths all point to the font file itself.
        tempFont.setThumbnailLocalPath(path);
        tempFont.setFontSize(file.length());
        tempFont.setZhLocalPath(file.getAbsolutePath());
        tempFont.setEnLocalPath(file.getAbsolutePath());

        // 1048576 bytes is 1 MiB, so a 2 MiB file gets language 0 and a 300 KiB file gets 2.
        if (file.length() >= 1048576) {
            tempFont.setLanguage(0);
        } else {
            tempFont.setLanguage(2);
        }
        return tempFont;
    }

    // remote config
    public boolean controlError(){
        // Reads debug_show_error, whose JSON must hold a boolean isShorror; malformed text or a
        // missing key makes the parser or getBoolean throw JSONException, which leaves false.
        String controlStr = getConfigParams(fontApp, "debug_show_error");
        boolean isError=false;
        try {
            JSONObject jsonObject = new JSONObject(controlStr);
            isError = jsonObject.getBoolean("isShorror");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isError;
    }

    /**
     * banner 1.5替换
     */
    public boolean isReplaceBanner1_5(){
        // An empty config returns false without parsing; otherwise the replace flag defaults to
        // false when absent.
        String config = getConfigParams(fontApp, "banner1_5_config");
        boolean replace = false;
        if(!TextUtils.isEmpty(config)){
            try {
                JSONObject jsonObject = new JSONObject(config);
                replace = jsonObject.optBoolean("replace",false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return replace;
    }

    /**
     * 用来替换其他的 通过配置
     */
    public boolean getReplaceConfig(String key){
        // Same rule as isReplaceBanner1_5 for any key; for example, {"replace":true} returns true.
        String config = getConfigParams(fontApp, key);
        boolean replace = false;
        if(!TextUtils.isEmpty(config)){
            try {
                JSONObject jsonObject = new JSONObject(config);
                replace = jsonObject.optBoolean("replace",false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return replace;
    }

    /**
     * 根据传入的key来判断是否展示
     */
    public boolean isShowConfig(String key){
        // Reads the show flag from the key's JSON, and gives false when the config is empty,
        // malformed or lacks the flag.
        String config = getConfigParams(fontApp, key);
        boolean isShow = false;
        if(!TextUtils.isEmpty(config)){
            try {
                JSONObject jsonObject = new JSONObject(config);
                isShow = jsonObject.optBoolean("show",false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isShow;
    }

    /**
     * 是否需要展示积分墙功能
     */
    public boolean isShowJiFenQiang(){
        // Returns true unless the config's channel field equals one specific channel name; an
        // empty or malformed config leaves channelStr empty, so the feature is shown.
        String controlStr = getConfigParams(fontApp, "channel_not_show_jfq");
        String channelStr = "";
        if(!TextUtils.isEmpty(controlStr)){
            try {
                JSONObject jsonObject = new JSONObject(controlStr);
                channelStr = jsonObject.optString("channel","");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(channelStr.equals("taobao")){
            return false;
        }
        return true;
    }


    /**
     * 接入锁屏广告的线上配置
     */
    public  boolean isOpenLockScreenAd(String key){
        // Returns true only when open is the string "true" and the comma-separated channel list
        // contains this build's channel from PackageHelper; optString also turns a JSON boolean
        // true into "true".
        String controlStr = getConfigParams(fontApp, key);
        boolean show  = false;
        if (!TextUtils.isEmpty(controlStr)) {
            try {
                JSONObject object = new JSONObject(controlStr);
                String channels = object.optString("channel");
                String open = object.optString("open");
                if ("true".equals(open) && !TextUtils.isEmpty(channels)) {
                    // split does not trim, so "a, b" yields " b" and a channel named b would not
                    // match; any index other than -1 counts as a match.
                    String[] split = channels.split(",");
                    if (split.length > 0) {
                        int index = ArrayUtils.getIndex(split, PackageHelper.getChannel());
                        if (index != -1) {
                            show = true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return show;
    }


    /**
     * 判断某个渠道的某个广告位是否展示
     * 配置格式: {"open":"true","channel":"渠道1,渠道2"}
     * @param key 广告位配置的key
     */
    public  boolean isOpenAdByChannel(String key){
        // Same logic as isOpenLockScreenAd: with {"open":"true","channel":"x,y"} and this build's
        // channel y, the index is 1 and the result is true.
        String controlStr = getConfigParams(fontApp, key);

        boolean show = false;
        if (!TextUtils.isEmpty(controlStr)) {
            try {
                JSONObject object = new JSONObject(controlStr);
                String channels = object.optString("channel");
                String open = object.optString("open");

                if ("true".equals(open) && !TextUtils.isEmpty(channels)) {
                    String[] split = channels.split(",");
                    if (split.length > 0) {
                        int index = ArrayUtils.getIndex(split, PackageHelper.getChannel());
                        if (index != -1) {
                            show = true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return show;
    }


    /**
     * 是否展示系统广告
     */
    public  boolean isShowSystemAd() {
        // An empty config hides the ad, but a config without systemAdShow shows it, because
        // optBoolean defaults to true; {"systemAdShow":false} hides it.
        String controlStr = getConfigParams(fontApp, "is_show_system_ad");
        boolean isShow = false;

        if (!TextUtils.isEmpty(controlStr)) {
            try {
                JSONObject object = new JSONObject(controlStr);
                isShow = object.optBoolean("systemAdShow", true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isShow;
    }


    /**
     * 是否展示冉时广告
     */
    public  boolean isShowRanshiAd() {
        // Same rule as isShowSystemAd for the key ranshiAdShow: an empty config gives false, and a
        // config without the key gives true.
        String controlStr = getConfigParams(fontApp, "is_show_ranshiAd");
        boolean isShow = false;
        if (!TextUtils.isEmpty(controlStr)) {
            try {
                JSONObject object = new JSONObject(controlStr);
                isShow = object.optBoolean("ranshiAdShow", true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isShow;
    }


    /**
     * 友盟配置
     */
    public static String getConfigParams(Context context,String key){
        // Fetches the string for the key from Umeng's online config agent; every reader above
        // except controlError checks for empty text before parsing it.
        return OnlineConfigAgent.getInstance().getConfigParams(context, key);
    }


    public void clearCache() {

    }

}
