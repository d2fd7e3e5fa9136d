/*
 * Keeps items of one type as files in a single directory, each named after the item's timestamp,
 * and keeps the total bytes under a limit clamped between 100 bytes and 1 GB. Writes go through a
 * persistence object from getPersistence, and after each save writeItem deletes the files with the
 * smallest numeric names until the running byte count fits. Reads use the same persistence, and
 * remove(), peek() and getOldestValidKey discard invalid oldest items along the way. A single lock
 * guards the running size counter and the file changes inside each public call.
 */
package com.selnofen.core.io;

import com.selnofen.core.Exceptions.CaughtExceptionManager;
import com.selnofen.core.log.ILogger;
import com.selnofen.core.log.Logger;
import com.selnofen.core.storage.IPersistence;
import com.selnofen.core.storage.SecuredFilePersistence;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The item's timestamp is both the file name and the key returned by put and replace, so items
 * with equal timestamps share one file.
 */
public class BaseRestrictedFolder<T extends IRestrictedFolderItem> implements IRestrictedFolder<T> {

    /**
     * Shared table of signed deltas: decryptString walks a window of it to build exception
     * messages and the string given to the persistence, and several call sites also take their
     * arguments from its entries.
     */
    private static final byte[] encodedStrings = {112, -47, -117, 1, 11, 0, -6, 67, -1, 9, -13, 13, -75, 6, -20, 63, 26, -5, -78, 11, 0, -6, 67, -1, -5, 1, 76, -1, 9, -13, 13, -70, -3, -3, 7, 69, -69, -19, 15, -10, -1, 1, 83, -65, -11, -6, 13, 4, -3, -21, 89, -13, 13, -79, -7, 17, -13, 0, 9, 5, -5, -5, 7, -12, 1, -6, 19, -8, -5, -5, 75, -1, -5, 1, 76, -1, 9, -13, 13, -87, 14, -3, 7, 69, -87, 22, -18, 83, -78, -1, -5, 84, -87, 5, 9, -11, 0, 15, -9, 2, -15, 76, -1, -20, 3, 69, -68, -5, -9, 13, 2, -17, 5, -3, -7, 89, -78, 9, -4, -11, 12, 3, -13, 82, -68, -11, 10, -14, 83, -78, -1, -5, 84, -69, -19, 15, -10, -1, 1, 83, -78, -1, -3, 82, -73, -11, 84, -67, -12, -6, 9, 8, 68, -66, -3, 69, -67, -15, 13, 4, -19, 15, 1, -5, 1, 76, -1, 9, -13, 13, -82, 13, -14, -2, 9, -8, 11, -5, 7, 71, -75, 6, -20, 63, 26, -5, -78, 5, 9, -11, 15, 36, -34, -17, -1, 20, -11, 38, -35, -3, 7, 32, -41, -5, -2, 3, 9, -5, 7, 21, -19, -14, -1, 2, 9, 6, -17, 11, -6, 1, -5, 75, -1, 9, -13, 13, -79, 13, -8, 5, 2, -17, 84, -78, -1, -5, 84, -86, 21, -11, 3, 5, 2, -15, 37, -29, 8, -1, -14, -1, 41, -26, -20, 81, -1, 9, -13, 13, -78, -1, 79, -70, -3, -3, 7, -3, 14, -3, 27, -43, 15, -8, 69, -1, 2, -15, 37, -29, 8, -1, -14, -1, 41, -26, -20, 81, -1, -34, 3, -7, 13, 5, -1, 1, 68, -68, -5, -9, 13, 2, -17, 5, -3, -7, 89, -73, -10, 83, -78, -1, -5, 84, -65, 65, -68, -5, -9, 13, 2, -17, 5, -3, -7, 13, -8, -2, -7, 17, 61, -1, 9, -13, 13, -75, 6, -20, 63, 26, -5, -78, -31, -18, 14, 69, -50, -19, -14, -1, 2, 9, 6, -17, 15, 1, 68, -38, -41, 3, 8, -1, -13, 82, -70, -3, -3, 7, -14, 83, -69, -9, 11, -15, -7, 9, -4, 11, -6, 1, 78, -75, 6, -20, -12, 1, -6, 19, -8, -5, -5, 75, -1, 9, -13, 13, -75, 6, -20, 63, 26, -5, -78, 13, -15, 2, 9, 4, -17, 17, 33, -37, -9, 13, 2, -17, 5, -3, -7, 38, -22, -17, 21, 61, -1, 2, -15, 46, -35, -3, 7, 31, -44, 3, 2, 41, -37, -10, 8, 67, -1, -31, -18, 14, 19, -19, -14, -1, 2, 9, 6, -17, 15, 1, 30, -41, 3, 8, -1, -13, 74, -1, 9, -13, 13, -87, 8, -3, 7, 2, -5, 7, 71, -68, -5, -9, 13, 2, -17, 5, -3, -7, 63, 26, -5, -78, 13, -15, 2, 9, 4, -17, 17, 33, -37, -9, 13, 2, -17, 5, -3, -7, 38, -22, -17, 21, 61, -1, 9, -13, 13, -5, -78, 5, 9, -11, 15, 36, -34, -17, -1, 20, -11, 38, -35, -3, 7, 32, -41, -5, -2, 3, 9, -5, 7, 21, -19, -14, -1, 2, 9, 6, -17, 11, -6, 1, -5, 75, -1, 9, -77, 12, -23, 88, -67, 2, -15, 15, -2, -6, -11, -5, 89, -69, -19, 21, -2, 0, 1, -1, 1, 68, -13, 13, -82, 13, -8, -2, -7, 13, -5, 7, 71, -79, 3, 8, -1, -14, -1, -23, -14, -1, 15, 1, 68, -68, -5, -9, 13, 2, -17, 5, -3, 9, 4, -14, 83, -65, -17, 13, 69, -78, -1, -5, 84, -83, -2, 5, 0, 1, -3, -2, 15, 1, 68, -89, 20, -15, 70, -9, -5, -2, 3, 13, 33, -37, -9, 13, 2, -17, 5, -3, -7, 52, -51, 15, -10, -1, 15, -9, 11, -2, 61, -1, 13, -8, -2, -7, 17, 61, -1, -5, 1, 76, -1, 9, -13, 13, -79, 13, -8, 5, 2, -17, 84, -78, -1, -5, 84, -86, 21, -11, 3, 5, 13, -11, 4, 11, -2, -2, 61, -1, 9, -13, 13, -75, 6, -20, 63, 26, -5, -78, 13, -11, 4, 11, -2, -2, 61, -1, -5, 1, 76, -1, -5, 5, -11, 11, 8, -11, 3, -17, 25, -19, 11, -6, 1, 27, -18, -12, -4, 16, -9, 11, -2, 61, -1, 5, 9, -11, 15, 36, -34, -17, -1, 20, -11, 38, -35, -3, 7, 32, -41, -5, -2, 3, 9, -5, 7, 21, -19, -14, -1, 2, 9, 6, -17, 11, -6, 1, -5, 75, -1};

    /**
     * CAPACITY_100B is the floor and CAPACITY_1GB the ceiling of the clamp in the constructor; the
     * others are ready-made limits between them.
     */
    public static final long CAPACITY_100B = 100L;
    public static final long CAPACITY_1KB = 1024L;
    public static final long CAPACITY_10KB = 10240L;
    public static final long CAPACITY_100KB = 102400L;
    public static final long CAPACITY_1MB = 1048576L;
    public static final long CAPACITY_10MB = 10485760L;
    public static final long CAPACITY_100MB = 104857600L;
    public static final long CAPACITY_1GB = 1073741824L;

    protected static final ILogger logger = new Logger();

    /**
     * Guards currentSize and the file changes made by put, both replace methods, remove(key),
     * peek(key) and getOldestValidKey.
     */
    private final Object lock = new Object();
    private final File folder;
    private final long capacityLimit;
    /**
     * Running byte total, read from disk once in the constructor and afterwards only adjusted by
     * the write and delete paths, so files changed by other code are not reflected.
     */
    private long currentSize;

    public BaseRestrictedFolder(String folderPath, long maxCapacityBytes) throws IOException {
        this(new File(folderPath), maxCapacityBytes);
    }

    public BaseRestrictedFolder(File folder, long maxCapacityBytes) throws IOException {
        folder.getAbsolutePath();
        // Clamps the request, e.g. 50 becomes 100 and 5,000,000,000 becomes 1,073,741,824; values
        // already in range are kept.
        capacityLimit = Math.min(Math.max(maxCapacityBytes, CAPACITY_100B), CAPACITY_1GB);
        this.folder = folder;
        // The folder must exist before computeSize lists it.
        ensureFolder();
        currentSize = computeSize(this.folder);
    }

    private void ensureFolder() throws IOException {
        // True only when the path is missing; the folder is then created with its parents, and
        // failure to create it raises IOException.
        if ((folder.exists() ? 'b' : '!') != 'b') {
            if (!folder.mkdirs()) {
                byte b = (byte) -encodedStrings[198];
                throw new IOException(decryptString(b, b | 0x40, (byte) encodedStrings[729]));
            }
            return;
        }
        // An existing path that is a plain file is rejected with IllegalArgumentException.
        if (!folder.isDirectory()) {
            throw new IllegalArgumentException(decryptString((byte)(encodedStrings[197] + 1), 283, (byte)(encodedStrings[250] - 1)));
        }
    }

    // Sums the sizes of the stored files; the folder must contain only files.
    private static long computeSize(File folderToCompute) {
        long size = 0;
        File[] files = folderToCompute.listFiles();
        // listFiles gives null when the path is not a readable directory, and the size is then 0.
        if ((files != null ? 'E' : 'W') != 'E') {
            return 0;
        }
        for (File f : files) {
            // A subdirectory makes the constructor fail with IllegalStateException instead of
            // counting nested content.
            if (!f.isFile()) {
                throw new IllegalStateException(decryptString((byte) encodedStrings[250], 583, (byte) encodedStrings[191]));
            }
            size += f.length();
        }
        return size;
    }

    @Override
    public String put(T item) {
        synchronized (lock) {
            // Invalid items are refused with null and nothing is written.
            if ((!item.isValid() ? '\"' : '0') != '0') {
                return null;
            }
            String timestamp = String.valueOf(item.getItemTimestamp());
            File file = new File(folder, timestamp);
            // An existing file with this timestamp is about to be overwritten, so its old size
            // leaves the total first.
            if ((file.exists() ? '`' : 'a') != 'a') {
                currentSize -= file.length();
            }
            if (!writeItem(item, file)) {
                // The file's current length is added back; if it was evicted it reads as 0,
                // leaving the total unchanged.
                currentSize += file.length();
                return null;
            }
            return timestamp;
        }
    }

    // Saves the item, then evicts the oldest files while the folder is over capacity.
    // Returns false if the item's own file ends up evicted or was not written.
    private boolean writeItem(T item, File file) {
        if ((item.isValid() ? '%' : '\f') != '%') {
            return false;
        }
        // getPersistence is protected and may be overridden, so the stored format follows the
        // subclass.
        IPersistence<T> persistence = getPersistence(file.getAbsolutePath());

        try {
            persistence.save(item);
        } catch (IOException e) {
            CaughtExceptionManager.handleException(e);
            return false;
        }

        // The new length is counted only after a successful save.
        currentSize += file.length();
        File oldest = findOldestFile();
        // Trace with limit 100 and files 5 (30 bytes) and 9 (50 bytes): saving timestamp 12 at 40
        // bytes gives 120, file 5 is deleted, the total drops to 90 and the loop ends with true.
        while (currentSize > capacityLimit) {
            if (!file.exists()) {
                return false;
            }
            // The oldest is chosen by name, so it can be the new file itself when its timestamp is
            // the smallest; the next pass then returns false.
            currentSize -= oldest.length();
            oldest.delete();
            oldest = findOldestFile();
        }
        return file.exists();
    }

    @Override
    public String replace(T item, String equivalentKey) throws FileNotFoundException {
        synchronized (lock) {
            File existing = new File(folder, equivalentKey);
            if (!existing.exists()) {
                throw new FileNotFoundException();
            }
            currentSize -= existing.length();
            if (!writeItem(item, existing)) {
                // Restores the remaining length, then remove reads and deletes the file,
                // subtracting that length again; an unreadable file is kept.
                currentSize += existing.length();
                remove(equivalentKey);
                return null;
            }
            return equivalentKey;
        }
    }

    @Override
    public String replace(T item) throws FileNotFoundException {
        // A missing file for this timestamp throws FileNotFoundException rather than creating one.
        return replace(item, String.valueOf(item.getItemTimestamp()));
    }

    @Override
    public T remove(String key) {
        synchronized (lock) {
            // Deletes only when the file could be read; when read returns null or throws
            // FileNotFoundException, null comes back and the file is kept.
            return loadItem(new File(folder, key), true);
        }
    }

    @Override
    public T remove(T item) {
        return remove(String.valueOf(item.getItemTimestamp()));
    }

    @Override
    public T remove() {
        // The lock is taken only inside each remove(key) call, so other threads may act between
        // finding the key and removing it.
        String oldestKey = getOldestKey();
        if (oldestKey == null) {
            return null;
        }
        T item = remove(oldestKey);
        // Invalid items are dropped until a valid one is found or the folder is empty.
        while (item != null && !item.isValid()) {
            oldestKey = getOldestKey();
            if (oldestKey == null) {
                return null;
            }
            item = remove(oldestKey);
        }
        return item;
    }

    @Override
    public boolean contains(String key) {
        // Checks only that the file is present, without reading or validating the item and without
        // the lock.
        return new File(folder, key).exists();
    }

    @Override
    public boolean contains(T item) {
        return contains(String.valueOf(item.getItemTimestamp()));
    }

    @Override
    public String getOldestKey() {
        // The file name is the timestamp key.
        File oldest = findOldestFile();
        if ((oldest == null ? 'E' : '$') == 'E') {
            return null;
        }
        return oldest.getName();
    }

    @Override
    public String getOldestValidKey() {
        synchronized (lock) {
            File oldest = findOldestFile();
            // Reads without deleting; loadItem returns null for a null file, so an empty folder
            // ends here.
            T item = loadItem(oldest, false);
            // Invalid items are deleted until a valid one is found or the folder is empty.
            while (oldest != null && item != null && !item.isValid()) {
                // Reloads with delete set, which removes the invalid file and subtracts its bytes
                // from the total.
                loadItem(oldest, true);
                oldest = findOldestFile();
                item = loadItem(oldest, false);
            }
            // An unreadable oldest file stops the search with null even when valid files follow
            // it.
            if (oldest == null || item == null) {
                return null;
            }
            return oldest.getName();
        }
    }

    @Override
    public T peek(String key) {
        synchronized (lock) {
            return loadItem(new File(folder, key), false);
        }
    }

    @Override
    public T peek() {
        String oldestKey = getOldestKey();
        if ((oldestKey == null ? '/' : 'Q') != 'Q') {
            return null;
        }

        // Peek and cleanup each take the lock per call, not across the loop.
        T item = peek(oldestKey);
        // Invalid items are removed until a valid one is found or the folder is empty.
        while (item != null && !item.isValid()) {
            remove(oldestKey);
            oldestKey = getOldestKey();
            if (oldestKey == null) {
                return null;
            }
            item = peek(oldestKey);
        }
        return item;
    }

    private T loadItem(File file, boolean delete) {
        if ((file == null ? 'W' : 'X') != 'X') {
            return null;
        }

        T item = readItem(file);
        // Only a readable item leads to deletion; with delete false it is returned as read.
        if ((item != null ? 'C' : 'Q') != 'Q') {

            if ((delete ? 1 : 0) == 0) {
                return item;
            }

            // Length is taken before delete, since a deleted file reports 0.
            currentSize -= file.length();

            file.delete();
        }

        return item;
    }

    protected IPersistence<T> getPersistence(String filepath) {
        // Builds a new persistence bound to one absolute path on each call; the second argument is
        // computed from fixed table entries.
        return new SecuredFilePersistence<>(filepath, decryptString((byte)(encodedStrings[641] + 1), 336, (byte)(-encodedStrings[192])));
    }

    // File names are item timestamps, so the oldest file has the smallest numeric name.
    private File findOldestFile() {
        File[] files = folder.listFiles();
        if (files == null || files.length == 0) {
            return null;
        }
        List<File> fileList = new ArrayList<>(Arrays.asList(files));

        Collections.sort(fileList, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                // Any file whose name is not a decimal long makes Long.valueOf throw
                // NumberFormatException.
                Long t1 = Long.valueOf(f1.getName());
                Long t2 = Long.valueOf(f2.getName());
                return t1.compareTo(t2);
            }
        });

        // Takes the first entry after the ascending sort, e.g. names 12, 5 and 9 give file 5,
        // where text order would have put 12 first.
        return fileList.get(0);
    }

    private T readItem(File file) {
        IPersistence<T> persistence = getPersistence(file.getAbsolutePath());
        T item = null;

        try {
            // Only FileNotFoundException is caught; it is reported and the result stays null.
            item = persistence.read();
        } catch (FileNotFoundException e) {
            CaughtExceptionManager.handleException(e);
        }

        return item;
    }

    // Each character is the previous one minus the next delta from the table.
    private static String decryptString(byte b, int start, int end) {
        // Length is 77 minus end, deltas start at start+4, and the first char is 119 minus b; e.g.
        // end 74 gives three chars using the entries at start+4 and start+5.
        int length = 77 - end;
        int index = start + 4;
        int value = 119 - b;
        byte[] decrypted = new byte[length];
        int j = -1;
        while (true) {
            j++;
            // The cast keeps the low 8 bits, so running values outside the byte range wrap without
            // error.
            decrypted[j] = (byte) value;
            if (j == length - 1) {
                // The String(byte[], int) constructor with 0 maps each byte to a char with that
                // low byte and a zero high byte, and intern returns the pooled copy.
                return new String(decrypted, 0).intern();
            }
            value -= encodedStrings[index];
            index++;
        }
    }
}
