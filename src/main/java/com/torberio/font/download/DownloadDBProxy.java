/*
 * Lazily opens one shared writable handle to the download database, which DownloadSQLHelper uses
 * for its reads and writes. close drops the handle so the next call reopens it.
 */
package com.torberio.font.download;

import android.database.sqlite.SQLiteDatabase;

import com.torberio.font.FontApp;
import com.torberio.font.utils.LOG;

public class DownloadDBProxy {
	private volatile static SQLiteDatabase INSTANCE;

	public static SQLiteDatabase getDatabase() {
		// Double-checked locking: the volatile field lets other threads see the fully assigned
		// handle.
		if (INSTANCE == null) {
			synchronized (DownloadDBProxy.class) {
				if (INSTANCE == null) {
					DownloadDBHelper helper = new DownloadDBHelper(FontApp.getAppContext());
					INSTANCE = helper.getWritableDatabase();
				}
			}
		}
		return INSTANCE;
	}

	public synchronized static void init() {
		try {
			getDatabase();
		} catch (Exception e) {
			LOG.e(e.getMessage());
		}
	}

    public static void close() {
        if (INSTANCE != null) {
            INSTANCE.close();
            INSTANCE = null;
        }
    }
}
