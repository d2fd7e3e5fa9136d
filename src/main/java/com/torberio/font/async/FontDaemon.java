/*
 * Runs a single background looper thread that executes IAsyncTask work off the caller's thread.
 * init starts the FontThread once; sendMessage and sendDelayTask then post to the handler that
 * thread creates, which unpacks ASYNC_TASK messages and calls runTask. The handler exists only
 * after the thread's run has begun, so posts made right after init may be dropped.
 */
package com.torberio.font.async;

import android.os.Message;

import com.torberio.font.utils.LOG;

/**
 * 字体异步服务类, 为应用程序提供异步服务
 *
 * @see IAsyncTask
 */
public class FontDaemon {
    private static volatile FontThread sFontThread = null;

    /**
     * 初始化daemon线程，只应该在应用程序开始的时候调用一次
     */
    static synchronized public void init() {
        if (null == sFontThread) {
            sFontThread = new FontThread();
            sFontThread.start();
        }
    }

    /**
     * 由工作线程处理此消息.
     */
    static public void sendMessage(final Message msg) {
        // Messages sent before init are dropped without notice; messages sent before the
        // worker has created its handler are logged and dropped.
        if (null == sFontThread) {
            return;
        }
        if (null == sFontThread.getHandler()) {
            LOG.e("null handler, maybe the daemon is not initialized correctly");
            return;
        }

        sFontThread.getHandler().sendMessage(msg);
    }

    /**
     * 办理延迟操作
     */
    static public void sendDelayTask(IAsyncTask task, int delay) {
        if (null == sFontThread || null == sFontThread.getHandler()) {
            LOG.e("null handler, maybe the daemon is not initialized correctly");
            return;
        }

        Message msg = Message.obtain();
        msg.what = FontHandler.ASYNC_TASK;
        msg.obj = task;

        // delay is in seconds: 3 posts the task 3000 ms later, while 0 or a negative value posts
        // it at once.
        if (delay > 0) {
            sFontThread.getHandler().sendMessageDelayed(msg, delay * 1000L);
        } else {
            sFontThread.getHandler().sendMessage(msg);
        }
    }
}
