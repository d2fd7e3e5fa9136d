/*
 * Checks FileUtils.unzipApk, which takes the fonts out of a zip and writes them under base as the
 * given prefix plus -zh.ttf and -en.ttf. zip builds a throwaway archive in JUnit's TemporaryFolder
 * from alternating entry names and contents, and read loads a result file so the tests can compare
 * bytes.
 */
package com.torberio.font.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtilsTest {
    /**
     * TemporaryFolder is created before each test and deleted after it, so archives and outputs
     * never carry over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String zip(String... namesAndContents) throws IOException {
        File zip = tmp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Arguments come as name and content pairs, so i steps by two; for example zip("a",
            // "x", "b", "y") writes entry a holding x and entry b holding y.
            for (int i = 0; i < namesAndContents.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndContents[i]));
                out.write(namesAndContents[i + 1].getBytes("UTF-8"));
                out.closeEntry();
            }
        }
        return zip.getPath();
    }

    private byte[] read(String path) throws IOException {
        return Files.readAllBytes(new File(path).toPath());
    }

    @Test
    public void unzipApkWritesTheChineseAndTheEnglishFont() throws IOException {
        String base = tmp.getRoot() + "/fonts/";
        FileUtils.unzipApk(zip("zh.ttf", "chinese", "en.ttf", "english"), base, "10101");
        assertArrayEquals("chinese".getBytes("UTF-8"), read(base + "10101-zh.ttf"));
        assertArrayEquals("english".getBytes("UTF-8"), read(base + "10101-en.ttf"));
    }

    @Test
    public void aPackageWithOneFontServesBothAndOneWithNoneIsRefused() throws IOException {
        String base = tmp.getRoot() + "/";
        // The entry is found despite its folder and upper-case name, and with no English font its
        // bytes are written to a-en.ttf as well.
        FileUtils.unzipApk(zip("fonts/ZH.TTF", "chinese"), base, "a");
        assertArrayEquals(read(base + "a-zh.ttf"), read(base + "a-en.ttf"));
        // A lone English font fills b-zh.ttf the same way.
        FileUtils.unzipApk(zip("en.ttf", "english"), base, "b");
        assertArrayEquals("english".getBytes("UTF-8"), read(base + "b-zh.ttf"));
        try {
            // With no .ttf entry, unzipApk must throw IOException and must not leave c-zh.ttf
            // behind.
            FileUtils.unzipApk(zip("readme.txt", "no font"), base, "c");
            fail();
        } catch (IOException expected) {
            assertFalse(new File(base + "c-zh.ttf").exists());
        }
    }
}
