/*
 * Checks the font readers on DejaVu Sans at a fixed system path, on a one-font TrueType collection
 * built byte by byte into a temporary file, and on a file with no font header. In the collection,
 * each offset has to match the byte counts written before it.
 */
package com.torberio.font.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torberio.font.utils.typeparser.TTFFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TTFParserTest {
    /**
     * The first test passes only where this font file is installed.
     */
    private static final String DEJAVU = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsNameAndCopyrightOfARealFont() throws IOException {
        TTFParser parser = new TTFParser();
        parser.parse(DEJAVU);
        assertEquals("DejaVu Sans", parser.getFontName());
        assertTrue(TTFFile.open(new File(DEJAVU)).getNotice().startsWith("Copyright (c) 2003 by Bitstream, Inc."));
    }

    /** A one-font collection whose name table holds a Mac, an English and a Simplified Chinese full name. */
    @Test
    public void firstFontOfACollectionAndTheChineseNameWins() throws IOException {
        String[][] records = {{"1", "0", "0", "Mac Name"}, {"3", "1", "1033", "English Name"}, {"3", "1", "2052", "方正兰亭黑"}};
        ByteArrayOutputStream strings = new ByteArrayOutputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(0x74746366); // "ttcf"
        // Version, a font count of 1, then the font's offset 16, which is the size of these four
        // ints.
        out.writeInt(0x00010000);
        out.writeInt(1);
        out.writeInt(16); // the font's offset
        out.writeInt(0x00010000);
        out.writeShort(1); // one table
        // Zero search fields, closing the 12-byte offset table.
        out.write(new byte[6]);
        out.writeInt(0x6E616D65); // "name", at 16 + 12 + 16 = 44
        out.writeInt(0);
        out.writeInt(44);
        out.writeInt(0);
        out.writeShort(0);
        out.writeShort(records.length);
        // Storage offset, counted from the name table's start: 6 + 12 * 3 = 42 bytes.
        out.writeShort(6 + 12 * records.length);
        for (String[] r : records) {
            byte[] text = r[3].getBytes(r[0].equals("1") ? "ISO-8859-1" : "UTF-16BE");
            out.writeShort(Integer.parseInt(r[0]));
            out.writeShort(Integer.parseInt(r[1]));
            out.writeShort(Integer.parseInt(r[2]));
            out.writeShort(4); // full name
            out.writeShort(text.length);
            // Storage offsets run back to back: 0, then 8 after the Latin-1 Mac name, then 32
            // after 24 bytes of UTF-16BE English.
            out.writeShort(strings.size());
            strings.write(text);
        }
        strings.writeTo(out);
        File font = tmp.newFile("c.ttc");
        try (FileOutputStream f = new FileOutputStream(font)) {
            bytes.writeTo(f);
        }
        assertEquals("方正兰亭黑", TTFFile.open(font).getFontName());
    }

    @Test
    public void aFileThatIsNoFontIsRefused() throws IOException {
        File notFont = tmp.newFile("x.ttf");
        try (FileOutputStream f = new FileOutputStream(notFont)) {
            f.write("PK not a font at all".getBytes("UTF-8"));
        }
        try {
            new TTFParser().parse(notFont.getPath());
            // Reached only if parse returns; any exception other than IOException escapes the
            // catch and fails the test as an error.
            fail();
        } catch (IOException expected) {
        }
    }
}
