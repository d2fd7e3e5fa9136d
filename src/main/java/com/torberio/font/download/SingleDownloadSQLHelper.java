/*
 * Stores and reads the per-thread rows of a resumable download in one SQLite table, using the
 * database that DownloadDBProxy hands out. A download's rows are written in one batch when it
 * begins, each thread's size and status are updated as it progresses, and all rows for a url are
 * deleted together. Every method is synchronized on the single instance, so calls from different
 * download threads run one at a time.
 */
package com.torberio.font.download;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Saves each download thread's range and progress (SingleDownloadInfo) so a download resumes
 * where it stopped, also after a restart. Rows are keyed by url and thread id.
 */
class SingleDownloadSQLHelper {
    private static final String TABLE_NAME = "single_download_info";

    private static SingleDownloadSQLHelper instance;

    /**
     * The create statement for this table, for whoever builds the database; the column order here
     * is the order getInfos reads back.
     */
    public static String getCreateTableSQL() {
        return "create table " + TABLE_NAME + "(_id integer PRIMARY KEY AUTOINCREMENT, thread_id integer, "
                + "start_pos integer, end_pos integer, complete_size integer, url char, "
                + "download_status integer, local_path char)";
    }

    /**
     * Lazily creates the one instance; synchronized so two threads can't both create it.
     */
    public static synchronized SingleDownloadSQLHelper getInstance() {
        if (instance == null) {
            instance = new SingleDownloadSQLHelper();
        }
        return instance;
    }

    private SingleDownloadSQLHelper() {
    }

    /**
     * True only when at least one row exists for url; a failed query also yields false, so callers
     * see an error the same as no saved rows.
     */
    public synchronized boolean isHasInfos(String url) {
        Cursor cursor = null;
        try {
            cursor = DownloadDBProxy.getDatabase().rawQuery(
                    "select count(*) from " + TABLE_NAME + " where url=?", new String[]{url});
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * All inserts share one transaction: if any insert throws, setTransactionSuccessful is skipped
     * and endTransaction rolls back the whole batch. Rows already present for the same url and
     * thread are not replaced, so a second save adds more rows.
     */
    public synchronized void saveInfos(List<SingleDownloadInfo> infos) {
        SQLiteDatabase database = DownloadDBProxy.getDatabase();
        database.beginTransaction();
        try {
            for (SingleDownloadInfo info : infos) {
                database.execSQL("insert into " + TABLE_NAME + "(thread_id,start_pos,end_pos,complete_size,url,"
                                + "download_status,local_path) values (?,?,?,?,?,?,?)",
                        new Object[]{info.getThreadId(), info.getStartPosition(), info.getEndPosition(),
                                info.getCompleleteSize(), info.getUrl(), info.getDownloadStatus(),
                                info.getLocalPath()});
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /** The saved ranges of url, in thread order. */
    public synchronized List<SingleDownloadInfo> getInfos(String url) {
        List<SingleDownloadInfo> list = new ArrayList<SingleDownloadInfo>();
        Cursor cursor = null;
        try {
            // Columns are selected in the order of the SingleDownloadInfo constructor's arguments;
            // the cursor indexes below depend on it.
            cursor = DownloadDBProxy.getDatabase().rawQuery("select thread_id,start_pos,end_pos,complete_size,url,"
                    + "download_status,local_path from " + TABLE_NAME + " where url=? order by thread_id", new String[]{url});
            // With no rows, or when the query fails, the list comes back empty.
            while (cursor.moveToNext()) {
                list.add(new SingleDownloadInfo(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2),
                        cursor.getInt(3), cursor.getString(4), cursor.getInt(5), cursor.getString(6)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /** Stores the thread's progress and status. */
    public synchronized void updateInfo(SingleDownloadInfo info) {
        // Only the size done and the status change; the start and end positions stay as saved. A
        // row matching no url and thread id is left unwritten, with no error.
        try {
            ContentValues values = new ContentValues();
            values.put("complete_size", info.getCompleleteSize());
            values.put("download_status", info.getDownloadStatus());
            DownloadDBProxy.getDatabase().update(TABLE_NAME, values, "url=? and thread_id=?",
                    new String[]{info.getUrl(), String.valueOf(info.getThreadId())});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every thread's row for url, typically once the download is done or dropped.
     */
    public synchronized void delete(String url) {
        try {
            DownloadDBProxy.getDatabase().delete(TABLE_NAME, "url=?", new String[]{url});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
