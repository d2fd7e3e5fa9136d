/*
 * Table and column names for the vote post cache, used by CampaignDBHelper to build the schema and
 * by VoteSQLHelper to read and write rows.
 */
package com.torberio.font.extended.campaign.db;

import android.provider.BaseColumns;

public interface VoteTableEntry extends BaseColumns {

    String TABLE_NAME = "vote";
    String COLUMN_TOPIC_ID = "topic_id";
    String COLUMN_CAMPAIGN_ID = "campaign_id";
    String COLUMN_DEVICE_ID = "device_id";
    String COLUMN_CREATE_TIME = "create_time";
    String COLUMN_NICK_NAME = "nick_name";
    String COLUMN_TEXT = "text";

    /**
     * The column is named "choices" and holds the JSON string from VoteBean.getChoicesJson.
     */
    String COLUMN_IMAGE_CHOICES = "choices";
    String COLUMN_IMAGE_URL = "image_url";
    String COLUMN_IMAGE_HEIGHT = "image_height";
    String COLUMN_IMAGE_WIDTH = "image_width";

    String COLUMN_COMMENT_NUM = "comment_num";
    /**
     * This column is added to version 1 databases by the schema upgrade.
     */
    String COLUMN_VOTE_COUNT = "vote_count";
    String COLUMN_IS_VOTED = "is_voted";
}
