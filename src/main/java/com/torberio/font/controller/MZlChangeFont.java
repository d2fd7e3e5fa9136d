/*
 * Replaces system fonts on a rooted device through RootBaseChange helpers. It uses the
 * defaultfontFlyme file as the default font when that file exists, and DroidSansFallback.ttf
 * otherwise. The Chinese and English outcomes are folded into a single result code.
 */
package com.torberio.font.controller;

import java.io.File;

public class MZlChangeFont extends RootBaseChange {


    public static final String defaultfontFlyme = "/system/fonts/DroidSansFallback-flyme.ttf";

    public MZlChangeFont() {
        if (new File(defaultfontFlyme).exists()) {
            defaultfont = defaultfontFlyme;
        } else {
            defaultfont = "/system/fonts/DroidSansFallback.ttf";
        }

    }

    /**
     * 替换系统字体.
     *
     * @param ftname     中文字体或者两个字体合为一个.
     * @return 结果码.
     */

    public int changeFont(String ftname, String ftename) {
        int result;
        // If remount fails, 3 is returned before any font is touched.
        if (!remount()) {
            return 3;
        }

        // English is tried before Chinese, and both are always attempted. Example: Chinese
        // replaced but English failed gives 4.
        boolean isenfontsuc = change_en_Font(ftename);
        boolean iszhfontsuc = change_zh_Font(ftname);
        if (iszhfontsuc && isenfontsuc) {
            result = 2;
        } else if (iszhfontsuc) {
            result = 4;
        } else if (isenfontsuc) {
            result = 5;
        } else
            result = 3;

        return result;
    }

    /**
     * 更换中文字体: 替换默认字体, 软链到 /system/fonts/hifont.ttf, 再添加 hifont.
     */


    public boolean change_zh_Font(String ftname) {
        if (ftname == null || "".equals(ftname)) {
            return false;
        }

        // The symlink result is ignored; the change counts as done if either the replacement or
        // addHifont succeeded.
        boolean isreplacesucc = replaceFont(ftname, defaultfont);

        softLink2otherName(defaultfont, "/system/fonts/hifont.ttf");

        boolean iscopysucc = addHifont(ftname);
        if (isreplacesucc || iscopysucc) {
            return true;
        }
        return false;
    }
}
