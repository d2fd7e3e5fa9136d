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
 * Keeps downloaded font ids as a JSON array in a cache file and uploads the whole batch. The file
 * is deleted only when the server answers error_code 0.
 */
public class DownloadCountHelper {

    private static String getCache(){
        return FileUtils.getStrFromFile(FontConstants.FONT_DOWNLOAD_COUNT_CACHE_PATH);
    }

    public static void cacheDownload(Font font){
        if(font == null || font.getFontIdNo() == null){
            return;
        }
        String cache = getCache();
        JSONArray jsonArray = null;
        if(TextUtils.isEmpty(cache)){
            jsonArray = new JSONArray();
        }else{
            try {
                // If the cache can't be parsed, jsonArray stays null, so this download isn't
                // recorded and the file isn't overwritten.
                jsonArray = new JSONArray(cache);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(jsonArray!= null){
            // Duplicates are kept: two downloads of id "a" give ["a","a"].
            jsonArray.put(font.getFontIdNo());
            final String result = jsonArray.toString();
            // The cache is read on the calling thread; only the write runs in the background.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    FileUtils.saveStringFile(result, FontConstants.FONT_DOWNLOAD_COUNT_CACHE_PATH);
                    return null;
                }
            }.execute();
        }
    }

    public static void sendDownloadCountIfNeeded(){
        String cache = getCache();
        if(TextUtils.isEmpty(cache)){
            return;
        }
        OkHttpUtils.post().url(FontUrlConstants.FONT_DOWNLOAD_COUNT).addParams("data", cache).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                if(!TextUtils.isEmpty(response)){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // optInt returns 0 when the field is missing, so a reply without
                        // error_code also deletes the cache.
                        int code = jsonObject.optInt("error_code");
                        if(code == 0){
                            File file = new File(FontConstants.FONT_DOWNLOAD_COUNT_CACHE_PATH);
                            FileUtils.deleteFile(file);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }
}
