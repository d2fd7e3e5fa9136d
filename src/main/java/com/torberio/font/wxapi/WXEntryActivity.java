/*
 * Handles callbacks from the WeChat SDK: onCreate hands the launching intent to an IWXAPI
 * instance, which calls back onResp or onReq on this activity. Login (SendAuth) results go to
 * BindHelper, and the activity then closes.
 */
package com.torberio.font.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torberio.font.socrial.BindHelper;
import com.torberio.font.utils.LOG;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LOG.e();
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // Passing this activity as the handler routes the parsed result into onResp or onReq
        // below.
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only SendAuth responses are forwarded, as an error code plus auth code; for any other
        // response type the activity just closes.
        if(resp instanceof SendAuth.Resp){
            SendAuth.Resp reqsp = (SendAuth.Resp)resp;

            LOG.e("reqsp.errCode is " + reqsp.errCode);

            LOG.e("reqsp.code is " + reqsp.code);
            BindHelper.getInstance(this).weiXinFinished(reqsp.errCode, reqsp.code);
            finish();
        }else{
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {

    }

}
