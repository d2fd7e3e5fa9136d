/*
 * Delivers throwables to one registered ICaughtExceptionHandler on a dedicated background thread.
 * The first setCaughtExceptionHandler call starts that thread, and once its looper is prepared a
 * Handler is bound to it and to messageCallback. handleException wraps the throwable in a Message,
 * and messageCallback later passes it to the current handler on that thread.
 */
package com.selnofen.core.Exceptions;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class CaughtExceptionManager {

	/**
	 * Sets the caught exception handler.
	 *
	 * @param handler
	 *            the new caught exception handler
	 */
	public static synchronized void setCaughtExceptionHandler(
			ICaughtExceptionHandler handler) {
		// The thread is created at most once; later calls only swap the registered handler.
		if (handlerThread == null) {
			handlerThread = new HandlerThread(decodeString(
					(byte) (encodedStrings[48] - 1), (byte) (encodedStrings[48] - 1), (byte) encodedStrings[17]).intern()) {
				@Override
				protected final void onLooperPrepared() {
					super.onLooperPrepared();
					callbackHandler = new Handler(handlerThread.getLooper(),
							messageCallback);
				}
			};
			handlerThread.start();
		}
		CaughtExceptionManager.handler = handler;
	}

	/**
	 * Handle exception.
	 *
	 * @param ex
	 *            the exception to forward to the handler
	 */
	public static synchronized void handleException(final Throwable ex) {
		// Throwables are dropped if no handler is registered or the worker looper has not yet
		// created callbackHandler.
		if (handler != null && callbackHandler != null) {
			try {
				Message message = Message.obtain();
				message.obj = ex;
				callbackHandler.sendMessage(message);
			} catch (Throwable ex1) {
				// A failure while posting is caught here, so reporting never throws back to the
				// caller.
				decodeString( (byte) (encodedStrings[48] - 1), (byte) encodedStrings[48], (byte) -encodedStrings[32]).intern();
			}
		}
	}

	private static Handler callbackHandler;
	private static HandlerThread handlerThread;

	private static ICaughtExceptionHandler handler;
	private static Handler.Callback messageCallback = new Handler.Callback() {
		@Override
		public final boolean handleMessage(Message msg) {
			// A null payload returns false, so the Handler treats the message as unhandled.
			if (msg.obj != null) {
				Throwable ex = (Throwable) msg.obj;
				handler.handleException(ex);
				return true;
			}
			return false;
		}
	};
	private static final byte[] encodedStrings = new byte[] {26, -117, -42, 39, -59, -18, -2, 54, -68, -46, -4, -18, -22, 68, -50, -45, -35, -1, -16, -27, 69, -52, -66, 6, -17, -26, -19, -4, -21, -14, 63, -55, -40, -28, -5, -23, -8, -28, 67, -67, -35, -25, -2, -11, -18, -59, -18, -2, 1, -46, -4, -18, -22};

	/**
	 * Decodes a string from the encoded byte table.
	 */
	private static String decodeString(byte valueKey, byte lengthKey, byte offsetKey) {
		byte[] rawBytes = encodedStrings;
		// Each output byte after the first is the previous one minus the next table byte minus 15.
		int length = 42 - lengthKey * 33;
		int value = 67 - valueKey * 4;
		int index = offsetKey + 4;
		byte[] decodeResult = new byte[length];
		int position = -1;
		int last = length - 1;
		while (true) {
			position++;
			decodeResult[position] = (byte) value;
			index++;
			if (position == last) {
				break;
			}
			byte rawByte = rawBytes[index];
			value = value - rawByte - 15;
		}
		return new String(decodeResult,0);
	}
}
