// Stands in for the Getui push SDK's PushManager: starts the app's own push services as the SDK would.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private Class<? extends Service> intentServiceClass;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Starts the app's push service; no push server is reached. */
    public void initialize(Context context, Class<? extends Service> userServiceClass) {
        context.startService(new Intent(context, userServiceClass));
    }

    /** Remembers the service that receives push messages and starts it once. */
    public void registerPushIntentService(Context context, Class<? extends Service> serviceClass) {
        if (serviceClass.equals(intentServiceClass)) {
            return;
        }
        intentServiceClass = serviceClass;
        context.startService(new Intent(context, serviceClass));
    }
}
