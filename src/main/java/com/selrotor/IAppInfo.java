package com.selrotor;

import java.util.Map;

/**
 * Describes one installed application.
 */
interface IAppInfo
{
	String getPackage();

	String getAppName();

	String getAppVersion();

	long getInstalledTimestamp();

	long getLastUpdateTimestamp();

	boolean isSystemApplication();

	boolean isHomeApplication();

	/**
	 * @return the application's attributes, ready to be reported.
	 */
	Map<String, Object> asMap();
}
