package com.torberio.font.utils;

import static org.junit.Assert.assertEquals;

import com.torberio.font.controller.LocalFontComparator;
import com.torberio.font.data.bean.Font;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZHToPYUtilTest {
    /** The local font list sorts by these initials; the restore entry (yjhfmrzt) stays first. */
    @Test
    public void localFontsSortByInitials() {
        List<Font> fonts = new ArrayList<>();
        for (String name : new String[]{"方正兰亭细黑", "Arial黑", "一键恢复默认字体", "北魏楷书"}) {
            fonts.add(Font.createLocalBean("{\"name\":\"" + name + "\"}"));
        }
        Collections.sort(fonts, new LocalFontComparator());
        List<String> names = new ArrayList<>();
        for (Font font : fonts) {
            names.add(font.getFontName());
        }
        assertEquals(Arrays.asList("一键恢复默认字体", "Arial黑", "北魏楷书", "方正兰亭细黑"), names);
        assertEquals("", ZHToPYUtil.getPinYinHeadChar(null));
    }

    /** The first character of each letter's run, and the last character of the first GB2312 level. */
    @Test
    public void everyLetterStartsWhereItsRunStarts() {
        assertEquals("abcdefghjklmnopqrstwxyzz", ZHToPYUtil.getPinYinHeadChar("啊芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝座"));
        // the last character before each next run still takes the letter before it
        assertEquals("abcdefghjklmnopqrstwxy", ZHToPYUtil.getPinYinHeadChar("澳怖错堕贰咐过祸骏阔络穆诺沤瀑群弱所唾误迅孕"));
    }

    /** Second-level hanzi, kana, Hangul and full-width signs have no initial here and stay as they are. */
    @Test
    public void charactersOutsideTheFirstLevelStay() {
        assertEquals("亍ひ한，", ZHToPYUtil.getPinYinHeadChar("亍ひ한，"));
    }
}
