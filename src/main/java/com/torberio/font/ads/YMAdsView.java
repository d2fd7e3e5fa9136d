/*
 * Implements IYmAdsView with all three methods empty, so each call returns without any effect.
 */
package com.torberio.font.ads;

import android.content.Context;

public class YMAdsView implements IYmAdsView{

    @Override
    public void showOffersWall(Context context) {
    }

    @Override
    public void showAdsDialog(Context context) {
    }

    @Override
    public void init(Context context) {
    }

}
