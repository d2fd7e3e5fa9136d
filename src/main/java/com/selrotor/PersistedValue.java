package com.selrotor;

import com.selnofen.core.Exceptions.CaughtExceptionManager;
import com.selnofen.core.storage.SecuredFilePersistence;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A value read fresh by the subclass and kept in a secured file, so that a change since the last
 * read can be told apart from a repeat.
 */
abstract class PersistedValue
{
	private final SecuredFilePersistence persistence;

	PersistedValue(final SecuredFilePersistence persistence)
	{
		this.persistence = persistence;
	}

	/**
	 * Reads the current value from its source.
	 */
	abstract Object readValue();

	/**
	 * Reads the current value and stores it.
	 *
	 * @return the value when it differs from the stored one, otherwise null.
	 */
	final Object readIfChanged()
	{
		final Object current = readValue();
		Object stored = null;
		try
		{
			stored = persistence.read();
		}
		catch (final FileNotFoundException e)
		{
			CaughtExceptionManager.handleException(e);
		}
		if (current == null || current.equals(stored))
		{
			return null;
		}
		try
		{
			persistence.save(current);
		}
		catch (final IOException e)
		{
			CaughtExceptionManager.handleException(e);
		}
		return current;
	}
}
