/*
 * Queues JSON POST requests on disk and sends them one at a time while the device is connected,
 * keeping one manager per instance id in a static map. postJsonStringToUrl stores an item in a
 * per-instance restricted folder and asks the single-thread scheduler to run processQueue, which
 * goes on only while isRunning and isConnected are true and isSending can be claimed.
 * sendNextRequest then posts the oldest valid item. Success removes that item and schedules the
 * next one; an error while connected updates the item's retry count if it is still stored, then
 * retries after one second. Nothing is sent until start runs, because start sets isRunning and
 * hooks the network callbacks that toggle isConnected.
 */
package com.selnofen.core.network;

import android.content.Context;

import com.selnofen.core.Exceptions.CaughtExceptionManager;
import com.selnofen.core.async.ICallback;
import com.selnofen.core.async.SuccessCallback;
import com.selnofen.core.io.BaseRestrictedFolder;
import com.selnofen.core.io.JsonRequestItem;
import com.selnofen.core.log.Logger;
import com.selnofen.core.util.GenericEventType;
import com.selnofen.core.util.NetworkEventsReceiver;
import com.selnofen.core.util.Utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class SendAndForgetManager
{
    // Scratch counters updated alongside string decoding
    static int stateCounter = 1;
    static int stateBase = 33 ^ 0;
    static int stateFlag;
    private final String instanceKey;
    private final Context context;
    /**
     * Holds the pending JsonRequestItems on disk. The callbacks in sendNextRequest share it and
     * remove, replace or re-check the same key.
     */
    final BaseRestrictedFolder restrictedFolder;
    private final INetworkManager networkManager;
    private final NetworkEventsReceiver networkEventsReceiver;
    /**
     * Has one worker thread, so queued processQueue runs and the one-second retries run one after
     * another, never in parallel.
     */
    final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    /**
     * Flipped by the network callbacks. It starts false, so nothing is sent until a connected
     * event arrives after start.
     */
    AtomicBoolean isConnected;
    /**
     * True between start and stop; processQueue returns early while it is false.
     */
    AtomicBoolean isRunning;
    /**
     * Claimed with compareAndSet in processQueue and cleared by the request callbacks, so at most
     * one request is in flight.
     */
    AtomicBoolean isSending;
    private SuccessCallback connectedCallback;
    private SuccessCallback disconnectedCallback;
    static final Logger logger;
    /**
     * Maps each instance id to its manager. It is read and written only under the class lock,
     * through createInstance and getInstance.
     */
    private static final HashMap instances;

    // Builds a string from stringTable: each character is the previous one plus the next table entry minus one.
    private static String decodeString(int key, short start, short end) {
        int tmp;
        String decoded;
        // Output length is 54 - end bytes, so end must be below 54 or the array cannot be filled.
        // k starts at key + 68 and i at start + 4; because i is incremented before each read, the
        // first table entry used is stringTable[start + 5].
        byte[] dest = new byte[54 - end];
        int j = 0;
        int k = key + 68;
        int i = start + 4;
        for (;;) {
            tmp = j + 1;
            dest[j] = (byte) k;
            i++;
            if (tmp == dest.length) {
                break;
            }
            byte value = stringTable[i];
            stateFlag = (stateCounter + 113) % 128;
            k = k + value - 1;
            stateFlag = (stateCounter + 63) % 128;
            j = tmp;
        }
        // String(byte[], int hibyte) maps each byte b to the char (hibyte << 8) | (b & 0xff), so
        // with hibyte 0 every char lies in 0–255. intern then returns the canonical shared
        // instance.
        decoded = new String(dest, 0);
        return decoded.intern();
    }
    private static final byte[] stringTable = new byte[]{84, -102, 43, -31, 19, 10, -9, -34, 46, -9, -29, 42, 4, -10, -1, 16, -38, 21, 14, -12, 7,
            -1, 14, -13, 10, -9, -20, 32, -8, -30, 45, -2, -1, -27, 37, -15, 17, -15, -27, 30, -28, 28, 9, -6, -60, 2,
            -8, 14, -12, 70, 10, 7, -14, 14, 2, -18, 18, 3, -75, 2, -1, 16, -42, 38, 6, 2, -18, 14, -10, 3, -60, 2, 2,
            -4, 2, -71, 2, -13, 10, -9, -20, 32, -8, -30, 45, -2, -1, -27, 37, -15, 17, -15, -27, 30, -28, 28, 9, -6,
            -60, 2, -8, 14, -12, 79, 2, 6, -83, 74, -4, 9, -6, -13, 10, -9, -20, 32, -8, -30, 45, -2, -1, -27, 37, -15,
            17, -15, -60, 2, -8, 14, -12, 70, 10, 7, -14, 14, 16, -12, -3, 20, -14, -27, 38, 6, 2, -18, 14, -10, 3, -60,
            2, -13, 10, -9, -20, 32, -8, -30, 45, -2, -1, -27, 37, -15, 17, -15, -27, 30, -28, 28, 9, -6, -60, 2, -8,
            14, -12, 79, 2, 6, -83, 84, 2, -18, 18, 3, -14, 0, -13, 10, -9, -20, 32, -8, -30, 45, -2, -1, -27, 37, -15,
            17, -15, -60, 2, -8, 14, -12, 88, -13, 4, 1, -75, 84, -13, 10, -9, -67, 80, 0, -8, 34, 2, -4, 21, -8, 9, 19,
            10, -9, -34, 46, -9, -29, 42, 4, -10, -1, 16, -38, 21, 14, -12, 7, -1, 14, -81, 83, -12, 13, 5, -15, 15, 2,
            -83, 85, -18, 7, 12, -14, 9, -25, 19, 10, -9, 6, 6, -6, -35, 31, 12, 1, -9, 0, 3, 9, -66, 2, -8, 14, -12,
            83, -12, 16, 2, -2, -3, -77, 85, -11, -2, -68, 68, -1, 12, 1, -9, 0, 3, 9, -13, 10, -9, -20, 32, -8, -30,
            45, -2, -1, -27, 37, -15, 17, -15, -60, 2, -8, 14, -12, 69, 12, 0, -70, 78, -83, 73, -6, 22, -16, -68, 81,
            -10, 14, 2, -9, 11, 2, -14, 0, -67, 71, 4, 4, -6, -68, 85, -4, -78, 84, -13, 10, -9, 19, 10, -9, -34, 46,
            -9, -29, 42, 4, -10, -1, 16, -38, 21, 14, -12, 7, -1, 14, -73, 2, 21, 14, -12, 7, -1, 14, -81, 88, -13, 12,
            -11, -71, 81, 3, -2, 8, -12, -4, 2, 0, -67, 76, -5, 21, -88, 66, 12, 7, -12, -3, 4, 22, -88, 70, 20, -14,
            11, 2, 0, -13, 10, -9, -34, 35, 18, 2, -19, 12, -25, 20, 13, 5, -15, 15, 2, -75, 2, 6, -10, 16, -12, -3, 19,
            -13, -18, 20, 16, -1, -8, -3, 15, -47, 45, 7, -6, 7, -75, 2, 0, 5, 2, -41, 42, -3, 0, -26, 34, -1, -8, 6,
            -6, -18, 28, -25, 30, -5, -67, 2, -8, 14, -12, 70, 10, 7, -14, 14, 16, -12, -3, 20, -14, -27, 38, 6, 2, -18,
            14, -10, 3, -13, 19, 12, -11, -28, 27, 21, -80, 2, -13, 10, -9, -20, 32, -8, -30, 45, -2, -1, -27, 37, -15,
            17, -15, -27, 30, -28, 28, 9, -6, -60, 2, -8, 14, -12, 84, -13, 10, -9, 6, 6, -6, -13, 10, -9, -20, 32, -8,
            -30, 45, -2, -1, -27, 37, -15, 17, -15, -27, 30, -28, 28, 9, -6, -60, 2, -8, 14, -12, 79, 2, -78, 79, -8,
            16, 4, -7, 4, -6};

    static {
        logger = new Logger();
        instances = new HashMap();
    }

    /**
     * Only createForKey calls this constructor, so every manager is registered in instances.
     */
    private SendAndForgetManager(String instanceId, final Context context, final INetworkManager networkManager)
            throws IOException {
        final SendAndForgetManager manager = this;
        connectedCallback = new SuccessCallback()
        {
            @Override
            public void onFinished(Object o) {
                // The flag is set before scheduling, so the processQueue run queued here passes
                // the connectivity check.
                manager.isConnected.set(true);
                manager.scheduleProcessing();
            }
        };
        disconnectedCallback = new SuccessCallback()
        {
            @Override
            public void onFinished(Object o) {
                // Only clears the flag. A request already in flight still completes or fails
                // through its own callbacks.
                manager.isConnected.set(false);
            }
        };
        decodeString(stringTable[252], (short) 348, stringTable[27]);
        this.isConnected = new AtomicBoolean(false);
        this.isRunning = new AtomicBoolean(false);
        this.isSending = new AtomicBoolean(false);
        this.context = context;
        this.instanceKey = instanceId;
        // Each instance stores its items in its own subfolder of the app files directory, named
        // with Utility.md5(instanceId). The folder's second argument is 10L * (1024 * 1024) =
        // 10,485,760.
        this.restrictedFolder = new BaseRestrictedFolder(new File(context.getFilesDir(), Utility.md5(instanceId)), 10L * (1024 * 1024));
        this.networkManager = networkManager;
        this.networkEventsReceiver = new NetworkEventsReceiver();
    }

    public void start() {
        byte _tmp = (byte) -stringTable[445];
        decodeString(_tmp, (short) (_tmp + 2), (byte) -stringTable[445]);
        this.networkManager.start(this.context);
        this.networkEventsReceiver.registerReceiver(this.context);
        // All three event types share one tag string, the same one stop passes to
        // unregisterCallback, so the register and unregister pairs must stay in step.
        this.networkEventsReceiver.registerCallback(GenericEventType.ConnectedByWiFi, decodeString(stringTable[252], (short) stringTable[14], stringTable[221]), this.connectedCallback);
        this.networkEventsReceiver.registerCallback(GenericEventType.ConnectedByMobile, decodeString(stringTable[252], (short) stringTable[14], stringTable[221]), this.connectedCallback);
        this.networkEventsReceiver.registerCallback(GenericEventType.NotConnected, decodeString(stringTable[252], (short) stringTable[14], stringTable[221]), this.disconnectedCallback);
        // isRunning must be set before scheduleProcessing, or the queued processQueue would return
        // at its first check.
        this.isRunning.set(true);
        this.scheduleProcessing();
    }

    public void stop() {
        decodeString((byte) -stringTable[445], (short) -stringTable[217], (short) 48);
        // Clearing isRunning stops later processQueue runs from sending. A request already handed
        // to the network manager is not withdrawn here.
        this.networkManager.stop();
        this.isRunning.set(false);
        this.networkEventsReceiver.unregisterCallback(GenericEventType.ConnectedByWiFi, decodeString(stringTable[252], (short) stringTable[14], stringTable[221]));
        this.networkEventsReceiver.unregisterCallback(GenericEventType.ConnectedByMobile, decodeString(stringTable[252], (short) stringTable[14], stringTable[221]));
        this.networkEventsReceiver.unregisterCallback(GenericEventType.NotConnected, decodeString(stringTable[252], (short) stringTable[14], stringTable[221]));
        this.networkEventsReceiver.unregisterReceiver(this.context);
    }

    public static synchronized SendAndForgetManager createInstance(String instanceId, Context context, INetworkManager networkManager) throws IOException {
        decodeString(stringTable[269], (short) 131, stringTable[63]);
        // A null id is replaced by a fixed default from stringTable, the same one getInstance
        // uses, so calls with null from either method refer to one manager.
        if (instanceId == null) {
            byte seed = stringTable[187];
            instanceId = decodeString(seed, (short) (seed | 0xd8), (byte) -stringTable[445]);
        }
        return createForKey(instanceId, context, networkManager);
    }

    private static SendAndForgetManager createForKey(String instanceId, Context context, INetworkManager networkManager) throws IOException {
        decodeString(stringTable[269], (short) 475, stringTable[269]);
        // Creating a second manager for the same id throws IllegalAccessError instead of replacing
        // the registered one; getInstance reaches an existing manager.
        if (instances.containsKey(instanceId)) {
            throw new IllegalAccessError(decodeString(stringTable[42], (short) (stateBase | 0x150), stringTable[18]));
        }
        SendAndForgetManager instance = new SendAndForgetManager(instanceId, context, networkManager);
        instances.put(instanceId, instance);
        return instance;
    }

    public static synchronized SendAndForgetManager getInstance(String instanceId) {
        byte first = stringTable[417];
        decodeString(first, (short) (first | 0x14), (byte) -stringTable[455]);
        if (instanceId == null) {
            int counter = stateCounter + 79;
            stateFlag = counter % 128;
            byte seed = stringTable[187];
            instanceId = decodeString(seed, (short) (seed | 0xd8), (byte) -stringTable[445]);
            if (counter % 2 == 0) {
                stateCounter = (stateFlag + 95) % 128;
            }
        }

        // Returns null when no manager was created for the id.
        return (SendAndForgetManager) instances.get(instanceId);
    }

    public void postJsonStringToUrl(String jsonString, String url) {
        byte _temp = (byte) (stringTable[30] - 1);
        decodeString(_temp, (short) (_temp | 0x193), (byte) -stringTable[261]);
        // The third argument is the current time plus 604,800,000 ms, that is 7 × 24 × 3600 ×
        // 1000, or seven days.
        JsonRequestItem item = new JsonRequestItem(url, jsonString, 604800000L + System.currentTimeMillis());
        // The item is stored before scheduling, so it stays on disk even when no send can happen
        // now, for example while offline or stopped.
        this.restrictedFolder.put(item);

        this.scheduleProcessing();
    }

    final void scheduleProcessing() {
        decodeString((byte) -stringTable[445], (short) stringTable[56], stringTable[328]);
        final SendAndForgetManager manager = this;
        // Runs on the scheduler thread, so the caller never waits on the folder or the network
        // here.
        this.scheduler.execute(new Runnable()
        {
            @Override
            public void run() {
                processQueue(manager);
            }
        });
    }

    // Sends the oldest stored request when running, connected and not already sending.
    private static void processQueue(SendAndForgetManager manager) {
        if (!manager.isRunning.get()) {
            decodeString((byte) -stringTable[445], (short) 146, stringTable[15]);
            return;
        }

        if (!manager.isConnected.get()) {
            decodeString((byte) -stringTable[445], (short) 530, stringTable[36]);
            return;
        }

        int counter = stateFlag + 17;
        stateCounter = counter % 128;
        // Only the caller that flips isSending from false to true sends. A run that finds it
        // already true just returns, and the owning request's callback later triggers processing
        // again.
        if (manager.isSending.compareAndSet(false, true)) {
            if (counter % 2 != 0) {
                stateFlag = (stateCounter + 103) % 128;
            }
            decodeString((byte) -stringTable[445], (short) (stateBase | 0x1d0), stringTable[139]);
            manager.sendNextRequest();
            return;
        }
        decodeString((byte) -stringTable[445], (short) (stringTable[326] - 1), stringTable[4]);
    }

    final void sendNextRequest() {
        decodeString((byte) -stringTable[445], (short) 106, stringTable[41]);
        // Takes the oldest key the folder reports as valid. Null means nothing is left, so the
        // claim is released and the queue stays idle until new work or a reconnect schedules it.
        final String oldestValidKey = restrictedFolder.getOldestValidKey();
        if (oldestValidKey == null) {
            decodeString((byte) -stringTable[445], (short) (stateBase | 0x106), stringTable[187]);
            this.isSending.set(false);

            return;
        }

        // The item is not removed here; only onFinished removes its key, so a failed send leaves
        // it stored for a retry.
        final JsonRequestItem item = (JsonRequestItem) restrictedFolder.peek(oldestValidKey);
        if (item != null) {
            decodeString((byte) -stringTable[445], (short) (stateBase | 0x96), stringTable[139]);
            decodeString((byte) -stringTable[445], (short) 408, stringTable[417]);

            final String url = item.getUrl();
            final String jsonData = item.getJsonData();

            byte _temp = stringTable[34];
            decodeString(_temp, (short) (_temp | 0xd8), stringTable[336]);

            final SendAndForgetManager manager = this;
            ICallback callback = new ICallback() {
                @Override
                public void onError(Throwable error) {
                    try {
                        // When offline, onError only releases isSending. The connected callback
                        // reschedules processing later, so the item waits instead of retrying
                        // every second.
                        if (manager.isConnected.get()) {
                            // The key may be gone from the folder by now. In that case only the
                            // retry is scheduled, and the next pass picks whatever item is then
                            // oldest.
                            if (manager.restrictedFolder.contains(oldestValidKey)) {
                                stateFlag = (stateCounter + 79) % 128;
                                item.increaseNumberOfRetries();
                                try {
                                    // Writes the item back under the same key so the increased
                                    // retry count is kept. A FileNotFoundException is reported,
                                    // and the retry still goes ahead.
                                    manager.restrictedFolder.replace(item, oldestValidKey);
                                } catch (FileNotFoundException e) {
                                    CaughtExceptionManager.handleException(e);
                                    decodeString(stringTable[34], (short) 426, stringTable[27]);
                                }
                            }
                            // Retry after one second
                            manager.scheduler.schedule(new Runnable() {
                                @Override
                                public void run() {
                                    // isSending is released inside the delayed task, not before
                                    // it, so no other run can start a send during the one-second
                                    // wait.
                                    manager.isSending.set(false);
                                    processQueue(manager);
                                }
                            }, 1L, TimeUnit.SECONDS);
                            return;
                        }
                        manager.isSending.set(false);
                    } catch (Throwable ignored) {
                        // failures while rescheduling are swallowed
                    }
                }

                @Override
                public void onFinished(Object result) {
                    // On success the item is removed first, then the claim is released and another
                    // pass is queued. This drains the folder one request at a time.
                    manager.restrictedFolder.remove(oldestValidKey);
                    manager.isSending.set(false);
                    manager.scheduleProcessing();
                }
            };

            // Built with forceNotToCache set to true, unlike the three-argument constructor, which
            // passes false.
            PostRequestWithJsonResponse request = new PostRequestWithJsonResponse(url,
                    jsonData, callback, true);

            // The request is queued under a tag built by decodeString. The outcome arrives later
            // through callback, not as a return value.
            networkManager.addToRequestQueue(request, decodeString(stringTable[252], (short) 222, stringTable[328]));
        }
    }
}
