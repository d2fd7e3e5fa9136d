/*
 * Orders fonts with "Original font" first, then by comparing the lowercased initials that
 * ZHToPYUtil derives from each name, as plain strings.
 */
package com.torberio.font.controller;

import com.torberio.font.data.bean.Font;
import com.torberio.font.utils.ZHToPYUtil;

import java.util.Comparator;

public class EnLocalFontComparator implements Comparator<Font> {

    @Override
    public int compare(Font font0, Font font1) {
        if(font0.getFontName().equals("Original font")){
            return -1;
        }
        if(font1.getFontName().equals("Original font")){
            return 1;
        }
        // Names whose derived initials are the same compare as equal, so their relative order
        // comes from the sort algorithm used.
        String fontName0 = ZHToPYUtil.getPinYinHeadChar(font0.getFontName()).toLowerCase();
        String fontName1 = ZHToPYUtil.getPinYinHeadChar(font1.getFontName()).toLowerCase();
        if (fontName0.compareTo(fontName1) < 0) {
            return -1;
        } else if (fontName0.compareTo(fontName1) > 0) {
            return 1;
        }else
            return 0;
    }

}
