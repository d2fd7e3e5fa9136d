package com.torberio.font;

import android.content.Context;

import com.torberio.debug.DebugInfo;
import com.torberio.font.base.BaseApplication;
import com.torberio.font.data.DataCenter;

/**
 * The application object named in the manifest. BaseApplication sets up the context holder and
 * FileDownloader; this adds the static instance and the app's own singletons, once per process.
 */
public class FontApp extends BaseApplication {

    private static FontApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DebugInfo.invokeApplicationStrictMode();
        // AppInfo, SPHelper, the campaign controller and the server config are built here, so
        // every screen can call DataCenter.get().
        DataCenter.init(this);
    }

    /**
     * Null until onCreate has run.
     */
    public static FontApp getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return BaseApplication.getAppContext();
    }
}
