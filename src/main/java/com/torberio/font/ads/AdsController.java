/*
 * Lazily created singleton holding two ad flags: init sets isAdsFree, so hasIgnoreAds returns
 * true, while isYM starts false. The YouMi methods build a new YMAdsView on each call and act only
 * when isYM is true.
 */
package com.torberio.font.ads;

import android.app.Activity;
import android.content.Context;

public class AdsController {
    private boolean isYM = false;
    private boolean isAdsFree = false;

    public static synchronized AdsController getInstance() {
        if (instance == null) {
            instance = new AdsController();
            instance.init();
            return instance;
        }
        return instance;
    }

    public boolean isYouMi() {
        return isYM;
    }

    private static AdsController instance = null;

    private void init() {
        isAdsFree = true;
    }


    public boolean hasIgnoreAds() {
        return isAdsFree;
    }


    /**
     * Class.forName also initializes the class it finds; only ClassNotFoundException is caught, so
     * other loading errors propagate.
     */
    public static boolean checkClassExists(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }


    public void initYouMiAds(final Activity context) {
        if (isYM) {
            YMAdsView ymAdsView = new YMAdsView();
            ymAdsView.init(context);
        }
    }


    public void showYouMiAdsWall(Context context) {
        if (isYM) {
            YMAdsView ymAdsView = new YMAdsView();
            ymAdsView.showOffersWall(context);
        }
    }


}
