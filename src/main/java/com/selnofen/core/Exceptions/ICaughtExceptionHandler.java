package com.selnofen.core.Exceptions;

/**
 * Receives the exceptions forwarded by {@link CaughtExceptionManager}.
 */
public interface ICaughtExceptionHandler {

	void handleException(Throwable ex);
}
