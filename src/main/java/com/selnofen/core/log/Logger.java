/*
 * Gates log calls with a static severity threshold and an enabled flag, both shared by every
 * instance, and builds a prefix naming the current thread and calling class from the stack trace.
 * Format strings and class and method names come from decode(), which rebuilds text from the
 * static byte table, so that table and decode's index arithmetic must stay in step. The static
 * initializer runs first: it sets the default tag and finds two static methods by reflection.
 * error() and user() then format the message and invoke those methods with the instance tag, or
 * with the global tag when no instance tag is set.
 */
package com.selnofen.core.log;

import com.selnofen.core.Exceptions.CaughtExceptionManager;
import com.selnofen.core.util.Utility;

import java.lang.reflect.Method;
import java.util.Locale;

public class Logger implements ILogger {
	public static final int VERBOSE = 2;
	public static final int DEBUG = 3;
	public static final int INFO = 4;
	public static final int WARN = 5;
	public static final int ERROR = 6;
	public static final int ASSERT = 7;

	/**
	 * Shared threshold; a call returns early when level is above that call's severity. Example: at
	 * WARN (5), d() returns because 5 > DEBUG (3), while w() continues.
	 */
	private static int level = VERBOSE;

	private String instanceTag = null;
	private static String globalTag;
	private static Method userLogMethod;
	private static Method errorLogMethod;
	private static boolean enabled = true;
	private static int decodeBase = 90;
	// encoded string table read by decode()
	private static final byte[] encodedStrings = new byte[] {26, -117, -42, 39, 78, -57, -21, 78, 35, -8, 0, -2, 13, 51, -21, 2, 11, 4, -11, 6, -1, -78, 73, 5, -78, 44, 35, -8, 0, -2, 13, 44, 3, -13, -69, 53, 31, -11, 3, 7, 35, -8, 0, -2, 13, -68, 57, -2, 15, -49, 30, 11, 0, -3, 5, -7, -36, 41, -11, 18, 0, -75, 1, -9, 13, -13, 71, 8, 5, -84, 83, -11, 7, 3, 2, -84, 83, 1, -19, 2, 8, 9, -2, -17, 2, 2, 13, -10, 14, -3, -6, -5, -54, 71, -1, -11, 3, 78, -57, 27, 25, -3, 3, 1, 8, -9, -43, 41, -11, 18, 0, 30, 13, 0, 1, 5, -84, 76, 3, -14, 3, -68, 44, 35, -8, 12, -83, 26, 30, 35, -8, 13, -13};

	static {
		// Default tag that getTag() falls back to while an instance has no tag of its own.
		globalTag = decode(encodedStrings[81], encodedStrings[8], 102);

		// look up the platform log methods by name
		try {
			// Scans the public methods of the class whose name is joined from two decoded parts.
			// With overloads, the last match in getMethods() order wins, and a name with no match
			// leaves its field null.
			for (Method method : Class.forName(decode(encodedStrings[16], (short)65, 47) +
				decode(encodedStrings[32], encodedStrings[88], encodedStrings[23])).getMethods()) {
				if (decode(encodedStrings[10], (byte)-encodedStrings[34], encodedStrings[15]).equals(method.getName()))
					errorLogMethod = method;
				else if (decode(encodedStrings[10], encodedStrings[22], encodedStrings[15]).equals(method.getName()))
					userLogMethod = method;
			}
		} catch (Throwable t) {
			// Any failure, such as a class that cannot be found, goes to the handler, and class
			// initialization continues with whichever method fields were already set.
			CaughtExceptionManager.handleException(t);
			byte first = encodedStrings[23];
			byte second = encodedStrings[25];
			decode(first, second, (short)(second | 0x51));
			decode((byte)-encodedStrings[83], encodedStrings[8], (short)(decodeBase >>> 2));
			t.getMessage();
		}

	}

	public Logger() {
		instanceTag = null;
	}

	public Logger(String tag) {
		this.instanceTag = tag;
	}

	public static void setGlobalDefaultTag(String globalTag) {
		Logger.globalTag = globalTag;
	}

	@Override
	public void setTag(String tag) {
		this.instanceTag = tag;
	}

	/**
	 * An instance tag, when set, overrides the global tag; new Logger() always falls back to
	 * globalTag.
	 */
	private String getTag() {
		return this.instanceTag != null ? this.instanceTag : globalTag;
	}

	/**
	 * Values outside VERBOSE..ASSERT (2..7) are ignored rather than clamped, so setLevel(9) keeps
	 * the previous level.
	 */
	public static void setLevel(int level) {
		if (level < VERBOSE) {
			return;
		}
		if (level > ASSERT) {
			return;
		}
		Logger.level = level;
	}

	@Override
	public int currentLevel() {
		return level;
	}

	@Override
	public void v(String message, String... args) {
		if (enabled) {
			if (level > VERBOSE) {
				return;
			}
			describeCaller();
			decode(encodedStrings[15], encodedStrings[10], encodedStrings[15]);
		}
	}

	@Override
	public void d(String message, String... args) {
		if (enabled) {
			if (level > DEBUG) {
				return;
			}
			describeCaller();
			decode(encodedStrings[15], encodedStrings[10], encodedStrings[15]);
		}
	}

	@Override
	public void i(String message, String... args) {
		if (enabled) {
			if (level > INFO) {
				return;
			}
			describeCaller();
			decode(encodedStrings[15], encodedStrings[10], encodedStrings[15]);
		}
	}

	@Override
	public void w(String message, String... args) {
		if (enabled) {
			if (level > WARN) {
				return;
			}
			describeCaller();
			decode(encodedStrings[15], encodedStrings[10], encodedStrings[15]);
		}
	}

	@Override
	public void e(String message, String... args) {
		if (enabled) {
			if (level > ERROR) {
				return;
			}
			describeCaller();
			decode(encodedStrings[15], encodedStrings[10], encodedStrings[15]);
		}
	}

	@Override
	public void e(Throwable throwable, String message, String... args) {
		if (enabled) {
			if (level > ERROR) {
				return;
			}
			describeCaller();
			decode(encodedStrings[15], encodedStrings[10], encodedStrings[15]);
		}
	}

	@Override
	public void s(String message, String... args) {
		if (enabled) {
			// ASSERT is the highest level setLevel accepts, so this check never returns early;
			// only the enabled flag gates s(), x(), error() and user().
			if (level > ASSERT) {
				return;
			}
			describeCaller();
			decode(encodedStrings[15], encodedStrings[10], encodedStrings[15]);
		}
	}

	@Override
	public void x(String message, String... args) {
		if (enabled) {
			if (level > ASSERT) {
				return;
			}
			describeCaller();
			decode(encodedStrings[15], encodedStrings[10], encodedStrings[15]);
		}
	}

	@Override
	public void error(String message, String... args) {
		if (enabled) {
			if (level > ASSERT) {
				return;
			}
			// The message is the caller prefix, then a decoded separator, then message formatted
			// with args under the US locale. A format mismatch throws here, before the try block.
			message = describeCaller() + decode(encodedStrings[15], encodedStrings[10], encodedStrings[15]) + String.format(Locale.US,
				message, args);
			try {
				// The null receiver invokes a static three-argument method. A null method field or
				// a failed invocation lands in the catch block.
				errorLogMethod.invoke(null, getTag(), message, null);
			} catch (Throwable t) {
				CaughtExceptionManager.handleException(t);
				t.getMessage();
			}
		}
	}

	@Override
	public void user(String message, String... args) {
		if (enabled) {
			if (level > ASSERT) {
				return;
			}
			message = describeCaller() + decode(encodedStrings[15], encodedStrings[10], encodedStrings[15]) + String.format(Locale.US,
				message, args);
			try {
				userLogMethod.invoke(null, getTag(), message, null);
			} catch (Throwable t) {
				CaughtExceptionManager.handleException(t);
				t.getMessage();
			}
		}
	}

	@Override
	public String getLogLine() {
		try {
			// Index 4 counts from the getStackTrace frame itself. A shorter stack throws, and the
			// catch returns an empty string.
			StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
			String klass = caller.getFileName();
			int location = caller.getLineNumber();
			// Joins decoded text, the caller's source file name and its line number into one
			// string.
			return decode(encodedStrings[10], encodedStrings[67], encodedStrings[15]) + klass + decode(encodedStrings[10], encodedStrings[0],
				encodedStrings[10]) + location + decode(encodedStrings[10], encodedStrings[81], encodedStrings[15]);
		} catch (Exception ex) {
			CaughtExceptionManager.handleException(ex);
			ex.getMessage();
			return "";
		}
	}

	/**
	 * Describes the current thread and the calling class; when the stack is too
	 * shallow the current trace is reported and only the thread is described.
	 */
	private static String describeCaller() {
		String threadName = Thread.currentThread().getName();
		try {
			StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
			// Index 4 is read below, so a stack of fewer than five frames takes this branch, which
			// reports the trace and formats with the thread name alone.
			if (stackTrace.length < 5) {
				String currentStacktrace = Utility.getCurrentStacktrace(Thread.currentThread());
				CaughtExceptionManager.handleException(new Exception(currentStacktrace));
				decode(46, encodedStrings[25], (short)(decodeBase + 3));
				return String.format(Locale.ENGLISH, decode(encodedStrings[88], encodedStrings[23],
					(short)-encodedStrings[56]), threadName);
			}
			String callerClass = stackTrace[4].getClassName();
			return String.format(Locale.ENGLISH, decode(encodedStrings[17], encodedStrings[23], 129), threadName,
				callerClass);
		} catch (Exception ex) {
			CaughtExceptionManager.handleException(ex);
			decode(encodedStrings[59], (short)37, 120);
			return String.format(Locale.ENGLISH, decode(encodedStrings[88], encodedStrings[23], (short)-encodedStrings[56]),
				threadName);
		}
	}

	/**
	 * Decodes a string of lastIndex + 1 characters: the first is seed + 32, each
	 * following one adds the next table entry after position 132 - offset.
	 */
	private static String decode(int lastIndex, short seed, int offset) {
		// Example: lastIndex 2 with offset 100 starts position at 32, so the bytes are seed + 32,
		// then that plus table[33], then that plus table[34]. The position reached must stay
		// inside the table or the read throws.
		byte[] table = encodedStrings;
		byte[] chars = new byte[lastIndex + 1];
		int value = seed + 32;
		int position = 132 - offset;
		chars[0] = (byte)value;
		for (int i = 1; i < chars.length; i++) {
			position++;
			value += table[position];
			chars[i] = (byte)value;
		}
		// With a high byte of 0, this constructor maps each byte to a char in 0..255. Interning
		// returns one shared instance for equal results.
		return new String(chars, 0).intern();
	}
}
