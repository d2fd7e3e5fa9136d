/*
 * Applies a font by building it into a theme package on a worker thread and then opening the
 * phone's theme manager. changeFont stores the context, the progress dialog and the current font,
 * and the Handler later reads all three. Result code 23 saves the font's info, opens the theme
 * manager and shows a success toast. Code 24 shows a failure toast, and code 31 (from
 * recorverFont) shows a tip. A font id of -1 skips the build and goes straight to the theme
 * manager.
 */
package com.torberio.font.controller;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.torberio.font.FontApp;
import com.torberio.font.R;
import com.torberio.font.data.bean.Font;
import com.torberio.font.utils.ToastUtils;
import com.torberio.module.tracker.XMTracker;

/**
 * 华为zip字体换肤实现类.
 */
public class HuaweiThemeFontChange extends ChangeFont {

    private Context context;
    public ProgressDialog pd;

    /**
     * Set by changeFont and read by the Handler on success, so the info saved is always that of
     * the latest changeFont call.
     */
    private Font currentFont;

    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            switch (msg.what) {
                case 24:
                    Toast.makeText(context, context.getString(R.string.string_huawei_theme_zip_failed), Toast.LENGTH_LONG).show();
                    break;
                case 23:
                    saveCurrentInfo(currentFont, context);
                    ActivityJumpController.jumpToHuaweiThemeManager(context);

                    Toast.makeText(context, context.getString(R.string.string_huawei_theme_zip_success), Toast.LENGTH_LONG).show();
                    break;
                case 31:
                    ToastUtils.showAlert(context.getString(R.string.string_mes_recorverfont_tips));
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public void changeFont(final Context context, final Font fd) {
        XMTracker.onEvent(context, "zh_change_font", "huawei_p");
        this.context = context;
        pd = new ProgressDialog(context);
        pd.setCancelable(false);
        currentFont = fd;
        // A font id of -1 builds nothing. It opens the theme manager at once and shows the success
        // toast.
        if (fd.getFontId() == -1) {
            ActivityJumpController.jumpToHuaweiThemeManager(context);
            Toast.makeText(context, R.string.string_huawei_theme_zip_success, Toast.LENGTH_LONG).show();
        } else {
            // The confirmation dialog uses the success string as its message. The build starts
            // only when the user presses OK.
            new AlertDialog.Builder(context)
                    .setTitle(R.string.title)
                    .setMessage(R.string.string_huawei_theme_zip_success)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    dialog.dismiss();
                                    XMTracker.onEvent(HuaweiThemeFontChange.this.context, "zh_intsall_font_ok");
                                    pd.setMessage(FontApp.getInstance().getString(R.string.string_huawei_theme_zip_mes));
                                    pd.show();

                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The worker uses the application context, not the
                                            // stored one. Only the result code comes back, as an
                                            // empty message's what, with no error detail in arg1.
                                            int res = HuaweiThemeFontChangeFont.installHuaweiThemeFont(FontApp.getInstance().getApplicationContext(), fd.getFontName(), fd.getZhLocalPath(), fd.getEnLocalPath());
                                            handler.sendEmptyMessage(res);
                                        }
                                    }).start();
                                }
                            }).show();
        }

    }

    @Override
    public void changeCustomFont(Context context, Font font) {
        // Custom fonts take the same path without being copied first.
        changeFont(context, font);
    }

    @Override
    public void recorverFont(final Context context) {
        this.context = context;
        Message message = new Message();
        message.what = 31;
        handler.sendMessage(message);
    }

}
