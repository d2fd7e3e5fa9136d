/*
 * Declares the contract each ROM-specific font switcher implements: applying a font, applying a
 * custom font and restoring the default font, along with shared integer codes for failure reasons.
 */
package com.torberio.font.controller;

import android.content.Context;

import com.torberio.font.data.bean.Font;

/**
 * 
 * 实现不同rom换字体功能的接口
 * 
 */
public interface IChangeFont {
	public static final String CHANGE_FONT_Agent = "zh_change_font";
	public static final int MOMERY_NOT_ENOUGH =1;
	public static final int HAS_NOT_COPY =2;
	public static final int HAS_NOT_RENAME =3;
	public static final int REMOUNT_SDCARD_ERROR =4;
	void changeFont(Context context,Font font);
	void changeCustomFont(Context context,Font font);
	void recorverFont(Context context);
}
