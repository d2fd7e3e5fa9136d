/*
 * Keeps a process-wide registry of named network managers, each wrapping a Volley request queue
 * that runs on its own HandlerThread. createInstance registers a manager under a key, start builds
 * the HTTP stack and the queue on the worker thread, addToRequestQueue configures and enqueues
 * requests while the manager is running, and stop tears the queue down. The HTTP stack uses an SSL
 * socket factory from the certificate holder when one can be built. Otherwise it is a HurlStack
 * that sets a User-Agent built partly from reflective lookups on the context. Keys, thread names
 * and messages are produced at run time by decodeString from the encodedBytes table.
 */
package com.selnofen.core.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.selnofen.core.Exceptions.CaughtExceptionManager;
import com.selnofen.core.async.ICallback;
import com.selnofen.core.log.ILogger;
import com.selnofen.core.log.Logger;
import com.selnofen.core.security.ICert;
import com.selnofen.core.security.SecureUtility;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ExecutorDelivery;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

/**
 * The NetworkManager takes care of all networking logic. Initiating the manager is quite simple. All you have to
 * do is create an instance, send requests, and stop the manager when finished.
 * <p/>
 * A typical use of this manager would look like the following:
 * <p/>
 * <pre>{@code
 * INetworkManager netManager = NetworkManager.createInstance("webservice", certHolder);
 * ...
 * netManager.start(ApplicationContext);
 * ...
 * netManager.addToRequestQueue(...);
 * ...
 * netManager.stop();
 * }</pre>
 */
public class NetworkManager implements INetworkManager {

	protected static final String USER_AGENT = "CoreUtils/0";

	protected static final String defaultUniqueIdentifier = "Default";

	protected static final ILogger logger = new Logger();

	/**
	 * Shared by every manager and keyed by unique key. Only the three synchronized static methods
	 * change it; startAll and stopAll only iterate over its values.
	 */
	protected static final Map<String, INetworkManager> managersMap = new HashMap<String, INetworkManager>();

	//region Instance Variables
	RequestQueue requestQueue;
	/**
	 * Bound to the worker thread's looper and assigned inside onLooperPrepared, so it is null
	 * until that thread has started.
	 */
	Handler      handler;
	HandlerThread workerThread;

	private final String uniqueKey;
	protected final ICert certHolder;

	/**
	 * Volatile so that addToRequestQueue on any thread sees the value written by the worker thread
	 * in onLooperPrepared or by stop.
	 */
	volatile boolean running = false;

	//endregion

	protected NetworkManager(final String uniqueKey, final ICert certHolder) {
		this.uniqueKey = uniqueKey;
		this.certHolder = certHolder;
	}

	/**
	 * Creates and registers a new instance under the given key. A null key falls back to a built-in key.
	 *
	 * @throws IllegalAccessError if an instance is already registered under the key
	 */
	public static synchronized INetworkManager createInstance(final String uniqueKey , final ICert certHolder) {
		// A null key maps to the same built-in key that getInstance and removeInstance use, so a
		// manager created with null can be fetched and removed with null.
		if (uniqueKey == null) {
			int y = rotationIndex + 123;
			rotationCounter = y % 128;
			return register(decodeString((byte) (encodedBytes[286] + 1), 300, (short) encodedBytes[8]), certHolder);
		}
		
		return register(uniqueKey, certHolder);
	}

	// rotating counters, updated along most code paths
	static int rotationIndex;

	/**
	 * Every update takes the sum modulo 128, so both counters always stay in 0..127.
	 */
	static int rotationCounter = 1;

	private static int retryLimit = 26;

	private static NetworkManager register(final String uniqueKey, final ICert certHolder) {
		// A duplicate key throws IllegalAccessError, which is an Error, so catch (Exception)
		// blocks do not catch it; the existing entry is left in place.
		boolean val = managersMap.containsKey(uniqueKey);
		if (val) {
			throw new java.lang.IllegalAccessError(decodeString((byte) 41, 326, (short) 39));
		}
		else {
			NetworkManager manager = new NetworkManager(uniqueKey, certHolder);
			managersMap.put(uniqueKey, manager);
			return manager;
		}
	}

	public static synchronized  INetworkManager getInstance(final String uniqueKey) {
		String key = uniqueKey;

		if (uniqueKey == null) {
			int counter = rotationCounter + 63;
			rotationIndex = counter % 128;
			key = decodeString((byte) (encodedBytes[286] + 1), 300, (short) encodedBytes[8]);
		}

		return managersMap.get(key);
	}

	public static synchronized INetworkManager removeInstance(final String uniqueKey) {
		String key = uniqueKey;

		if (uniqueKey == null) {
			int counter = rotationIndex + 53;
			rotationCounter = counter % 128;
			key = decodeString((byte) (encodedBytes[286] + 1), 300, (short) encodedBytes[8]);
			if (counter % 2 != 0) {
				counter = rotationIndex + 49;
				rotationCounter = counter % 128;
			}
		}

		// Returns the removed manager, or null if none was registered. Removal does not call stop,
		// so the caller must stop a running manager itself.
		return managersMap.remove(key);
	}

	public String getUniqueKey() {
		return this.uniqueKey;
	}


	public static void stopAll() {

		// Calls stop on each registered manager in HashMap iteration order.
		for (INetworkManager manager : managersMap.values()) {

			int counter = rotationIndex + 25;
			rotationCounter = counter % 128;

			manager.stop();
		}

	}


	public static void startAll(Context context) {

		for (INetworkManager manager : managersMap.values()) {

			int counter = rotationIndex + 45;
			rotationCounter = counter % 128;

			manager.start(context);
		}

	}


	@Override
	public synchronized void start(final Context context) throws NullPointerException {

		final NetworkManager manager = this;

		decodeString((byte) encodedBytes[7], 236, (byte) -encodedBytes[287]);

		// The null check runs before the running check, so a null context throws even when the
		// manager is already running.
		if (context == null) {

			int counter = rotationCounter + 107;
			rotationIndex = counter % 128;

			throw new NullPointerException(decodeString((byte) 51, (short) encodedBytes[218], (byte) encodedBytes[58]));
		}

		// When already running, no new thread or queue is created.
		if (running) {

			int counter = rotationIndex + 73;
			rotationCounter = counter % 128;

			decodeString((byte) encodedBytes[7], 136, (byte) (retryLimit - 4));
		}
		else {
			// The thread name is a decoded prefix followed by the unique key.
			this.workerThread = new HandlerThread(new StringBuilder(decodeString((byte) 40, 279, (byte) encodedBytes[319])).append(uniqueKey).toString()) {
				@Override
				protected final void onLooperPrepared() {
					super.onLooperPrepared();

					manager.handler = new Handler(manager.workerThread.getLooper());

					try {
						// The cache lives in a subfolder of the app cache directory; Volley's
						// DiskBasedCache creates that folder if it is missing.
						final File cacheDir = new File(context.getCacheDir(), decodeString((byte) 51, 419, (byte) encodedBytes[139]));

						BasicNetwork network = new BasicNetwork(manager.createHttpStack(context));

						Handler handlerM = manager.handler;

						if (manager.handler == null) {

							int counter = rotationIndex + 87;
							rotationCounter = counter % 128;

							handlerM = new Handler(Looper.getMainLooper());

						}

						// Uses four network dispatcher threads. ExecutorDelivery posts responses
						// and errors through handlerM, which is the worker thread's looper, not
						// the main thread.
						manager.requestQueue = new RequestQueue(new DiskBasedCache(cacheDir), network, 4, new ExecutorDelivery(handlerM));

						manager.requestQueue.start();

						// Set only after the queue starts. On any throwable, running stays false
						// and the error goes to CaughtExceptionManager.
						manager.running = true;
					}
					catch (final Throwable e) {
						CaughtExceptionManager.handleException(e);
					}

				}
			};

			this.workerThread.start();
		}

	}

	public boolean isRunning() {
		return this.running;
	}

	@Override
	public synchronized void stop() {

		// The null checks let stop be called before start or more than once; later calls only
		// reset running.
		if (requestQueue != null) {
			this.requestQueue.stop();
			this.requestQueue = null;
		}

		if (workerThread != null) {
			// workerThread and handler are kept after quit; a later start replaces them with a new
			// thread.
			this.workerThread.quit();
		}

		this.running = false;
	}

	@Override
	public <T, P extends Request<T>> void addToRequestQueue(final IRequest<T, P> ireq, String tag) {

			// Requests added while not running are dropped without notifying the caller.
			if (!running) {

				byte notRunningKey = (byte) encodedBytes[301];
				decodeString(notRunningKey, (short) notRunningKey, (byte) -encodedBytes[78]);

				return;
			}

			try {

				decodeString((byte) encodedBytes[301], 185, (short) 51);

				// A null or empty tag is replaced by the default tag, the same one the
				// one-argument overload passes.
				if (TextUtils.isEmpty(tag)) {
					int counter = rotationCounter + 125;
					rotationIndex = counter % 128;

					tag = decodeString((byte) -encodedBytes[217], 290, (byte) encodedBytes[5]);
				}


				ireq.setRequestTag(tag);

				ireq.setRequestShouldCache(false);

				// 30000 ms initial timeout, one retry, multiplier 1.0. With Volley's
				// DefaultRetryPolicy the retry timeout becomes 30000 + 30000 × 1.0 = 60000 ms, so
				// there are at most two attempts.
				ireq.setRequestRetryPolicy(new RetryPolicyAdapter<>(new DefaultRetryPolicy(30000, 1, 1.0F)));

				// getNetworkErrorCallback returns null here; subclasses can override it to supply
				// a callback.
				ireq.setErrorCallback(getNetworkErrorCallback());

				this.requestQueue.add(ireq.getRequest());

			}
			catch (Exception e) {

				// Any Exception while configuring or adding is handed to CaughtExceptionManager
				// and not rethrown, so the caller gets no signal.
				CaughtExceptionManager.handleException(e);
				decodeString((byte) encodedBytes[301], (short) (retryLimit | 132), (byte) -encodedBytes[29]);

			}

	}

	@Override
	public <T, P extends Request<T>> void addToRequestQueue(final IRequest<T, P> iRequest) {
		this.addToRequestQueue(iRequest, decodeString((byte) -encodedBytes[217], 290, (byte) encodedBytes[5]));
	}

	@Override
	public void cancelPendingRequests(final String tag) {
		// Does nothing before start or after stop. Otherwise cancelAll cancels queued and
		// in-flight requests whose tag equals tag.
		if (requestQueue != null) {
			this.requestQueue.cancelAll(tag);
		}
	}

	/**
	 * Read only by decodeString and the index expressions in this class. Changing any value
	 * changes every string derived from the entries that follow it.
	 */
	static final byte[] encodedBytes = {
			90, 2, 35, -114, -13, 10, -14, 3, 6, 5, 54, -53, -12, 1, -6, 15, -9, -6, 70, -21, -44, 1,
			-6, 15, -19, 4, -3, 0, 16, -27, 29, -19, -12, -4, 16, -14, -1, 35, -36, 16, -16, 16, 69, -13, 13, -78, -1,
			-5, 84, -83, -1, 19, -17, -2, 15, 1, 68, -89, 20, -15, -13, 10, -14, 3, 6, 5, 54, -53, -12, 1, -6, 15, -9,
			-6, 70, -66, 3, 63, -34, -17, -2, -8, 10, -6, 2, 24, -20, -13, 13, -6, 2, -13, -44, 1, -6, 15, -9, -6, 84,
			-67, 2, -13, 71, -77, 84, -66, -3, 69, -46, -7, 9, 0, -13, 10, -14, 3, 6, 5, 54, -53, -12, 1, -6, 15, -9,
			-6, 70, -66, 3, 63, -34, -17, -2, -8, 10, -6, 2, 28, -37, 8, -9, -1, 19, -17, -2, 84, -13, 13, -33, -43, -6,
			13, 4, -3, -21, 89, -83, -1, 19, -17, -2, 15, 1, -3, 0, 16, -27, 29, -19, -12, -4, 16, -14, -1, 35, -36, 16,
			-16, 16, 61, -1, 9, -13, 13, -69, -13, 0, 3, -3, 68, -3, 0, 16, -27, 29, -19, -12, -4, 16, -14, -1, 35, -36,
			16, -16, 16, 61, -1, 9, -13, 13, -65, -3, 0, 68, -78, 9, -18, 87, -82, 13, -12, -4, 16, -14, -1, 84, -84, 5,
			79, -81, -4, 16, -16, 16, 55, 14, -84, 19, -6, 45, -1, 19, -17, -2, 76, -1, 9, -13, 13, -83, -1, 19, -17,
			-2, 84, -46, -23, -15, -3, 8, -3, 7, 75, -77, 12, -13, 13, -6, 2, -13, 2, -15, 36, -17, -2, -8, 10, -6, 2,
			28, -37, 8, -9, -23, -15, 49, -30, -11, 0, 10, 1, -2, -8, 12, -1, -1, 5, -20, 9, -8, 21, -21, 19, -6, -33,
			-1, 5, -20, 9, -8, 17, -13, -1, 10, -6, 1, 43, -44, 11, -1, -44, -3, 13, 16, -31, 11, -3, -7, 68, -1, -20,
			-13, 13, -6, 2, -13, 82, -87, 14, -11, 12, 72, -80, -2, 3, -7, 13, 5, -1, 1, 68, -75, 6, -20, 89, -65, -11,
			-6, 13, 4, -3, -21, 89, -69, -19, 15, -10, -1, 1, 0, 7, 25, -28, 12, -8, 6, -15, 46, -27, -2, -17, 5, -3,
			-7, 48, -37, -5, -1, 19, -13, 11, -2, 61, -1, 2, -15, 36, -17, -2, -8, 10, -6, 2, 24, -20, -13, 13, -6, 2,
			-13, 2, -15, 36, -17, -2, -8, 10, -6, 2, 23, -19, -12, 8, -44, -3, 13, 16, -31, 11, -3, -7
	};

	protected SSLSocketFactory sslSocketFactoryInstance() {

		try {
			// Returns null when the factory is null or anything throws; createHttpStack then falls
			// back to the User-Agent stack.
			final SSLSocketFactory factory = SecureUtility.sslSocketFactory(this.certHolder.getCert(), this.certHolder.getKeyStore());
			if (factory == null) {
				return null;
			}

			int counter = rotationIndex + 109;
			rotationCounter = counter % 128;

			return factory;
		}
		catch (Throwable t) {
			decodeString((byte) encodedBytes[7], 365, (byte) encodedBytes[372]);
		}

		return null;
	}

	protected HttpStack createHttpStack(final Context context) {
		try {
			HttpStack baseHttpStack = null;

			if (this.certHolder != null) {

				int counter = rotationIndex + 115;
				rotationCounter = counter % 128;

				final SSLSocketFactory factory = sslSocketFactoryInstance();

				if (factory != null) {
					// HurlStack with no URL rewriter. This path does not set the custom
					// User-Agent.
					baseHttpStack = new HurlStack(null, factory);

					counter = rotationCounter + 5;
					rotationIndex = counter % 128;

					return baseHttpStack;
				}
			}

			int counter = rotationCounter + 71;
			rotationIndex = counter % 128;

			// The base user agent, used as is when the reflective lookup below does not resolve.
			String userAgent = decodeString((byte) 51, 316, (byte) encodedBytes[5]);

			if (counter % 2 == 0) {
				int nextCounter = rotationCounter + 87;
				rotationIndex = nextCounter % 128;
			}

			// values looked up reflectively on the context; a NameNotFoundException keeps the base user agent
			String contextText = null;
			Object lookupResult = null;
			boolean resolved = false;
			try {
				final byte classKey = (byte) encodedBytes[301];
				final short contextClassIndex = (short) encodedBytes[36];

				// Three reflective calls: a String read from the context, a helper object read
				// from the context, then a (String, int) method on the helper called with that
				// string and 0.
				contextText = (String) Class.forName(decodeString(classKey, contextClassIndex, (byte) (contextClassIndex & 0x16)))
						.getMethod(decodeString((byte) encodedBytes[15], 406, (byte) encodedBytes[44]))
						.invoke(context);

				final Object contextHelper = Class.forName(decodeString(classKey, contextClassIndex, (byte) (contextClassIndex & 0x16)))
						.getMethod(decodeString((byte) encodedBytes[15], 390, (byte) encodedBytes[28]))
						.invoke(context);

				final short helperClassIndex = (short) encodedBytes[235];
				lookupResult = Class.forName(decodeString(classKey, helperClassIndex, (byte) (helperClassIndex & 0xe8)))
						.getMethod(decodeString((byte) encodedBytes[15], 266, (byte) encodedBytes[44]), String.class, int.class)
						.invoke(contextHelper, contextText, 0);

				resolved = true;
			}
			catch (Throwable t) {
				try {
					// Unwraps the cause thrown by Method.invoke. Only NameNotFoundException is
					// absorbed, leaving resolved false; any other cause reaches the outer catch
					// and is rethrown.
					throw t.getCause();
				}
				catch (PackageManager.NameNotFoundException ignored) {
					resolved = false;
				}
			}

			if (resolved) {
				final String middlePart = decodeString((byte) encodedBytes[102], 316, (byte) encodedBytes[27]);
				final Class<?> resultClass = Class.forName(decodeString((byte) encodedBytes[301], 107, (byte) encodedBytes[30]));
				final byte fieldKey = (byte) encodedBytes[27];
				// Result is the context string, then a decoded middle part, then an int field read
				// from the lookup result.
				userAgent = contextText + middlePart
						+ resultClass.getField(decodeString(fieldKey, (short) (fieldKey | 0x132), (byte) encodedBytes[5])).getInt(lookupResult);
			}

			// AndroidHttpClient is gone from API 23 on (android-all 15 lacks it): HurlStack with the same User-Agent.
			final String agent = userAgent;
			// Sets the User-Agent header on every connection this stack opens.
			baseHttpStack = new HurlStack() {
				@Override
				protected java.net.HttpURLConnection createConnection(java.net.URL url) throws java.io.IOException {
					java.net.HttpURLConnection connection = super.createConnection(url);
					connection.setRequestProperty("User-Agent", agent);
					return connection;
				}
			};

			return baseHttpStack;
		}
		catch (Throwable undeclared) {
			// Throws the original throwable unchanged, including checked ones such as
			// ClassNotFoundException from Class.forName. The throw keyword satisfies the
			// compiler's flow analysis.
			throw rethrow(undeclared);
		}
	}

	protected ICallback<Exception> getNetworkErrorCallback() {
		return null;
	}

	/**
	 * Builds lastIndex + 1 bytes. The first byte is 118 - seed, and each later byte subtracts the
	 * next table entry, starting at encodedBytes[offset + 5]. For example, seed 10, offset 0 and
	 * lastIndex 1 give 108, then 108 - encodedBytes[5]. A negative length makes the array
	 * allocation throw. Each call also overwrites rotationIndex.
	 */
	private static String decodeString(byte seed, int offset, short lastIndex) {
		final int length = lastIndex + 1;
		final byte[] result = new byte[length];
		int position = offset + 4;
		int current = 118 - seed;
		int index = 0;
		while (true) {
			result[index++] = (byte) current;
			position++;
			if (index == length) {
				// The hibyte-0 String constructor maps each byte b to the char b & 0xFF. intern
				// returns the canonical instance for equal contents.
				return new String(result, 0).intern();
			}
			current -= encodedBytes[position];
			rotationIndex = (rotationCounter + 123) % 128;
			rotationIndex = (rotationCounter + 91) % 128;
		}
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		// The cast to T is erased, so it never throws ClassCastException, and checked throwables
		// pass without a throws clause.
		throw (T) thrown;
	}
}
