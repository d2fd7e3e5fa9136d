/*
 * Linear index lookups over int and String arrays that return the first match or a caller-chosen
 * default, plus a search reporting which array entry occurs inside a given string.
 */
package com.torberio.font.utils;

public class ArrayUtils {

    /**
     * Default result of the two-argument lookups and of filter when nothing matches.
     */
    public static final int INDEX_NOT_FIND = -1;

    /**
     * 获得value在array中的位置
     *
     * @param array
     * @param value
     * @param defaultIndex 如果不存在返回什么
     * @return 不存在返回默认值的位置
     */
    public static int getIndex(int[] array, int value, int defaultIndex) {
        // Scans from index 0, so with duplicates the lowest index wins: 5 in {5, 3, 5} gives 0;
        // the array itself must not be null here.
        for (int i = 0; i < array.length; i++) {
            if (value == array[i]) {
                return i;
            }
        }
        return defaultIndex;
    }

    public static int getIndex(int[] array, int value) {
        return getIndex(array, value, INDEX_NOT_FIND);
    }

    /**
     * 获得字符串在array中的位置
     *
     * @param array
     * @param value
     * @param defaultValue 如果不存在返回什么
     * @return 不存在返回默认值
     */
    public static int getIndex(String[] array, String value, int defaultValue) {
        // Null value, null array or empty array return the default at once; null elements just
        // fail to match because equals is called on value.
        if (value == null || array == null || array.length == 0) {
            return defaultValue;
        }
        for (int i = 0; i < array.length; i++) {
            if (value.equals(array[i])) {
                return i;
            }
        }
        return defaultValue;
    }


    public static int getIndex(String[] array, String value) {
        return getIndex(array, value, INDEX_NOT_FIND);
    }


    /**
     * 返回字符串value中包含array中的字符串,如果包含多个返回第一个所在位置
     *
     * @param array
     * @param value
     * @return 不包含返回-1
     */
    public static int filter(String[] array, String value) {
        if (value == null || array == null || array.length == 0) {
            return INDEX_NOT_FIND;
        }
        for (int i = 0; i < array.length; i++) {
            // Matches when the entry is a substring of value: {"ab", "c"} with "xcz" gives 1; an
            // empty entry matches any value.
            if (value.indexOf(array[i]) != -1) {
                return i;
            }
        }
        return INDEX_NOT_FIND;
    }
}
