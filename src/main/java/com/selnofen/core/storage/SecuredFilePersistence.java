package com.selnofen.core.storage;

import com.selnofen.core.io.SecuredFile;
import com.selnofen.core.util.SerializeUtility;

/**
 * Stores one object of type T in a SecuredFile at filePath, encrypted with secureKey through the
 * base class.
 */
public class SecuredFilePersistence<T> extends AbstractFilePersistence<T>
{
	/** Creates an instance of <tt>SecuredFilePersistence</tt> with the specified file path and
	 * key.
	 * 
	 * @param filePath
	 *            the custom file path.
	 * @param secureKey
	 *            the key to use for encrypting the file.
	 */
	public SecuredFilePersistence(final String filePath, final String secureKey)
	{
		super(new SecuredFile(filePath, secureKey), new SerializeUtility<>());
	}
}
