package com.selnofen.core.util;

/**
 * Turns objects into bytes and back.
 */
public interface ISerialize<T> {

	byte[] toBytes(T obj) throws NullPointerException;

	T fromBytes(byte[] buffer) throws NullPointerException;
}
