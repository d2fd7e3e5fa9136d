/*
 * Applies a chosen font through a flip-font package: changeFont and changeCustomFont pick a local
 * font path and send it to checkOrGenerateFontBySamsung, or to installFontBySamsung when
 * changeFont runs below API 21. The checking path looks at the flip-font package derived from the
 * font. It then opens the system font settings, asks the user to uninstall a differently signed
 * package, or starts createFontThread to build an APK off the main thread. The worker reports back
 * through handler with code 14, carrying the APK path in obj, or code 15 for an empty path.
 * handler shows or dismisses the shared progress dialog and offers to install the APK, so mContext
 * must be set by an entry method before any message is handled.
 */
package com.torberio.font.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.liam.fliplib.FlipFontHelper;
import com.torberio.font.R;
import com.torberio.font.data.bean.Font;
import com.torberio.font.utils.PackageUtils;

import java.io.File;

public class HTCChange extends ChangeFont {


    /**
     * Saved by each public entry method; handler builds every dialog and toast from it, so it must
     * be set before any message arrives.
     */
    private Context mContext;
    private ProgressDialog mProgressDialog;
    /**
     * Runs on the looper of the thread that built this object, so createFontThread can hand
     * results back for UI work. Any open progress dialog is dismissed first for every message, so
     * code 1 replaces it with a fresh one and codes 14 and 15 close it before showing their
     * result.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any exception from dismissing is ignored so the message is still dispatched by the
            // switch below.
            try {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            } catch (Exception e) {
            }
            switch (msg.what) {
                case 0:// 关闭进度框
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case 1:// flip font
                    // A new dialog is built per request and is not cancelable, so it stays until a
                    // later message, such as 14 or 15 from createFontThread, dismisses it.
                    mProgressDialog = new ProgressDialog(mContext);
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.setMessage(mContext.getString(R.string.htcfontapk));
                    mProgressDialog.show();
                    break;
                case 14:// 生成成功
                    // obj carries the generated APK path set by createFontThread.
                    String apkPathString = (String) msg.obj;
                    tipForOther(mContext, apkPathString);
                    break;
                // Sent when generation returned an empty path, or when changeCustomFont found both
                // local paths empty.
                case 15:
                    Toast.makeText(mContext, "sorry,The Font path error", Toast.LENGTH_LONG).show();
                    break;
                case 31:// 跳转到samsung字体设置页面
                    ActivityJumpController.jumpToSamsungSetting(mContext);
                    break;
            }

        }
    };

    @Override
    public void changeFont(Context context, Font currentFont) {
        mContext = context;
        // An id of -1 marks the recommended entry, which needs no file, so only the settings
        // screen is opened.
        if (currentFont.getFontId() == -1) {// 推荐文字
            ActivityJumpController.jumpToSamsungSetting(context);
            Toast.makeText(context, R.string.samsung_install_jump, Toast.LENGTH_LONG).show();
        } else {// 在线的字体，或者是本地的字体
            // From API 21 the Chinese local path is checked or turned into a flip-font package;
            // below that the font's local file path is itself treated as an APK to install.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// 5.0的
                checkOrGenerateFontBySamsung(context, currentFont.getZhLocalPath());
            } else {
                installFontBySamsung(context, currentFont.getFontLocalPath());
            }
        }
    }

    /**
     * 三星的直接跳转到字体设置页面
     *
     * @param context
     * @param font
     */
    private void checkOrGenerateFontBySamsung(final Context context, String font) {
        // Branching rests on the package name derived for this font file: one fixed name gets the
        // signature and current-font checks, while any other name is looked up as an installed
        // package.
        final String packageName = FlipFontHelper.getFlipfontPackageName(font, true);

        if ("com.monotype.android.font.foundation".equals(packageName)) {
            if (FlipFontHelper.hasSpecialFlipFont(context)) {
                // When the signature check fails the user is only offered an uninstall and no APK
                // is generated in this branch, so the font has to be applied again afterwards.
                if (FlipFontHelper.isHiFontSameSign(context)) {// 是否跟海外的签名相同
                    if (FlipFontHelper.isCurrentFont(context, font)) {// 已经是当前字体生成过的flipfont字体
                        // Code 0 closes any progress dialog left from an earlier run before
                        // leaving for the settings screen.
                        handler.sendEmptyMessage(0);
                        ActivityJumpController.jumpToSamsungSetting(context);
                        Toast.makeText(context, R.string.samsung_install_jump, Toast.LENGTH_LONG).show();
                    } else {
                        // Code 1 is queued before the thread starts, so handler processes it first
                        // and the progress dialog is up before the result message dismisses it.
                        handler.sendEmptyMessage(1);
                        new createFontThread(context, font).start();
                    }
                } else {// 签名不相同，先卸载
                    handler.sendEmptyMessage(0);
                    AlertDialog alert = new AlertDialog.Builder(context)
                            .setTitle(R.string.title)
                            .setMessage(
                                    R.string.msg_show_font_uninstalled)
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            PackageUtils.uninstallAPK(
                                                    context, packageName);
                                        }

                                    }).create();
                    // Touching outside does not close the dialog, so the user has to answer it
                    // with the button or the back key.
                    alert.setCanceledOnTouchOutside(false);
                    alert.show();
                }
            } else {//是否已经卸载了performance的字体安装包
                handler.sendEmptyMessage(1);
                new createFontThread(context, font).start();
            }
        } else {// 是否安装了指定的airenFont字体安装包
            if (PackageUtils.isPackageInstalled(context, packageName)) {// 当前的airenFont字体
                handler.sendEmptyMessage(0);
                ActivityJumpController.jumpToSamsungSetting(context);
                Toast.makeText(context, R.string.samsung_install_jump, Toast.LENGTH_LONG).show();
            } else {// 需要生成其他flipfont字体
                handler.sendEmptyMessage(1);
                new createFontThread(context, font).start();
            }
        }
    }

    /**
     * 其他的通过apk安装方式进行
     *
     * @param context
     * @param path
     */


    public static void installFontBySamsung(Context context, String path) {
        // path is the APK file itself: a matching installed package skips straight to settings,
        // otherwise the install prompt appears.
        if (PackageUtils.isApkInstalled(context, path)) {// 是否有安装了这个flipfont
            ActivityJumpController.jumpToSamsungSetting(context);
            Toast.makeText(context, R.string.samsung_install_jump, Toast.LENGTH_LONG).show();
        } else {// 需要安装字体
            tipForOther(context, path);
        }
    }

    /**
     * 提示apk的安装
     */
    private static void tipForOther(final Context context, final String apkPathString) {

        // Nothing is shown for an activity that is finishing; non-activity contexts go straight to
        // the builder.
        if (context instanceof Activity) {

            if (((Activity) context).isFinishing()) {
                return;
            }
        }

        new AlertDialog.Builder(context)
                .setTitle(R.string.title)
                .setMessage(
                        R.string.string_install_mes_htc)
                .setPositiveButton(R.string.string_install,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    // NEW_TASK lets the installer start even when context is not
                                    // an activity.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setDataAndType(Uri.parse("file://" + apkPathString),
                                            "application/vnd.android.package-archive");
                                    // If no activity handles the install intent, the exception is
                                    // swallowed and the user sees nothing further.
                                    context.startActivity(intent);
                                } catch (ActivityNotFoundException e) {

                                }
                            }

                        }).setNegativeButton(R.string.cancel, null)
                .show();

    }

    /**
     * Builds the flip-font APK off the main thread and posts 14 with the path, or 15 when the
     * helper returns null or empty; obj holds the returned value in both cases.
     */
    private class createFontThread extends Thread {
        private Context context;
        private String mPath;

        createFontThread(Context context, String path) {
            this.context = context;
            this.mPath = path;
        }

        @Override
        public void run() {
            String apkPathString = FlipFontHelper.generateFlipFontApk(context, mPath, true);
            Message msg = new Message();
            if (TextUtils.isEmpty(apkPathString)) {
                msg.what = 15;
            } else {
                msg.what = 14;
            }
            msg.obj = apkPathString;
            handler.sendMessage(msg);
        }
    }


    @Override
    public void changeCustomFont(Context context, Font currentFont) {
        mContext = context;
        // The Chinese path wins when set, and the English path is used only when it is empty. A
        // set path whose file is missing ends without any message, while both paths empty sends
        // code 15.
        if (!TextUtils.isEmpty(currentFont.getZhLocalPath())) {
            File file = new File(currentFont.getZhLocalPath());
            if (file.exists()) {
                checkOrGenerateFontBySamsung(context, currentFont.getZhLocalPath());
            }
        } else if (!TextUtils.isEmpty(currentFont.getEnLocalPath())) {
            File file = new File(currentFont.getEnLocalPath());
            if (file.exists()) {
                checkOrGenerateFontBySamsung(context, currentFont.getEnLocalPath());
            }
        } else {
            handler.sendEmptyMessage(15);
        }
    }

    @Override
    public void recorverFont(Context context) {
        // Reverting only opens the system font settings for the user to choose there.
        mContext = context;
        ActivityJumpController.jumpToSamsungSetting(context);
    }
}
