/*
 * Publishes a campaign post in two stages. If the bean has an image URL, that image is first sent
 * through UploadProxy, and the returned key and pixel size overwrite the bean's image fields.
 * uploadToServer then posts a form to the campaign posts endpoint. A text-only post goes straight
 * to uploadToServer through BackgroundHandler. On success the post is broadcast, saved to the
 * local database, passed to the listener and followed by a check-in score request. Failed checks,
 * network errors and unexpected responses all call onUploadError. The topic and bean are set only
 * by the static upload factory, and the listener must be set before onResume starts the upload if
 * it is to hear the result.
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
import com.torberio.font.data.UrlConstants;
import com.torberio.font.data.bean.UserObject;
import com.torberio.font.extended.campaign.bean.CampaignBean;
import com.torberio.font.extended.campaign.bean.CampaignTopic;
import com.torberio.font.extended.campaign.data.CampaignUrlConstants;
import com.torberio.font.extended.campaign.helper.CampaignBroadcastHelper;
import com.torberio.font.extended.campaign.helper.CampaignDBHelper;
import com.torberio.font.proxy.DBProxy;
import com.torberio.font.proxy.UploadProxy;
import com.torberio.font.utils.BackgroundHandler;
import com.torberio.font.utils.LOG;
import com.torberio.font.utils.ToastUtils;
import com.torberio.module.tracker.XMTracker;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadFragment extends UploadBaseFragment {
    private CampaignTopic campaignTopic;
    private CampaignBean campaignBean;
    private UploadListener uploadListener;

    /**
     * Both callbacks get the same bean instance that was uploaded, so a successful one already
     * carries the server id and, for image posts, the uploaded key and size.
     */
    public interface UploadListener {
        /**
         * 上传完成回调
         *
         * @param campaignBean
         */
        void onUploadCompleted(CampaignBean campaignBean);

        /**
         * 上传失败回调
         *
         * @param campaignBean
         */
        void onUploadFailed(CampaignBean campaignBean);
    }

    /**
     * The topic and bean are assigned straight to fields and must both be non-null, because
     * upload(), uploadToServer and onUploadSuccess dereference them.
     */
    public static UploadFragment upload(CampaignTopic campaignTopic, CampaignBean campaignBean) {
        UploadFragment uploadFragment = new UploadFragment();
        uploadFragment.campaignTopic = campaignTopic;
        uploadFragment.campaignBean = campaignBean;
        return uploadFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The super call is kept for its side effect of restoring the uploading flag; its returned
        // view is discarded in favour of this layout.
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_upload, container, false);
    }

    @Override
    protected void upload() {
        // An empty image URL marks a text-only post, so the image stage and its progress dialog
        // are skipped.
        if (TextUtils.isEmpty(campaignBean.getImageUrl())) {
            BackgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    uploadToServer();
                }
            });
        } else {
            UploadProxy uploadProxy = new UploadProxy();
            // The dialog is null-checked in both callbacks, so a missing dialog does not stop the
            // upload.
            final NProgressDialog progressDialog = getShowProgressDialog();
            uploadProxy.setOnUploadProcessListener(new UploadProxy.UploadProcessListener() {
                @Override
                public void onSuccess(String msg, String oss_key) {
                    if (progressDialog != null) progressDialog.dismiss();
                    // An empty key counts as a failure even though the proxy reported success.
                    // Width and height come from msg parsed as JSON, and optInt yields 0 when a
                    // field is absent.
                    if (!TextUtils.isEmpty(oss_key)) {
                        try {
                            JSONObject jsonObject = new JSONObject(msg);
                            campaignBean.setImageUrl(oss_key);
                            campaignBean.setImageWidth(jsonObject.optInt("image-width"));
                            campaignBean.setImageHeight(jsonObject.optInt("image-height"));
                            // The bean's image URL now holds the returned key, so the form's
                            // image_url field sends that key instead of the original image
                            // reference.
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
            uploadProxy.playUploadImage(campaignBean.getImageUrl(), null);
        }
    }

    private void uploadToServer() {
        // Device id and nickname must both be set on the bean, even though the nickname actually
        // sent comes from the logged-in user. noContent needs both text and image to be empty, so
        // text "hi" with no image passes.
        boolean noTitle = TextUtils.isEmpty(campaignBean.getDeviceId())
                || TextUtils.isEmpty(campaignBean.getNickname());
        boolean noContent = TextUtils.isEmpty(campaignBean.getText())
                && TextUtils.isEmpty(campaignBean.getImageUrl());

        if (noTitle || noContent) {
            onUploadError();
            return;
        }

        // The logged-in user supplies the uid and signature, so without a user nothing is sent.
        UserObject user = AccountInfo.getUserInfo();
        if (user == null) {
            onUploadError();
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("uid", user.getUid());
        params.put("signature", user.getSignature());
        params.put("ac_id", String.valueOf(campaignTopic.getId()));
        params.put("device_id", campaignBean.getDeviceId());
        params.put("nickname", user.getNickname());
        // Optional fields are left out when empty, but width and height are always sent, even for
        // a text-only post.
        if (!TextUtils.isEmpty(campaignBean.getFontUUID())) {
            params.put("font_uuid", campaignBean.getFontUUID());
        }
        if (!TextUtils.isEmpty(campaignBean.getText())) {
            params.put("text", campaignBean.getText());
        }
        if (!TextUtils.isEmpty(campaignBean.getTextStyle())) {
            params.put("text_style", campaignBean.getTextStyle());
        }
        if (!TextUtils.isEmpty(campaignBean.getImageUrl())) {
            params.put("image_url", campaignBean.getImageUrl());
        }
        params.put("image_width", String.valueOf(campaignBean.getImageWidth()));
        params.put("image_height", String.valueOf(campaignBean.getImageHeight()));
        PostFormBuilder postbuilder = (PostFormBuilder) OkHttpUtils.post().url(CampaignUrlConstants.CAMPAIGN_POSTS_ADD);
        postbuilder.params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call request, Exception e, int id) {
                onUploadError();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject json = new JSONObject(response);
                    // A response without errorCode falls back to -1 and fails; only 0 counts as
                    // success.
                    int errorCode = json.optInt("errorCode", -1);
                    if (0 == errorCode) {
                        JSONObject data = json.optJSONObject("data");
                        // The id arrives as a string and is parsed. A missing data object or a
                        // non-numeric id throws, and the catch below reports a failure.
                        int postId = Integer.parseInt(data.getString("id"));
                        campaignBean.setCampaignId(postId);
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
        // The post is broadcast and saved before the listener is told, so both are done by the
        // time onUploadCompleted runs.
        CampaignBroadcastHelper.broadcastNewPost(getActivity(), campaignBean);
        CampaignDBHelper.saveToDB(getActivity(), campaignBean);
        if (uploadListener != null) {
            uploadListener.onUploadCompleted(campaignBean);
            // The score request is made only when a listener is attached.
            loadScores();
        }
        XMTracker.onEvent(getActivity(), "zh_campaign_upload", "上传成功");
        XMTracker.onEvent(getActivity(), "zh_campaign_publish_success", campaignTopic.getTitle());
    }

    private void loadScores() {
        if (AccountInfo.isLogin()) {
            // Check-in request of type "2" for the logged-in user. The post has already succeeded,
            // so network and parsing failures here are dropped silently.
            PostFormBuilder pb = (PostFormBuilder) OkHttpUtils.post().url(UrlConstants.getHostAddress() + "/user/score/checkins");
            pb.addParams("uid", AccountInfo.getUserId());
            pb.addParams("type", "2");
            pb.addParams("signature", AccountInfo.getSignature());
            pb.build().execute(new StringCallback() {

                @Override
                public void onError(Call request, Exception e, int id) {
                }

                @Override
                public void onResponse(String response, int id) {
                    try {
                        UserObject userInfo = AccountInfo.getUserInfo();
                        if (null != userInfo) {
                            JSONObject jsonObject = new JSONObject(response);
                            // The -200 default keeps a response without errorCode from being read
                            // as success. Only then are the cached user's scores updated, written
                            // through DBProxy and announced with a toast.
                            int errorCode = jsonObject.optInt("errorCode", -200);
                            if (errorCode == 0) {
                                JSONObject dataObj = jsonObject.getJSONObject("data");
                                userInfo.setScores(dataObj.getInt("scores"));
                                DBProxy.update(userInfo);
                                ToastUtils.showInfo("+5积分");
                            }
                        }
                    } catch (Exception ex) {
                    }
                }
            });
        }
    }

    /**
     * The listener gets the bean in whatever state it reached, which after a failed form post may
     * already hold the uploaded image key.
     */
    private void onUploadError() {
        if (uploadListener != null) {
            uploadListener.onUploadFailed(campaignBean);
        }
        XMTracker.onEvent(getActivity(), "zh_campaign_upload", "上传失败");
    }

    public void setUploadListener(UploadListener uploadListener) {
        this.uploadListener = uploadListener;
    }
}
