/*
 * Applies a font by copying its TTF into a fixed themes folder on external storage and registering
 * it through a theme content provider, then opening the system font settings. changeFont asks for
 * confirmation, shows a progress dialog and runs the copy and insert on a worker thread. That
 * thread posts code 21 on success or 22 on failure to handler. handler runs on the looper of the
 * thread that created this object and reads the context and font saved by changeFont, so results
 * must follow that call. Custom fonts take the same path, and recorverFont only posts code 31 to
 * show a tip.
 */
package com.torberio.font.controller;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.torberio.font.FontApp;
import com.torberio.font.R;
import com.torberio.font.data.bean.Font;
import com.torberio.font.utils.FileUtils;
import com.torberio.font.utils.ToastUtils;
import com.torberio.module.tracker.XMTracker;

import java.io.File;

public class HuaWeiC3Change extends ChangeFont {


    /**
     * Set by changeFont and read later by handler and installfont; recorverFont updates only
     * context.
     */
    private Context context;
    private Font currentFont;
    public ProgressDialog progressDialog;
    /**
     * Every message first dismisses any open progress dialog; on 21 the applied font is also
     * stored through saveCurrentInfo.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            switch (msg.what) {
                case 21:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ActivityJumpController.jumpToHUAWEIFontSetting(context);
                    Toast.makeText(context, context.getString(R.string.string_huawei_font_success), Toast.LENGTH_LONG).show();
                    saveCurrentInfo(currentFont, context);
                    break;
                case 22:
                    Toast.makeText(context, context.getString(R.string.string_huawei_font_failed), Toast.LENGTH_LONG).show();
                    break;
                case 31:
                    ToastUtils.showAlert(context.getString(R.string.string_mes_recorverfont_tips));
                    break;
            }
        }
    };

    @Override
    public void changeFont(final Context context, final Font currentFont) {

        // Tracking event sent on every call, before either branch.
        XMTracker.onEvent(context, "zh_change_font", "rongyao");
        this.context = context;
        // A new non-cancelable dialog is made per call, replacing the one handler dismisses.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        this.currentFont = currentFont;
        // -1 marks the recommended entry, which needs no copy, so the settings screen opens at
        // once with the success text.
        if (currentFont.getFontId() == -1) {// 推荐文字
            ActivityJumpController.jumpToHUAWEIFontSetting(context);
            Toast.makeText(context, R.string.string_huawei_font_success, Toast.LENGTH_LONG).show();
        } else {// 在线的字体
            new AlertDialog.Builder(context)
                    .setTitle(R.string.title)
                    .setMessage(
                            R.string.install_mes_huawei)
                    .setPositiveButton(R.string.string_install,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                    XMTracker.onEvent(HuaWeiC3Change.this.context, "zh_intsall_font_ok");

                                    progressDialog.setMessage(FontApp.getInstance().getString(R.string.install_mes_huawei));
                                    progressDialog.show();

                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Starts as failure so that any exit without a
                                            // registered row posts 22.
                                            int msgId = 22;
                                            try {
                                                File file = new File("/sdcard/HWThemes/HWFonts/");
                                                // mkdirs also creates any missing parent folders.
                                                if (!file.exists()) {
                                                    file.mkdirs();
                                                }
                                                // The target name is the font name plus .ttf, for
                                                // example a font named Foo becomes Foo.ttf;
                                                // installfont writes the same name, relative to the
                                                // themes root, into its name column.
                                                FileUtils.copyFile(currentFont.getZhLocalPath(), "/sdcard/HWThemes/HWFonts/"
                                                        + currentFont.getFontName() + ".ttf");
                                                // A null URI from the insert counts as failure, the
                                                // same as an exception.
                                                Uri result = installfont(currentFont);
                                                if (result != null) {
                                                    msgId = 21;
                                                } else {
                                                    msgId = 22;
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                msgId = 22;
                                            }
                                            // The result goes back through handler so dialogs and
                                            // toasts run on its thread.
                                            handler.sendEmptyMessage(msgId);
                                        }
                                    }).start();
                                }
                            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    XMTracker.onEvent(HuaWeiC3Change.this.context, "zh_intsall_font_cancel");

                }
            }).show();

        }
    }

    @Override
    public void changeCustomFont(Context context, Font currentFont) {
        // Custom fonts go through the same confirm, copy and register flow, using the Chinese
        // local path.
        changeFont(context, currentFont);
    }

    /**
     * Inserts one row describing the copied file: Title and CNTitle both take the font name, and
     * name holds the path below the themes root, such as /HWFonts/Foo.ttf. Returns the new row's
     * URI, or null when the provider gives none; any exception is caught by the worker thread.
     */
    private Uri installfont(Font localFont) {
        ContentResolver localContentResolver = context.getContentResolver();
        Uri localUri = Uri.parse("content://com.huawei.android.thememanager.ContentProvider/" + "theme");
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("Title", localFont.getFontName());
        localContentValues.put("CNTitle", localFont.getFontName());
        localContentValues.put("name", "/HWFonts/" + localFont.getFontName() + ".ttf");
        localContentValues.put("status", 200);
        localContentValues.put("version", "2.0");
        localContentValues.put("type", 1);
        return localContentResolver.insert(localUri, localContentValues);

    }

    @Override
    public void recorverFont(Context context) {
        // Only context is stored here; code 31 shows a tip and does not use currentFont.
        this.context = context;
        Message m = new Message();
        m.what = 31;
        handler.sendMessage(m);
    }


}
