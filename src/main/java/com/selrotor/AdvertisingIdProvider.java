package com.selrotor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Asks the Google Play services' advertising id service for the id. Throws where the services are
 * missing or do not answer.
 */
final class AdvertisingIdProvider
{
	private static final String SERVICES_PACKAGE = "com.google.android.gms";
	private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
	private static final String SERVICE_INTERFACE = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
	private static final int TRANSACTION_GET_ID = 1;
	private static final int TRANSACTION_IS_LIMITED = 2;
	private static final long BIND_TIMEOUT_SECONDS = 10;

	private AdvertisingIdProvider()
	{
	}

	/**
	 * Blocks while the service answers, so it must not run on the main thread.
	 */
	static AdvertisingInfo getInfo(final Context context) throws Exception
	{
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			throw new IllegalStateException();
		}
		// Throws NameNotFoundException when the Play services are not installed.
		context.getPackageManager().getPackageInfo(SERVICES_PACKAGE, 0);

		final BlockingQueue<IBinder> binders = new LinkedBlockingQueue<IBinder>(1);
		final ServiceConnection connection = new ServiceConnection()
		{
			@Override
			public void onServiceConnected(final ComponentName name, final IBinder service)
			{
				binders.offer(service);
			}

			@Override
			public void onServiceDisconnected(final ComponentName name)
			{
			}
		};
		final Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICES_PACKAGE);
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE))
		{
			throw new IOException(SERVICE_ACTION);
		}
		try
		{
			final IBinder binder = binders.poll(BIND_TIMEOUT_SECONDS, TimeUnit.SECONDS);
			if (binder == null)
			{
				throw new TimeoutException(SERVICE_ACTION);
			}
			return new AdvertisingInfo((String) call(binder, TRANSACTION_GET_ID),
				(Boolean) call(binder, TRANSACTION_IS_LIMITED));
		}
		finally
		{
			context.unbindService(connection);
		}
	}

	// Both calls take the interface token; the limit query also takes its default, true. The id
	// query answers a string, the limit query an int flag.
	private static Object call(final IBinder binder, final int code) throws RemoteException
	{
		final Parcel data = Parcel.obtain();
		final Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken(SERVICE_INTERFACE);
			if (code == TRANSACTION_IS_LIMITED)
			{
				data.writeInt(1);
			}
			binder.transact(code, data, reply, 0);
			reply.readException();
			return code == TRANSACTION_GET_ID ? reply.readString() : Boolean.valueOf(reply.readInt() != 0);
		}
		finally
		{
			data.recycle();
			reply.recycle();
		}
	}
}
