/*
 * Caches vote-type campaign posts in the local vote table. The vote choices are stored as a JSON
 * string produced by the bean and parsed back into a list on read. It follows the same pattern as
 * the picture-or-text helper: insert skips duplicates by campaign id, update rewrites only the
 * counters and voted flag, and query returns all rows newest first. Each call opens and closes its
 * own database connection.
 */
package com.torberio.font.extended.campaign.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.torberio.font.extended.campaign.bean.VoteBean;
import com.torberio.font.extended.campaign.bean.VoteChoice;

import java.util.ArrayList;
import java.util.List;

public class VoteSQLHelper {

    /**
     * Every method opens its own database through this helper and closes it before returning.
     */
    private CampaignDBHelper campaignDBHelper;

    public VoteSQLHelper(Context context) {
        campaignDBHelper = new CampaignDBHelper(context);
    }

    /**
     * Only SQLiteException is caught while opening; a failure is treated as "not present", so
     * insert goes on to try opening again.
     */
    private boolean isVoteBeanExist(VoteBean voteBean) {
        String findSql = VoteTableEntry.COLUMN_CAMPAIGN_ID + " = ? ";
        String[] findSqlArgs = {String.valueOf(voteBean.getCampaignId())};
        SQLiteDatabase db;
        try {
            db = campaignDBHelper.getReadableDatabase();
        } catch (SQLiteException e) {
            return false;
        }
        Cursor cursor = db.query(
                VoteTableEntry.TABLE_NAME,
                null,
                findSql,
                findSqlArgs,
                null,
                null,
                null
        );
        // True when at least one row already has this campaign id.
        boolean exist = cursor.getCount() > 0;
        cursor.close();
        db.close();

        return exist;
    }

    /**
     * Returns -1 when the campaign id is already cached, 0 when the database cannot be opened, and
     * otherwise the row id from SQLiteDatabase.insert, which is also -1 if that insert fails.
     */
    public long insert(VoteBean voteBean) {
        if (isVoteBeanExist(voteBean)) {
            return -1;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put(VoteTableEntry.COLUMN_TOPIC_ID, voteBean.getTopicId());
        contentValues.put(VoteTableEntry.COLUMN_CAMPAIGN_ID, voteBean.getCampaignId());
        contentValues.put(VoteTableEntry.COLUMN_DEVICE_ID, voteBean.getDeviceId());
        contentValues.put(VoteTableEntry.COLUMN_CREATE_TIME, voteBean.getCreatedTime());
        contentValues.put(VoteTableEntry.COLUMN_NICK_NAME, voteBean.getNickname());
        contentValues.put(VoteTableEntry.COLUMN_TEXT, voteBean.getText());

        // The whole choice list is stored as one JSON string in the "choices" column.
        contentValues.put(VoteTableEntry.COLUMN_IMAGE_CHOICES, voteBean.getChoicesJson());
        contentValues.put(VoteTableEntry.COLUMN_IMAGE_URL, voteBean.getImageUrl());
        contentValues.put(VoteTableEntry.COLUMN_IMAGE_HEIGHT, voteBean.getImageHeight());
        contentValues.put(VoteTableEntry.COLUMN_IMAGE_WIDTH, voteBean.getImageWidth());

        contentValues.put(VoteTableEntry.COLUMN_COMMENT_NUM, voteBean.getCommentNum());
        // vote_count exists only from schema version 2, which the open helper adds through
        // onUpgrade.
        contentValues.put(VoteTableEntry.COLUMN_VOTE_COUNT, voteBean.getTotalVoteCount());
        // The flag is stored as 1 or 0.
        contentValues.put(VoteTableEntry.COLUMN_IS_VOTED, voteBean.isVoted());
        SQLiteDatabase db;
        try {
            // The readable connection is used for the write; it is writable unless the database
            // could only be opened read-only.
            db = campaignDBHelper.getReadableDatabase();
        } catch (SQLiteException e) {
            return 0;
        }

        long value = db.insert(VoteTableEntry.TABLE_NAME, null, contentValues);
        db.close();

        return value;

    }

    /**
     * Rewrites only comment_num, vote_count and is_voted for the matching campaign id. The stored
     * choices JSON keeps whatever was first inserted. Returns the number of rows changed, or 0
     * when nothing matches or the database cannot be opened.
     */
    public int update(VoteBean voteBean) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(VoteTableEntry.COLUMN_COMMENT_NUM, voteBean.getCommentNum());
        contentValues.put(VoteTableEntry.COLUMN_VOTE_COUNT, voteBean.getTotalVoteCount());
        contentValues.put(VoteTableEntry.COLUMN_IS_VOTED, voteBean.isVoted());

        String selection = VoteTableEntry.COLUMN_CAMPAIGN_ID + " = ? ";
        String[] selectionArgs = {
                String.valueOf(voteBean.getCampaignId())};
        SQLiteDatabase db;
        try {
            db = campaignDBHelper.getReadableDatabase();
        } catch (SQLiteException e) {
            return 0;
        }

        int value = db.update(VoteTableEntry.TABLE_NAME, contentValues, selection, selectionArgs);
        db.close();

        return value;

    }

    /**
     * Returns an empty list if the database cannot be opened. device_id is not selected, so that
     * bean field keeps its default.
     */
    public List<VoteBean> query() {
        List<VoteBean> beans = new ArrayList<>();
        String[] projection = {
                VoteTableEntry.COLUMN_TOPIC_ID,
                VoteTableEntry.COLUMN_CAMPAIGN_ID,
                VoteTableEntry.COLUMN_CREATE_TIME,
                VoteTableEntry.COLUMN_NICK_NAME,
                VoteTableEntry.COLUMN_TEXT,
                VoteTableEntry.COLUMN_IMAGE_CHOICES,
                VoteTableEntry.COLUMN_IMAGE_URL,
                VoteTableEntry.COLUMN_IMAGE_HEIGHT,
                VoteTableEntry.COLUMN_IMAGE_WIDTH,
                VoteTableEntry.COLUMN_COMMENT_NUM,
                VoteTableEntry.COLUMN_VOTE_COUNT,
                VoteTableEntry.COLUMN_IS_VOTED
        };
        // Sorts as "create_time DESC", newest first.
        String sortOrder = String.format("%s DESC",
                VoteTableEntry.COLUMN_CREATE_TIME);

        SQLiteDatabase db;
        try {
            db = campaignDBHelper.getReadableDatabase();
        } catch (SQLiteException e) {
            return beans;
        }
        Cursor cursor = db.query(
                VoteTableEntry.TABLE_NAME,
                projection,
                null,
                null,
                null,
                null,
                sortOrder
        );
        // Indexes follow the projection order and are resolved once, before the loop.
        int topicIdColumn = cursor.getColumnIndex(VoteTableEntry.COLUMN_TOPIC_ID);
        int campaignIdColumn = cursor.getColumnIndex(VoteTableEntry.COLUMN_CAMPAIGN_ID);
        int createTimeColumn = cursor.getColumnIndex(VoteTableEntry.COLUMN_CREATE_TIME);
        int nickNameColumn = cursor.getColumnIndex(VoteTableEntry.COLUMN_NICK_NAME);
        int textColumn = cursor.getColumnIndex(VoteTableEntry.COLUMN_TEXT);
        int imageChoicesColumn = cursor.getColumnIndex(VoteTableEntry.COLUMN_IMAGE_CHOICES);
        int imageUrlColumn = cursor.getColumnIndex(VoteTableEntry.COLUMN_IMAGE_URL);
        int imageHeightColumn = cursor.getColumnIndex(VoteTableEntry.COLUMN_IMAGE_HEIGHT);
        int imageWidthColumn = cursor.getColumnIndex(VoteTableEntry.COLUMN_IMAGE_WIDTH);
        int reviewNumColumn = cursor.getColumnIndex(VoteTableEntry.COLUMN_COMMENT_NUM);
        int voteCountColumn = cursor.getColumnIndex(VoteTableEntry.COLUMN_VOTE_COUNT);
        int isVotedColumn = cursor.getColumnIndex(VoteTableEntry.COLUMN_IS_VOTED);

        // An empty table leaves the cursor after the last row, so the loop body never runs.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            VoteBean voteBean = new VoteBean();

            voteBean.setTopicId(cursor.getInt(topicIdColumn));
            voteBean.setCampaignId(cursor.getInt(campaignIdColumn));
            voteBean.setCreatedTime(cursor.getLong(createTimeColumn));
            voteBean.setNickname(cursor.getString(nickNameColumn));
            voteBean.setText(cursor.getString(textColumn));

            // Rebuilds the choice list from the stored JSON string, the reverse of getChoicesJson.
            voteBean.setChoices(VoteChoice.createListFrom(cursor.getString(imageChoicesColumn)));
            voteBean.setImageUrl(cursor.getString(imageUrlColumn));
            voteBean.setImageHeight(cursor.getInt(imageHeightColumn));
            voteBean.setImageWidth(cursor.getInt(imageWidthColumn));

            voteBean.setCommentNum(cursor.getInt(reviewNumColumn));
            voteBean.setTotalVoteCount(cursor.getInt(voteCountColumn));
            // A stored 0 becomes false; any other value becomes true.
            voteBean.setVoted(cursor.getInt(isVotedColumn) != 0);

            beans.add(voteBean);
            cursor.moveToNext();
        }
        // The cursor is closed first, then the connection opened for this query.
        cursor.close();
        db.close();
        return beans;
    }
}
