/*
 * Holds shared string keys, broadcast action names, integer result codes and file system paths,
 * and works out during class initialisation which external storage root the font folders live
 * under. checkAndReplaceEmulatedPath rewrites emulated storage paths into the sdcard form.
 * getAllSDPath picks a writable storage root and falls back to scanning the mount table. Because
 * FOLDER_FONT and several other static fields call getAllSDPath in their initialisers, the first
 * use that initialises this class runs that storage probe and may start a shell command.
 */
package com.torberio.font.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Constant {

    /**
     * The text of each key is what gets compared or stored, so editing a value changes behaviour
     * while renaming the field does not.
     */
    public static final String RECOMEND_ALL = "all";
    public static final String RECOMEND_NEW = "new";
    public static final String RECOMEND_HOT = "hot";

    public static final String WEBVIEW_URL = "url";
    public static final String WEBVIEW_FONT = "font";
    /**
     * Unlike the surrounding key names, this one holds a file suffix.
     */
    public static final String WEBVIEW_DOWN_MP3 = ".mp3";
    public static final String WEBVIEW_HELP = "help";
    public static final String WEBVIEW_TITLE = "title";
    public static final String WEBVIEW_SHARE = "share";
    public static final String WEBVIEW_ADS_DOWNLOAD_INNER = "ads_download";
    public static final String WEBVIEW_JUMP = "jump";
    public static final String WEBVIEW_ADS = "ads";

    public static final String ROOT_MESSAGE = "root_message";
    public static final String SAMSUNG_PACKAGENAME = "com.monotype.android.font.foundation";

    /**
     * A relative path with no leading slash, unlike FOLDER_SOFTWARE_RING, which is built from the
     * probed storage root.
     */
    public static final String LOCAL_FOLDER_SOFTWARE_RING = "sdcard/font/ring";

    private static String CD_S_SdcardPath = "";
    /**
     * These two strings are the replacement pair for checkAndReplaceEmulatedPath; the emulated
     * form keeps its trailing slash, so the digit after it joins sdcard directly.
     */
    public static final String CT_S_Sdcard_Sign_Storage_sdcard = "storage/sdcard";
    public static final String CT_S_Sdcard_Sign_Storage_emulated = "storage/emulated/";

    public static final String CLAER_MANAGER_PACKGE_NAME = "com.tencent.qqpimsecure";
    public static final String URL_CLEAR_MANAGER = "http://mmgr.myapp.com/myapp/gjbig/packmanage/1/2/tmm_106039.apk";

    public static final String SYSTEM_FONT_EN_14 = "/system/fonts/Roboto-Regular.ttf";

    /**
     * Returns str unchanged unless it contains storage/emulated/ followed by one or two digits; in
     * that case every literal storage/emulated/ is replaced, so /storage/emulated/0/font becomes
     * /storage/sdcard0/font.
     */
    public static String checkAndReplaceEmulatedPath(String str) {
        Pattern pattern = Pattern.compile("/?storage/emulated/\\d{1,2}");
        Matcher matcher = pattern.matcher(str);
        if (matcher.find()) {
            String result = str.replace(CT_S_Sdcard_Sign_Storage_emulated,
                    CT_S_Sdcard_Sign_Storage_sdcard);
            return result;
        } else {
            return str;
        }
    }

    /**
     * Returns the primary external storage path when it is non-empty and writable. Otherwise it
     * runs mount and returns the mount point of the first vfat or sdcardfs line whose directory is
     * writable; it returns an empty string if no line qualifies.
     */
    public static String getAllSDPath() {

        String mPrimaryStorage = Environment.getExternalStorageDirectory().getAbsolutePath();

        if (!TextUtils.isEmpty(mPrimaryStorage) && new File(mPrimaryStorage).canWrite()) {
            return mPrimaryStorage;
        } else {
            Process p = null;
            InputStream is = null;

            StringBuilder out = new StringBuilder(mPrimaryStorage);

            try {
                ProcessBuilder builder = new ProcessBuilder();
                builder.command("mount");
                builder.redirectErrorStream(true);
                p = builder.start();
                is = p.getInputStream();
                byte[] bytes = new byte[1024];
                int count;
                // The output is read before waiting, so a full pipe cannot stall the command.
                while (-1 != (count = is.read(bytes))) {
                    out.append(new String(bytes, 0, count));
                }
                // Any exception in this block is only printed, and the lines read up to that point
                // are still parsed below.
                p.waitFor();
                is.close();
                p.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
            String[] allsdcard = out.toString().split("\n");
            for (String sdcard : allsdcard) {
                // The spaces around each file system name keep it from matching inside a longer
                // word in the same line.
                if (-1 != sdcard.indexOf(" vfat ") || -1 != sdcard.indexOf(" sdcardfs ")) {
                    String[] pathArr = sdcard.split("\\s");
                    // Splitting on each single whitespace character gives empty tokens where
                    // spaces repeat, so an empty second token is skipped; in /dev/fuse /mnt/sdcard
                    // sdcardfs rw 0 0 the second token is /mnt/sdcard.
                    if (pathArr.length > 1 && !"".equals(pathArr[1])) {
                        File f = new File(pathArr[1]);
                        if (f.canWrite()) {
                            return pathArr[1];
                        }
                    }
                }
            }
            // An empty result makes FOLDER_FONT resolve to /font/ at the file system root.
            return "";
        }
    }

    /**
     * Evaluated once during class initialisation, so a card mounted later does not change it; with
     * a writable primary root of /storage/emulated/0 it becomes /storage/emulated/0/font/.
     */
    public static final String FOLDER_FONT = getAllSDPath() + "/font/";

    /**
     * Fields built from FOLDER_FONT must be declared after it, since static initialisers run in
     * textual order.
     */
    public static final String BACKUP_FONT_DIR = FOLDER_FONT + "backup/";

    /**
     * These system font paths are fixed absolute paths under /system/fonts/ and do not depend on
     * the storage probe.
     */
    public static final String SYSTEM_MARSHMALLOWFONT = "/system/fonts/NotoSansSC-Regular.otf";

    public static final String SYSTEM_FONT_DIR = "/system/fonts/";

    public static final String SYSTEM_FONT_ZH = "/system/fonts/DroidSansFallback.ttf";

    public static final String SYSTEM_FONT_EN_CONDENSED = "/system/fonts/RobotoCondensed-Regular.ttf";

    public static final String SYSTEM_FONT_EN = "/system/fonts/DroidSans.ttf";

    public static final String SYSTEM_FONT_EN_DRCOIDSANSMONO = "/system/fonts/DroidSansMono.ttf";

    public static final String SYSTEM_FONT_FangZhengLTH = "/system/fonts/FangZhengLTH.ttf";

    public static final String STSTEM_MEDIUM = "/system/fonts/Roboto-Medium.ttf";

    public static final String STSTEM_HI_FONT = "/system/fonts/hifont.ttf";

    public static final String STSTEM_HI_EOMJIFONT = "/system/fonts/HiEmoji.ttf";

    public static final String HIFONT_FLIPFONT_PREFIX = "com.monotype.android.font.custom";

    public static final String FLIPFONT_PREFIX = "com.monotype.android.font.fontpack.flipfont";

    public static final String ACTION_LOAD_DEFAULT_FONT_FINISH = "loadDefaultFontFinish";
    public static final String ACTION_LOAD_SD_FONT_FINISH = "loadSdFontFinish";
    public static final String ACTION_LOAD_LOCAL_FONT_FINISH = "loadLocalFontFinish";
    public static final String ACTION_DELETE_FONT = "deleteFontFinish";
    public static final String ACTION_CHANGE_LANGUAGE = "changeLanguage";
    public static final String ACTION_NEEDUPDATE_CHANGE = "downloadUpdateFontFinish";
    public static final String ACTION_DOWNLOAD_FONT_CHANGE = "downloadFontChange";
    public static final String ACTION_FONT_ONLINE_DOWNLOADSUCCESS = "com.example.font.action.ONLINEFONTSUCCESS";

    public static final String DEFAULT_FONT_SAVE_TOCACHE = "default_font";
    public static final int CUSTOMFONTID = -10;
    public static final int DEFAULT_FONT_ID = -1;

    /**
     * Plain int codes whose meaning comes only from the code that sends and compares them; the
     * values are not contiguous.
     */
    public static final int INSTALL_FONT_SUCCESS = 2;
    public static final int INSTALL_FONT_FAILED = 3;
    public static final int INSTALL_ZH_FONT_SUCCESS = 4;
    public static final int INSTALL_EN_FONT_SUCCESS = 5;
    public static final int INSTALL_MEMORY_NOT_ENOUGH = 6;
    public static final int ZIP_MIUI_FONT_SUCCESS = 7;
    public static final int ZIP_MIUI_FONT_FAILED = 8;
    public static final int INSTALL_FONT_FAILED_RESTORE_DEFALUT = 16;
    public static final int INSTALL_FONT_FAILED_RESTORE_ZH_DEFALUT = 17;
    public static final int INSTALL_FONT_FAILED_RESTORE_EN_DEFALUT = 18;
    public static final int ZIP_HUAWEI_FONT_SUCCESS = 23;
    public static final int ZIP_HUAWEI_FONT_FAILED = 24;
    public static final int RECORVER_FONT_TIPS = 31;

    public static final int HAS_ROOT_SUCCESS = 19;
    public static final int HAS_ROOT_FAIL = 20;

    public static final int HAS_NOEOUGH_MEMORY = 23;
    public static final int HAS_NOEOUGH_MEMORY_X2 = 24;
    public static final int HAS_NOEOUGH_MEMORY_SYSTEM = 25;
    public static final int HAS_EOUGH_MEMORY = 26;

    public static final int RECORVER_FONT_SUCCESS = 29;
    public static final int RECORVER_FONT_FAILED = 30;

    public static final int INSTALL_SA_FONT_SUCCESS = 14;
    public static final int INSTALL_SA_FONT_FAILED = 15;

    /**
     * Each of these is only a path string under FOLDER_FONT, and nothing in this class creates the
     * directories.
     */
    public static final String FOLDER_CUSTOM_STATISTIS = FOLDER_FONT + "statistis/";
    public static final String FOLDER_HISTORY_FONT = FOLDER_FONT + "/history/";
    /**
     * This field, and the other roots that call getAllSDPath directly, rerun the storage probe,
     * and each run may start another mount command.
     */
    public static final String FOLDER_MIUI_SYSTEM_FONT = getAllSDPath() + "/MIUI/theme/";
    public static final String FOLDER_MIUI_TEMP = FOLDER_FONT + "miui/";
    public static final String HUAWEI_THEME = getAllSDPath() + "/HWThemes/";
    public static final String FOLDER_CACHE = FOLDER_FONT + "cache/";
    public static final String FOLDER_TEMPFONT = FOLDER_FONT + "tempfont/";
    public static final String FOLDER_SOFTWARE = FOLDER_FONT + "software/";
    public static final String FOLDER_SOFTWARE_RING = FOLDER_FONT + "ring/";

    public static final String SOFTWARE_TYPE_KEY = "software_type";

    public static final int SOFTWARE_TYPE_ADAPTER = 0;
    public static final int SOFTWARE_TYPE_ROOT = 1;
    public static final int SOFTWARE_TYPE_MORE = 2;

    public static final String QIKU_FONT = getAllSDPath() + "/360OS/coolshow/font";

    public static final String ACTIVITY_BAIDU = "com.baidu.thememanager.ui.OpenThemeActivity";
    public static final String PACKAGE_BAIDU = "com.baidu.thememanager.ui";

    public static final String ACTIVITY_MIUI = "com.android.thememanager.ThemeResourceTabActivity";
    public static final String PACKAGE_MIUI = "com.android.thememanager";

    public static final String ACTIVITY_HUAWEI_3C = "com.huawei.android.thememanager.font.FontManagerActivity";
    public static final String PACKAGE_HUAWEI_3C = "com.huawei.android.thememanager";

    public static final String ACTIVITY_HUAWEI_P = "com.huawei.android.thememanager.HwThemeManagerActivity";
    public static final String PACKAGE_HUAWEI_P = "com.huawei.android.thememanager";

    /**
     * Drawn once per class initialisation from a fresh Random, so it is a non-negative int below
     * Integer.MAX_VALUE that can differ from one process run to the next.
     */
    public static final int GUIDE_ACTIVITY_TAOBAO_ID = new Random().nextInt(Integer.MAX_VALUE);

    // ===============================> 语言分类标识
    public static final String LANG_OTHERS = "other";


    /**
     * Together with ONLINE_DOWNLOAD_FLAG as 1 and UPDATE_DOWNLOAD_FLAG as 2, this gives three
     * distinct download flags.
     */
    public static final int DEFAULT_DOWNLOAD_FLAG = 3;


    public static final int ONLINE_DOWNLOAD_FLAG = 1;

    public static final int UPDATE_DOWNLOAD_FLAG = 2;

    public static final int INSTALL_HUAWEI_SUCCESS = 21;
    public static final int INSTALL_HUAWEI_FAILED = 22;

    public static  final int RACOMEND_LIST_TYPE = 1;

    public static final int RECOMMEND_BANNER_TYPE = 4;


    /**
     * Returns an address fixed in the code rather than one read from configuration.
     */
    public static String getHelpUrl() {
        return "http://cdn.example/html/help_zh.html";
    }
}
