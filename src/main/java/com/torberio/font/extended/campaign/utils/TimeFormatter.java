/*
 * Formats millisecond timestamps: formatTime gives relative wording from string resources for
 * times earlier on the same calendar day. getUTC and formatUTC parse or format with a
 * SimpleDateFormat that the caller supplies.
 */
package com.torberio.font.extended.campaign.utils;

import android.content.Context;

import com.torberio.font.R;

import java.text.SimpleDateFormat;

public class TimeFormatter {
	
	public static String formatTime(Context d, long time){
		SimpleDateFormat yFmt = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat fmt = new SimpleDateFormat("MM-dd HH:mm");
		String ts = fmt.format(time);
		// Relative wording is used only when the year, month and day match today. Otherwise the "MM-dd
		// HH:mm" text is kept.
		if (yFmt.format(time).equals(yFmt.format(System.currentTimeMillis()))) {
			// Whole hours are tried first and then whole minutes, so 2.5 hours ago gives 2 and 45
			// minutes ago gives 45; under a minute, or a later time today, gives the R.string.just
			// text.
			long delta = System.currentTimeMillis() - time;
			long value = delta /  (60 * 60 * 1000);
			if (value > 0) {
				ts = String.format(d.getString(R.string.hours_before), value);
			} else {
				value = delta / (60 * 1000);
				if (value > 0) {
					ts = String.format(d.getString(R.string.minutes_before), value);
				} else {
					ts = d.getString(R.string.just);
				}
			}
		}
		return ts;
	}	
	
	public static long getUTC(String time, SimpleDateFormat format) {
		try {
			return format.parse(time).getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A parse failure is logged and the current time is returned instead.
		return System.currentTimeMillis();
	}

	public static String formatUTC(long time, SimpleDateFormat format) {
		return format.format(time);
	}
	
}
