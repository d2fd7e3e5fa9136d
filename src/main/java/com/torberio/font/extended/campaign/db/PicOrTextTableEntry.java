/*
 * Table and column names for the picture-or-text post cache, shared by the schema builder and
 * PicTextSQLHelper. _ID comes from BaseColumns.
 */
package com.torberio.font.extended.campaign.db;

import android.provider.BaseColumns;

public interface PicOrTextTableEntry extends BaseColumns {

    String TABLE_NAME = "pic_or_text";
    String COLUMN_TOPIC_ID = "topic_id";
    String COLUMN_CAMPAIGN_ID = "campaign_id";
    String COLUMN_DEVICE_ID = "device_id";
    String COLUMN_CREATE_TIME = "create_time";
    String COLUMN_NICK_NAME = "nick_name";
    String COLUMN_TEXT = "text";

    /**
     * These two columns exist only in this table, not in the vote table.
     */
    String COLUMN_TEXT_STYLE = "text_style";
    String COLUMN_FONT_UUID = "font_uuid";

    String COLUMN_LIKE_COUNT = "like_count";
    String COLUMN_IMAGE_URL = "image_url";
    String COLUMN_IMAGE_HEIGHT = "image_height";
    String COLUMN_IMAGE_WIDTH = "image_width";

    String COLUMN_COMMENT_NUM = "comment_num";
    String COLUMN_IS_LIKED = "is_liked";
}
