/*
 * Caches the list of .ttf files found under the zitiguanjia folder on external storage, behind one
 * lazily created shared instance. getFileList rescans the disk only when the list is empty or
 * taggedAsNeedRefresh has been called, then clears the flag. Otherwise it returns the cached list.
 */
package com.torberio.font.utils;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;

/**
 * 字体数据模型，对文件读取做缓冲
 */
public class FontFileModel {

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully
     * constructed instance.
     */
    private static volatile FontFileModel _instance;

    public static FontFileModel getInstance() {
        if (_instance == null) {
            synchronized (FontFileModel.class) {
                if (_instance == null) {
                    _instance = new FontFileModel();
                }
            }
        }
        return _instance;
    }

    private boolean isNeedRefresh = true;

    private List<File> fileList;

    private FontFileModel() {
        this.fileList = new ArrayList<File>();
    }

    public void taggedAsNeedRefresh() {
        this.isNeedRefresh = true;
    }

    public boolean needRefresh() {
        return isNeedRefresh;
    }

    public synchronized List<File> getFileList() {
        // When a scan finds no fonts, the list stays empty, so every later call rescans.
        if (fileList.isEmpty() || isNeedRefresh) {
            fileList.clear();
            File rootFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/zitiguanjia");

            if (!rootFile.exists()) {
                // A missing folder is created so that listFiles has a directory to scan.
                rootFile.mkdirs();
            }

            SuffixFileFilter sf = new SuffixFileFilter("ttf", IOCase.INSENSITIVE);
            // TrueFileFilter as the directory filter makes the scan recurse into every subfolder,
            // and the suffix match ignores case, so Font.TTF counts.
            Collection<File> fs = org.apache.commons.io.FileUtils.listFiles(rootFile, sf, TrueFileFilter.INSTANCE);
            for (Iterator<File> tmp = fs.iterator(); tmp.hasNext();) {
                File file = tmp.next();
                // Names starting with a dot are skipped, so a hidden file such as .cache.ttf is
                // left out.
                if (file.getName().charAt(0) != '.') {
                    fileList.add(file);
                }
            }
        }
        isNeedRefresh = false;
        // The returned object is the cached list itself, which the next rescan clears and refills.
        return fileList;
    }

}
