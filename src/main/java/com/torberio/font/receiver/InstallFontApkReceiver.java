/*
 * Handles package-installed broadcasts in a fixed order. A flipfont-style package with a matching
 * signature sends the user to Samsung font settings and ends handling. Otherwise, a pending ad
 * source from setSource is reported once and cleared, and a callback registered for the installed
 * package runs once and is removed. Then, unless ads are ignored or the caller name is empty,
 * packages that InstallProxy marks for opening are launched and counted as ad downloads. If the
 * package name contains the stored Samsung font name, the user is sent to font settings. A second
 * action only registers an empty callback for a package name. The static map and buffer are shared
 * by every receiver instance in the process.
 */
package com.torberio.font.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.text.TextUtils;
import android.widget.Toast;

import com.liam.fliplib.FlipFontHelper;
import com.torberio.font.R;
import com.torberio.font.ads.AdsController;
import com.torberio.font.controller.ActivityJumpController;
import com.torberio.font.helper.PackageHelper;
import com.torberio.font.proxy.InstallProxy;
import com.torberio.font.utils.CustomStatUtils;
import com.torberio.font.utils.SPHelper;
import com.torberio.font.utils.ToastUtils;
import com.torberio.font.utils.XMSpKey;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class InstallFontApkReceiver extends BroadcastReceiver {

    /**
     * One callback per package name; registering again for the same name replaces the earlier one.
     */
    private static HashMap<String, InstallSuccessCallBack> installSuccessCallBackHashMap = new HashMap<>();
    /**
     * Holds "source#detail" from setSource until the next install consumes it.
     */
    public static final StringBuffer sourceData = new StringBuffer();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            // For a package URI such as "package:com.example", the scheme-specific part is the
            // bare package name.
            String installPkg = intent.getData().getSchemeSpecificPart();
            // Name of the calling uid; an empty name later stops the ad handling.
            String callerName = context.getPackageManager().getNameForUid(
                    Binder.getCallingUid());
            SPHelper spHelper = SPHelper.getInstance();
            String samsungFontName = spHelper.get(XMSpKey.NAME, null);

            //when a flipfont package signed like HiFont is installed, jump to Samsung's font settings page.
            if (!TextUtils.isEmpty(installPkg)
                    && (installPkg.equals("com.monotype.android.font.foundation")||installPkg.startsWith("com.monotype.android.font.custom"))
                    && FlipFontHelper.isHiFontSameSign(context)) {
                ActivityJumpController.jumpToSamsungSetting(context);
                Toast.makeText(context, R.string.samsung_install_jump, Toast.LENGTH_LONG).show();
                // Returning here skips source reporting, callbacks and ad counting for this
                // install.
                return;
            }

            if (sourceData.length() != 0) {
                // Only exactly two parts are reported: "a#b" gives two, but "a#" splits to one
                // because trailing empty parts are dropped, and a '#' inside either value gives
                // more than two.
                String[] sourceArr = sourceData.toString().split("#");
                if (sourceArr.length == 2) {
                    CustomStatUtils.statisticsAds(context, sourceArr[0], "安装应用", sourceArr[1]);
                }
                // Cleared whether or not it was reported, so each setSource is used by at most one
                // install.
                sourceData.setLength(0);
            }
            for (Map.Entry<String, InstallSuccessCallBack> entry : installSuccessCallBackHashMap
                    .entrySet()) {
                String pkgName = entry.getKey();
                InstallSuccessCallBack callBack = entry.getValue();
                //校验包名是否相等
                if (installPkg != null && installPkg.equals(pkgName) && callBack != null) {
                    callBack.installSuccess(installPkg);
                    // The loop breaks right after removing, so the entry-set iterator is never
                    // advanced after the map has changed.
                    installSuccessCallBackHashMap.remove(pkgName);
                    break;
                }
            }

            // Everything below applies only when ads are not ignored and the caller is known.
            if (AdsController.getInstance().hasIgnoreAds() || TextUtils.isEmpty(callerName)) {
                return;
            }

            //判断下载的这个包是否正是广告包

            if (InstallProxy.isOpenInstallPackages(installPkg)) {
                //只有当有安装完成之后的启动操作的时候才去保存下载数
                Intent it = context.getPackageManager().getLaunchIntentForPackage(installPkg);
                // The package is launched only if it has a launcher activity and the OPPO filter
                // is off.
                if (it != null && !PackageHelper.isOPPOFillter()) {
                    try {
                        context.startActivity(it);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                //判断当前的Activity堆栈中是否包含了安装包的包名
                boolean isExist = false;
                List<ActivityManager.RunningTaskInfo> list
                        = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(200);
                if (list != null) {
                    for (ActivityManager.RunningTaskInfo info : list) {
                        // A task counts if its top or base activity belongs to either the
                        // installed package or this app.
                        if (info.topActivity.getPackageName().equals(installPkg) || info.baseActivity.getPackageName().equals(installPkg)
                                ||info.topActivity.getPackageName().equals(context.getPackageName())
                                || info.baseActivity.getPackageName().equals(context.getPackageName())) {
                            isExist = true;
                            break;
                        }
                    }
                }

                // Under the OPPO filter the launch above was skipped, and the download is counted
                // anyway.
                if (PackageHelper.isOPPOFillter()) {
                    isExist = true;
                }
                if (isExist) {
                    // The date is stored as an eight-digit year, month and day string.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                    int countAds = spHelper.get(XMSpKey.DL_ADS_COUNT_KEY, 0);
                    spHelper.put(XMSpKey.DL_ADS_COUNT_KEY, countAds + 1);
                    spHelper.put(XMSpKey.DL_ADS_TIME_KEY, sdf.format(new Date()));
                }
                // Any empty or null font name or package ends handling before the name match.
                if ("".equals(samsungFontName)) {
                    return;
                }
                if ("".equals(installPkg)) {
                    return;
                }
                if (samsungFontName == null) {
                    return;
                }
                if (installPkg == null) {
                    return;
                }
                // A substring match on the trimmed package name; clearing the stored name to ""
                // makes the empty check above stop later installs.
                if (installPkg.trim().contains(samsungFontName)) {
                    ToastUtils.showInfo(context.getString(R.string.samsung_install_jump));
                    ActivityJumpController.jumpToSamsungSetting(context);
                    spHelper.put(XMSpKey.NAME, "");
                }
            }
        } else if ("@@@@".equals(intent.getAction())) {
            // The callback body is empty, so its only effect is an entry that is removed when that
            // package is installed.
            setInstallSuccessCallback(intent.getStringExtra("pkg"), new InstallSuccessCallBack() {
                @Override
                public void installSuccess(String pkg) {

                }
            });
        }
    }

    /**
     * Overwrites any source that is still pending.
     */
    public static void setSource(String s1, String s2) {
        sourceData.setLength(0);
        sourceData.append(s1).append("#").append(s2);
    }
    public interface InstallSuccessCallBack {
        void installSuccess(String packageName);
    }

    /**
     * A null package name or callback is ignored, and nothing is stored.
     */
    public static void setInstallSuccessCallback(String pkgName, InstallSuccessCallBack callback) {
        if (pkgName != null && callback != null) {
            installSuccessCallBackHashMap.put(pkgName, callback);
        }

    }
}
