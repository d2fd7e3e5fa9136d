package com.torberio.font.proxy;

import com.torberio.font.data.DataCenter;
import com.torberio.font.data.UrlConstants;
import com.torberio.font.data.model.LocalAds;
import com.torberio.font.data.net.client.FontRetrofit;
import com.torberio.font.data.net.service.AdsService;

import java.util.List;

import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Pulls the sponsored apps of the rewards dialog (cdndata/support/support) into DataCenter. Until
 * it succeeds DataCenter serves the list bundled in assets.
 */
public class LoaclAdProxy {

    /** The A/B group this version asks for (see UrlConstants.SUPPORT_URL). */
    private static final String AB_GROUP = "1";

    public static void async_loacLoaclAds() {
        FontRetrofit.getInstance()
                .setBaseUrl(UrlConstants.CDN_HOST)
                .saveCache(true)
                .getRetrofit()
                .create(AdsService.class)
                .loadLocalAds(DataCenter.get().getMainfestHelper().getLang(), AB_GROUP)
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<List<LocalAds>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(List<LocalAds> localAds) {
                        // An empty reply keeps the current list.
                        if (localAds != null && !localAds.isEmpty()) {
                            DataCenter.get().setAdsList(localAds);
                        }
                    }
                });
    }
}
