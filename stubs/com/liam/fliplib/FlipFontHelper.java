// Stands in for the FlipFont helper library (com.liam.fliplib): builds FlipFont font packages, checks installed ones.
package com.liam.fliplib;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class FlipFontHelper {

    private static final String FOUNDATION_PACKAGE = "com.monotype.android.font.foundation";
    private static final String CUSTOM_PACKAGE_PREFIX = "com.monotype.android.font.custom";

    /** The shared foundation package name, or a custom one made from the font's file name. */
    public static String getFlipfontPackageName(String fontPath, boolean foundation) {
        if (foundation) {
            return FOUNDATION_PACKAGE;
        }
        String name = fontName(fontPath).toLowerCase(Locale.US).replaceAll("[^a-z0-9_]", "_");
        return CUSTOM_PACKAGE_PREFIX + "." + (Character.isLetter(name.charAt(0)) ? name : "f" + name);
    }

    /** Whether the foundation package is installed. */
    public static boolean hasSpecialFlipFont(Context context) {
        try {
            context.getPackageManager().getPackageInfo(FOUNDATION_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Whether the installed foundation package is signed like this app. */
    public static boolean isHiFontSameSign(Context context) {
        return context.getPackageManager().checkSignatures(context.getPackageName(), FOUNDATION_PACKAGE)
                == PackageManager.SIGNATURE_MATCH;
    }

    /** Whether the installed foundation package holds this very font file. */
    public static boolean isCurrentFont(Context context, String fontPath) {
        File font = new File(fontPath);
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(FOUNDATION_PACKAGE, 0);
            if (info.sourceDir == null || !font.isFile()) {
                return false;
            }
            try (ZipFile apk = new ZipFile(info.sourceDir)) {
                ZipEntry entry = apk.getEntry("assets/fonts/" + font.getName());
                return entry != null && entry.getSize() == font.length() && entry.getCrc() == crc(font);
            }
        } catch (PackageManager.NameNotFoundException | IOException e) {
            return false;
        }
    }

    /**
     * Writes a FlipFont package for the font: its manifest, the font under assets/fonts and the font
     * description under assets/xml. Returns the package file's path, or null when the font can't be read.
     */
    public static String generateFlipFontApk(Context context, String fontPath, boolean foundation) {
        File font = new File(fontPath);
        if (!font.isFile()) {
            return null;
        }
        String packageName = getFlipfontPackageName(fontPath, foundation);
        String name = fontName(fontPath);
        File root = context.getExternalFilesDir(null) != null ? context.getExternalFilesDir(null) : context.getFilesDir();
        File apk = new File(new File(root, "flipfont"), packageName + ".apk");
        if (!apk.getParentFile().exists() && !apk.getParentFile().mkdirs()) {
            return null;
        }
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            putText(out, "AndroidManifest.xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                    + "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                    + packageName + "\" android:versionCode=\"1\" android:versionName=\"" + escape(name) + "\">\n"
                    + "    <application android:label=\"" + escape(name) + "\" android:hasCode=\"false\" />\n"
                    + "</manifest>\n");
            putText(out, "assets/xml/" + name + ".xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                    + "<font displayname=\"" + escape(name) + "\">\n"
                    + "    <sans>\n        <file>\n            <filename>" + escape(font.getName()) + "</filename>\n"
                    + "            <droidname>DroidSans.ttf</droidname>\n        </file>\n    </sans>\n</font>\n");
            out.putNextEntry(new ZipEntry("assets/fonts/" + font.getName()));
            try (InputStream in = new FileInputStream(font)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            out.closeEntry();
        } catch (IOException e) {
            apk.delete();
            return null;
        }
        return apk.getAbsolutePath();
    }

    private static void putText(ZipOutputStream out, String entry, String text) throws IOException {
        out.putNextEntry(new ZipEntry(entry));
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.closeEntry();
    }

    private static String fontName(String fontPath) {
        String name = new File(fontPath).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static long crc(File file) throws IOException {
        CRC32 crc = new CRC32();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                crc.update(buffer, 0, n);
            }
        }
        return crc.getValue();
    }
}
