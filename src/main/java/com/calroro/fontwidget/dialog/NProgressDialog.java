/*
 * Builds a borderless progress dialog in code: a rounded white box holding a 36dp spinner and an
 * optional message to its right. The message stays hidden until setMessage gets non-empty text.
 * dismissWithFailure swaps the spinner for a fixed failure text and schedules dismissRunnable on
 * the message view one second later. dismiss cancels any such pending run first, so a manual close
 * and the delayed close never both act.
 */
package com.calroro.fontwidget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Small dialog with a spinner and a message, shown while a request runs. dismissWithFailure()
 * shows a failure note briefly before closing.
 */
public class NProgressDialog extends Dialog {
    private static final long FAILURE_SHOW_TIME = 1000;
    private static final String FAILURE_MESSAGE = "加载失败";

    private final ProgressBar progressBar;
    private final TextView messageView;

    /**
     * Checked again when it runs, because the dialog may already be closed by then.
     */
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (isShowing()) {
                dismiss();
            }
        }
    };

    public NProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        // 16dp rounded to whole pixels: at density 2.0 this is 32.5, truncated to 32.
        int padding = (int) (16 * density + 0.5f);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(6 * density);
        content.setBackgroundDrawable(background);

        progressBar = new ProgressBar(context);
        content.addView(progressBar, new LinearLayout.LayoutParams((int) (36 * density), (int) (36 * density)));

        messageView = new TextView(context);
        messageView.setTextColor(0xFF333333);
        messageView.setTextSize(15);
        messageView.setPadding(padding, 0, 0, 0);
        messageView.setVisibility(View.GONE);
        content.addView(messageView);

        setContentView(content);
        if (getWindow() != null) {
            // The rounded white box is the only visible background.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Outside taps are ignored; dismiss, a failure or the back key close the dialog.
        setCanceledOnTouchOutside(false);
    }

    /**
     * An empty or null message hides the text and leaves the spinner alone.
     */
    public void setMessage(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Replaces the spinner with the failure note and closes the dialog a moment later.
     */
    public void dismissWithFailure() {
        // There is nothing to show or close when the dialog is not on screen.
        if (!isShowing()) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        setMessage(FAILURE_MESSAGE);
        // Removing first means repeated failures restart the one-second wait instead of queuing
        // two closes.
        messageView.removeCallbacks(dismissRunnable);
        messageView.postDelayed(dismissRunnable, FAILURE_SHOW_TIME);
    }

    @Override
    public void dismiss() {
        messageView.removeCallbacks(dismissRunnable);
        super.dismiss();
    }
}
