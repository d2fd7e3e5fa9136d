/*
 * Static helpers for download files: checking that a regular file exists, deleting, creating
 * folders and files, and copying. copyFile builds on the others, removing the target and creating
 * its parent folder before streaming bytes in 1 KB chunks.
 */
package com.torberio.font.download.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 下载文件工具类
 *
 */
public class DownloadFileUtil {

    /**
     * True only for an existing regular file; a null path, a missing path or a directory gives
     * false.
     */
    public static boolean isFileExist(String filepath) {
        boolean result = false;

        if (filepath == null) {
            return result;
        }

        File file = new File(filepath);

        if (!file.exists()) {
            return result;
        } else {
            return file.isFile();
        }
    }

    /**
     * A null path makes new File throw NullPointerException, which the catch swallows; the result
     * of delete is ignored.
     */
    public static void checkAndDelFile(String filepath) {
        try {
            File file = new File(filepath);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * folderPath must be non-null; the mkdirs result is ignored, so failure to create the folder
     * is not reported here.
     */
    public static void checkAndCreatFolder(String folderPath) {
        File folder = new File(folderPath);

        if (!folder.exists() || !folder.isDirectory()) {
            folder.mkdirs();
        }
    }

    public static void checkAndCreateFile(String filePath) throws IOException {
        File file = new File(filePath);
        checkAndCreateFile(file);
    }

    /**
     * A bare file name has a null parent, which makes checkAndCreatFolder throw
     * NullPointerException. createNewFile throws IOException if the folder could not be made.
     */
    public static void checkAndCreateFile(File file) throws IOException {
        checkAndCreatFolder(file.getParent());
        if (!file.exists()) {
            file.createNewFile();
        }
    }

    public static boolean copyFile(String oldPath, String newPath) {
        InputStream inStream = null;
        FileOutputStream fs = null;
        try {
            // The target is removed and its folder created first, so FileOutputStream opens a
            // fresh file in an existing directory.
            checkAndDelFile(newPath);
            checkAndCreatFolder(new File(newPath).getParent());

            inStream = new FileInputStream(oldPath);
            fs = new FileOutputStream(newPath);
            byte[] buffer = new byte[1024];

            int length;
            // read returns -1 at end of stream, ending the loop; a 2500-byte file is written as
            // 1024, 1024 and 452 bytes.
            while ((length = inStream.read(buffer)) > 0) {
                fs.write(buffer, 0, length);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {

            // Each stream is closed in its own try, so an error closing one does not skip closing
            // the other.
            if (inStream != null) {

                try {

                    inStream.close();

                } catch (Exception ex) {

                }

            }

            if (fs != null) {

                try {

                    fs.close();

                } catch (Exception ex) {

                }

            }
        }
    }

}
