/*
 * Holds one promotion entry, which can be a font list, an app download ad, a web link, a campaign
 * or a subject, parsed from several JSON shapes. createFontPreviewBanner reads a "data" array
 * through createFromJson, which takes its details from an "extend" object. getSdkByStr reads flat
 * SDK entries. createListFrom and createBeanFrom read a plain array in which "bannerKind" decides
 * which fields are filled. For app entries, getState combines the package manager, DownloadManager
 * and the APK file at getApkPath. getBannerKindInt turns the kind string into an int code.
 */
package com.torberio.font.data.bean;

import android.content.Context;
import android.text.TextUtils;

import com.torberio.font.ads.AdsController;
import com.torberio.font.controller.CampaignController;
import com.torberio.font.download.DownloadManager;
import com.torberio.font.extended.campaign.bean.CampaignTopic;
import com.torberio.font.utils.Constant;
import com.torberio.font.utils.MD5Generate;
import com.torberio.font.utils.PackageUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendFont implements Serializable, Comparable<RecommendFont> {
    private static final long serialVersionUID = 1L;

    public int getFontId() {
        return recommendId;
    }

    public void setFontId(int commendId) {
        this.recommendId = commendId;
    }

    public String getBannerName() {
        // A null name comes back as "", so display code needs no null check. toString still prints
        // the raw field.
        if (bannerName == null) {
            return "";
        }
        return bannerName;
    }

    public void setBannerName(String commendName) {
        this.bannerName = commendName;
    }

    public String getBannerImgUrl() {
        return bannerImgUrl;
    }

    public void setBannerImgUrl(String recommendImgUrl) {
        this.bannerImgUrl = recommendImgUrl;
    }

    public String getBannerType() {
        return bannerType;
    }

    public void setBannerType(String bannerType) {
        this.bannerType = bannerType;
    }

    public String getBannerkind() {
        return bannerkind;
    }

    public void setBannerkind(String bannerKind) {
        this.bannerkind = bannerKind;
    }

    public List<Font> getFontlist() {
        return fontlist;
    }

    public void setFontlist(List<Font> fontlist) {
        this.fontlist = fontlist;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    /**
     * Each new instance gets a random value in [0, Integer.MAX_VALUE). None of the parsers here
     * set it, so two parses of the same JSON give different ids.
     */
    private int recommendId = new Random().nextInt(Integer.MAX_VALUE);
    private String adsId;//广告id
    private String adType;//广告类型
    private String bannerName;//专题名称
    private String bannerImgUrl;//专题图片
    private String bannerType;
    private String bannerPosition;//Banner位置
    private String bannerkind;
    private int priority;//广告优先级
    private String bannerUrl;//下载地址或网页地址
    private String bannerDesc; //描述
    private int bannerDownloadCount; //下载数量
    private String bannerDownloadUrl;
    private String bannerAdsName;//广告名称

    /**
     * Maps each preview picture URL to its description. LinkedHashMap keeps the array order. A
     * repeated picture URL keeps its first position but takes the last description.
     */
    private Map<String, String> PreviewImg;
    private String iconurl;
    private int size;
    private String packageName;

    private List<Font> fontlist;
    private String webUrl;
    private String activityUrl; //活动详情

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getAdsId() {
        return adsId;
    }

    public void setAdsId(String adsId) {
        this.adsId = adsId;
    }

    public Map<String, String> getPreviewImg() {
        return PreviewImg;
    }

    public void setPreviewImg(Map<String, String> previewImg) {
        PreviewImg = previewImg;
    }

    public String getIconurl() {
        return iconurl;
    }

    public void setIconurl(String iconurl) {
        this.iconurl = iconurl;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packagename) {
        this.packageName = packagename;
    }

    public String getBannerPosition() {
        return bannerPosition;
    }

    public void setBannerPosition(String bannerPosition) {
        this.bannerPosition = bannerPosition;
    }

    public String getBannerDesc() {
        return bannerDesc;
    }

    public void setBannerDesc(String bannerDesc) {
        this.bannerDesc = bannerDesc;
    }

    public int getBannerDownloadCount() {
        return bannerDownloadCount;
    }

    public void setBannerDownloadCount(int bannerDownloadCount) {
        this.bannerDownloadCount = bannerDownloadCount;
    }

    public String getBannerDownloadUrl() {
        return bannerDownloadUrl;
    }

    public void setBannerDownloadUrl(String downloadUrl) {
        this.bannerDownloadUrl = downloadUrl;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public void setActivityUrl(String activityUrl) {
        this.activityUrl = activityUrl;
    }

    public String getBannerAdsName() {
        return bannerAdsName;
    }

    public void setBannerAdsName(String bannerAdsName) {
        this.bannerAdsName = bannerAdsName;
    }

    private String softwareType;
    private String softUrl;
    private String isFix;

    public void setSoftwareType(String softwareType) {
        this.softwareType = softwareType;
    }

    public String getSoftwareType() {
        return softwareType;
    }

    public void setSoftUrl(String softUrl) {
        this.softUrl = softUrl;
    }

    public String getSoftUrl() {
        return softUrl;
    }

    public String getIsFix() {
        return isFix;
    }

    public void setIsFix(String isFix) {
        this.isFix = isFix;
    }

    private String channelId;

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelId() {
        return channelId;
    }

    private String refer;

    public String getRefer() {
        return refer;
    }

    public void setRefer(String refer) {
        this.refer = refer;
    }


    /**
     * Filled only by createBeanFrom for the complain_activity kind, and only while the campaign
     * controller is enabled.
     */
    private CampaignTopic campaignTopic; //用于投诉活动时的topic

    public CampaignTopic getCampaignTopic() {
        return campaignTopic;
    }

    public void setCampaignTopic(CampaignTopic campaignTopic) {
        this.campaignTopic = campaignTopic;
    }

    /**
     * Two entries are equal exactly when both names are null or the name strings match; all other
     * fields are ignored. Entries with the same name but different URLs therefore collapse into
     * one inside a set. hashCode uses the same single field.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RecommendFont that = (RecommendFont) o;

        return !(bannerName != null ? !bannerName.equals(that.bannerName) : that.bannerName != null);

    }

    @Override
    public int hashCode() {
        return bannerName != null ? bannerName.hashCode() : 0;
    }

    /**
     * Any JSON error stops the loop and returns the entries collected so far. This covers an
     * unparsable string, a missing "data" key and an element that is not an object.
     */
    public static List<RecommendFont> createFontPreviewBanner(String jsonStr) {
        List<RecommendFont> recommendFontList = new ArrayList<RecommendFont>();
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            JSONArray dataArray = jsonObj.getJSONArray("data");
            RecommendFont recommendFont;
            for (int i = 0; i < dataArray.length(); i++) {
                recommendFont = createFromJson(dataArray.getJSONObject(i));
                if (recommendFont != null) {
                    recommendFontList.add(recommendFont);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return recommendFontList;
    }

    /**
     * Catches every Exception, so an error part way through leaves a partly filled bean instead of
     * failing. Fields set before the error stay set. A null argument fails on the first optString,
     * and an empty bean is returned.
     */
    public static RecommendFont createFromJson(JSONObject jsonObject) {
        RecommendFont recommendFont = new RecommendFont();
        try {
            recommendFont.setBannerName(jsonObject.optString("bannerName"));
            recommendFont.setBannerImgUrl(jsonObject.optString("fontAdUrl"));
            recommendFont.setBannerType(jsonObject.optString("bannerType"));
            recommendFont.setBannerPosition(jsonObject.optString("bannerPosition"));
            recommendFont.setBannerkind(jsonObject.optString("bannerKind"));
            recommendFont.setPriority(jsonObject.optInt("priority"));
            recommendFont.setIsFix(jsonObject.optString("bannerCanChanged"));
            recommendFont.setAdType(jsonObject.optString("adType"));

            if (jsonObject.has("extend")) {
                JSONObject extendObject = jsonObject.getJSONObject("extend");
                if (extendObject.has("webUrl")) {
                    recommendFont.setWebUrl(extendObject.optString("webUrl"));
                }
                if (extendObject.has("activityUrl")) {
                    recommendFont.setActivityUrl(extendObject.optString("activityUrl"));
                }
                if (extendObject.has("ads")) {
                    JSONObject adsObject = extendObject.getJSONObject("ads");
                    recommendFont.setBannerAdsName(adsObject.optString("name"));
                    recommendFont.setIconurl(adsObject.optString("icon"));
                    recommendFont.setBannerUrl(adsObject.optString("url"));
                    // The same "url" value feeds both fields. This keeps getApkPath and getState,
                    // which key on bannerUrl, in step with the download address.
                    recommendFont.setBannerDownloadUrl(adsObject.optString("url"));
                    recommendFont.setSize(adsObject.optInt("size"));
                    recommendFont.setPackageName(adsObject.optString("package"));
                    recommendFont.setBannerDesc(adsObject.optString("desc"));
                    //  "previews": [{"pic": "...", "desc": "..."}, ...]
                    JSONArray previewList = adsObject.optJSONArray("previews");
                    // Only a non-empty array produces a map; otherwise PreviewImg stays null.
                    if (previewList == null || previewList.length() == 0 || previewList.length() == 0) {

                    } else {
                        Map<String, String> tmpListPreviewImg = new LinkedHashMap<String, String>();
                        for (int i = 0; i < previewList.length(); i++) {
                            // A preview element that is not an object throws a ClassCastException,
                            // which the outer catch absorbs. In that case PreviewImg is not set
                            // and the "fonts" block is not reached.
                            JSONObject tmpPreviewImg = (JSONObject) previewList.get(i);
                            tmpListPreviewImg.put(tmpPreviewImg.optString("pic"), tmpPreviewImg.optString("desc"));
                        }
                        recommendFont.setPreviewImg(tmpListPreviewImg);
                    }

                }
                if (extendObject.has("fonts")) {
                    // The value is read as a string and parsed again. A real JSON array works,
                    // because optString returns its JSON text, and so does a string that contains
                    // array JSON.
                    String strFont = extendObject.optString("fonts");
                    JSONArray appJsonAry = new JSONArray(strFont);
                    List<Font> list = new ArrayList<Font>();
                    for (int i = 0; i < appJsonAry.length(); i++) {
                        JSONObject element = appJsonAry.getJSONObject(i);
                        // Each result is added as returned, without null filtering.
                        Font app = Font.createOnlineBean(element);
                        list.add(app);
                    }
                    recommendFont.setFontlist(list);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return recommendFont;
    }

    /**
     * 取SDK推广的列表数据
     */
    public static List<RecommendFont> getSdkByStr(String jsonStr) {

        // Reads flat keys with no kind-based branching. The download URL goes to bannerUrl,
        // "download_type" to bannerkind and "dev_key" to channelId. A JSON error stops the loop
        // and returns the partial list.
        List<RecommendFont> list = new ArrayList<RecommendFont>();
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            JSONArray dataArray = jsonObj.getJSONArray("data");
            for (int i = 0; i < dataArray.length(); i++) {
                RecommendFont sdk = new RecommendFont();
                JSONObject data = dataArray.getJSONObject(i);
                sdk.setPackageName(data.optString("package_name"));
                sdk.setIconurl(data.optString("icon"));
                sdk.setBannerUrl(data.optString("download_url"));
                sdk.setBannerkind(data.optString("download_type"));
                sdk.setChannelId(data.optString("dev_key"));
                sdk.setBannerName(data.optString("name"));
                sdk.setRefer(data.optString("refer"));
                sdk.setBannerDesc(data.optString("sdk_description"));
                sdk.setPriority(data.optInt("priority"));
                list.add(sdk);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 解析列表数据为多个实体类对象
     */
    public static List<RecommendFont> createListFrom(String sArray) {
        // A null or empty input gives null. A parse error instead returns the list built so far,
        // which may be empty.
        if (TextUtils.isEmpty(sArray)) {
            return null;
        }
        List<RecommendFont> list = new ArrayList<RecommendFont>();
        try {
            JSONArray appJsonAry = new JSONArray(sArray);
            for (int i = 0; i < appJsonAry.length(); i++) {
                JSONObject element = appJsonAry.getJSONObject(i);
                // Each element is written back to a string and parsed again by createBeanFrom.
                // That method never returns null, so every element that is an object is added.
                RecommendFont recommendFont = createBeanFrom(element.toString());
                if (recommendFont != null) {
                    list.add(recommendFont);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 解析单个Banner数据
     */
    public static RecommendFont createBeanFrom(String sValue) {

        // Common fields are read first, then "bannerKind" selects one branch. For example,
        // {"bannerKind":"b_subject","bs_id":5} yields subjectVolume 5 while the software and font
        // fields stay null. Unknown kinds keep only the common fields. A JSON error is caught and
        // the partly filled bean is returned.
        RecommendFont recommendFont = new RecommendFont();
        try {
            JSONObject jsonObj = new JSONObject(sValue);

            recommendFont.setBannerName(jsonObj.optString("bannerName"));
            recommendFont.setBannerType(jsonObj.optString("bannerType"));
            recommendFont.setBannerImgUrl(jsonObj.optString("fontAdUrl"));

            recommendFont.setBannerkind(jsonObj.optString("bannerKind"));
            recommendFont.setBannerPosition(jsonObj.optString("bannerPosition"));
            recommendFont.setIsFix(jsonObj.optString("bannerCanChanged"));

            if ("software".equals(recommendFont.getBannerkind()) || "url".equals(recommendFont.getBannerkind())) {
                recommendFont.setBannerUrl(jsonObj.optString("url"));
                // The null fallback leaves these absent values null, whereas other fields become
                // "". getBannerKindInt depends on this: a missing software_type gives 14.
                recommendFont.setSoftwareType(jsonObj.optString("software_type", null));
                recommendFont.setSoftUrl(jsonObj.optString("softUrl", null));

                recommendFont.setBannerDesc(jsonObj.optString("bannerDesc"));
                // Without the key the count keeps its default of 0.
                if (jsonObj.has("bannerDownloadCount")) {
                    recommendFont.setBannerDownloadCount(jsonObj.optInt("bannerDownloadCount", 0));
                }
                if (jsonObj.has("extend")) {
                    JSONObject extendObject = jsonObj.getJSONObject("extend");
                    if (extendObject.has("webUrl")) {
                        recommendFont.setWebUrl(extendObject.optString("webUrl"));
                    }
                }

                //  "previews": [{"pic": "...", "desc": "..."}, ...]
                JSONArray previewList = jsonObj.optJSONArray("previews");
                // Unlike createFromJson, an empty array still sets an empty map. A missing pic or
                // desc becomes "".
                if (previewList != null) {
                    int length = previewList.length();
                    Map<String, String> tmpListPreviewImg = new LinkedHashMap<String, String>();
                    for (int i = 0; i < length; i++) {
                        // A preview element that is not an object throws a ClassCastException. It
                        // is not a JSONException, so the catch below does not handle it and it
                        // reaches the caller.
                        JSONObject tmpPreviewImg = (JSONObject) previewList.get(i);
                        tmpListPreviewImg.put(tmpPreviewImg.optString("pic", ""), tmpPreviewImg.optString("desc", ""));
                    }
                    recommendFont.setPreviewImg(tmpListPreviewImg);
                }

                recommendFont.setIconurl(jsonObj.optString("bannerIcon"));
                recommendFont.setSize(jsonObj.optInt("bannerSize"));
                recommendFont.setPackageName(jsonObj.optString("bannerPackage"));
            } else if ("font".equals(recommendFont.getBannerkind()) || "subject".equals(recommendFont.getBannerkind())) {
                String strFont = jsonObj.optString("fonts");
                // A missing "fonts" key gives "", and parsing "" throws a JSONException. The catch
                // below handles it, so fontlist stays null.
                JSONArray appJsonAry = new JSONArray(strFont);
                List<Font> list = new ArrayList<Font>();
                for (int i = 0; i < appJsonAry.length(); i++) {
                    JSONObject element = appJsonAry.getJSONObject(i);
                    Font app = Font.createOnlineBean(element);
                    list.add(app);
                }
                recommendFont.setFontlist(list);
            } else if ("complain_activity".equals(recommendFont.getBannerkind())) { // 投诉活动
                recommendFont.setBannerUrl(jsonObj.optString("url"));
                CampaignController campaignController = CampaignController.getInstance();
                // The topic is parsed only when the key is present and CampaignController reports
                // it is enabled; otherwise campaignTopic stays null.
                if (jsonObj.has("topic") && campaignController.isEnable()) {
                    recommendFont.campaignTopic = CampaignTopic.createBeanFrom(jsonObj.optJSONObject("topic"));
                }
            } else if ("b_subject".equals(recommendFont.getBannerkind())) {
                recommendFont.setSubjectVolume(jsonObj.optInt("bs_id"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return recommendFont;
    }

    /**
     * software类型且需要忽略广告时返回true
     */
    public boolean ignore() {
        // Reads the global ad-ignore flag at call time, so the same object can give different
        // answers from one call to the next.
        return "software".equals(getBannerkind()) && AdsController.getInstance().hasIgnoreAds();
    }

    public int getSubjectVolume() {
        return subjectVolume;
    }

    public void setSubjectVolume(int subjectVolume) {
        this.subjectVolume = subjectVolume;
    }

    /**
     * Set only for the b_subject kind, from "bs_id"; it stays 0 otherwise.
     */
    private int subjectVolume;// b_subject

    @Override
    public String toString() {
        return "RecommendFont{" +
                "recommendId=" + recommendId +
                ", bannerName='" + bannerName + '\'' +
                ", bannerImgUrl='" + bannerImgUrl + '\'' +
                ", bannerType='" + bannerType + '\'' +
                ", bannerPosition='" + bannerPosition + '\'' +
                ", bannerkind='" + bannerkind + '\'' +
                ", priority=" + priority +
                ", bannerUrl='" + bannerUrl + '\'' +
                ", bannerDownloadUrl='" + bannerDownloadUrl + '\'' +
                ", bannerDesc='" + bannerDesc + '\'' +
                ", bannerDownloadCount=" + bannerDownloadCount +
                ", bannerAdsName='" + bannerAdsName + '\'' +
                ", PreviewImg=" + PreviewImg +
                ", iconurl='" + iconurl + '\'' +
                ", size=" + size +
                ", packagename='" + packageName + '\'' +
                ", fontlist=" + fontlist +
                ", webUrl='" + webUrl + '\'' +
                ", activityUrl='" + activityUrl + '\'' +
                ", softwareType='" + softwareType + '\'' +
                ", softUrl='" + softUrl + '\'' +
                ", isFix=" + isFix +
                ", channelId='" + channelId + '\'' +
                ", refer='" + refer + '\'' +
                '}';
    }

    /**
     * Results of getState for app entries. The two DOWNLOADED values tell whether the file on disk
     * opens as a valid zip archive.
     */
    public enum State {
        INSTALLED, DOWNLOADED_ILLEGAL, DOWNLOADED_LEGAL, DOWNLOADING, VIRGIN,
    }

    /**
     * 获取APK存放路径
     */
    public String getApkPath() {
        // The file name is the MD5 of bannerUrl plus ".apk". Any instances with the same URL
        // therefore share one file under Constant.FOLDER_SOFTWARE.
        return Constant.FOLDER_SOFTWARE + MD5Generate.getMD5Pass(bannerUrl) + ".apk";
    }

    /**
     * 依据顺序排序
     *
     * @param another RecommendFont
     */
    @Override
    public int compareTo(RecommendFont another) {
        if (another == null) {
            return 1;
        }
        return getBannerPosition().compareTo(another.getBannerPosition());
    }

    /**
     * Checks run in priority order. An installed package wins over a download in progress, which
     * wins over a file on disk. An installed app with a leftover APK therefore reports INSTALLED.
     * An existing file is checked with zip4j, and a ZipException counts as DOWNLOADED_ILLEGAL.
     */
    public State getState(Context context) {
        if (PackageUtils.isPackageInstalled(context, packageName)) {
            return State.INSTALLED;
        }
        if (DownloadManager.getInstance().getDownloader(bannerUrl) != null) {
            return State.DOWNLOADING;
        }
        String desPath = getApkPath();
        File file = new File(desPath);
        if (!file.exists()) {
            return State.VIRGIN;
        }

        try {
            ZipFile zipFile = new ZipFile(file);
            if (zipFile.isValidZipFile()) {
                return State.DOWNLOADED_LEGAL;
            } else {
                return State.DOWNLOADED_ILLEGAL;
            }
        } catch (ZipException e) {
            e.printStackTrace();
            return State.DOWNLOADED_ILLEGAL;
        }
    }

    /**
     * 将bannerKind转换为数字类型，未返回类型时为0，无法识别时为7
     */
    public int getBannerKindInt() {

        // A null or empty kind gives 0.
        if (TextUtils.isEmpty(getBannerkind())) {
            return 0;
        }

        if ("font".equals(getBannerkind())) {
            return 15;
        }

        if ("software".equals(getBannerkind())) {
            // Only software_type "1" or "2" gives 6. Any other value, including null from a
            // missing key, gives 14.
            if (!"1".equals(getSoftwareType()) && !"2".equals(getSoftwareType())) {
                return 14;
            } else {
                return 6;
            }
        }

        if ("url".equals(getBannerkind())) {
            return 13;
        }

        if ("complain_activity".equals(getBannerkind())) {
            return 16;
        }

        if ("b_subject".equals(getBannerkind())) {
            return 19;
        }

        if ("ranshi_adsSdk".equals(getBannerkind())) {
            return 20;
        }

        // Kinds not matched above are parsed as numbers, so "42" gives 42 and "-1" gives -1.
        // Non-numeric text such as "banner" gives 7.
        try {
            return Integer.parseInt(getBannerkind());
        } catch (Exception e) {
            return 7;
        }
    }
}
