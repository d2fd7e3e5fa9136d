package com.torberio.font.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import okhttp3.ResponseBody;

import org.apache.commons.io.IOUtils;

/**
 * File helpers: copies, folders, text files, saved objects and the zip formats of font packages.
 */
public class FileUtils {

    /**
     * Copies src to dest, creating dest's folder. Throws when src is missing or unreadable.
     */
    public static void copyFile(String src, String dest) throws IOException {
        File from = new File(src);
        if (!from.isFile()) {
            throw new IOException("no such file: " + src);
        }
        File to = new File(dest);
        createFileIfNecessary(to);
        InputStream in = new FileInputStream(from);
        try {
            writeStream(in, to);
        } finally {
            in.close();
        }
    }

    /**
     * Copies an asset file, or an asset folder with everything under it, to dest.
     */
    public static void copyFromAssets(Context context, String assetPath, String dest) throws IOException {
        String[] children = context.getAssets().list(assetPath);
        if (children != null && children.length > 0) {
            new File(dest).mkdirs();
            for (String child : children) {
                copyFromAssets(context, assetPath + "/" + child, dest + "/" + child);
            }
        } else {
            InputStream in = context.getAssets().open(assetPath);
            try {
                File to = new File(dest);
                createFileIfNecessary(to);
                writeStream(in, to);
            } finally {
                in.close();
            }
        }
    }

    /** True when path is an existing file. */
    public static boolean checkFile(String path) {
        return path != null && new File(path).isFile();
    }

    public static void checkAndCreatFolder(String path) {
        createFolderIfNecessary(new File(path));
    }

    public static void createFolderIfNecessary(File folder) {
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    /** Creates the file and its folders when missing; returns whether it exists afterwards. */
    public static boolean createFileIfNecessary(File file) throws IOException {
        if (file.exists()) {
            return true;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return file.createNewFile();
    }

    /** Deletes a file, or a folder with its contents. */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * Deletes a folder's contents and then the folder, renaming each entry first so a later file
     * of the same name is never caught by a delete still pending on some file systems.
     */
    public static void deleteFile2(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File target = new File(file.getAbsolutePath() + "." + System.currentTimeMillis());
        if (!file.renameTo(target)) {
            target = file;
        }
        deleteFile(target);
    }

    /** Bytes free on the internal data partition. */
    public static long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        try {
            StatFs stat = new StatFs(path.getPath());
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } catch (Exception e) {
            return path.getUsableSpace();
        }
    }

    /** Size of a file, or the total of every file under a folder. */
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    /** An asset as UTF-8 text, or null when it cannot be read. */
    public static String getStrFromAssets(Context context, String assetPath) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetPath);
            return IOUtils.toString(in, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    /** A file as UTF-8 text, or null when it is missing or unreadable. */
    public static String getStrFromFile(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return IOUtils.toString(in, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    /** Writes text as UTF-8, replacing the file; returns false on failure. */
    public static boolean saveStringFile(String content, String path) {
        OutputStream out = null;
        try {
            File file = new File(path);
            createFileIfNecessary(file);
            out = new FileOutputStream(file, false);
            out.write(String.valueOf(content).getBytes("UTF-8"));
            out.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    /**
     * Serializes obj into the cache folder under key; a null object removes what was saved.
     */
    public static boolean saveObject(String key, Object obj) {
        File file = objectFile(key);
        if (obj == null) {
            return deleteFile(file);
        }
        ObjectOutputStream out = null;
        try {
            createFileIfNecessary(file);
            out = new ObjectOutputStream(new FileOutputStream(file, false));
            out.writeObject(obj);
            out.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    /**
     * The object saved under key, or null when none was saved or it is not of the given class.
     */
    public static Object getObject(String key, Class<?> clazz) {
        File file = objectFile(key);
        if (!file.isFile()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
            Object obj = in.readObject();
            return clazz.isInstance(obj) ? obj : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    private static File objectFile(String key) {
        return new File(Constant.FOLDER_CACHE + MD5Generate.getMD5Pass(key) + ".obj");
    }

    /**
     * Unpacks a downloaded font package (a zip holding zh.ttf and en.ttf) into
     * basePath + name + "-zh.ttf" and "-en.ttf". Without en.ttf the Chinese font serves both;
     * without zh.ttf the English one does.
     */
    public static void unzipApk(String filePath, String basePath, String name) throws IOException {
        File zh = new File(basePath + name + "-zh.ttf");
        File en = new File(basePath + name + "-en.ttf");
        boolean gotZh = false;
        boolean gotEn = false;
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(filePath)));
        try {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                String entryName = new File(entry.getName()).getName();
                if ("zh.ttf".equalsIgnoreCase(entryName)) {
                    createFileIfNecessary(zh);
                    writeStream(zis, zh);
                    gotZh = true;
                } else if ("en.ttf".equalsIgnoreCase(entryName)) {
                    createFileIfNecessary(en);
                    writeStream(zis, en);
                    gotEn = true;
                }
            }
        } finally {
            zis.close();
        }
        if (gotZh && !gotEn) {
            copyFile(zh.getAbsolutePath(), en.getAbsolutePath());
        } else if (gotEn && !gotZh) {
            copyFile(en.getAbsolutePath(), zh.getAbsolutePath());
        } else if (!gotZh) {
            throw new IOException("font package holds neither zh.ttf nor en.ttf: " + filePath);
        }
    }

    /**
     * Writes the one .ttf entry of a thumbnail zip read from is to path.
     */
    public static void unzipTmpTTf(InputStream is, String path) throws IOException {
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
        ZipEntry entry;
        while ((entry = zis.getNextEntry()) != null) {
            if (!entry.isDirectory() && entry.getName().toLowerCase().endsWith(".ttf")) {
                File out = new File(path);
                createFileIfNecessary(out);
                writeStream(zis, out);
                return;
            }
        }
        throw new IOException("no .ttf entry in thumbnail archive for " + path);
    }

    /**
     * Zips the given files into zipPath, each at the top of the archive under its own name.
     */
    public static void zipFiles(String zipPath, String... files) throws IOException {
        File zip = new File(zipPath);
        createFolderIfNecessary(zip.getAbsoluteFile().getParentFile());
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        try {
            for (String path : Arrays.asList(files)) {
                ZipUtil.zipFile(new File(path), out, "");
            }
        } finally {
            out.close();
        }
    }

    /**
     * Saves a response body to path and returns the file.
     */
    public static File writeResponseBodyToDisk(ResponseBody body, String path) throws IOException {
        File file = new File(path);
        createFileIfNecessary(file);
        InputStream in = body.byteStream();
        try {
            writeStream(in, file);
        } finally {
            in.close();
            body.close();
        }
        return file;
    }

    /** Copies the stream into file, replacing it; the stream is left open. */
    private static void writeStream(InputStream in, File file) throws IOException {
        OutputStream out = new FileOutputStream(file, false);
        try {
            IOUtils.copy(in, out);
            out.flush();
        } finally {
            out.close();
        }
    }
}
