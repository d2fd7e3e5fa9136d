/*
 * Installs a font without root: a worker thread copies it, and on success the handler opens a
 * settings screen through ActivityJumpController. changeFont sets the mContext and progressDialog
 * that the handler uses, so it must run before a code arrives; recorverFont only posts a tips
 * message.
 */
package com.torberio.font.controller;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.torberio.font.FontApp;
import com.torberio.font.R;
import com.torberio.font.data.bean.Font;
import com.torberio.font.utils.ToastUtils;
import com.torberio.module.tracker.XMTracker;

public class QiKuChange implements IChangeFont {

    private Context mContext;
    private ProgressDialog progressDialog;

    public Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Any code first closes the progress dialog; 2 opens the settings screen, 3 shows a
            // failure toast and 31 shows the restore tips.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            switch (msg.what) {
                case 2:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ActivityJumpController.jumpToQiKuSetting(mContext);
                    break;
                case 3:
                    Toast.makeText(mContext, mContext.getString(R.string.string_miui_zip_failed), Toast.LENGTH_LONG).show();
                    break;
                case 31:
                    ToastUtils.showAlert(mContext.getString(R.string.string_mes_recorverfont_tips));
                    break;
                default:
                    break;
            }
        }

        ;
    };

    @Override
    public void changeFont(final Context context, final Font font) {

        XMTracker.onEvent(context, "zh_change_font", "QiKu");
        this.mContext = context;
        progressDialog = new ProgressDialog(mContext);
        // A font id of -1 skips the copy and opens the settings screen at once; in that case the
        // dialog is built but never shown.
        progressDialog.setCancelable(false);

        // Id为-1时直接跳转到启酷设置
        if (font.getFontId() == -1) {
            ActivityJumpController.jumpToQiKuSetting(context);
        } else {
            progressDialog.setMessage(FontApp.getInstance().getString(R.string.string_qiku_installfont_mes));
            progressDialog.show();

            // The copy runs off the handler's thread; installQiKuFont returns 2 or 3 and the
            // handler acts on that code.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    QiKuChangeFont qiKuChange = new QiKuChangeFont();
                    int msgWhat = qiKuChange.installQiKuFont(context, font);
                    handler.sendEmptyMessage(msgWhat);

                }
            }).start();
        }
    }

    @Override
    public void changeCustomFont(Context context, Font font) {
        // A custom font goes through the same copy as a listed one.
        changeFont(context, font);
    }

    @Override
    public void recorverFont(Context context) {
        // Nothing is restored here; code 31 only makes the handler show the restore tips.
        mContext = context;
        android.os.Message msg = new android.os.Message();
        msg.what = 31;
        handler.sendMessage(msg);
    }


}
