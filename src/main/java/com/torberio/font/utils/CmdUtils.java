package com.torberio.font.utils;

import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Runs shell commands as root: starts "su", writes the command to its stdin and waits for it.
 */
public class CmdUtils {

    /**
     * True when su ran the command and it exited with 0. A refused su, a failing command or an
     * I/O error gives false. Blocks until the command ends, so call it off the UI thread.
     */
    public static boolean executeCmd(String cmd) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("su");
            OutputStream os = process.getOutputStream();
            os.write((cmd + "\nexit\n").getBytes("UTF-8"));
            os.flush();
            os.close();
            final InputStream err = process.getErrorStream();
            final StringBuilder errText = new StringBuilder();
            Thread errReader = new Thread() {
                @Override
                public void run() {
                    try {
                        errText.append(IOUtils.toString(err, "UTF-8"));
                    } catch (Exception ignored) {
                    }
                }
            };
            errReader.start();
            String out = IOUtils.toString(process.getInputStream(), "UTF-8");
            int code = process.waitFor();
            errReader.join();
            if (code != 0) {
                LOG.w("su [" + cmd + "] exit " + code + ": " + errText.toString().trim());
            } else if (out.length() > 0) {
                LOG.d("su [" + cmd + "]: " + out.trim());
            }
            return code == 0;
        } catch (Exception e) {
            LOG.w("su [" + cmd + "] failed: " + e.getMessage());
            return false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}
