package com.torberio.font.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ZHToPYUtilTest {
    /** The local font lists sort by these initials (the comparators in controller are still excluded from the build). */
    @Test
    public void initialsOfFontNames() {
        assertEquals("fzltxh", ZHToPYUtil.getPinYinHeadChar("方正兰亭细黑"));
        assertEquals("Arialh", ZHToPYUtil.getPinYinHeadChar("Arial黑"));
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
