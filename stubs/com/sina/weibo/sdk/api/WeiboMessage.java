// Stands in for the Weibo SDK's WeiboMessage: a share of one media object.
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public BaseMediaObject mediaObject;
}
