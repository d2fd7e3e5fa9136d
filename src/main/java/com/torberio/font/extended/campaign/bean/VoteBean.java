/*
 * Represents one user-submitted vote post built from JSON. It adds a total vote count, the user's
 * choice, a voted flag and at least two choices on top of the inherited post fields.
 * createBeanFrom fills the inherited fields through parseData and then the vote fields, raises the
 * browse count to at least votes plus comments, and rejects posts with fewer than two choices.
 * createListFrom also drops posts that fail isLegal. getChoicesJson writes the choices back in the
 * string-valued shape VoteChoice parses, and goDetail opens the vote detail screen with the post
 * and its topic.
 */
package com.torberio.font.extended.campaign.bean;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.torberio.font.extended.campaign.data.CampaignDataCenter;
import com.torberio.font.extended.campaign.ui.detail.activity.CampaignVoteDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoteBean extends BaseBean {

	private int totalVoteCount; // 投票总人数
	private int choice; // 用户选择的选项
	private boolean isVoted; // 当前用户是否已投票
	private List<VoteChoice> choices; // 选项

	public static VoteBean createBeanFrom(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		VoteBean voteBean = new VoteBean();
		// parseData runs first, and the browse adjustment below reads the comment and browse
		// counts only after it.
		voteBean.parseData(jsonObject);
		voteBean.setNickname(jsonObject.optString("nickname", ""));
		voteBean.setImageUrl(jsonObject.optString("pic", null));
		voteBean.setTotalVoteCount(jsonObject.optInt("total_num", 0));
		// The voted flag comes from the isLiked field and defaults to false.
		voteBean.setVoted(jsonObject.optBoolean("isLiked", false));
		voteBean.setChoice(jsonObject.optInt("choice", 0));
		// This keeps the browse count at least votes plus comments: 10 votes, 5 comments and 8
		// browses give 15.
		if (voteBean.getTotalVoteCount() + voteBean.getCommentNum() > voteBean.getBrowseNum()) {
			voteBean.setBrowseNum(voteBean.getTotalVoteCount() + voteBean.getCommentNum());
		}

		// optJSONArray yields null for a missing or non-array field. VoteChoice.createListFrom
		// maps that to null, and this method then rejects the post, as it also does for fewer than
		// two choices.
		List<VoteChoice> choices = VoteChoice.createListFrom(jsonObject.optJSONArray("choices"));
		// 设置choices失败
		if (choices == null || choices.size() < 2) {
			return null;
		}
		voteBean.setChoices(choices);
		return voteBean;
	}

	/**
	 * Empty input returns null; malformed JSON throws JSONException to the caller.
	 */
	public static List<VoteBean> createListFrom(String jsonString) throws JSONException {
		if (TextUtils.isEmpty(jsonString)) {
			return null;
		}
		return createListFrom(new JSONArray(jsonString));
	}

	/**
	 * Returns null for a null or empty array. Otherwise it returns the posts that parse and pass
	 * isLegal, which may be none.
	 */
	public static List<VoteBean> createListFrom(JSONArray jsonArray) throws JSONException {
		if (jsonArray == null || jsonArray.length() == 0) {
			return null;
		}
		List<VoteBean> voteBeans = new ArrayList<>();
		for (int i = 0; i < jsonArray.length(); i++) {
			VoteBean voteBean = createBeanFrom(jsonArray.optJSONObject(i));
			if (voteBean != null && voteBean.isLegal()) {
				voteBeans.add(voteBean);
			}
		}
		return voteBeans;
	}

	public int getTotalVoteCount() {
		return totalVoteCount;
	}

	public void setTotalVoteCount(int totalVoteCount) {
		this.totalVoteCount = totalVoteCount;
	}

	public int getChoice() {
		return choice;
	}

	public void setChoice(int choice) {
		this.choice = choice;
	}

	public boolean isVoted() {
		return isVoted;
	}

	public void setVoted(boolean isVoted) {
		this.isVoted = isVoted;
	}

	public List<VoteChoice> getChoices() {
		return choices;
	}

	public void setChoices(List<VoteChoice> choices) {
		this.choices = choices;
	}

	/**
	 * A post is legal only if the inherited check passes and checkVoteValid returns VOTE_VALID;
	 * any other status makes it illegal.
	 */
	@Override
	public boolean isLegal() {
		boolean isLegal = super.isLegal();
		boolean isVoteValid = false;
		switch (checkVoteValid()) {
			case VOTE_VALID:
				isVoteValid = true;
				break;
		}
		return isLegal && isVoteValid;
	}

	public enum VoteValidStatus {
		VOTE_VALID,
		VOTE_NO_BODY,
		VOTE_CHOICES_NOT_SUFFICIENT,
	}

	/**
	 * A body needs text or an image. The body check runs first, so a post lacking both a body and
	 * choices reports VOTE_NO_BODY.
	 */
	public VoteValidStatus checkVoteValid() {
		if (TextUtils.isEmpty(getText()) && TextUtils.isEmpty(getImageUrl())) {
			return VoteValidStatus.VOTE_NO_BODY;
		}
		if (getChoices() == null || getChoices().size() < 2) {
			return VoteValidStatus.VOTE_CHOICES_NOT_SUFFICIENT;
		}
		return VoteValidStatus.VOTE_VALID;
	}

	/**
	 * index and count are written as strings, the shape that VoteChoice.createBeanFrom parses back
	 * with Integer.parseInt. Returns null when there are no choices or building the JSON throws.
	 */
	public String getChoicesJson() {
		if (choices != null && !choices.isEmpty()) {
			try {
				JSONArray array = new JSONArray();
				for (VoteChoice choice : choices) {
					JSONObject object = new JSONObject();
					object.put("index", String.valueOf(choice.getIndex()));
					object.put("name", choice.getName());
					object.put("count", String.valueOf(choice.getCount()));
					array.put(object);
				}
				return array.toString();
			} catch (Exception ignored) {
			}
		}
		return null;
	}

	/**
	 * Passes the topic under the same key as CampaignTopic.EXTRA_CAMPAIGN_TOPIC. It starts the
	 * detail screen for a result with request code 1003, which the calling activity's
	 * onActivityResult must match.
	 */
	@Override
	public void goDetail(Activity activity) {
		CampaignTopic campaignTopic = CampaignDataCenter.getInstance().getCampaignTopic(getTopicId());
		Intent intent = new Intent(activity, CampaignVoteDetailActivity.class);
		intent.putExtra("extra_campaign_topic", campaignTopic);
		intent.putExtra("vote_bean", this);
		activity.startActivityForResult(intent, 1003);
	}

	/**
	 * Lists the fields for logging, with the choices rendered through getChoicesJson.
	 */
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("topicId = " + getTopicId() + ", ");
		buffer.append("topicType = " + getTopicType() + ", ");
		buffer.append("campaignId = " + getCampaignId() + ", ");
		buffer.append("deviceId = " + getDeviceId() + ", ");
		buffer.append("createdTime = " + getCreatedTime() + ", ");
		buffer.append("nickname = " + getNickname() + ", ");
		buffer.append("text = " + getText() + ", ");
		buffer.append("top = " + isTop() + ", ");
		buffer.append("isVoted = " + isVoted() + ", ");
		buffer.append("totalVoteCount = " + getTotalVoteCount() + ", ");
		buffer.append("choices = " + getChoicesJson() + ", ");
		buffer.append("choice = " + getChoice() + ", ");
		buffer.append("commentNum = " + getCommentNum() + ", ");
		buffer.append("imageUrl = " + getImageUrl() + ", ");
		buffer.append("imageWidth = " + getImageWidth() + ", ");
		buffer.append("imageHeight = " + getImageHeight());
		return buffer.toString();
	}
}
