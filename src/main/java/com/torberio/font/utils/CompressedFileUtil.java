/*
 * Writes a file or a whole directory tree at sourcePath into a new zip archive at
 * directory/fileName, first creating the directory and the archive file if they are missing.
 * compressedFile opens one ZipOutputStream and hands it to createCompressedFile, which recurses
 * through folders and streams each file's bytes under an entry named by its path inside the
 * archive. The outer finally closes the stream only once the whole tree has been written.
 */
package com.torberio.font.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * 压缩文件工具类
 *
 */
public class CompressedFileUtil {

    public void compressedFile(String sourcePath, String directory, String fileName) throws Exception {
        File sourceFile = new File(sourcePath);
        File file = new File(directory);
        if (!file.exists()) {
            file.mkdirs();
        }
        File targetFile = new File(directory + "/" + fileName);
        if (!targetFile.exists()) {
            targetFile.createNewFile();
        }

        // The file stream is wrapped instead of closed on its own, so closing zipOutputStream in
        // the finally also flushes the buffer and closes the file; a single source file becomes
        // one entry under its own name, while a folder starts from an empty prefix.
        FileOutputStream outputStream = new FileOutputStream(targetFile);
        ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(
                outputStream));
        try {
            createCompressedFile(zipOutputStream, sourceFile,
                    sourceFile.isFile() ? sourceFile.getName() : "");
        } finally {
            zipOutputStream.close();
        }
    }

    /**
     * 根据压缩包中的文件路径，判断是文件还是文件夹，并分别将它们压缩到zip包里面
     */
    public void createCompressedFile(ZipOutputStream zipOutputSteam, File file, String dir)
            throws Exception {
        /* 如果当前的是文件，则直接压缩 */
        if (file.isFile()) {
            /* 将文件按指定方法进行压缩 */
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(file);
                // The entry has to be opened before any write, because ZipOutputStream writes
                // bytes into the current entry, and the next putNextEntry closes it.
                zipOutputSteam.putNextEntry(new ZipEntry(dir));
                int length = 0;
                byte[] buffer = new byte[4096];
                while ((length = fileInputStream.read(buffer)) > 0) {
                    zipOutputSteam.write(buffer, 0, length);
                }
                fileInputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                IOUtils.closeQuietly(fileInputStream);
                throw e;
            } finally {
                IOUtils.closeQuietly(fileInputStream);
            }
        } else {
            /* 文件夹 */
            File fileList[] = file.listFiles();
            zipOutputSteam.putNextEntry(new ZipEntry(dir + "/"));
            /* 子文件和递归 */
            String prefix = dir.length() == 0 ? "" : dir + "/";
            for (int i = 0; i < fileList.length; i++) {
                createCompressedFile(zipOutputSteam, fileList[i],
                        prefix + fileList[i].getName());
            }
        }
    }

}
