/*
 * Work run on the daemon thread, given the message's two ints and Bundle.
 */
package com.torberio.font.async;

import android.os.Bundle;

/**
 * 异步任务接口
 */
public interface IAsyncTask {
    public void runTask(final int arg1, final int arg2, final Bundle data);
}
