package com.selnofen.core.util;

/**
 * The platform LRU cache, with a way to drop every entry.
 */
public class LruCache<K, V> extends android.util.LruCache<K, V> {

	public LruCache(int maxSize) {
		super(maxSize);
	}

	/**
	 * Evicts all entries.
	 */
	public void clearAll() {
		evictAll();
	}
}
