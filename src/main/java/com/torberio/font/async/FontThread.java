/*
 * Worker thread whose handler is created on its own looper; getHandler returns null until run
 * reaches that point.
 */
package com.torberio.font.async;

import android.os.Handler;
import android.os.Looper;

public class FontThread extends Thread {
    private Handler handler = null;

    public void run() {
        Looper.prepare();
        handler = new FontHandler();
        Looper.loop();
    }

    public Handler getHandler() {
        return handler;
    }
}
