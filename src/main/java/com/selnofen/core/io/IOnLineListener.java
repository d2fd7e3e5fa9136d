package com.selnofen.core.io;

/**
 * Notified of each line a {@link StreamGobbler} reads.
 */
public interface IOnLineListener {

    void onLine(String line);
}
