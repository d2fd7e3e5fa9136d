/*
 * Builds a theme package of fonts only in a staging folder, then zips it into the import folder.
 * buildMtz copies the chosen fonts under fonts/, draws a large and a small preview under preview/
 * with MtzDrawer, and writes description.xml. It then zips the staging folder's entries into the
 * .mtz. The staging folder is Constant.FOLDER_MIUI_TEMP for every call; it is wiped before
 * building and again in finally. The two public entry points differ only in the name prefix and in
 * whether an English font is passed.
 */
package com.torberio.font.controller;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.torberio.font.utils.Constant;
import com.torberio.font.utils.FileUtils;
import com.torberio.font.utils.ZipUtil;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import org.apache.commons.io.IOUtils;

/**
 * Builds a MIUI theme package (.mtz) holding only fonts, in the folder MIUI's theme app imports
 * from (Constant.FOLDER_MIUI_SYSTEM_FONT). Returns MIUIChange's handler codes: 7 built, 8 failed.
 */
public class MIUIChangeFont {

    /**
     * These are the values buildMtz returns to the caller.
     */
    public static final int MTZ_SUCCESS = 7;
    public static final int MTZ_FAILED = 8;

    /**
     * Chinese font as DroidSansFallback.ttf and the English one as Roboto-Regular.ttf; a missing
     * file is left out.
     */
    public static int installMIUIFont(Context context, String fontName, String zhLocalPath, String enLocalPath) {
        return buildMtz(context, fontName, zhLocalPath, enLocalPath, "hifont-");
    }

    /**
     * MIUI V5 without root takes one font file, used for every language.
     */
    public static int installMIUIFontUnRoot(Context context, String fontName, String zhLocalPath) {
        // With enPath null, only DroidSansFallback.ttf goes into the package, and the Chinese face
        // draws both previews.
        return buildMtz(context, fontName, zhLocalPath, null, "hifont-v5-");
    }

    private static int buildMtz(Context context, String fontName, String zhPath, String enPath, String prefix) {
        File zh = TextUtils.isEmpty(zhPath) ? null : new File(zhPath);
        File en = TextUtils.isEmpty(enPath) ? null : new File(enPath);
        // An empty path or a file that does not exist counts as not chosen; with neither font
        // present the method returns before anything is created or deleted.
        boolean hasZh = zh != null && zh.exists();
        boolean hasEn = en != null && en.exists();
        if (!hasZh && !hasEn) {
            return MTZ_FAILED;
        }
        // The mask clears the sign bit so the name never has a minus sign; a hashCode of -5
        // becomes 2147483643. The same fontName always gives the same file, so a rebuild replaces
        // it.
        File mtz = new File(Constant.FOLDER_MIUI_SYSTEM_FONT + prefix + (fontName.hashCode() & 0x7FFFFFFF) + ".mtz");
        File stage = new File(Constant.FOLDER_MIUI_TEMP);
        FileWriter writer = null;
        try {
            // Removes anything left over from an earlier build.
            FileUtils.deleteFile(stage);
            File fonts = new File(stage, "fonts");
            File preview = new File(stage, "preview");
            FileUtils.createFolderIfNecessary(fonts);
            FileUtils.createFolderIfNecessary(preview);
            if (hasZh) {
                FileUtils.copyFile(zhPath, fonts.getAbsolutePath() + "/DroidSansFallback.ttf");
            }
            if (hasEn) {
                FileUtils.copyFile(enPath, fonts.getAbsolutePath() + "/Roboto-Regular.ttf");
            }
            // If only the English file exists, it serves as the Chinese preview face too.
            Typeface zhFace = Typeface.createFromFile(hasZh ? zh : en);
            Typeface enFace = hasEn ? Typeface.createFromFile(en) : zhFace;
            File big = new File(preview, "preview_fonts_0.jpg");
            FileUtils.createFileIfNecessary(big);
            MtzDrawer.drawFont(context, zhFace, enFace, big);
            File small = new File(preview, "preview_fonts_small_0.jpg");
            FileUtils.createFileIfNecessary(small);
            MtzDrawer.drawSmallFont(context, zhFace, fontName, small);

            writer = new FileWriter(new File(stage, "description.xml"));
            // The title is escaped; the designer, author and version text is fixed.
            writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<MIUI-Theme>\n    <title>"
                    + escape(fontName) + "</title>\n    <designer>字体管家</designer>\n    <author>字体管家</author>\n"
                    + "    <version>1.0</version>\n    <uiVersion>4</uiVersion>\n</MIUI-Theme>\n");
            writer.close();

            // Removes the earlier package of the same name before zipping.
            if (mtz.exists()) {
                mtz.delete();
            }
            // The archive's top-level entries are the staging folder's children: fonts, preview
            // and description.xml.
            ZipUtil.zipFiles(Arrays.asList(stage.listFiles()), mtz);
            return MTZ_SUCCESS;
        } catch (Exception e) {
            e.printStackTrace();
            // Removes a partly written package so a failed build leaves no file behind.
            mtz.delete();
            return MTZ_FAILED;
        } finally {
            IOUtils.closeQuietly(writer);
            // Runs on success and on failure, so the staging folder never outlives a call.
            FileUtils.deleteFile(stage);
        }
    }

    private static String escape(String s) {
        // & is replaced first so the ampersands added by the later replacements are not escaped
        // twice.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
