package com.selnofen.core.util;

/**
 * The life cycle of a {@link com.selnofen.core.async.Task}.
 */
public enum Status {
	Initialize,
	Pending,
	Running,
	FinishedSuccessfully,
	FinishedWithError
}
