package com.selnofen.core.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;

/**
 * An {@link IContext} bound to the application context, so it never keeps an activity alive.
 */
public class ContextHelper implements IContext {

	private final ContextWrapper context;

	public ContextHelper(Context context) throws NullPointerException {
		Context appContext = context.getApplicationContext();
		if (appContext == null) {
			appContext = context;
		}
		this.context = appContext instanceof ContextWrapper ? (ContextWrapper) appContext
				: new ContextWrapper(appContext);
	}

	@Override
	public ContextWrapper getContext() {
		return context;
	}

	@Override
	public PackageManager getPackageManager() {
		return context.getPackageManager();
	}
}
