/*
 * Shows the cached user's profile header (avatar, nickname, score and sign-in state) above a menu
 * of rows. Most rows log an XMTracker event and then open another activity. The root view is
 * inflated at most once per content_View lifetime, detached from any old parent and rebound on
 * each onCreateView. resetInfo fills the header from AccountInfo's cached UserObject on every
 * onResume and after each sign-in request. A successful sign-in stores the returned score and the
 * sign flag through DBProxy before the header is refreshed.
 */
package com.torberio.font.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calroro.fontwidget.dialog.NProgressDialog;
import com.calroro.fontwidget.normal.CircleImageView;
import com.calroro.fontwidget.normal.ViewCompatExt;
import com.torberio.font.R;
import com.torberio.font.data.AccountInfo;
import com.torberio.font.data.UrlConstants;
import com.torberio.font.data.bean.UserObject;
import com.torberio.font.helper.ImageLoaderHelper;
import com.torberio.font.proxy.DBProxy;
import com.torberio.font.ui.activity.CollectActivity;
import com.torberio.font.ui.activity.DuiBaActivity;
import com.torberio.font.ui.activity.FontsActivity;
import com.torberio.font.ui.activity.LoginActivity;
import com.torberio.font.ui.activity.MessageActivity;
import com.torberio.font.ui.activity.PersonalDetailsActivity;
import com.torberio.font.ui.activity.SettingActivity;
import com.torberio.font.ui.activity.ShowTaskActivity;
import com.torberio.font.ui.activity.TopicsActivity;
import com.torberio.font.ui.activity.WebViewActivity;
import com.torberio.font.ui.base.BaseFragment;
import com.torberio.font.utils.ToastUtils;
import com.torberio.module.tracker.XMTracker;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 */
public class PersonCenterFragment extends BaseFragment {

    /**
     * The matching ViewBinder fills these when onCreateView calls ButterKnife.bind. resetInfo
     * writes every one of them except mHeadBg, which only onDestroyView touches.
     */
    @Bind(R.id.iv_pc_head_icon)
    CircleImageView headIcon;
    @Bind(R.id.tv_pc_username)
    TextView mUsername;
    @Bind(R.id.tv_pc_usercode)
    TextView mUsercode;
    @Bind(R.id.tv_pc_sign)
    TextView mSignin;
    @Bind(R.id.iv_head_bg)
    ImageView mHeadBg;
    /**
     * This root is reused while it is set. onDestroyView clears it, so the next onCreateView
     * inflates a fresh layout.
     */
    private View content_View;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (content_View == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            content_View = inflater.inflate(R.layout.fragment_personcenter, container, false);
        }
        // A view can have only one parent, so a reused root still attached to an old container
        // would make re-adding it throw IllegalStateException.
        ViewGroup parent = (ViewGroup) content_View.getParent();
        if (parent != null) {
            parent.removeView(content_View);
        }
        // Binding runs on every call so the fields and listeners refer to the view being returned.
        ButterKnife.bind(this, content_View);
        return content_View;
    }

    @OnClick({R.id.iv_pc_head_icon, R.id.tv_pc_username})
    public void HeadIconClick() {
        // A logged-in user goes to the details screen; anyone else goes to login. Each branch logs
        // its own event label.
        if (AccountInfo.isLogin()) {
            XMTracker.sendEvent(getActivity(), "zh_personalcenter", "Click", "用户信息");
            startActivity(new Intent(getActivity(), PersonalDetailsActivity.class));
        } else {
            XMTracker.sendEvent(getActivity(), "zh_personalcenter", "Click", "登录");
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
    }

    @OnClick(R.id.tv_pc_sign)
    public void signIn() {
        // When logged out, no request is sent and the login screen opens instead.
        if (AccountInfo.isLogin()) {
            // The dialog can be null, which is why both callbacks check it before dismissing.
            final NProgressDialog progressDialog = getShowProgressDialog();
            OkHttpUtils.post().url(UrlConstants.getHostAddress() + "/user/score/checkins")
                    .addParams("uid", AccountInfo.getUserId()).addParams("type", "1")
                    .addParams("signature", AccountInfo.getSignature()).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    if (progressDialog != null) {
                        progressDialog.dismissWithFailure();
                    }
                }

                @Override
                public void onResponse(String response, int id) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    try {
                        UserObject userInfo = AccountInfo.getUserInfo();
                        if (null != userInfo) {
                            JSONObject object = new JSONObject(response);
                            // A missing errorCode defaults to -200, so such a response is treated
                            // as a failure and shows errorMsg, or "Failed". For example,
                            // {"errorCode":0,"data":{"scores":120}} stores 120 and marks the user
                            // as signed.
                            if (object.optInt("errorCode", -200) == 0) {
                                // If data or scores is missing, getJSONObject or getInt throws
                                // before any setter runs, so the cached user is left unchanged.
                                JSONObject dataObject = object.getJSONObject("data");
                                int scores = dataObject.getInt("scores");
                                userInfo.setScores(scores);
                                userInfo.setHasSign(true);
                                DBProxy.update(userInfo);
                                // The toast text is fixed and is not worked out from the returned
                                // scores.
                                ToastUtils.showInfo("+3积分");
                            } else {
                                ToastUtils.showAlert(object.optString("errorMsg", "Failed"));
                            }
                        }
                    } catch (JSONException e) {
                    }
                    // This runs after a success, a server error or a parse failure, so the header
                    // always reflects the cached user afterwards. A fragment that has left its
                    // activity is refreshed by onResume when it comes back.
                    if (isAdded()) {
                        resetInfo();
                    }
                }
            });
        } else {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
    }

    @OnClick(R.id.tv_pc_font)
    public void MyFonts() {
        XMTracker.sendEvent(getActivity(), "zh_personalcenter", "Click", "字体");
        startActivity(new Intent(getActivity(), FontsActivity.class));
    }

    @OnClick(R.id.tv_pc_collect)
    public void MyCollects() {
        XMTracker.sendEvent(getActivity(), "zh_personalcenter", "Click", "收藏");
        startActivity(new Intent(getActivity(), CollectActivity.class));
    }

    @OnClick(R.id.tv_pc_topic)
    public void MyTopic() {
        XMTracker.sendEvent(getActivity(), "zh_personalcenter", "Click", "帖子");
        Intent intent = new Intent(getActivity(), TopicsActivity.class);
        intent.putExtra("mode", 1);//1.我的帖子 2.我的投票
        startActivity(intent);
    }

    @OnClick(R.id.tv_pc_vote)
    public void MyVotes() {
        XMTracker.sendEvent(getActivity(), "zh_personalcenter", "Click", "投票");
        Intent intent = new Intent(getActivity(), TopicsActivity.class);
        intent.putExtra("mode", 2);//1.我的帖子 2.我的投票
        startActivity(intent);
    }

    @OnClick(R.id.tv_pc_message)
    public void MyMessage() {
        XMTracker.sendEvent(getActivity(), "zh_personalcenter", "Click", "消息");
        startActivity(new Intent(getActivity(), MessageActivity.class));
    }

    @OnClick(R.id.tv_pc_task)
    public void myTask() {
        // Unlike the other rows, this one logs no tracking event.
        startActivity(new Intent(getActivity(), ShowTaskActivity.class));
    }

    @OnClick(R.id.tv_pc_reward)
    public void duibaLogin() {
        XMTracker.sendEvent(getActivity(), "zh_personalcenter", "Click", "用户信息");
        Intent intent = new Intent(getActivity(), DuiBaActivity.class);
        String uid = AccountInfo.getUserId();
        intent.putExtra("url", String.format(UrlConstants.getHostAddress() + "/api/duiba/autoLogin?uid=%s", TextUtils.isEmpty(uid) ? "not_login" : uid));
        startActivity(intent);
    }

    @OnClick(R.id.tv_pc_records)
    public void duibaRecords() {
        XMTracker.sendEvent(getActivity(), "zh_personalcenter", "Click", "用户信息");
        Intent intent = new Intent(getActivity(), DuiBaActivity.class);
        String uid = AccountInfo.getUserId();
        intent.putExtra("url", String.format(UrlConstants.getHostAddress() + "/api/duiba/autoLogin?uid=%s&dbredirect=%s", TextUtils.isEmpty(uid) ? "not_login" : uid, "record"));
        startActivity(intent);
    }

    @OnClick(R.id.tv_pc_adapter)
    public void settingCenter() {
        XMTracker.sendEvent(getActivity(), "zh_personalcenter", "Click", "设置中心");
        startActivity(new Intent(getActivity(), SettingActivity.class));
    }

    @OnClick(R.id.tv_pc_goprize)
    public void goPrice() {
        XMTracker.statisticsRingAdsk(getActivity());
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("url", "http://m.diyring.cc/friend/YOUR_FRIEND_ID");
        intent.putExtra("title", getResources().getString(R.string.ads_ling));
        intent.putExtra(".mp3", "mp3");
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        resetInfo();
    }

    public void resetInfo() {
        // With no cached user nothing is changed, so the views keep whatever they last showed.
        UserObject userInfo = AccountInfo.getUserInfo();
        if (null != userInfo) {
            String figure_url = userInfo.getFigure_url();
            // A null avatar URL falls back to the default icon; an empty string is still passed to
            // the loader.
            if (null != figure_url) {
                ImageLoaderHelper.loadAvatar(headIcon, figure_url, getActivity());
            } else {
                headIcon.setImageResource(R.mipmap.defults_headicon);
            }
            mUsername.setText(userInfo.getNickname());
            // The score is shown with the 积分 suffix, for example 120 becomes "120积分".
            mUsercode.setText(userInfo.getScores() + "积分");
            // The sign flag picks both the label text and the happy or unhappy icon, so the two
            // always match.
            mSignin.setText(getString(userInfo.getHasSign() ? R.string.pc_has_sian : R.string.pc_no_sian));
            Drawable drawable = ViewCompatExt.getDrawable(getActivity(), userInfo.getHasSign() ? R.mipmap.pc_happy : R.mipmap.pc_unhappy);
            mSignin.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHeadBg.setImageBitmap(null);
        content_View = null;
        System.gc();
    }
}
