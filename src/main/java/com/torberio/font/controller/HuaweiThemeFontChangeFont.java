/*
 * Builds a Huawei theme archive (.hwt) for one font and reports the outcome as 23 for success or
 * 24 for failure. If an archive for the font name already exists, it returns at once. Otherwise it
 * fills a temporary staging folder with icons copied from the assets, the font files, preview
 * images drawn by HuaweiDrawer and two XML descriptors, zips that folder into the archive, and
 * finally deletes the staging folder. Every path that does not reach the zip step reports 24.
 */
package com.torberio.font.controller;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.torberio.font.utils.Constant;
import com.torberio.font.utils.FileUtils;
import com.torberio.font.utils.ZipUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import org.apache.commons.io.IOUtils;

/***
 * 华为主题字体
 * 
 */
public class HuaweiThemeFontChangeFont {

    /**
     * Builds a Huawei theme package for the font.
     * Returns 23 when the package exists or was built, 24 on failure.
     */
    public static int installHuaweiThemeFont(Context context, String fontName, String zhLocalPath,
            String enLocalPath) {
		// Masking with 0x7FFFFFFF clears the sign bit, so the number in the file name is never
		// negative: a hashCode of -5 (0xFFFFFFFB) becomes 2147483643. String.hashCode is
		// deterministic, so the same fontName always maps to the same archive. Two names with
		// equal hashes also share one file.
		File miuiFont = new File(Constant.HUAWEI_THEME + "hifont-" + (fontName.hashCode() & 0x7FFFFFFF) + ".hwt");
		if (miuiFont.exists()) {
			return 23;
		}
        // Starts at 24, so every branch that does not reach the zip step reports failure.
        int mFontGot = 24;
        File copyPath = null;
        BufferedWriter writer = null;
        BufferedWriter description = null;
        try {
            // The staging folder and its fonts, preview and unlock subfolders must exist before
            // any copy or draw writes into them. The finally block deletes the whole folder,
            // whether or not the build succeeded.
            copyPath = new File(Constant.FOLDER_MIUI_TEMP);
            FileUtils.createFolderIfNecessary(copyPath);

            File fontsPath = new File(Constant.FOLDER_MIUI_TEMP + "/fonts");
            FileUtils.createFolderIfNecessary(fontsPath);

            File previewPath = new File(Constant.FOLDER_MIUI_TEMP + "/preview");
            FileUtils.createFolderIfNecessary(previewPath);

            File unlockPath = new File(Constant.FOLDER_MIUI_TEMP + "/unlock");
            FileUtils.createFolderIfNecessary(unlockPath);

            File zhLocal = new File(zhLocalPath);
            File enLocal = new File(enLocalPath);
            // If neither font file exists, nothing is staged and the result stays 24.
            if (zhLocal.exists() || enLocal.exists()) {
                // A missing file is replaced by the one that exists.
                if (!zhLocal.exists()) {
                    zhLocalPath = enLocalPath;
                } else if (!enLocal.exists()) {
                    enLocalPath = zhLocalPath;
                }

                //drawable
                FileUtils.copyFromAssets(context, "hw/icons", copyPath.getAbsolutePath() + "/icons");
                //font
                FileUtils.copyFile(zhLocalPath, fontsPath.getAbsolutePath() + "/DroidSansChinese.ttf");
                // The Latin font is copied twice, as both Roboto-Regular and Roboto-Bold, so
                // regular and bold text use the same glyphs.
                FileUtils.copyFile(enLocalPath, fontsPath.getAbsolutePath() + "/Roboto-Regular.ttf");
                FileUtils.copyFile(enLocalPath, fontsPath.getAbsolutePath() + "/Roboto-Bold.ttf");
                // preview
                Typeface typeface = Typeface.createFromFile(zhLocalPath);

                // Every preview is drawn with the typeface loaded from zhLocalPath. After the
                // substitution above, that path names an existing file. The normal and small
                // drawer variants are used for different image slots.
                File preview_icons_0 = new File(previewPath.getAbsolutePath() + "/preview_icons_0.jpg");
                FileUtils.createFileIfNecessary(preview_icons_0);
                HuaweiDrawer.drawDefaultNormalFontPreview(context, fontName, typeface, preview_icons_0);

                File preview_unlock_0 = new File(previewPath.getAbsolutePath() + "/preview_unlock_0.jpg");
                FileUtils.createFileIfNecessary(preview_unlock_0);
                HuaweiDrawer.drawDefaultNormalFontPreview(context, fontName, typeface, preview_unlock_0);

                File cover = new File(previewPath.getAbsolutePath() + "/cover.jpg");
                FileUtils.createFileIfNecessary(cover);
                HuaweiDrawer.drawDefaultSmallFontPreview(context, fontName, typeface, cover);

                File pic_font_default = new File(fontsPath.getAbsolutePath() + "/pic_font_default.jpg");
                FileUtils.createFileIfNecessary(pic_font_default);
                HuaweiDrawer.drawDefaultSmallFontPreview(context, fontName, typeface, pic_font_default);

                File pic_font_default_41 = new File(fontsPath.getAbsolutePath() + "/pic_font_default_41.png");
                FileUtils.createFileIfNecessary(pic_font_default_41);
                HuaweiDrawer.drawDefaultSmallFontPreview(context, fontName, typeface, pic_font_default_41);

                File preview_fonts_0 = new File(fontsPath.getAbsolutePath() + "/preview_fonts_0.jpg");
                FileUtils.createFileIfNecessary(preview_fonts_0);
                HuaweiDrawer.drawDefaultNormalFontPreview(context, fontName, typeface, preview_fonts_0);

                //unlock
                File theme_xml = new File(unlockPath.getAbsolutePath() + "/theme.xml");
                FileUtils.createFileIfNecessary(theme_xml);
                // FileWriter truncates the file that was just ensured to exist, so any stale
                // theme.xml left in the folder is overwritten rather than appended to.
                writer = new BufferedWriter(new FileWriter(unlockPath.getAbsolutePath() + "/theme.xml"));
                String theme_xml_text = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                        "<HWTheme>\n" +
                        "   <item style=\"Slide\"/>\n" +
                        "</HWTheme>\n";
                writer.write(theme_xml_text);
                // The writer is closed before the zip step so its buffered text reaches the file.
                // The later closeQuietly on the already closed writer has no effect.
                writer.close();

                File description_xml = new File(copyPath.getAbsolutePath() + "/description.xml");
                FileUtils.createFileIfNecessary(description_xml);
                description = new BufferedWriter(new FileWriter(copyPath.getAbsolutePath() + "/description.xml"));
                String description_text = "<?xml  version=\"1.0\"  encoding=\"UTF-8\"?> \n" +
                        "<HwTheme> \n" +
                        "    <title>###</title> \n" +
                        "    <title-cn>###</title-cn> \n" +
                        "    <author>字体管家</author> \n" +
                        "    <designer>字体管家</designer> \n" +
                        "    <screen>FHD</screen> \n" +
                        "    <version>1.0.0</version> \n" +
                        "    <font>###</font> \n" +
                        "    <font-cn>###</font-cn> \n" +
                        "</HwTheme>";
                // Every ### becomes fontName, copied literally with XML special characters escaped.
                description_text = description_text.replace("###", TextUtils.htmlEncode(fontName));
                description.write(description_text);
                // The writer is closed before zipping for the same reason: its buffer must be
                // flushed to the file first.
                description.close();

                // Only the staging folder's top-level entries are handed to the zip step. These
                // are icons, fonts, preview, unlock and description.xml, and they are written into
                // the archive path computed at the start.
                ZipUtil.zipFiles(Arrays.asList(copyPath.listFiles()), miuiFont);
                // Success is recorded only after zipFiles returns without throwing.
                mFontGot = 23;
            } else {
                mFontGot = 24;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from copying, drawing, writing or zipping is turned into 24 instead of
            // being passed to the caller.
            mFontGot = 24;
        } finally {
            // copyPath is null only if an exception occurred before the staging folder was named.
            // In that case there is nothing to delete.
            if (copyPath != null) {
                FileUtils.deleteFile(copyPath);
            }
            // closeQuietly tolerates null writers, which remain null when an earlier step failed
            // before they were opened.
            IOUtils.closeQuietly(writer);
            IOUtils.closeQuietly(description);
        }
        return mFontGot;
    }
}
