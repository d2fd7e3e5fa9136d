/*
 * Replaces system font files over root, picking the zh target path by device and reporting results
 * as the codes that NormalChange's handler reads.
 */
package com.torberio.font.controller;

import com.torberio.font.data.DataCenter;

public class NormalChangeFont extends RootBaseChange {

    public NormalChangeFont() {
        super();
        // defaultfont is the zh target that change_zh_Font replaces; a single device check picks
        // between two system paths.
        if (DataCenter.get().getDeviceHelper().isLenovoLenovo()) {
            defaultfont = "/system/fonts/FangZhengLTH.ttf";
        } else {
            defaultfont = "/system/fonts/DroidSansFallback.ttf";
        }
    }

    public int changeFont(String zhPath, String enPath) {
        // Nothing is replaced unless remount succeeds; en goes first, and the result is 2 for
        // both, 4 for zh only, 5 for en only and 3 for neither.
        if (remount()) {
            boolean en_b = change_en_Font(enPath);
            boolean zh_b = change_zh_Font(zhPath);
            if (zh_b && en_b) {
                return 2;
            } else if (zh_b) {
                return 4;
            } else if (en_b) {
                return 5;
            } else {
                return 3;
            }
        } else {
            return 3;
        }
    }

    public boolean change_zh_Font(String zhPath) {
        boolean zh = false;
        boolean zh2 = false;
        // A null or empty path skips zh and gives false; otherwise the link result is ignored, and
        // success of either replaceFont or addHifont counts.
        if (zhPath != null && !"".equals(zhPath)) {
            zh = replaceFont(zhPath, defaultfont);
            softLink2otherName(defaultfont, "/system/fonts/hifont.ttf");
            zh2 = addHifont(zhPath);
            return zh || zh2;
        }
        return false;
    }
}
