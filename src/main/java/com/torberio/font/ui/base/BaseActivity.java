/*
 * Base activity that wraps every content view in a vertical layout with a toolbar on top, unless a
 * subclass turns showToolBar off, and installs that toolbar as the support action bar. onResume
 * reports a page-access event and resumes Glide loads, onPause pauses them, and onDestroy
 * dismisses a showing progress dialog and cancels toasts. One ProgressDialog, built in onCreate,
 * is reused by all showProgressBar overloads; before onCreate they return without effect. The rest
 * are small helpers for inflating views, starting activities, posting runnables to a handler and
 * showing toasts.
 */
package com.torberio.font.ui.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calroro.fontwidget.dialog.NProgressDialog;
import com.umeng.analytics.MobclickAgent;
import com.torberio.debug.DebugInfo;
import com.torberio.font.R;
import com.torberio.font.helper.LayoutParamsHelper;
import com.torberio.font.utils.ToastUtils;
import com.torberio.module.tracker.XMTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * des: activity 基类  base BaseActivity
 */
public class BaseActivity extends AppCompatActivity {


    private ProgressDialog mProgressDialog;
    private Toolbar toolbar;

    /**
     * Both post helpers queue their runnables on this handler, taken from
     * HandlerFactory.getInstance().
     */
    protected Handler mExeHandler = HandlerFactory.getInstance();

    protected boolean mIsHidden = false;

    public View inflateView(int layoutId) {

        // Inflating with a null root and attachToRoot false returns the layout's own root view;
        // whoever adds it sets its layout params.
        return LayoutInflater.from(this).inflate(layoutId, null, false);
    }

    public View inflateView(Context context, int layoutId) {

        return LayoutInflater.from(context).inflate(layoutId, null, false);
    }

    public <T extends View> T findView(int id) {

        return (T) findViewById(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DebugInfo.invokeActivityStrictMode();
        super.onCreate(savedInstanceState);
        // Built once here and reused by every showProgressBar call; it is indeterminate and not
        // cancelable, so the back key cannot close it and code must hide it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
    }


    @Override
    public void setContentView(int layoutResID) {
        // Resource layouts are inflated and routed through setContentView(View), so they get the
        // same toolbar wrapping.
        setContentView(inflateView(layoutResID));
    }

    @Override
    public void setContentView(View view) {

        if (showToolBar()) {
            LinearLayout llContainer = new LinearLayout(this);
            llContainer.setOrientation(LinearLayout.VERTICAL);
            // The toolbar goes first with wrap height, then the page fills the rest; getToolBar
            // later finds the toolbar by R.id.toolbar inside this container.
            llContainer.addView(inflateView(this, R.layout.view_toolbar), LayoutParamsHelper.getLinearLayoutParamWrap());
            llContainer.addView(view, LayoutParamsHelper.getLinearLayoutParamMatch());
            //第一步：将Toolbar与ActionBar关联
            super.setContentView(llContainer);

            // Must follow super.setContentView, because getToolBar looks the toolbar up in the
            // installed view tree and caches it on the first call.
            setSupportActionBar(getToolBar());

            // Reapplies the activity title now that the toolbar is the action bar, so it shows
            // there; an empty title is skipped.
            if (!isEmpty(getTitle().toString())) {
                setTitle(getTitle());
            }

            if (showBackIcon()) {
                ActionBar actionBar = getSupportActionBar();
                // The up arrow, once enabled, arrives as android.R.id.home and is handled in
                // onOptionsItemSelected.
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(true);// 显示导航按钮
                }

            }

        } else {
            super.setContentView(view);
        }
    }

    /**
     * if you want show toolbar, must be do this
     *  1:  return true @{@link #showToolBar()}
     *  2:  include toolbar
     * @return
     */
    protected Toolbar getToolBar() {

        // Subclasses that turn off showToolBar get a NullPointerException here instead of a
        // lookup, so they must not call this.
        if (!showToolBar()) {
            throw new NullPointerException("no_find_toolbar");
        }
        if (toolbar != null) {
            return toolbar;
        } else {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
        }

        return toolbar;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The event carries the concrete subclass name, e.g. a subclass Foo sends the map
        // {activity=Foo} with count 1.
        String name = getClass().getSimpleName();
        Map<String, String> map = new HashMap<>();
        map.put("activity", name);
        XMTracker.onEvent(this, "zh_page_access", map, 1);
        MobclickAgent.onResume(this);
        // Glide loads tied to this activity resume here and pause in onPause, so images are not
        // fetched while the page is in the background.
        Glide.with(this).resumeRequests();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        Glide.with(this).pauseRequests();

    }

    /**
     * 显示Back 按钮  show toolbar必须为true
     *
     * @return true, false
     */
    protected boolean showBackIcon() {
        return true;
    }

    /**
     * 默认显示 toolbar
     *
     * @return true, false
     */
    protected boolean showToolBar() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Both the up arrow and the title id close the page; any other item goes to the
            // superclass.
            case android.R.id.home:
            case android.R.id.title:
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);

    }

    protected void startActivity(Class<? extends Activity> clazz) {
        Intent intent = new Intent();
        intent.setClass(this, clazz);
        startActivity(intent);
    }

    /**
     * 打开Activity，并传送参数
     *
     * @param clazz
     * @param bu
     */
    protected void startActivity(Class<? extends Activity> clazz, Bundle bu) {
        Intent intent = new Intent(this, clazz);
        intent.putExtras(bu);
        startActivity(intent);
    }

    /**
     * 取得Activity简易名
     *
     * @return
     */
    protected String getActivityName() {

        return getClass().getSimpleName();
    }

    /**
     * 在主线程延迟执行
     *
     * @param command  要执行的代码片段
     * @param delayInt 延迟时间
     */
    protected void postDelayExecute(Runnable command, long delayInt) {
        mExeHandler.postDelayed(command, delayInt);
    }

    /**
     * 在主线程立即执行
     *
     * @param command 要执行的代码片段
     */
    protected void postExecute(Runnable command) {

        mExeHandler.post(command);
    }

    /**
     * 为空判断
     *
     * @param cs
     * @return
     */
    public static boolean isEmptyString(CharSequence cs) {
        return TextUtils.isEmpty(cs);
    }

    /**
     * 描述：为空判断.
     *
     * @param str 被判断字符串
     * @return
     */
    protected boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    /**
     * 调用Toast
     *
     * @param messageFormat
     * @param args
     */
    public void toast(String messageFormat, Object... args) {
        // A null or empty format shows nothing; otherwise the text is a String.format pattern, so
        // a literal percent sign must be written as %% or formatting throws.
        if (!isEmpty(messageFormat)) {
            Toast.makeText(this, String.format(messageFormat, args),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void showMessage(String content) {

        ToastUtils.show(content, R.drawable.supertoast_blue);

    }

    public void showAlertMsg(String content) {

        ToastUtils.show(content, R.drawable.supertoast_red);

    }

    protected void showProgressBar(boolean show) {

        showProgressBar(show, "");

    }

    protected void showProgressBar(boolean show, String text) {

        // The field is null before onCreate and after onDestroy has dismissed a showing dialog,
        // and the call is then a no-op.
        if (mProgressDialog == null) {
            return;
        }

        if (show) {
            mProgressDialog.setMessage(text);
            mProgressDialog.show();
        } else {
            // hide only takes the dialog off screen, so the same object can be shown again by the
            // next call.
            mProgressDialog.hide();
        }

    }

    protected void showProgressBar(boolean show, int resId) {

        showProgressBar(show, getString(resId));

    }

    protected void showProgressBar(int resId) {
        showProgressBar(true, getString(resId));
    }


    protected NProgressDialog getShowProgressDialog() {
        // Each call creates and shows a new dialog with a fixed loading message; the caller owns
        // it and must dismiss it, because onDestroy only handles mProgressDialog.
        NProgressDialog progressDialog = new NProgressDialog(this);
        progressDialog.setMessage("数据加载中");
        progressDialog.show();
        return progressDialog;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only a dialog that is still showing is dismissed and released; a hidden one stays
        // assigned.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        ToastUtils.cancelAllToast();

    }

    protected boolean isNull(Object value) {

        return value == null;

    }

    protected boolean notNull(Object value) {

        return value != null;
    }
}
