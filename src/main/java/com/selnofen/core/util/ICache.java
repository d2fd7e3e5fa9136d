package com.selnofen.core.util;

/**
 * A key/value cache.
 */
public interface ICache<K, V> {

	V get(K key);

	void put(K key, V value);

	V remove(K key);

	int size();

	void clearAll();
}
