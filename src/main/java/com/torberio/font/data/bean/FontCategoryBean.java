/*
 * Builds a tree of font categories from JSON. createBean reads one object's fields and passes its
 * "children" array to createList, which sends each element back through createBean, so the nesting
 * depth follows the JSON.
 */
package com.torberio.font.data.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FontCategoryBean implements Serializable {
    private int id;
    private String name;
    private String iconUrl;
    private boolean isRecommend;
    /**
     * Starts as an empty list, but createBean replaces it with createList's result, which is null
     * when "children" is missing or empty. Parsed beans can therefore hold a null child list.
     */
    private List<FontCategoryBean> childBeans = new ArrayList<FontCategoryBean>();

    public FontCategoryBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public boolean isRecommend() {
        return isRecommend;
    }

    public void setRecommend(boolean recommend) {
        isRecommend = recommend;
    }

    public List<FontCategoryBean> getChildBeans() {
        return childBeans;
    }

    public void setChildBeans(List<FontCategoryBean> childBeans) {
        this.childBeans = childBeans;
    }

    /**
     * A null object gives null. Missing keys fall back to the opt defaults: 0 for the id, "" for
     * the strings and false for the recommend flag.
     */
    public static FontCategoryBean createBean(JSONObject json) {
        if (json == null) {
            return null;
        }
        FontCategoryBean currentBean = new FontCategoryBean();
        currentBean.setId(json.optInt("cateID"));
        currentBean.setName(json.optString("cateName"));
        currentBean.setIconUrl(json.optString("cateIcon"));
        currentBean.setRecommend(json.optBoolean("isRecommend"));
        currentBean.setChildBeans(createList(json.optJSONArray("children")));
        return currentBean;
    }

    /**
     * A null or empty array gives null rather than an empty list. Elements that are not objects
     * come back null from optJSONObject, so createBean returns null for them and they are skipped.
     */
    public static List<FontCategoryBean> createList(JSONArray array) {
        if (array == null || array.length() == 0) {
            return null;
        }
        List<FontCategoryBean> list = new ArrayList<FontCategoryBean>();
        FontCategoryBean bean;
        for (int i = 0; i < array.length(); i++) {
            bean = createBean(array.optJSONObject(i));
            if (bean != null) {
                list.add(bean);
            }
        }
        return list;
    }
}
