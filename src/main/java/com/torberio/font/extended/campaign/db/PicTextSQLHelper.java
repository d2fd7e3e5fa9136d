/*
 * Reads and writes picture-or-text campaign posts in the local cache table. insert skips any bean
 * whose campaign id already has a row. update rewrites only the like count, comment count and
 * liked flag. query returns every cached row, newest first. Each call opens the database through
 * the shared CampaignDBHelper and closes it before returning.
 */
package com.torberio.font.extended.campaign.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.torberio.font.extended.campaign.bean.CampaignBean;

import java.util.ArrayList;
import java.util.List;

public class PicTextSQLHelper {

    /**
     * The instance owns one open-helper, and each method opens and closes its own database
     * connection.
     */
    private CampaignDBHelper campaignDBHelper;

    public PicTextSQLHelper(Context context) {
        campaignDBHelper = new CampaignDBHelper(context);
    }

    /**
     * Matches on campaign_id only. Any exception while opening the database is reported as "not
     * present", and insert then tries to open it again.
     */
    private boolean isCampaignBeanExist(CampaignBean campaignBean) {
        String findSql = PicOrTextTableEntry.COLUMN_CAMPAIGN_ID + " = ? ";
        String[] findSqlArgs = {String.valueOf(campaignBean.getCampaignId())};
        SQLiteDatabase db = null;
        try {
            db = campaignDBHelper.getReadableDatabase();
        } catch (Exception e) {
            return false;
        }
        Cursor cursor = db.query(
                PicOrTextTableEntry.TABLE_NAME,
                null,
                findSql,
                findSqlArgs,
                null,
                null,
                null
        );
        // A count of one or more means the campaign id is already cached.
        boolean exist = cursor.getCount() > 0;
        cursor.close();
        db.close();

        return exist;
    }

    /**
     * Returns -1 for a campaign id that is already stored, 0 when the database cannot be opened,
     * and otherwise the result of SQLiteDatabase.insert. That result is the new row id, or -1 if
     * the insert fails, so -1 alone does not tell a duplicate from a failure.
     */
    public long insert(CampaignBean campaignBean) {
        if (isCampaignBeanExist(campaignBean)) {
            return -1;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put(PicOrTextTableEntry.COLUMN_TOPIC_ID, campaignBean.getTopicId());
        contentValues.put(PicOrTextTableEntry.COLUMN_CAMPAIGN_ID, campaignBean.getCampaignId());
        contentValues.put(PicOrTextTableEntry.COLUMN_DEVICE_ID, campaignBean.getDeviceId());
        // The created time is written into a TEXT column; query reads it back with getLong.
        contentValues.put(PicOrTextTableEntry.COLUMN_CREATE_TIME, campaignBean.getCreatedTime());
        contentValues.put(PicOrTextTableEntry.COLUMN_NICK_NAME, campaignBean.getNickname());
        contentValues.put(PicOrTextTableEntry.COLUMN_TEXT, campaignBean.getText());
        contentValues.put(PicOrTextTableEntry.COLUMN_TEXT_STYLE, campaignBean.getTextStyle());
        contentValues.put(PicOrTextTableEntry.COLUMN_FONT_UUID, campaignBean.getFontUUID());
        contentValues.put(PicOrTextTableEntry.COLUMN_LIKE_COUNT, campaignBean.getLikeCount());
        contentValues.put(PicOrTextTableEntry.COLUMN_IMAGE_URL, campaignBean.getImageUrl());
        contentValues.put(PicOrTextTableEntry.COLUMN_IMAGE_HEIGHT, campaignBean.getImageHeight());
        contentValues.put(PicOrTextTableEntry.COLUMN_IMAGE_WIDTH, campaignBean.getImageWidth());
        contentValues.put(PicOrTextTableEntry.COLUMN_COMMENT_NUM, campaignBean.getCommentNum());
        // The boolean is stored as 1 or 0, and query turns it back with getInt != 0.
        contentValues.put(PicOrTextTableEntry.COLUMN_IS_LIKED, campaignBean.isLiked());
        SQLiteDatabase db;
        try {
            // getReadableDatabase returns a writable connection unless the database can only be
            // opened read-only, so writes go through it.
            db = campaignDBHelper.getReadableDatabase();
        } catch (SQLiteException e) {
            return 0;
        }
        long value = db.insert(PicOrTextTableEntry.TABLE_NAME, null, contentValues);
        db.close();

        return value;

    }

    /**
     * Only the like count, comment count and liked flag change; every other column keeps the value
     * from the first insert. Returns the number of rows updated, which is 0 when the campaign id
     * is not cached or the database cannot be opened.
     */
    public int update(CampaignBean campaignBean) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(PicOrTextTableEntry.COLUMN_LIKE_COUNT, campaignBean.getLikeCount());
        contentValues.put(PicOrTextTableEntry.COLUMN_COMMENT_NUM, campaignBean.getCommentNum());
        contentValues.put(PicOrTextTableEntry.COLUMN_IS_LIKED, campaignBean.isLiked());

        String selection = PicOrTextTableEntry.COLUMN_CAMPAIGN_ID + " = ? ";
        // The id is passed as a string bind argument and compared against the campaign_id column.
        String[] selectionArgs = {
                String.valueOf(campaignBean.getCampaignId())};
        SQLiteDatabase db;
        try {
            db = campaignDBHelper.getReadableDatabase();
        } catch (SQLiteException e) {
            return 0;
        }

        int value = db.update(PicOrTextTableEntry.TABLE_NAME, contentValues, selection, selectionArgs);
        db.close();

        return value;

    }

    /**
     * Returns an empty list if the database cannot be opened. device_id, text_style and font_uuid
     * are not selected, so those bean fields keep their defaults.
     */
    public List<CampaignBean> query() {
        List<CampaignBean> beans = new ArrayList<>();
        String[] projection = {
                PicOrTextTableEntry.COLUMN_TOPIC_ID,
                PicOrTextTableEntry.COLUMN_CAMPAIGN_ID,
                PicOrTextTableEntry.COLUMN_CREATE_TIME,
                PicOrTextTableEntry.COLUMN_NICK_NAME,
                PicOrTextTableEntry.COLUMN_TEXT,
                PicOrTextTableEntry.COLUMN_LIKE_COUNT,
                PicOrTextTableEntry.COLUMN_IMAGE_URL,
                PicOrTextTableEntry.COLUMN_IMAGE_HEIGHT,
                PicOrTextTableEntry.COLUMN_IMAGE_WIDTH,
                PicOrTextTableEntry.COLUMN_COMMENT_NUM,
                PicOrTextTableEntry.COLUMN_IS_LIKED
        };
        // Produces "create_time DESC", which puts the latest posts first.
        String sortOrder = String.format("%s DESC",
                PicOrTextTableEntry.COLUMN_CREATE_TIME);
        SQLiteDatabase db;
        try {
            db = campaignDBHelper.getReadableDatabase();
        } catch (SQLiteException e) {
            return beans;
        }
        Cursor cursor = db.query(
                PicOrTextTableEntry.TABLE_NAME,
                projection,
                null,
                null,
                null,
                null,
                sortOrder
        );
        // Column indexes are looked up once, before the loop, and follow the projection above.
        int topicIdColumn = cursor.getColumnIndex(PicOrTextTableEntry.COLUMN_TOPIC_ID);
        int campaignIdColumn = cursor.getColumnIndex(PicOrTextTableEntry.COLUMN_CAMPAIGN_ID);
        int createTimeColumn = cursor.getColumnIndex(PicOrTextTableEntry.COLUMN_CREATE_TIME);
        int nickNameColumn = cursor.getColumnIndex(PicOrTextTableEntry.COLUMN_NICK_NAME);
        int textColumn = cursor.getColumnIndex(PicOrTextTableEntry.COLUMN_TEXT);
        int likeCountColumn = cursor.getColumnIndex(PicOrTextTableEntry.COLUMN_LIKE_COUNT);
        int imageUrlColumn = cursor.getColumnIndex(PicOrTextTableEntry.COLUMN_IMAGE_URL);
        int imageHeightColumn = cursor.getColumnIndex(PicOrTextTableEntry.COLUMN_IMAGE_HEIGHT);
        int imageWidthColumn = cursor.getColumnIndex(PicOrTextTableEntry.COLUMN_IMAGE_WIDTH);
        int reviewNumColumn = cursor.getColumnIndex(PicOrTextTableEntry.COLUMN_COMMENT_NUM);
        int isLikedColumn = cursor.getColumnIndex(PicOrTextTableEntry.COLUMN_IS_LIKED);

        // On an empty result isAfterLast is true right after moveToFirst, so the loop is skipped
        // and the list stays empty.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            CampaignBean campaignBean = new CampaignBean();
            campaignBean.setTopicId(cursor.getInt(
                    topicIdColumn));
            // topic_id and campaign_id are TEXT columns but are read back as ints.
            campaignBean.setCampaignId(cursor.getInt(campaignIdColumn));
            campaignBean.setCreatedTime(cursor.getLong(createTimeColumn));
            campaignBean.setNickname(cursor.getString(nickNameColumn));
            campaignBean.setText(cursor.getString(textColumn));
            campaignBean.setLikeCount(cursor.getInt(likeCountColumn));
            campaignBean.setImageUrl(cursor.getString(imageUrlColumn));
            campaignBean.setImageHeight(cursor.getInt(imageHeightColumn));
            campaignBean.setImageWidth(cursor.getInt(imageWidthColumn));
            campaignBean.setCommentNum(cursor.getInt(reviewNumColumn));
            // A stored 1 becomes true and a stored 0 becomes false.
            campaignBean.setLiked(cursor.getInt(isLikedColumn) != 0);

            beans.add(campaignBean);
            cursor.moveToNext();
        }
        // The cursor is closed before its database connection.
        cursor.close();
        db.close();
        return beans;
    }

}
