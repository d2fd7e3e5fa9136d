/*
 * Opens the SQLite database that holds download records. It creates both download tables on a
 * fresh install and adds the second table when a version-1 database is upgraded.
 */
package com.torberio.font.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torberio.font.utils.LOG;

class DownloadDBHelper extends SQLiteOpenHelper {
	private static final String DOWNLOAD_DB_NAME = "download_db";
	private static final int DB_VERSION = 2;

	public DownloadDBHelper(Context context) {
		super(context, DOWNLOAD_DB_NAME, null, DB_VERSION);
	}

	public void onCreate(SQLiteDatabase db) {
		// Both tables are created in one transaction. If either statement throws, the success mark
		// is skipped and endTransaction rolls back, leaving neither table.
		db.beginTransaction();
		try {
			db.execSQL(SingleDownloadSQLHelper.getCreateTableSQL());
			db.execSQL(DownloadSQLHelper.getCreateTableSQL());
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LOG.e(e.getMessage());
		} finally {
			db.endTransaction();
		}
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion == 1 && newVersion == 2) {
			db.execSQL(DownloadSQLHelper.getCreateTableSQL());
		}
	}

}
