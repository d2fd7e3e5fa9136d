/*
 * Builds a theme archive ending in ".btp" for one font and returns its path. The font file is
 * copied into a fonts subfolder under fixed names chosen by the font's language value, a
 * description.xml naming the theme is written, and two preview JPEGs are drawn from the Chinese
 * font file. The whole per-theme folder is then compressed into an archive placed beside it. An
 * archive that already exists is returned as it is, so a rebuild needs that file deleted first,
 * and any exception yields an empty string.
 */
package com.torberio.font.controller;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.torberio.font.data.bean.Font;
import com.torberio.font.utils.CompressedFileUtil;
import com.torberio.font.utils.Constant;
import com.torberio.font.utils.FileUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

import org.apache.commons.io.IOUtils;

public class BaiDuV6ChangeFont {

    /**
     * Target names inside the fonts subfolder: a language value of 0 fills the fallback name, and
     * a value of 2 fills both Latin names with the same source file.
     */
    private static final String DroidSansFallback = "DroidSansFallback.ttf";
    private static final String DroidSans = "DroidSans.ttf";
    private static final String Arial = "Arial.ttf";
    /**
     * Fragments appended to the per-theme folder path, so each one starts and ends with a slash.
     */
    private static final String fontFolder = "/fonts/";
    private static final String previewFolder = "/preview/";

    /**
     * Per-theme folders and finished archives both live here; for a font named X, the folder is
     * BAIDUFOLDER + "X" and the archive is BAIDUFOLDER + "X.btp".
     */
    private final static String BAIDUFOLDER = Constant.FOLDER_FONT + "BtpTheme/";

    /**
     * Returns the archive path on success or "" when any step throws, so callers must treat the
     * empty string as failure.
     */
    public String change_Font(Context context, Font font) {
        String themeName = font.getFontName();
        String fullName = BAIDUFOLDER + themeName;
        File tempFile = new File(fullName + ".btp");
        // An existing archive short-circuits all the work, even if the font files have changed
        // since it was built.
        if(tempFile.exists()) return fullName+".btp";

        File file2 = new File(fullName);
        // mkdirs also creates missing parents, so BAIDUFOLDER need not exist beforehand.
        if (!file2.exists()) file2.mkdirs();

        String fontFullFolder = fullName + fontFolder;
        File fontFolderFile = new File(fontFullFolder);
        if(!fontFolderFile.exists()) fontFolderFile.mkdirs();

        String previewFullFolder = fullName + previewFolder;
        File previewFolderFile = new File(previewFullFolder);
        if(!previewFolderFile.exists()) previewFolderFile.mkdirs();

        String zh_fontPath;
        String en_fontPath;
        BufferedWriter bw = null;

        try {
            en_fontPath = font.getEnLocalPath();
            zh_fontPath = font.getZhLocalPath();
            File zhFontFile = new File(zh_fontPath);
            File enFontFile = new File(en_fontPath);
            //0是中文，2是英文
            if(zhFontFile.exists() && font.getLanguage() == 0){
                // A language value other than 0 or 2 copies no font file, and the archive then
                // holds only the description and the previews.
                FileUtils.copyFile(zh_fontPath, fontFullFolder + DroidSansFallback);
            }
            if(enFontFile.exists() && font.getLanguage() == 2){
                FileUtils.copyFile(en_fontPath, fontFullFolder + DroidSans);
                FileUtils.copyFile(en_fontPath, fontFullFolder + Arial);
            }

            // The description sits at the root of the theme folder, so it is packed into the
            // archive alongside fonts/ and preview/.
            bw = new BufferedWriter(new FileWriter(fullName + "/" + "description.xml"));
            // themeName is XML-escaped and inserted literally in place of the ### placeholder.
            bw.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<Baidu-Theme>" + "<title>###</title>"
                    + "<author>字体管家</author>"
                    + "<version>1.0</version>"
                    + "</Baidu-Theme>").replace("###", TextUtils.htmlEncode(themeName)));
            // make sure the description is on disk before the folder is compressed
            bw.flush();

            // Each preview file is created empty first and then drawn into by MtzDrawer; both
            // previews use the typeface from the Chinese font path whatever the language value is.
            File file_fonts_0 = new File(previewFullFolder + "preview_fonts_0.jpg");
            if (!file_fonts_0.exists())
                file_fonts_0.createNewFile();
            Typeface tpFontZH = Typeface.createFromFile(zhFontFile);
            MtzDrawer.drawFont(context, tpFontZH, tpFontZH, file_fonts_0);

            File file_fonts_small_0 = new File(previewFullFolder + "preview_fonts_small_0.jpg");
            if (!file_fonts_small_0.exists())
                file_fonts_small_0.createNewFile();
            // The small preview also receives the theme name, drawn with the same typeface.
            MtzDrawer.drawSmallFont(context, tpFontZH, themeName, file_fonts_small_0);

            // Packs the theme folder into BAIDUFOLDER as X.btp, the same path that is returned
            // below and checked at the top on the next call.
            new CompressedFileUtil().compressedFile(fullName,BAIDUFOLDER,themeName+".btp");
            return fullName + ".btp";
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The writer stays open until here, so it is closed on both success and failure; the
            // earlier flush is what puts its bytes on disk before compression.
            IOUtils.closeQuietly(bw);
        }
        return "";
    }
}
