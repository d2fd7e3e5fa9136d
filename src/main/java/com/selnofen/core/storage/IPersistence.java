package com.selnofen.core.storage;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Stores one object of type T.
 */
public interface IPersistence<T>
{
	void save(T object) throws IOException, NullPointerException;

	T read() throws FileNotFoundException;

	void delete();

	long lastSavedTimestamp();
}
