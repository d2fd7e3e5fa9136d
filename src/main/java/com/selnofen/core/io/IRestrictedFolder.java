package com.selnofen.core.io;

import java.io.FileNotFoundException;

/**
 * A size-limited folder of items keyed by their timestamps; the oldest items leave first.
 */
public interface IRestrictedFolder<T extends IRestrictedFolderItem> {

    String put(T item);

    String replace(T item, String equivalentKey) throws FileNotFoundException;

    String replace(T item) throws FileNotFoundException;

    T remove(String key);

    T remove(T item);

    T remove();

    boolean contains(String key);

    boolean contains(T item);

    String getOldestKey();

    String getOldestValidKey();

    T peek(String key);

    T peek();
}
