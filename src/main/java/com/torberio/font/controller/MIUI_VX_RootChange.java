/*
 * Changes the system font on a rooted device through a chain of background threads that all report
 * to one main-thread Handler. changeFont stores the context and font, shows a non-cancelable
 * progress dialog and starts MemoryThread, which checks free space. Code 26, or the user choosing
 * to go on from the space warning, starts RootThread. When root is granted (19), installNormal
 * asks which language files to install and starts ChangeEnFontThread or ChangeFontThread. Those
 * threads post result codes from MIUI_VX_RootlChangeFont, which the handler turns into reboot,
 * error or memory dialogs. The fields mContext, font and pd are shared by every step, so
 * changeFont (or recorverFont, for restoring) must set them first.
 */
package com.torberio.font.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.torberio.font.FontApp;
import com.torberio.font.R;
import com.torberio.font.data.bean.Font;
import com.torberio.font.ui.activity.MainActivity;
import com.torberio.font.ui.activity.WebViewActivity;
import com.torberio.font.utils.Constant;
import com.torberio.font.utils.FileUtils;
import com.torberio.font.utils.MD5Generate;
import com.torberio.font.utils.MemoryStatus;
import com.torberio.font.utils.RootUtils;
import com.torberio.font.utils.ToastUtils;
import com.torberio.module.tracker.XMTracker;

import java.io.File;
import java.util.Locale;

/**
 * MIUI 上通过 root 修改字体
 */
public class MIUI_VX_RootChange extends ChangeFont {

  /**
   * Shared progress dialog. changeFont and recorverFont create it, the handler dismisses it on
   * every message, and the later steps show it again with a new message.
   */
  public ProgressDialog pd;
  private Context mContext;
  private Font font;
  /**
   * Uses the no-argument Handler constructor, so it binds to the looper of the thread that builds
   * this object. Worker threads post here so the dialogs run on that thread. For the error codes,
   * arg1 carries the worker's error_.
   */
  public Handler handler = new Handler() {
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // Runs for every code, including 19, so the progress dialog is hidden while installNormal
      // waits on its choice dialog.
      pd.dismiss();
      switch (msg.what) {
        case 2:
          // Codes 2, 4 and 5 (both languages, Chinese only, English only) are the only success
          // paths that record the installed font.
          saveCurrentInfo(font, mContext);
          showRebootAlert(mContext, R.string.succes_mes_all);
          break;
        case 3:
        case 6:
          showErrInfo(msg.arg1);
          showErrorAlert(mContext, R.string.failed_mes);
          break;
        case 4:
          saveCurrentInfo(font, mContext);
          showRebootAlert(mContext, R.string.succes_mes_zh);
          break;
        case 5:
          saveCurrentInfo(font, mContext);
          showRebootAlert(mContext, R.string.succes_mes_en);
          break;
        // Codes 16 to 18 go through showRebootAlert, so a failure message still offers a reboot,
        // and no font info is saved.
        case 16:
          showRebootAlert(mContext, R.string.failed_mes_default);
          showErrInfo(msg.arg1);
          break;
        case 17:
          showRebootAlert(mContext, R.string.failed_mes_zh);
          showErrInfo(msg.arg1);
          break;
        case 18:
          showRebootAlert(mContext, R.string.failed_mes_en);
          showErrInfo(msg.arg1);
          break;
        case 19:
          installNormal(mContext, font);
          XMTracker.sendEvent(mContext, "zh_font_changes", "root_permission_success", "mobile_brand-" + Build.BRAND);
          break;
        case 20:
          RootUtils.showNotRootWindow(mContext, font);
          XMTracker.sendEvent(mContext, "zh_font_changes", "root_permission_fail", "mobile_brand-" + Build.BRAND);
          break;
        case 26:
          pd.setMessage(mContext.getString(R.string.getting_root));
          pd.show();
          new RootThread().start();
          break;
        case 23:
          showNoMemoryAlert(mContext, (String) msg.obj);
          break;
        case 24:
          showEnoughMemoryAlert(mContext, (String) msg.obj);
          break;
        // Code 25 means the font directory has room but internal storage is under 50 MB. It shows
        // the same continue-or-leave dialog as 24.
        case 25:
          showEnoughMemoryAlert(mContext, (String) msg.obj);
          break;
        case 29:
          showRebootAlert(mContext, R.string.string_mes_recorverfont_success);
          break;
        case 30:
          showRebootAlert(mContext, R.string.string_mes_recorverfont_fail);
          break;
        default:
          break;
      }
    }
  };

  /**
   * Turns the worker's error_ code into a toast. Code 0 and any unknown code get the generic
   * message.
   */
  private void showErrInfo(int errcode) {
    int errRes = 0;
    switch (errcode) {
      case 1:
        errRes = R.string.install_font_err_momeryerr;
        break;
      case 2:
        errRes = R.string.install_font_err_copyerr;
        break;
      case 3:
        errRes = R.string.install_font_err_renameerr;
        break;
      case 4:
        errRes = R.string.install_font_err_remounterr;
        break;
      case 0:
      default:
        errRes = R.string.install_font_err_othererr;
    }
    ToastUtils.showAlert(mContext.getString(errRes));
  }

  @Override
  public void changeFont(final Context mContext, Font font) {
    XMTracker.onEvent(mContext, "zh_change_font", "root");
    this.mContext = mContext;
    this.font = font;
    pd = new ProgressDialog(mContext);
    pd.setCancelable(false);
    pd.setMessage(mContext.getString(R.string.getting_root));
    pd.show();
    new MemoryThread().start();
  }

  /**
   * Builds a choice from which local files exist. If the English file is missing, a Chinese-only
   * list is used. Otherwise, if the Chinese file is missing, an English-only list is used. If both
   * exist, a two-item list is used. In charsCheck, slot 0 is Chinese and slot 1 is English.
   */
  public void installNormal(final Context context, final Font font) {
    final boolean[] charsCheck = new boolean[]{false, false};
    int resId = R.array.string_multiple_font_item;
    if (!new File(font.getEnLocalPath()).exists()) {
      resId = R.array.string_single_font_zh;
    } else if (!new File(font.getZhLocalPath()).exists()) {
      resId = R.array.string_single_font_en;
    }
    // With the English-only list, its single item is index 0 but has to mark slot 1. Example: only
    // the English file exists, the user ticks item 0, so charsCheck[1] becomes true and only the
    // English path is passed on.
    final boolean enOnly = resId == R.array.string_single_font_en;
    try {
      int currfontLanguage = font.getLanguage();
      String language = Locale.getDefault().getLanguage();
      // With an English locale, or a font whose language is 2, no choice is offered and only the
      // English file is installed after a confirm dialog.
      if ("en".equals(language) || currfontLanguage == 2) {

        if (!new File(font.getEnLocalPath()).exists()) {
          // Returns without any dialog. The progress dialog is already dismissed by the handler,
          // so the flow simply ends.
          return;
        }
        new MaterialDialog.Builder(context).title(R.string.title).content(context.getString(R.string.install_font_message))
            .negativeText(R.string.cancel).positiveText(R.string.ok).onNegative(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
            materialDialog.dismiss();
            XMTracker.onEvent(mContext, "zh_intsall_font_cancel");

          }
        }).onPositive(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
            materialDialog.dismiss();
            XMTracker.onEvent(mContext, "zh_intsall_font_ok");
            String enPath = font.getEnLocalPath();
            if (deviceHelper.isLenovoLenovo()) {
              pd.setMessage(FontApp.getInstance().getResources().getString(R.string.installing_wait_mes_lenovo));
            } else {
              pd.setMessage(FontApp.getInstance().getString(R.string.installing_wait_mes));
            }
            pd.show();

            // That thread posts 5 on success or 3 on failure.
            new ChangeEnFontThread(enPath).start();
          }
        }).show();
      } else {
        // Multi-choice list with index 0 preselected.
        new MaterialDialog.Builder(context).title(R.string.string_choose_install_title).items(resId)
            .positiveText(R.string.ok).negativeText(R.string.cancel).itemsCallbackMultiChoice(new Integer[]{0}, new MaterialDialog.ListCallbackMultiChoice() {
          @Override
          public boolean onSelection(MaterialDialog materialDialog, Integer[] integers, CharSequence[] charSequences) {
            materialDialog.dismiss();
            for (Integer p : integers) {
              // With the one- or two-item lists, the selected index is used directly as the slot.
              charsCheck[enOnly ? 1 : p] = true;
            }
            XMTracker.onEvent(mContext, "zh_intsall_font_ok");
            String zhFontPath = "";
            String enFontPath = "";
            // If nothing is ticked, only a toast is shown and no thread starts.
            if (!charsCheck[0] && !charsCheck[1]) {
              ToastUtils.showInfo(FontApp.getInstance().getString(
                  R.string.string_choose_none_tip));
            } else {
              if (charsCheck[0]) {
                zhFontPath = font.getZhLocalPath();
              }
              if (charsCheck[1]) {
                enFontPath = font.getEnLocalPath();
              }

              if (deviceHelper.isLenovoLenovo()) {
                pd.setMessage(FontApp.getInstance().getResources().getString(R.string.installing_wait_mes_lenovo));
              } else {
                pd.setMessage(FontApp.getInstance().getString(R.string.installing_wait_mes));
              }
              pd.show();
              // Each unselected language is passed as an empty string, which change_zh_Font treats
              // as nothing to install.
              new ChangeFontThread(zhFontPath, enFontPath).start();
            }

            return true;
          }
        }).show();
      }
    } catch (Exception e) {
      // Any exception in the branch above falls back to the multi-choice dialog. This copy always
      // uses the plain waiting message.
      new MaterialDialog.Builder(context).title(R.string.string_choose_install_title).items(resId)
          .positiveText(R.string.ok).negativeText(R.string.cancel).itemsCallbackMultiChoice(new Integer[]{0}, new MaterialDialog.ListCallbackMultiChoice() {
        @Override
        public boolean onSelection(MaterialDialog materialDialog, Integer[] integers, CharSequence[] charSequences) {
          materialDialog.dismiss();
          for (Integer p : integers) {
            charsCheck[enOnly ? 1 : p] = true;
          }
          XMTracker.onEvent(mContext, "zh_intsall_font_ok");
          String zhFontPath = "";
          String enFontPath = "";
          if (!charsCheck[0] && !charsCheck[1]) {
            ToastUtils.showInfo(FontApp.getInstance().getString(
                R.string.string_choose_none_tip));
          } else {
            if (charsCheck[0]) {
              zhFontPath = font.getZhLocalPath();
            }
            if (charsCheck[1]) {
              enFontPath = font.getEnLocalPath();
            }

            pd.setMessage(FontApp.getInstance().getString(R.string.installing_wait_mes));

            pd.show();
            new ChangeFontThread(zhFontPath, enFontPath).start();
          }

          return true;
        }
      }).show();
    }
  }


  /**
   * 切换自定义字体
   */
  @Override
  public void changeCustomFont(final Context mContext, Font font) {
    // Copies each non-empty font file into the temp folder, named by the MD5 of its source path,
    // so the same source always maps to the same temp file. It then runs the normal changeFont on
    // the copy.
    String oldZhPath = font.getZhLocalPath();
    Font newFont = new Font();
    newFont.setLanguage(font.getLanguage());
    // Created if missing so the copies have a target directory.
    File customFontFolder = new File(Constant.FOLDER_TEMPFONT);
    if (!customFontFolder.exists()) {
      customFontFolder.mkdirs();
    }
    // An empty path is skipped. A failed copy shows the copy error and stops the change.
    if (!"".equals(oldZhPath)) {
      String newZhPath = Constant.FOLDER_TEMPFONT + MD5Generate.getMD5Pass(oldZhPath);
      newFont.setZhLocalPath(newZhPath);
      try {
        FileUtils.copyFile(oldZhPath, newFont.getZhLocalPath());
      } catch (Exception e) {
        e.printStackTrace();
        ToastUtils.showAlert(mContext.getString(R.string.install_font_err_copyerr));
        return;
      }
    }
    String oldEnPath = font.getEnLocalPath();
    if (!"".equals(oldEnPath)) {
      String newEnPath = Constant.FOLDER_TEMPFONT + MD5Generate.getMD5Pass(oldEnPath);
      newFont.setEnLocalPath(newEnPath);
      try {
        FileUtils.copyFile(oldEnPath, newFont.getEnLocalPath());
      } catch (Exception e) {
        e.printStackTrace();
        ToastUtils.showAlert(mContext.getString(R.string.install_font_err_copyerr));
        return;
      }
    }
    // The space check and install then work on the temp copies, not the original files.
    changeFont(mContext, newFont);
  }

  /**
   * When deviceHelper.isLenovoLenovo() is true, the phone reboots at once with no dialog, for
   * failure messages too. Otherwise the dialog is skipped when the context is an Activity that is
   * finishing or destroyed, so it is never shown on a dead window.
   */
  protected void showRebootAlert(Context context, int resouceId) {
    if (deviceHelper.isLenovoLenovo()) {
      RootUtils.rebootPhone();
      return;
    }
    if (context == null) return;
    if (context instanceof Activity) {
      // Activity.isDestroyed only exists from API 17, hence the version guard.
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
        if (((Activity) context).isDestroyed()) {
          return;
        }
      }
      if (((Activity) context).isFinishing()) {
        return;
      }
    }
    new AlertDialog.Builder(context).setTitle(R.string.title)
        .setMessage(resouceId).setNegativeButton(R.string.reboot_later, null)
        .setPositiveButton(R.string.reboot_now,
            new DialogInterface.OnClickListener() {

              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                RootUtils.rebootPhone();
              }
            }).show();
  }

  /**
   * The help button opens WebViewActivity with the help URL from Constant.
   */
  protected void showErrorAlert(Context ct, int resouceId) {
    new AlertDialog.Builder(ct).setTitle(R.string.title)
        .setMessage(resouceId).setNegativeButton(R.string.cancel, null)
        .setPositiveButton(R.string.menu_help,
            new DialogInterface.OnClickListener() {

              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(ct, WebViewActivity.class);
                intent.putExtra("title", ct.getString(R.string.menu_help));
                intent.putExtra("url", Constant.getHelpUrl());
                ct.startActivity(intent);
              }
            }).show();
  }

  /**
   * memory is the "fontSize:space" string from MemoryThread. The first part replaces XXX and the
   * second replaces ZZZ in the tip text. The positive button opens MainActivity with notify_task
   * set to adapter, using mContext rather than the context passed in.
   */
  protected void showNoMemoryAlert(Context context, String memory) {
    String tip = context.getString(R.string.fontmemorynotenough);
    String spilits[] = memory.split(":");
    tip = tip.replaceAll("XXX", spilits[0]).replaceAll("ZZZ", spilits[1]);
    new AlertDialog.Builder(context).setTitle(R.string.title)
        .setMessage(tip).setNegativeButton(R.string.cancel, null)
        .setPositiveButton(R.string.gotoadapter,
            new DialogInterface.OnClickListener() {

              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(mContext, MainActivity.class);
                intent.putExtra("notify_task", "adapter");
                mContext.startActivity(intent);
              }
            }).show();

  }

  /**
   * Shown when space is tight but not exhausted. Going on starts RootThread, just as code 26 does
   * in the handler.
   */
  protected void showEnoughMemoryAlert(Context context, String momory) {
    String tip = context.getString(R.string.fontmemorynotenoughx);
    String spilits[] = momory.split(":");
    tip = tip.replaceAll("XXX", spilits[0]).replaceAll("ZZZ", spilits[1]);

    new AlertDialog.Builder(context).setTitle(R.string.title)
        .setMessage(tip)
        .setNegativeButton(R.string.gotoadapter,
            new DialogInterface.OnClickListener() {

              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(mContext, MainActivity.class);
                intent.putExtra("notify_task", "adapter");
                mContext.startActivity(intent);
              }
            })
        .setPositiveButton(R.string.sticktochange,
            new DialogInterface.OnClickListener() {

              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                pd.setMessage(mContext
                    .getString(R.string.getting_root));
                pd.show();
                new RootThread().start();
              }
            }).show();

  }


  /**
   * Runs recorverFonts on a worker thread and posts its return value as what, with error_ as arg1.
   * The handler shows codes 29 and 30 as reboot dialogs. This path does not set font, and no
   * recovery code saves font info.
   */
  @Override
  public void recorverFont(final Context context) {
    this.mContext = context;
    pd = new ProgressDialog(context);
    pd.setCancelable(false);
    pd.setMessage(FontApp.getInstance().getString(R.string.string_recorverfont));
    pd.show();
    new Thread(new Runnable() {

      @Override
      public void run() {
        BaseChange changeFont = new MIUI_VX_RootlChangeFont();
        int ret = changeFont.recorverFonts(mContext);
        Message msg = new Message();
        msg.arg1 = changeFont.error_;
        msg.what = ret;
        handler.sendMessage(msg);
      }
    }).start();
  }

  /**
   * English-only install used by the confirm dialog in installNormal. On a fresh instance it calls
   * recorver and then cleanHifontConfig before change_en_Font.
   */
  class ChangeEnFontThread extends Thread {

    private String enPath;

    public ChangeEnFontThread(String enPath) {
      this.enPath = enPath;
    }

    @Override
    public void run() {

      boolean success = false;
      MIUI_VX_RootlChangeFont changeFont = new MIUI_VX_RootlChangeFont();
      changeFont.recorver();
      changeFont.cleanHifontConfig();
      success = changeFont.change_en_Font(enPath);
      // The error code travels in arg1, as the handler expects.
      handler.obtainMessage(success ? 5
          : 3, changeFont.error_, 0).sendToTarget();
    }
  }

  /**
   * Runs the combined install and posts its return code (2, 3, 4 or 5) with error_ in arg1.
   */
  class ChangeFontThread extends Thread {
    private String zhPath;
    private String enPath;

    public ChangeFontThread(String zhPath, String enPath) {
      this.zhPath = zhPath;
      this.enPath = enPath;
    }

    @Override
    public void run() {

      MIUI_VX_RootlChangeFont changeFont = new MIUI_VX_RootlChangeFont();
      int res = changeFont.changeFont(zhPath, enPath);
      Message message = new Message();
      message.arg1 = changeFont.error_;
      message.what = res;
      handler.sendMessage(message);
    }

  }

  /**
   * Asks for root off the main thread because the request can block. It posts 19 if root is
   * granted, 20 if not.
   */
  class RootThread extends Thread {
    public void run() {
      Message message = new Message();
      if (RootUtils.requestRootPermission()) {
        message.what = 19;
      } else {
        message.what = 20;
      }
      handler.sendMessage(message);
    }
  }

  /**
   * Compares the combined size of both font files with the space reported for the font directory.
   * File.length gives 0 for a missing file, so an absent language adds nothing. The obj string
   * carries both sizes for the dialogs.
   */
  class MemoryThread extends Thread {
    public void run() {
      Message message = new Message();
      long innerMemory = MemoryStatus.getTotalInternalMemorySize();
      long systemMemory = MemoryStatus.getFontDriMemorySize();
      long zhSize = new File(font.getEnLocalPath()).length();
      zhSize += new File(font.getZhLocalPath()).length();
      message.obj = MemoryStatus.formatSize(zhSize) + ":" + MemoryStatus.formatSize(systemMemory);
      // Example with 10 MB of fonts: space of 15 MB is at most 20 and over 10, so code 24. Space
      // of 10 MB gives 23. Space of 25 MB goes on to the internal storage check.
      if (systemMemory <= zhSize * 2 && systemMemory > zhSize) {
        message.what = 24;
      } else if (systemMemory <= zhSize) {
        message.what = 23;
      } else {
        // 50 * 1024 * 1024 is 52,428,800 bytes. Below that gives 25, otherwise 26 starts the root
        // request.
        if (innerMemory < 50 * 1024 * 1024) {
          message.what = 25;
        } else {
          message.what = 26;
        }
      }
      handler.sendMessage(message);
    }
  }

}
