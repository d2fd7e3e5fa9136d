/*
 * Drives an overlay inside a given view that shows one of three states: a loading animation, a
 * load failure with a retry button, or an empty result with an optional button. hideLoad removes
 * it once data is ready. The constructor finds the child views and hides the overlay. Each show
 * method makes the overlay visible and resets its image, text and button, starting or stopping the
 * shared animation. Texts from the two setters apply on the next showLoadNoData call.
 */
package com.torberio.font.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torberio.module.tracker.XMTracker;
import com.xmlib.R;

public class DataLoadUtil {

    private RelativeLayout loadRL;

    private ImageView statusIV;

    private TextView statusTV;

    private Button refreshBtn;

    private AnimationDrawable animationDrawable;

    private String noDataMessageText;

    private String noDataButtonText;

    private Context context;

    private String callerName;

    /**
     * The view must contain the four children by id. The application context is kept for tracking
     * and network checks. The passed context supplies the animation drawable and the class name
     * used as callerName in events.
     */
    public DataLoadUtil(View dataLoadUtil, Context context) {
        this.context = context.getApplicationContext();
        this.callerName = context.getClass().getSimpleName();
        loadRL = (RelativeLayout) dataLoadUtil.findViewById(R.id.load_layout);
        statusIV = (ImageView) dataLoadUtil.findViewById(R.id.iv_status);
        statusTV = (TextView) dataLoadUtil.findViewById(R.id.tv_status);
        refreshBtn = (Button) dataLoadUtil.findViewById(R.id.btn_load);
        loadRL.setVisibility(View.GONE);
        animationDrawable = (AnimationDrawable) context.getResources().getDrawable(R.drawable.gif_animation);
        shieldTouchEvent();
    }
    
    /**
     * 屏蔽底层的触摸时间
     */
    private void shieldTouchEvent() {
        // Returning true consumes every touch on the overlay, so views beneath it get none while
        // it is visible.
        loadRL.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * 请同 DataLoadUtil 的调用时机
     * 
     * @param Message
     */
    public void setNoDataMessageText(String Message) {
        this.noDataMessageText = Message;
    }

    /**
     * 请同 DataLoadUtil 的调用时机
     * 
     * @param ButtonText
     */
    public void setNoDataButtonText(String ButtonText) {
        this.noDataButtonText = ButtonText;
    }

    /**
     * 正在加载
     */
    public void showLoading() {
        loadRL.setVisibility(View.VISIBLE);
        // The animation is set as background with the image cleared. The fail and no-data states
        // reverse this so the two never show together.
        statusIV.setBackgroundDrawable(animationDrawable);
        statusIV.setImageDrawable(null);
        animationDrawable.start();
        statusTV.setText(R.string.loading_new);
        // INVISIBLE keeps the button's space in the layout while hiding it, and disabling blocks
        // clicks.
        refreshBtn.setVisibility(View.INVISIBLE);
        refreshBtn.setEnabled(false);
    }

    /**
     * 网络出错，加载失败
     * 
     * @param listener
     */
    public void showLoadFail(final View.OnClickListener listener) {
        loadRL.setVisibility(View.VISIBLE);
        animationDrawable.stop();
        statusIV.setBackgroundDrawable(null);
        statusIV.setImageResource(R.drawable.loadfail_new);
        statusTV.setText(R.string.load_fail);
        refreshBtn.setVisibility(View.VISIBLE);
        refreshBtn.setText(R.string.refresh);
        refreshBtn.setEnabled(true);
        // Wraps the retry listener so a reload click is tracked only when a network is connected.
        // The wrapper always calls listener, so it must be non-null.
        View.OnClickListener mListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkTools.isNetworkConnected(context)) {
                    XMTracker.onEvent(context, "zh_click_reload", callerName);
                }
                listener.onClick(v);
            }
        };
        refreshBtn.setOnClickListener(mListener);
        
        /**
         * 加载失败的联网记录
         */
        if (NetworkTools.isNetworkConnected(context)) {
            // Maps codes 1 to 4 from checkNetworkStatus to network names. Any other code sends an
            // empty string as the event value.
            int netType = NetworkTools.checkNetworkStatus(context);
            String exceptionType = "";
            switch (netType) {
                case 1:
                    exceptionType = "wifi";
                    break;
                case 2:
                    exceptionType = "cmnet";
                    break;
                case 3:
                    exceptionType = "cmwap";
                    break;
                case 4:
                    exceptionType = "ctwap";
                    break;
                default:
                    break;
            }
            XMTracker.onEvent(context, "zh_load_fail_networkName", exceptionType);
        }
    }

    public void showLoadNoData() {
        showLoadNoData(null);
    }

    /**
     * 无数据
     */
    public void showLoadNoData(final View.OnClickListener listener) {
        loadRL.setVisibility(View.VISIBLE);
        animationDrawable.stop();
        statusIV.setBackgroundDrawable(null);
        statusIV.setImageResource(R.drawable.loadfail_new);
        // Custom text from the setters takes priority; otherwise the default string resources are
        // used.
        if (!TextUtils.isEmpty(noDataMessageText)) {
            statusTV.setText(noDataMessageText);
        } else {
            statusTV.setText(R.string.no_result);
        }

        if (!TextUtils.isEmpty(noDataButtonText)) {
            refreshBtn.setText(noDataButtonText);
        } else {
            refreshBtn.setText(R.string.refresh);
        }
        // Without a listener the button is hidden and disabled, which is what the no-argument
        // overload produces.
        if (listener != null) {
            refreshBtn.setVisibility(View.VISIBLE);
            refreshBtn.setEnabled(true);
            View.OnClickListener mListener = new View.OnClickListener() {
            	@Override
                public void onClick(View v) {
                	NetworkTools.isNetworkConnected(context);
                	
                	listener.onClick(v);
                }
            };
            refreshBtn.setOnClickListener(mListener);
        } else {
            refreshBtn.setVisibility(View.INVISIBLE);
            refreshBtn.setEnabled(false);
        }
    }

    /**
     * 数据加载完毕 Note:如果对界面刷新失败，请调用此方法
     */
    public void hideLoad() {
        // Stopping the animation before hiding keeps it from running while the overlay is gone.
        animationDrawable.stop();
        loadRL.setVisibility(View.GONE);
    }

}
