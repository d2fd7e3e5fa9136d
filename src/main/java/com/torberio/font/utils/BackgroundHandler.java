/*
 * Runs tasks on one shared background HandlerThread that is created on the first post and reused
 * for all later posts and removals.
 */
package com.torberio.font.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

public class BackgroundHandler {

    private static Handler handler;

    /**
     * @param runnable runnable to send in message queue.
     */
    public static void post(Runnable runnable) {
        post(runnable, 0);
    }

    public static void post(Runnable runnable, long delayInMillis) {
        // The thread runs at background priority and is started before its looper is read, since
        // getLooper needs a started thread.
        if (handler == null) {
            HandlerThread thread = new HandlerThread(
                    "Background Thread", Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        handler.postDelayed(runnable, delayInMillis);
    }

    public static void remove(Runnable runnable) {
        // Before the first post there is no handler, so there is nothing to remove.
        if (handler == null || runnable == null) {
            return;
        }
        handler.removeCallbacks(runnable);
    }


}
