/*
 * Shows at most one full-screen system-alert overlay at a time, either a font prompt or a
 * copy-and-remember prompt, and removes it again. Three static fields are shared across calls:
 * setUpView inflates the layout into contentLayout and wires outside taps and the back key to
 * hideView, each show method then adds that view through mWindowManager and sets isShowing, and
 * hideView removes the view and clears contentLayout and isShowing. The isShowing checks make a
 * second show call do nothing until hideView has run.
 */
package com.torberio.font.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.torberio.font.R;
import com.torberio.font.data.DataCenter;

public class WindowUtils {

    /**
     * The view currently handed to the window manager; hideView must remove this exact instance,
     * and it is only replaced inside setUpView before a new addView.
     */
    private static View contentLayout;

    /**
     * Kept from the last show call so hideView removes the view through the same manager that
     * added it.
     */
    private static WindowManager mWindowManager;

    public static void hideView() {
        // Skips removal when nothing was added, so repeated calls from taps, the back key and
        // buttons do nothing extra.
        if (isShowing) {
            mWindowManager.removeView(contentLayout);
            contentLayout = null;
            isShowing = false;
        }
    }

    /**
     * Set only after addView returns, so a throwing addView leaves it false.
     */
    private static boolean isShowing;

    public static void showView4Vivo(Context context, String fontName) {
        if (isShowing)  return;
        // The application context is used for the window manager and inflation, so the overlay
        // isn't tied to the calling activity's lifetime.
        final Context applicationContext = context.getApplicationContext();

        mWindowManager = (WindowManager) applicationContext
                .getSystemService(Context.WINDOW_SERVICE);

        WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();

        // A system alert window draws over other apps and needs the overlay permission to be
        // added.
        mLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        mLayoutParams.format = PixelFormat.RGBA_8888;

        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;

        // Anchored at the top-left with zero offset and MATCH_PARENT size, the overlay covers the
        // screen, so taps outside the dialog body reach the touch listener on rl_window.
        mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        mLayoutParams.x = 0;
        mLayoutParams.y = 0;

        mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        final View windowView = setUpView(applicationContext, R.layout.window_vivo_toast);
        // contentLayout was just assigned by setUpView and is the same view as windowView.
        TextView alert_text = (TextView) contentLayout.findViewById(R.id.alert_text);

        String tempFont = "<font color='#38a1fb'>" + fontName + "</font>";
        String tempStr = "选择";
        String tempStr1 = "，应用该字体";

        // With fontName Sans this renders the fixed prefix, Sans in the highlight color, then the
        // fixed suffix.
        alert_text.setText(Html.fromHtml(tempStr+tempFont+tempStr1));

       Button toast_submit = (Button) windowView.findViewById(R.id.toast_submit);
        toast_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    hideView();
                } catch (Exception e) {

                }
            }
        });

        mWindowManager.addView(windowView, mLayoutParams);

        isShowing = true;

    }

    public static void showFollowWechatWindow(final Context context) {

        if (isShowing)  return;

        mWindowManager = (WindowManager) context.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);

        WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();

        mLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        mLayoutParams.format = PixelFormat.RGBA_8888;

        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;

        mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        mLayoutParams.x = 0;
        mLayoutParams.y = 0;

        mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;


        final View windowView = setUpView(context, R.layout.window_wechat_toast);

        Button btn_copy = (Button) windowView.findViewById(R.id.btn_copy);
        btn_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // Copies a fixed text, shows a toast, stores WECHAT_TOAST as true and closes
                    // the overlay; an exception at any step skips the later ones.
                    ClipboardManager cbm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                    cbm.setText("FontManager");
                    Toast.makeText(context, "复制成功!", Toast.LENGTH_LONG).show();
                    //记录窗口已经弹出来，以后不需要再弹出来。
                    DataCenter.get().getSpHelper().put(XMSpKey.WECHAT_TOAST, true);
                    hideView();

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        mWindowManager.addView(windowView, mLayoutParams);
        isShowing = true;

    }

    /**
     * 声明一个static的view.保证显示的时候，只出现一个窗口。
     * 返回窗口的View
     *
     * @param context
     * @param windowId
     * @return
     */
    private static View setUpView(final Context context, int windowId) {

        contentLayout = LayoutInflater.from(context).inflate(
                windowId, null);
        // ll_window is the dialog body; its on-screen rect decides whether a tap counts as
        // outside.
        final View ll_window = contentLayout.findViewById(R.id.ll_window);
        //在窗口区域以外的区域点击，让对话框消失。

        contentLayout.findViewById(R.id.rl_window).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                Rect ll_window_rect = new Rect();
                ll_window.getGlobalVisibleRect(ll_window_rect);

                // Returning false leaves the touch unconsumed whether or not the overlay was
                // closed.
                if (!ll_window_rect.contains(x, y)) {
                    hideView();
                }
                return false;
            }
        });

        contentLayout.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int keyCode,
                                 KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    hideView();
                    // Consumes the back key after closing so it isn't handled again.
                    return true;
                }
                return false;
            }
        });

        return contentLayout;
    }

}
