/*
 * Stores one row per download: its URL, the simple class name of the attached object, that object
 * as Gson JSON, and the save path. DownloadManager.restartDownload rebuilds downloads from these
 * rows. All access uses DownloadDBProxy's shared handle and locks on the single instance.
 */
package com.torberio.font.download;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.torberio.font.data.bean.RecommendFont;
import com.torberio.font.data.bean.SupportSoftware;
import com.torberio.font.data.model.LocalAds;

import java.util.ArrayList;
import java.util.List;

class DownloadSQLHelper {

    private static DownloadSQLHelper instance;
    private static final String DOWNLOAD_TABLE_NAME = "load_download_info";

    public static String getCreateTableSQL() {
        // Column positions 0 _id, 1 url, 2 class_name, 3 object, 4 local_path are read by index in
        // getDownloadInfos, so reordering columns breaks loading.
        return "create table " + DOWNLOAD_TABLE_NAME + "(_id integer PRIMARY KEY AUTOINCREMENT, url char,class_name char,object text,local_path)";
    }

    public static String getDestroyTableSQL() {
        return "DROP TABLE IF EXISTS " + DOWNLOAD_TABLE_NAME;
    }

    public static synchronized DownloadSQLHelper getInstance() {
        if (instance == null) {
            synchronized (DownloadSQLHelper.class) {
                if (instance == null) {
                    instance = new DownloadSQLHelper();
                }
            }
        }
        return instance;
    }

    /**
     * DB 获取数据
     * 
     * @return List<DownloadInfo>
     */
    public List<DownloadInfo> getDownloadInfos() {
        synchronized (this) {
            List<DownloadInfo> mDownList = new ArrayList<DownloadInfo>();
            try {
                SQLiteDatabase database = DownloadDBProxy.getDatabase();
                String sql = String.format("select * from %s", DOWNLOAD_TABLE_NAME);
                Cursor cursor = database.rawQuery(sql, null);
                try {
                while (cursor != null && cursor.moveToNext()) {
                    // Only url and local_path feed the DownloadInfo constructor; its other
                    // arguments are passed -1.
                    DownloadInfo data = new DownloadInfo(-1, -1, cursor.getString(1), cursor.getString(4), -1);
                    Gson gson = new Gson();
                    Class clazz = null;
                    // Only the three known simple names are restored. Rows saved without an
                    // object, or naming any other class, are skipped.
                    if (LocalAds.class.getSimpleName().equals(cursor.getString(2))) {
                        clazz = LocalAds.class;
                    } else if (SupportSoftware.class.getSimpleName().equals(cursor.getString(2))) {
                        clazz = SupportSoftware.class;
                    } else if (RecommendFont.class.getSimpleName().equals(cursor.getString(2))) {
                        clazz = RecommendFont.class;
                    }

                    if (clazz != null) {
                        data.setDownloadObj(gson.fromJson(cursor.getString(3), clazz));
                        mDownList.add(data);
                    }
                }
                } finally {
                if (cursor != null)
                    cursor.close();
                }

            } catch (Exception e) {
            }
            return mDownList;
        }
    }

    private DownloadSQLHelper() {
    }

    /**
     * 删除数据
     * 
     * @param key
     *            void
     */
    public void delete(String key) {
        synchronized (this) {
            SQLiteDatabase database = DownloadDBProxy.getDatabase();
            try {
                database.beginTransaction();
                // Removes every row with that URL; several can exist because saveInfo always
                // inserts.
                database.delete(DOWNLOAD_TABLE_NAME, "url=?", new String[] { key });
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
        }
    }

    public void saveInfo(DownloadInfo fontDownloadObj) {
        synchronized (this) {
            SQLiteDatabase database = DownloadDBProxy.getDatabase();
            database.beginTransaction();
            String sql = String.format("insert into %s(url,class_name,object,local_path) values (?,?,?,?)", DOWNLOAD_TABLE_NAME);
            // The class name and object stay empty when the download has no object.
            Object[] params = new String[] { fontDownloadObj.getUrlStr(), "", "", fontDownloadObj.getSavePath() };
            try {
                if (fontDownloadObj.getDownloadObj() != null) {
                    Class clazz = fontDownloadObj.getDownloadObj().getClass();
                    params[1] = clazz.getSimpleName();
                    params[2] = new Gson().toJson(fontDownloadObj.getDownloadObj());
                }
            } catch (StackOverflowError e) {
                e.printStackTrace();
            }
            // If the insert throws, the success mark is skipped and endTransaction rolls back.
            try {
                database.execSQL(sql, params);
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            }
            database.endTransaction();
        }
    }
}
