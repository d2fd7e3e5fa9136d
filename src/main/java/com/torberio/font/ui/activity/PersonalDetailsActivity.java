/*
 * Shows the signed-in user's profile: avatar, nickname, score and bind labels. From here the user
 * can change the avatar, edit the nickname through a server request, or sign out. For the avatar,
 * chooseHeadIcon starts the camera or the album with a request code, and onActivityResult routes
 * the returned image path to cropCamera. cropCamera opens CropperActivity with REQEST_CODE_CROP,
 * and when that result comes back the avatar is reloaded from AccountInfo. cameraUri is written to
 * the saved instance state so a camera result can still be handled if the activity is recreated
 * while the camera is in front.
 */
package com.torberio.font.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.calroro.fontwidget.dialog.NProgressDialog;
import com.calroro.fontwidget.normal.CircleImageView;
import com.torberio.font.R;
import com.torberio.font.data.AccountInfo;
import com.torberio.font.data.UrlConstants;
import com.torberio.font.data.bean.UserObject;
import com.torberio.font.helper.ImageLoaderHelper;
import com.torberio.font.helper.PackageHelper;
import com.torberio.font.proxy.SystemProxy;
import com.torberio.font.ui.base.BaseActivity;
import com.torberio.font.utils.FileExplorer;
import com.torberio.font.utils.LOG;
import com.torberio.font.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalDetailsActivity extends BaseActivity {
    /**
     * The three request codes tell onActivityResult which step of the avatar flow just returned.
     */
    private static final int REQEST_CODE_CAMERA = 100;
    private static final int REQEST_CODE_ALBUM = 101;
    public static final int REQEST_CODE_CROP = 102;

    /**
     * Set when a photo is requested and read back when the camera result arrives, because the
     * camera branch crops from this Uri rather than from the returned Intent.
     */
    private Uri cameraUri;

    /**
     * The bound fields are package-private so the generated ViewBinder in the same package can
     * assign them.
     */
    @Bind(R.id.head_icon)
    CircleImageView iv_headicon;
    @Bind(R.id.pd_info_nickname)
    TextView mNickname;
    @Bind(R.id.tv_pd_bind_qq)
    TextView tvBingQq;
    @Bind(R.id.tv_pd_bind_sina)
    TextView tvBingSina;
    @Bind(R.id.tv_pd_bind_weixin)
    TextView tvBindWeixin;
    @Bind(R.id.pd_info_scores)
    TextView mInfoScores;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pending camera Uri before any result can be delivered to the recreated
        // activity.
        if (savedInstanceState != null) {
            cameraUri = savedInstanceState.getParcelable("cameraUri");
        }
        setContentView(R.layout.activity_persondatails);
        // Binding has to follow setContentView because it looks views up in the inflated layout,
        // and setHeadIcon and mInfoScores below depend on the bound fields.
        ButterKnife.bind(this);
        setHeadIcon();
        mInfoScores.setText(""+String.valueOf(AccountInfo.getScores()));
    }

    @OnClick(R.id.head_icon)
    public void chooseHeadIcon(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择图片");
        builder.setItems(R.array.options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 is the first entry of R.array.options and starts the camera; any other
                // index opens the album.
                if (which == 0){//拍照
                    dialog.dismiss();
                    cameraUri = FileExplorer.takePhoto(PersonalDetailsActivity.this,REQEST_CODE_CAMERA);
                }else {//本地选择
                    dialog.dismiss();
                    FileExplorer.takeAlbum(PersonalDetailsActivity.this,REQEST_CODE_ALBUM);
                }
            }
        });
        builder.show();
    }
    
    @OnClick(R.id.pd_info_nickname)
    public void setUserNickName(){
        // userInfo is captured once: its uid and signature are sent unchanged with the new
        // nickname, and the same object is updated and stored on success.
        final UserObject userInfo = AccountInfo.getUserInfo();
        new MaterialDialog.Builder(this)
                 .content(R.string.input_content)
                 .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS)
                 .inputRange(2, 10)
                 .positiveText(R.string.ok)
                 .input(userInfo.getNickname(),userInfo.getNickname(), false, new MaterialDialog.InputCallback() {
                     @Override
                     public void onInput(MaterialDialog dialog, final CharSequence input) {
                         // The progress dialog is dismissed in both callbacks, guarded against
                         // null and against touching it after the activity starts finishing.
                         final NProgressDialog progressDialog = getShowProgressDialog();
                        OkHttpUtils.post().url(UrlConstants.getHostAddress() + "/user/info/edit")
                                 .addParams("nick_name", input.toString())
                                 .addParams("uid", userInfo.getUid())
                                 .addParams("signature", userInfo.getSignature())
                                 .build()
                                 .execute(new StringCallback() {
                                     @Override
                                     public void onError(Call call, Exception e, int id) {
                                         showAlertMsg(getString(R.string.get_data_error));
                                         if (progressDialog != null && !isFinishing()) {
                                             progressDialog.dismiss();
                                         }
                                     }
                                     @Override
                                     public void onResponse(String response, int id) {
                                         if (progressDialog != null && !isFinishing()) {
                                             progressDialog.dismiss();
                                         }
                                         try {
                                             JSONObject jsonObject = new JSONObject(response);
                                             // A missing or non-integer errorCode throws
                                             // JSONException, which the catch below turns into the
                                             // generic data error message.
                                             int errorCode = jsonObject.getInt("errorCode");
                                             switch (errorCode){
                                                 case 0:
                                                     // Only errorCode 0 changes the label, the user
                                                     // object and the stored account info; any other code
                                                     // leaves them as they were.
                                                     mNickname.setText(input.toString());
                                                     userInfo.setNickname(input.toString());
                                                     AccountInfo.updateInfo(userInfo);
                                                     break;
                                                 default:
                                                     // Shows the server's errorMsg, or "Failure" when the
                                                     // response has none.
                                                     ToastUtils.showAlert(jsonObject.optString("errorMsg","Failure"));
                                                     break;
                                             }
                                         } catch (JSONException e) {
                                             e.printStackTrace();
                                             showAlertMsg(getString(R.string.get_data_error));
                                         }
                                     }
                                 });

                     }
                 }).show();
    }

    @OnClick(R.id.login_status)
    public void logOutSign() {//登出操作
        new MaterialDialog.Builder(this)
                .content("确定要退出吗？会清空用户信息哟")
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        // When no user is logged in, confirming does nothing.
                        if (AccountInfo.isLogin()) {
                            postExecute(new Runnable() {
                                @Override
                                public void run() {
                                    sureLogou();
                                }
                            });
                        }
                    }
                }).show();
    }

    /**
     * Account data is cleared before the new task is started. The Intent uses the package name as
     * its action.
     */
    private void sureLogou(){
        SystemProxy.clearAccountData();
        Intent intent = new Intent(PackageHelper.getPackageName());
        // FLAG_ACTIVITY_CLEAR_TASK exists only from Honeycomb on, so older versions instead return
        // RESULT_OK with a "finish" extra to whoever started this screen.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.getIntent().putExtra("finish", true);
            this.setResult(RESULT_OK, this.getIntent());
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(intent);
        finish();
    }

    private void setHeadIcon(){
        String headUrl = AccountInfo.getHeadUrl();
        // A null URL shows the bundled default icon; any non-null value, including an empty
        // string, goes to the image loader.
        if (headUrl != null) {
            ImageLoaderHelper.loadAvatar(iv_headicon,headUrl,this);
        }else{
            iv_headicon.setImageResource(R.mipmap.defults_headicon);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for all three request codes.
        if (resultCode == this.RESULT_OK ){//正常返回
            switch (requestCode){
                case REQEST_CODE_CAMERA:
                    Log.d("onActivityResult","REQEST_CODE_CAMERA");
                    if (cameraUri != null){
                        // The camera writes to the Uri chosen in chooseHeadIcon, so the path comes
                        // from cameraUri; nothing is cropped if it was lost.
                        cropCamera(cameraUri.getPath());
                    }
                    break;
                case REQEST_CODE_ALBUM:
                    if (data != null && data.getData() != null) {
                        Uri uri = data.getData();
                        LOG.e(uri.getPath());
                        // The album returns a content Uri, which is converted to a file path; a
                        // null conversion result reaches cropCamera and shows the crop failure
                        // message.
                        cropCamera(FileExplorer.contentPathConverter(this,uri));
                    }
                    break;
                case REQEST_CODE_CROP:
                    //裁剪成功
                    LOG.i();
                    // After cropping, the avatar is reloaded from the head URL currently held by
                    // AccountInfo.
                    setHeadIcon();
                    break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("cameraUri", cameraUri);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The nickname is refreshed on every resume, so it reflects the stored value after
        // returning from other screens. A null or empty nickname shows the edit prompt instead.
        String userNick = AccountInfo.getUserNick();
        if (TextUtils.isEmpty(userNick)){
            userNick = "点击修改昵称";
        }
        mNickname.setText(userNick);
        mNickname.setEllipsize(TextUtils.TruncateAt.END);
        mNickname.setSingleLine();
    }

    /**
     * Opens the cropper for the given image path.
     * @param cameraUri
     */
    public void cropCamera(String cameraUri){
        // A null path reports a crop failure and does not open the cropper.
        if(cameraUri == null){
            LOG.i("pictureUri == null");
            showAlertMsg("图像剪切失败");
        }else{
            LOG.i("pictureUri.getPath() is "+cameraUri);
            Intent intent = new Intent(this,CropperActivity.class);
            intent.putExtra("Path",cameraUri);
            startActivityForResult(intent, REQEST_CODE_CROP);
        }
    }
}
