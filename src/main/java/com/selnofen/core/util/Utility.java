/*
 * Provides static helpers for hashing a string to hex, Base64 encoding and decoding, checking the
 * platform's major release number, reading the app's manifest meta-data, deriving an integer
 * device identity and formatting stack traces. Most string literals are not written inline:
 * decodeString rebuilds each one from the shared encodedConstants table, often with arguments
 * mixed from scrambleKey. Several helpers reach classes and methods by reflection using those
 * decoded names. Failures are passed to CaughtExceptionManager and turned into a fallback return
 * value, except in md5, which rethrows them.
 */
package com.selnofen.core.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;

import com.selnofen.core.Exceptions.CaughtExceptionManager;
import com.selnofen.core.Exceptions.SecureUtilityException;
import com.selnofen.core.log.Logger;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Utility
 */
public class Utility {

	public static int BUILD_VERSION_FROYO= 2;
	public static int BUILD_VERSION_CUPCAKE= 1;
	public static int BUILD_VERSION_GINGERBREAD= 2;
	public static int BUILD_VERSION_HONEYCOMB= 3;
	public static int BUILD_VERSION_ICS= 4;
	public static int BUILD_VERSION_JB= 4;
	public static int BUILD_VERSION_KITKAT= 4;

	static {
		// Static initializers run in textual order, so this runs before encodedConstants and
		// scrambleKey are assigned further down; at this point the table is still null and
		// scrambleKey is still 0.
		new Logger();
	}

	public static int BUILD_VERSION_MARSHMALLOW = 6;

	public static int BUILD_VERSION_LOLLIPOP = 5;

	/**
	 * Hashes the given key and returns the digest as a hexadecimal string.
	 * @param key
	 * @return
	 */
	public static String md5(final String key) throws SecureUtilityException,NullPointerException {
		try {
			try {
				// Three reflective steps follow on one decoded class: a static method taking this
				// decoded name returns an object, then a method taking byte[] receives the key
				// bytes, then a no-argument method returns the resulting bytes.
				final String algorithm = decodeString((short) 189, (short) 40, (byte) encodedConstants[32]);

				Object digest;
				final Object[] args = new Object[] { algorithm };
				try{
					digest = Class.forName(decodeString((short) (scrambleKey & 0x5f), (byte) encodedConstants[124], (byte) encodedConstants[109]))
							.getMethod(decodeString((short) 166, (byte) encodedConstants[31], (byte) encodedConstants[5]), String.class).invoke(null, args);
				}catch (Throwable throwable) {
						// invoke wraps exceptions thrown by the target, so the cause is rethrown
						// to surface the real checked exception, such as NoSuchAlgorithmException.
						throw throwable.getCause();
				}

				byte[] data;

				// Uses the platform default charset; a null key throws NullPointerException here,
				// which the outer catch rethrows unchanged.
				data = key.getBytes();
				final Object[] args2 = new Object[] { data };
				try{
				Class.forName(decodeString((short) (scrambleKey & 0x5f), (byte) encodedConstants[124], (byte) encodedConstants[109]))
						.getMethod(decodeString((short) 89, (byte) encodedConstants[42], (byte) encodedConstants[9]), byte[].class).invoke(digest, args2);
				}catch (Throwable throwable) {
						throw throwable.getCause();
				}

				byte[] digestByte;

				try{
				digestByte = (byte[]) Class.forName(decodeString((short) (scrambleKey & 0x5f), (byte) encodedConstants[124], (byte) encodedConstants[109]))
						.getMethod(decodeString((short) 94, (byte) -encodedConstants[157], (byte) encodedConstants[9])).invoke(digest);
				}catch (Throwable throwable) {
						throw throwable.getCause();
				}

				final StringBuilder digestHex = new StringBuilder();
				for (int i = 0; i < digestByte.length; i++) {
					String part;

					// Masking with 0xFF stops negative bytes from sign-extending: byte -1 becomes
					// 255 and gives "ff", while byte 10 gives "a" and gets the decoded prefix.
					part = Integer.toHexString(0xFF & digestByte[i]);

					// Pad single digits to two characters
					if (part.length() < 2) {
						part = decodeString((short) 141, (byte) -encodedConstants[30], (byte) encodedConstants[42]) + part;
					}

					digestHex.append(part);
				}

				return digestHex.toString();
			} catch (NoSuchAlgorithmException e) {
				throw new SecureUtilityException(e);
			}
		} catch (Throwable throwable) {
			// NoSuchAlgorithmException is first wrapped in SecureUtilityException, then this catch
			// rethrows that and every other throwable as is, without declaring them.
			throw Utility.<RuntimeException>sneakyThrow(throwable);
		}
	}

	/**
	 * encode the string into base64
	 */
	public static String base64(final String input) throws UnsupportedEncodingException {
		String str = null;
		byte[] encByte = input.getBytes(decodeString((short) 106, (short) 32, (byte) encodedConstants[25]));
		// Base64.DEFAULT inserts line breaks in long output and ends it with a newline.
		str = Base64.encodeToString(encByte, Base64.DEFAULT);
		return str;
	}

	/**
	 * decodes the String from Base64
	 */
	public static String unBase64(final String input) throws UnsupportedEncodingException {
		final byte[] decBytes = Base64.decode(input, Base64.DEFAULT);
		// Must use the same decoded charset name as base64 so that a round trip returns the
		// original text.
		return new String(decBytes, decodeString((short) 106, (short) 32, (byte) encodedConstants[25]));
	}

	public static boolean isBuildVersionGreaterThen(final int _min_version) {
		try {
			final String version = Build.VERSION.RELEASE;

			// Get the Major version
			final int dot = version.indexOf('.');
			// The major version is the text before the first dot, so "4.4.2" gives 4 and "11"
			// gives 11; the method returns true when this is at least _min_version, not strictly
			// greater.
			final String majorVersion = dot < 0 ? version : version.substring(0, dot);
			if (Integer.parseInt(majorVersion) < _min_version) {
				return false;
			}

		} catch (final Exception E) {
			CaughtExceptionManager.handleException(E);
			// The message is decoded but not logged
			decodeString((short) (scrambleKey & 0xf8), (byte) encodedConstants[55], 41);
			E.getMessage();
			// Any parse failure, such as a release string that is not numeric, counts as not
			// meeting the minimum.
			return false;
		}
		return true;
	}


	public static Bundle getApplicationMetaData(final Context context)  {
		Bundle bundle = null;

		try {
			// Get the package manager
			PackageManager pm;
			try{
				// The two reflective calls on the context provide the PackageManager and the
				// package name whose ApplicationInfo is looked up below.
				pm = (PackageManager) Class.forName(decodeString((short) encodedConstants[42], (byte) -encodedConstants[73], (byte) ((byte) -encodedConstants[73] + 2)))
						.getMethod(decodeString((short) 150, (byte) encodedConstants[31], (byte) (encodedConstants[31] + 2))).invoke(context);
			}catch (Throwable throwable) {
				throw throwable.getCause();
			}

			String packageName;
			try{
				packageName = (String) Class.forName(decodeString((short) encodedConstants[42], (byte) -encodedConstants[73], (byte) ((byte) -encodedConstants[73] + 2)))
						.getMethod(decodeString((short) 176, (byte) encodedConstants[31], (byte) encodedConstants[67])).invoke(context);
			}catch (Throwable throwable) {
				throw throwable.getCause();
			}

			// Get the application info
			bundle = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;

		} catch (final Throwable E) {
			CaughtExceptionManager.handleException(E);
			// The message is decoded but not logged
			decodeString((short) 110, (byte) encodedConstants[31], (byte) -encodedConstants[39]);
		}
		// Null when any step fails; metaData is also null when the manifest declares no meta-data.
		return bundle;
	}

	/**
	 * returns an integer phone identity derived from the build properties.
	 * @return
	 */
	public static int getUniquePhoneIdentity() {

		// Each length modulo n is appended as decimal text because the left operand is a String,
		// so BOARD length 12 adds "2" and BRAND length 6 adds "6".
		String serial = decodeString((short) 104, (short) 66, (byte) encodedConstants[13])
				+ Build.BOARD.length() % 10
				+ Build.BRAND.length() % 8
				+ Build.CPU_ABI.length() % 7
				+ Build.DEVICE.length() % 6
				+ Build.MANUFACTURER.length() % 10
				+ Build.MODEL.length() % 8
				+ Build.PRODUCT.length() % 7;

		try {

			Field field = Build.class.getField(decodeString((short) 99, (short) 34, (byte) encodedConstants[9]));
			final String value = field.get(null).toString();

			// Both int hashes are widened to long as the UUID halves, and the UUID's string is
			// hashed again, so the same build properties always give the same int.
			return new UUID(serial.hashCode(), value.hashCode()).toString().hashCode();
		} catch (final Exception e) {
			CaughtExceptionManager.handleException(e);
			// Fall back to a fixed value
			final String value = decodeString((short) 141, (byte) encodedConstants[32], (byte) encodedConstants[9]);
			return new UUID(serial.hashCode(), value.hashCode()).toString().hashCode();
		}
	}

	/**
	 * Signed deltas consumed by decodeString; each decoded string reads a consecutive run starting
	 * at its offset plus 4.
	 */
	private static final byte[] encodedConstants = {101, -92, 3, -119, -13, 10, -14, 3, 6, 5, 54, -53, -12, 1, -6, 15, -9, -6, 70, -21,
			-44, 1, -6, 15, -19, 4, 9, -21, 21, 51, -69, 14, 2, -18, 3, 9, -11, -5, 75, -31, -24, -14, 0, 18, -6, 2, 33,
			-37, 2, 2, -14, -1, -10, 49, -51, 12, -3, 8, 14, -15, -13, -1, 10, -6, 1, 39, -43, 13, 4, -19, 15, -13, 30,
			-20, 3, -9, 78, -13, 13, -78, -1, -5, 84, -83, -2, 5, 0, 1, -3, -2, 15, 1, 54, 5, 12, 3, -19, 15, -5, 2, 2,
			-14, -1, 14, -13, 9, 8, -11, -4, 26, 1, 14, 25, -11, 2, -15, 51, -47, 0, 4, 3, 6, 2, -19, 11, -6, 1, 33,
			-24, -15, 19, 29, -29, -19, 19, 57, -1, 9, -13, 13, -69, -13, 0, 3, -3, 14, -13, 9, 8, -11, -23, -65, -19,
			84, 2, -15, 36, -17, -2, -8, 10, -6, 2, 24, -20, -13, 13, -6, 2, -13, 2, -15, 43, -37, -5, -1, 19, -13, 11,
			-2, 2, -15, 36, -17, -2, -8, 10, -6, 2, 23, -19, -12, 8, 9, 15};
	/**
	 * Mixed into several decodeString arguments, so changing it changes what those calls decode.
	 */
	private static int scrambleKey = 54;

	/**
	 * Decodes a string from the encoded table: the first character is
	 * 117 - base, each following one subtracts the next table entry,
	 * starting at offset + 4. The result has lastIndex + 1 characters.
	 */
	private static String decodeString(short offset, short base, int lastIndex) {
		int strDataLen = lastIndex + 1;

		final byte[] encodedData = encodedConstants;
		// Worked example: base 17 gives a first character code of 100, and a next table entry of
		// -1 gives 101, since each entry is subtracted.
		int value = 117 - base;
		final byte[] strData = new byte[strDataLen];
		int lastPosition = strDataLen - 1;
		int state = offset + 4;
		int lenCounter = 0;

		while (true) {

			strData[lenCounter] = (byte) value;
			if (lenCounter == lastPosition) {
				String strVal;
				// This constructor sets each char's high byte to 0, so characters stay in the
				// range 0 to 255; the interned result lets repeated decodes share one instance.
				strVal = new String(strData, 0);
				return strVal.intern();
			}
			lenCounter++;
			byte val = encodedData[state];
			state++;
			value += -val;
		}
	}

	public static String getCurrentStacktrace(final Thread currentThread) {

		final StringBuffer stackInfo = new StringBuffer(500);

		final StackTraceElement[] stackTraceElementArray = currentThread.getStackTrace();

		for (int counter = 0; counter < stackTraceElementArray.length; counter++) {
			// The same decode arguments are used in both trace methods, so every frame line has an
			// identical prefix and suffix.
			stackInfo.append(decodeString((short) 146, (byte) (scrambleKey << 1), (byte) encodedConstants[25]) + stackTraceElementArray[counter].toString() +
					decodeString((short) 94, (short) 107, (byte) encodedConstants[42]));
		}

		return stackInfo.toString();
	}

	public static String getStacktraceString(final Throwable e) {

		final StringBuffer stackInfo = new StringBuffer(500);
		final StackTraceElement[] stackTraceElementArray = e.getStackTrace();

		// A null message is appended as the text "null" by string concatenation.
		stackInfo.append(e.getClass().getName() + decodeString((short) 105, (byte) (scrambleKey + 5), (byte) encodedConstants[13]) + e.getMessage() + decodeString((short) 94, (short) 107, (byte) encodedConstants[42]));

		for (int counter = 0; counter < stackTraceElementArray.length; counter++) {
			stackInfo.append(decodeString((short) 146, (byte) (scrambleKey << 1), (byte) encodedConstants[25]) + stackTraceElementArray[counter].toString() +
					decodeString((short) 94, (short) 107, (byte) encodedConstants[42]));
		}

		return stackInfo.toString();
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		// The cast to T is erased and performs no check, so checked throwables escape undeclared;
		// the RuntimeException return type lets callers write throw before the call, although it
		// never returns.
		throw (T) thrown;
	}

}
