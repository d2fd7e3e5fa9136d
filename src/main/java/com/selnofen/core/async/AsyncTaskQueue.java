package com.selnofen.core.async;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.selnofen.core.Exceptions.CaughtExceptionManager;
import com.selnofen.core.log.Logger;
import com.selnofen.core.util.IContext;
import com.selnofen.core.util.Status;

import java.util.ArrayList;

/**
 * Wraps a {@link android.os.HandlerThread}. The worker thread creation and
 * cleanup is handled internally. The worker thread is launched by
 * {@link #start(ICallback)}. Similarly, you can request the task queue to quit,
 * by calling {@link #quit()} explicitly, so as save some resources.
 * <p/>
 * You can specify the priority of the task queue through the constructor. The
 * priority is identical to the one used by {@link android.os.HandlerThread}.
 */
public class AsyncTaskQueue<T extends Task> {

	/** The Constant PRIORITY_DEFAULT. */
	public static final int PRIORITY_DEFAULT = 0;

	/** The Constant PRIORITY_FOREGROUND. */
	public static final int PRIORITY_FOREGROUND = -2;

	/** The Constant PRIORITY_BACKGROUND. */
	public static final int PRIORITY_BACKGROUND = 10;

	private static final Logger logger = new Logger();
	private static final byte[] encodedStrings = new byte[] {103, 20, -26, 117, 1, -5, 1, -28, 13, 18, -8, 8, -75, 1, -9, 13, -13, 84, -12, -3, -69, 81, 4, -16, 16, -16, -69, 65, 11, 6, -13, -4, 3, 21, -89, 68, 1, 14, 1, -2, -3, 10, -20, -1, -54, 13, 18, -8, -75, 81, 4, -16, 16, -16, -69, 78, 1, 5, -84, 83, 1, -19, 17, 2, -15, -1, -54, -14, 46, 23, 0, -1, -68, 84, -5, -79, 83, 1, -19, 17, 2, -84, 84, -12, -3, -69, 81, 4, -16, 16, -16, -69, 70, 3, 9, 1, 1, -70, -19, 18, -8, -75, 67, -2, 13, -71, 77, -84, 66, 3, -69, 46, 7, -9, 0, -19, 18, -8, -75, 67, -2, 13, -71, 77, -84, 66, 3, -69, 80, -1, 4, 1, -15, -1, -68, 87, -14, 11, -12, -72, 83, 1, -19, 19, 1, -2, -83, 11, -2, 13, -71, 77, -84, 73, 5, -5, 11, -11, -8, 11, -3, 17, -21, -69, 33, 50, 6, -11, -11, -15, 13, 18, -8, -26, 36, -16, 16, -16, -69, 87, -14, 11, -12, -72, 46, 7, -9, 0, -44, 81, 4, -16, 16, -16, -23, 19, 12, -8, -21, 11, -3, -5, -3, 19, -15, -17, 13, 18, -8, -67, 1, -9, 13, -13, 84, -19, 18, -8, -75, 87, -14, 11, -12, -72, 84, -5, -4, -6, 9, -78, 5, 78, -83, 73, 10, -83, 86, -21, 11, -3, -5, 1, -19, 17, 2, -76, 1, -9, 13, -13, 84, -12, -3, -69, 81, 4, -16, 16, -16, -69, 73, 10, -83, 73, 5, -78, 5, 78, -83, 83, 1, -19, 19, -15, -69, 65, 11, 6, -13, -4, 3, 21, 4, -12, 11, -76, 1, -9, 13, -13, 33, 15, -7, -41, 44, 25, 17, -17, 7, -76, 5, 78, 20, -3, -69, 81, 4, -16, 16, -16, -69, 78, 1, 5, -84, 83, 1, -19, 17, 2, -15, -1, -68, 89, -20, 15, -84, 79, 3, -82, 65, 11, 6, -13, -4, 3, 21, -89, 81, 4, -12, 11, -1, -26, 13, 18, -8, -26, 36, -16, 16, -16, -21, 34, -13, 11, -15, 17, -13, -1, -60, 1, -9, 13, -13, 65, 3, 0, -68, 84, -19, 18, -8, -75, 5, 78, -83, 84, -5, -79, 81, 4, -16, 16, -16, -1, 4, 1, -48, 33, 7, -11, 24, -20, -1, -16, 13, 18, -8, -67, 1, -9, 13, -13, 84, -12, -3, -69, 81, 4, -16, 16, -16, -69, 65, 11, 6, -13, -4, 3, 21, -89, 68, 1, 14, 1, -2, -3, 10, -20, -1, -54, -1, 4, 1, -48, 33, 7, -11, 24, -20, -1, -16, 13, 18, -8, -67, 1, -9, 13, -13, 65, 3, 0, -68, 84, -19, 18, -8, -75, 5, 78, -83, 84, -5, -79, 81, 4, -16, 16, -16, -1, 4, 1, -48, 33, 7, -11, 24, -20, -1, -16, 13, 18, -8, -67, 1, -9, 13, -13, 84, -12, -3, -69, 81, 4, -16, 16, -16, -69, 73, 10, -83, 78, 1, 5, -84, 89, -20, 15, -84, 87, -8, 3, -7, -2, 5, -7, -57, -14, 51, 14, 21, -17, -69, 84, -19, 18, -8, -75, 5, 78, -83, 70, 9, 3, -82, 76, -11, 19, -15, 13, -68};
	/**
	 * The state of the task queue.
	 */
	private volatile int state;

	/**
	 * The underlying worker thread.
	 */
	private final HandlerThread workerThread;

	/**
	 * The handler used to dispatch the messages to the worker thread.
	 */
	private Handler handler;

	/**
	 * The context to be associated with the task when it executes.
	 */
	private IContext context;

	/**
	 * The list of pending tasks before the worker thread launches.
	 */
	private final ArrayList pendingTasks = new ArrayList<>();

	/**
	 * Used to process the messages posted to the worker thread.
	 */
	private final Handler.Callback taskCallback = new Handler.Callback() {
		@Override
		public final boolean handleMessage(Message msg) {
			boolean processed = false;
			// A message without a task is reported as not processed.
			if ((msg.obj == null ? 63 : 54) != 54) {
				processed = false;
			} else {
				Task task = (Task) msg.obj;
				try {
					// Running is set before execute() so that runStartTime is stamped.
					// FinishedSuccessfully is set before onFinished(), so the callback already
					// sees the final status.
					task.updateStatus(Status.Running);
					Object result = task.execute();
					task.updateStatus(Status.FinishedSuccessfully);
					task.onFinished(result);
					processed = true;
				} catch (Throwable t) {
					CaughtExceptionManager
							.handleException(t);
					task.onError(t);
					task.updateStatus(Status.FinishedWithError);
					processed = false;
				}
			}
			return processed;
		}
	};
	/**
	 * Base offset used when decoding strings.
	 */
	private static int baseValue = 192;
	/**
	 * Guards pendingTasks and the switch to READY, so a task is either buffered before the flush
	 * or sent straight to the handler, never lost between the two.
	 */
	private final Object lock = new Object();
	/**
	 * Callback to be notified when the task queue is initialized.
	 */
	private ICallback<Boolean> startCallback;

	/**
	 * Instantiates a new async task queue.
	 *
	 * @param queueName
	 *            the name of the task queue.
	 * @param context
	 *            the context to be associated with the task queue.
	 * @param priority
	 *            the priority of the task queue. It is identical to the
	 *            priority of the worker thread.
	 * @throws NullPointerException
	 *             if the task queue name is null.
	 */
	public AsyncTaskQueue(final String queueName, IContext context, int priority)
			throws NullPointerException {
		if (queueName == null) {
			// Thrown before any worker thread is created, so a rejected queue holds no thread.
			throw new NullPointerException(decodeString((short) 144, encodedStrings[143], encodedStrings[164]));
		} else {
			this.context = context;
			// flushPendingTasks() runs on the worker thread as soon as its looper exists. Until
			// then posted tasks collect in pendingTasks.
			workerThread = new HandlerThread(queueName, priority) {
				@Override
				protected final void onLooperPrepared() {
					super.onLooperPrepared();
					flushPendingTasks();
				}
			};
			state = TaskQueueState.STATE_INITIAL;
		}
	}


	/**
	 * Instantiates a new async task queue.
	 *
	 * @param queueName
	 *            the name of the task queue
	 * @param context
	 *            the context to be associated with the task queue
	 */
	public AsyncTaskQueue(String queueName, IContext context) {
		this(queueName, context, PRIORITY_DEFAULT);
	}

	/**
	 * Instantiates a new async task queue.
	 *
	 * @param queueName
	 *            the name of the task queue
	 */
	public AsyncTaskQueue(String queueName) {
		this(queueName, null);
	}

	/**
	 * Starts a task queue if it is in an initial state. The associated callback
	 * is started only when the underlying worker thread is successfully
	 * launched.
	 * 
	 * @see TaskQueueState
	 * @param initCallback
	 *            callback used to notify on the initialization of this task
	 *            queue.
	 */
	public synchronized void start(final ICallback<Boolean> initCallback) {
		// Only the first call starts the thread, since a thread can be started once. Later calls,
		// including calls after quit(), do not store their callback and it is never invoked.
		if (state == TaskQueueState.STATE_INITIAL) {
			startCallback = initCallback;
			workerThread.start();
			state = TaskQueueState.STATE_STARTING;
		} else {
			decodeString((short) (baseValue | 0x2d), encodedStrings[32], (byte) encodedStrings[392]);
		}
	}

	/**
	 * Removes all the tasks in the task queue.
	 */
	public void removeAllTasks() {
		// handler is null before the worker looper is prepared and after quit(), so this must only
		// be called while the queue is ready.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Stops the worker thread and frees up its cycles. If there are any pending
	 * tasks, they are removed and not processed any further.
	 * 
	 * @throws IllegalStateException
	 *             when the AsyncTaskQueue is not initialized.
	 */
	public void quit() throws IllegalStateException {
		// Repeated calls do nothing. The state becomes QUIT before the handler check, so even when
		// the exception below is thrown, later posts are ignored.
		if (state != TaskQueueState.STATE_QUIT) {
			state = TaskQueueState.STATE_QUIT;
			if ((handler == null ? 24 : 82) != 82) {
				throw new IllegalStateException(decodeString((short) 298,
								encodedStrings[353], encodedStrings[69]));
			} else {
				// Queued messages are discarded before the looper stops, so tasks not yet run
				// never execute.
				handler.removeCallbacksAndMessages(null);
				handler.getLooper().quit();
				handler = null;
				// HandlerThread.quitSafely() exists only from API 18 (JELLY_BEAN_MR2). Older
				// versions fall back to quit().
				if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? 0
						: 1) != 1) {
					decodeString((short) 278,
							encodedStrings[57], encodedStrings[32]);
					workerThread.quitSafely();
				} else {
					decodeString((short) 278,
							encodedStrings[57], encodedStrings[32]);
					workerThread.quit();
				}
			}
		}

	}

	/**
	 * Flush pending tasks.
	 */
	private synchronized void flushPendingTasks() {
		// Created here so that the handler is bound to the worker looper. This method shares the
		// instance monitor with postDelayedTask(), so no post can interleave with the flush.
		handler = new Handler(workerThread.getLooper(), taskCallback);
		synchronized (lock) {
			// Buffered tasks are sent in the order they were posted.
			for (Task t : (ArrayList<Task>) pendingTasks) {
				decodeString((short) 338, encodedStrings[112], (byte) -encodedStrings[2]);
				Message msg = Message.obtain(null, t.getToken(), t);
				t.setContext(this.context);
				handler.sendMessage(msg);
			}
			pendingTasks.clear();
			// READY is set only after the buffer is emptied. A post that sees READY therefore
			// sends directly and cannot be overtaken by a buffered task.
			state = TaskQueueState.STATE_READY;
		}
		if (startCallback != null) {
			// Runs on the worker thread and always reports true.
			startCallback.onFinished(true);
		}
	}

	/**
	 * Post a task for execution.
	 */
	public synchronized void postTask(T task) throws  NullPointerException,
			IllegalStateException {
		this.postDelayedTask(task,0);
	}

	/**
	 * Post a task for delayed execution.
	 *
	 * @param task the task to publish.
	 * @param delay in milliseconds in which the task must be delayed.
	 * @throws IllegalStateException if the task queue has not been started.
	 */
	public synchronized void postDelayedTask(T task,long delay) throws NullPointerException,
			IllegalStateException{
		// Posts after quit() are dropped without an error, and the task's status is left
		// unchanged.
		if (this.state == TaskQueueState.STATE_QUIT) {
			decodeString((short) 381, encodedStrings[29],
							(byte) (encodedStrings[29] | 24));
		} else if (this.state == TaskQueueState.STATE_INITIAL) {
			// Posting before start() throws. Posting while STARTING is allowed, and the task is
			// buffered.
			throw new IllegalStateException( decodeString((short) (-encodedStrings[293]),encodedStrings[353],encodedStrings[174]));
		} else {
			validateTask(task);
			// Pending restamps startTime, so the total duration is measured from posting, not from
			// construction.
			task.updateStatus(Status.Pending);
			synchronized (lock) {
				if (this.state == TaskQueueState.STATE_READY) {
					decodeString((short) 428, encodedStrings[29],
							(byte) (encodedStrings[29] | 16));
					Message msg = Message.obtain(null, task.getToken(), task);
					// The queue's context replaces any context given to the task's constructor,
					// even when the queue's context is null.
					task.setContext(this.context);
					handler.sendMessageDelayed(msg,delay);
				} else {
					decodeString((short) (baseValue | 0x113),encodedStrings[29],(byte) (encodedStrings[29] | 49));
					pendingTasks.add(task);
				}
			}
		}
	}

	public void stopTasks(int tasksToCancelToken) {
		if ((state == TaskQueueState.STATE_QUIT ? 92 : 76) != 76) {
			decodeString((short) encodedStrings[70], encodedStrings[32], encodedStrings[392]);
		} else {
			handler.removeCallbacksAndMessages(tasksToCancelToken);
		}
	}

	/**
	 * Validate task.
	 *
	 * @param task
	 *            the task
	 */
	private static void validateTask(Task task) throws NullPointerException,
			IllegalStateException {
		// Null tasks are rejected before any state changes.
		if ((task == null ? 1 : 0) != 0) {
			throw new NullPointerException(decodeString((short) 94,encodedStrings[63], encodedStrings[70]));
		} else {
			// Only new or successfully finished tasks may be posted. Tasks that are pending,
			// running or finished with an error are rejected.
			switch (task.getTaskStatus()) {
			case FinishedSuccessfully:
			case Initialize:
				decodeString((short) (baseValue + 2), encodedStrings[70], (byte) -encodedStrings[2]);
				break;
			default:
				throw new IllegalStateException(decodeString((short) 111,encodedStrings[63],encodedStrings[24]) + task.getTaskStatus());
			}
		}
	}

	/**
	 * Decodes a string from the encoded byte table.
	 */
	private static String decodeString(short offset, short seed, int extraLength) {
		byte[] rawBytes = encodedStrings;
		int length = extraLength + 18;
		int value = 118 - seed;
		byte[] decodeResult = new byte[length];
		int index = offset + 4;
		int position = 0;
		while (true) {
			decodeResult[position++] = (byte) value;
			if (position == length) {
				return new String(decodeResult, 0).intern();
			}
			byte rawByte = rawBytes[index++];
			value += rawByte;
		}
	}
}
