/*
 * Switches fonts on MIUI V5 devices without root. A background thread installs the font file and
 * posts its integer result to a handler, which dismisses the progress dialog and reacts to the
 * result code. changeFont may first show a one-time warning dialog, while changeCustomFont
 * installs directly. In both, a font id of -1 skips installation and opens the system font
 * settings. The context and currentFont fields are set by each entry point and read later by the
 * handler, so they hold whatever the most recent call passed.
 */
package com.torberio.font.controller;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.torberio.font.FontApp;
import com.torberio.font.R;
import com.torberio.font.data.bean.Font;
import com.torberio.font.ui.activity.WebViewActivity;
import com.torberio.font.utils.SPHelper;
import com.torberio.font.utils.ToastUtils;
import com.torberio.font.utils.XMSpKey;
import com.torberio.module.tracker.XMTracker;

public class MIUI_V5Change extends ChangeFont {
    public ProgressDialog pd;
    private Font currentFont;
    private Context context;
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs this object. Results posted from the install threads are therefore handled, and
     * the dialog dismissed, on that thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismissed before any branch, so the dialog closes even for result codes that have no
            // case below.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            switch (msg.what) {
                case 7: // success
                    // Uses currentFont and context from the latest changeFont or changeCustomFont
                    // call, since the message itself carries no font data.
                    saveCurrentInfo(currentFont, context);
                    ActivityJumpController.jumpToMIUIFontSetting(context, R.string.install_mes_miui1);
                    break;
                case 31: // recorver font
                    ToastUtils.showAlert(context.getString(R.string.string_mes_recorverfont_tips));
                    break;
                // Code 8 from the installer shows a long failure toast; any other unmatched value
                // only closes the dialog.
                case 8:
                    Toast.makeText(context, context.getString(R.string.string_miui_zip_failed),
                            Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    public void changeFont(Context context, final Font font) {
        XMTracker.onEvent(context, "zh_change_font", "MIUIV5");
        this.context = context;
        this.currentFont = font;
        final SPHelper spHelper = SPHelper.getInstance();
        pd = new ProgressDialog(context);
        // Not cancelable, so the user cannot dismiss it while the install thread runs; only the
        // handler closes it.
        pd.setCancelable(false);
        if (font.getFontId() == -1) {
            ActivityJumpController.jumpToMIUIFontSetting(context, R.string.xiaomi_install_jump);
        } else {
            // The preference defaults to true, so the warning appears until the user taps Install
            // once. Choosing the tutorial leaves the flag set, so the dialog returns on the next
            // call.
            if (spHelper.get(XMSpKey.IS_SHOW_DIALOG, true)) {
                new AlertDialog.Builder(context).setTitle(R.string.miui_changeerr_title)
                        .setMessage(R.string.miui_changeerr_massage)
                        .setNegativeButton(R.string.miui_changeerr_tutorial, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(context, WebViewActivity.class);
                                intent.putExtra("title", context.getString(R.string.leftmenu_help));
                                intent.putExtra("url", "http://tutorial.example/miui-font-help");
                                context.startActivity(intent);
                            }
                        }).setPositiveButton(R.string.string_install, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        installmiuifont(font);
                        spHelper.put(XMSpKey.IS_SHOW_DIALOG, false);
                    }
                }).show();
            } else {
                installmiuifont(font);
            }
        }
    }


    @Override
    public void changeCustomFont(Context context, final Font font) {
        this.context = context;
        this.currentFont = font;
        pd = new ProgressDialog(context);
        pd.setCancelable(false);
        if (font.getFontId() == -1) {
            ActivityJumpController.jumpToMIUIFontSetting(context, R.string.xiaomi_install_jump);
        } else {
            pd.setMessage(FontApp.getInstance().getString(R.string.string_miui_zip_mes));
            pd.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs on a new thread; the returned int is sent unchanged as the message's
                    // what value, which selects the handler's case.
                    int result = MIUIChangeFont.installMIUIFontUnRoot(
                            FontApp.getInstance().getApplicationContext(), font.getFontName(), font.getZhLocalPath());
                    handler.sendEmptyMessage(result);
                }
            }).start();
        }
    }

    /**
     * Relies on pd already being created by changeFont, and reports through the same shared
     * handler as changeCustomFont.
     */
    private void installmiuifont(final Font font) {
        pd.setMessage(FontApp.getInstance().getString(R.string.string_miui_zip_mes));
        pd.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result = MIUIChangeFont.installMIUIFontUnRoot(
                        FontApp.getInstance().getApplicationContext(), font.getFontName(), font.getZhLocalPath());
                handler.sendEmptyMessage(result);
            }
        }).start();
    }

    @Override
    public void recorverFont(Context context) {
        this.context = context;
        // Posted through the handler rather than shown directly, so the alert appears on the
        // handler's thread after any showing progress dialog is dismissed.
        Message msg = new Message();
        msg.what = 31;
        handler.sendMessage(msg);
    }
}
