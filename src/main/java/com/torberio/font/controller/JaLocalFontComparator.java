/*
 * Sorts fonts so that the font named exactly "出庫の字体" comes first. The rest are ordered by
 * comparing the lowercase initials that ZHToPYUtil.getPinYinHeadChar derives from each font name.
 */
package com.torberio.font.controller;

import com.torberio.font.data.bean.Font;
import com.torberio.font.utils.ZHToPYUtil;

import java.util.Comparator;

public class JaLocalFontComparator implements Comparator<Font>{

    @Override
    public int compare(Font lr, Font rr) {
        if(lr.getFontName().equals("出庫の字体")){
            return -1;
        }else if(rr.getFontName().equals("出庫の字体")){
            return 1;
        }else if( ZHToPYUtil.getPinYinHeadChar(lr.getFontName()).toLowerCase().compareTo( ZHToPYUtil.getPinYinHeadChar(rr.getFontName()).toLowerCase()) < 0){
            return -1;
        }else if(ZHToPYUtil.getPinYinHeadChar(lr.getFontName()).toLowerCase().compareTo(ZHToPYUtil.getPinYinHeadChar( rr.getFontName()).toLowerCase()) > 0 ){
            return 1;
        }else {
            return 0;
        }
    }
}
