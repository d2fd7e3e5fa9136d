/*
 * Maps the integer download failure codes 1 to 5 to short English text for analytics. valueOf
 * falls back to "Unknow" for any other value, including 0.
 */
package com.torberio.font.download.utils;

/**
 * 下载结果
 *
 */
public class FailReason {
    public static final int CONNECT_OUT_TIME = 1;
    public static final int CONNECT_FAILED = 2;
    public static final int CANNOT_GET_FILE_LENGTH = 3;
    public static final int PROCESS_FAILED = 4;

    public static final int END_TASK_EXCEPTION = 5;

    /**
     * Example: valueOf(3) returns "cannot get file length", and valueOf(9) returns "Unknow".
     */
    public static String valueOf(int value) {
        String str = "Unknow";

        switch (value) {
            case CONNECT_OUT_TIME:
                str = "connect out time";
                break;

            case CONNECT_FAILED:
                str = "connect failed";
                break;

            case CANNOT_GET_FILE_LENGTH:
                str = "cannot get file length";
                break;

            case PROCESS_FAILED:
                str = "processing failed";
                break;

            case END_TASK_EXCEPTION:
                str = "end task exception";
                break;
        }

        return str;
    }
}
