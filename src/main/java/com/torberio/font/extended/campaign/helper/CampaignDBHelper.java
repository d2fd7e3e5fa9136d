/*
 * Saves fetched campaign posts to local databases off the UI thread. Vote posts go through
 * VoteSQLHelper and picture/text posts through PicTextSQLHelper, and each insert runs in its own
 * AsyncTask.
 */
package com.torberio.font.extended.campaign.helper;

import android.content.Context;
import android.os.AsyncTask;

import com.torberio.font.extended.campaign.bean.CampaignBean;
import com.torberio.font.extended.campaign.bean.VoteBean;
import com.torberio.font.extended.campaign.db.PicTextSQLHelper;
import com.torberio.font.extended.campaign.db.VoteSQLHelper;

/**
 * Campaign相关数据库辅助辅助类
 */
public class CampaignDBHelper {

	/**
	 * 将获取到的Campaign投票数据保存到数据库
	 */
	public static void saveToDB(final Context context, final VoteBean voteBean) {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// A new helper is built for each save, and nothing reports completion. The caller
				// cannot tell when the row exists or whether the insert succeeded.
				VoteSQLHelper sqlHelper = new VoteSQLHelper(context);
				sqlHelper.insert(voteBean);
				return null;
			}
		}.execute();
	}

	/**
	 * 将获取到的Campaign图文/图片数据保存到数据库
	 */
	public static void saveToDB(final Context context, final CampaignBean campaignBean) {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				PicTextSQLHelper sqlHelper = new PicTextSQLHelper(context);
				sqlHelper.insert(campaignBean);
				return null;
			}
		}.execute();
	}
}
