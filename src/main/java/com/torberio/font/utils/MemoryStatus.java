package com.torberio.font.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Storage sizes in bytes and their display text.
 */
public class MemoryStatus {

    public static boolean externalMemoryAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Total size of the internal data partition. */
    public static long getTotalInternalMemorySize() {
        return total(Environment.getDataDirectory());
    }

    /** Free space on the partition that holds the system fonts, which root installs write to. */
    public static long getFontDriMemorySize() {
        return available(new File(Constant.SYSTEM_FONT_DIR));
    }

    /**
     * Bytes as B, KB, MB or GB with at most two decimals, e.g. 1536 gives "1.5KB". The text never
     * holds a colon, since callers join two sizes with one.
     */
    public static String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("0.##");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    private static long total(File path) {
        try {
            StatFs stat = new StatFs(path.getPath());
            return stat.getBlockCountLong() * stat.getBlockSizeLong();
        } catch (Exception e) {
            return path.getTotalSpace();
        }
    }

    private static long available(File path) {
        try {
            StatFs stat = new StatFs(path.getPath());
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } catch (Exception e) {
            return path.getUsableSpace();
        }
    }
}
