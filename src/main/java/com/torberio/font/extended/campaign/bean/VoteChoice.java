/*
 * Holds one option of a vote: its index, display name and vote count. These are parsed from JSON
 * objects whose index and count may arrive as strings or numbers, since both are read with
 * optString.
 */
package com.torberio.font.extended.campaign.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoteChoice implements Serializable {

	private int index; // 投票的选项
	private String name; // 选项名称
	private int count; // 选项被投的数量

	/**
	 * Returns null for empty or malformed JSON, printing the parse error.
	 */
	public static VoteChoice createBeanFrom(String jsonString) {
		if (TextUtils.isEmpty(jsonString)) {
			return null;
		}
		try {
			return createBeanFrom(new JSONObject(jsonString));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static VoteChoice createBeanFrom(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		// index is parsed before count inside one try. A bad index therefore leaves both at 0,
		// while a bad count keeps the parsed index: index "2" with count "x" gives 2 and 0.
		int index = 0;
		int count = 0;
		try {
			index = Integer.parseInt(jsonObject.optString("index", "0"));
			count = Integer.parseInt(jsonObject.optString("count", "0"));
		} catch (Exception ignored) { }
		VoteChoice voteChoice = new VoteChoice();
		voteChoice.setIndex(index);
		voteChoice.setName(jsonObject.optString("name", null));
		voteChoice.setCount(count);
		return voteChoice;
	}

	/**
	 * Returns null for empty input or malformed JSON instead of throwing.
	 */
	public static List<VoteChoice> createListFrom(String jsonString) {
		if (TextUtils.isEmpty(jsonString)) {
			return null;
		}
		try {
			return createListFrom(new JSONArray(jsonString));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns null for a null or empty array. Entries that are not objects are skipped, so the
	 * result may hold fewer choices than the array.
	 */
	public static List<VoteChoice> createListFrom(JSONArray jsonArray) {
		if (jsonArray == null || jsonArray.length() == 0) {
			return null;
		}
		List<VoteChoice> voteChoices = new ArrayList<>();
		for (int i = 0; i < jsonArray.length(); i++) {
			VoteChoice voteChoice = createBeanFrom(jsonArray.optJSONObject(i));
			if (voteChoice != null) {
				voteChoices.add(voteChoice);
			}
		}
		return voteChoices;
	}

	public VoteChoice() {
	}

	public VoteChoice(int index, String name, int count) {
		super();
		this.index = index;
		this.name = name;
		this.count = count;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
