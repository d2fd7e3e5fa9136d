/*
 * Publishes a vote post by the same two-stage flow: an optional image upload through UploadProxy
 * that rewrites the bean's image fields, then a form post to the vote endpoint. Validation relies
 * on VoteBean.isLegal plus device id and nickname. The topic id comes from the bean, not from
 * campaignTopic. Success is signalled by a "status" of "success" with a top-level "id". On success
 * the vote is broadcast, saved locally and passed to the listener, with no score request
 * afterwards. The factory sets the topic and bean, and the listener must be attached before
 * onResume starts the upload.
 */
package com.torberio.font.extended.campaign.ui.upload;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calroro.fontwidget.dialog.NProgressDialog;
import com.torberio.font.R;
import com.torberio.font.data.AccountInfo;
import com.torberio.font.data.bean.UserObject;
import com.torberio.font.extended.campaign.bean.CampaignTopic;
import com.torberio.font.extended.campaign.bean.VoteBean;
import com.torberio.font.extended.campaign.data.CampaignUrlConstants;
import com.torberio.font.extended.campaign.helper.CampaignBroadcastHelper;
import com.torberio.font.extended.campaign.helper.CampaignDBHelper;
import com.torberio.font.proxy.UploadProxy;
import com.torberio.font.utils.BackgroundHandler;
import com.torberio.font.utils.LOG;
import com.torberio.module.tracker.XMTracker;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadVoteFragment extends UploadBaseFragment {
    private CampaignTopic campaignTopic;
    private VoteBean voteBean;
    private UploadListener uploadListener;

    /**
     * Callbacks receive the uploaded VoteBean itself, which carries the server id once the upload
     * succeeds.
     */
    public interface UploadListener {
        /**
         * 上传完成回调
         *
         * @param voteBean
         */
        void onUploadCompleted(VoteBean voteBean);

        /**
         * 上传失败回调
         *
         * @param voteBean
         */
        void onUploadFailed(VoteBean voteBean);
    }

    /**
     * The topic is used only for its title in the success tracker event; the bean must be
     * non-null, because upload() reads it at once.
     */
    public static UploadVoteFragment upload(CampaignTopic campaignTopic, VoteBean voteBean) {
        UploadVoteFragment uploadFragment = new UploadVoteFragment();
        uploadFragment.campaignTopic = campaignTopic;
        uploadFragment.voteBean = voteBean;
        return uploadFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The super call restores the uploading flag; its view is discarded for this layout.
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_upload, container, false);
    }

    @Override
    protected void upload() {
        // With no image URL, the vote goes straight to the form post on BackgroundHandler.
        if (TextUtils.isEmpty(voteBean.getImageUrl())) {
            BackgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    uploadToServer();
                }
            });
        } else {
            UploadProxy uploadProxy = new UploadProxy();
            final NProgressDialog progressDialog = getShowProgressDialog();
            uploadProxy.setOnUploadProcessListener(new UploadProxy.UploadProcessListener() {
                @Override
                public void onSuccess(String msg, String oss_key) {
                    if (progressDialog != null) progressDialog.dismiss();
                    // An empty key fails the upload. Otherwise the key replaces the image URL, and
                    // the size is read from msg as JSON, defaulting to 0.
                    if (!TextUtils.isEmpty(oss_key)) {
                        try {
                            JSONObject jsonObject = new JSONObject(msg);
                            voteBean.setImageUrl(oss_key);
                            voteBean.setImageWidth(jsonObject.optInt("image-width"));
                            voteBean.setImageHeight(jsonObject.optInt("image-height"));
                            uploadToServer();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onUploadError();
                        }
                    } else {
                        onUploadError();
                    }
                }

                @Override
                public void onProcess(int percent) {
                    LOG.i("percent is " + percent);
                }

                @Override
                public void onFailure(int errorno, String msg) {
                    LOG.e("errorCode is " + errorno + " ; error is " + msg);
                    if (progressDialog != null) progressDialog.dismissWithFailure();
                    onUploadError();
                }
            });
            uploadProxy.playUploadImage(voteBean.getImageUrl(), null);
        }
    }

    public void setUploadListener(UploadListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    private void uploadToServer() {
        // The choices JSON is read before validation and sent unchanged as the "choices" field.
        String voteChoicesJson = voteBean.getChoicesJson();
        boolean wrongParams = false;
        boolean noTitle = TextUtils.isEmpty(voteBean.getDeviceId())
                || TextUtils.isEmpty(voteBean.getNickname());
        // wrongParams collects the checks: a missing device id or nickname, or isLegal() returning
        // false, rejects the vote before any network call.
        wrongParams = wrongParams || noTitle;
        wrongParams = wrongParams || !voteBean.isLegal();

        if (wrongParams) {
            onUploadError();
            return;
        }

        // The user is required only for the nickname, since this form carries no uid or signature.
        UserObject user = AccountInfo.getUserInfo();
        if (user == null) {
            onUploadError();
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("ac_id", String.valueOf(voteBean.getTopicId()));
        params.put("device_id", voteBean.getDeviceId());
        // Text is put into the form unconditionally, unlike the post form, which leaves out empty
        // text.
        params.put("text", voteBean.getText());
        // Only a null image URL leaves out "pic". A text-only vote whose URL is an empty string
        // still sends pic as "".
        if (voteBean.getImageUrl() != null) {
            params.put("pic", voteBean.getImageUrl());
        }
        params.put("image_width", String.valueOf(voteBean.getImageWidth()));
        params.put("image_height", String.valueOf(voteBean.getImageHeight()));
        params.put("nickname", user.getNickname());
        params.put("choices", voteChoicesJson);
        PostFormBuilder postFormBuilder = (PostFormBuilder) OkHttpUtils.post().url(CampaignUrlConstants.CAMPAIGN_ADD_VOTE);
        postFormBuilder.params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call request, Exception e, int id) {
                onUploadError();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    // An empty body fails before parsing.
                    if (TextUtils.isEmpty(response)) {
                        onUploadError();
                        return;
                    }
                    JSONObject json = new JSONObject(response);
                    // A missing status becomes "" and fails. For {"status":"success","id":42}, the
                    // bean's campaign id becomes 42.
                    String status = json.optString("status", "");
                    if ("success".equals(status)) {
                        // getInt throws when id is absent or not numeric, and the catch turns that
                        // into a failure.
                        int voteId = json.getInt("id");
                        voteBean.setCampaignId(voteId);
                        onUploadSuccess();
                    } else {
                        onUploadError();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onUploadError();
                }
            }
        });
    }

    private void onUploadSuccess() {
        // Broadcast and local save happen before the listener call, matching the post flow, but no
        // check-in score request follows.
        CampaignBroadcastHelper.broadcastNewPost(getActivity(), voteBean);
        CampaignDBHelper.saveToDB(getActivity(), voteBean);
        if (uploadListener != null) {
            uploadListener.onUploadCompleted(voteBean);
        }
        XMTracker.onEvent(getActivity(), "zh_campaign_upload", "上传成功");
        XMTracker.onEvent(getActivity(), "zh_campaign_publish_success", campaignTopic.getTitle());
    }

    /**
     * The listener always gets the bean, whichever stage failed.
     */
    private void onUploadError() {
        if (uploadListener != null) {
            uploadListener.onUploadFailed(voteBean);
        }
        XMTracker.onEvent(getActivity(), "zh_campaign_upload", "上传失败");
    }
}
