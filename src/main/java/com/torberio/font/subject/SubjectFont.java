/*
 * Turns the per-font entries of a subject's JSON into beans, each with a description ("info"), a
 * banner URL ("icon"), a banner size and a nested Font built by Font.createOnlineBean.
 * Subject.createBeanFrom calls createListFrom, and SubjectFontAdapter reads the fields to draw
 * each row.
 */
package com.torberio.font.subject;

import com.torberio.font.data.bean.Font;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubjectFont {
    private String fontDesc;
    private String fontBanner;
    private int bannerWidth;
    private int bannerHeight;
    private Font font;

    /**
     * Returns null, not an empty list, for an absent or empty array. Elements that are not JSON
     * objects make optJSONObject return null and are skipped, so [{..}, 5, {..}] gives two
     * entries. An array holding no objects gives an empty list, which Subject.isLegal rejects.
     */
    public static List<SubjectFont> createListFrom(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() == 0) {
            return null;
        }

        List<SubjectFont> subjectFonts = new ArrayList<>();
        for (int index = 0; index < jsonArray.length(); index++) {
            SubjectFont subjectFont = createBeanFrom(jsonArray.optJSONObject(index));
            if (subjectFont != null) {
                subjectFonts.add(subjectFont);
            }
        }
        return subjectFonts;
    }

    public static SubjectFont createBeanFrom(JSONObject jsonObj) {
        if (jsonObj == null) {
            return null;
        }
        SubjectFont subjectFont = new SubjectFont();
        subjectFont.setFontDesc(jsonObj.optString("info"));
        subjectFont.setFontBanner(jsonObj.optString("icon"));
        // Absent width or height becomes 0, which the adapter treats as no size and so keeps its
        // default ratio.
        subjectFont.setBannerWidth(jsonObj.optInt("banner_width"));
        subjectFont.setBannerHeight(jsonObj.optInt("banner_height"));
        subjectFont.setFont(Font.createOnlineBean(jsonObj.optJSONObject("font")));
        return subjectFont;
    }

    public String getFontDesc() {
        return fontDesc;
    }

    public void setFontDesc(String fontBannerDesc) {
        this.fontDesc = fontBannerDesc;
    }

    public String getFontBanner() {
        return fontBanner;
    }

    public void setFontBanner(String themeBanner) {
        this.fontBanner = themeBanner;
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

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }
}
