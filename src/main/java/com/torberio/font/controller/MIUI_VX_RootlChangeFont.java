/*
 * Performs the root-level font replacement for the controller. The constructor picks which system
 * font file to overwrite, depending on deviceHelper.isLenovoLenovo(). The combined changeFont
 * remounts the system partition, then installs English before Chinese. error_ is inherited and
 * read by the callers.
 */
package com.torberio.font.controller;

import com.torberio.font.data.DataCenter;
import com.torberio.font.utils.CmdUtils;

/**
 * MIUI VX 字体切换方式
 */
class MIUI_VX_RootlChangeFont extends RootBaseChange {
  MIUI_VX_RootlChangeFont() {
    if (DataCenter.get().getDeviceHelper().isLenovoLenovo()){
      defaultfont = "/system/fonts/FangZhengLTH.ttf";
    }else {
      defaultfont = "/system/fonts/DroidSansFallback.ttf";
    }
  }

  /**
   * Returns 3 if the remount fails or neither language succeeds, 2 if both succeed, 4 for Chinese
   * only and 5 for English only.
   */
  public int changeFont(String zpFont, String enFont) {
    int result = 0;
    boolean remountRes = remount();
    if (!remountRes) {
      return 3;
    } else {

      boolean enResult = change_en_Font(enFont);
      boolean zhResult = change_zh_Font(zpFont);
      if (zhResult && enResult) {
        result = 2;
      } else if (zhResult) {
        result = 4;
      } else if (enResult) {
        result = 5;
      } else {
        result = 3;
      }
    }
    return result;
  }

  /**
   * Empty or null means nothing to install. Success needs only the replace or the addHifont step
   * to work, and the deletions run either way.
   */
  private boolean change_zh_Font(String newfilename) {
    if (newfilename == null || "".equals(newfilename)) {
      return false;
    }
    boolean result1 = replaceFont(newfilename, defaultfont);
    softLink2otherName(defaultfont, "/system/fonts/hifont.ttf");
    boolean result2 = addHifont(newfilename);
    CmdUtils.executeCmd("rm -r /system/fonts/NotoSansSC-Regular.otf");
    CmdUtils.executeCmd("rm -r /system/fonts/NotoSansTC-Regular.otf");
    CmdUtils.executeCmd("rm -r /system/fonts/Miui-Thin.ttf");
    CmdUtils.executeCmd("rm -r /system/fonts/Miui-Regular.ttf");
    CmdUtils.executeCmd("rm -r /system/fonts/Miui-Bold.ttf");
    CmdUtils.executeCmd("rm -r /system/fonts/Miui-Light.ttf");
    CmdUtils.executeCmd("rm -r /system/fonts/MiuiEx-Bold.ttf");
    CmdUtils.executeCmd("rm -r /system/fonts/MiuiEx-Light.ttf");
    CmdUtils.executeCmd("rm -r /system/fonts/MiuiEx-Regular.ttf");
    return result1 || result2;
  }

}
