package com.selnofen.core.async;

import com.selnofen.core.util.IContext;
import com.selnofen.core.util.Status;

/**
 * Encapsulates all the information regarding a task that are to be carried out
 * in a thread.
 * 
 */
public abstract class Task<R> implements ICallback<R> {

	/**
	 * The time at which the task was put into the task queue.
	 */
	private long startTime;

	/**
	 * The time at which the task started running on the worker thread.
	 */
	private long runStartTime;

	/**
	 * The time taken for running the task and returning the results.
	 */
	private long runDuration;

	/**
	 * The total duration for which the task was in the task queue.
	 */
	private long totalDuration;

	/**
	 * The status of the task.
	 */
	private Status status;

	/**
	 * The context associated with the task.
	 */
	private IContext context;

	/**
	 * The token associated with the task.
	 */
	private final int token;

	/**
	 * Instantiates a new task, without a context.
	 *
	 * @param taskToken
	 *            the token id for this task.
	 */
	public Task(int taskToken) {
		// The context stays null until a queue assigns its own when the task is dispatched.
		this(taskToken, null);
	}

	/**
	 * Instantiates a new task.
	 *
	 * @param taskToken
	 *            the token id for this task.
	 * @param context
	 *            the context associated with the task.
	 */
	public Task(int taskToken, IContext context) {
		this.token = taskToken;
		this.context = context;
		this.status = Status.Initialize;
		// Provisional value. It is overwritten when the task is posted and its status becomes
		// Pending.
		this.startTime = System.currentTimeMillis();
	}

	/**
	 * Sets the context.
	 *
	 * @param taskContext
	 *            the new context
	 */
	public void setContext(IContext taskContext) {
		this.context = taskContext;
	}

	/**
	 * Gets the context.
	 *
	 * @return the context. null if not set earlier.
	 */
	public IContext getContextSdk() {
		return this.context;
	}

	/**
	 * Returns the token id of this task.
	 * 
	 * @return the token.
	 */
	public int getToken() {
		return this.token;
	}

	/**
	 * Update status.
	 * 
	 * @param status
	 *            the status
	 */
	final void updateStatus(Status status) {
		// Each status stamps its own time. With Pending at 1000 ms, Running at 1200 ms and a
		// finish at 1500 ms, totalDuration is 500 and runDuration is 300.
		this.status = status;
		long currentTime = System.currentTimeMillis();
		if (status == Status.FinishedSuccessfully
				|| status == Status.FinishedWithError) {
			this.totalDuration = currentTime - this.startTime;
			this.runDuration = currentTime - this.runStartTime;
		} else if (status == Status.Pending) {
			this.startTime = currentTime;
		} else if (status == Status.Running) {
			this.runStartTime = currentTime;
		}
	}

	/**
	 * Gets the task status.
	 * 
	 * @return the task status
	 */
	public Status getTaskStatus() {
		return this.status;
	}

	/**
	 * Called on the queue's worker thread. The result is passed to onFinished(). A Throwable from
	 * this method is routed to onError() instead.
	 */
	public abstract R execute();

}
