/*
 * Background service that DownloadManager starts and stops through Intents carrying START_FLAG.
 * When restarted by the system, it asks the manager to reload saved downloads.
 */
package com.torberio.font.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DownloadService extends Service {
    public static final String START_FLAG = "start_flag";
    public static final int RESTART_TASK = 0;
    public static final int START_TASK = 1;
    public static final int STOP_TASK = 2;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing extra, or the null intent of a sticky restart, counts as RESTART_TASK and so
        // reloads saved downloads.
        int startFlag = RESTART_TASK;
        if (intent != null) {
            startFlag = intent.getIntExtra(START_FLAG, RESTART_TASK);
        }
        switch (startFlag) {
            case RESTART_TASK:
                DownloadManager.getInstance().restartDownload();
                break;
            case START_TASK:
                break;
            case STOP_TASK:
                stopSelf();
                break;
        }
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
