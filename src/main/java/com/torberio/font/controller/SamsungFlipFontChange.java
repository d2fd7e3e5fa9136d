/*
 * Installs a font by turning its file into a separate font package, built on a worker thread and
 * then handed to the installer. install stores the context, font and progress dialog in fields,
 * checks whether the package for that file already exists, and otherwise starts FlipFontHelper on
 * a thread. The result returns as message 14 or 15 to handler, which closes the dialog and either
 * saves the font and installs the package or shows an error. A font id of -1 and an installed
 * package both go to ActivityJumpController.jumpToSamsungSetting.
 */
package com.torberio.font.controller;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.liam.fliplib.FlipFontHelper;
import com.torberio.font.R;
import com.torberio.font.data.bean.Font;
import com.torberio.font.utils.PackageUtils;
import com.torberio.module.tracker.XMTracker;

import java.io.File;

/**
 * Samsung FlipFont: each font becomes its own FlipFont package (a custom package name made from
 * the font file), which the user installs and then picks in the Samsung font settings. A package
 * already installed goes straight to those settings. Handler codes as HTCChange: 14 package built,
 * 15 failed.
 */
public class SamsungFlipFontChange extends ChangeFont {

    private Context mContext;
    private Font font;
    private ProgressDialog pd;

    /**
     * Created without a Looper, so it runs on the thread that built this object; the worker thread
     * posts its result here.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any exception from dismiss is swallowed so that the result below is still handled.
            try {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception ignored) {
            }
            switch (msg.what) {
                case 14:
                    // font was stored by install; message 14 only comes from install's thread, so
                    // it is set by then.
                    saveCurrentInfo(font, mContext);
                    // msg.obj is the package path returned by generateFlipFontApk.
                    HTCChange.installFontBySamsung(mContext, (String) msg.obj);
                    break;
                case 15:
                    Toast.makeText(mContext, R.string.install_font_err_othererr, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    public void changeFont(Context context, Font currentFont) {
        XMTracker.onEvent(context, "change_font", "samsung");
        // A font id of -1 is only sent to the settings; no package is built or saved.
        if (currentFont.getFontId() == -1) {
            mContext = context;
            ActivityJumpController.jumpToSamsungSetting(context);
            Toast.makeText(context, R.string.samsung_install_jump, Toast.LENGTH_LONG).show();
            return;
        }
        install(context, currentFont);
    }

    @Override
    public void changeCustomFont(Context context, Font currentFont) {
        install(context, currentFont);
    }

    private void install(Context context, Font currentFont) {
        mContext = context;
        font = currentFont;
        String path = currentFont.getZhLocalPath();
        // Falls back to the English file when the Chinese path is empty or the file is missing.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            path = currentFont.getEnLocalPath();
        }
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            // This goes through handler so the error toast takes the same path as a failed build.
            handler.sendEmptyMessage(15);
            return;
        }
        // The package name comes from the font path, so a font already turned into an installed
        // package goes straight to the settings.
        if (PackageUtils.isPackageInstalled(context, FlipFontHelper.getFlipfontPackageName(path, false))) {
            ActivityJumpController.jumpToSamsungSetting(context);
            Toast.makeText(context, R.string.samsung_install_jump, Toast.LENGTH_LONG).show();
            return;
        }
        pd = new ProgressDialog(context);
        // Not cancelable; only handleMessage dismisses it.
        pd.setCancelable(false);
        pd.setMessage(context.getString(R.string.htcfontapk));
        pd.show();
        final String fontPath = path;
        // The worker thread gets the application context, not the caller's context.
        final Context appContext = context.getApplicationContext();
        new Thread() {
            @Override
            public void run() {
                String apk = FlipFontHelper.generateFlipFontApk(appContext, fontPath, false);
                // A null or empty package path sends 15; otherwise 14 with the path as obj.
                handler.obtainMessage(TextUtils.isEmpty(apk) ? 15 : 14, apk).sendToTarget();
            }
        }.start();
    }

    @Override
    public void recorverFont(Context context) {
        mContext = context;
        // The Samsung settings offer the stock font; nothing is uninstalled.
        ActivityJumpController.jumpToSamsungSetting(context);
    }
}
