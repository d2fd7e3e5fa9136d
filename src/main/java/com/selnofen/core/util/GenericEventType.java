package com.selnofen.core.util;

/**
 * Connectivity events reported by {@link NetworkEventsReceiver}.
 */
public enum GenericEventType {
	ConnectedByWiFi,
	ConnectedByMobile,
	NotConnected
}
