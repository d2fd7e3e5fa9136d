/*
 * Signs the user in through QQ or Weibo by way of BindHelper and stores the returned profile
 * locally. The activity then closes, returning the nickname when the caller asked for a result.
 * Both buttons pass a fresh BindStatus, whose callbacks drive the progress dialog through the
 * handler from DialogHelper. BindHelper also needs this activity's onActivityResult and onDestroy
 * forwarded to it.
 */
package com.torberio.font.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.torberio.font.R;
import com.torberio.font.data.DataCenter;
import com.torberio.font.data.bean.UserObject;
import com.torberio.font.helper.DialogHelper;
import com.torberio.font.proxy.DBProxy;
import com.torberio.font.socrial.BindHelper;
import com.torberio.font.ui.base.BaseActivity;
import com.torberio.font.utils.LOG;
import com.torberio.font.utils.SPHelper;
import com.torberio.font.utils.ToastUtils;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	/**
	 * Set from the caller's "need_ActivityResult" extra; only when true does a successful login
	 * return the nickname to the caller through setResult.
	 */
	private boolean isResultForData = false;
	private Handler mDialogHelperHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		ButterKnife.bind(this);
		
		mDialogHelperHandler = DialogHelper.getHanlder(this);
		Intent intent = getIntent();
		if(intent == null){
			isResultForData = false;
		}else{
			isResultForData = intent.getBooleanExtra("need_ActivityResult",false);
		}
	}
	
	
	@OnClick(R.id.ll_login_qq)
	public void bindQQ(){
		BindHelper.getInstance(this).bindQQ(new BindStatus());
	}
	@OnClick(R.id.ll_login_sina)
	public void bindSina(){
		BindHelper.getInstance(this).bindWeibo(new BindStatus());
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to BindHelper, whatever its requestCode, after the base class
        // has handled it.
        BindHelper.getInstance(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BindHelper.getInstance(this).onDestroy();
    }
	
	private class BindStatus implements BindHelper.BindStatusListener{

		@Override
		public void succeed(JSONObject obj) throws Exception {
			LOG.d("login succes: " + obj.toString());
            UserObject object = new UserObject();
            object.setUid(obj.getString("uid"));
            object.setNickname(obj.getString("nickName"));
            object.setFigure_url(obj.optString("figureUrl"));
            object.setSignature(obj.optString("signature"));
            object.setUser_type(obj.getInt("userType"));
            object.setScores(obj.getInt("scores"));

            // The user is inserted before syscUserInfo runs, so the sync reads the new record.
            DBProxy.insert(object);
            DataCenter.get().syscUserInfo(); // 同步更新本地用户
            SPHelper.getInstance().put(SPHelper.SpKey.NICKNAME, obj.getString("nickName"));
            mDialogHelperHandler.sendEmptyMessage(2);
            // Broadcasts the "BroadcastPushStyle" action after the login has been saved.
            Intent intent = new Intent("BroadcastPushStyle");
            sendBroadcast(intent);
            
            // Both branches finish the activity; the only difference is whether the nickname is
            // returned as RESULT_OK data.
            if (isResultForData) {
                Intent resultData = new Intent();
                resultData.putExtra("bind_nickname", obj.getString("nickName"));
                setResult(RESULT_OK, resultData);
                finish();
            }else{
            	finish();
            }
		}

		@Override
		public void start() {
			mDialogHelperHandler.sendEmptyMessage(1);
		}

		@Override
		public void failed(int stateCode,String errMsg) {
			mDialogHelperHandler.sendEmptyMessage(2);
            String showMsg = errMsg;
            // A server message is shown as given; when it is null, -200 maps to a retry hint and
            // 45 to a network hint, and any other code passes null to showAlert.
            if (errMsg == null) {
                if (stateCode == -200) {
                    showMsg = "授权失败,重试一下呗~";
                } else if (stateCode == 45) {
                    showMsg = "请检查一下网络吧";
                }
            } 
            ToastUtils.showAlert(showMsg);
		}
		
	}
}
