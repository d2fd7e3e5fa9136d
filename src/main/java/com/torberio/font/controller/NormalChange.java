/*
 * Drives a root-based font install as a chain of background threads that report back through one
 * Handler by message code. changeFont stores the context and font, then starts a free-space check.
 * The check either warns the user or goes on to a root request. When root is granted, a choice
 * dialog starts a worker that swaps the font files and posts a result code; the handler turns that
 * code into a reboot prompt or an error toast and dialog. mContext, font and pd are shared by the
 * handler, the threads and the dialogs, so changeFont or recorverFont must run before any message
 * arrives.
 */
package com.torberio.font.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.torberio.font.FontApp;
import com.torberio.font.R;
import com.torberio.font.data.DataCenter;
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

public class NormalChange extends ChangeFont {

    /**
     * Set by changeFont and recorverFont; every dialog, toast and intent the handler triggers is
     * built on it.
     */
    private Context mContext;

    /**
     * The font being installed; set only by changeFont, and read by the size check, the install
     * dialogs and saveCurrentInfo.
     */
    private Font font;

    /**
     * Progress dialog shared by every step: each step shows it before starting a worker thread,
     * and the handler dismisses it whenever any message arrives.
     */
    public ProgressDialog pd;

    /**
     * Created without a Looper argument, so it is bound to the Looper of the thread that
     * constructs this object; the worker threads post their codes here and every dialog is opened
     * from this handler.
     */
    public Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // pd is null until changeFont or recorverFont has run; catching here keeps a failed
            // dismiss from stopping the switch below.
            try {
                pd.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Codes 2 to 5 come from the install threads, 19 and 20 from RootThread and 23 to 26
            // from MemoryThread; for error codes arg1 carries the detail that showErrInfo maps to
            // a message.
            switch (msg.what) {
                // Success: the font is recorded as current before the reboot prompt; 2 means both
                // languages were replaced, 4 only zh and 5 only en.
                case 2:
                    saveCurrentInfo(font, mContext);
                    showRebootAlert(mContext, R.string.succes_mes_all);
                    break;
                case 4:
                    saveCurrentInfo(font, mContext);
                    showRebootAlert(mContext, R.string.succes_mes_zh);
                    break;
                case 5:
                    saveCurrentInfo(font, mContext);
                    showRebootAlert(mContext, R.string.succes_mes_en);
                    break;
                // Full failure: a toast with the detail from arg1, then a dialog that offers the
                // help page.
                case 3:
                case 6:
                    showErrInfo(msg.arg1);
                    showErrorAlert(mContext, R.string.failed_mes);
                    break;
                // Codes 17, 16 and 18 still offer a reboot, each with its own message resource,
                // and then show the detail toast.
                case 17:
                    showRebootAlert(mContext, R.string.failed_mes_zh);
                    showErrInfo(msg.arg1);
                    break;
                // Root granted: go on to the language choice; the event is tagged with the device
                // brand.
                case 19:
                    installNormal(mContext, font);
                    XMTracker.sendEvent(mContext, "zh_font_changes", "root_permission_success", "mobile_brand-" + Build.BRAND);
                    break;
                // Root denied: RootUtils shows its own window for this font instead of installing.
                case 20:
                    RootUtils.showNotRootWindow(mContext, font);
                    XMTracker.sendEvent(mContext, "zh_font_changes", "root_permission_fail", "mobile_brand-" + Build.BRAND);
                    break;
                case 16:
                    showRebootAlert(mContext, R.string.failed_mes_default);
                    showErrInfo(msg.arg1);
                    break;
                case 18:
                    showRebootAlert(mContext, R.string.failed_mes_en);
                    showErrInfo(msg.arg1);
                    break;
                // msg.obj is the "size:free" string built by MemoryThread; 23 blocks the install,
                // while 24 and 25 let the user choose to go on.
                case 23:
                    showNoMemoryAlert(mContext, (String) msg.obj);
                    break;
                case 24:
                    showEnoughMemoryAlert(mContext, (String) msg.obj);
                    break;
                case 25:
                    showEnoughMemoryAlert(mContext, (String) msg.obj);
                    break;
                // Enough space on a large enough store: pd was just dismissed above, so it is
                // shown again with the root text while RootThread asks for root.
                case 26:
                    pd.setMessage(mContext.getString(R.string.getting_root));
                    pd.show();
                    new RootThread().start();
                    break;
                // Both restore results end in the reboot prompt, with the success or failure text.
                case 29:
                    showRebootAlert(mContext, R.string.string_mes_recorverfont_success);
                    break;
                case 30:
                    showRebootAlert(mContext, R.string.string_mes_recorverfont_fail);
                    break;
                // Any other code only dismisses pd.
                default:
                    break;
            }
        };
    };

    /**
     * Decides from free space whether to warn or to go straight to the root request; the result
     * goes back to the handler as a code from 23 to 26.
     */
    class MemoryThread extends Thread {

        public void run() {

            Message msg = new Message();
            long total = MemoryStatus.getTotalInternalMemorySize();
            long avail = MemoryStatus.getFontDriMemorySize();

            // Both font files together; File.length gives 0 for a file that does not exist, so a
            // missing language adds nothing.
            long fontSize = new File(font.getEnLocalPath()).length()
                    + new File(font.getZhLocalPath()).length();

            // Formatted as "size:free" so the alert methods can split it on the colon and put the
            // halves into their texts.
            msg.obj = MemoryStatus.formatSize(fontSize)
                    + ":" + MemoryStatus.formatSize(avail);

            // Example: 6 MB of fonts and 10 MB free gives 24 (between one and two times the size);
            // 6 MB free gives 23; 20 MB free gives 25 if the total store is under 50 MB, else 26.
            if (avail <= 2 * fontSize && avail > fontSize) {
                // 可用空间不足字体大小的两倍
                msg.what = 24;
            } else if (avail <= fontSize) {
                // 空间不够无法配置
                msg.what = 23;
            } else {
                // 可用空间大于字体大小的两倍
                // 总内存小于50M
                if (total < 1024 * 1024 * 50) {
                    msg.what = 25;
                }else {
                    // 默认情况，申请root权限
                    msg.what = 26;
                }
            }
            handler.sendMessage(msg);
        }

    }

    /**
     * Asks for root off the handler's thread and posts 19 on success or 20 on refusal.
     */
    class RootThread extends Thread {

        public void run() {
            boolean isRoot = RootUtils.requestRootPermission();
            handler.obtainMessage(isRoot ? 19 : 20).sendToTarget();
        }
    }

    /**
     * Runs the combined install; an empty path marks a language the user did not choose in
     * installNormal.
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
            NormalChangeFont cFont = new NormalChangeFont();
            int m = cFont.changeFont(zhPath, enPath);

            Message msg = new Message();
            // error_ is read after changeFont returns and travels in arg1 for showErrInfo.
            msg.arg1 = cFont.error_;
            msg.what = m;
            handler.sendMessage(msg);
        }

    }

    /**
     * Installs only the en font; used when the choice dialog is not offered.
     */
    class ChangeEnFontThread extends Thread {

        private String enPath;

        public ChangeEnFontThread(String enPath) {
            this.enPath = enPath;
        }

        @Override
        public void run() {
            NormalChangeFont cFont = new NormalChangeFont();
            // recorver and cleanHifontConfig run in that order before the en swap, and their
            // results are not checked; only change_en_Font decides between 5 and 3.
            cFont.recorver();
            cFont.cleanHifontConfig();
            boolean b = cFont.change_en_Font(enPath);
            Message msg = new Message();
            msg.arg1 = cFont.error_;

            if (b) {
                msg.what = 5;
            } else {
                msg.what = 3;
            }
            handler.sendMessage(msg);
        }

    }

    /**
     * Maps the worker's error_ code to a toast: 1, 2, 3 and 4 pick the memory, copy, rename and
     * remount messages, and any other value, including 0, picks the generic one.
     */
    private void showErrInfo(int errCode) {
        int mesRes = R.string.install_font_err_othererr;
        switch (errCode) {
            case 1:
                mesRes = R.string.install_font_err_momeryerr;
                break;
            case 2:
                mesRes = R.string.install_font_err_copyerr;
                break;
            case 3:
                mesRes = R.string.install_font_err_renameerr;
                break;
            case 4:
                mesRes = R.string.install_font_err_remounterr;
                break;
            default:
                break;
        }

        ToastUtils.showAlert(mContext.getString(mesRes));
    }

    @Override
    public void changeFont(Context context, Font font) {
        XMTracker.onEvent(context, "zh_change_font", "root");
        this.mContext = context;
        this.font = font;
        // The dialog is not cancelable, so it stays up until the handler dismisses it on the first
        // message.
        pd = new ProgressDialog(context);
        pd.setCancelable(false);
        pd.setMessage(context.getString(R.string.getting_root));
        pd.show();
        new MemoryThread().start();
    }


    /**
     * Shown after root is granted: picks a dialog from the locale and the font, then starts the
     * worker that matches the user's choice.
     */
    public void installNormal(Context context, final Font font) {
        // Index 0 stands for the zh file and 1 for the en file; an array so the dialog callbacks
        // can set them.
        final boolean[] choices = new boolean[2];
        // 如果zh或者en没有配置成功，那么让用户只能选择其中一个
        int mesRes = R.array.string_multiple_font_item;
        // The list depends on which files exist: both items if both exist, zh only if en is
        // missing, en only if zh is missing; if neither exists the zh-only list is used.
        if (!new File(font.getEnLocalPath()).exists()) {
            mesRes = R.array.string_single_font_zh;
        } else if (!new File(font.getZhLocalPath()).exists()) {
            mesRes = R.array.string_single_font_en;
        }
        // In the en-only list the single item has index 0, so onlyEn maps every picked index to
        // choices[1].
        final boolean onlyEn = mesRes == R.array.string_single_font_en;
        try {
            int language = font.getLanguage();
            // The choice dialog is used only when the default locale language is not en, the
            // font's language is not 2 and the manifest helper reports isCn; item 0 starts ticked.
            if (!"en".equals(Locale.getDefault().getLanguage()) && language != 2
                    && DataCenter.get().getMainfestHelper().isCn()) {
                new MaterialDialog.Builder(context).title(R.string.string_choose_install_title)
                        .items(mesRes).positiveText(R.string.ok).negativeText(R.string.cancel).itemsCallbackMultiChoice(new Integer[]{0},
                        new MaterialDialog.ListCallbackMultiChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                                dialog.dismiss();
                                for (Integer mWhich : which) {
                                    // Example: with both files and both items ticked, which is {0,
                                    // 1} and both paths are passed on; with only item 1 ticked,
                                    // the zh path becomes empty.
                                    choices[onlyEn ? 1 : mWhich] = true;
                                }
                                // Confirming with nothing ticked only shows a tip; no thread
                                // starts and pd stays hidden.
                                if (!choices[0] && !choices[1]) {
                                    ToastUtils.showInfo(FontApp.getInstance().getString(R.string.string_choose_none_tip));
                                } else {
                                    String zh_font = font.getZhLocalPath();
                                    String en_font = font.getEnLocalPath();
                                    zh_font = choices[0] ? zh_font : "";
                                    en_font = choices[1] ? en_font : "";
                                    // The device check on deviceHelper only changes the waiting
                                    // text.
                                    if (deviceHelper.isLenovoLenovo()) {
                                        pd.setMessage(FontApp.getInstance().getResources().getString(R.string.installing_wait_mes_lenovo));
                                    } else {
                                        pd.setMessage(FontApp.getInstance().getString(R.string.installing_wait_mes));
                                    }
                                    pd.show();
                                    new ChangeFontThread(zh_font, en_font).start();
                                }
                                XMTracker.onEvent(mContext, "zh_intsall_font_ok");
                                return true;
                            }
                        }).show();
            } else if (!TextUtils.isEmpty(font.getEnLocalPath()) && new File(font.getEnLocalPath()).exists()) {
                // Otherwise only the en file is offered, as a yes/no confirmation; if the en path
                // is empty or the file is missing, nothing is shown and the flow stops here.
                new MaterialDialog.Builder(context).title(R.string.title).content(context.getString(R.string.install_font_message))
                        .negativeText(R.string.cancel).positiveText(R.string.ok).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        XMTracker.onEvent(mContext, "zh_intsall_font_cancel");
                    }
                }).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        XMTracker.onEvent(mContext, "zh_intsall_font_ok");
                        String curr_font_enPath = font.getEnLocalPath();

                        if (deviceHelper.isLenovoLenovo()) {
                            pd.setMessage(FontApp.getInstance().getResources().getString(R.string.installing_wait_mes_lenovo));
                        } else {
                            pd.setMessage(FontApp.getInstance().getString(R.string.installing_wait_mes));
                        }
                        pd.show();
                        new ChangeEnFontThread(curr_font_enPath).start();
                    }
                }).show();
            }
        } catch (Exception e) {
            // Any exception in the checks above falls back to the choice dialog with the generic
            // waiting text; it is shown only when the context is an Activity that is not
            // finishing.
            MaterialDialog installDialog=new MaterialDialog.Builder(context).title(R.string.string_choose_install_title)
                    .items(mesRes).positiveText(R.string.ok).negativeText(R.string.cancel).itemsCallbackMultiChoice(new Integer[]{0},
                            new MaterialDialog.ListCallbackMultiChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                            dialog.dismiss();
                            for (Integer mWhich : which) {
                                choices[onlyEn ? 1 : mWhich] = true;
                            }
                            if (!choices[0] && !choices[1]) {
                                ToastUtils.showInfo(FontApp.getInstance().getString(R.string.string_choose_none_tip));
                            } else {
                                String zh_font = font.getZhLocalPath();
                                String en_font = font.getEnLocalPath();
                                zh_font = choices[0] ? zh_font : "";
                                en_font = choices[1] ? en_font : "";
                                pd.setMessage(FontApp.getInstance().getString(R.string.installing_wait_mes));
                                pd.show();
                                new ChangeFontThread(zh_font, en_font).start();
                            }
                            XMTracker.onEvent(mContext, "zh_intsall_font_ok");
                            return true;
                        }
                    }).build();
            if (context instanceof Activity && !((Activity) context).isFinishing()) {

                installDialog.show();
            }
        }
    }


    /**
     * 安装自定义字体
     */
    @Override
    public void changeCustomFont(Context context, Font font) {
        // Stages the user's font files in the temp folder, then runs the normal root install on
        // the copies.
        String zhPath = font.getZhLocalPath();

        // The new Font carries only the language and the staged paths, so the size check and the
        // install read the copies.
        Font sysFont = new Font();
        sysFont.setLanguage(font.getLanguage());
        // copy font to the temp font folder
        String sdcardPath = Constant.FOLDER_TEMPFONT;
        File folder = new File(sdcardPath);
        if(!folder.exists()) {
            folder.mkdirs();
        }

        // An empty path skips that language and leaves the matching path on sysFont unset.
        if (!"".equals(zhPath)) {
            // The temp file is named from MD5Generate.getMD5Pass of the source path.
            sysFont.setZhLocalPath(sdcardPath + MD5Generate.getMD5Pass(zhPath));
            try {
                // A failed copy is reported and the install does not go on.
                FileUtils.copyFile(zhPath, sysFont.getZhLocalPath());
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showAlert(context.getString(R.string.install_font_err_copyerr));
                return;
            }
        }

        String enPath = font.getEnLocalPath();
        if (!"".equals(enPath)) {
            sysFont.setEnLocalPath(sdcardPath + MD5Generate.getMD5Pass(enPath));
            try {
                FileUtils.copyFile(enPath, sysFont.getEnLocalPath());
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showAlert(context.getString(R.string.install_font_err_copyerr));
                return;
            }
        }
        // Reached only when every non-empty path was copied; from here the flow is the same as
        // changeFont.
        changeFont(context, sysFont);
    }

    protected void showRebootAlert(final Context context, int mesRes) {
        // When the deviceHelper device check is true, the phone reboots at once with no prompt.
        if (deviceHelper.isLenovoLenovo()) {
            RootUtils.rebootPhone();
        } else {
            if (context == null) {
                return;
            }
            if (context instanceof Activity) {
                // isDestroyed exists only from API 17, hence the version check; a destroyed or
                // finishing Activity gets no dialog.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                        && ((Activity) context).isDestroyed()) {
                    return;
                }
                if (((Activity) context).isFinishing()) {
                    return;
                }
            }
            // Only the positive button reboots; the other button just closes the dialog.
            new MaterialDialog.Builder(context).title(R.string.title).content(mesRes)
                    .negativeText(R.string.reboot_later).positiveText(R.string.reboot_now).onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                    RootUtils.rebootPhone();
                    }
            }).show();
        }
    }

    /**
     * Every caller shown passes mContext, so the guards on mContext and the intent built from
     * context refer to the same object.
     */
    protected void showErrorAlert(final Context context, int mesRes) {
        if (mContext == null) {
            return;
        }
        if (mContext instanceof Activity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                    && ((Activity) mContext).isDestroyed()) {
                return;
            }
            if (((Activity) mContext).isFinishing()) {
                return;
            }
        }
        new MaterialDialog.Builder(mContext).title(R.string.title).content(mesRes)
                .negativeText(R.string.cancel).positiveText(R.string.menu_help)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
            public void onClick(@NonNull MaterialDialog dialog1, @NonNull DialogAction which) {
                        dialog1.dismiss();
                        // Opens the help page in WebViewActivity with the title and url extras.
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("title", context.getString(R.string.menu_help));
                        intent.putExtra("url", Constant.getHelpUrl());
                        context.startActivity(intent);
                    }
        }).show();
    }

    /**
     * msg must contain a colon; tmp[0] (font size) replaces XXX and tmp[1] (free space) replaces
     * ZZZ in the text.
     */
    protected void showNoMemoryAlert(final Context context, String msg) {
        String mesRes = context.getString(R.string.fontmemorynotenough);
        String[] tmp = msg.split(":");
        mesRes = mesRes.replaceAll("XXX", tmp[0]);
        mesRes = mesRes.replaceAll("ZZZ", tmp[1]);
        new MaterialDialog.Builder(mContext).title(R.string.title).content(mesRes)
                .negativeText(R.string.cancel).positiveText(R.string.gotoadapter).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                // Instead of installing, this opens MainActivity with notify_task set to adapter.
                Intent intent = new Intent(mContext, MainActivity.class);
                intent.putExtra("notify_task", "adapter");
                mContext.startActivity(intent);
            }
        }).show();
    }

    /**
     * Fills in the text the same way as showNoMemoryAlert, but here the user may still go on.
     */
    protected void showEnoughMemoryAlert(final Context context, String msg) {
        String mesRes = context.getString(R.string.fontmemorynotenoughx);
        String[] tmp = msg.split(":");
        mesRes = mesRes.replaceAll("XXX", tmp[0]);
        mesRes = mesRes.replaceAll("ZZZ", tmp[1]);
        new MaterialDialog.Builder(mContext).title(R.string.title).content(mesRes)
                .negativeText(R.string.gotoadapter).positiveText(R.string.sticktochange)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
         @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
         dialog.dismiss();
                        Intent intent = new Intent(mContext, MainActivity.class);
                        intent.putExtra("notify_task", "adapter");
                        mContext.startActivity(intent);
                    }
                }).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                // Going on shows pd again and asks for root, the same as handler code 26.
                pd.setMessage(mContext.getString(R.string.getting_root));
                pd.show();
                new RootThread().start();
            }
        }).show();
    }

    /**
     * Restores the fonts on a worker thread; it sets mContext and pd but not font.
     */
    @Override
    public void recorverFont(Context context) {
        mContext = context;
        pd = new ProgressDialog(mContext);
        pd.setCancelable(false);
        pd.setMessage(FontApp.getInstance().getString(R.string.string_recorverfont));
        pd.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                NormalChangeFont cFont = new NormalChangeFont();
                // The code returned by recorverFonts goes straight to the handler's switch, with
                // error_ in arg1.
                int msgWhat = cFont.recorverFonts(mContext);
                Message msg = new Message();
                msg.arg1 = cFont.error_;
                msg.what = msgWhat;
                handler.sendMessage(msg);
            }
        }).start();
    }
}
