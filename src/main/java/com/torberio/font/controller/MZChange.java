/*
 * Installs custom fonts on a rooted device and restores the stock fonts, pairing UI dialogs with
 * background threads. changeFont shows a non-cancelable progress dialog and requests root off the
 * calling thread. The answer comes back to handler as code 19 or 20, and 19 leads to
 * installNormal, which asks which fonts to install and runs MZlChangeFont on a worker thread. Each
 * worker posts a result code in what, and most also post an error number in arg1. handler then
 * saves the font and reboots, shows an error toast, or both. mContext, font and pd are shared
 * fields, so changeFont or recorverFont must run before any message reaches handler.
 */
package com.torberio.font.controller;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.torberio.font.FontApp;
import com.torberio.font.R;
import com.torberio.font.data.bean.Font;
import com.torberio.font.utils.Constant;
import com.torberio.font.utils.FileUtils;
import com.torberio.font.utils.MD5Generate;
import com.torberio.font.utils.RootUtils;
import com.torberio.module.tracker.XMTracker;

import java.io.File;
import java.util.Locale;

public class MZChange extends ChangeFont {
    /**
     * The same instance serves both steps: handler dismisses it after the root check, and
     * installNormal sets a new message and shows it again for the install.
     */
    public ProgressDialog pd;
    private Context mContext;
    /**
     * The font whose paths installNormal reads and that handler saves on codes 2, 4 and 5.
     */
    private Font font;

    @Override
    public void changeFont(Context mContext, Font font) {
        XMTracker.onEvent(mContext, "zh_change_font", "MEIZU");
        this.mContext = mContext;
        this.font = font;
        // A new dialog each call, made not cancelable so the user cannot dismiss it while root is
        // being requested.
        pd = new ProgressDialog(this.mContext);
        pd.setCancelable(false);
        {
            pd.setMessage(mContext.getString(R.string.getting_root));
            pd.show();
            new Thread() {
                public void run() {
                    // requestRootPermission may block, so it runs on its own thread. Only the
                    // boolean is passed on: 19 for granted and 20 for refused.
                    boolean result = RootUtils.requestRootPermission();
                    Message msg = new Message();
                    if (result) {
                        msg.what = 19;
                    } else {
                        msg.what = 20;
                    }
                    handler.sendMessage(msg);
                }
            }.start();
        }
    }

    @Override
    public void changeCustomFont(Context context, Font font) {
        String zhPath = font.getZhLocalPath();
        String tempEnPath = "";
        Font tempFont = new Font();
        tempFont.setLanguage(font.getLanguage());
        // The copies go into Constant.FOLDER_TEMPFONT, created here with any missing parents so
        // the copies below have a target folder.
        File folder = new File(Constant.FOLDER_TEMPFONT);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        if (!TextUtils.isEmpty(zhPath)) {
            // Each copy is named by MD5Generate.getMD5Pass of its source path, so the same source
            // path always maps to the same temp file name.
            String md5ZhFile = MD5Generate.getMD5Pass(zhPath);
            try {
                FileUtils.copyFile(zhPath, Constant.FOLDER_TEMPFONT + md5ZhFile);
                tempFont.setZhLocalPath(Constant.FOLDER_TEMPFONT + md5ZhFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(font.getEnLocalPath())) {
            tempEnPath = font.getEnLocalPath();
            String md5EnFile = MD5Generate.getMD5Pass(tempEnPath);
            try {
                FileUtils.copyFile(tempEnPath, Constant.FOLDER_TEMPFONT + md5EnFile);
                tempFont.setEnLocalPath(Constant.FOLDER_TEMPFONT + md5EnFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The install then works on the temp copies, not on the paths passed in. The language is
        // carried over because installNormal branches on it.
        changeFont(context, tempFont);
    }

    /**
     * Built as a field with the no-argument Handler, so it runs on the looper of the thread that
     * creates MZChange. Worker threads post here so that dialogs, toasts and the reboot happen on
     * that thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismissed first for every code, including 19, after which installNormal shows pd
            // again for the install.
            pd.dismiss();
            switch (msg.what) {
                // Codes 2, 4 and 5 come from MZlChangeFont.changeFont for both fonts, Chinese only
                // and English only; ChangeEnFontThread also posts 5. Each counts as success, so
                // the font is recorded and the phone restarted.
                case 2:
                    saveCurrentInfo(font, mContext);
                    showRebootAlert();
                    break;

                case 4:
                    saveCurrentInfo(font, mContext);
                    showRebootAlert();
                    break;
                case 5:
                    saveCurrentInfo(font, mContext);
                    showRebootAlert();
                    break;
                // Code 3 comes when nothing was replaced or remount failed. arg1 holds the
                // worker's error number, or 0 from ChangeEnFontThread, which falls to the generic
                // message.
                case 3:
                case 6:
                    showErrInfo(msg.arg1);
                    break;

                // Codes 16 to 18 restart the phone and also show the error, with rebootPhone
                // called before the toast.
                case 16:
                    showRebootAlert();
                    showErrInfo(msg.arg1);
                    break;
                case 17:
                    showRebootAlert();
                    showErrInfo(msg.arg1);
                    break;
                case 18:
                    showRebootAlert();
                    showErrInfo(msg.arg1);
                    break;
                // Root was granted, so the install choice is shown. Both root outcomes send the
                // device brand with their tracker event.
                case 19:
                    installNormal(mContext, font);
                    XMTracker.sendEvent(mContext, "zh_font_changes", "root_permission_success",
                            "mobile_brand-" + Build.BRAND);

                    break;
                case 20:
                    noRoot();
                    XMTracker.sendEvent(mContext, "zh_font_changes", "root_permission_fail",
                            "mobile_brand-" + Build.BRAND);

                    break;
                // Codes 29 and 30 only restart the phone, without saving font info.
                case 29:
                case 30:
                    showRebootAlert();
                    break;
            }
        }

    };

    /**
     * Picks the toast text by error number: install_font_err_momeryerr for 1, copyerr for 2,
     * renameerr for 3 and remounterr for 4. Any other value, including 0 when arg1 was never set,
     * gets the generic othererr string.
     */
    private void showErrInfo(int errno) {
        int strid = R.string.install_font_err_othererr;
        switch (errno) {
            case 1:
                strid = R.string.install_font_err_momeryerr;
                break;
            case 2:
                strid = R.string.install_font_err_copyerr;
                break;
            case 3:
                strid = R.string.install_font_err_renameerr;
                break;
            case 4:
                strid = R.string.install_font_err_remounterr;
                break;
            default:
                strid = R.string.install_font_err_othererr;
                break;
        }
        Toast.makeText(mContext, strid, Toast.LENGTH_SHORT).show();

    }

    @SuppressWarnings("deprecation")
    public void noRoot() {
        XMTracker.onEvent(mContext, "zh_root_popup");
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.title)
                .setMessage(R.string.string_meizu_noroot_msg)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mContext.sendBroadcast(new Intent().setAction("mz_setting"));
                        try {
                            Intent myIntent = new Intent();
                            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not
                            // an Activity.
                            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            myIntent.setClassName("com.android.settings", "com.android.settings.Settings");
                            mContext.startActivity(myIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).show();

    }

    /**
     * Works out which fonts can be installed from which files exist, lets the user choose, and
     * runs the install on a worker thread.
     */
    public void installNormal(final Context context, final Font font) {
        final String zhPath = font.getZhLocalPath();
        final String enPath = font.getEnLocalPath();
        // Slot 0 marks the Chinese font and slot 1 the English font. They live in an array so the
        // dialog callbacks can set them.
        final boolean[] isChecks = {false, false};
        int arrays;
        // No English file gives the Chinese-only list, no Chinese file gives the English-only
        // list, and both files give the two-item list.
        if (!new File(enPath).exists()) {
            arrays = R.array.string_single_font_zh;
        } else if (!new File(zhPath).exists()) {
            arrays = R.array.string_single_font_en;
        } else {
            arrays = R.array.string_multiple_font_item;
        }
        try {
            int language = font.getLanguage();
            // The multi-choice dialog is used unless the device language is English or the font's
            // language is 2. In those cases only the English font can be installed, after a
            // confirmation.
            if (!"en".equals(Locale.getDefault().getLanguage()) && language != 2) {

                new MaterialDialog.Builder(context)
                        .title(R.string.string_choose_install_title)
                        .items(arrays)
                        .positiveText(R.string.ok)
                        .negativeText(R.string.cancel)
                        .itemsCallbackMultiChoice(new Integer[]{0}, new MaterialDialog.ListCallbackMultiChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                                dialog.dismiss();

                                for (Integer integer : which) {
                                    // In the English-only list the one item has index 0 but stands
                                    // for English, so it maps to slot 1; in the other lists the
                                    // index is the slot. Example: with both files, ticking items 0
                                    // and 1 sets both slots, but in the English-only list ticking
                                    // item 0 sets slot 1 and zhpath becomes empty.
                                    isChecks[arrays == R.array.string_single_font_en ? 1 : integer] = true;
                                }
                                // With nothing ticked there is no install, only a toast, and
                                // returning true still lets the dialog close.
                                if (!isChecks[0] && !isChecks[1]) {
                                    Toast.makeText(FontApp.getInstance(), R.string.string_choose_none_tip, Toast.LENGTH_SHORT).show();
                                } else {
                                    // An unchosen font is passed as an empty string, which
                                    // change_zh_Font rejects without touching the system.
                                    String zhpath = isChecks[0] ? zhPath : "";
                                    String enpath = isChecks[1] ? enPath : "";

                                    pd.setMessage(FontApp.getInstance().getString(R.string.installing_wait_mes));
                                    pd.show();
                                    new Thread() {
                                        public void run() {
                                            MZlChangeFont change = new MZlChangeFont();
                                            int i = change.changeFont(zhpath, enpath);
                                            Message msg = new Message();
                                            // error_ is read after changeFont returns, so arg1
                                            // holds the error from this run and what holds its
                                            // result code.
                                            msg.arg1 = change.error_;
                                            msg.what = i;
                                            handler.sendMessage(msg);
                                        }
                                    }.start();
                                }
                                return true;
                            }
                        })
                        .show();
            
            } else {
                File file = new File(enPath);
                // When there is no English file, this branch shows nothing and installs nothing.
                if (file.exists()) {
                    new MaterialDialog.Builder(context)
                            .title(R.string.title)
                            .content(R.string.install_font_message)
                            .negativeText(R.string.cancel)
                            .positiveText(R.string.ok)
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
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

                            String enFontpath = font.getEnLocalPath();
                            // Only the progress message depends on deviceHelper; the install
                            // itself is the same.
                            if (deviceHelper.isLenovoLenovo()) {
                                pd.setMessage(FontApp.getInstance().getResources().getString(R.string.installing_wait_mes_lenovo));
                            } else {
                                pd.setMessage(FontApp.getInstance().getString(R.string.installing_wait_mes));
                            }
                            pd.show();
                            // The English-only install runs on ChangeEnFontThread, which posts its
                            // own result code.
                            ChangeEnFontThread changeEnFontThread = new ChangeEnFontThread(enFontpath);
                            changeEnFontThread.start();

                        }
                    }).show();
                }
            }
        } catch (Exception e2) {
            new MaterialDialog.Builder(context)
                    .title(R.string.string_choose_install_title)
                    .items(arrays)
                    .positiveText(R.string.ok)
                    .negativeText(R.string.cancel)
                    .itemsCallbackMultiChoice(new Integer[]{0}, new MaterialDialog.ListCallbackMultiChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                            dialog.dismiss();

                            for (Integer integer : which) {
                                isChecks[arrays == R.array.string_single_font_en ? 1 : integer] = true;
                            }
                            if (!isChecks[0] && !isChecks[1]) {
                                Toast.makeText(FontApp.getInstance(), R.string.string_choose_none_tip, Toast.LENGTH_SHORT).show();
                            } else {
                                String zhpath = isChecks[0] ? zhPath : "";
                                String enpath = isChecks[1] ? enPath : "";

                                pd.setMessage(FontApp.getInstance().getString(R.string.installing_wait_mes));
                                pd.show();
                                new Thread() {
                                    public void run() {
                                        MZlChangeFont change = new MZlChangeFont();
                                        int i = change.changeFont(zhpath, enpath);
                                        Message msg = new Message();
                                        msg.arg1 = change.error_;
                                        msg.what = i;
                                        handler.sendMessage(msg);
                                    }
                                }.start();
                            }
                            return true;
                        }
                    })
                    .show();
        }


    }

    /**
     * No alert is shown here: RootUtils.rebootPhone is called directly, so every code routed here
     * restarts the device.
     */
    protected void showRebootAlert() {
        RootUtils.rebootPhone();
    }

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
                // Typed as BaseChange, so recorverFonts and error_ are reached through that type.
                BaseChange change = new MZlChangeFont();
                int i = change.recorverFonts(mContext);
                Message msg = new Message();
                msg.arg1 = change.error_;
                msg.what = i;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Installs only the English font. recorver and cleanHifontConfig run before change_en_Font,
     * all on this thread.
     */
    class ChangeEnFontThread extends Thread {
        private String enPath;


        public ChangeEnFontThread(String enPath) {
            this.enPath = enPath;

        }

        @Override
        public void run() {
            MZlChangeFont change = new MZlChangeFont();
            change.recorver();
            change.cleanHifontConfig();
            boolean result = change.change_en_Font(enPath);
            Message msg = new Message();
            // Only 5 or 3 is posted and arg1 stays 0, so a failure shows the generic error toast.
            if (result) {
                msg.what = 5;

            } else {
                msg.what = 3;

            }
            handler.sendMessage(msg);
        }

    }


}
