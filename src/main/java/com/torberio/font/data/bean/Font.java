/*
 * Turns font records from a server JSON feed or from a locally saved JSON file into Font beans,
 * and writes beans back out as JSON. Online records go through createOnlineBean: it unwraps a
 * nested "fontData" object when a "uid" is present, builds preview image URLs and a thumbnail
 * cache path, and marks whether the font is already downloaded. createList runs that over an array
 * and keeps only the fonts that isLegal accepts. saveJson2Local writes every key that
 * createLocalBean reads back, so those two must change together. Equality is by fontId alone, and
 * color fonts (fontType 2 or more) count as VIP and pass isLegal only when the reported support
 * version is "2".
 */
package com.torberio.font.data.bean;

import android.net.Uri;
import android.text.TextUtils;

import com.torberio.font.FontApp;
import com.torberio.font.data.DataCenter;
import com.torberio.font.data.UrlConstants;
import com.torberio.font.utils.Constant;
import com.torberio.font.utils.FontUtil;
import com.torberio.font.utils.MD5Generate;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 字体ModuleBean
 */

@SuppressWarnings("all")
public class Font implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;
    /**
     * The only field that equals and hashCode compare, so two beans with the same id are equal
     * even if every other field differs.
     */
    private int                 fontId;
    private String              fontIdNo;
    private String              fontName;
    private String              backUpUrl;
    private String              thumbnailUrl;
    private String              author;
    /**
     * Size in a long: read from "fontSize" in online JSON and from "zipSize" in the local file,
     * and written back under "zipSize".
     */
    private long                fontSize;
    /**
     * Download URL, read from "fontDownloadUrl" online and "zipUrl" locally; getDownloadUri parses
     * this string each time it is called.
     */
    private String              downloadUr;
    /**
     * Never read from JSON; both factories rebuild it from fontIdNo through
     * createFontPreviewImageUrl, and it stays null when fontIdNo is empty.
     */
    private String[]            fontPreviewImg;
    private int                 downloadProgress;
    private boolean             isHot;
    private boolean             isNew;
    private boolean             isVip;
    private boolean             isLocalFont;
    private long                downloadDate;
    /**
     * The local path fields start as empty strings, so their getters return "" rather than null on
     * a bean that no factory has filled.
     */
    private String              fontLocalPath       = "";
    private String              zhLocalPath         = "";
    private String              enLocalPath         = "";
    private String              thumbnailLocalPath  = "";
    /**
     * Language code, read from "lan" in online JSON but from "lau" in the local file.
     */
    private int                 language;
    private String              versioncode;
    private String              fontDesc;
    private String              updateDesc;
    private String              recommendDate;
    private String              showImg;
    private int                 fontDownloadCount;
    private List<String>        fontTags;
    private String[]            fontLang;
    private String              url;
    private int                 copyrightType;
    private String              copyrightAuthor;
    private String              copyrightLicense;
    private boolean             isLike;
    private boolean             isCollected;
    /**
     * Starts true on a new bean, but createLocalBean overwrites it with optBoolean, which gives
     * false when the "downloadfromfontmanager" key is absent.
     */
    private boolean             downloadedFromFontManager = true;
    /**
     * Values of 2 and above make isColorFont true, which in turn affects isVip and isOSSupport.
     */
    private int                 fontType;

    /**
     * Returns null when the string is not valid JSON; the parse error is printed and not rethrown.
     */
    public static Font createOnlineBean(String json) {
        Font font = null;
        JSONObject o;
        try {
            o = new JSONObject(json);
            font = createOnlineBean(o);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return font;
    }

    public static Font createOnlineBean(JSONObject o) {
        if (o == null) {
            return null;
        }
        // A record with a non-empty "uid" is a wrapper whose font fields sit under "fontData";
        // records without one are read directly. For example, {"uid":"u1","fontData":{"fontId":7}}
        // yields fontId 7.
        if (!o.optString("uid", "").isEmpty()) {
            o = o.optJSONObject("fontData");
        }

        Font font = new Font();
        // Missing keys fall back to optInt/optLong/optBoolean defaults (0, 0L, false) and
        // optString's empty string, so a sparse record still produces a bean rather than failing.
        font.setFontId(o.optInt("fontId"));
        font.setFontIdNo(o.optString("fontIdNo"));
        font.setFontName(o.optString("fontName"));
        font.setFontSize(o.optLong("fontSize"));
        font.setAuthor(o.optString("fontUser"));
        font.setDownloadUr(o.optString("fontDownloadUrl"));
        font.setThumbnailUrl(o.optString("fontPreviewUrl"));
        //组装预览图
        if (!TextUtils.isEmpty(font.getFontIdNo())) {
            // Preview URLs are derived from fontIdNo and the phone language, not taken from the
            // JSON.
            font.setFontPreviewImg(createFontPreviewImageUrl(font.getFontIdNo()));
        }
        font.setLanguage(o.optInt("lan"));
        font.setHot(o.optBoolean("isHotFont"));
        font.setNew(o.optBoolean("isNewFont"));
        font.setFontType(o.optInt("fontType"));
        font.setBackUpUrl(o.optString("fontDownloadBackUpUrl"));
        font.setVersioncode(o.optString("fontVersion"));
        font.setShowImg(o.optString("showImg"));
        font.setFontDownloadCount(o.optInt("fontDownloadCount"));
        JSONArray array = o.optJSONArray("fontTag");
        // Empty tag strings are dropped, so fontTags holds only non-empty tags; an absent or empty
        // array leaves fontTags null rather than an empty list.
        if (array != null && array.length() != 0) {
            List<String> tags = new ArrayList<String>();
            for (int i = 0; i < array.length(); ++i) {
                String tag = array.optString(i);
                if (!TextUtils.isEmpty(tag)) {
                    tags.add(tag);
                }
            }
            font.setFontTags(tags);
        }
        JSONArray langarray = o.optJSONArray("fontLang");
        if (langarray != null && langarray.length() != 0) {
            // Unlike tags, language entries are copied position by position without filtering, so
            // the array length always equals the JSON array length.
            String[] langs = new String[langarray.length()];
            for (int i = 0; i < langarray.length(); ++i) {
                langs[i] = langarray.optString(i);
            }
            font.setFontLang(langs);
        }

        font.setUrl(o.optString("url"));
        font.setCopyrightType(o.optInt("fontCopyrightType"));
        font.setCopyrightAuthor(o.optString("fontCopyrightAuthor"));
        font.setCopyrightLicense(o.optString("fontCopyrightLicense"));

        // The cache file name is the MD5 of the thumbnail URL plus ".dat", so the same URL always
        // maps to the same cached file.
        font.setThumbnailLocalPath(Constant.FOLDER_CACHE + MD5Generate.getMD5Pass(font.getThumbnailUrl()) + ".dat");

        font.setIsCollected(false);

        // Called after every other field is set, so whatever FontUtil.isFontDownloaded reads from
        // the bean is already filled in.
        font.setLocalFont(FontUtil.isFontDownloaded(font));
        return font;
    }

    /**
     * Returns null for an empty string or malformed JSON.
     */
    public static List<Font> createList(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONArray o = new JSONArray(json);
            return createList(o);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Plain list: no recommend date is stamped on the fonts.
     */
    public static List<Font> createList(JSONArray jsonArray) {
        return createList(jsonArray, null, false);
    }

    /**
     * Recommend variant: each kept font gets roDate as its recommend date.
     */
    public static List<Font> createList(JSONArray jsonArray, String roDate) {
        return createList(jsonArray, roDate, true);
    }

    public static List<Font> createList(JSONArray jsonArray, String roDate, boolean isRecommend) {
        // A null or empty array gives null, while an array whose entries are all rejected gives an
        // empty list; callers see both cases.
        if (jsonArray == null || jsonArray.length() == 0) {
            return null;
        }
        List<Font> fonts = new ArrayList<Font>();
        for (int i = 0; i < jsonArray.length(); ++i) {
            // optJSONObject yields null for non-object entries, and createOnlineBean then returns
            // null, so such entries are skipped along with fonts that fail isLegal.
            Font f = createOnlineBean(jsonArray.optJSONObject(i));
            if (f != null && f.isLegal()) {
                if (isRecommend) {
                    f.setRecommendDate(roDate);
                }
                fonts.add(f);
            }
        }
        return fonts;
    }

    /**
     * Returns null when the string is not valid JSON.
     */
    public static Font createLocalBean(String json) {
        try {
            JSONObject jsonobj = new JSONObject(json);
            return createLocalBean(jsonobj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the local-file schema written by saveJson2Local, whose key names differ from the
     * online feed (for example "id", "name", "userName", "zipUrl", "preview").
     */
    public static Font createLocalBean(JSONObject o) {
        if (o == null) {
            return null;
        }
        Font font = new Font();
        font.setFontId(o.optInt("id"));
        font.setFontIdNo(o.optString("fontIdNo"));
        font.setFontName(o.optString("name"));
        font.setFontType(o.optInt("fontType"));
        font.setFontSize(o.optLong("zipSize"));
        font.setAuthor(o.optString("userName"));
        font.setDownloadUr(o.optString("zipUrl"));
        //组装预览图
        if (!TextUtils.isEmpty(font.getFontIdNo())) {
            font.setFontPreviewImg(createFontPreviewImageUrl(font.getFontIdNo()));
        }
        font.setThumbnailUrl(o.optString("preview"));
        font.setLanguage(o.optInt("lau"));
        font.setFontDownloadCount(o.optInt("fontDownloadCount"));
        font.setHot(o.optBoolean("hot"));
        font.setNew(o.optBoolean("new"));
        font.setDownloadDate(o.optLong("dlDate"));
        font.setBackUpUrl(o.optString("backupUrl"));
        // "origPath" holds the font file path; toJSONObject also writes the same value under
        // "local", which this method does not read.
        font.setFontLocalPath(o.optString("origPath"));
        font.setZhLocalPath(o.optString("zhLocalPath"));
        font.setEnLocalPath(o.optString("enLocalPath"));
        font.setThumbnailLocalPath(o.optString("thumbnailLocalPath"));
        font.setVersioncode(o.optString("versioncode"));
        JSONArray array = o.optJSONArray("fontTag");
        if (array != null && array.length() != 0) {
            List<String> tags = new ArrayList<String>();
            for (int i = 0; i < array.length(); ++i) {
                String tag = array.optString(i);
                if (!TextUtils.isEmpty(tag)) {
                    tags.add(tag);
                }
            }
            font.setFontTags(tags);
        }
        JSONArray langarray = o.optJSONArray("fontLang");
        if (langarray != null && langarray.length() != 0) {
            String[] langs = new String[langarray.length()];
            for (int i = 0; i < langarray.length(); ++i) {
                langs[i] = langarray.optString(i);
            }
            font.setFontLang(langs);
        }

        font.setUrl(o.optString("url"));
        font.setCopyrightType(o.optInt("fontCopyrightType"));
        font.setCopyrightAuthor(o.optString("fontCopyrightAuthor"));
        font.setCopyrightLicense(o.optString("fontCopyrightLicense"));
        // The stored cache path is replaced by one recomputed from the thumbnail URL, so the
        // "thumbnailLocalPath" value read above never survives.
        font.setDownloadedFromFontManager(o.optBoolean("downloadfromfontmanager"));

        /* 本地字体需要把预览图缓存的path更改成实际已缓存的地址 */
        font.setThumbnailLocalPath(Constant.FOLDER_CACHE + MD5Generate.getMD5Pass(font.getThumbnailUrl()) + ".dat");
        return font;
    }

    /**
     * Overwrites the file at path. If building the JSON fails, nothing is written; an I/O error is
     * printed and not rethrown.
     */
    public static void saveJson2Local(Font f, String path) {
        JSONObject o;
        try {
            o = new JSONObject();
            o.put("id", f.getFontId());
            o.put("name", f.getFontName());
            o.put("zipSize", f.getFontSize());
            o.put("fontIdNo", f.getFontIdNo());
            o.put("userName", f.getAuthor());
            o.put("fontDownloadCount", f.getFontDownloadCount());
            o.put("zipUrl", f.getDownloadUr());
            o.put("backupUrl", f.getBackUpUrl());
            o.put("preview", f.getThumbnailUrl());
            o.put("versioncode", f.getVersioncode());
            o.put("hot", f.isHot());
            o.put("new", f.isNew());
            o.put("fontType", f.getFontType());
            o.put("lau", f.getLanguage());
            o.put("dlDate", f.getDownloadDate());
            o.put("origPath", f.getFontLocalPath());
            o.put("zhLocalPath", f.getZhLocalPath());
            o.put("enLocalPath", f.getEnLocalPath());
            o.put("thumbnailLocalPath", f.getThumbnailLocalPath());
            o.put("downloadfromfontmanager", f.isDownloadedFromFontManager());
            // A null or empty array gives null from toJsonArray, and the key then gets the string
            // "[]" instead of an array. createLocalBean's optJSONArray yields null for that
            // string, so the list comes back unset, just as if it had been empty.
            JSONArray previewImgArray = toJsonArray(f.getFontPreviewImg());
            if (previewImgArray != null) {
                o.put("fontpreviewImg", previewImgArray);
            } else {
                o.put("fontpreviewImg", "[]");
            }
            JSONArray fontTagArray = toJsonArray(f.getFontTags());
            if (fontTagArray != null) {
                o.put("fontTag", fontTagArray);
            } else {
                o.put("fontTag", "[]");
            }
            JSONArray fontLangArray = toJsonArray(f.getFontLang());
            if (fontLangArray != null) {
                o.put("fontLang", fontLangArray);
            } else {
                o.put("fontLang", "[]");
            }
            o.put("url", f.getUrl());
            o.put("fontdesc", f.getFontDesc());
            o.put("fontCopyrightType", f.getCopyrightType());
            o.put("fontCopyrightAuthor", f.getCopyrightAuthor());
            o.put("fontCopyrightLicense", f.getCopyrightLicense());
        } catch (JSONException e1) {
            e1.printStackTrace();

            return;
        }
        // Flush and close run in finally so the writer is released even if write throws; a null
        // writer means FileWriter itself failed.
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(path));
            writer.write(o.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.flush();
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Builds the array by quoting each element into JSON text and parsing it back. String.valueOf
     * turns a null element into the text "null", so it is stored as a string. Example:
     * ["a","b\"c"] becomes the text ["a","b\"c"] with the quote escaped. Returns null, not an
     * empty array, for a null or empty list.
     */
    public static JSONArray toJsonArray(List<String> aList) {
        if (aList == null || aList.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < aList.size(); i++) {
            sb.append(JSONObject.quote(String.valueOf(aList.get(i))));
            if (i != aList.size() - 1) {
                sb.append(",");
            }
        }
        sb.append("]");
        try {
            return new JSONArray(sb.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Array version of the same conversion, with the same null-for-empty result and the same
     * handling of null elements.
     */
    public static JSONArray toJsonArray(String[] aStrings) {
        if (aStrings == null || aStrings.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < aStrings.length; i++) {
            sb.append(JSONObject.quote(String.valueOf(aStrings[i])));
            if (i != aStrings.length - 1) {
                sb.append(",");
            }
        }
        sb.append("]");
        try {
            return new JSONArray(sb.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static JSONObject toJSONObject(Font font) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", font.getFontId());
        jo.put("name", font.getFontName());
        jo.put("local", font.getFontLocalPath());
        jo.put("zhLocalPath", font.getZhLocalPath());
        jo.put("enLocalPath", font.getEnLocalPath());
        jo.put("fontIdNo", font.getFontIdNo());
        jo.put("zipSize", font.getFontSize());
        jo.put("userName", font.getAuthor());
        jo.put("zipUrl", font.getDownloadUr());
        jo.put("backupUrl", font.getBackUpUrl());
        jo.put("preview", font.getThumbnailUrl());
        jo.put("versioncode", font.getVersioncode());
        jo.put("hot", font.isHot());
        jo.put("new", font.isNew());
        jo.put("lau", font.getLanguage());
        jo.put("dlDate", font.getDownloadDate());
        jo.put("origPath", font.getFontLocalPath());
        jo.put("thumbnailLocalPath", font.getThumbnailLocalPath());
        String[] strings = font.getFontPreviewImg();
        if (strings != null && strings.length != 0) {
            // Preview images are stored as the JSON text of an array (a string value), unlike
            // saveJson2Local, which stores a real array.
            jo.put("fontpreviewImg", new JSONArray(Arrays.asList(strings)).toString());
        } else {
            jo.put("fontpreviewImg", "[]");
        }
        jo.put("fontdesc", font.getFontDesc());
        return jo;
    }

    /**
     * 拼装预览图
     */
    public static String[] createFontPreviewImageUrl(String fontID) {
        // The image count comes from the "fontPriviewImageCount" config value; any failure to
        // fetch or parse it falls back to 1.
        int countDefault = 1;
        try {
            //E：以实际配置为准
            countDefault = Integer.parseInt(DataCenter.getConfigParams(FontApp.getInstance()
                    .getApplicationContext(), "fontPriviewImageCount"));
        } catch (Exception e) {
            countDefault = 1;
        }
        // One URL per image index. For example, with a count of 2, fontID "A12" and phone language
        // "fr", the results are the base path followed by "A12_fr_0.jpg" and "A12_fr_1.jpg".
        String[] previewImgs = new String[countDefault];
        for (int i = 0; i < previewImgs.length; i++) {
            StringBuilder string = new StringBuilder();
            string.append("http://cdn.fontstore.example/fipre/");
            string.append(fontID);
            string.append("_");
            // The phone language is queried on every pass of the loop, not once before it.
            String sysLang = DataCenter.get().getMainfestHelper()
                    .getPhoneLang();
            // Only these language codes get their own image; any other code, including null, falls
            // through to the English image.
            if ("zh".equals(sysLang)
                    || "tw".equals(sysLang)
                    || "ja".equals(sysLang)
                    || "ko".equals(sysLang)
                    || "es".equals(sysLang)
                    || "fr".equals(sysLang)
                    || "de".equals(sysLang)
                    || "ru".equals(sysLang)
                    || "po".equals(sysLang)) {
                string.append(sysLang);
            } else {
                //默认按照英文取预览图
                string.append("en");
            }
            string.append("_");
            // The index suffix starts at 0, so names run from _0 to count minus 1.
            string.append(i);
            string.append(".jpg");
            previewImgs[i] = string.toString();
        }
        return previewImgs;
    }

    /**
     * Compares by exact class and fontId only, matching hashCode, so beans for the same font from
     * online and local sources are treated as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Font font = (Font) o;

        if (fontId != font.fontId) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Derived from fontId alone, so it stays consistent with equals; for example, fontId 5
        // gives 36.
        int result = 31 + fontId;
        return result;
    }

    public String getFontIdNo() {
        return fontIdNo;
    }

    public void setFontIdNo(String fontIdNo) {
        this.fontIdNo = fontIdNo;
    }

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public int getFontId() {
        return fontId;
    }

    public void setFontId(int fontId) {
        this.fontId = fontId;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public String getBackUpUrl() {
        return backUpUrl;
    }

    public void setBackUpUrl(String backUpUrl) {
        this.backUpUrl = backUpUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public long getFontSize() {
        return fontSize;
    }

    public void setFontSize(long fontSize) {
        this.fontSize = fontSize;
    }

    public long getDownloadDate() {
        return downloadDate;
    }

    public void setDownloadDate(long downloadDate) {
        this.downloadDate = downloadDate;
    }

    public String getFontLocalPath() {
        return fontLocalPath;
    }

    public void setFontLocalPath(String fontLocalPath) {
        this.fontLocalPath = fontLocalPath;
    }

    public String getZhLocalPath() {
        return zhLocalPath;
    }

    public void setZhLocalPath(String zhLocalPath) {
        this.zhLocalPath = zhLocalPath;
    }

    public String getEnLocalPath() {
        return enLocalPath;
    }

    public void setEnLocalPath(String enLocalPath) {
        this.enLocalPath = enLocalPath;
    }

    public String getThumbnailLocalPath() {
        return thumbnailLocalPath;
    }

    public void setThumbnailLocalPath(String thumbnailLocalPath) {
        this.thumbnailLocalPath = thumbnailLocalPath;
    }

    public boolean isHot() {
        return isHot;
    }

    public void setHot(boolean isHot) {
        this.isHot = isHot;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    /**
     * Reports VIP even when the stored flag is false, if the font carries the color tag or has
     * fontType 2 or more; setIsVip cannot turn those cases off.
     */
    public boolean isVip() {
        return isVip || hasColorTag() || isColorFont();
    }

    public void setIsVip(boolean aIsVip) {
        isVip = aIsVip;
    }

    public int getFontType() {
        return fontType;
    }

    public void setFontType(int aFontType) {
        fontType = aFontType;
    }

    public boolean isLocalFont() {
        return isLocalFont;
    }

    public void setLocalFont(boolean local) {
        isLocalFont = local;
    }

    public String getDownloadUr() {
        return downloadUr;
    }

    /**
     * Parses the current URL string on each call.
     */
    public Uri getDownloadUri() {
        return Uri.parse(downloadUr);
    }

    public void setDownloadUr(String downloadUr) {
        this.downloadUr = downloadUr;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public String[] getFontPreviewImg() {
        return fontPreviewImg;
    }

    public void setFontPreviewImg(String[] fontPreviewImg) {
        this.fontPreviewImg = fontPreviewImg;
    }

    public String getFontDesc() {
        return fontDesc;
    }

    public void setFontDesc(String fontDesc) {
        this.fontDesc = fontDesc;
    }

    public String getUpdateDesc() {
        return updateDesc;
    }

    public void setUpdateDesc(String updateDesc) {
        this.updateDesc = updateDesc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isDownloadedFromFontManager() {
        return downloadedFromFontManager;
    }

    public void setDownloadedFromFontManager(boolean downloadfromfontmanager) {
        downloadedFromFontManager = downloadfromfontmanager;
    }

    /**
     * Scans fontTags for one exact tag literal; a null or empty tag list gives false.
     */
    public boolean hasColorTag() {

        boolean hasColorTag = false;
        if (fontTags != null && !fontTags.isEmpty()) {
            for (String tag : fontTags) {
                if ("彩色字".equals(tag)) {
                    hasColorTag = true;
                    break;
                }
            }
        }
        return hasColorTag;
    }

    public String getVersioncode() {
        return versioncode;
    }

    public void setVersioncode(String versioncode) {
        this.versioncode = versioncode;
    }

    public String getRecommendDate() {
        return recommendDate;
    }

    public void setRecommendDate(String recommendDate) {
        this.recommendDate = recommendDate;
    }

    public String getShowImg() {
        return showImg;
    }

    public void setShowImg(String showImg) {
        this.showImg = showImg;
    }

    public int getFontDownloadCount() {
        return fontDownloadCount;
    }

    public boolean isLike() {
        return isLike;
    }

    public void setLike(boolean like) {
        isLike = like;
    }

    public void setFontDownloadCount(int fontDownloadCount) {
        this.fontDownloadCount = fontDownloadCount;
    }

    public List<String> getFontTags() {
        return fontTags;
    }

    public void setFontTags(List<String> fontTags) {
        this.fontTags = fontTags;
    }

    public String[] getFontLang() {
        return fontLang;
    }

    public void setFontLang(String[] fontLang) {
        this.fontLang = fontLang;
    }

    public int getCopyrightType() {
        return copyrightType;
    }

    public void setCopyrightType(int copyrightType) {
        this.copyrightType = copyrightType;
    }

    public String getCopyrightAuthor() {
        return copyrightAuthor;
    }

    public void setCopyrightAuthor(String copyrightAuthor) {
        this.copyrightAuthor = copyrightAuthor;
    }

    public String getCopyrightLicense() {
        return copyrightLicense;
    }

    public void setCopyrightLicense(String copyrightLicense) {
        this.copyrightLicense = copyrightLicense;
    }

    /**
     * Legality currently depends only on OS support; createList drops fonts for which this returns
     * false.
     */
    public boolean isLegal() {
        return isOSSupport();
    }

    /**
     * Any fontType of 2 or more counts as a color font; 0 and 1 do not.
     */
    public boolean isColorFont() {
        return fontType >= 2;
    }

    /**
     * Non-color fonts always pass; color fonts pass only when UrlConstants reports support version
     * "2". For example, fontType 3 with support version "1" gives false.
     */
    public boolean isOSSupport() {
        if (isColorFont()) {
            return "2".equals(UrlConstants.getFontSupportVersion());
        } else {
            return true;
        }
    }

    public boolean isCollected() {
        return isCollected;
    }

    public void setIsCollected(boolean isCollected) {
        this.isCollected = isCollected;
    }

    @Override
    public String toString() {
        // Lists nearly every field for logging. isVip, isCollected and the raw isVip flag are left
        // out, and the arrays are shown through Arrays.toString.
        return "Font{"
                + "fontId="
                + fontId
                + ", fontIdNo='"
                + fontIdNo
                + '\''
                + ", fontName='"
                + fontName
                + '\''
                + ", fontType='"
                + getFontType()
                + '\''
                + ", fontSize="
                + fontSize
                + ", userName='"
                + author
                + '\''
                + ", downloadUr='"
                + downloadUr
                + '\''
                + ", backUpUrl='"
                + backUpUrl
                + '\''
                + ", thumbnailUrl='"
                + thumbnailUrl
                + '\''
                + ", fontPreviewImg="
                + Arrays.toString(fontPreviewImg)
                + ", downloadProgress="
                + downloadProgress
                + ", isHot="
                + isHot
                + ", isNew="
                + isNew
                + ", isLocalFont="
                + isLocalFont
                + ", downloadDate="
                + downloadDate
                + ", fontLocalPath='"
                + fontLocalPath
                + '\''
                + ", zhLocalPath='"
                + zhLocalPath
                + '\''
                + ", enLocalPath='"
                + enLocalPath
                + '\''
                + ", thumbnailLocalPath='"
                + thumbnailLocalPath
                + '\''
                + ", lauguage="
                + language
                + ", versioncode='"
                + versioncode
                + '\''
                + ", fontDesc='"
                + fontDesc
                + '\''
                + ", updatedesc='"
                + updateDesc
                + '\''
                + ", recommendDate='"
                + recommendDate
                + '\''
                + ", showImg='"
                + showImg
                + '\''
                + ", fontDownloadCount="
                + fontDownloadCount
                + ", fontTag="
                + fontTags
                + ", fontLang="
                + Arrays.toString(fontLang)
                + ", url='"
                + url
                + '\''
                + ", copyrightType="
                + copyrightType
                + ", copyrightAuthor='"
                + copyrightAuthor
                + '\''
                + ", copyrightLicense='"
                + copyrightLicense
                + '\''
                + ", isLike="
                + isLike
                + ", downloadfromFontManager="
                + downloadedFromFontManager
                + '}';
    }
}
