package com.torberio.font.data;

/**
 * One tile of the discover list: an id, its picture and whether it is an ad.
 */
public class BeanItem {
    private String id;
    private int icon;
    private boolean isAd;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public boolean isAd() {
        return isAd;
    }

    public void setIsAd(boolean isAd) {
        this.isAd = isAd;
    }
}
