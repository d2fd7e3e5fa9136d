package com.selnofen.core.Exceptions;

/**
 * Thrown when secured preferences cannot be set up or read.
 */
public class SecurePreferencesException extends RuntimeException {

	public SecurePreferencesException(String message) {
		super(message);
	}
}
