/*
 * Singleton that owns at most one progress dialog, driven by messages to a Handler on the main
 * looper. SHOW_DIALOG opens the dialog over the activity last passed to getHanlder, HIDE_DIALOG
 * dismisses it, and SET_DIALOG_CANCEL lets outside taps cancel it. The remaining codes show alert
 * toasts. getHanlder must be called with an activity before SHOW_DIALOG is sent. The activity is
 * held weakly, so once it has been collected a SHOW message does nothing.
 */
package com.torberio.font.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torberio.font.utils.ToastUtils;

import java.lang.ref.WeakReference;

public class DialogHelper {

    private static DialogHelper mDialogManager = new DialogHelper();

    private ProgressDialog dialog = null;

    private static final int DIALOG_DELAY_TIME = 2000;

    public static final int SHOW_DIALOG = 1;

    public static final int HIDE_DIALOG = 2;

    public static final int CANCEL_AUTH = 3;

    public static final int FAILED_AUTH = 4;

    public static final int SET_DIALOG_CANCEL = 5;

    public static final int FAILED_DATA = 6;

    /**
     * Static and replaced on every getHanlder call, so the most recent caller's activity is the
     * one used.
     */
    private static WeakReference<Activity> mActivity;

    private DialogHelper() {

    }

    public static DialogHelper getInstance() {
        return mDialogManager;
    }

    /**
     * 记录当前Activity并返回处理对话框消息的Handler
     *
     */
    public static Handler getHanlder(Activity activity) {
        mActivity = new WeakReference<>(activity);
        return getInstance().mHandler;
    }

    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_DIALOG: // 显示dialog
                    try {

                        // A SHOW while a dialog is already open is ignored, which keeps the count
                        // at one.
                        if (dialog == null && mActivity != null && mActivity.get() != null) {
                            dialog = ProgressDialog.show(mActivity.get(), "", "正在努力获取...",
                                    true);
                            dialog.setCanceledOnTouchOutside(false);
                            // Cancelling posts HIDE_DIALOG, which clears the field so the next
                            // SHOW can build a new dialog.
                            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    mHandler.sendEmptyMessage(HIDE_DIALOG);
                                }
                            });
                            // Outside taps cannot cancel the dialog until SET_DIALOG_CANCEL
                            // arrives 2000 ms later.
                            this.sendEmptyMessageDelayed(SET_DIALOG_CANCEL, DIALOG_DELAY_TIME);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case HIDE_DIALOG: // 隐藏dialog
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                            // Clearing the reference lets the next SHOW_DIALOG create a fresh
                            // dialog.
                            dialog = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case CANCEL_AUTH:
                    ToastUtils.showAlert("您取消了授权, 请重新授权");
                    break;
                case FAILED_AUTH:
                    ToastUtils.showAlert("授权失败了, 请重新授权");
                    break;
                case SET_DIALOG_CANCEL:
                    try {
                        if (dialog != null) {
                            dialog.setCanceledOnTouchOutside(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case FAILED_DATA:
                    ToastUtils.showAlert("数据更新失败");
                    break;
            }
        }
    };

}
