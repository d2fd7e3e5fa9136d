package com.selnofen.core.Exceptions;

/**
 * Thrown when encrypting, decrypting or hashing fails.
 */
public class SecureUtilityException extends RuntimeException {

	public SecureUtilityException(Throwable cause) {
		super(cause);
	}
}
