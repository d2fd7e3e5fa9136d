/*
 * Parses a font file's table directory to find the "name" table, and keeps, for each name id 0 to
 * 6, the record with the best platform and language score. open reads everything in one pass and
 * closes the file, so the getters only return stored strings. getFontName prefers the full name
 * and falls back to the family name. For a collection, only the first font's directory is read.
 */
package com.torberio.font.utils.typeparser;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

/**
 * Reads the naming table of a TrueType / OpenType font (or the first font of a collection):
 * font family, full name and copyright notice.
 */
public class TTFFile {
    private static final int NAME_COPYRIGHT = 0;
    private static final int NAME_FAMILY = 1;
    private static final int NAME_FULL = 4;

    private static final int LANG_ZH_CN = 0x0804;
    private static final int LANG_EN_US = 0x0409;

    /** Best string found so far for each of the name ids 0..6, with its score. */
    private final String[] names = new String[7];
    /**
     * Scores start at 0, so a record must score at least 1 to be kept; records from platforms the
     * scorer does not know score 0 and are never used.
     */
    private final int[] scores = new int[7];

    private TTFFile() {
    }

    public static TTFFile open(File file) throws IOException {
        TTFFile ttf = new TTFFile();
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            ttf.read(raf);
        } finally {
            raf.close();
        }
        return ttf;
    }

    /** Copyright notice (name id 0), or null. */
    public String getNotice() {
        return names[NAME_COPYRIGHT];
    }

    /** Full font name (name id 4), else the family name; null when the font names neither. */
    public String getFontName() {
        return names[NAME_FULL] != null ? names[NAME_FULL] : names[NAME_FAMILY];
    }

    public String getFamilyName() {
        return names[NAME_FAMILY];
    }

    private void read(RandomAccessFile raf) throws IOException {
        long base = 0;
        raf.seek(0);
        int tag = raf.readInt();
        if (tag == 0x74746366) { // "ttcf": use the first font of the collection
            // Skips the collection version; the next int is the font count and the one after it is
            // the first font's offset, read as unsigned.
            raf.readInt();
            if (raf.readInt() < 1) {
                throw new IOException("empty font collection");
            }
            base = raf.readInt() & 0xFFFFFFFFL;
            raf.seek(base);
            tag = raf.readInt();
        }
        if (tag != 0x00010000 && tag != 0x4F54544F && tag != 0x74727565) { // 1.0, "OTTO", "true"
            throw new IOException("not a TrueType/OpenType font");
        }
        int numTables = raf.readUnsignedShort();
        // Skips searchRange, entrySelector and rangeShift, which a linear scan of the records does
        // not need.
        raf.skipBytes(6);
        long nameOffset = -1;
        // Each table record is 16 bytes (tag, checksum, offset, length); only the tag and offset
        // are kept, and a second "name" tag would replace the first.
        for (int i = 0; i < numTables; i++) {
            int t = raf.readInt();
            raf.readInt();
            long offset = raf.readInt() & 0xFFFFFFFFL;
            raf.readInt();
            if (t == 0x6E616D65) { // "name"
                nameOffset = offset;
            }
        }
        if (nameOffset < 0) {
            throw new IOException("font has no name table");
        }
        raf.seek(nameOffset);
        // Name table header: the format is skipped, then come the record count and the string
        // storage offset, which is relative to the table start.
        raf.readUnsignedShort();
        int count = raf.readUnsignedShort();
        long storage = nameOffset + raf.readUnsignedShort();
        for (int i = 0; i < count; i++) {
            long record = nameOffset + 6 + i * 12L;
            // Each record is reached by seeking to its position, because reading a string moves
            // the file pointer into the storage area.
            raf.seek(record);
            int platform = raf.readUnsignedShort();
            int encoding = raf.readUnsignedShort();
            int language = raf.readUnsignedShort();
            int nameId = raf.readUnsignedShort();
            int length = raf.readUnsignedShort();
            int offset = raf.readUnsignedShort();
            if (nameId >= names.length || length == 0) {
                continue;
            }
            int score = score(platform, encoding, language);
            // Strictly greater, so among equal scores the first record wins; a Windows zh-CN
            // record (6) replaces an earlier Windows en-US one (5), but not the other way round.
            if (score <= scores[nameId]) {
                continue;
            }
            byte[] data = new byte[length];
            raf.seek(storage + offset);
            raf.readFully(data);
            String value = decode(platform, encoding, data);
            // A blank result leaves the score unchanged, so a later record with a lower score can
            // still fill the slot.
            if (value != null && value.trim().length() > 0) {
                names[nameId] = value.trim();
                scores[nameId] = score;
            }
        }
    }

    /**
     * Windows names beat Macintosh ones; Simplified Chinese beats English, which beats the rest.
     */
    private static int score(int platform, int encoding, int language) {
        if (platform == 3) {
            if (language == LANG_ZH_CN) return 6;
            if (language == LANG_EN_US) return 5;
            return 4;
        }
        if (platform == 0) {
            return 3;
        }
        if (platform == 1) {
            // Mac encoding 25 is decoded as GB2312 below and ranks with Unicode; other Mac names
            // prefer language 0 to the rest.
            return encoding == 25 ? 3 : (language == 0 ? 2 : 1);
        }
        return 0;
    }

    private static String decode(int platform, int encoding, byte[] data) {
        try {
            if (platform == 0 || platform == 3) {
                return new String(data, "UTF-16BE");
            }
            if (platform == 1) {
                if (encoding == 25) return new String(data, Charset.forName("GB2312"));
                if (encoding == 2) return new String(data, Charset.forName("Big5"));
                return new String(data, "ISO-8859-1");
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
