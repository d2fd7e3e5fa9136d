package com.selnofen.core.async;

/**
 * Receives the outcome of an asynchronous operation: its result or the failure that ended it.
 */
public interface ICallback<T> {

	void onFinished(T result);

	void onError(Throwable error);
}
