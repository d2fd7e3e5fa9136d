/*
 * Reads package and locale facts through a stored Context and launches other apps or an APK
 * installer. The language helpers return fixed values: getPhoneLang, getSaveLang and getLang all
 * give "zh", and isCn gives true. Lookup failures are caught and turned into defaults: 0 for a
 * version code, false for presence checks or launches, an empty channel.
 */
package com.torberio.font.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.TelephonyManager;

public class ManifestHelper {

    /**
     * Kept for the object's lifetime; every method uses it for package manager, system service or
     * startActivity calls.
     */
    private Context context;

    public ManifestHelper(Context context) {
        this.context = context;
    }

    /**
     * 获取语言种类
     */
    public String getPhoneLang() {
        // Maps a saved "other" to "en"; any other saved value passes through.
        return "other".equals(getSaveLang()) ? "en" : getSaveLang();
    }

    /**
     * 获取当前应用的通道
     * @return String
     */
    public String getChannel() {
        String channel = "";
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data bundle throws and leaves "", while a bundle without the key
            // yields null.
            channel = (String) ai.metaData.get("UMENG_CHANNEL");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channel;
    }

    /**
     * 获取语言种类
     */
    public String getSaveLang() {
        return "zh";
    }

    /**
     * 获取sim卡国家代码
     */
    public String getSimLang() {
        TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The country code comes from the SIM, not from the device locale.
        return tManager.getSimCountryIso();
    }

    /**
     * 是否中文环境
     */
    public boolean isCn() {
        return true;
    }


    /**
     * 获取包的版本号
     */
    public int getVersionCode() {
        return getVersionCode(context.getPackageName());
    }

    /**
     * 获取指定包的版本号
     */
    public int getVersionCode(String packageName) {
        try {
            // Both a missing package and any runtime error from the package manager give 0.
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 检查指定包名的应用是否存在
     */
    public boolean checkAppExist(String packageName) {
        try {
            // The flag also finds packages that were uninstalled with their data kept.
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 启动应用的指定Activity
     * @param keys：key的形式
     * @param params：value的形式
     */
    public boolean startApp(String packageName, String activityName, String[] keys, String... params) {
        Intent intent;
        try {
            // With no launch intent for the package this is null, and the putExtra or
            // startActivity below throws, which moves on to the explicit-component fallback.
            intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (keys != null && keys.length > 0) {
                // keys and params pair by index up to the shorter array: three keys with two
                // params add two extras.
                for (int i = 0; i < keys.length && i < params.length; i++) {
                    intent.putExtra(keys[i], params[i]);
                }
            }
            context.startActivity(intent);
        } catch (Throwable e1) {
            try {
                intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                ComponentName cn = new ComponentName(packageName, activityName);
                intent.setComponent(cn);
                if (keys != null && keys.length > 0) {
                    for (int i = 0; i < keys.length && i < params.length; i++) {
                        intent.putExtra(keys[i], params[i]);
                    }
                }
                context.startActivity(intent);
            } catch (Throwable e2) {
                // False only when both the launch intent and the explicit component fail.
                return false;
            }
        }
        return true;
    }

    public void installApk(String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + filePath),
                "application/vnd.android.package-archive");
        // NEW_TASK lets this start from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 获取语言种类
     */
    public String getLang() {
        return "zh";
    }


}
