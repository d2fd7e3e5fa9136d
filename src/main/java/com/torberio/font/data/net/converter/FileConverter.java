/*
 * Turns a downloaded response body into a file on disk, choosing the target path from the
 * progress-tracking body wrapped inside it. getSaveFilePath reaches that wrapped body by
 * reflection, reads its save path and file name, and fills in defaults when they are missing.
 * FileUtils then writes the bytes there.
 */
package com.torberio.font.data.net.converter;

import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.torberio.font.data.net.converter.body.ProgressResponseBody;
import com.torberio.font.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class FileConverter implements Converter<ResponseBody, File> {
    /**
     * Header name under which FontDownloadService sends the save path.
     */
    public static final String SAVE_PATH = "savePath2016050433191";

    static final FileConverter INSTANCE = new FileConverter();
    @Override
    public File convert(ResponseBody value) throws IOException {
        return FileUtils.writeResponseBodyToDisk(value, getSaveFilePath(value));
    }

    @Nullable
    private String getSaveFilePath(ResponseBody value) {
        String savePath = null;
        String fileName = null;
        try {
            // Reads a field named delegate on the body's runtime class; if it is missing or not a
            // ProgressResponseBody, path and name stay null and the defaults below apply.
            Field field = value.getClass().getDeclaredField("delegate");
            field.setAccessible(true);
            ResponseBody delegate = (ResponseBody) field.get(value);
            if(delegate instanceof ProgressResponseBody) {
                ProgressResponseBody progressResponseBody = (ProgressResponseBody) delegate;
                savePath = progressResponseBody.getSavePath();
                fileName = progressResponseBody.getFileName();
            }

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        if(TextUtils.isEmpty(fileName)) {
            // Fallback name from the clock, in the form <milliseconds>.tmp.
            fileName = System.currentTimeMillis() + ".tmp";
        }

        // An existing directory gets the file name appended, e.g. "/sdcard/fonts" with "a.ttf"
        // gives "/sdcard/fonts/a.ttf". Any other non-empty path is used unchanged. An empty one
        // becomes the external storage root plus the file name.
        if(!TextUtils.isEmpty(savePath) && new File(savePath).isDirectory()) {
            savePath = savePath + File.separator + fileName;
        }else if(TextUtils.isEmpty(savePath)) {
            savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + fileName;
        }

        return savePath;
    }

}
