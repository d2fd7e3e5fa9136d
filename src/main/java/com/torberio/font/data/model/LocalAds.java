package com.torberio.font.data.model;

/**
 * A sponsored app shown by the rewards dialog (default_data/ads.data or the ads service). type
 * "download" means url is the APK to fetch; otherwise url is opened in a viewer. id is the
 * notification id of its download.
 */
public class LocalAds {
    private int id;
    private String name;
    private String type;
    private String url;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
