/*
 * Supplies the readValue hook of a PersistedValue by building the list of installed applications.
 * It asks the context's PackageManager for a list of PackageInfo objects through a reflective call
 * whose class and method names are decoded at run time, retrying once if the first attempt fails.
 * Each entry is converted with PackageInfoLoader into an AppInfoList. Any failure propagates
 * unchecked, and when no list was created it first records false in the optional secured
 * preferences.
 */
package com.selrotor;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.selnofen.core.Exceptions.CaughtExceptionManager;
import com.selnofen.core.log.Logger;
import com.selnofen.core.storage.SecuredFilePersistence;
import com.selnofen.core.storage.SecuredPreferences;
import com.selnofen.core.util.IContext;

import java.util.List;

/**
 * This class is responsible to load all installed applications with their necessary informations.
 * 
 * @param <T> The type of the returned list.
 */
final class InstalledAppLoader<T extends IAppInfoList> extends PersistedValue
{
	private final Logger logger = new Logger();
	private final IContext context;
	/**
	 * May be null; the constructor does not check it, and the failure path writes to it only when
	 * it is present.
	 */
	private final SecuredPreferences preferences;

	InstalledAppLoader(final IContext context, final SecuredFilePersistence persistence,
		final SecuredPreferences preferences) throws NullPointerException
	{
		super(persistence);

		if (context == null)
		{
			throw new NullPointerException(decodeString((byte) 23, (byte) 0, (byte) 17));
		}
		this.context = context;
		this.preferences = preferences;
	}

	/*
	 * (non-Javadoc)
	 * @see com.selrotor.PersistedValue#readValue()
	 */
	@Override
	final Object readValue()
	{
		return loadInstalledApps();
	}

	/**
	 * Retrieves list of installed application.
	 * 
	 * @return The list of installed applications.
	 */
	private T loadInstalledApps()
	{
		// Stays null until appList is obtained, which lets the catch block tell a failed lookup
		// from a failure while converting entries.
		AppInfoList installedAppsResult = null;
		try
		{
			List appList;
			try
			{
				final PackageManager packageManager = context.getPackageManager();
				try
				{
					// Looks up a class and a one-int-parameter method by decoded names and invokes
					// the method on the PackageManager with argument 0, treating the result as a
					// raw List.
					appList = (List) Class.forName(decodeString((short) 55, (byte) 15, (byte) 29))
						.getMethod(decodeString((byte) 0, (byte) 18, (byte) 16), int.class)
						.invoke(packageManager, 0);
				}
				catch (final Throwable invocationError)
				{
					// unwrap the exception of the reflective call
					throw invocationError.getCause();
				}
			}
			catch (final Throwable e)
			{
				// Makes the same call a second time; if it fails again, that error replaces the
				// first one.
				final PackageManager packageManager = context.getPackageManager();
				try
				{
					appList = (List) Class.forName(decodeString((short) 55, (byte) 15, (byte) 29))
						.getMethod(decodeString((byte) 0, (byte) 18, (byte) 16), int.class)
						.invoke(packageManager, 0);
				}
				catch (final Throwable retryError)
				{
					throw retryError.getCause();
				}
				// Reached only after the retry succeeds, so the first failure is reported to the
				// exception manager while processing goes on.
				CaughtExceptionManager.handleException(e);
				decodeString((short) 75, (byte) 16, (byte) 17);
				e.getMessage();
			}

			// Sized to the raw list, although entries for which buildAppInfo returns null are left
			// out.
			installedAppsResult = new AppInfoList(appList.size());
			for (final Object item : appList)
			{
				final PackageInfo packageInfo = (PackageInfo) item;
				final InstalledApp appInfo = PackageInfoLoader.buildAppInfo(context, packageInfo);
				if (appInfo != null)
				{
					installedAppsResult.addInfo(appInfo);
				}
			}
		}
		catch (final Throwable failure)
		{
			if (installedAppsResult == null && preferences != null)
			{
				// no list could be built
				preferences.putBoolean(decodeString((byte) 3, (byte) 24, (byte) 0), false);
			}
			// rethrow never returns. Writing throw in front of it satisfies the compiler, and any
			// checked Throwable passes through undeclared.
			throw rethrow(failure);
		}
		// The cast is unchecked under erasure, so a T that AppInfoList does not satisfy fails only
		// where the caller uses the result.
		return (T) installedAppsResult;
	}

	/**
	 * Decodes a string from the embedded byte table.
	 */
	private static String decodeString(final short offset, final byte seed, final byte lengthBase)
	{
		final byte[] encryptedStringInBytes = encodedStrings;
		// The output length is lengthBase plus 4 and the first byte is seed times 2 plus 67. Each
		// later byte subtracts the next table entry and 3 from the previous byte, reading from
		// index 79 minus offset onward.
		final byte[] decryptedChars = new byte[lengthBase + 4];
		int decryptedC = seed * 2 + 67;
		int encryptedByteCntr = 78 - offset;
		int decryptedCharsCtr = 0;

		while (true)
		{
			encryptedByteCntr++;
			decryptedChars[decryptedCharsCtr] = (byte) decryptedC;
			if (decryptedCharsCtr == decryptedChars.length - 1)
			{
				return new String(decryptedChars, 0).intern();
			}
			decryptedCharsCtr++;
			decryptedC = decryptedC - encryptedStringInBytes[encryptedByteCntr] - 3;
		}
	}

	/**
	 * Rethrows any throwable without declaring it.
	 */
	private static <E extends Throwable> RuntimeException rethrow(final Throwable thrown) throws E
	{
		// Because of erasure, the cast to E is never checked, so the original Throwable is thrown
		// unchanged even when it is a checked exception.
		throw (E) thrown;
	}

	private static final byte[] encodedStrings =
		{ 58, -11, -51, 58, -15, 0, -3, 4, -1, -20, 73, -4, 6, -16, 10, -76,
			-13, -3, -5, 13, 66, -29, 18, -81, -16, 7, -17, 0, 3, 2,
			51, -56, -15, -2, -9, 12, -12, -9, 67, -69, 0, 60, -37, -20,
			-5, -11, 7, -9, -1, 21, -23, -16, 10, -9, -1, -16, -47, -2,
			-9, 12, -22, 1, 81, -70, -1, -16, 68, -80, 81, -69, -6, 66,
			-81, -10, 6, -3, -4, 8, 5, -1, -18, 40, -40, -8, -4, 16,
			-14, -3, 4, -2, 17, -20, -5, -11, 7, -9, -1, -17 };
}
