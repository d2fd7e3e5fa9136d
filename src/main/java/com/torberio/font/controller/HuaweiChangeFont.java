package com.torberio.font.controller;

import android.text.TextUtils;

import java.io.File;

/**
 * Root font install for Huawei ROMs before the theme packages: the Chinese font goes over
 * DroidSansChinese.ttf (or DroidSansFallback.ttf), the English one over Roboto-Regular.ttf.
 */
public class HuaweiChangeFont extends RootBaseChange {

    public HuaweiChangeFont() {
        if (new File("/system/fonts/DroidSansChinese.ttf").exists()) {
            defaultfont = "/system/fonts/DroidSansChinese.ttf";
        } else {
            defaultfont = "/system/fonts/DroidSansFallback.ttf";
        }
    }

    /**
     * An empty path means that language was not chosen. copyHifont (false for a custom font) also
     * registers the Chinese font as hifont.ttf. Returns HuaweiChange's handler codes: 2 both, 4
     * Chinese, 5 English, 17 / 18 one of two chosen failed, 16 both failed (hifont removed again
     * so the default font stays), 3 remount or the only chosen one failed.
     */
    public int changeFont(String zhPath, String enPath, boolean copyHifont) {
        boolean zhChosen = !TextUtils.isEmpty(zhPath);
        boolean enChosen = !TextUtils.isEmpty(enPath);
        if (!zhChosen && !enChosen) {
            return 3;
        }
        if (!remount()) {
            return 3;
        }
        boolean en = enChosen && change_en_Font(enPath);
        boolean zh = false;
        if (zhChosen) {
            zh = replaceFont(zhPath, defaultfont);
            if (copyHifont) {
                zh = addHifont(zhPath) || zh;
            }
        }
        if (zhChosen && enChosen) {
            if (zh && en) {
                return 2;
            } else if (en) {
                return 17;
            } else if (zh) {
                return 18;
            }
            recorver();
            return 16;
        }
        if (zhChosen) {
            return zh ? 4 : 3;
        }
        return en ? 5 : 3;
    }
}
