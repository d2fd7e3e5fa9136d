/*
 * Loads a typeface from a font's local path (getZhLocalPath) and applies it to a TextView,
 * returning true only when that file exists and loads.
 */
package com.torberio.font.extended.campaign.utils;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.TextView;

import com.torberio.font.extended.campaign.bean.Font;

import java.io.File;

/**
 * 加载字体
 */
public class FontUtils {

	public static boolean setFont(Font font, TextView view_font){
		if (font == null || view_font == null || TextUtils.isEmpty(font.getZhLocalPath())) {
			return false;
		}
		if (new File(font.getZhLocalPath()).exists()) {

			try {
				Typeface tf = Typeface.createFromFile(font.getZhLocalPath());
				view_font.setTypeface(tf);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		else{
			return false;
		}
	}

}
