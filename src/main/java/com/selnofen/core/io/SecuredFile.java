package com.selnofen.core.io;

import com.selnofen.core.Exceptions.CaughtExceptionManager;
import com.selnofen.core.Exceptions.SecureUtilityException;
import com.selnofen.core.log.Logger;
import com.selnofen.core.security.SecureUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StringWriter;
import java.util.Arrays;

/**
 * Keeps file contents encrypted on disk: every read decrypts and every save encrypts with the
 * SecureUtility built from the constructor's password.
 */
public class SecuredFile implements IFile {
    /**
     * Encoded message data, read by {@link #decodeString(byte, int, byte)}.
     */
    private static final byte[] ENCODED_STRINGS = {100, -59, 108, 10, 9, -30, 8, 52, -10, 0, -22, 4, -78, -22, -9, -6, -12, 73, -75,
            -32, 80, -92, 9, -30, 4, -14, -2, 62, -77, -6, -28, 10, 56, -93, -4, 70, -79, -12, -12, -2, 60, -35, 12,
            -87, 74, -23, 5, -78, -22, -9, -6, -12, 47, 12, -87, -39, -22, 62, -86, 75, -82, -14, -4, -20, 2, -1, -20,
            -6, -26, 12, 60, -60, -27, -7, -27, -6, 4, -8, 21, -44, -12, -2, 60, -96, 5, -20, 3, 63, -55, -48, 0, -9,
            67, -89, 6, -28, 3, 9, -30, 8, 52, -67, 45, -70, 52, -70, 55, 0, -22, 4, -47, -44, -12, -2, 34, 17, -14,
            -87, 4, -5, -12, 25, -64, -4, 6, -23, 66, -10, 0, -22, 4, -47, -44, -12, -2, 34, 17, -14, -87, 4, -5, -12,
            51, -10, 0, -22, 4, -47, -44, -12, -2, 34, 17, -14, -87, 9, -30, 8, 52, -84, 65, 0, -22, 4, -47, -44, -12,
            -2, 34, 17, -14, -87, 4, -5, -12, 51, -10, 0, -22, 4, -46, -54, -9, -6, -12, 73, -91, 4, -5, -12, -14, -14,
            -2, 62, -79, -21, -6, -7, 68, -79, -12, -12, -2, 60, -23, 5, -14, -87, -10, -16, -2, -24, 6, 22, -44, -12,
            -2, 52, -10, -14, 5, -79, -12, -12, -2, 60, -55, -42, -14, 75, -79, -18, -15, -2, 1, 47, 3, -76, -7, -22,
            62, -86, 75, -77, -10, -16, -2, -24, 6, 46, 5, -89, 6, -28, 3, 37, 17, -14, -87, -10, -16, -2, -24, 6, 22,
            -44, -12, -2, 52, -10, 0, -22, 4, -47, -44, -12, -2, 34, 17, -14, -87, -10, -16, -2, -24, 6, 22, -44, -12,
            -2, 52, -10, -14, 5, -79, -12, -12, -2, 60, -79, -18, -15, -2, 1, 47, 3, -77, -10, -16, -2, -24, 2, -14, -2,
            62, -28, 6, -19, -10, -8, 66, -10, 0, -22, 4, -47, -44, -12, -2, 34, 17, -14, -87, 4, -5, -12, 25, -64, -4,
            6, -23, 66, -10, 0, -22, 4, -46, -54, -9, -6, -12, 73, -91, 4, -5, -12, -14, -14, -2, 62, -79, -21, -6, -7,
            68, -79, -12, -12, -2, 60, -14, -87, 60, 27, -36, -87, -12, -12, -2, 60, -87, -10, -14, 75, -78, -28, 6,
            -19, -10, 9, -30, 8, 52, -10, 0, -22, 4, -92, 9, -30, 8, 60, -77, -6, -28, 10, 56, -93, -4, 70, -79, -12,
            -12, -2, 60, -89, 6, -28, 3, 63, -35, 12, -87, 4, -5, -12, 51, -10, 0, -22, 4, -47, -44, -12, -2, 34, 17,
            -14, -87, 96, -66, -53, -8, -15, 6, -18, -15, 49, 17, -14, -87};

    private final String path;
    private SecureUtility secureUtility;

    static {
        // Runs once when the class is initialized, before any instance exists.
        new Logger();
    }

    /**
     * Only the path is checked for null here; the password goes to SecureUtility as given.
     */
    public SecuredFile(String path, String password) throws NullPointerException{
        if(path == null){
            throw new NullPointerException(decodeString(ENCODED_STRINGS[4], 368, ENCODED_STRINGS[9]));
        }

        this.path = path;
        secureUtility = new SecureUtility(password);
    }

    @Override
    public String filePath() {
        return path;
    }

    @Override
    public String read() throws SecureUtilityException {
        //Step 1 - File to CHAR Array
        File f = new File(path);
        // The buffer is only a scratch chunk, so its size need not match the decoded character
        // count. An empty file still gets a one-character buffer.
        char[] charArray = new char[Math.max(1, (int) f.length())];

        //Conversion Process
        // A missing file throws FileNotFoundException when opening, which is caught below, so the
        // method returns null instead of throwing.
        try (FileInputStream fis = new FileInputStream(f);
             BufferedReader in = new BufferedReader(new InputStreamReader(fis))) {
            StringWriter sw = new StringWriter();
            int charsRead = 0;
            // Only the first charsRead characters of each pass are valid, since the buffer is
            // reused.
            while ((charsRead = in.read(charArray)) != -1) {
                sw.write(charArray, 0, charsRead);
            }
            in.close();
            fis.close();

            //DECRYPT HERE
            String data_str = sw.toString();
            // SecureUtilityException from decrypting is not caught and reaches the caller.
            String decrypted = secureUtility.decrypt(data_str);
            return decrypted;
        } catch (IOException e) {
            CaughtExceptionManager.handleException(e);
            return null;
        }
    }

    @Override
    public byte[] readBytes() throws FileNotFoundException {
        //Step 1 - File to Byte Array
        File f = new File(path);
        byte[] singleByteArray = new byte[(int) f.length()];
        byte[] dataArray = new byte[(int) f.length()];
        // Created outside the try, so a missing file reaches the caller as FileNotFoundException
        // rather than a null return.
        FileInputStream fis = new FileInputStream(f);
        int sizeRead = 0; //stores number of bytes actually read
        int bytesRemaining = dataArray.length; //stores bytes remaining to be read

        //Conversion Process
        try (FileInputStream stream = fis) {
            // Later reads land at dataArray.length - bytesRemaining. For a 10-byte file whose
            // first read returns 6, the next chunk is copied starting at index 6.
            sizeRead = fis.read(dataArray, 0, dataArray.length);
            bytesRemaining -= sizeRead;
            while (sizeRead > 0) {
                if (bytesRemaining > 0) {
                    sizeRead = fis.read(singleByteArray, 0, bytesRemaining);
                    System.arraycopy(singleByteArray, 0, dataArray, (dataArray.length - bytesRemaining), sizeRead);
                    bytesRemaining -= sizeRead;
                } else {
                    break;
                }
            }
            fis.close();

            //DECRYPT HERE
            return secureUtility.decrypt(dataArray);
        } catch (IOException e) {
            CaughtExceptionManager.handleException(e);
            return null;
        }
    }

    @Override
    public void save(String data) throws IOException {
        File f = new File(path);
        PrintStream ps = null;
        try {
            // FileOutputStream truncates any existing file, so the old contents are replaced
            // rather than appended to.
            ps = new PrintStream(new FileOutputStream(f));
            // PrintStream records write errors internally instead of throwing, so only a failure
            // to open the file reaches the caller, which reports it.
            ps.print(secureUtility.encrypt(data));
        } finally {
            if(ps != null){
                ps.close();
            }
        }
    }

    @Override
    public void save(byte[] dataInBytes, int offset, int size) throws IOException {
        File f = new File(path);
        FileOutputStream fop = null;
        try {
            fop = new FileOutputStream(f);
            // Only the given range of the array is encrypted and written.
            byte[] encryptedData = secureUtility.encrypt(Arrays.copyOfRange(dataInBytes, offset, offset + size));
            fop.write(encryptedData,0,encryptedData.length);
        } finally {
            if(fop != null){
                // A file that cannot be opened, and IOException from the write and close, reach
                // the caller, which reports them.
                fop.close();
            }
        }
    }

    @Override
    public void deleteFile() throws IOException {
        File f = new File(path);
        if(f.exists()) {
            if(!f.delete()) {
                throw new IOException("Unable to delete " + path);
            }
        } else {
            // IOException is also thrown when the file does not exist.
            throw new IOException(decodeString((byte) (ENCODED_STRINGS[255] + 1), ENCODED_STRINGS[52],
                    (byte) -ENCODED_STRINGS[41]));
        }
    }

    @Override
    public boolean exists() {
        File f = new File(path);
        return f.exists();
    }

    @Override
    public long lastModified() {
        try{
            File f = new File(path);
            // File.lastModified returns 0 for a missing file, the same value returned when an
            // exception is caught.
            return f.lastModified();
        } catch (Exception e){
            CaughtExceptionManager.handleException(e);
            return 0;
        }
    }

    /**
     * Rebuilds a message from {@link #ENCODED_STRINGS}: each character is derived from the
     * previous one and the next encoded delta.
     */
    private static String decodeString(byte lengthOffset, int start, byte seed) {
        int value = seed + 67;
        // The message length and its start in the table are both derived from the arguments.
        int length = 52 - lengthOffset;
        byte[] chars = new byte[length];
        int index = 423 - start;
        int last = length - 1;
        int position = 0;
        while (true) {
            // Only the low 8 bits of value are stored.
            chars[position] = (byte) value;
            // The method returns after writing the last character, so a message of length n reads
            // n - 1 deltas.
            if (position == last) {
                // With hibyte 0, each byte b becomes the char (b & 0xff).
                return new String(chars, 0).intern();
            }
            byte delta = ENCODED_STRINGS[index];
            // For example, a previous value of 100 and a delta of 4 give 100 - 4 - 9 = 87.
            value = value - delta - 9;
            index++;
            position++;
        }
    }
}
