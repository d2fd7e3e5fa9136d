/*
 * Holds one campaign topic parsed from server JSON, decides whether the app can show it, and
 * routes a tap on it to the right screen. The static createBeanFrom and createListFrom methods
 * build topics field by field. createListFrom drops any topic that fails isLegal, which requires a
 * supported type, a supported jump type and, for polaroid topics, template images and text.
 * randomStyle picks a config together with its matching template image and text, and uses
 * lastStyleIndex to avoid repeating the previous pick. jumpList logs a tracker event and then
 * opens a web page, the browser, the rule screen or the topic list, passing the topic itself as a
 * serializable extra where a screen needs it.
 */
package com.torberio.font.extended.campaign.bean;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.torberio.font.extended.campaign.config.CampaignConfig;
import com.torberio.font.extended.campaign.config.Style;
import com.torberio.font.extended.campaign.data.CampaignDataCenter;
import com.torberio.font.extended.campaign.ui.list.activity.CampaignListActivityNew;
import com.torberio.font.extended.campaign.ui.rule.activity.CampaignRuleActivity;
import com.torberio.font.ui.activity.FontWebViewActivity;
import com.torberio.module.tracker.XMTracker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignTopic implements Serializable, Comparable<CampaignTopic> {

    private static final long serialVersionUID = 1L;

    private int id;
    private int type; // 广场类型
    private String pic; // 图片
    private String ruleImageUrl; // 规则页 图片
    private String title; // 标题
    private String desc; // 描述
    private int num;

    /**
     * Derived in setType as 2 for vote topics and 1 for every other type; no setter exists.
     */
    private int beanType;

    private List<String> templateImages;
    private List<String> templateTexts;
    private String templateText;
    private List<CampaignConfig> configs;
    private int showPosition;
    private String url;
    private int jumpType;

    /**
     * Index last passed to createStyle; it starts at -1, so the first random index is always
     * accepted.
     */
    private int lastStyleIndex = -1;

    private boolean isAdType = false;

    /**
     * Returns null when no configs were parsed. Otherwise it draws indexes until one differs from
     * the previous pick, so with two configs successive calls alternate between 0 and 1.
     */
    public Style randomStyle() {
        if (null == configs || configs.isEmpty()) {
            return null;
        }

        // 样式数量只有一种时，先将 lastStyleIndex 置为 1，使下面的随机数 0 不会重复
        if (configs.size() == 1) {
            // createStyle(1) reads index 1 % 1 = 0, so this call stays in range with a single
            // config.
            createStyle(1);
        }

        int randomIndex = new Random().nextInt(configs.size());
        if (randomIndex != lastStyleIndex) {
            return createStyle(randomIndex);
        }
        // 使用递归的方式解决相同随机数的概率
        return randomStyle();
    }

    /**
     * Each list is indexed modulo its own size, so lists of different lengths still pair up: with
     * 3 configs and 2 images, index 2 takes config 2 and image 0. image and text stay unset when
     * their lists are null or empty.
     */
    private Style createStyle(int randomIndex) {
        Style value = new Style();
        value.config = configs.get(randomIndex % configs.size());
        if (templateImages != null && !templateImages.isEmpty()) {
            value.image = templateImages.get(randomIndex % templateImages.size());
        }
        if (templateTexts != null && !templateTexts.isEmpty()) {
            value.text = templateTexts.get(randomIndex % templateTexts.size());
        }
        lastStyleIndex = randomIndex;
        return value;
    }

    /**
     * Returns null for empty input or malformed JSON, printing the parse error instead of
     * throwing.
     */
    public static CampaignTopic createBeanFrom(String jsonString) {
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

    /**
     * Missing numbers default to 0 for id and num and to -1 for type, show_position and jump_type,
     * so an absent type or jump type later fails isLegal. Unlike the other strings, active_pic
     * defaults to an empty string rather than null.
     */
    public static CampaignTopic createBeanFrom(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }
        CampaignTopic topic = new CampaignTopic();
        topic.setId(jsonObject.optInt("id", 0));
        topic.setType(jsonObject.optInt("type", -1));
        topic.setPic(jsonObject.optString("pic", null));
        topic.setRuleImageUrl(jsonObject.optString("active_pic"));
        topic.setTitle(jsonObject.optString("title", null));
        topic.setDesc(jsonObject.optString("desc", null));
        topic.setNum(jsonObject.optInt("num", 0));
        topic.setShowPosition(jsonObject.optInt("show_position", -1));
        topic.setUrl(jsonObject.optString("url", null));
        topic.setJumpType(jsonObject.optInt("jump_type", -1));

        // images becomes templateImages only when it has entries; otherwise the list stays null.
        JSONArray array = jsonObject.optJSONArray("images");
        if (array != null && array.length() > 0) {
            List<String> strings = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                strings.add(array.optString(i));
            }
            topic.setTemplateImages(strings);
        }
        // The raw copywrite string is kept as templateText, which isDataIntegrated checks. A
        // non-empty one is also split into templateTexts through parseMsg.
        String copywrites = jsonObject.optString("copywrite", null);
        topic.setTemplateText(copywrites);
        if (copywrites != null && !"".equals(copywrites)) {
            topic.setTemplateTexts(parseMsg(copywrites));
        }
        String profiles = jsonObject.optString("profiles", null);
        if (profiles != null && !"".equals(profiles)) {
            // profiles is a JSON string handed whole to CampaignConfig; without it configs stays
            // null and randomStyle returns null.
            topic.configs = CampaignConfig.createListFrom(profiles);
        }

        return topic;
    }

    /**
     * Reads a JSON array of strings; empty input or any parse failure yields the data center's
     * default copy list instead.
     */
    private static List<String> parseMsg(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return CampaignDataCenter.getInstance().getDefaultCopywrites();
        }
        try {
            List<String> list = new ArrayList<String>();
            JSONArray jsona = new JSONArray(jsonString);
            for (int i = 0; i < jsona.length(); i++) {
                list.add(jsona.getString(i));
            }
            return list;
        } catch (Exception e) {
            return CampaignDataCenter.getInstance().getDefaultCopywrites();
        }
    }

    /**
     * Empty input returns null, while malformed JSON throws JSONException to the caller.
     */
    public static List<CampaignTopic> createListFrom(String jsonString) throws JSONException {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        return createListFrom(new JSONArray(jsonString));
    }

    /**
     * Returns null for a null or empty array, but an empty list when every entry is skipped.
     * Non-object entries and topics failing isLegal are left out.
     */
    public static List<CampaignTopic> createListFrom(JSONArray jsonArray) throws JSONException {
        if (jsonArray == null || jsonArray.length() == 0) {
            return null;
        }
        List<CampaignTopic> campaignTopics = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            CampaignTopic topic = createBeanFrom(jsonArray.optJSONObject(i));
            if (topic != null && topic.isLegal()) {
                campaignTopics.add(topic);
            }
        }
        return campaignTopics;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    /**
     * Every type except TYPE_VOTE, known or unknown, sets beanType to 1.
     */
    public void setType(int type) {
        this.type = type;
        switch (this.type) {
            case TYPE_VOTE:
                beanType = 2;
                break;
            case TYPE_GRAPHIC:
            case TYPE_PIC_TEXT:
            case TYPE_PURE_PIC:
            case TYPE_PURE_TEXT:
            case TYPE_POLAROID:
                beanType = 1;
                break;
            default:
                beanType = 1;
                break;
        }
    }

    /**
     * Values of the type field; only TYPE_POLAROID, TYPE_PIC_TEXT, TYPE_PURE_TEXT and TYPE_VOTE
     * pass isTypeSupported.
     */
    public final static int TYPE_GRAPHIC = 1;
    public final static int TYPE_PIC_TEXT = 2;
    public final static int TYPE_VOTE = 3;
    public final static int TYPE_PURE_PIC = 4;
    public final static int TYPE_PURE_TEXT = 5;
    public final static int TYPE_POLAROID = 6;

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getRuleImageUrl() {
        return ruleImageUrl;
    }

    public void setRuleImageUrl(String ruleImageUrl) {
        this.ruleImageUrl = ruleImageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public List<String> getTemplateImages() {
        return templateImages;
    }

    public void setTemplateImages(List<String> templateImages) {
        this.templateImages = templateImages;
    }

    public List<String> getTemplateTexts() {
        return templateTexts;
    }

    public void setTemplateTexts(List<String> templateTexts) {
        this.templateTexts = templateTexts;
    }

    public String getTemplateText() {
        return templateText;
    }

    public void setTemplateText(String text) {
        this.templateText = text;
    }

    public int getShowPosition() {
        return showPosition;
    }

    public void setShowPosition(int showPosition) {
        this.showPosition = showPosition;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getJumpType() {
        return jumpType;
    }

    public void setJumpType(int jumpType) {
        this.jumpType = jumpType;
    }

    public boolean isAdType() {
        return isAdType;
    }

    public void setAdType(boolean isAdType) {
        this.isAdType = isAdType;
    }

    /**
     * True for TYPE_PIC_TEXT, TYPE_PURE_TEXT and TYPE_VOTE; TYPE_GRAPHIC, TYPE_PURE_PIC,
     * TYPE_POLAROID and unknown types return false.
     */
    public boolean showText() {
        switch (type) {
            case CampaignTopic.TYPE_PIC_TEXT:
            case CampaignTopic.TYPE_PURE_TEXT:
            case CampaignTopic.TYPE_VOTE:
                return true;
            default:
                return false;
        }
    }

    public boolean isLegal() {
        return isTypeSupported() && isJumpTypeSupported() && isDataIntegrated();
    }

    public boolean isTypeSupported() {
        switch (type) {
            case CampaignTopic.TYPE_POLAROID:
            case CampaignTopic.TYPE_PIC_TEXT:
            case CampaignTopic.TYPE_PURE_TEXT:
            case CampaignTopic.TYPE_VOTE:
                return true;
            default:
                return false;
        }
    }

    public boolean isJumpTypeSupported() {
        switch (jumpType) {
            case JUMP_ACTIVITY:
            case JUMP_WEBVIEW:
            case JUMP_BROWSER:
                return true;
            default:
                return false;
        }
    }

    /**
     * Only polaroid topics have extra requirements: they need at least one template image and a
     * non-empty copywrite string. Every other type passes.
     */
    public boolean isDataIntegrated() {
        if (type == TYPE_POLAROID) {
            if (templateImages == null || templateImages.isEmpty()) {
                return false;
            } else if (TextUtils.isEmpty(templateText)) {
                return false;
            }
        }
        return true;
    }

    public int getBeanType() {
        return beanType;
    }

    @Override
    public String toString() {
        return "CampaignTopic{" +
                "id=" + id +
                ", type=" + type +
                ", pic='" + pic + '\'' +
                ", ruleImageUrl='" + ruleImageUrl + '\'' +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", num=" + num +
                ", beanType=" + beanType +
                ", templateImages=" + templateImages +
                ", templateTexts=" + templateTexts +
                ", templateText='" + templateText + '\'' +
                ", configs=" + configs +
                ", showPosition=" + showPosition +
                ", url='" + url + '\'' +
                ", jumpType=" + jumpType +
                ", lastStyleIndex=" + lastStyleIndex +
                '}';
    }

    /**
     * Reports every pair of topics as equal, so a stable sort such as Collections.sort keeps the
     * input order.
     */
    @Override
    public int compareTo(CampaignTopic another) {
        return 0;
    }

    /**
     * Keeps every non-vote topic in input order; the list must not be null.
     */
    public static List<CampaignTopic> getAllCampaignTopicList(List<CampaignTopic> list) {
        List<CampaignTopic> allCampaignTopicList = new ArrayList<CampaignTopic>();
        for (CampaignTopic campaignTopic : list) {
            if (campaignTopic.getType() != CampaignTopic.TYPE_VOTE) {
                allCampaignTopicList.add(campaignTopic);
            }
        }
        return allCampaignTopicList;
    }

    /**
     * 获取投票类型的topic
     */
    public static CampaignTopic getVoteTopic(List<CampaignTopic> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        // Returns the first vote topic with a positive show_position. Vote topics parsed without
        // that field carry -1 and are passed over.
        for (CampaignTopic campaignTopic : list) {
            if (campaignTopic.getShowPosition() > 0 && campaignTopic.getType() == CampaignTopic.TYPE_VOTE) {
                return campaignTopic;
            }
        }
        return null;
    }

    /**
     * Intent extra key under which the rule and list screens receive this topic.
     */
    public static final String EXTRA_CAMPAIGN_TOPIC = "extra_campaign_topic";

    /**
     * The tracker event is sent before the switch, so it is logged even when the jump type matches
     * no case and nothing opens.
     */
    public void jumpList(Activity activity, boolean showRule) {
        XMTracker.onEvent(activity, "zh_campaign_detail_with_topic", getTitle());
        switch (getJumpType()) {
            case CampaignTopic.JUMP_WEBVIEW: {
                goToWebView(activity);
            }
            break;

            case CampaignTopic.JUMP_BROWSER: {
                browserTopic(activity);
            }
            break;

            case CampaignTopic.JUMP_ACTIVITY: {
                // For in-app jumps, a caller asking for rules when a url is set gets the web page.
                // Otherwise a rule image opens the rule screen, and with neither the topic list
                // opens.
                if (showRule && !TextUtils.isEmpty(getUrl())) {
                    goToWebView(activity);
                } else if (!TextUtils.isEmpty(getRuleImageUrl())) {
                    goToTopicRule(activity);
                } else {
                    goToTopicList(activity);
                }
            }
            break;
        }
    }

    private void goToTopicRule(Activity activity) {
        Intent intent = new Intent(activity, CampaignRuleActivity.class);
        intent.putExtra(EXTRA_CAMPAIGN_TOPIC, this);
        activity.startActivity(intent);
    }

    /**
     * Public and typed on Context, so callers can open the list directly without going through
     * jumpList.
     */
    public void goToTopicList(Context context) {
        Intent intent = new Intent(context, CampaignListActivityNew.class);
        intent.putExtra(EXTRA_CAMPAIGN_TOPIC, this);
        context.startActivity(intent);
    }

    /**
     * Passes only url and title as extras; the topic object itself is not attached.
     */
    private void goToWebView(Activity activity) {
        Intent intent = new Intent(activity, FontWebViewActivity.class);
        intent.putExtra("url", this.url);
        intent.putExtra("title", this.title);
        activity.startActivity(intent);
    }

    /**
     * Values of jump_type. Any other value fails isJumpTypeSupported, and jumpList then only
     * tracks the event.
     */
    public final static int JUMP_ACTIVITY = 1;
    public final static int JUMP_WEBVIEW = 2;
    public final static int JUMP_BROWSER = 3;

    /**
     * Does nothing without a url, and catches ActivityNotFoundException when no installed app can
     * view the URI.
     */
    private void browserTopic(Context context) {
        if (TextUtils.isEmpty(getUrl())) {
            return;
        }
        Uri uri = Uri.parse(getUrl());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
