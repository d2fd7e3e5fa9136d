/*
 * Drives a SendAndForgetManager, built over a new NetworkManager for each key, against the StandIn
 * server and checks that JSON posts are kept in a folder on disk and then delivered. Each test
 * makes the pair with create. It starts the network manager and waits until it runs before it
 * starts the sender. It then polls StandIn.reports while running the main looper, so replies from
 * worker threads reach their callbacks. The folder is named by the md5 of the key, so each test's
 * key gets its own queue, and emptied watches that folder fall to zero files.
 */
package com.selnofen.core.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.gson.JsonParser;
import com.selnofen.core.async.ICallback;
import com.selnofen.core.io.BaseRestrictedFolder;
import com.selnofen.core.io.JsonRequestItem;
import com.selnofen.core.util.Utility;
import com.torberio.font.StandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class SendAndForgetManagerTest {
    /**
     * Bodies posted here are the ones StandIn.reports collects; the host is reached through the
     * proxy properties that StandIn.online and StandIn.offline set.
     */
    private static final String URL = "http://api.fontapp.example/drizzle/report";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Set by create, so it belongs to the most recently created sender; start and the cached GET
     * test use it.
     */
    private INetworkManager network;

    private SendAndForgetManager create(String key) throws Exception {
        // Both instances are created under the same key, and the sender gets this network manager
        // as an argument.
        network = NetworkManager.createInstance(key, null);
        return SendAndForgetManager.createInstance(key, app, network);
    }

    /** Starts the sender as Drizzle does: once its network manager runs. */
    private void start(SendAndForgetManager sender) throws Exception {
        network.start(app);
        // Waits at most 500 × 20 ms, about 10 s; if the manager never runs, sender.start is still
        // called and the later arrival checks fail instead.
        for (int i = 0; i < 500 && !network.isRunning(); i++) {
            Thread.sleep(20);
        }
        sender.start();
    }

    private static boolean arrives(String body, long millis) throws Exception {
        // Loops on wall time, and each StandIn.run(100) lets about 100 ms of looper work pass, so
        // 1500 ms gives about 15 checks; the UUID in each body makes the exact-text match unique.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            StandIn.run(100);
            if (StandIn.reports().contains(body)) {
                return true;
            }
        }
        return false;
    }

    /** The sender removes a request once the server answered it. */
    private boolean emptied(String key) {
        // Up to 50 rounds of 100 ms, about 5 s, stopping early once the folder lists no files.
        for (int i = 0; i < 50 && folder(key).list().length > 0; i++) {
            StandIn.run(100);
        }
        return folder(key).list().length == 0;
    }

    private File folder(String key) {
        // The same md5-of-key directory under the app's files dir that the test reads back through
        // BaseRestrictedFolder.
        return new File(app.getFilesDir(), Utility.md5(key));
    }

    @Test
    public void anUnsentReportStaysOnDiskAndGoesOutWhenTheNetworkComesBack() throws Exception {
        // Calling online first starts the server even though the test begins offline; offline then
        // points the proxy at port 1 and drops kept connections.
        StandIn.online();
        StandIn.offline();
        SendAndForgetManager sender = create("offline-first");
        start(sender);
        String body = "{\"report\":\"" + UUID.randomUUID() + "\"}";
        sender.postJsonStringToUrl(body, URL);
        // With no delivery within 1.5 s while offline, the body must be the head of the folder's
        // queue, read with the 10 MB capacity.
        assertFalse(arrives(body, 1500));
        JsonRequestItem stored = (JsonRequestItem) new BaseRestrictedFolder<JsonRequestItem>(folder("offline-first"),
                BaseRestrictedFolder.CAPACITY_10MB).peek();
        assertEquals(body, stored.getJsonData());

        StandIn.online();
        // The test relies on this connectivity broadcast, together with the restored network
        // state, to make the sender try again.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(arrives(body, 10000));
        assertTrue(emptied("offline-first"));
    }

    @Test
    public void anExpiredRequestIsDroppedAndTheNextOneSent() throws Exception {
        StandIn.online();
        SendAndForgetManager sender = create("expiry");
        String expired = "{\"expired\":\"" + UUID.randomUUID() + "\"}";
        String fresh = "{\"fresh\":\"" + UUID.randomUUID() + "\"}";
        // Put straight into the queue before the fresh post and before start, with a time 200 ms
        // ahead; the 300 ms sleep lets that time pass before the sender runs.
        sender.restrictedFolder.put(new JsonRequestItem(URL, expired, System.currentTimeMillis() + 200));
        sender.postJsonStringToUrl(fresh, URL);
        Thread.sleep(300);
        start(sender);
        assertTrue(arrives(fresh, 10000));
        // Checked only after fresh has arrived, so the expired body had its turn in the queue and
        // was not sent.
        assertFalse(StandIn.reports().contains(expired));
        assertTrue(emptied("expiry"));
    }

    @Test
    public void aCachedGetRequestHandsTheServersJsonToItsCallback() throws Exception {
        StandIn.online();
        start(create("cached-get"));
        final List<JSONObject> replies = new ArrayList<>();
        // The final true asks for the cached form the test is named for; an error reported to the
        // callback becomes an AssertionError.
        network.addToRequestQueue(new GetRequestWithJsonResponse("http://oc.umeng.example/onlineconfig", new ICallback<JSONObject>() {
            public void onFinished(JSONObject result) { replies.add(result); }
            public void onError(Throwable error) { throw new AssertionError(error); }
        }, true));
        for (int i = 0; i < 100 && replies.isEmpty(); i++) {
            StandIn.run(100);
        }
        assertEquals(1, replies.size());
        // Compared as Gson trees, so key order and spacing in the org.json text do not matter; the
        // expected value is the onlineConfig object of StandIn.seed.
        assertEquals(StandIn.seed().getAsJsonObject("onlineConfig"), JsonParser.parseString(String.valueOf(replies.get(0))));
    }
}
