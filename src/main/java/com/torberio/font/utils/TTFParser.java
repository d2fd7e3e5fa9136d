package com.torberio.font.utils;

import com.torberio.font.utils.typeparser.TTFFile;

import java.io.File;
import java.io.IOException;

/**
 * Gives the name a font file declares for itself.
 */
public class TTFParser {
    private TTFFile ttf;

    public void parse(String path) throws IOException {
        ttf = TTFFile.open(new File(path));
    }

    /** Null before a successful parse or when the font holds no name. */
    public String getFontName() {
        return ttf == null ? null : ttf.getFontName();
    }
}
