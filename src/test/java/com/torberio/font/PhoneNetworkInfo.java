package com.torberio.font;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The host's network info names its type, as a phone's does ("WIFI", "MOBILE"); Robolectric's leaves it null. */
@Implements(NetworkInfo.class)
public class PhoneNetworkInfo extends ShadowNetworkInfo {
    @Implementation
    protected String getTypeName() {
        return getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }
}
