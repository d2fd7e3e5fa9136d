/*
 * Root-shell helpers that replace font files under /system/fonts, edit /system/etc/fonts.xml, and
 * back up and restore the stock fonts in Constant.BACKUP_FONT_DIR. Writes to /system go through
 * the same chain of steps: a remount to read-write, several shell copy commands tried in turn with
 * a Java copy as the last resort, chmod 644, and a move into place. Results come back as booleans
 * or int codes, and the shared error_ field keeps a failure code (2 for copy, 3 for rename, 4 for
 * remount). A backup is taken only while the backup folder is empty, and a restore copies back
 * only the names listed in the backupfont resource array.
 */
package com.torberio.font.controller;

import android.content.Context;
import android.text.TextUtils;

import com.torberio.font.R;
import com.torberio.font.utils.CmdUtils;
import com.torberio.font.utils.Constant;
import com.torberio.font.utils.FileUtils;
import com.torberio.font.utils.LOG;
import com.torberio.font.utils.RootUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class BaseChange {

    /**
     * Holds the most recent failure code and is never reset here: 4 for remount, 2 for a failed
     * copy or a length mismatch, 3 for rename.
     */
    public int error_ = 0;
    public String defaultfont = "/system/fonts/DroidSansFallback.ttf";

    /**
     * Undoes a hifont install by remounting /system and deleting /system/fonts/hifont.ttf; returns
     * false if the remount fails or if rm reports failure.
     */
    public boolean recorver() {
        if (!remount())
            return false;
        return CmdUtils.executeCmd("rm -r /system/fonts/hifont.ttf");
    }

    /**
     * Tries four remount syntaxes in order and stops at the first one that succeeds; error_ is set
     * to 4 only when all four fail.
     */
    public boolean remount() {
        if (!CmdUtils.executeCmd("mount -o remount,rw /system")
                && !CmdUtils.executeCmd("mount -o remount rw /system")
                && !CmdUtils.executeCmd("mount -o remount /dev/block/mtdblock0 /system")
                && !CmdUtils.executeCmd("mount -o rw,remount -t auto /system")) {
            error_ = 4;
            return false;
        }
        return true;
    }

    public boolean remove(String path) {
        if (!remount()) return false;
        // The path is single-quoted so that spaces or shell characters in it stay a single
        // argument.
        return CmdUtils.executeCmd("rm -r " + shellQuote(path));
    }

    /**
     * Performs no remount, so the folder that holds the link must already be writable.
     */
    public boolean softLink2otherName(String originName, String linkName) {
        return CmdUtils.executeCmd("ln -s " + shellQuote(originName) + " " + shellQuote(linkName));
    }

    /**
     * Each shell copy is tried only if the one before it failed, with a Java copy last. If the
     * Java copy fails, the partial destination is removed and error_ becomes 2. Otherwise the
     * result is whether chmod 644 succeeded.
     */
    public boolean copyFont(String originPath, String desPath) {
        String origin = shellQuote(originPath);
        String des = shellQuote(desPath);
        if (!CmdUtils.executeCmd("cp -f " + origin + " " + des)
                && !CmdUtils.executeCmd("cat " + origin + " > " + des)
                && !CmdUtils.executeCmd("dd if=" + origin + " of=" + des)
                && !CmdUtils.executeCmd("busybox cp -f " + origin + " " + des)) {
            try {
                FileUtils.copyFile(originPath, desPath);
            } catch (Exception e) {
                e.printStackTrace();
                remove(desPath);
                error_ = 2;
                return false;
            }
        }
        return CmdUtils.executeCmd("chmod 644 " + des);
    }

    /**
     * Wraps arg in single quotes and turns each embedded quote into '\'' (close, escaped quote,
     * reopen), so it's becomes 'it'\''s'; a null argument becomes 'null' through String.valueOf.
     */
    private static String shellQuote(String arg) {
        return "'" + String.valueOf(arg).replace("'", "'\\''") + "'";
    }

    /**
     * Strips hifont.ttf entries out of the zh-Hans, zh-Hant, ja and ko family blocks of fonts.xml.
     * Returns false if fonts.xml is missing or if any step fails. Returns true when nothing
     * matched, leaving the file untouched, or when the rewritten file has been moved into place.
     */
    protected boolean cleanHifontConfig() {
        boolean changeSuccess = false;
        if (!new File("/system/etc/fonts.xml").exists())
            return false;
        File outputFile;
        String outputFilePath = Constant.FOLDER_FONT + "fonts_temp.xml";
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        FileWriter bufferedWriter = null;
        try {
            inputStream = new FileInputStream(new File("/system/etc/fonts.xml"));
            String line;
            bufferedReader = new BufferedReader(
                    new InputStreamReader(inputStream));

            StringBuilder outputXml = new StringBuilder();
            String temp = null;
            while ((line = bufferedReader.readLine()) != null) {
                // The opening line of one of these families is held in temp rather than written,
                // until the following lines show whether the block uses hifont.
                if (line.contains("<family lang=\"zh-Hans\">") ||
                        line.contains("<family lang=\"zh-Hant\">") ||
                        line.contains("<family lang=\"ja\">") ||
                        line.contains("<family lang=\"ko\">")) {
                    temp = line;
                    continue;
                }
                if (!TextUtils.isEmpty(temp)) {
                    // A hifont line is added to temp instead of the output, so it is dropped
                    // together with the held opening line.
                    if (line.contains("hifont.ttf")) {
                        changeSuccess = true;
                        temp += line;
                        continue;
                    }
                    // Closing a block that contained hifont drops the whole block; for example,
                    // <family lang="ja">, then a hifont.ttf font line, then </family> produces no
                    // output lines at all.
                    if (line.contains("</family>") && temp.contains("hifont.ttf")) {
                        temp = null;
                        continue;
                    }
                    if (line.contains("</family>")) {
                        outputXml.append(line);
                        outputXml.append("\r\n");
                        temp = null;
                        continue;
                    } else {
                        // A block kept after all: its opening line is written once, and the
                        // rest of it passes through.
                        outputXml.append(temp);
                        outputXml.append("\r\n");
                        outputXml.append(line);
                        outputXml.append("\r\n");
                        temp = null;
                        continue;
                    }
                } else {
                    outputXml.append(line);
                    outputXml.append("\r\n");
                }
            }

            String creTime = outputXml.toString();
            // With no match, fonts.xml is not rewritten and the call still counts as success.
            if (!changeSuccess)
                return true;
            // The rewritten XML is staged in the app folder first, because /system/etc can only be
            // written through root shell commands.
            outputFile = new File(outputFilePath);
            if (!outputFile.exists())
                outputFile.createNewFile();
            bufferedWriter = new FileWriter(outputFile, false);
            bufferedWriter.write(creTime);
            bufferedWriter.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(bufferedReader);
            IOUtils.closeQuietly(bufferedWriter);
        }

        String quotedOutput = shellQuote(outputFilePath);
        // Uses the same fallback chain as copyFont but has no Java copy and no remount of its own;
        // in recorverFonts it runs right after recorver(), which has already remounted /system.
        if (!CmdUtils.executeCmd("cp -f " + quotedOutput + " " + "/system/etc/fonts_temp.xml") &&
                !CmdUtils.executeCmd("cat " + quotedOutput + " > " + "/system/etc/fonts_temp.xml") &&
                !CmdUtils.executeCmd("dd if=" + quotedOutput + " of=" + "/system/etc/fonts_temp.xml") &&
                !CmdUtils.executeCmd("busybox cp -f " + quotedOutput + " " + "/system/etc/fonts_temp.xml")) {
            error_ = 2;
            remove("/system/etc/fonts_temp.xml");
            return false;
        }
        if (!CmdUtils.executeCmd("chmod 644 " + "/system/etc/fonts_temp.xml")) {
            return false;
        }
        // rename checks that the staged copy and the temp copy have the same length before moving
        // the temp copy over fonts.xml.
        if (!rename(outputFilePath, "/system/etc/fonts_temp.xml", "/system/etc/fonts.xml")) {
            remove("/system/etc/fonts_temp.xml");
            error_ = 3;
            return false;
        }

        // Both temp files are removed and the results ignored, since fonts.xml has already been
        // replaced by this point.
        CmdUtils.executeCmd("rm -r " + "/system/etc/fonts_temp.xml");

        CmdUtils.executeCmd("rm -r " + quotedOutput);
        return true;
    }

    /**
     * Returns 20 if root is refused and 30 if there is no backup folder. Otherwise it runs every
     * restore step and returns 29; the per-file results do not affect that code.
     */
    public int recorverFonts(Context context) {
        File backupFile = new File(Constant.BACKUP_FONT_DIR);
        if (!RootUtils.requestRootPermission())
            return 20;
        if (!backupFile.exists())
            return 30;
        else if (backupFile.isDirectory()) {
            String[] varList = backupFile.list();
            if (varList.length > 0) {
                // Restores only the backup files whose names appear in the backupfont array, each
                // to the same name under /system/fonts.
                List<File> fileList = getIntersectionForFile(Arrays.asList(backupFile.listFiles()), Arrays.asList(context.getResources().getStringArray(R.array.backupfont)));
                for (File file : fileList) {
                    BaseChangeFont(file.getAbsolutePath(), "/system/fonts/" + file.getName());
                }
            }
        }
        // After the restore, hifont.ttf is deleted and its entries are removed from fonts.xml.
        recorver();
        cleanHifontConfig();
        return 29;
    }

    /**
     * Installs source at out in stages: copy to temp.ttf (or temp.otf when the source name ends in
     * "otf") inside /system/fonts, chmod 644, then move over out, so out is never a partly written
     * file. It is synchronized because every call shares the same temp path. Returns true only if
     * every stage succeeds.
     */
    private synchronized boolean BaseChangeFont(String source, String out) {
        boolean changeState;
        String tempDest = "/system/fonts/" + "temp.ttf";
        if (source.endsWith("otf"))
            tempDest = "/system/fonts/" + "temp.otf";
        changeState = false;

        if (!remount()) {
            return changeState;
        }

        String quotedSource = shellQuote(source);
        String quotedTemp = shellQuote(tempDest);
        if (!CmdUtils.executeCmd("cp -f " + quotedSource + " " + quotedTemp) &&
                !CmdUtils.executeCmd("cat " + quotedSource + " > " + quotedTemp) &&
                !CmdUtils.executeCmd("dd if=" + quotedSource + " of=" + quotedTemp) &&
                !CmdUtils.executeCmd("busybox cp -f " + quotedSource + " " + quotedTemp)) {
            boolean b = false;

            // The do/while(false) lets break leave the block early; b records whether the Java
            // copy finished.
            do {
                try {
                    FileUtils.copyFile(source, tempDest);
                } catch (Exception exception) {
                    exception.printStackTrace();
                    remove(tempDest);
                    error_ = 2;
                    break;
                }
                b = true;
            }
            while (false);
            if (!b) {
                return changeState;
            }
        }

        //start chmod
        if (!CmdUtils.executeCmd("chmod 644 " + quotedTemp)) {
            remove(tempDest);
            return changeState;
        }

        if (!rename(source, tempDest, out)) {
            remove(tempDest);
            return changeState;
        }

        if (!CmdUtils.executeCmd("rm -r " + quotedTemp)) {
            return changeState;
        } else
            changeState = true;
        return changeState;
    }

    /**
     * Moves tempDest onto out only after checkFile shows that tempDest has the same length as
     * source; if it does not, error_ becomes 2 and false is returned. The move tries mv, then
     * rename, then mv again.
     */
    public boolean rename(String source, String tempDest, String out) {
        if (checkFile(source, tempDest)) {
            String quotedTemp = shellQuote(tempDest);
            String quotedOut = shellQuote(out);
            if (!CmdUtils.executeCmd("mv " + quotedTemp + " " + quotedOut) &&
                    !CmdUtils.executeCmd("rename " + quotedTemp + " " + quotedOut) &&
                    !CmdUtils.executeCmd("mv " + quotedTemp + " " + quotedOut)) {
                error_ = 3;
            }
        } else {
            error_ = 2;
            LOG.e("HAS_NOT_COPY");
            return false;
        }

        return true;
    }

    /**
     * Compares only existence and byte length, not contents, so two different files of equal size
     * pass.
     */
    public boolean checkFile(String source, String target) {
        File sourceFile = new File(source);
        File targetFile = new File(target);
        if (sourceFile.exists() && targetFile.exists()
                && sourceFile.length() == targetFile.length()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Copies stock fonts to the backup folder only while that folder is empty, so the first backup
     * is kept and later calls do nothing. A font is backed up when its name is in the backupfont
     * array and it is also a .ttf or .otf file in /system/fonts.
     */
    public void backUpFontForRoot(Context context) {
        File backupFile = new File(Constant.BACKUP_FONT_DIR);
        if (!backupFile.exists()) {
            backupFile.mkdirs();
        }
        if (!backupFile.exists() || !backupFile.isDirectory()) {
            return;
        }
        String[] allFiles = backupFile.list();
        // list() returns null on an I/O error or when the path is not a directory.
        if (allFiles == null) {
            return;
        }
        if (allFiles.length == 0) {
            List<String> waitingBackupFontList = getIntersectionForString(Arrays.asList(context.getResources().getStringArray(R.array.backupfont)), getFileName("/system/fonts/"));
            for (String backupFontName : waitingBackupFontList) {
                LOG.e("backup:" + backupFontName);
                copyFiles(backupFontName);
            }
        }

    }

    /**
     * Skips names already present in the backup folder; a failed copy is only logged, so the
     * backup can end up holding fewer files than the list.
     */
    private void copyFiles(String backupFontName) {
        File targetFile = new File(Constant.BACKUP_FONT_DIR + backupFontName);
        if (!targetFile.exists()) {
            String sourceUrl = "/system/fonts/" + backupFontName;
            String desUrl = Constant.BACKUP_FONT_DIR + backupFontName;
            try {
                FileUtils.copyFile(sourceUrl, desUrl);
            } catch (Exception e) {
                e.printStackTrace();
                LOG.d("copy failed");
            }
        }
    }


    /**
     * Keeps the order of baseList and any duplicates in it; each lookup is a linear scan of
     * containList.
     */
    private List<String> getIntersectionForString(List<String> baseList, List<String> containList) {
        List<String> containedList = new ArrayList<String>();
        for (String baseName : baseList) {
            if (containList.contains(baseName)) {
                containedList.add(baseName);
            }
        }
        return containedList;
    }

    /**
     * Matches on the file name only, whatever folder each File sits in.
     */
    private List<File> getIntersectionForFile(List<File> baseList, List<String> containList) {
        List<File> containedList = new ArrayList<File>();
        for (File baseName : baseList) {
            if (containList.contains(baseName.getName())) {
                containedList.add(baseName);
            }
        }
        return containedList;
    }

    /**
     * Collects plain files ending in .ttf or .otf, checked after trimming and lowercasing, so
     * "A.TTF" is included; a missing or unreadable folder gives an empty list.
     */
    private List<String> getFileName(String path) {
        List<String> fileNames = new ArrayList<String>();
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.isDirectory()) {
                    String name = file.getName();
                    if (name.trim().toLowerCase().endsWith(".ttf")
                            || name.trim().toLowerCase().endsWith(".otf")) {
                        fileNames.add(name);
                    }
                }
            }
        }
        return fileNames;
    }


}
