/*
 * Decides whether a given view is shown or hidden, based on ad state, a stored mode value and
 * device checks. The constructor fixes the view and the custom-font flag, and each isShowSdkItem
 * call reapplies the rules.
 */
package com.torberio.font.utils;

import android.view.View;

import com.torberio.font.ads.AdsController;
import com.torberio.font.data.DataCenter;

public class SdkUtils {
    private View ll_sdk = null;
    private boolean isCustomFont;

    public SdkUtils(View ll_sdk, boolean isCustomFont) {
        this.ll_sdk = ll_sdk;
        this.isCustomFont = isCustomFont;
    }

    /**
     * Checks run in priority order. Ignored ads, FLASH_MODE 4 and isMZ each hide the view.
     * Otherwise, under isHuaWeiTheam or when FLASH_MODE is 3, it is visible only for a custom
     * font. In every remaining case it is visible.
     */
    public void isShowSdkItem() {
        if(ll_sdk == null) {
            return;
        }
        if (AdsController.getInstance().hasIgnoreAds()) {
            ll_sdk.setVisibility(View.GONE);
        } else {
           // Relies on SPHelper having been initialised with a Context; an unset mode reads as 0
           // and falls through to the later checks.
           int flashMode = SPHelper.getInstance().get(XMSpKey.FLASH_MODE, 0);
           if(flashMode==4) {
               ll_sdk.setVisibility(View.GONE);
           }else if(DataCenter.get().getDeviceHelper().isMZ()) {
                ll_sdk.setVisibility(View.GONE);
            } else {
                if (DataCenter.get().getDeviceHelper().isHuaWeiTheam()) {
                    if(isCustomFont){
                        ll_sdk.setVisibility(View.VISIBLE);
                    }else{
                        ll_sdk.setVisibility(View.GONE);
                    }
                } else {
                   if(flashMode==3) {
                       if(isCustomFont){
                           ll_sdk.setVisibility(View.VISIBLE);
                       }else{
                           ll_sdk.setVisibility(View.GONE);
                       }
                   }else{
                       ll_sdk.setVisibility(View.VISIBLE);//其他感觉显示 sdk 条目
                   }
                }
            }
        }
    }
}
