/*
 * Persists a single object of type T in one SecuredFile. save serializes the object to bytes
 * through the SerializeUtility and writes them, and read reads the whole file back and
 * deserializes it. delete removes the file, and lastSavedTimestamp reports the file's modification
 * time. The file and the serializer are fixed at construction and shared by every call.
 */
package com.selnofen.core.storage;

import com.selnofen.core.Exceptions.CaughtExceptionManager;
import com.selnofen.core.io.SecuredFile;
import com.selnofen.core.log.Logger;
import com.selnofen.core.util.SerializeUtility;

import java.io.FileNotFoundException;
import java.io.IOException;

class AbstractFilePersistence<T> implements IPersistence<T>
{
	private static int scrambleSeed = 221;
	private static final byte[] encodedBytes = {124, 49, -4, 106, 2, -13, 71, -77, 84, -83, 18, -21, 17, 69, -46, -39, 9, 0, 76,
			-79, 13, -8, 5, 2, -17, 13, 4, -3, 60, -1, 9, -13, 13, -5, -78, 18, -21, 17, 61, -1, 9, -13, 13, -5, -78, 2,
			-13, 71, -77, 84, -80, 15, -18, 0, 83, -46, -39, 9, 0, 76, -73, -5, -2, -5, 1, -1, -7, 7, -15, 15, 61, -1,
			9, -13, 13, -67, 2, -13, 71, -77, 84, -68, -1, -7, 7, -15, 15, 69, -70, -3, -3, 7, 55, 14, -5, -78, 13, 4,
			-3, 60, -1, 9, -13, 13, -70, -3, -3, 7, 69, -68, -11, 10, -14, 83, -78, -1, -5, 84, -69, -19, 15, -10, -1,
			1, 69, 14, -5, -78};
	private SecuredFile file;
	private SerializeUtility serializer;
	static
	{
		// Loading the class constructs one Logger, before any instance exists.
		new Logger();
	}

	AbstractFilePersistence(final SecuredFile file, final SerializeUtility serializer)
	{
		this.file = file;
		this.serializer = serializer;
	}

	@Override
	public void save(final T object) throws IOException, NullPointerException
	{
		this.file.filePath();
		final boolean isSavable = object != null;
		
		// A null object throws NullPointerException before anything is written. Otherwise the
		// whole serialized array, from offset 0 to its length, goes to the file in one call.
		if (isSavable)
		{
			final byte[] data = this.serializer.toBytes(object);
			this.file.save(data, 0, data.length);
		}
		else
		{
			final byte start = (byte) (scrambleSeed & 0x30);
			throw new NullPointerException(decodeText(start, (byte) (start | 0x4c), (byte) -encodedBytes[110]));
		}
	}

	@Override
	public T read() throws FileNotFoundException
	{
		this.file.filePath();
				
		final boolean isReadable = this.file.exists();

		// A missing file yields null instead of an exception. The cast to T is unchecked, so a
		// file holding another type fails only where the caller uses the result.
		if (isReadable)
		{
			final byte[] binaryData = this.file.readBytes();
			return (T) this.serializer.fromBytes(binaryData);
		}
		else
		{
			this.file.filePath();
		}

		return null;
	}

	@Override
	public void delete()
	{
		final boolean isDeletable = this.file.exists();

		if (isDeletable)
		{
			try
			{
				this.file.deleteFile();
			}
			catch (final IOException e)
			{
				// The IOException is reported and not rethrown, so delete returns normally even
				// when the file remains.
				CaughtExceptionManager.handleException(e);
				this.file.filePath();
			}
		}
	}

	@Override
	public long lastSavedTimestamp()
	{
		return this.file.lastModified();
	}

	/** Decodes a string from the encoded byte table. */
	private static String decodeText(final short start, final short offset, final short lengthOffset)
	{
		final byte[] table = encodedBytes;
		final int length = 33 - lengthOffset;
		final byte[] decoded = new byte[length];
		final int last = length - 1;
		int index = 95 - offset;
		// The first byte is 115 - start. Each later byte subtracts the next table entry, reading
		// from index 96 - offset onward. For example, a lengthOffset of 3 gives 30 bytes.
		int value = 115 - start;
		int position = 0;

		while (true)
		{
			index++;
			decoded[position] = (byte) value;
			final int next = position + 1;

			if (position == last)
			{
				// Each char takes its byte as an unsigned value with a zero high byte, and intern
				// returns the pooled copy.
				return new String(decoded, 0).intern();
			}

			value -= table[index];
			position = next;
		}
	}
}
