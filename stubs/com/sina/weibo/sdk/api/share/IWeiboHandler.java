// Stands in for the Weibo SDK's IWeiboHandler: receivers of share responses.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse baseResp);
    }
}
