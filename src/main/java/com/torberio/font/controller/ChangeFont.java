/*
 * Base for font-change implementations; it holds the device helper from DataCenter and records
 * which font was applied. saveCurrentInfo copies a font's .meta file, named by the MD5 of its id
 * and name, from the font folder into the history folder. It then moves the previous CURRENT entry
 * to LAST in shared preferences and stores the new one as CURRENT.
 */
package com.torberio.font.controller;

import android.content.Context;
import android.util.Log;

import com.torberio.font.data.DataCenter;
import com.torberio.font.data.DeviceHelper;
import com.torberio.font.data.bean.Font;
import com.torberio.font.utils.Constant;
import com.torberio.font.utils.MD5Generate;
import com.torberio.font.utils.SPHelper;
import com.torberio.font.utils.XMSpKey;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.commons.io.IOUtils;

public abstract class ChangeFont implements IChangeFont {

    /**
     * Fetched from DataCenter at construction, so DataCenter.get() must be ready before any
     * subclass is created.
     */
    DeviceHelper deviceHelper;

    ChangeFont() {
        deviceHelper = DataCenter.get().getDeviceHelper();
    }

    public void saveCurrentInfo(Font tmpFont, Context mContext) {
        // Both paths use one name, the MD5 of fontId concatenated with fontName, so a font maps to
        // the same .meta file in both folders.
        String currentInfo = Constant.FOLDER_FONT + MD5Generate.getMD5Pass(tmpFont.getFontId() + tmpFont.getFontName()) + ".meta";
        String historyInfo = Constant.FOLDER_HISTORY_FONT + MD5Generate.getMD5Pass(tmpFont.getFontId() + tmpFont.getFontName()) + ".meta";
        if (new File(currentInfo).exists()) {
            if (!new File(Constant.FOLDER_HISTORY_FONT).exists())
                new File(Constant.FOLDER_HISTORY_FONT).mkdirs();
            // The old history copy is deleted first so the copy below starts from scratch.
            if (new File(historyInfo).exists())
                new File(historyInfo).delete();
            try {
                copyFile(new File(currentInfo), new File(historyInfo));
                // Preferences change only after a successful copy; a missing current .meta leaves
                // everything as it was.
                dealChangeHistory(MD5Generate.getMD5Pass(tmpFont.getFontId() + tmpFont.getFontName()) + ".meta", mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps a two-step history: with CURRENT at a.meta, handling b.meta leaves LAST at a.meta and
     * CURRENT at b.meta.
     */
    public void dealChangeHistory(String fileName, Context context) {
        SPHelper spHelper = SPHelper.getInstance();
        String lastChangeInfo = spHelper.get(XMSpKey.CURRENT, "");
        spHelper.put(XMSpKey.LAST, lastChangeInfo);
        spHelper.put(XMSpKey.CURRENT, fileName);
    }

    /**
     * Errors are logged and rethrown, so callers see a failed copy. The buffer holds 5120 bytes.
     */
    public static void copyFile(File src, File desc) throws Exception {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {

            bis = new BufferedInputStream(new FileInputStream(src));
            bos = new BufferedOutputStream(new FileOutputStream(desc));
            int len = -1;
            byte[] buffer = new byte[1024 * 5];
            // Each read returns up to 5120 bytes, and only len bytes are written, so the last
            // partial buffer is not padded.
            while ((len = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            bos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ChangeFont", "copyFile error: " + e.getMessage());
            throw e;
        } finally {
            IOUtils.closeQuietly(bis);
            IOUtils.closeQuietly(bos);
        }
    }
}
