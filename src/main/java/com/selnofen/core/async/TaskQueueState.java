package com.selnofen.core.async;

/**
 * Encapsulates the various states of a {@link com.selnofen.core.async.AsyncTaskQueue}.
 *
 */
final class TaskQueueState {

	/**
	 * The initial state of the task queue.
	 */
	public static final int STATE_INITIAL = 1;

	/**
	 * The state when the worker thread is starting its initialization.
	 */
	public static final int STATE_STARTING = STATE_INITIAL + 1;

	/**
	 * The state when the underlying worker thread has been initialized without
	 * any errors. The task queue is now ready to process any tasks.
	 */
	public static final int STATE_READY = STATE_STARTING+1;

	/**
	 * The state when the task queue has quit processing tasks and its
	 * underlying worker thread has quit.
	 */
	public static final int STATE_QUIT = STATE_READY+1;
}
