/*
 * Resolves the app's working folders, preferring font/<dirName> on external storage when storage
 * is mounted and the write-storage permission is held, and otherwise falling back to the internal
 * cache directory. The folder getters all go through getStorageDirectory with their own sub-name,
 * and getExternalTypeDir creates the folder plus a .nomedia marker on first use. It also returns
 * the public Pictures folder, reports free space in whole megabytes and deletes folder trees
 * recursively; cleanCache uses that to empty the lottery and share folders.
 */
package com.torberio.font.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.IOException;

public class StorageUtil {

    private static final String STORAGE_DIR_NAME = "font";
    private static final String CACHE_DIR_NAME = "font-resources";
    private static final String API_DIR_NAME = "font-api-resources";
    /**
     * Nested path, so the images folder sits inside font-resources and mkdirs creates both levels.
     */
    private static final String IMAGECACHE_DIR_NAME = "font-resources/font-images";
    private static final String LOTTERY_DIR_NAME = "lottery";
    private static final String SHARE_DIR_NAME = "share";
    private static final String EXTERNAL_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";

    private StorageUtil() {}

    public static void cleanCache(Context context) {
        deleteDir(getLotteryDirectory(context));
        deleteDir(getShareDirectory(context));
    }

    public static File getCacheDirectory(Context context) {
        return getStorageDirectory(context, CACHE_DIR_NAME);
    }

    public static File getAPICacheDirectory(Context context) {
        return getStorageDirectory(context, API_DIR_NAME);
    }

    @Deprecated
    public static File getOldCacheDirectory(Context context) {
        return getStorageDirectory(context, "cache");
    }

    public static File getImageCacheDirectory(Context context) {
        return getStorageDirectory(context, IMAGECACHE_DIR_NAME);
    }

    public static File getLotteryDirectory(Context context) {
        return getStorageDirectory(context, LOTTERY_DIR_NAME);
    }

    public static File getShareDirectory(Context context) {
        return getStorageDirectory(context, SHARE_DIR_NAME);
    }

    public static File getPublicPictureStorage() {
        File picturesDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!picturesDir.exists()) {
            picturesDir.mkdirs();
        }

        return picturesDir;
    }

    private static File getStorageDirectory(Context context, String dirName) {
        File directory = null;
        // Both checks must pass; a mounted card without the permission still falls through to
        // internal storage.
        if (isExternalStorageWritable()
                && hasExternalStoragePermission(context)) {
            directory = getExternalTypeDir(dirName);
        }
        // Also reached when the external folder can't be created; the internal cache directory is
        // returned as is, without dirName appended.
        if (directory == null) {
            directory = context.getCacheDir();
        }
        if (directory == null) {
            // Last resort, with dirName appended: package p and share give /data/data/p/share/.
            String cacheDirPath = "/data/data/" + context.getPackageName() + "/" + dirName + "/";
            LOG.w("Can't define system cache directory!" + cacheDirPath
                    + "  will be used.");
            directory = new File(cacheDirPath);
        }
        return directory;
    }

    private static File getExternalTypeDir(String dirName) {
        File appCacheDir = new File(new File(
                Environment.getExternalStorageDirectory(), STORAGE_DIR_NAME),
                dirName);
        // The .nomedia marker is only written when the folder is first created; an existing folder
        // is returned untouched.
        if (!appCacheDir.exists()) {
            if (!appCacheDir.mkdirs()) {
                LOG.w("Unable to create external cache directory");
                // null tells getStorageDirectory to fall back to internal storage.
                return null;
            }
            try {
                // The .nomedia file asks media scanners to skip this folder; failing to create it
                // is logged, but the folder is still returned.
                new File(appCacheDir, ".nomedia").createNewFile();
            } catch (IOException e) {
                LOG.e("Can't create \".nomedia\" file in application external cache directory");
            }
        }
        return appCacheDir;
    }

    private static boolean hasExternalStoragePermission(Context context) {
        int perm = context
                .checkCallingOrSelfPermission(EXTERNAL_STORAGE_PERMISSION);
        return perm == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean isExternalStorageWritable() {
        // Any exception while reading the state counts as not writable.
        try {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public static long analyse(File file) {
        // File.getFreeSpace is used above FROYO; older versions compute free space from StatFs
        // blocks.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            return bytesToMB(file.getFreeSpace());
        } else {
            if (!file.exists()) {
                return 0l;
            }
            StatFs stats = new StatFs(file.getPath());
            // The cast widens before multiplying so large block counts don't overflow int
            // arithmetic; 4096-byte blocks times 262144 free blocks is 1073741824 bytes, which
            // gives 1024 MB.
            return bytesToMB((long) stats.getBlockSize() * stats.getAvailableBlocks());
        }
    }

    private static long bytesToMB(long bytes) {
        // Integer division truncates: 1572864 bytes (1.5 MB) gives 1.
        return bytes / (1024 * 1024);
    }

    public static void deleteDir(File cacheDir) {
        if (cacheDir == null) {
            return;
        }
        try {
            if (cacheDir.exists() && cacheDir.isDirectory()) {
                File[] files = cacheDir.listFiles();
                if (files.length > 0) {
                    for (File f : files) {
                        deleteDir(f);
                    }
                }
                // Listed again after the recursion, so the folder is removed only when every child
                // was actually deleted.
                if (cacheDir.listFiles().length == 0) {
                    cacheDir.delete();
                }
            } else if (cacheDir.isFile()) {
                cacheDir.delete();
            }
        } catch (Exception e) {
            // Errors are printed and swallowed, so callers get no signal that deletion stopped.
            e.printStackTrace();
        }
    }

}
