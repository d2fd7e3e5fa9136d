/*
 * Collects a nickname and optionally a QQ number, registers a User built from the device id and
 * nickname, and hands the entered values back to the caller through setResult. The intent extras
 * NEED_NICKNAME (default true) and NEED_QQ (default false) decide which inputs are shown, which
 * ones get text watchers and which ones the OK button depends on. The QQ, WeChat and Weibo icons
 * start account binding through BindHelper; a successful binding fills the nickname box with the
 * returned nickname. onActivityResult and onDestroy forward to BindHelper, which the binding flow
 * relies on.
 */
package com.torberio.font.extended.campaign.ui.register;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.torberio.font.R;
import com.torberio.font.base.AppInfo;
import com.torberio.font.extended.campaign.bean.User;
import com.torberio.font.extended.campaign.data.CampaignDataCenter;
import com.torberio.font.extended.campaign.data.UserInfo;
import com.torberio.font.extended.campaign.helper.CampaignRegisterRequestHelper;
import com.torberio.font.socrial.BindHelper;
import com.torberio.font.ui.base.BaseActivity;
import com.torberio.font.utils.LOG;
import com.torberio.font.utils.SPHelper;
import com.torberio.module.tracker.XMTracker;

import org.json.JSONObject;

import java.util.List;

public class RegisterActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

  /**
   * Boolean intent extra keys read in getExtras.
   */
  public static final String NEED_NICKNAME = "need_nickname";
  public static final String NEED_QQ = "need_qq";

  @Bind(R.id.et_input_nickname)
  AppCompatEditText inputNicknameET;
  @Bind(R.id.et_input_qq)
  AppCompatEditText inputQQET;
  @Bind(R.id.btn_ok)
  Button okBtn;
  @Bind(R.id.ll_import_hint)
  LinearLayout importHintView;
  @Bind(R.id.iv_qq)
  ImageView qqIV;
  @Bind(R.id.iv_sina)
  ImageView ivSina;
  @Bind(R.id.iv_we_chat)
  ImageView weChatIV;
  @Bind(R.id.ll_import_choices)
  LinearLayout importChoicesView;

  private boolean needQQ;
  private boolean needNickname;
  /**
   * Stays null until the QQ or WeChat icon is tapped; it is stored alongside the nickname after a
   * successful registration.
   */
  private String platformType;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_register);
    ButterKnife.bind(this);

    // Flags must be read first because setListeners and initViews both depend on them, and
    // setListeners must run before initViews so that the pre-filled nickname fires
    // afterTextChanged and sets the OK button's initial state.
    getExtras();
    setListeners();
    initViews();
  }

  private void getExtras() {
    Intent intent = getIntent();
    // Without an intent both flags keep their false defaults, which hides the nickname input.
    if (intent == null) return;
    needNickname = intent.getBooleanExtra(NEED_NICKNAME, true);
    needQQ = intent.getBooleanExtra(NEED_QQ, false);
  }

  private void initViews() {
    if (needNickname) {
      setTitle(R.string.hint_input_nickname);
    } else {
      setTitle(R.string.title_qq);
    }
    // The recommended nickname is filled in even when the nickname box is hidden.
    setInputText(CampaignDataCenter.getInstance().getRandomRecommendedNickname());

    // Everything is made visible first, then hidden according to the flags, so the final state
    // depends only on needNickname and needQQ.
    inputNicknameET.setVisibility(View.VISIBLE);
    inputQQET.setVisibility(View.VISIBLE);
    importHintView.setVisibility(View.VISIBLE);
    importChoicesView.setVisibility(View.VISIBLE);
    if (!needNickname) {
      inputNicknameET.setVisibility(View.GONE);
      importHintView.setVisibility(View.GONE);
      importChoicesView.setVisibility(View.GONE);
    }
    if (!needQQ) {
      inputQQET.setVisibility(View.GONE);
    } else {
      // Records in preferences that the QQ field has been shown.
      SPHelper.getInstance().put(SPHelper.SpKey.QQ_SHOWED, true);
    }
  }

  @OnClick(R.id.iv_sina)
  public void bingSina() {
    BindHelper.getInstance(this).bindWeibo(new BindStatus());
  }

  private void setListeners() {
    okBtn.setOnClickListener(this);
    qqIV.setOnClickListener(this);
    weChatIV.setOnClickListener(this);
    // Watchers are attached only to the inputs that are shown.
    if (needNickname)
      inputNicknameET.addTextChangedListener(this);
    if (needQQ)
      inputQQET.addTextChangedListener(this);
  }

  private void setInputText(String name) {
    // Null or empty names, such as a binding result without a nickname, leave the current text
    // untouched.
    if (TextUtils.isEmpty(name)) return;
    inputNicknameET.setText(name);
    // Puts the cursor after the inserted text.
    inputNicknameET.setSelection(name.length());
  }

  /**
   * Only the device id and the untrimmed nickname go into the request; the trimmed QQ number is
   * only passed back to the caller on success.
   */
  private void register() {
    final String nickname = inputNicknameET.getText().toString();
    final String qq = inputQQET.getText().toString().trim();
    final User user = new User();
    user.setDeviceId(AppInfo.getInstance().getDeviceId());
    user.setNickname(nickname);
    CampaignRegisterRequestHelper.register(user, new CampaignRegisterRequestHelper.RegisterCallback() {
      @Override
      public void onRegisterSuccess(boolean success, User returnUser) {
        if (success) {
          UserInfo.setNickname(returnUser.getNickname(), platformType);
          passBack();
          finish();
        } else {
          showAlertMsg(getString(R.string.register_failed));
        }
        // Re-enables the controls disabled in onClick on both success and failure, so a failed
        // attempt can be retried.
        okBtn.setEnabled(true);
        qqIV.setEnabled(true);
        weChatIV.setEnabled(true);
      }

      private void passBack() {
        Intent intent = new Intent();
        if (needNickname)
          intent.putExtra("campaign_input2", nickname);
        // A QQ number is returned, saved in preferences and tracked only when it was requested and
        // is non-empty after trimming.
        if (needQQ && !TextUtils.isEmpty(qq)) {
          intent.putExtra("campaign_qq", qq);
          SPHelper.getInstance().put(SPHelper.SpKey.QQ, qq);
          XMTracker.onEvent(RegisterActivity.this, "zh_qq_input");
        }
        RegisterActivity.this.setResult(RESULT_OK, intent);
      }
    });
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_ok:
        // Records the plain registration event only when no social platform was chosen first.
        if (platformType == null) {
          XMTracker.onEvent(RegisterActivity.this, "zh_campaign_register", "Hifont");
        }
        // Controls stay disabled while the request is pending, which prevents duplicate
        // registrations.
        okBtn.setEnabled(false);
        qqIV.setEnabled(false);
        weChatIV.setEnabled(false);
        register();
        break;
      case R.id.iv_qq:
        XMTracker.onEvent(RegisterActivity.this, "zh_campaign_register", "QQ");
        // platformType is set before binding, whatever the binding's outcome.
        platformType = "QQ";
        BindHelper.getInstance(RegisterActivity.this).bindQQ(new BindStatus());
        break;
      case R.id.iv_we_chat:
        XMTracker.onEvent(RegisterActivity.this, "zh_campaign_register", "微信");
        platformType = "WeChat";
        // check whether the WeChat client is installed
        Intent share = new Intent(Intent.ACTION_SEND);
        // Lists the activities that accept ACTION_SEND with any MIME type and looks for one
        // belonging to the WeChat package.
        share.setType("*/*");
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);

        for (ResolveInfo res : resInfo) {
          if ("com.tencent.mm".equals(res.activityInfo.packageName)) {
            BindHelper.getInstance(RegisterActivity.this).bindWeiXin(new BindStatus());
            // Returns from onClick once binding starts, skipping the download dialog.
            return;
          }
        }
        // Reached only when no WeChat activity was found; the positive button opens the app store
        // page for WeChat.
        new AlertDialog.Builder(this)
            .setTitle(R.string.app_name)
            .setMessage("请下载微信客户端")
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Uri uri = Uri.parse("market://details?id=com.tencent.mm");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Lets the store activity start in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intent, "下载微信"));
              }
            })
            .show();
        break;
    }
  }

  /**
   * Receives the BindHelper results for all three platforms.
   */
  class BindStatus implements BindHelper.BindStatusListener {
    @Override
    public void start() {
    }

    @Override
    public void succeed(JSONObject jsonObject) throws Exception {
      LOG.d("succeed : " + jsonObject.toString());
      // optString returns an empty string when the key is missing, which setInputText ignores.
      setInputText(jsonObject.optString("nickname"));
    }

    @Override
    public void failed(int errorCode, String msg) {
      // Only a null message is replaced, and only for codes -200 and 45; any other code with a
      // null message reaches showAlertMsg as null.
      if (msg == null) {
        if (errorCode == -200) {
          msg = "授权失败,重试一下吧~";
        } else if (errorCode == 45) {
          msg = "请检查一下网络吧";
        }
      }
      showAlertMsg(msg);
    }
  }

  @Override
  public void onBackPressed() {
    // Tells the caller that nothing was entered.
    setResult(RESULT_CANCELED, null);
    finish();
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  /**
   * Re-checks both inputs whichever one changed, using trimmed text, so a nickname of only spaces
   * trims to length 0 and disables OK.
   */
  @Override
  public void afterTextChanged(Editable s) {
    String nickname = inputNicknameET.getText().toString().trim();
    if (!needQQ) {
      if (nickname.length() == 0) {
        okBtn.setEnabled(false);
      } else {
        okBtn.setEnabled(true);
      }
      return;
    }
    String qq = inputQQET.getText().toString().trim();
    if (nickname.length() == 0 || qq.length() == 0) {
      okBtn.setEnabled(false);
    } else {
      okBtn.setEnabled(true);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Forwards results so BindHelper can finish a binding that went through another activity.
    BindHelper.getInstance(this).onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Lets BindHelper release its state tied to this activity.
    BindHelper.getInstance(this).onDestroy();
  }
}
