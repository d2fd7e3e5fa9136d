package com.torberio.font.data.bean;

/**
 * A file offered for download from a page or banner: an app (APK) or a ring tone (MP3). id is the
 * notification id of its download.
 */
public class ScreenAds {

    public enum AdType {
        APK, MP3
    }

    private int id;
    private String name;
    private String downloadurl;
    private String packageName;
    private AdType type = AdType.APK;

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

    public String getDownloadurl() {
        return downloadurl;
    }

    public void setDownloadurl(String downloadurl) {
        this.downloadurl = downloadurl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public AdType getType() {
        return type;
    }

    public void setType(AdType type) {
        this.type = type;
    }
}
