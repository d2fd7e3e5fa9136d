/*
 * Shared constants for font storage, broadcast actions and font tagging.
 */
package com.torberio.font.data;

import android.os.Environment;

public class FontConstants {
    /**
     * Resolved once at class load from the external storage root, so "/sdcard" gives
     * "/sdcard/font/.font_download_count_cache".
     */
    public static final String FONT_DOWNLOAD_COUNT_CACHE_PATH = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + "/font/.font_download_count_cache";

    public static final String ACTION_COLLECTED_FONT_CHANGED = "action_collected_font_changed";

    /** 彩色字体标识 **/
    public static final String COLOR_FONT_TAG = "彩色字";

    public static final String COLLECTED_Font_SUFFIX = ".collected";
}
