package com.selnofen.core.log;

/**
 * Logging contract; levels follow android.util.Log (VERBOSE 2 .. ASSERT 7).
 */
public interface ILogger {

	void setTag(String tag);

	int currentLevel();

	void v(String message, String... args);

	void d(String message, String... args);

	void i(String message, String... args);

	void w(String message, String... args);

	void e(String message, String... args);

	void e(Throwable throwable, String message, String... args);

	void s(String message, String... args);

	void x(String message, String... args);

	void error(String message, String... args);

	void user(String message, String... args);

	String getLogLine();
}
