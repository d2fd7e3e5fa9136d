/*
 * Creates and versions the local SQLite database "campaign_db", which caches two kinds of campaign
 * posts: picture-or-text posts and votes. Both CREATE statements are assembled from the column
 * constants in the two table-entry interfaces. On a fresh install onCreate builds both tables. A
 * device at version 1 gets only the vote_count column added when onUpgrade runs. The SQL helper
 * classes each create their own instance and open the database through it.
 */
package com.torberio.font.extended.campaign.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CampaignDBHelper extends SQLiteOpenHelper {

    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on existing installs, so each new
     * version needs a matching step there.
     */
    private static final int DB_VERSION = 2;
    private static final String DB_NAME = "campaign_db";
    /**
     * The leading space lets "column" + TEXT_TYPE form "column TEXT" with no extra separator.
     */
    private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String COMMA_SEP = ", ";
    /**
     * TEXT_TYPE, INTEGER_TYPE and COMMA_SEP are compile-time constants, so they already hold their
     * values when these static builder methods run during class initialization.
     */
    private static final String CREATE_PIC_OR_TEXT_SQL = createPicOrTextSql();
    private static final String CREATE_VOTE_SQL = createVoteSql();
    /**
     * Adds to version 1 tables the vote_count column that CREATE_VOTE_SQL already contains, so
     * fresh installs never run this statement.
     */
    private static final String UPDATE_VOTE_TABLE = "ALTER TABLE " + VoteTableEntry.TABLE_NAME +
            " ADD COLUMN " +
            VoteTableEntry.COLUMN_VOTE_COUNT +
            INTEGER_TYPE;

    /**
     * _ID is an autoincrement primary key; counts, image sizes and the liked flag are INTEGER, and
     * the remaining columns are TEXT.
     */
    private static final String createPicOrTextSql() {
        return "CREATE TABLE " + PicOrTextTableEntry.TABLE_NAME + " ("
                + PicOrTextTableEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + PicOrTextTableEntry.COLUMN_TOPIC_ID + TEXT_TYPE + COMMA_SEP
                + PicOrTextTableEntry.COLUMN_CAMPAIGN_ID + TEXT_TYPE + COMMA_SEP
                + PicOrTextTableEntry.COLUMN_DEVICE_ID + TEXT_TYPE + COMMA_SEP
                + PicOrTextTableEntry.COLUMN_CREATE_TIME + TEXT_TYPE + COMMA_SEP
                + PicOrTextTableEntry.COLUMN_NICK_NAME + TEXT_TYPE + COMMA_SEP
                + PicOrTextTableEntry.COLUMN_TEXT + TEXT_TYPE + COMMA_SEP
                + PicOrTextTableEntry.COLUMN_TEXT_STYLE + TEXT_TYPE + COMMA_SEP
                + PicOrTextTableEntry.COLUMN_FONT_UUID + TEXT_TYPE + COMMA_SEP
                + PicOrTextTableEntry.COLUMN_LIKE_COUNT + INTEGER_TYPE + COMMA_SEP
                + PicOrTextTableEntry.COLUMN_IMAGE_URL + TEXT_TYPE + COMMA_SEP
                + PicOrTextTableEntry.COLUMN_IMAGE_HEIGHT + INTEGER_TYPE + COMMA_SEP
                + PicOrTextTableEntry.COLUMN_IMAGE_WIDTH + INTEGER_TYPE + COMMA_SEP
                + PicOrTextTableEntry.COLUMN_COMMENT_NUM + INTEGER_TYPE + COMMA_SEP
                + PicOrTextTableEntry.COLUMN_IS_LIKED + INTEGER_TYPE
                + " )";
    }

    /**
     * Shares the first six columns with the picture-or-text table, then adds the serialized
     * choices, vote_count and is_voted in place of the like and text-style columns.
     */
    private static final String createVoteSql() {
        return "CREATE TABLE " + VoteTableEntry.TABLE_NAME + " ("
                + VoteTableEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + VoteTableEntry.COLUMN_TOPIC_ID + TEXT_TYPE + COMMA_SEP
                + VoteTableEntry.COLUMN_CAMPAIGN_ID + TEXT_TYPE + COMMA_SEP
                + VoteTableEntry.COLUMN_DEVICE_ID + TEXT_TYPE + COMMA_SEP
                + VoteTableEntry.COLUMN_CREATE_TIME + TEXT_TYPE + COMMA_SEP
                + VoteTableEntry.COLUMN_NICK_NAME + TEXT_TYPE + COMMA_SEP
                + VoteTableEntry.COLUMN_TEXT + TEXT_TYPE + COMMA_SEP
                + VoteTableEntry.COLUMN_IMAGE_CHOICES + TEXT_TYPE + COMMA_SEP
                + VoteTableEntry.COLUMN_IMAGE_URL + TEXT_TYPE + COMMA_SEP
                + VoteTableEntry.COLUMN_IMAGE_HEIGHT + INTEGER_TYPE + COMMA_SEP
                + VoteTableEntry.COLUMN_IMAGE_WIDTH + INTEGER_TYPE + COMMA_SEP
                + VoteTableEntry.COLUMN_COMMENT_NUM + INTEGER_TYPE + COMMA_SEP
                + VoteTableEntry.COLUMN_VOTE_COUNT + INTEGER_TYPE + COMMA_SEP
                + VoteTableEntry.COLUMN_IS_VOTED + INTEGER_TYPE
                + " )";
    }

    /**
     * The database file is opened lazily on the first getReadableDatabase or getWritableDatabase
     * call.
     */
    public CampaignDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Runs only when the database file does not yet exist, and creates both tables at the current
     * version.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_PIC_OR_TEXT_SQL);
        db.execSQL(CREATE_VOTE_SQL);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the step from 1 to 2 is handled; any other pair of versions leaves the schema
        // unchanged.
        if (oldVersion == 1 && newVersion == 2) {
            db.execSQL(UPDATE_VOTE_TABLE);
        }
    }
}
