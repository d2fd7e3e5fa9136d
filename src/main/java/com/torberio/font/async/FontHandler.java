package com.torberio.font.async;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class FontHandler extends Handler {
    final protected static int ASYNC_TASK = 1;

    @Override
    public void handleMessage(Message msg) {
        // Task exceptions are logged and swallowed so one failing task never ends the looper thread. Other
        // message codes are ignored.
        try {
            if (msg.what == ASYNC_TASK) {
                IAsyncTask task = (IAsyncTask) msg.obj;
                task.runTask(msg.arg1, msg.arg2, msg.getData());
            }
        } catch (Exception e) {
            Log.e("FontHandler", "Async task failed", e);
        }
    }
}
