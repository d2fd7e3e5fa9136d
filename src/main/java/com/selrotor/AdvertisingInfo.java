package com.selrotor;

/**
 * The advertising id of the device and whether the user limits ad tracking.
 */
final class AdvertisingInfo
{
	final String advertisingId;
	final boolean limitAdTrackingEnabled;

	AdvertisingInfo(final String advertisingId, final boolean limitAdTrackingEnabled)
	{
		this.advertisingId = advertisingId;
		this.limitAdTrackingEnabled = limitAdTrackingEnabled;
	}
}
