package com.selnofen.core.util;

/**
 * Holds a byte array as a cache value.
 */
public class ByteArrayWrapper {

	private final byte[] bytes;

	public ByteArrayWrapper(byte[] bytes) {
		this.bytes = bytes;
	}

	public byte[] getBytes() {
		return bytes;
	}
}
