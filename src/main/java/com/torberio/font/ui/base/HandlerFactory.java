/*
 * Supplies one shared Handler bound to the main looper, so anything posted to it runs on the UI
 * thread.
 */
package com.torberio.font.ui.base;

import android.os.Handler;
import android.os.Looper;

public class HandlerFactory {

	private static Handler INSTANCE = new Handler(Looper.getMainLooper());

	private HandlerFactory() {
	}

	public static Handler getInstance() {
		return INSTANCE;
	}

}
