/*
 * Models one app that the font tool can target. It is built either by Gson from the @Expose fields
 * or by the static factories from JSON. createSoftwareByJsonStr parses text and hands the object
 * to createSoftwareByJsonObject, which copies the common keys and reads the font-apply details
 * only when fontApplyType is 0. It then asks PackageUtils whether the package is installed. Both
 * factories catch parse errors and return null, so callers must check the result for null.
 */
package com.torberio.font.data.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.torberio.font.FontApp;
import com.torberio.font.utils.PackageUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportSoftware implements Serializable {


    /**
     * Fixed version id, so serialized instances stay readable while the fields remain compatible;
     * the preview map is a HashMap, which is serializable itself.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Filled with the decimal text of the JSON int softwareId, e.g. 42 becomes "42".
     */
    private String softwareId;
    @Expose
    @SerializedName("softwareName")
    private String softwareName;
    @Expose
    @SerializedName("packName")
    private String packName;
    private String mainActivityName;
    @Expose
    @SerializedName("downloadurl")
    private String downloadUrl;
    private String strTitle;
    private String strPoint1;
    private String strPoint2;
    private String strPoint3;
    private String strDesc;
    private String fontFolder;//需要单独设置的包的字体导入位置
    private String changeFontPicId;
    private String softwareIconBlack;
    /**
     * The factory sets this to true only when the JSON type is exactly "sdk"; any other type, or a
     * fontApplyType other than 0, leaves it false.
     */
    private boolean canChangeFont; //是否可以换字体
    private String type;
    private boolean isInstall;
    @Expose
    @SerializedName("iconurl")
    private String iconUrl;
    private String picUrl;
    /**
     * Gson reads this field from the key softType, while createSoftwareByJsonObject fills it from
     * the key urlType, so the two paths expect different JSON.
     */
    @Expose
    @SerializedName("softType")
    private String softtype;//软件的type
    private boolean is_channel_default;
    private int size;
    /**
     * Maps each preview image URL to its description; it is set only when fontApplyType is 0 and
     * is otherwise null.
     */
    Map<String, String> preview_url;
    public Map<String, String> getPreview_url() {
        return preview_url;
    }

    public void setPreview_url(Map<String, String> preview_url) {
        this.preview_url = preview_url;
    }


    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public boolean is_channel_default() {
        return is_channel_default;
    }

    public void setIs_channel_default(boolean is_channel_default) {
        this.is_channel_default = is_channel_default;
    }



    public String getSofttype() {
        return softtype;
    }

    public void setSofttype(String softtype) {
        this.softtype = softtype;
    }

    public String getSoftwareId() {
        return softwareId;
    }

    public void setSoftwareId(String softwareId) {
        this.softwareId = softwareId;
    }

    public String getSoftwareName() {
        return softwareName;
    }

    public void setSoftwareName(String softwareName) {
        this.softwareName = softwareName;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public String getMainActivityName() {
        return mainActivityName;
    }

    public void setMainActivityName(String mainActivityName) {
        this.mainActivityName = mainActivityName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getStrTitle() {
        return strTitle;
    }

    public void setStrTitle(String strTitle) {
        this.strTitle = strTitle;
    }

    public String getStrPoint1() {
        return strPoint1;
    }

    public void setStrPoint1(String strPoint1) {
        this.strPoint1 = strPoint1;
    }

    public String getStrPoint2() {
        return strPoint2;
    }

    public void setStrPoint2(String strPoint2) {
        this.strPoint2 = strPoint2;
    }

    public String getStrPoint3() {
        return strPoint3;
    }

    public void setStrPoint3(String strPoint3) {
        this.strPoint3 = strPoint3;
    }

    public String getStrDesc() {
        return strDesc;
    }

    public void setStrDesc(String strDesc) {
        this.strDesc = strDesc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getSoftwareIconBlack() {
        return softwareIconBlack;
    }

    public void setSoftwareIconBlack(String softwareIconBlack) {
        this.softwareIconBlack = softwareIconBlack;
    }

    public String getFontFolder() {
        return fontFolder;
    }

    public void setFontFolder(String fontFolder) {
        this.fontFolder = fontFolder;
    }

    public boolean isCanChangeFont() {
        return canChangeFont;
    }

    public void setCanChangeFont(boolean canChangeFont) {
        this.canChangeFont = canChangeFont;
    }

    public String getChangeFontPicId() {
        return changeFontPicId;
    }

    public void setChangeFontPicId(String changeFontPicId) {
        this.changeFontPicId = changeFontPicId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }




    public boolean isinstall() {
        return isInstall;
    }

    public void setInstall(boolean isInstall) {
        this.isInstall = isInstall;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }



    /**
     * Returns null when jsonStr is not valid JSON, and passes on the null that
     * createSoftwareByJsonObject returns when a required key is missing.
     */
    public static SupportSoftware createSoftwareByJsonStr(String jsonStr, int fontApplyType) {

        try {
            JSONObject jSupportObj = new JSONObject(jsonStr);
            return createSoftwareByJsonObject(jSupportObj, fontApplyType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }



    public static SupportSoftware createSoftwareByJsonObject(JSONObject jSupportObj, int fontApplyType) {
        try {
            SupportSoftware ss = new SupportSoftware();
            // Every key is read with a throwing getter, so one missing or mistyped key stops the
            // build, and the method returns null rather than a partly filled object.
            ss.setSoftwareId(String.valueOf(jSupportObj.getInt("softwareId")));
            ss.setSoftwareName(jSupportObj.getString("softwareName"));
            ss.setSize(jSupportObj.getInt("size"));
            ss.setStrDesc(jSupportObj.getString("softwareDesc"));
            ss.setIconUrl(jSupportObj.getString("iconurl"));
            ss.setDownloadUrl(jSupportObj.getString("downloadurl"));
            ss.setPicUrl(jSupportObj.getString("picUrl"));
            ss.setPackName(jSupportObj.getString("packName"));
            ss.setMainActivityName(jSupportObj.getString("mainActivityName"));
            ss.setSofttype(jSupportObj.getString("urlType"));

            // Mode 0 also needs type, dn_address, changeFontPicurl, iconBlackurl and previewurl;
            // in other modes these fields keep their defaults of null and false.
            if (fontApplyType == 0) {
                ss.setType(jSupportObj.getString("type"));
                ss.setCanChangeFont("sdk".equals(jSupportObj.getString("type")));
                ss.setIs_channel_default(jSupportObj.getBoolean("dn_address"));
                ss.setChangeFontPicId(jSupportObj.getString("changeFontPicurl"));
                ss.setSoftwareIconBlack(jSupportObj.getString("iconBlackurl"));
                //------------------预览界面 url
                JSONArray jaPreview_url = jSupportObj.getJSONArray("previewurl");
                Map<String, String> urls = new HashMap<String, String>();
                JSONObject jsonUrl = null;
                // Each element must be an object with picUrl and picDesc, and a non-object element
                // fails the cast and is caught below. Keys are picUrl values, so two previews with
                // the same URL keep only the later description, and the HashMap does not keep
                // array order.
                for (int i = 0; i < jaPreview_url.length(); i++) {
                    jsonUrl = (JSONObject) jaPreview_url.get(i);
                    urls.put(jsonUrl.getString("picUrl"), jsonUrl.getString("picDesc"));

                }
                ss.setPreview_url(urls);
                //------------------预览界面 url  设置完了
                if ("com.gau.go.launcherex".equals(ss.getPackName())) {
                    ss.setFontFolder("/sdcard/GOLauncherEX/fonts/");
                }
            }
            // The install check runs in every mode and reflects the device at parse time, so it
            // goes stale if the package is installed or removed later.
            boolean installFlag = PackageUtils.isPackageInstalled(FontApp.getInstance(), ss.getPackName());
            ss.setInstall(installFlag);

            return ss;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
