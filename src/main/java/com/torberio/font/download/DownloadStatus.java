/*
 * Integer codes for download states, with valueOf mapping each code to a short label.
 */
package com.torberio.font.download;

public class DownloadStatus {
	public static final int PREPARE = 0;
	public static final int WAIT = 1;
	public static final int PROCESS = 2;
	public static final int PAUSE = 3;
	public static final int CANCEL = 4;
	public static final int SUCC = 5;
	public static final int FAIL = 6;

	/**
	 * Codes 7 and 8 follow the per-download states 0 to 6.
	 */
	public static final int END_TASK_SUCC = 7;

	public static final int END_TASK_FAIL = 8;
	
	/**
	 * Codes 0 to 8 get labels; any other value, such as -1, yields "Unkonw", so the result is
	 * never null.
	 */
	public static String valueOf(int value) {
		String mValue = null;
		switch (value) {
		case PREPARE:
			mValue = "Prepare";
			break;
		case WAIT:
			mValue = "Wait";
			break;
		case PROCESS:
			mValue = "Process";
			break;
		case PAUSE:
			mValue = "Pause";
			break;
		case CANCEL:
			mValue = "Cancel";
			break;
		case SUCC:
			mValue = "Succ";
			break;
		case FAIL:
			mValue = "Fail";
			break;
		case END_TASK_SUCC:
			mValue = "End_task_succ";
			break;
		case END_TASK_FAIL:
			mValue = "End_task_fail";
			break;
		default:
			mValue = "Unkonw";
			break;
		}
		return mValue;
	}
}
