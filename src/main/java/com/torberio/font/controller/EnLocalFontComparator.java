package com.torberio.font.controller;

import com.torberio.font.data.bean.Font;
import com.torberio.font.utils.ZHToPYUtil;

import java.util.Comparator;

/**
 * "Original font" always sorts first. Other names sort by lowercased pinyin initials, so names
 * with equal initials compare equal.
 */
public class EnLocalFontComparator implements Comparator<Font> {

    @Override
    public int compare(Font arg0, Font arg1) {
        if(arg0.getFontName().equals("Original font")){
            return -1;
        }
        if(arg1.getFontName().equals("Original font")){
            return 1;
        }
        String foentName0 = ZHToPYUtil.getPinYinHeadChar(arg0.getFontName()).toLowerCase();
        String fontName1 = ZHToPYUtil.getPinYinHeadChar(arg1.getFontName()).toLowerCase();
        if (foentName0.compareTo(fontName1) < 0) {
            return -1;
        } else if (foentName0.compareTo(fontName1) > 0) {
            return 1;
        }else
            return 0;
    }

}
