package com.torberio.font.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.torberio.font.async.FontDaemon;

/**
 * Started by the splash screen. It keeps the process's font worker thread (FontDaemon) running, so
 * queued IAsyncTask work is handled off the main thread.
 */
public class FontService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // init starts the worker only once, whatever the number of service starts.
        FontDaemon.init();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky, so the system recreates the service (and the worker) after killing it.
        return START_STICKY;
    }
}
