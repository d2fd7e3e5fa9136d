/*
 * Collects device, network, locale and package details once into a process-wide singleton that the
 * rest of the app reads through getters. The private constructor does the work in a fixed order.
 * It reads package and version data first, then builds the persistent device id and reads the
 * WebView user agent. It then sets up the product and temp directories, and finally reads the SDK,
 * network, carrier, screen-size and language values. getInstance(Context) must succeed before the
 * no-argument getInstance() is used, because that one throws until the singleton exists. Values
 * are captured at construction and not refreshed, except through the public setters.
 */
package com.torberio.font.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebView;

import com.torberio.font.utils.Utils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;

public class AppInfo {

    /**
     * Set by the first successful getInstance(Context) call and kept for the life of the process.
     */
    private static AppInfo instance;

    private String screct_key = "screct";

    // 设备唯一标识
    private String deviceId;

    private String androidId;

    private String imei;

    private String local;

    private String mac;

    private String wifiIP;

    private String networkType;

    private String packageName;

    private String productName;

    private File productPath;

    private File tempPath;

    private ApplicationInfo applicationInfo;

    // 设备是否为pad
    private boolean pad;

    private String userAgent;

    private int versionCode;

    private String versionName;

    /**
     * Stays 0 only if reading the SDK level throws; see initANdroidSdkVersion.
     */
    private int androidSdkVersion = 0;


    /**
     * 运营商信息
     */
    private String phoneOperator;
    /**
     * Raw SIM operator code, or an empty string when the telephony service reports none;
     * phoneOperator holds the mapped name.
     */
    private String phoneOperatorCode;

    /**
     * Language code limited by initPhoneLan to a fixed list, with en as the fallback.
     */
    private String phoneLan;

    private AppInfo() {
    }

    private AppInfo(Context ct) {
        packageName = ct.getPackageName();

        local = Locale.getDefault().toString();
        // Integer.MAX_VALUE is what remains whenever the package lookup below fails.
        versionCode = Integer.MAX_VALUE;
        try {
            PackageInfo pi = ct.getPackageManager().getPackageInfo(ct.getPackageName(), 16384);
            versionCode = pi.versionCode;
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionCode = Integer.MAX_VALUE;
        }
        // Throws IllegalArgumentException when the XMHT_APPNAME meta-data is absent, which aborts
        // construction so getInstance leaves the singleton null.
        initAppName(ct);

        TelephonyManager tm = (TelephonyManager) ct
                .getSystemService(Context.TELEPHONY_SERVICE);

        // String concatenation turns a null result into the text "null", so imei and tmSerial are
        // never null and hashCode below can always be called.
        imei = "" + tm.getDeviceId();
        String tmSerial = "" + tm.getSimSerialNumber();

        androidId = ""
                + Settings.Secure.getString(
                ct.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // The Android id hash fills the high 64 bits of the UUID; the low 64 bits take the IMEI
        // hash shifted up 32 bits, ORed with the SIM serial hash.
        UUID deviceUuid = new UUID(androidId.hashCode(),
                ((long) imei.hashCode() << 32) | tmSerial.hashCode());
        String deviceUniqueId = deviceUuid.toString();

        // The first computed id is written to preferences and reused on every later launch; when a
        // newly computed id differs, the saved one still wins, so deviceId does not change after
        // the first run.
        SharedPreferences sp = ct.getSharedPreferences("DEVICE_UNIQ_FILE", 0);
        String savedUniqueDeviceId = sp.getString("DEVICE_UNIQ_FILE", "");
        if ("".equals(savedUniqueDeviceId)) {
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("DEVICE_UNIQ_FILE", deviceUniqueId);
            edit.apply();
            deviceId = deviceUniqueId;
        } else if (savedUniqueDeviceId.equals(deviceUniqueId)) {
            deviceId = savedUniqueDeviceId;
        } else {
            // 保存的deviceId与现在的对不上时，仍使用savedUniqueDeviceId
            deviceId = savedUniqueDeviceId;
        }
        // A WebView is created here only to read its default user-agent string.
        WebView webView = new WebView(ct);
        userAgent = webView.getSettings().getUserAgentString();

        // Receives this while it is still under construction; packageName, productName and the
        // version fields are already assigned at this point.
        productPath = Utils.initProductDir(this);
        tempPath = Utils.initTempDir(this);

        initANdroidSdkVersion();

        initMacWifiIP(ct);
        initNetworkType(ct);
        initPhoneOperator(ct);
        pad = initPad(ct);
        phoneLan = initPhoneLan(ct);
    }

    /**
     * Builds the singleton on the first call and ignores ct afterwards; synchronized so concurrent
     * first calls create only one instance.
     */
    public synchronized static AppInfo getInstance(Context ct) {
        if (instance == null) {
            instance = new AppInfo(ct);
            return instance;

        }
        return instance;
    }

    /**
     * For callers without a Context; throws until getInstance(Context) has succeeded once.
     */
    public synchronized static AppInfo getInstance() {
        if (instance == null) {
            throw new RuntimeException("You need call getInstance(Context ctx) first.");
        }
        return instance;
    }

    /**
     * Maps the listed SIM operator codes to carrier names and any other code to "unknow". A null
     * code becomes an empty string and leaves phoneOperator null. Any exception from the telephony
     * service is swallowed, leaving both fields as they were.
     */
    private void initPhoneOperator(Context ct) {
        try {
            TelephonyManager iPhoneManager = (TelephonyManager) ct
                    .getSystemService(Context.TELEPHONY_SERVICE);
            phoneOperatorCode = iPhoneManager.getSimOperator();
            if (phoneOperatorCode != null) {
                if (phoneOperatorCode.equals("46000")
                        || phoneOperatorCode.equals("46002")
                        || phoneOperatorCode.equals("46007")) {
                    phoneOperator = "China Mobile";
                } else if (phoneOperatorCode.equals("46001")) {
                    phoneOperator = "China Unicom";
                } else if (phoneOperatorCode.equals("46003")) {
                    phoneOperator = "China Telecom";
                } else {
                    phoneOperator = "unknow";
                }
            } else {
                phoneOperatorCode = "";
            }
        } catch (Exception e) {
        }
    }

    public String getPhoneBrand() {
        return Build.BRAND;
    }

    public String getPhoneOperator() {
        return phoneOperator;
    }

    public String getPhoneOperatorCode() {
        return phoneOperatorCode;
    }

    /**
     * Reads the XMHT_APPNAME meta-data into productName and keeps the ApplicationInfo for
     * getApplicationInfo(). A missing value and a missing package both become an
     * IllegalArgumentException with the same message.
     */
    private void initAppName(Context ct) {
        try {
            applicationInfo = ct.getPackageManager().getApplicationInfo(
                    ct.getPackageName(), PackageManager.GET_META_DATA);

            productName = applicationInfo.metaData.getString("XMHT_APPNAME");
            if (productName == null) {
                throw new IllegalArgumentException(
                        "meta-data XMHT_APPNAME not in AndroidManifest.xml");
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException(
                    "meta-data XMHT_APPNAME not in AndroidManifest.xml");
        }
    }

    /**
     * Reads the current connection's MAC and IPv4 address through the application context. If no
     * wifi service is returned, both fields stay null and their getters report empty strings.
     */
    private void initMacWifiIP(Context ctx) {
        WifiManager wifi = (WifiManager) ctx.getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        if (wifi != null) {
            // 获取Mac
            WifiInfo info = wifi.getConnectionInfo();
            mac = info.getMacAddress();
            // 获取wifi ip
            wifiIP = intToIp(info.getIpAddress());
        }
    }

    /**
     * Records "wifi" for an available wifi network and otherwise the active network's extra info.
     * No active or available network, or empty extra info, ends as the literal string "NULL".
     */
    private void initNetworkType(Context ctx) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            if (mNetworkInfo.isAvailable()) {
                if (mNetworkInfo.getTypeName().equals("WIFI")) {
                    networkType = "wifi";
                } else {
                    networkType = mNetworkInfo.getExtraInfo();
                }
            }
        }
        if (TextUtils.isEmpty(networkType)) {
            networkType = "NULL";
        }
    }

    private void initANdroidSdkVersion() {
        try {
            androidSdkVersion = Build.VERSION.SDK_INT;
        } catch (Exception e) {
            androidSdkVersion = 0;
        }
    }

    // 系统版本
    public String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getPhoneType() {
        String m = Build.MODEL;
        if (m == null) {
            return "unknown";
        }
        return m;
    }

    /**
     * @return the mac
     */
    public String getMac() {
        // Null or empty is normalised to an empty string, so callers never see null.
        return TextUtils.isEmpty(mac) ? "" : mac;
    }

    /**
     * Strips colons and upper-cases the result; for example, "aa:bb:cc:dd:ee:ff" becomes
     * "AABBCCDDEEFF".
     */
    public String getMacSimple() {
        if (TextUtils.isEmpty(mac)) return "";
        return getMac().replace(":", "").toUpperCase();
    }

    /**
     * @return the wifiIP
     */
    public String getWifiIP() {
        return TextUtils.isEmpty(wifiIP) ? "" : wifiIP;
    }

    /**
     * @return the imei
     */
    public String getImei() {
        return imei;
    }

    /**
     * @return the networkType
     */
    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public String getStringVersionCode() {
        return Integer.toString(versionCode);
    }

    /**
     * @return the local
     */
    public String getLocal() {
        return local;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    /**
     * @return the deviceId
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * @return the androidId
     */
    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getScrect_key() {
        return screct_key;
    }

    /**
     * @return the productName
     */
    public String getProductName() {
        return productName;
    }

    public int getAndroidSdkVersion() {
        return androidSdkVersion;
    }

    public String getPhoneLan() {
        return phoneLan;
    }

    /**
     * Null or empty input is ignored, so the key keeps its previous value.
     */
    public void setScrect_key(String screct_key) {
        if (screct_key != null && !screct_key.equals("")) {
            this.screct_key = screct_key;
        }
    }

    private static String convertToMd5(String source)
            throws UnsupportedEncodingException {
        StringBuffer sb = new StringBuffer("");
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            byte[] bs;
            bs = md5.digest(source.getBytes("UTF-8"));
            for (int i = 0; i < bs.length; i++) {
                int n = bs[i];
                n &= 0x000000FF;
                sb.append(Integer.toHexString(0x00000100 | n).substring(1, 3));
            }
        } catch (NoSuchAlgorithmException e) {
        }
        return sb.toString();
    }

    public File getProductPath() {
        return productPath;
    }

    public File getTempPath() {
        return tempPath;
    }

    /**
     * 设备类型是否为pad
     *
     * @return true：为pad, false:为phone
     */
    public boolean isPad() {
        return pad;
    }

    public ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    private static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
                + (i >> 24 & 0xFF);
    }

    /**
     * Computes the screen diagonal in inches from each axis's pixel count divided by its physical
     * dpi, and counts 6.0 inches or more as a pad. For example, 1080x1920 at 400 dpi gives 2.7 and
     * 4.8 inches, a diagonal of about 5.51, so the result is false.
     */
    public boolean initPad(Context ct) {
        WindowManager im = (WindowManager) ct.getSystemService(Context.WINDOW_SERVICE);
        Display display = im.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);// 屏幕尺寸
        return screenInches >= 6.0;
    }

    /**
     * Returns the locale's language only when it is in the supported list, mapping pt to po first;
     * anything else, including an empty language, becomes en. For example, "pt" returns "po" and
     * "it" returns "en".
     */
    public String initPhoneLan(Context ct) {
        String lang = ct.getResources().getConfiguration().locale.getLanguage();
        if (lang == null) {
            lang = "";
        }
        if ("pt".equals(lang)) {
            lang = "po";
        }
        if ("zh".equals(lang) || "tw".equals(lang) || "ja".equals(lang) || "ko".equals(lang)
                || "es".equals(lang) || "fr".equals(lang) || "de".equals(lang) || "ru".equals(lang)
                || "po".equals(lang)) {
            return lang;
        }
        return "en";
    }
}
