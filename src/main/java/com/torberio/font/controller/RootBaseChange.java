package com.torberio.font.controller;

import android.text.TextUtils;

import com.torberio.font.utils.CmdUtils;
import com.torberio.font.utils.Constant;
import com.torberio.font.utils.LOG;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import org.apache.commons.io.IOUtils;

/**
 * Root font writes shared by the normal, Meizu and MIUI root changers: a font file replaced through
 * a temp copy in /system/fonts, the English font, and hifont.ttf registered in fonts.xml ahead of
 * the CJK families (cleanHifontConfig takes those entries out again). /system must be remounted
 * first. error_ keeps BaseChange's codes: 2 copy, 3 move.
 */
public class RootBaseChange extends BaseChange {

    public static final String HIFONT = "/system/fonts/hifont.ttf";
    private static final String FONTS_XML = "/system/etc/fonts.xml";
    private static final String FONTS_XML_TEMP = "/system/etc/fonts_temp.xml";
    private static final String[] HIFONT_LANGS = {"zh-Hans", "zh-Hant"};

    /**
     * Copies source next to target as a temp file and moves it over target, so the font the
     * system has open is swapped in one step. False for an empty source or a failed step.
     */
    public boolean replaceFont(String source, String target) {
        if (TextUtils.isEmpty(source) || !new File(source).exists()) {
            return false;
        }
        String temp = target.substring(0, target.lastIndexOf('/') + 1)
                + (target.toLowerCase().endsWith(".otf") ? "temp.otf" : "temp.ttf");
        if (!copyFont(source, temp)) {
            if (error_ == 0) {
                error_ = 2;
            }
            CmdUtils.executeCmd("rm -r " + quote(temp));
            return false;
        }
        if (!CmdUtils.executeCmd("mv " + quote(temp) + " " + quote(target))) {
            CmdUtils.executeCmd("rm -r " + quote(temp));
            error_ = 3;
            return false;
        }
        return true;
    }

    /**
     * Replaces the system's English font (Roboto-Regular.ttf, and DroidSans.ttf where the phone
     * still has it) with enPath. An empty path means English was not chosen.
     */
    public boolean change_en_Font(String enPath) {
        if (TextUtils.isEmpty(enPath)) {
            return false;
        }
        boolean result = replaceFont(enPath, Constant.SYSTEM_FONT_EN_14);
        if (new File("/system/fonts/DroidSans.ttf").exists()) {
            result = replaceFont(enPath, "/system/fonts/DroidSans.ttf") || result;
        }
        return result;
    }

    /**
     * Writes zhPath as /system/fonts/hifont.ttf and, where fonts.xml exists, puts a zh-Hans and a
     * zh-Hant family naming hifont.ttf before the first CJK family so it is picked first.
     */
    public boolean addHifont(String zhPath) {
        if (TextUtils.isEmpty(zhPath)) {
            return false;
        }
        // hifont.ttf may be the soft link to the default font just made: replace the link itself.
        CmdUtils.executeCmd("rm -r " + quote(HIFONT));
        if (!replaceFont(zhPath, HIFONT)) {
            return false;
        }
        File fontsXml = new File(FONTS_XML);
        if (!fontsXml.exists()) {
            return true;
        }
        String staged = Constant.FOLDER_FONT + "fonts_temp.xml";
        BufferedReader reader = null;
        FileWriter writer = null;
        try {
            reader = new BufferedReader(new FileReader(fontsXml));
            StringBuilder out = new StringBuilder();
            boolean added = false;
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.contains("hifont.ttf")) {
                    // Already registered by an earlier install.
                    return true;
                }
                if (!added && (line.contains("<family lang=\"zh-Hans\">") || line.contains("</familyset>"))) {
                    for (String lang : HIFONT_LANGS) {
                        out.append("    <family lang=\"").append(lang).append("\">\r\n")
                                .append("        <font weight=\"400\" style=\"normal\">hifont.ttf</font>\r\n")
                                .append("    </family>\r\n");
                    }
                    added = true;
                }
                out.append(line).append("\r\n");
            }
            new File(Constant.FOLDER_FONT).mkdirs();
            writer = new FileWriter(staged, false);
            writer.write(out.toString());
            writer.flush();
        } catch (Exception e) {
            LOG.w("fonts.xml not updated: " + e.getMessage());
            return true;
        } finally {
            IOUtils.closeQuietly(reader);
            IOUtils.closeQuietly(writer);
        }
        boolean ok = copyFont(staged, FONTS_XML_TEMP)
                && CmdUtils.executeCmd("mv " + quote(FONTS_XML_TEMP) + " " + quote(FONTS_XML));
        if (!ok) {
            CmdUtils.executeCmd("rm -r " + quote(FONTS_XML_TEMP));
        }
        new File(staged).delete();
        return true;
    }

    private static String quote(String arg) {
        return "'" + String.valueOf(arg).replace("'", "'\\''") + "'";
    }
}
