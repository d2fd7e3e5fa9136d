/*
 * Font changer for a vendor theme app. It asks which parts to install, builds a font package file
 * on a background thread, and hands that file to the theme app through a viewing intent. The
 * worker thread reports back through the handler field, sending either a success message carrying
 * the file path or a failure code. The handler dismisses the progress dialog before acting on the
 * message. Font id -1 means restore: it opens the theme app and shows a hint instead of building
 * anything.
 */
package com.torberio.font.controller;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torberio.font.FontApp;
import com.torberio.font.R;
import com.torberio.font.data.bean.Font;
import com.torberio.font.utils.ToastUtils;
import com.torberio.module.tracker.XMTracker;

import java.io.File;

public class BaiDuV6Change extends ChangeFont {
    public ProgressDialog pd;
    private final static int BTP_BAIBU_FONT_FAILED = 1;
    private final static int BTP_BAIBU_FONT_SUCCESS = 0;
    /**
     * Set by changeFont so the handler knows which font to record after a successful build.
     */
    private Font currentFont;
    /**
     * Stored by changeFont and recorverFont because the handler needs it for strings and
     * startActivity.
     */
    private Context context;
    /**
     * Created along with the object, so it runs on that thread's looper. Every message first
     * dismisses the progress dialog. Code 0 saves the current font and opens msg.obj as a file
     * path, code 1 shows a failure toast, and 31 shows the restore tip.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            switch (msg.what) {
                case BTP_BAIBU_FONT_SUCCESS:
                    saveCurrentInfo(currentFont, context);
                    Intent it = new Intent(Intent.ACTION_VIEW);
                    it.addCategory(Intent.CATEGORY_DEFAULT);
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Opens the built file with the vendor-specific MIME type so the theme app
                    // takes over the install.
                    it.setDataAndType(Uri.fromFile(new File((String) msg.obj)), "application/baidu-btp");
                    context.startActivity(it);
                    break;
                case BTP_BAIBU_FONT_FAILED:
                    ToastUtils.showInfo(context.getString(R.string.string_baidu_btp_failed));
                    break;
                // 恢复字体
                case 31:
                    ToastUtils.showAlert(context.getString(R.string.string_mes_recorverfont_tips));
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void changeFont(final Context context, final Font font) {
        XMTracker.onEvent(context, "zh_change_font", "BAIDU");
        this.context = context;
        pd = new ProgressDialog(context);
        pd.setCancelable(false);
        currentFont = font;
        if (font.getFontId() == -1) {
            ActivityJumpController.jumpToBaiduFontSetting(context);
            ToastUtils.showInfo(context.getString(R.string.baidu_recover_text));
        } else {
            // One flag per dialog item; item 0 is preselected, and the indexes selected in the
            // callback are copied in.
            final boolean[] choices = {false, false};
            new MaterialDialog.Builder(context).title(R.string.string_choose_install_title)
                    .items(R.array.string_single_font_zh).positiveText(R.string.ok).negativeText(R.string.cancel)
                    .itemsCallbackMultiChoice(new Integer[]{0}, new MaterialDialog.ListCallbackMultiChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, Integer[] which,
                                                   CharSequence[] text) {
                            dialog.dismiss();
                            for (Integer i : which) {
                                choices[i] = true;
                            }
                            XMTracker.onEvent(context, "zh_intsall_font_ok");
                            // Confirming with nothing selected only shows a tip and builds
                            // nothing.
                            if (!choices[0] && !choices[1]) {
                                ToastUtils.showInfo(FontApp.getInstance().getString(R.string.string_choose_none_tip));
                            } else {
                                pd.setMessage(FontApp.getInstance().getString(R.string.string_baidu_btp_mes));
                                pd.show();
                                new Thread(new Runnable() {
                                    public void run() {
                                        // Runs the slow build off the main thread; a null or empty
                                        // path is reported as a failure.
                                        String filePath = new BaiDuV6ChangeFont().change_Font(context,
                                                font);
                                        if (!TextUtils.isEmpty(filePath)) {
                                            Message msg = handler.obtainMessage(BTP_BAIBU_FONT_SUCCESS, filePath);
                                            handler.sendMessage(msg);
                                        } else {
                                            handler.sendEmptyMessage(BTP_BAIBU_FONT_FAILED);
                                        }
                                    }
                                }).start();
                            }
                            return true;
                        }
                    }).show();
        }


    }

    /**
     * Custom fonts go through the same dialog and build path.
     */
    @Override
    public void changeCustomFont(Context context, Font font) {
        changeFont(context, font);
    }

    @Override
    public void recorverFont(Context context) {
        // Message 31 only shows the restore tip; context must be set first because the handler
        // reads it.
        this.context = context;
        handler.obtainMessage(31).sendToTarget();
    }

}
