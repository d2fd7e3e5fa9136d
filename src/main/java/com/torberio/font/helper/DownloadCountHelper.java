/*
 * Two methods share one cache file of font ids. cacheDownload appends an id on a background
 * AsyncTask. sendDownloadCountIfNeeded posts the file's text as the "data" parameter and, on
 * success, trims the ids it sent. Both read-modify-write steps hold LOCK. Ids are only ever
 * appended at the end, so trimming can treat the sent batch as the front of the current array.
 */
package com.torberio.font.helper;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.torberio.font.data.FontConstants;
import com.torberio.font.data.FontUrlConstants;
import com.torberio.font.data.bean.Font;
import com.torberio.font.utils.FileUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps downloaded font ids as a JSON array in a cache file and uploads the whole batch. The sent
 * ids are removed from the file only when the server answers error_code 0.
 */
public class DownloadCountHelper {

    private static final Object LOCK = new Object();

    /**
     * Returns the raw file text; an empty result means there is nothing cached.
     */
    private static String getCache(){
        return FileUtils.getStrFromFile(FontConstants.FONT_DOWNLOAD_COUNT_CACHE_PATH);
    }

    public static void cacheDownload(final Font font){
        // A font without an id number is not counted.
        if(font == null || font.getFontIdNo() == null){
            return;
        }
        // The cache is read, updated and written in the background while holding LOCK.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                synchronized (LOCK) {
                    String cache = getCache();
                    JSONArray jsonArray = null;
                    // A missing or empty file starts a new array.
                    if(TextUtils.isEmpty(cache)){
                        jsonArray = new JSONArray();
                    }else{
                        try {
                            jsonArray = new JSONArray(cache);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // If the stored text is not valid JSON, jsonArray stays null, so this id is
                    // dropped and the file is left as it was.
                    if(jsonArray!= null){
                        jsonArray.put(font.getFontIdNo());
                        final String result = jsonArray.toString();
                        FileUtils.saveStringFile(result, FontConstants.FONT_DOWNLOAD_COUNT_CACHE_PATH);
                    }
                }
                return null;
            }
        }.execute();
    }

    public static void sendDownloadCountIfNeeded(){
        // Read outside LOCK; this snapshot is both what is sent and what the reply handler
        // compares against.
        final String cache = getCache();
        if(TextUtils.isEmpty(cache)){
            return;
        }
        OkHttpUtils.post().url(FontUrlConstants.FONT_DOWNLOAD_COUNT).addParams("data", cache).build().execute(new StringCallback() {
            // A failed request leaves the file untouched, so the same ids are sent again on the
            // next call.
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                if(!TextUtils.isEmpty(response)){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // optInt returns 0 when the field is missing, so a reply without
                        // error_code also clears the sent ids.
                        int code = jsonObject.optInt("error_code");
                        if(code == 0){
                            synchronized (LOCK) {
                                File file = new File(FontConstants.FONT_DOWNLOAD_COUNT_CACHE_PATH);
                                String current = getCache();
                                JSONArray remaining = new JSONArray();
                                // Example: sent [5,7], and meanwhile cacheDownload appended 9,
                                // giving [5,7,9]; the loop starts at index 2 and keeps [9]. If the
                                // file is unchanged or empty, nothing remains and the file is
                                // deleted.
                                if(!TextUtils.isEmpty(current) && !current.equals(cache)){
                                    JSONArray rest = new JSONArray(current);
                                    // A cache that became invalid JSON throws here, is caught
                                    // below, and leaves the file as it is.
                                    for(int i = new JSONArray(cache).length(); i < rest.length(); i++){
                                        remaining.put(rest.get(i));
                                    }
                                }
                                if(remaining.length() == 0){
                                    FileUtils.deleteFile(file);
                                }else{
                                    FileUtils.saveStringFile(remaining.toString(), FontConstants.FONT_DOWNLOAD_COUNT_CACHE_PATH);
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }
}
