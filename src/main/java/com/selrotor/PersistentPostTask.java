package com.selrotor;

import com.selnofen.core.Exceptions.CaughtExceptionManager;
import com.selnofen.core.network.SendAndForgetManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the device report and hands it to a {@link SendAndForgetManager}, which keeps it on disk
 * until the server has it. The installed apps go along only when they changed since the last report.
 */
final class PersistentPostTask
{
	/** The report's key for the list of installed apps. */
	static final String APPS_KEY = "apps";

	private final DeviceInfoCollector collector;
	private final InstalledAppLoader<AppInfoList> appLoader;
	private final SendAndForgetManager sender;
	private final String url;

	PersistentPostTask(final DeviceInfoCollector collector, final InstalledAppLoader<AppInfoList> appLoader,
		final SendAndForgetManager sender, final String url)
	{
		this.collector = collector;
		this.appLoader = appLoader;
		this.sender = sender;
		this.url = url;
	}

	/**
	 * @return true when the report was queued for sending.
	 */
	final boolean execute()
	{
		final JSONObject report;
		try
		{
			report = new JSONObject(collector.buildInfoMap());
		}
		catch (final Exception e)
		{
			CaughtExceptionManager.handleException(e);
			return false;
		}
		try
		{
			final IAppInfoList apps = (IAppInfoList) appLoader.readIfChanged();
			if (apps != null)
			{
				final JSONArray list = new JSONArray();
				for (final IAppInfo app : apps.getInfos())
				{
					list.put(new JSONObject(app.asMap()));
				}
				report.put(APPS_KEY, list);
			}
		}
		catch (final Throwable t)
		{
			// The device part is still worth sending without the apps.
			CaughtExceptionManager.handleException(t);
		}
		sender.postJsonStringToUrl(report.toString(), url);
		return true;
	}
}
