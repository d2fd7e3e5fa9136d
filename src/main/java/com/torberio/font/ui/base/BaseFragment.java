/*
 * Base fragment that reports the start and end of each visible period to MobclickAgent under the
 * subclass's simple name, and turns on the options menu for every subclass. It also offers the
 * same small helpers as the activity base: posting runnables on the HandlerFactory handler, toasts
 * that are skipped while the fragment is detached, and a loading dialog.
 */
package com.torberio.font.ui.base;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.calroro.fontwidget.dialog.NProgressDialog;
import com.umeng.analytics.MobclickAgent;
import com.torberio.font.R;
import com.torberio.font.utils.ToastUtils;

/**
 * des: fragment 基类
 * base BaseFragment
 */
public class BaseFragment extends Fragment{

    protected Handler mExeHandler = HandlerFactory.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment's options menu callbacks are not called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart here and onPageEnd in onPause use the same name, so a subclass overriding
        // getFragmentName must return a stable value for the pair to match.
        MobclickAgent.onPageStart(getFragmentName());

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getFragmentName());

    }

    protected String getFragmentName(){
      return   getClass().getSimpleName();
    }


    /**
     * 在主线程延迟执行
     *
     * @param command
     * @param delayInt
     */
    protected void postDelayExecute(Runnable command, long delayInt) {

        mExeHandler.postDelayed(command, delayInt);
    }

    /**
     * 在主线程立即执行
     *
     * @param command
     */
    protected void postExecute(Runnable command) {

        mExeHandler.post(command);
    }

    public void showMessage(String content) {
        // Skipped when the fragment is not attached to an activity, e.g. when a callback arrives
        // after the fragment was removed.
        if (isAdded()) {
            ToastUtils.show(content, R.drawable.supertoast_blue);

        }

    }

    public void showAlertMsg(String content) {

        if (isAdded()) {
            ToastUtils.show(content, R.drawable.supertoast_red);

        }

    }

    protected NProgressDialog getShowProgressDialog() {
        // getActivity() is null while detached, so call this only while attached; the caller must
        // dismiss the returned dialog.
        NProgressDialog progressDialog = new NProgressDialog(getActivity());
        progressDialog.setMessage("数据加载中");
        progressDialog.show();
        return progressDialog;
    }


    protected boolean isNull(Object value) {

        return value == null;

    }

    protected boolean notNull(Object value) {

        return value != null;
    }
}
