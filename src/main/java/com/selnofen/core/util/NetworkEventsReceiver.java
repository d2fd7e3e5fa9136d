package com.selnofen.core.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selnofen.core.Exceptions.CaughtExceptionManager;
import com.selnofen.core.async.ICallback;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Watches connectivity changes and calls the callbacks registered for the new state. A callback
 * registered for the current state is also called at once, so nobody waits for the first change.
 */
public class NetworkEventsReceiver extends BroadcastReceiver {

	private final Map<GenericEventType, Map<String, ICallback>> callbacks =
			new EnumMap<>(GenericEventType.class);
	private Context context;
	private boolean registered;

	public synchronized void registerReceiver(Context context) {
		if (!registered) {
			this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
			this.context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			registered = true;
		}
	}

	public synchronized void unregisterReceiver(Context context) {
		if (registered) {
			try {
				this.context.unregisterReceiver(this);
			} catch (IllegalArgumentException e) {
				CaughtExceptionManager.handleException(e);
			}
			registered = false;
		}
	}

	public void registerCallback(GenericEventType type, String id, ICallback callback) {
		synchronized (this) {
			Map<String, ICallback> byId = callbacks.get(type);
			if (byId == null) {
				byId = new LinkedHashMap<>();
				callbacks.put(type, byId);
			}
			byId.put(id, callback);
		}
		if (context != null && currentState(context) == type) {
			notify(callback, type);
		}
	}

	public synchronized void unregisterCallback(GenericEventType type, String id) {
		Map<String, ICallback> byId = callbacks.get(type);
		if (byId != null) {
			byId.remove(id);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		GenericEventType type = currentState(context);
		ICallback[] targets;
		synchronized (this) {
			Map<String, ICallback> byId = callbacks.get(type);
			if (byId == null) {
				return;
			}
			targets = byId.values().toArray(new ICallback[0]);
		}
		for (ICallback callback : targets) {
			notify(callback, type);
		}
	}

	private static void notify(ICallback callback, GenericEventType type) {
		try {
			callback.onFinished(type);
		} catch (Throwable t) {
			CaughtExceptionManager.handleException(t);
		}
	}

	private static GenericEventType currentState(Context context) {
		try {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
			if (info == null || !info.isConnected()) {
				return GenericEventType.NotConnected;
			}
			int type = info.getType();
			return type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET
					? GenericEventType.ConnectedByWiFi : GenericEventType.ConnectedByMobile;
		} catch (RuntimeException e) {
			// Without the network state permission the state is unknown: treat it as offline.
			CaughtExceptionManager.handleException(e);
			return GenericEventType.NotConnected;
		}
	}
}
