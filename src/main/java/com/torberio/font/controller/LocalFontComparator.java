/*
 * Sorts fonts by the lowercase initials of their names. A font whose initials equal "yjhfmrzt" is
 * placed first.
 */
package com.torberio.font.controller;

import com.torberio.font.data.bean.Font;
import com.torberio.font.utils.ZHToPYUtil;

import java.util.Comparator;

public class LocalFontComparator implements Comparator<Font>{

	@Override
	public int compare(Font lr, Font rr) {
		try{
			// Each name's initials are computed once and reused for both the special-case test and
			// the ordering.
			String lpy = ZHToPYUtil.getPinYinHeadChar(lr.getFontName()).toLowerCase();
			String rpy = ZHToPYUtil.getPinYinHeadChar(rr.getFontName()).toLowerCase();
			if(lpy.equals("yjhfmrzt")){
				return -1;
			}else if(rpy.equals("yjhfmrzt")){
				return 1;
			}else {
				int re = lpy.compareTo(rpy);
				if(re < 0){
					return -1;
				}else if(re > 0){
					return 1;
				}else {
					return 0;
				}
			}
		}catch (Exception e) {
			// If anything in the comparison throws, the two fonts are treated as equal rather than
			// interrupting the sort.
			e.printStackTrace();
		}
		return 0;
	}

}
