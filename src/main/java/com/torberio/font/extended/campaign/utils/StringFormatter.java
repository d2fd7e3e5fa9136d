/*
 * Joins two integers with a slash, so 3 and 10 give "3/10".
 */
package com.torberio.font.extended.campaign.utils;

/** <p>字符串格式化</p>
 */
public class StringFormatter {
	public static String getRemainHint(int x, int y){
		return String.format("%s/%s", x, y);
	}
}
