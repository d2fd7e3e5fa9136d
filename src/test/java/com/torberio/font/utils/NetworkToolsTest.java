/*
 * Checks NetworkTools against StandIn's offline and online states and against a null context. With
 * no connection, isNetworkConnected gives false and checkNetworkStatus gives -1. When connected,
 * they give true and TYPE_WIFI.
 */
package com.torberio.font.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;

import com.torberio.font.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkToolsTest {
    /**
     * The Robolectric application context, taken once for each test instance.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void offlineAndOnWifi() {
        StandIn.offline();
        assertFalse(NetworkTools.isNetworkConnected(context));
        assertEquals(-1, NetworkTools.checkNetworkStatus(context));
        StandIn.online();
        assertTrue(NetworkTools.isNetworkConnected(context));
        assertEquals(ConnectivityManager.TYPE_WIFI, NetworkTools.checkNetworkStatus(context));
    }

    @Test
    public void noContextCountsAsOffline() {
        // A null context gives the same answers as having no network, with no exception.
        assertFalse(NetworkTools.isNetworkConnected(null));
        assertEquals(-1, NetworkTools.checkNetworkStatus(null));
    }
}
