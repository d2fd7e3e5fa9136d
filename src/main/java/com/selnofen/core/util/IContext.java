package com.selnofen.core.util;

import android.content.ContextWrapper;
import android.content.pm.PackageManager;

/**
 * Gives library code access to the application's context.
 */
public interface IContext {

	ContextWrapper getContext();

	PackageManager getPackageManager();
}
