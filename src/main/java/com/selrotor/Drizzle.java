package com.selrotor;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.selnofen.core.Exceptions.CaughtExceptionManager;
import com.selnofen.core.async.AsyncTaskQueue;
import com.selnofen.core.async.ICallback;
import com.selnofen.core.network.INetworkManager;
import com.selnofen.core.network.NetworkManager;
import com.selnofen.core.network.SendAndForgetManager;
import com.selnofen.core.security.SecureUtility;
import com.selnofen.core.storage.SecuredFilePersistence;
import com.selnofen.core.storage.SecuredPreferences;
import com.selnofen.core.util.ContextHelper;
import com.selnofen.core.util.Utility;

import java.io.File;
import java.io.IOException;

/**
 * Entry point of the device report. {@link #start(Context)} wires the collectors, the disk-backed
 * sender and a background queue, then queues one report. The report goes to the address the app
 * names in its manifest meta-data {@value #REPORT_URL_KEY}; without it nothing starts.
 */
public final class Drizzle
{
	/** The manifest meta-data that holds the report address. */
	public static final String REPORT_URL_KEY = "DRIZZLE_REPORT_URL";

	private static final String INSTANCE_KEY = "drizzle";
	private static final String APPS_FILE = "drizzle_apps";
	private static final int REPORT_TOKEN = 1;
	private static final long NETWORK_START_TIMEOUT_MS = 10000L;
	private static final long NETWORK_START_POLL_MS = 20L;

	private static AsyncTaskQueue<ReportTask> taskQueue;

	private Drizzle()
	{
	}

	/**
	 * Starts once per process; later calls do nothing. Runs no I/O-heavy work on the calling thread.
	 */
	public static synchronized void start(final Context context)
	{
		if (taskQueue != null)
		{
			return;
		}
		final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		final Bundle metaData = Utility.getApplicationMetaData(appContext);
		final String reportUrl = metaData == null ? null : metaData.getString(REPORT_URL_KEY);
		if (TextUtils.isEmpty(reportUrl))
		{
			return;
		}

		final ContextHelper contextHelper = new ContextHelper(appContext);
		final String secret = Utility.md5(appContext.getPackageName());
		final SecuredPreferences preferences = new SecuredPreferences(appContext, INSTANCE_KEY,
			new SecureUtility(secret), true);

		final DeviceInfoCollector collector = DeviceInfoCollector.getInstance();
		collector.initialize(contextHelper);
		collector.setClientToken(appContext.getPackageName());
		collector.setPreferences(preferences);

		final InstalledAppLoader<AppInfoList> appLoader = new InstalledAppLoader<AppInfoList>(contextHelper,
			new SecuredFilePersistence(new File(appContext.getFilesDir(), APPS_FILE).getPath(), secret), preferences);

		final INetworkManager network = NetworkManager.createInstance(INSTANCE_KEY, null);
		final SendAndForgetManager sender;
		try
		{
			sender = SendAndForgetManager.createInstance(INSTANCE_KEY, appContext, network);
		}
		catch (final IOException e)
		{
			NetworkManager.removeInstance(INSTANCE_KEY);
			CaughtExceptionManager.handleException(e);
			return;
		}

		taskQueue = new AsyncTaskQueue<ReportTask>(INSTANCE_KEY, contextHelper, AsyncTaskQueue.PRIORITY_BACKGROUND);
		// Runs on the queue's thread before any task: the sender starts only once the network
		// manager runs, since requests queued before that are dropped.
		taskQueue.start(new ICallback<Boolean>()
		{
			@Override
			public void onFinished(final Boolean started)
			{
				network.start(appContext);
				try
				{
					for (long waited = 0; !network.isRunning() && waited < NETWORK_START_TIMEOUT_MS;
						waited += NETWORK_START_POLL_MS)
					{
						Thread.sleep(NETWORK_START_POLL_MS);
					}
				}
				catch (final InterruptedException e)
				{
					Thread.currentThread().interrupt();
				}
				sender.start();
			}

			@Override
			public void onError(final Throwable error)
			{
				CaughtExceptionManager.handleException(error);
			}
		});
		taskQueue.postTask(new ReportTask(REPORT_TOKEN, new PersistentPostTask(collector, appLoader, sender, reportUrl)));
	}
}
