/*
 * Runs a PersistentPostTask as an asynchronous Task. execute delegates to the reporter and returns
 * null, while onError and onFinished only call getToken and discard the error message and result.
 */
package com.selrotor;

import com.selnofen.core.async.ICallback;
import com.selnofen.core.async.Task;
import com.selnofen.core.log.Logger;

final class ReportTask extends Task {

    static {
        new Logger();
    }
    private final ICallback<Boolean> callback;
    private final PersistentPostTask reporter;

    public ReportTask(int i, PersistentPostTask persistentPostTask) {
        // The byte argument is ignored by the private constructor.
        this(i, persistentPostTask, (byte) 0);
    }

    private ReportTask(int i, PersistentPostTask persistentPostTask, byte b) {
        super(i);
        // The callback is null for every instance constructed here.
        this.callback = null;
        this.reporter = persistentPostTask;
    }

    @Override
    public final void onError(Throwable th) {
        getToken();
        th.getMessage();
    }

    @Override
    public final Object execute() {
        getToken();
        this.reporter.execute();
        return null;
    }

    @Override
    public final void onFinished(Object obj) {
        getToken();
    }
}
