/*
 * Holds a snapshot of one installed application: package name, display name, version, install and
 * last-update timestamps, and system and home flags, plus an enabled flag that starts true and is
 * the only field that can change after construction. Equality and hashing cover all eight fields.
 * asMap exposes them under keys decoded at run time from a byte table. Custom writeObject and
 * readObject methods serialize the same eight fields in one fixed order.
 */
package com.selrotor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements an {@link IAppInfo} object.
 */
class InstalledApp implements IAppInfo, Serializable
{
	/**
	 * Never null once the constructor returns, and always accepted by packageValidator at that
	 * point.
	 */
	private String packageName;
	private String appName;
	private String appVersion;
	private long installedTimestamp;
	private long lastUpdateTimestamp;
	private boolean systemApp;
	private boolean homeApp;
	private boolean enabled;

	/**
	 * One shared instance is placed in every map that asMap returns, so a caller that adds to it
	 * changes what all later maps hold.
	 */
	private static final ArrayList emptyList = new ArrayList(0);
	private static final RegexValidator packageValidator = new RegexValidator();

	/**
	 * Setter to update the enable state.
	 * 
	 * @param enabled The new enable state.
	 */
	public final void setEnabled(final boolean enabled)
	{
		// enabled takes part in equals and hashCode, so changing it while the instance is a key in
		// a hashed collection leaves it filed under the old hash.
		this.enabled = enabled;
	}

	InstalledApp(final String packageName, final String appName, final String appVersion,
		final long installedTimestamp, final long lastUpdateTimestamp, final boolean systemApp,
		final boolean homeApp) throws NullPointerException, IllegalArgumentException
	{
		// The package name is the one required argument: null gives NullPointerException, and a
		// value the validator rejects gives IllegalArgumentException with the value appended to
		// the message.
		if (packageName == null)
		{
			throw new NullPointerException(decodeString((byte) 15, (byte) 0, (byte) 30));
		}
		if (!packageValidator.matches(packageName))
		{
			throw new IllegalArgumentException(decodeString((byte) 15, (byte) 0, (byte) 63) + packageName);
		}

		this.packageName = packageName;
		// Null names and versions are stored as empty strings, so the getters of a constructed
		// instance never return null for them.
		this.appName = appName == null ? "" : appName;
		this.appVersion = appVersion == null ? "" : appVersion;
		this.installedTimestamp = installedTimestamp;
		this.lastUpdateTimestamp = lastUpdateTimestamp;
		this.systemApp = systemApp;
		this.homeApp = homeApp;
		// Every new instance starts enabled; only setEnabled can clear the flag.
		this.enabled = true;
	}

	/*
	 * (non-Javadoc)
	 * @see com.selrotor.IAppInfo#getPackage()
	 */
	@Override
	public String getPackage()
	{
		return packageName;
	}

	/*
	 * (non-Javadoc)
	 * @see com.selrotor.IAppInfo#getAppName()
	 */
	@Override
	public String getAppName()
	{
		return appName;
	}

	/*
	 * (non-Javadoc)
	 * @see com.selrotor.IAppInfo#getAppVersion()
	 */
	@Override
	public String getAppVersion()
	{
		return appVersion;
	}

	/*
	 * (non-Javadoc)
	 * @see com.selrotor.IAppInfo#getInstalledTimestamp()
	 */
	@Override
	public long getInstalledTimestamp()
	{
		return installedTimestamp;
	}

	/*
	 * (non-Javadoc)
	 * @see com.selrotor.IAppInfo#getLastUpdateTimestamp()
	 */
	@Override
	public long getLastUpdateTimestamp()
	{
		return lastUpdateTimestamp;
	}

	/*
	 * (non-Javadoc)
	 * @see com.selrotor.IAppInfo#isSystemApplication()
	 */
	@Override
	public boolean isSystemApplication()
	{
		return systemApp;
	}

	/*
	 * (non-Javadoc)
	 * @see com.selrotor.IAppInfo#isHomeApplication()
	 */
	@Override
	public boolean isHomeApplication()
	{
		return homeApp;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object other)
	{
		if (this == other)
		{
			return true;
		}

		// getClass is compared instead of using instanceof, so an instance of a subclass never
		// equals an InstalledApp, which keeps equals symmetric.
		if ((other == null) || (getClass() != other.getClass()))
		{
			return false;
		}

		final InstalledApp otherApp = (InstalledApp) other;
		if (installedTimestamp != otherApp.installedTimestamp)
		{
			return false;
		}
		if (lastUpdateTimestamp != otherApp.lastUpdateTimestamp)
		{
			return false;
		}
		if (systemApp != otherApp.systemApp)
		{
			return false;
		}
		if (homeApp != otherApp.homeApp)
		{
			return false;
		}
		if (enabled != otherApp.enabled)
		{
			return false;
		}
		// The string checks tolerate null because fields restored by readObject bypass the
		// constructor's defaults.
		if (packageName != null ? !packageName.equals(otherApp.packageName) : otherApp.packageName != null)
		{
			return false;
		}
		if (appName != null ? !appName.equals(otherApp.appName) : otherApp.appName != null)
		{
			return false;
		}
		return !(appVersion != null ? !appVersion.equals(otherApp.appVersion) : otherApp.appVersion != null);
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		int result = packageName != null ? packageName.hashCode() : 0;
		result = 31 * result + (appName != null ? appName.hashCode() : 0);
		result = 31 * result + (appVersion != null ? appVersion.hashCode() : 0);
		// Each long is folded into an int by XORing its high and low halves; for example
		// 0x100000001 XOR 1 gives 0x100000000, which casts to 0.
		result = 31 * result + (int) (installedTimestamp ^ (installedTimestamp >>> 32));
		result = 31 * result + (int) (lastUpdateTimestamp ^ (lastUpdateTimestamp >>> 32));
		result = 31 * result + (systemApp ? 1 : 0);
		result = 31 * result + (homeApp ? 1 : 0);
		result = 31 * result + (enabled ? 1 : 0);
		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see com.selrotor.IAppInfo#asMap()
	 */
	@Override
	public Map<String, Object> asMap()
	{
		final HashMap<String, Object> result = new HashMap<String, Object>();
		// Keys are decoded at run time; the long and boolean values are autoboxed into Long and
		// Boolean objects.
		result.put(decodeString((byte) 3, (byte) 17, (byte) 19), getAppName());
		result.put(decodeString((byte) 0, (byte) 23, (byte) 28), getPackage());
		result.put(decodeString((byte) 21, (byte) 25, (byte) 88), getAppVersion());
		result.put(decodeString((byte) 7, (byte) 22, (byte) 60), isHomeApplication());
		result.put(decodeString((byte) 8, (byte) 20, (byte) -1), getInstalledTimestamp());
		result.put(decodeString((byte) 20, (byte) 20, (byte) 4), getLastUpdateTimestamp());
		result.put(decodeString((byte) 18, (byte) 20, (byte) 55), isSystemApplication());
		result.put(decodeString((byte) 15, (byte) 15, (byte) 9), emptyList);
		// enabled is stored as Integer 1 or 0, unlike the other flags, which are stored as
		// Boolean.
		result.put(decodeString((byte) 8, (byte) 24, (byte) 27), enabled ? 1 : 0);
		return result;
	}

	/**
	 * Writes this object on the stream.
	 * 
	 * @param stream The stream to write it on.
	 * @throws IOException
	 */
	private void writeObject(final ObjectOutputStream stream) throws IOException
	{
		// Only these eight values are written, with no defaultWriteObject call, so readObject must
		// read exactly the same types in exactly this order.
		stream.writeObject(packageName);
		stream.writeObject(appName);
		stream.writeObject(appVersion);
		stream.writeLong(installedTimestamp);
		stream.writeLong(lastUpdateTimestamp);
		stream.writeBoolean(systemApp);
		stream.writeBoolean(homeApp);
		stream.writeBoolean(enabled);
	}

	/**
	 * Read object from stream.
	 * 
	 * @param stream The Stream to read from.
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	private void readObject(final ObjectInputStream stream) throws IOException, ClassNotFoundException
	{
		// Mirrors writeObject step for step; reordering either method shifts every later field and
		// corrupts the restored object.
		packageName = (String) stream.readObject();
		appName = (String) stream.readObject();
		appVersion = (String) stream.readObject();
		installedTimestamp = stream.readLong();
		lastUpdateTimestamp = stream.readLong();
		systemApp = stream.readBoolean();
		homeApp = stream.readBoolean();
		enabled = stream.readBoolean();
	}

	/**
	 * Decodes a string from the embedded byte table.
	 */
	private static String decodeString(final int encryptedStringByte, final short encryptedStringShort,
		final int encryptedStringInt)
	{
		final byte[] encryptedStringInBytes = encodedStrings;
		// The output has 26 minus the second argument bytes. The first byte is the first argument
		// plus 97. Each later byte adds the next table entry plus 1 to the previous byte, reading
		// from index third argument plus 5 onward.
		final byte[] decryptedChars = new byte[26 - encryptedStringShort];
		int encryptedByteCntr = encryptedStringInt + 4;
		int decryptedN = encryptedStringByte + 97;
		int decryptedCharsCtr = 0;

		while (true)
		{
			decryptedChars[decryptedCharsCtr++] = (byte) decryptedN;
			encryptedByteCntr++;
			if (decryptedCharsCtr == decryptedChars.length)
			{
				// The String(byte[], int) constructor with high byte 0 maps each byte to one char
				// from 0 to 255. intern returns a shared instance for equal results.
				return new String(decryptedChars, 0).intern();
			}
			// The sum is cast to a byte on the next store, so values wrap; a length that runs past
			// the table's end throws ArrayIndexOutOfBoundsException.
			decryptedN = decryptedN + encryptedStringInBytes[encryptedByteCntr] + 1;
		}
	}

	private static final byte[] encodedStrings =
		{ 112, -21, 120, 20, 4, 4, -21, 20, -2, -6, -13, -6, 20, -2, -12, 12, -6, -5, 9, -1, -11, 5, -2, 4, 4,
			9, -4, -18, 14, -14, 11, -9, -7, 14, -1, -16, 1, 7, -11, 5, -3, -70, 77, -14,
			11, -9, -70, 66, -3, 12, -72, 76, -85, 65, 2, -70, 45, 6, -10, -1, 5, -7, -19, 14,
			-1, 6, -3, -9, -16, 1, 7, -11, 5, -3, -70, 77, -14, 11, -9, -70, 72, 9, -84, 77,
			0, 4, -85, 85, -22, 10, -4, -6, -43 };
}
