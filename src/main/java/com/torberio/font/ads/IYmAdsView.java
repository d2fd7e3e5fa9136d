/*
 * Contract for ad views: initialise, show an offers wall, or show an ads dialog.
 */
package com.torberio.font.ads;

import android.content.Context;

public interface IYmAdsView {

    void showOffersWall(Context context);

    void showAdsDialog(Context context);

    void init(Context context);

}
