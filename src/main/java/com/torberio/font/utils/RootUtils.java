/*
 * Detects root by looking for an su binary, and runs root actions (the grant prompt, a reboot)
 * through CmdUtils. getSystemProperty reads ROM properties by reflection on
 * android.os.SystemProperties and falls back to getprop. checkChangeFontType combines those
 * properties with Build fields to set DeviceHelper's brand flags and choose one IChangeFont. A
 * FLASH_MODE stored by savedChoice overrides that detection, and the version helpers reduce ROM
 * version strings to the first integer they contain. showNotRootWindow is the user-facing path
 * when a font needs root and none is available.
 */
package com.torberio.font.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;

import com.torberio.font.R;
import com.torberio.font.controller.HTCChange;
import com.torberio.font.controller.SamsungFlipFontChange;
import com.torberio.font.controller.HuaWeiC3Change;
import com.torberio.font.controller.HuaweiChange;
import com.torberio.font.controller.HuaweiThemeFontChange;
import com.torberio.font.controller.IChangeFont;
import com.torberio.font.controller.MIUIChange;
import com.torberio.font.controller.MIUI_V5Change;
import com.torberio.font.controller.MIUI_VX_RootChange;
import com.torberio.font.controller.MZChange;
import com.torberio.font.controller.NormalChange;
import com.torberio.font.controller.QiKuChange;
import com.torberio.font.controller.VIVO_FT2_Change;
import com.torberio.font.data.DataCenter;
import com.torberio.font.data.DeviceHelper;
import com.torberio.font.data.bean.Font;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Locale;

import org.apache.commons.io.IOUtils;

/**
 * Root access through su, system properties, and the choice of font changer for this device.
 */
public class RootUtils {
    /**
     * These folders are checked before PATH, and an su file in any of them counts even if it is
     * not executable, since only exists() is tested.
     */
    private static final String[] SU_DIRS = {"/system/bin/", "/system/xbin/", "/sbin/", "/su/bin/",
            "/system/sbin/", "/vendor/bin/"};

    /**
     * True when an su binary is present, in the usual phone folders or on PATH. It does not ask
     * for root.
     */
    public static boolean isRootSystem() {
        for (String dir : SU_DIRS) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        // PATH entries are checked more strictly: su there must be a regular file that can be
        // executed.
        String path = System.getenv("PATH");
        if (path != null) {
            for (String dir : path.split(File.pathSeparator)) {
                File su = new File(dir, "su");
                // Empty PATH entries, such as those from "::" or a trailing separator, are
                // skipped.
                if (!dir.isEmpty() && su.isFile() && su.canExecute()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Asks su for root; on a phone this shows the grant prompt. True when su granted it.
     */
    public static boolean requestRootPermission() {
        // A no-op command whose only effect is to make su run; the result is whatever CmdUtils
        // reports for it.
        return CmdUtils.executeCmd("exit 0");
    }

    /**
     * Reboots through su so a root-installed font takes effect.
     */
    public static void rebootPhone() {
        // When the plain reboot command fails, the svc form is tried once and its result is
        // ignored.
        if (!CmdUtils.executeCmd("reboot")) {
            CmdUtils.executeCmd("svc power reboot");
        }
    }

    /**
     * A system property through android.os.SystemProperties, else from getprop; "" when unset.
     */
    public static String getSystemProperty(String key) {
        // Stays null until one of the two sources yields a value; the return line turns a
        // remaining null into "".
        String value = null;
        try {
            // SystemProperties is a hidden class, so it is reached by reflection; any failure
            // leaves value null and moves on to getprop.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            value = (String) get.invoke(null, key, "");
        } catch (Throwable ignored) {
        }
        // An empty result from reflection also triggers getprop, so an unset property costs one
        // process launch.
        if (TextUtils.isEmpty(value)) {
            Process process = null;
            InputStream in = null;
            try {
                // stderr is merged into stdout so that one read drains the process.
                process = new ProcessBuilder("getprop", key).redirectErrorStream(true).start();
                in = process.getInputStream();
                String out = IOUtils.toString(in, "UTF-8").trim();
                // The output counts only when getprop exits with 0; otherwise value keeps what
                // reflection gave.
                if (process.waitFor() == 0) {
                    value = out;
                }
            } catch (Exception ignored) {
            } finally {
                // Runs on success and on failure, so the stream is closed and the process is not
                // left running.
                IOUtils.closeQuietly(in);
                if (process != null) {
                    process.destroy();
                }
            }
        }
        return value == null ? "" : value;
    }

    /**
     * Tells the user this font cannot be applied without root; OK opens the root help.
     */
    public static void showNotRootWindow(final Context context, Font font) {
        // Showing a dialog on an Activity that is finishing would fail, so the call does nothing
        // then.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.title)
                .setMessage(R.string.no_root_mes)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AdsUtils.rootHelp(context);
                    }
                }).show();
    }

    /**
     * Sets the brand and ROM flags of DeviceHelper from Build and the ROM's system properties, and
     * picks its font changer: the replacement mode the user saved (XMSpKey.FLASH_MODE, in the
     * order of R.array.adapter_choices), or else the one that fits the ROM. Baidu ROMs get the
     * root changer here; FontUtil.changeFont switches them to the theme package per font.
     */
    public static void checkChangeFontType() {
        DeviceHelper helper = DataCenter.get().getDeviceHelper();
        // Runs before any flag is set, so every setter below applies on top of whatever
        // restoreInit leaves.
        helper.restoreInit();
        // Lower-casing with Locale.US keeps the matches below independent of the device language.
        String manufacturer = lower(Build.MANUFACTURER);
        String brand = lower(Build.BRAND);
        String display = lower(Build.DISPLAY);

        // Each property is "" when absent, so each isEmpty check below means the ROM does not set
        // it.
        String miui = getSystemProperty("ro.miui.ui.version.name");
        String emui = getSystemProperty("ro.build.version.emui");
        String vivo = getSystemProperty("ro.vivo.os.version");
        String baidu = getSystemProperty("ro.baidu.build.version.release");
        // ro.build.display.id is only searched for "flyme", as a hint of a Meizu ROM.
        String flyme = getSystemProperty("ro.build.display.id");

        boolean isMIUI = !TextUtils.isEmpty(miui);
        boolean isXiaomi = is(manufacturer, brand, "xiaomi");
        // A brand matches by substring in either MANUFACTURER or BRAND, so "honor" counts as
        // Huawei as well.
        boolean isHuawei = !TextUtils.isEmpty(emui) || is(manufacturer, brand, "huawei") || is(manufacturer, brand, "honor");
        boolean isMeizu = is(manufacturer, brand, "meizu") || display.contains("flyme") || lower(flyme).contains("flyme");
        boolean isVivo = !TextUtils.isEmpty(vivo) || is(manufacturer, brand, "vivo") || is(manufacturer, brand, "bbk");
        boolean isQiKu = is(manufacturer, brand, "qiku") || is(manufacturer, brand, "360");
        boolean isBaidu = !TextUtils.isEmpty(baidu) || is(manufacturer, brand, "baidu") || display.contains("baidu");
        boolean isHTC = is(manufacturer, brand, "htc");
        boolean isSamsung = is(manufacturer, brand, "samsung");

        helper.setMIUI(isMIUI);
        // Xiaomi hardware without the MIUI property is flagged as running a non-MIUI ROM.
        helper.setNotMIUIRoom(isXiaomi && !isMIUI);
        // Spaces are removed, so a model of "MI 2S" also matches "mi2s".
        helper.setIsXiaomi2S(isXiaomi && lower(Build.MODEL).replace(" ", "").contains("mi2s"));
        helper.setMZ(isMeizu);
        helper.setVivo(isVivo);
        helper.setQiKu(isQiKu);
        helper.setBaidu(isBaidu);
        helper.setSamsung(isSamsung);
        helper.setOPPO(is(manufacturer, brand, "oppo"));
        helper.setLenovoLenovo(is(manufacturer, brand, "lenovo"));
        // The theme flag needs EMUI 3 or later; a Huawei brand with no EMUI property gives version
        // 0 and stays false.
        helper.setHuaWeiTheam(isHuawei && emuiVersion(emui) >= 3);

        // The detection flags are set before this call, so the flags savedChoice forces (Samsung,
        // Xiaomi 2S, Meizu) are not overwritten.
        IChangeFont change = savedChoice(helper);
        if (change == null) {
            // Branch order settles overlaps: a device that matches several brands gets the first
            // branch, so MIUI wins over Huawei.
            if (isMIUI) {
                // "V5" gives 5 and MIUI_V5Change, "V10" gives 10 and MIUIChange; a name with no
                // digits gives 0 and also the V5 changer.
                change = miuiVersion(miui) <= 5 ? new MIUI_V5Change() : new MIUIChange();
            } else if (isHuawei) {
                int version = emuiVersion(emui);
                // "EmotionUI_3.1" gives 3 and the theme changer, "EmotionUI 2.3" gives 2 and the
                // C3 changer, and no EMUI property gives 0 and HuaweiChange.
                if (version >= 3) {
                    change = new HuaweiThemeFontChange();
                } else if (version > 0) {
                    change = new HuaWeiC3Change();
                } else {
                    change = new HuaweiChange();
                }
            } else if (isMeizu) {
                change = new MZChange();
            } else if (isVivo) {
                change = new VIVO_FT2_Change();
            } else if (isQiKu) {
                change = new QiKuChange();
            } else if (isSamsung) {
                change = new SamsungFlipFontChange();
            } else if (isHTC) {
                change = new HTCChange();
            } else {
                // Any device not matched above, including OPPO, Lenovo and Baidu, gets
                // NormalChange.
                change = new NormalChange();
            }
        }
        helper.setChangefont(change);
    }

    /**
     * The mode picked in the replacement-mode dialog; null for 0 (detect) or when none is saved.
     */
    private static IChangeFont savedChoice(DeviceHelper helper) {
        // A failed read counts as 0, so detection runs instead.
        int mode = 0;
        try {
            mode = DataCenter.get().getSpHelper().get(XMSpKey.FLASH_MODE, 0);
        } catch (Exception ignored) {
        }
        // Cases 1, 2 and 4 also set a DeviceHelper flag, so code that checks that flag agrees with
        // the forced changer.
        switch (mode) {
            case 1:
                helper.setSamsung(true);
                return new SamsungFlipFontChange();
            case 2:
                helper.setIsXiaomi2S(true);
                return new MIUI_V5Change();
            case 3:
                return new HuaweiThemeFontChange();
            case 4:
                helper.setMZ(true);
                return new MZChange();
            case 5:
                return new HTCChange();
            case 6:
                return new NormalChange();
            case 7:
                return new MIUI_VX_RootChange();
            case 8:
                return new VIVO_FT2_Change();
            case 9:
                return new QiKuChange();
            default:
                // 0, and any value outside 1 to 9, falls through to detection.
                return null;
        }
    }

    private static String lower(String s) {
        // Null Build fields become "", so contains() is never called on null.
        return s == null ? "" : s.toLowerCase(Locale.US);
    }

    private static boolean is(String manufacturer, String brand, String name) {
        // A plain substring test, so "360" matches any manufacturer or brand that contains those
        // digits.
        return manufacturer.contains(name) || brand.contains(name);
    }

    /** "V5" gives 5, "V10" gives 10; 0 when there is no number. */
    private static int miuiVersion(String name) {
        return firstNumber(name);
    }

    /** "EmotionUI_3.1" gives 3, "EmotionUI 2.3" gives 2; 0 when unknown. */
    private static int emuiVersion(String emui) {
        return firstNumber(emui);
    }

    /**
     * Reads the first run of digits: "EmotionUI_3.1" collects 3 and stops at "."; null, or a
     * string without digits, gives 0.
     */
    private static int firstNumber(String s) {
        if (s == null) {
            return 0;
        }
        int value = 0;
        boolean found = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isDigit(c)) {
                value = value * 10 + (c - '0');
                found = true;
            } else if (found) {
                break;
            }
        }
        return value;
    }
}
