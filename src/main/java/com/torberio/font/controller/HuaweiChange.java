/*
 * Installs a font on a rooted device. The user first picks which language files to apply, and the
 * install then runs on a worker thread. The worker sends a result back as a Message: what holds
 * the result code and arg1 holds the installer's error code. The Handler turns that message into a
 * reboot prompt, an error dialog or a toast. changeFont must run before anything else, because it
 * stores the context and the progress dialog that the callbacks and the Handler read.
 * changeCustomFont copies the font files into a temp folder and then goes through changeFont,
 * while recorverFont only posts the code 31 tip.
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
import com.torberio.font.ui.activity.WebViewActivity;
import com.torberio.font.utils.Constant;
import com.torberio.font.utils.FileUtils;
import com.torberio.font.utils.MD5Generate;
import com.torberio.font.utils.RootUtils;
import com.torberio.font.utils.ToastUtils;
import com.torberio.module.tracker.XMTracker;

import java.io.File;
import java.util.Locale;

public class HuaweiChange extends ChangeFont {

    /**
     * Stored by changeFont and recorverFont. The Handler, showErrInfo and the tracker calls inside
     * the dialog callbacks all read it, so one of those two methods has to run before any message
     * is handled.
     */
    private Context context;
    /**
     * A new progress dialog that cannot be cancelled is built on every changeFont. It is shown
     * just before a worker thread starts, and every message the Handler receives dismisses it
     * first.
     */
    public ProgressDialog pd;

    /**
     * Receives the installer's result on the Handler's thread. It closes the progress dialog and
     * then picks a reaction from msg.what.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }

            // Codes 2, 4 and 5 offer a reboot, each with its own success text. The English-only
            // path sends 5 when it succeeds and 3 when it fails. Codes 3 and 6 show the arg1 error
            // toast followed by the help dialog.
            switch (msg.what) {
                case 2:
                    showRebootAlert(context, R.string.succes_mes_all);
                    break;
                case 3:
                case 6:
                    showErrInfo(msg.arg1);
                    showErrorAlert(context, R.string.failed_mes);
                    break;
                case 5:
                    showRebootAlert(context, R.string.succes_mes_en);
                    break;
                case 4:
                    showRebootAlert(context, R.string.succes_mes_zh);
                    break;

                // Codes 16 to 18 still offer a reboot, with a failure text, and then toast the
                // arg1 error detail.
                case 16:
                    showRebootAlert(context, R.string.failed_mes_default);
                    showErrInfo(msg.arg1);
                    break;
                case 17:
                    showRebootAlert(context, R.string.failed_mes_zh);
                    showErrInfo(msg.arg1);
                    break;
                case 18:
                    showRebootAlert(context, R.string.failed_mes_en);
                    showErrInfo(msg.arg1);
                    break;
                // Posted by recorverFont. It shows only a tip and starts no install.
                case 31:
                    ToastUtils.showAlert(context.getString(R.string.string_mes_recorverfont_tips));
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Turns the installer's error code from Message.arg1 into a toast. Codes 1 to 4 get their own
     * strings, and any other value, 0 included, falls back to the generic message. For example,
     * arg1 = 4 gives the remount error text.
     */
    private void showErrInfo(int errcode) {
        int tip = R.string.install_font_err_othererr;
        switch (errcode) {
            case 3:
                tip = R.string.install_font_err_renameerr;
                break;
            case 2:
                tip = R.string.install_font_err_copyerr;
                break;
            case 1:
                tip = R.string.install_font_err_momeryerr;
                break;
            case 4:
                tip = R.string.install_font_err_remounterr;
                break;
        }
        ToastUtils.showAlert(context.getString(tip));
    }

    /**
     * Stores the context and builds the progress dialog before calling installNormal, because the
     * dialog callbacks and the Handler use both of them.
     */
    @Override
    public void changeFont(final Context context, final Font font) {
        XMTracker.onEvent(context, "change_font", "root");
        this.context = context;
        pd = new ProgressDialog(context);
        pd.setCancelable(false);
        installNormal(context, font);
    }

    /**
     * 安装华为默认字体
     * 
     * @param context
     * @param font
     */
    public void installNormal(final Context context, final Font font) {
        // One flag per language: 0 keeps the Chinese path and 1 keeps the English path. It is an
        // array so the anonymous callbacks can set it. Flags are only ever set to true, so one
        // array serves one dialog.
        final boolean[] choices = new boolean[2];
        // Chooses the list shown in the choice dialog from which files exist on disk. If the
        // English file is missing, the Chinese-only list is used, and this also happens when both
        // files are missing. If only the Chinese file is missing, the English-only list is used.
        // If both are present, the two-item list is used.
        int itemResId = R.array.string_multiple_font_item;
        if (!new File(font.getEnLocalPath()).exists()) {
            itemResId = R.array.string_single_font_zh;
        } else if (!new File(font.getZhLocalPath()).exists()) {
            itemResId = R.array.string_single_font_en;
        } else {
            itemResId = R.array.string_multiple_font_item;
        }
        // The English-only list has a single item, so its index 0 stands for the English flag.
        final int offset = itemResId == R.array.string_single_font_en ? 1 : 0;
        // If anything in this block throws, the catch shows the same multi-choice dialog instead.
        try {
            // language 2: English-only font
            if ("en".equals(Locale.getDefault().getLanguage())
                    || font.getLanguage() == 2) {
                // In this branch, a missing English file means no dialog appears and nothing is
                // installed.
                if (new File(font.getEnLocalPath()).exists()) {
                    // A plain confirmation dialog; the English-only path offers no choice of
                    // language.
                    new MaterialDialog.Builder(context).title(R.string.title)
                            .content(context.getString(R.string.install_font_message))
                            .negativeText(R.string.cancel).positiveText(R.string.ok)
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog,
                                        @NonNull DialogAction which) {
                                    dialog.dismiss();
                                    XMTracker.onEvent(HuaweiChange.this.context, "intsall_font_cancel");
                                }
                            }).onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog,
                                        @NonNull DialogAction which) {
                                    dialog.dismiss();
                                    // 安装字体
                                    XMTracker.onEvent(HuaweiChange.this.context, "intsall_font_ok");
                                    final String enPath = font.getEnLocalPath();
                                    // Lenovo devices get their own waiting text. showRebootAlert
                                    // also treats them differently.
                                    if (deviceHelper.isLenovoLenovo()) {
                                        pd.setMessage(FontApp.getInstance().getResources()
                                                .getString(R.string.installing_wait_mes_lenovo));
                                    } else {
                                        pd.setMessage(FontApp.getInstance()
                                                .getString(R.string.installing_wait_mes));
                                    }
                                    pd.show();
                                    // The install runs off the UI thread, and only the Handler
                                    // touches the dialogs afterwards.
                                    new Thread(new Runnable() {

                                        @Override
                                        public void run() {
                                            HuaweiChangeFont hf = new HuaweiChangeFont();
                                            boolean ok = hf.change_en_Font(enPath);
                                            Message message = new Message();
                                            // The installer's error code is sent on success as
                                            // well as on failure. The Handler reads it only for
                                            // failure codes.
                                            message.arg1 = hf.error_;
                                            if (ok) {
                                                message.what = 5;
                                            } else {
                                                message.what = 3;
                                            }
                                            handler.sendMessage(message);
                                        }
                                    }).start();
                                }
                            }).show();
                }
            } else {
                // Multi-choice list with item 0 ticked at the start. For the two-item and
                // Chinese-only lists that item is Chinese, and for the English-only list it is
                // English.
                new MaterialDialog.Builder(context).title(R.string.string_choose_install_title)
                        .items(itemResId).positiveText(R.string.ok).negativeText(R.string.cancel)
                        .itemsCallbackMultiChoice(new Integer[] { 0 },
                                new MaterialDialog.ListCallbackMultiChoice() {

                                    @Override
                                    public boolean onSelection(MaterialDialog dialog,
                                            Integer[] which, CharSequence[] text) {
                                        dialog.dismiss();
                                        // Each ticked index plus offset becomes a language flag.
                                        // With the English-only list, ticking item 0 sets
                                        // choices[1]. With the two-item list, ticking items 0 and
                                        // 1 sets both flags.
                                        for (Integer integer : which) {
                                            choices[integer + offset] = true;
                                        }
                                        // With nothing ticked, only a hint toast appears. The
                                        // tracker event below is still recorded.
                                        if (!choices[0] && !choices[1]) {
                                            ToastUtils.showInfo(FontApp.getInstance().getString(R.string.string_choose_none_tip));
                                        } else {
                                            String zhChosenPath = font.getZhLocalPath();
                                            String enChosenPath = font.getEnLocalPath();
                                            // The flag is false only for a font id of -1. It is
                                            // handed unchanged to the installer.
                                            boolean flog = font.getFontId() == -1 ? false : true;
                                            // A language that was not chosen is passed to the
                                            // installer as an empty path.
                                            if (!choices[0]) {
                                                zhChosenPath = "";
                                            }
                                            if (!choices[1]) {
                                                enChosenPath = "";
                                            }
                                            if (deviceHelper.isLenovoLenovo()) {
                                                pd.setMessage(FontApp.getInstance().getResources()
                                                        .getString(R.string.installing_wait_mes_lenovo));
                                            } else {
                                                pd.setMessage(FontApp.getInstance()
                                                        .getString(R.string.installing_wait_mes));
                                            }
                                            pd.show();
                                            // Copied into final locals so the anonymous Runnable
                                            // can capture them.
                                            final String zhPath = zhChosenPath;
                                            final String enPath = enChosenPath;
                                            final boolean flogCopy = flog;
                                            new Thread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    // This local shadows the font parameter. From here
                                                    // on it refers to the installer.
                                                    HuaweiChangeFont font = new HuaweiChangeFont();
                                                    int res = font.changeFont(zhPath, enPath,
                                                            flogCopy);
                                                    Message message = new Message();
                                                    message.arg1 = font.error_;
                                                    // The installer's return value becomes the Handler's
                                                    // switch code as it is, so it must be one of the
                                                    // codes the Handler lists or nothing is shown.
                                                    message.what = res;
                                                    handler.sendMessage(message);
                                                }
                                            }).start();
                                        }

                                        XMTracker.onEvent(HuaweiChange.this.context, "zh_intsall_font_ok");
                                        // Returning true lets the dialog accept the selection.
                                        return true;
                                    }
                                })
                        .show();
            }
        } catch (Exception e) {
            // Fallback copy of the choice dialog. It shares the same choices array and offset.
            // Unlike the try path, it always uses the generic waiting text, even on Lenovo
            // devices.
            new MaterialDialog.Builder(context).title(R.string.string_choose_install_title)
                    .items(itemResId).positiveText(R.string.ok).negativeText(R.string.cancel)
                    .itemsCallbackMultiChoice(new Integer[] { 0 },
                            new MaterialDialog.ListCallbackMultiChoice() {

                                @Override
                                public boolean onSelection(MaterialDialog dialog, Integer[] which,
                                        CharSequence[] text) {
                                    dialog.dismiss();
                                    for (Integer integer : which) {
                                        choices[integer + offset] = true;
                                    }
                                    if (!choices[0] && !choices[1]) {
                                        ToastUtils.showInfo(FontApp.getInstance().getString(R.string.string_choose_none_tip));
                                    } else {
                                        String zhChosenPath = font.getZhLocalPath();
                                        String enChosenPath = font.getEnLocalPath();
                                        boolean flog = font.getFontId() == -1 ? false : true;
                                        if (!choices[0]) {
                                            zhChosenPath = "";
                                        }
                                        if (!choices[1]) {
                                            enChosenPath = "";
                                        }
                                        pd.setMessage(FontApp.getInstance().getString(R.string.installing_wait_mes));
                                        pd.show();

                                        final String zhPath = zhChosenPath;
                                        final String enPath = enChosenPath;
                                        final boolean flogCopy = flog;
                                        new Thread(new Runnable() {

                                            @Override
                                            public void run() {
                                                HuaweiChangeFont font = new HuaweiChangeFont();
                                                int res = font.changeFont(zhPath, enPath, flogCopy);
                                                Message message = new Message();
                                                message.arg1 = font.error_;
                                                message.what = res;
                                                handler.sendMessage(message);
                                            }
                                        }).start();
                                    }

                                    XMTracker.onEvent(HuaweiChange.this.context, "zh_intsall_font_ok");
                                    return true;
                                }
                            })
                    .show();
        }
    }

    /**
     * 显示重启
     * 
     * @param context
     * @param text
     */
    protected void showRebootAlert(Context context, int text) {
        // On Lenovo devices the phone reboots right away with no prompt, and the message text is
        // never shown.
        if (deviceHelper.isLenovoLenovo()) {
            RootUtils.rebootPhone();
            return;
        }

        // Nothing is shown for a null context or for an Activity that is finishing or destroyed.
        // isDestroyed exists only from API 17 on, so it is checked only there.
        if (context == null)
            return;
        if (context instanceof Activity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (((Activity) context).isDestroyed()) {
                    return;
                }
            }
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        // The "later" button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle(R.string.title)
                .setMessage(text)
                .setNegativeButton(R.string.reboot_later, null)
                .setPositiveButton(R.string.reboot_now,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                RootUtils.rebootPhone();

                            }
                        }).show();
    }

    /**
     * 显示错误信息
     * 
     * @param ct
     * @param message
     */
    protected void showErrorAlert(final Context ct, int message) {
        // The help button opens WebViewActivity with a title extra and a URL extra read from
        // Constant. Unlike showRebootAlert, this method does not check the Activity's state first.
        new AlertDialog.Builder(ct)
                .setTitle(R.string.title)
                .setMessage(message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.menu_help,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                Intent intent = new Intent(ct, WebViewActivity.class);
                                intent.putExtra("title", ct.getString(R.string.menu_help));
                                intent.putExtra("url", Constant.getHelpUrl());
                                ct.startActivity(intent);
                            }
                        }).show();
    }

    /**
     * Copies each non-empty source path into the temp font folder. The copy's name is the MD5 of
     * the source path, so the same source always maps to the same temp file. The install then goes
     * through changeFont using a Font that carries only the language and the temp paths.
     */
    @Override
    public void changeCustomFont(Context context, Font font) {
        String zhLocalPath = font.getZhLocalPath();
        Font cache = new Font();
        cache.setLanguage(font.getLanguage());
        File fontTempFolder = new File(Constant.FOLDER_TEMPFONT);
        if (!fontTempFolder.exists()) {
            fontTempFolder.mkdirs();
        }
        // An empty path means that language is skipped, and the cached Font keeps whatever default
        // it has for that path.
        if (!"".equals(zhLocalPath)) {
            cache.setZhLocalPath(Constant.FOLDER_TEMPFONT
                    + MD5Generate.getMD5Pass(zhLocalPath));
            try {
                // A failed copy is reported and the install does not go on.
                FileUtils.copyFile(zhLocalPath, cache.getZhLocalPath());
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showAlert(context.getString(R.string.install_font_err_copyerr));
                return;
            }
        }
        String enLocalPath = font.getEnLocalPath();
        if (!"".equals(enLocalPath)) {
            cache.setEnLocalPath(Constant.FOLDER_TEMPFONT
                    + MD5Generate.getMD5Pass(enLocalPath));
            try {
                FileUtils.copyFile(enLocalPath, cache.getEnLocalPath());
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showAlert(context.getString(R.string.install_font_err_copyerr));
                return;
            }
        }
        // The usual choice dialog and install flow then run on the temp copies.
        changeFont(context, cache);
    }

    /**
     * Restores nothing itself. It stores the context and posts code 31 so the Handler shows the
     * recovery tip.
     */
    @Override
    public void recorverFont(final Context context) {
        this.context = context;
        Message message = new Message();
        message.what = 31;
        handler.sendMessage(message);
    }

}
