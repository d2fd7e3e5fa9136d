/*
 * Holds one text-layout style for drawing caption text over an image: position, big and small text
 * sizes with their line spacing, colour, shadow, a line limit, alignment, an image index and a
 * font id. Static factories build it from a JSON string, a JSONObject or a JSON array. The string
 * forms parse and delegate to the object forms, and the array form calls the single-object factory
 * for each element and keeps the ones it returns. Missing JSON keys fall back to fixed defaults.
 * Colours are kept as strings and parsed to ARGB ints only when read through the ...ColorInt
 * getters.
 */
package com.torberio.font.extended.campaign.config;

import android.graphics.Color;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignConfig implements Serializable {
    private float x;//文字的其实位置的 x

    private float y;//文字起始位置的 y

    private float bigTextSize;//大字的大小

    private float smallTextSize;//小字的大小

    private float bigLineSpace;//大字间的行距

    private float smallLineSpace;//小字的行距

    /**
     * Kept as the raw string from JSON (default "#ff000000", opaque black) and converted on each
     * call to getTextColorInt.
     */
    private String textColor;//文字的颜色

    private float shadowRadius;///文字阴影半径

    private float shadowOffsetX;//文字阴影的偏移量

    private float shadowOffsetY;//文字阴影的偏移量

    private String shadowColor;//文字阴影的颜色

    /**
     * Defaults to 3 when the JSON has no maxLineNums key; no range check is applied.
     */
    private int maxLineNums;//最大行数

    /**
     * Raw integer from JSON, default 0; any value is accepted as is.
     */
    private int align;//文字的对齐方式

    /**
     * Default 0; not checked against any image list here.
     */
    private int imageIdx;//对应的 上面的 图片的 index

    /**
     * Font identifier from JSON; stays null when the key is absent.
     */
    private String fontId;

    /**
     * Returns null for null or empty text and for malformed JSON, where the JSONException is
     * printed and swallowed. Any other input goes to the JSONObject overload.
     */
    public static CampaignConfig createBeanFrom(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return createBeanFrom(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Each float key is read with optDouble and narrowed to float, so an absent or non-numeric key
     * gives 0. For example, {"x":12.5,"maxLineNums":2} yields x 12.5, y 0, maxLineNums 2, align 0,
     * imageIdx 0, textColor "#ff000000" and fontId null. Only a null argument returns null.
     */
    public static CampaignConfig createBeanFrom(JSONObject json) {
        if (json == null) {
            return null;
        }
        CampaignConfig bean = new CampaignConfig();
        bean.setX((float) json.optDouble("x", 0f));
        bean.setY((float) json.optDouble("y", 0f));
        bean.setBigTextSize((float) json.optDouble("bigTextSize", 0f));
        bean.setSmallTextSize((float) json.optDouble("smallTextSize", 0f));
        bean.setBigLineSpace((float) json.optDouble("bigLineSpace", 0f));
        bean.setSmallLineSpace((float) json.optDouble("smallLineSpace", 0f));
        bean.setTextColor(json.optString("textColor", "#ff000000"));
        bean.setMaxLineNums(json.optInt("maxLineNums", 3));
        bean.setAlign(json.optInt("align", 0));
        bean.setImageIdx(json.optInt("imageIdx", 0));
        bean.setFontId(json.optString("fontId", null));
        return bean;
    }

    /**
     * Unlike the single-object string factory, this throws JSONException on malformed text instead
     * of returning null. Null or empty text returns null.
     */
    public static ArrayList<CampaignConfig> createListFrom(String jsonArray) throws JSONException {
        if (TextUtils.isEmpty(jsonArray)) {
            return null;
        }

        return createListFrom(new JSONArray(jsonArray));
    }

    /**
     * A null or zero-length array gives null, not an empty list. Elements that are not objects
     * make optJSONObject return null, so createBeanFrom returns null and they are skipped. For
     * example, [{...}, 5, {...}] gives two configs. An array with no object elements gives an
     * empty list.
     */
    public static ArrayList<CampaignConfig> createListFrom(JSONArray jsonArray) throws JSONException {
        if (jsonArray == null || jsonArray.length() == 0) {
            return null;
        }
        ArrayList<CampaignConfig> styles = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            CampaignConfig config = CampaignConfig.createBeanFrom(jsonArray.optJSONObject(i));
            if (config != null) {
                styles.add(config);
            }
        }
        return styles;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getBigTextSize() {
        return bigTextSize;
    }

    public void setBigTextSize(float bigTextSize) {
        this.bigTextSize = bigTextSize;
    }

    public float getSmallTextSize() {
        return smallTextSize;
    }

    public void setSmallTextSize(float smallTextSize) {
        this.smallTextSize = smallTextSize;
    }

    public float getBigLineSpace() {
        return bigLineSpace;
    }

    public void setBigLineSpace(float bigLineSpace) {
        this.bigLineSpace = bigLineSpace;
    }

    public float getSmallLineSpace() {
        return smallLineSpace;
    }

    public void setSmallLineSpace(float smallLineSpace) {
        this.smallLineSpace = smallLineSpace;
    }

    /**
     * Parses on every call; Color.parseColor throws IllegalArgumentException for a string it
     * cannot parse.
     */
    public int getTextColorInt() {
        return Color.parseColor(textColor);
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public float getShadowOffsetX() {
        return shadowOffsetX;
    }

    public void setShadowOffsetX(float shadowOffsetX) {
        this.shadowOffsetX = shadowOffsetX;
    }

    public float getShadowOffsetY() {
        return shadowOffsetY;
    }

    public void setShadowOffsetY(float shadowOffsetY) {
        this.shadowOffsetY = shadowOffsetY;
    }

    /**
     * Parses on every call, like getTextColorInt. shadowColor is set only through setShadowColor,
     * since createBeanFrom never assigns it.
     */
    public int getShadowColorInt() {
        return Color.parseColor(shadowColor);
    }

    public String getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(String shadowColor) {
        this.shadowColor = shadowColor;
    }

    public int getMaxLineNums() {
        return maxLineNums;
    }

    public void setMaxLineNums(int maxLineNums) {
        this.maxLineNums = maxLineNums;
    }

    public int getAlign() {
        return align;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public int getImageIdx() {
        return imageIdx;
    }

    public void setImageIdx(int imageIdx) {
        this.imageIdx = imageIdx;
    }

    public String getFontId() {
        return fontId;
    }

    public void setFontId(String fontId) {
        this.fontId = fontId;
    }

    /**
     * Lists all fifteen fields as "name = value" pairs, in declaration order and separated by ",
     * ", for logging.
     */
    @Override
    public String toString() {
        String res = "";

        res += "x = " + x + ", ";
        res += "y = " + y + ", ";
        res += "bigTextSize = " + bigTextSize + ", ";
        res += "smallTextSize = " + smallTextSize + ", ";
        res += "bigLineSpace = " + bigLineSpace + ", ";
        res += "smallLineSpace = " + smallLineSpace + ", ";
        res += "textColor = " + textColor + ", ";
        res += "shadowRadius = " + shadowRadius + ", ";
        res += "shadowOffsetX = " + shadowOffsetX + ", ";
        res += "shadowOffsetY = " + shadowOffsetY + ", ";
        res += "shadowColor = " + shadowColor + ", ";
        res += "maxLineNums = " + maxLineNums + ", ";
        res += "align = " + align + ", ";
        res += "imageIdx = " + imageIdx + ", ";
        res += "fontId = " + fontId;

        return res;
    }
}
