/*
 * Stores string, int, boolean and long preferences in Android SharedPreferences, encrypting every
 * value with an ISecureUtility and optionally every key as well. Put methods reject null values,
 * turn numbers and booleans into text, pass the key through encryptKey and hand the pair to
 * storeEncrypted, which encrypts and commits. Get methods check for the transformed key, decrypt
 * the stored string and parse it back. They return the default when the key is absent or when
 * decoding fails with anything other than SecurePreferencesException or NullPointerException.
 * Lookups, removal and reads all go through the same encryptKey, so they match only entries stored
 * with the same encryptKeys setting.
 */
package com.selnofen.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.selnofen.core.Exceptions.CaughtExceptionManager;
import com.selnofen.core.Exceptions.SecurePreferencesException;
import com.selnofen.core.log.Logger;
import com.selnofen.core.security.ISecureUtility;
import com.selnofen.core.security.SecureUtility;

/**
 * A <tt>ISharedPreferences</tt> implementation which securely stores the preferences' values.
 */
public class SecuredPreferences implements ISharedPreferences
{
	private final SharedPreferences prefs;
	private final ISecureUtility cipher;
	/**
	 * Set once per instance. When true, each key passes through the cipher before it reaches
	 * prefs.
	 */
	private final boolean encryptKeys;
    /**
     * Source table for decodeText, which reads its entries as running differences. Several methods
     * also index it directly to build decodeText arguments.
     */
    private static final byte[] encodedBytes = {26, -116, -116, 39, 17, -3, 17, -4, -14, -2, -21, 33, -14, 0, -2, 12, -14, 8, -12,
            1, 13, -70, 65, 4, -2, -51, 44, -1, -4, -8, -5, 12, -71, 0, -10, 12, -14, 74, -7, 19, -64, 30, 2, -69, 72,
            4, -6, 10, -12, -9, 10, -4, 16, -22, -3, 14, -41, 34, -2, -8, -64, 0, -10, 12, -14, 50, 32, -3, -10, 4, -8,
            -72, 72, 9, -58, -27, 4, 77, 17, -3, 17, -4, -14, -2, -21, 33, -14, 0, -2, 12, -14, 8, -12, 1, 13, -70, 65,
            4, -2, -77, 0, -10, 12, -14, 74, -7, 19, -64, 17, -3, 17, -4, -14, -2, -21, 33, -14, 0, -2, 12, -14, 8, -12,
            1, 13, -70, 56, -3, 14, -41, 34, -2, -8, -64, 0, -10, 12, -14, 74, -7, 19, -64, 17, -3, 17, -4, -14, -2,
            -21, 33, -14, 0, -2, 12, -14, 8, -12, 1, 13, -70, 65, 4, -2, -41, 34, -2, -8, -64, 0, -10, 12, -14, 74, -7,
            19, -64, 17, -3, 17, -4, -14, -2, -21, 33, -14, 0, -2, 12, -14, 8, -12, 1, 13, -70, 56, -3, 14, -51, 44, -1,
            -4, -8, -5, 12, -71, 0, -10, 12, -14, 74, -7, 19, -64, 17, -3, 17, -4, -14, -2, -21, 33, -14, 0, -2, 12,
            -14, 8, -12, 1, 13, -70, 56, -3, 14, -34, 32, -3, -10, 4, -8, -64, 0, -10, 12, -14, 74, -7, 19, -64, -3, 14,
            -34, 32, -3, -10, 4, -8, -64, 0, -10, 12, -14, 50, 32, -3, -10, 4, -8, -72, 72, 9, -58, -27, 4, 77, -3, 14,
            -51, 44, -1, -4, -8, -5, 12, -71, 0, -10, 12, -14, 50, 32, -3, -10, 4, -8, -72, 72, 9, -58, -27, 4, 77, 17,
            -3, 17, -4, -14, -2, -21, 33, -14, 0, -2, 12, -14, 8, -12, 1, 13, -70, 65, 4, -2, -44, 36, 5, -77, 0, -10,
            12, -14, 74, -7, 19, -64, -3, 14, -44, 36, 5, -77, 0, -10, 12, -14, 50, 32, -3, -10, 4, -8, -72, 72, 9, -58,
            -27, 4, 77, 17, -3, 17, -4, -14, -2, -21, 33, -14, 0, -2, 12, -14, 8, -12, 1, 13, -70, 56, -3, 14, -44, 36,
            5, -77, 0, -10, 12, -14, 74, -7, 19, -64, 29, 12, -1, 0, 4, -85, 82, -19, 20, -18, -70, 45, 38, -10, -1,
            -77, 53, 10, 10, 8, -17, 17, -3, 17, -4, -14, -2, -21, 33, -14, 0, -2, 12, -14, 8, -12, 1, 13, -70, 52, 8,
            -8, -5, 16, -75, 0, -10, 12, -14, 81, -14, 7, 1, 6, -18, -70, 64, 10, -1, -77, 85, -22, 10, 8, -17, 13, -84,
            69, 11, -4, -3, -78, 83, -13, -4, -70, 76, -30, 33, -14, 0, -2, 12, -14, 8, -12, 1, 13};
    private static int scrambleSeed = 159;
    /**
     * Static, so these two counters are shared by every instance. encryptKey, decodeText and
     * getLong update them.
     */
    private static int scrambleCounterB = 1;
    private static int scrambleCounterA = 0;
    static
	{
		new Logger();
	}
	
	/** Constructor
	 * 
	 * @param context
	 *            The context for getting the SharedPreferences
	 * @param sharedPreferencesName
	 *            The name that references SharedPreferences
	 * @param cipher
	 *            The cipherer to use for crypting keys and values
	 * @param encryptKeys
	 *            <code>true</code> if keys should be encrypted, <code>false</code>
	 *            otherwise
	 */
	public SecuredPreferences(final Context context, final String sharedPreferencesName, final ISecureUtility cipher,
			final boolean encryptKeys)
	{
		// Only cipher and sharedPreferencesName are checked here. A null context fails at
		// getSharedPreferences with a NullPointerException.
		if (cipher == null || sharedPreferencesName == null)
		{
				throw new SecurePreferencesException(decodeText((byte) encodedBytes[13], (short) encodedBytes[324], (byte) encodedBytes[13]));
		}
		
		// MODE_PRIVATE keeps the preferences file readable only by the calling app.
		this.prefs = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
		this.cipher = cipher;
		this.encryptKeys = encryptKeys;
	}

	/**
	 * Wraps an existing SharedPreferences instance and does none of the null checks of the other
	 * constructor.
	 */
	public SecuredPreferences(final SharedPreferences prefs, final SecureUtility cipher, final boolean encryptKeys)
	{
		this.prefs = prefs;
		this.cipher = cipher;
		this.encryptKeys = encryptKeys;
	}

	/** {@inheritDoc} */
	@Override
	public void putString(final String key, final String value) throws NullPointerException
	{
		decodeText((byte) encodedBytes[4], (short) (encodedBytes[37] - 1), (byte) encodedBytes[4]);
		// isSavable is true exactly when the value is null, the case that throws; the stored entry
		// then stays unchanged.
		final boolean isSavable = value == null;
		
		if (isSavable)
		{
			throw new NullPointerException(decodeText((byte) encodedBytes[19], (short) 386, (byte) encodedBytes[17]));
		}
		else
		{
			// The key is transformed first so storeEncrypted writes under the same name that
			// containsKey and getString later look up.
			storeEncrypted(encryptKey(key), value);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void putInt(final String key, final Integer value) throws NullPointerException
	{
		decodeText((byte) encodedBytes[4], (short) 297, (byte) encodedBytes[399]);
		
		final boolean isSavable = value == null;
		
		if (isSavable)
		{
			throw new NullPointerException(decodeText((byte) encodedBytes[19], (short) 386, (byte) encodedBytes[17]));
		}
		else
		{
			// Stored as decimal text, for example 42 becomes "42", which getInt parses back with
			// Integer.valueOf.
			storeEncrypted(encryptKey(key), String.valueOf(value));
		}
	}

	/** {@inheritDoc} */
	@Override
	public void putBoolean(final String key, final Boolean value) throws NullPointerException
	{
		decodeText((byte) encodedBytes[4], (short) encodedBytes[27], (byte) (encodedBytes[27] & 0x18));
		final boolean isSavable = value == null;
		
		if (isSavable)
		{
			throw new NullPointerException(decodeText((byte) encodedBytes[19], (short) 386, (byte) encodedBytes[17]));
		}
		else
		{
			// true is stored as "true". getBoolean reads it back with Boolean.valueOf, which gives
			// false for any other text.
			storeEncrypted(encryptKey(key), String.valueOf(value));
		}
	}

	/** {@inheritDoc} */
	@Override
	public void putLong(final String key, final Long value) throws NullPointerException
	{
		decodeText((byte) encodedBytes[4], (short) (scrambleSeed & 1001), (byte) -encodedBytes[10]);
		final boolean isSavable = value == null;
		
		if (isSavable)
		{
			throw new NullPointerException(decodeText((byte) encodedBytes[19], (short) 386, (byte) encodedBytes[17]));
		}
		else
		{
			// Stored as decimal text, for example -7 becomes "-7", parsed back by getLong with
			// Long.valueOf.
			storeEncrypted(encryptKey(key), String.valueOf(value));
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean containsKey(final String key)
	{
		// Checks the transformed key, so an entry written while encryptKeys had the other value is
		// reported as absent.
		return this.prefs.contains(encryptKey(key));
	}

	/** {@inheritDoc} */
	@Override
	public void removeValue(final String key)
	{
		// commit writes the removal synchronously. A key that is not present leaves the
		// preferences unchanged.
		this.prefs.edit().remove(encryptKey(key)).commit();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws SecurePreferencesException
	 */
	@Override
	public String getString(final String key, final String defValue) throws SecurePreferencesException
	{
		decodeText((byte) encodedBytes[4], (short) 208, (byte) (scrambleSeed & 119));
		String value = defValue;
		String cryptedValue;
		// Presence is checked first, so a missing key returns defValue without calling the cipher.
		// The default passed to getString below then serves only as a fallback.
		final boolean containsValue = this.prefs.contains(encryptKey(key));

		if (containsValue)
		{
			cryptedValue = this.prefs.getString(encryptKey(key), defValue);

			try
			{
				// The put methods store ciphertext strings through storeEncrypted, so the stored
				// text must be decrypted before use.
				value = this.cipher.decrypt(cryptedValue);
			}
			catch (final SecurePreferencesException e)
			{
                CaughtExceptionManager.handleException(e);
				decodeText((byte) (encodedBytes[403] - 1), (short) 244, (byte) encodedBytes[20]);
                throw e;
			}
			catch (final NullPointerException e)
			{
                CaughtExceptionManager.handleException(e);
                decodeText((byte) (encodedBytes[403] - 1), (short) 244, (byte) encodedBytes[20]);
                throw e;
			}
			catch (final Throwable e)
            {
                CaughtExceptionManager.handleException(e);
                decodeText((byte) (encodedBytes[403] - 1), (short) 244, (byte) encodedBytes[20]);
            }
		}

		return value;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws SecurePreferencesException
	 */
	@Override
	public Integer getInt(final String key, final Integer defValue) throws SecurePreferencesException
	{
		decodeText((byte) encodedBytes[4], (short) 353, (byte) encodedBytes[399]);
		Integer value = defValue;
		String cryptedValue;
		final boolean containsValue = this.prefs.contains(encryptKey(key));

		if (containsValue)
		{
			// String.valueOf turns a null default into the text "null". It is used only if the
			// entry vanishes between the contains check and this read.
			cryptedValue = this.prefs.getString(encryptKey(key), String.valueOf(defValue));
			try
			{
				// Decrypted text that is not a valid int makes Integer.valueOf throw
				// NumberFormatException. That falls to the Throwable branch, so a stored "abc"
				// returns defValue.
				value = Integer.valueOf(this.cipher.decrypt(cryptedValue));
			}
			catch (final SecurePreferencesException e)
			{
                CaughtExceptionManager.handleException(e);
                decodeText((byte) (encodedBytes[403] - 1), (short) 330, (byte) encodedBytes[47]);
                throw e;
			}
			catch (final NullPointerException e)
			{
                CaughtExceptionManager.handleException(e);
                decodeText((byte) (encodedBytes[403] - 1), (short) 330, (byte) encodedBytes[47]);
                throw e;
			}
			catch (final Throwable e)
            {
                CaughtExceptionManager.handleException(e);
                decodeText((byte) (encodedBytes[403] - 1), (short) 330, (byte) encodedBytes[47]);
            }
		}

		return value;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws SecurePreferencesException
	 */
	@Override
	public Boolean getBoolean(final String key, final Boolean defValue) throws SecurePreferencesException
	{
		decodeText((byte) encodedBytes[4], (short) 171, (byte) (scrambleSeed & 120));
		Boolean value = defValue;
		String cryptedValue;
		final boolean containsValue = this.prefs.contains(encryptKey(key));

		if (containsValue)
		{
			cryptedValue = this.prefs.getString(encryptKey(key), String.valueOf(defValue));
			try
			{
				// Boolean.valueOf does not throw on any text, so unlike getInt a corrupt value
				// yields false rather than defValue.
				value = Boolean.valueOf(this.cipher.decrypt(cryptedValue));
			}
			catch (final SecurePreferencesException e)
			{
                CaughtExceptionManager.handleException(e);
                decodeText((byte) (encodedBytes[403] - 1), (short) 270, (byte) encodedBytes[55]);
                throw e;
			}
			catch (final NullPointerException e)
			{
                CaughtExceptionManager.handleException(e);
                decodeText((byte) (encodedBytes[403] - 1), (short) 270, (byte) encodedBytes[55]);
                throw e;
			}
			catch (final Throwable e)
            {
                CaughtExceptionManager.handleException(e);
                decodeText((byte) (encodedBytes[403] - 1), (short) 270, (byte) encodedBytes[55]);
            }
		}

		return value;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws SecurePreferencesException
	 */
	@Override
	public Long getLong(final String key, final Long defValue) throws SecurePreferencesException
	{
		decodeText((byte) encodedBytes[4], (short) 103, (byte) -encodedBytes[10]);
		Long value = defValue;
		String cryptedValue;
		final boolean containsValue = this.prefs.contains(encryptKey(key));

		if (containsValue)
		{
			// The parity of scrambleCounterB + 65 selects a branch, and scrambleCounterA becomes
			// that sum mod 128. For example, B = 1 gives 66, so A becomes 66 and the first branch
			// runs. Both branches read, decrypt and parse the value the same way.
			int i = scrambleCounterB + 65;scrambleCounterA = (i) % 128;boolean isCachable = (i % 2 == 0);
            if(isCachable ){
                cryptedValue = this.prefs.getString(encryptKey(key), String.valueOf(defValue));
                try
                {
                    // A non-numeric decrypted text makes Long.valueOf throw NumberFormatException,
                    // which the Throwable branch swallows, so defValue is returned.
                    value = Long.valueOf(this.cipher.decrypt(cryptedValue));
                }
                catch (final SecurePreferencesException e)
                {
                    CaughtExceptionManager.handleException(e);
                    decodeText((byte) (encodedBytes[403] - 1), (short) (encodedBytes[65] - 1), (byte) encodedBytes[459]);
                    throw e;
                }
                catch (final NullPointerException e)
                {
                    CaughtExceptionManager.handleException(e);
                    decodeText((byte) (encodedBytes[403] - 1), (short) (encodedBytes[65] - 1), (byte) encodedBytes[459]);
                    throw e;
                }
                catch (final Throwable e)
                {
                    CaughtExceptionManager.handleException(e);
                    decodeText((byte) (encodedBytes[403] - 1), (short) (encodedBytes[65] - 1), (byte) encodedBytes[459]);
                }
            } else {
                cryptedValue = this.prefs.getString(encryptKey(key), String.valueOf(defValue));
                try
                {
                    value = Long.valueOf(this.cipher.decrypt(cryptedValue));
                }
                catch (final SecurePreferencesException e)
                {
                    CaughtExceptionManager.handleException(e);
                    decodeText((byte) (encodedBytes[403] - 1), (short) (encodedBytes[65] - 1), (byte) encodedBytes[459]);
                    throw e;
                }
                catch (final NullPointerException e)
                {
                    CaughtExceptionManager.handleException(e);
                    decodeText((byte) (encodedBytes[403] - 1), (short) (encodedBytes[65] - 1), (byte) encodedBytes[459]);
                    throw e;
                }
                catch (final Throwable e)
                {
                    CaughtExceptionManager.handleException(e);
                    decodeText((byte) (encodedBytes[403] - 1), (short) (encodedBytes[65] - 1), (byte) encodedBytes[459]);
                }
            }
		}

		return value;
	}

	/** {@inheritDoc} */
	@Override
	public void clear()
	{
		decodeText((byte) encodedBytes[4], (short) (encodedBytes[4] | 390), (byte) (encodedBytes[407] + 1));
		// Removes every entry in the underlying preferences file, including entries this class did
		// not write, and commits synchronously.
		this.prefs.edit().clear().commit();
	}

	/**
	 * Helper method which encrypts a key depending on
	 * {@link #SecuredPreferences(Context, String, ISecureUtility, boolean) #encryptKeys}.
	 * 
	 * @param key
	 *            The key to be encrypted.
	 * @return The encrypted key.
	 */
	private String encryptKey(final String key)
	{
		// With encryptKeys false the key is returned unchanged and is stored in plain text.
		if (this.encryptKeys)
		{
			final int counter = scrambleCounterA + 43;
			// For example, scrambleCounterA = 0 gives scrambleCounterB = 43.
			scrambleCounterB = counter % 128;
			return this.cipher.encrypt(key);
		}
		return key;
	}

	/**
	 * Helper method which encrypts the specified <tt>value</tt> and stores it in the
	 * <tt>prefs</tt> with the specified <tt>key</tt>.
	 * 
	 * @param key The key associated with the value.
	 * @param value The value to store (in an encrypted fashion).
	 * @throws SecurePreferencesException
	 *             If an error occurs upon encrypting the value.
	 */
	private void storeEncrypted(final String key, final String value) throws SecurePreferencesException
	{
		// The value is encrypted before the editor opens, so a cipher failure throws before
		// anything is written.
		final String cryptedValue = this.cipher.encrypt(value);
		this.prefs.edit().putString(key, cryptedValue).commit();
	}

	/** Decodes a string from the encoded byte table. */
	private static String decodeText(final byte start, final short offset, final int lengthOffset)
	{
		final int length = lengthOffset + 14;
		final byte[] table = encodedBytes;
		final byte[] decoded = new byte[length];
		int index = offset + 4;
		// The first byte is start + 66. Each later byte adds the next table entry plus one,
		// reading from index offset + 5. The text holds lengthOffset + 14 bytes, for example 16
		// when lengthOffset is 2.
		int value = start + 66;
		int position = 0;

		while (true)
		{
			index++;
			decoded[position] = (byte) value;
			position++;

			if (position == length)
			{
				break;
			}

			value = value + table[index] + 1;
			final int counter = scrambleCounterA + 105;
			// Runs once per byte after the first, setting scrambleCounterB to (scrambleCounterA +
			// 105) mod 128. For example, A = 66 gives 43.
			scrambleCounterB = counter % 128;
		}

		// Each char takes its byte as an unsigned value with a zero high byte, and intern returns
		// the pooled copy.
		return new String(decoded, 0).intern();
	}
}
