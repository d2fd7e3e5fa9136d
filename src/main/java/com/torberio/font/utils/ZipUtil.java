/*
 * Writes files and folder trees into one zip archive. zipFiles creates the target's folder if
 * needed, opens the output stream and passes each top-level item to zipFile. zipFile recurses into
 * folders with a growing path prefix and closes every entry it opens.
 */
package com.torberio.font.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

public class ZipUtil {

    /**
     * Zips the given files and folders into zipFile; each sits at the top of the archive under
     * its own name and folders keep their inner layout.
     */
    public static void zipFiles(Collection<File> resFiles, File zipFile) throws IOException {
        // Creating the folder first keeps FileOutputStream from failing when it is missing.
        File parent = zipFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
        try {
            for (File file : resFiles) {
                zipFile(file, out, "");
            }
        } finally {
            out.close();
        }
    }

    static void zipFile(File file, ZipOutputStream out, String rootPath) throws IOException {
        String name = rootPath + file.getName();
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // A folder gets its own entry ending in "/", so empty folders survive; a folder
            // "fonts" holding "a.ttf" yields "fonts/" and then "fonts/a.ttf".
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            // listFiles gives null when the folder cannot be read; only the folder's own entry is
            // written then.
            if (children != null) {
                for (File child : children) {
                    zipFile(child, out, name + "/");
                }
            }
        } else {
            out.putNextEntry(new ZipEntry(name));
            InputStream in = new FileInputStream(file);
            try {
                IOUtils.copy(in, out);
            } finally {
                in.close();
            }
            out.closeEntry();
        }
    }
}
