package com.selnofen.core.storage;

/**
 * Typed key/value preferences.
 */
public interface ISharedPreferences
{
	void putString(String key, String value) throws NullPointerException;

	void putInt(String key, Integer value) throws NullPointerException;

	void putBoolean(String key, Boolean value) throws NullPointerException;

	void putLong(String key, Long value) throws NullPointerException;

	boolean containsKey(String key);

	void removeValue(String key);

	String getString(String key, String defValue);

	Integer getInt(String key, Integer defValue);

	Boolean getBoolean(String key, Boolean defValue);

	Long getLong(String key, Long defValue);

	void clear();
}
