package com.selnofen.core.async;

import com.selnofen.core.Exceptions.CaughtExceptionManager;

/**
 * A callback interested in success only; failures are forwarded to the caught exception handler.
 */
public abstract class SuccessCallback implements ICallback<Object> {

	@Override
	public void onError(Throwable error) {
		CaughtExceptionManager.handleException(error);
	}
}
