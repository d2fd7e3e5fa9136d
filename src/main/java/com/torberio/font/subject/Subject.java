/*
 * Turns one subject JSON object into a bean that holds the subject's name, description, banner URL
 * and banner size, plus its font entries, which SubjectFont.createListFrom builds. SubjectActivity
 * asks isLegal before it shows anything.
 */
package com.torberio.font.subject;

import java.util.List;

import org.json.JSONObject;

/**
 * 字体专题
 */
public class Subject {
    private String subjectName;
    private String subjectDesc;
    private String subjectBanner;
    private int bannerWidth;
    private int bannerHeight;
    private List<SubjectFont> subjectFonts;

    /**
     * Returns null for null input. Per org.json opt methods, an absent string key becomes "" and
     * an absent int key becomes 0, so a banner size of 0 means no size was given.
     */
    public static Subject createBeanFrom(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        Subject subject = new Subject();
        subject.setSubjectName(jsonObject.optString("subject_name"));
        subject.setSubjectDesc(jsonObject.optString("subject_desc"));
        subject.setSubjectBanner(jsonObject.optString("subject_banner"));
        subject.setBannerWidth(jsonObject.optInt("banner_width"));
        subject.setBannerHeight(jsonObject.optInt("banner_height"));
        // createListFrom returns null for an absent or empty array, so subjectFonts may be null
        // here. isLegal guards against that.
        subject.setSubjectFonts(SubjectFont.createListFrom(jsonObject.optJSONArray("subject_fonts")));
        return subject;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getSubjectDesc() {
        return subjectDesc;
    }

    public void setSubjectDesc(String subjectDesc) {
        this.subjectDesc = subjectDesc;
    }

    public String getSubjectBanner() {
        return subjectBanner;
    }

    public void setSubjectBanner(String subjectBanner) {
        this.subjectBanner = subjectBanner;
    }

    public int getBannerHeight() {
        return bannerHeight;
    }

    public void setBannerHeight(int bannerHeight) {
        this.bannerHeight = bannerHeight;
    }

    public int getBannerWidth() {
        return bannerWidth;
    }

    public void setBannerWidth(int bannerWidth) {
        this.bannerWidth = bannerWidth;
    }

    public List<SubjectFont> getSubjectFonts() {
        return subjectFonts;
    }

    public void setSubjectFonts(List<SubjectFont> subjectFonts) {
        this.subjectFonts = subjectFonts;
    }

    /**
     * True only when at least one font entry was parsed. Otherwise SubjectActivity shows its
     * no-data view with a retry.
     */
    public boolean isLegal() {
        return getSubjectFonts() != null && !getSubjectFonts().isEmpty();
    }

}
