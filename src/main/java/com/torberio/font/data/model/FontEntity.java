package com.torberio.font.data.model;

import java.io.Serializable;
import java.util.List;

public class FontEntity implements Serializable, Cloneable {
    private String fontName;//字体名称
    private String fontType;//字体类型
    /**
     * Kept apart from fontPreviewImg below; each has its own accessors and is set on its own.
     */
    private String fontPreviewUrl;//预览图URL
    /**
     * An alternative to fontDownloadUrl; nothing in this class chooses between the two.
     */
    private String fontDownloadBackUpUrl;// 下载备份URL
    private String lan;//语言
    private String fontUser;//字体上传用户
    private String fontDownloadUrl;//字体下载地址
    /**
     * Held as text, not a number, so callers must parse it before doing arithmetic with it.
     */
    private String fontSize;//字体大小
    /**
     * Defaults to 0 until set; fontIdNo below is a separate number held as text.
     */
    private int fontId;// 字体id
    private String fontIdNo;// 字体编号
    /**
     * Held as text, so a plain string comparison would put "10" before "9"; numeric ordering needs
     * parsing first.
     */
    private String priority;//字体排序用
    private String fontVersion;//字体版本
    private String fontDesc;//字体描述
    private String fontDownloadCount;//字体下载次数
    private String fontVoteNum;//字体投票结果
    private String fontFavoriteNum;//字体收藏数量
    private String fontCommentNum;//字体评论数量
    private String fontPreviewImg;//预览图地址
    /**
     * Both lists stay null until set, and their setters store the caller's list itself, so later
     * changes the caller makes to that list show up here.
     */
    private List<String> fontTag;//字体标签集
    private List<String> fontLang;//字体语言列表
    private boolean isNewFont;//最新上线字体
    private boolean isHotFont;//热门字体
    private boolean isLike;//查询当前字体是否已经被用户喜欢
    private boolean isCollected;//字体是否已经被收藏

    private String fontCopyrightType;//字体版权类型
    private String fontCopyrightAuthor;//字体版权作者
    private String fontCopyrightLicense;//字体许可证

    private int downloadProgress;

    /**
     * Explicit no-argument constructor; every field starts at null, false or 0.
     */
    public FontEntity() {
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public String getFontType() {
        return fontType;
    }

    public void setFontType(String fontType) {
        this.fontType = fontType;
    }

    public String getFontPreviewUrl() {
        return fontPreviewUrl;
    }

    public void setFontPreviewUrl(String previewUrl) {
        this.fontPreviewUrl = previewUrl;
    }

    public String getFontDownloadBackUpUrl() {
        return fontDownloadBackUpUrl;
    }

    public void setFontDownloadBackUpUrl(String fontDownloadBackUpUrl) {
        this.fontDownloadBackUpUrl = fontDownloadBackUpUrl;
    }

    public String getLan() {
        return lan;
    }

    public void setLan(String lan) {
        this.lan = lan;
    }

    public String getFontUser() {
        return fontUser;
    }

    public void setFontUser(String fontUser) {
        this.fontUser = fontUser;
    }

    public String getFontDownloadUrl() {
        return fontDownloadUrl;
    }

    public void setFontDownloadUrl(String fontDownloadUrl) {
        this.fontDownloadUrl = fontDownloadUrl;
    }

    public String getFontSize() {
        return fontSize;
    }

    public void setFontSize(String fontSize) {
        this.fontSize = fontSize;
    }

    /**
     * Returns 0 for an entity whose id was never set, so an id of 0 cannot be told apart from an
     * unset one here.
     */
    public int getFontId() {
        return fontId;
    }

    public void setFontId(int fontId) {
        this.fontId = fontId;
    }

    public String getFontIdNo() {
        return fontIdNo;
    }

    public void setFontIdNo(String fontIdNo) {
        this.fontIdNo = fontIdNo;
    }

    public String getFontVersion() {
        return fontVersion;
    }

    public void setFontVersion(String fontVersion) {
        this.fontVersion = fontVersion;
    }

    public String getFontDesc() {
        return fontDesc;
    }

    public void setFontDesc(String fontDesc) {
        this.fontDesc = fontDesc;
    }

    public String getFontDownloadCount() {
        return fontDownloadCount;
    }

    public void setFontDownloadCount(String fontDownloadCount) {
        this.fontDownloadCount = fontDownloadCount;
    }

    public String getFontVoteNum() {
        return fontVoteNum;
    }

    public void setFontVoteNum(String fontVoteNum) {
        this.fontVoteNum = fontVoteNum;
    }

    public String getFontFavoriteNum() {
        return fontFavoriteNum;
    }

    public void setFontFavoriteNum(String fontFavoriteNum) {
        this.fontFavoriteNum = fontFavoriteNum;
    }

    public String getFontCommentNum() {
        return fontCommentNum;
    }

    public void setFontCommentNum(String fontCommentNum) {
        this.fontCommentNum = fontCommentNum;
    }

    public String getFontPreviewImg() {
        return fontPreviewImg;
    }

    public void setFontPreviewImg(String fontPreviewImg) {
        this.fontPreviewImg = fontPreviewImg;
    }

    public String getFontCopyrightType() {
        return fontCopyrightType;
    }

    public void setFontCopyrightType(String fontCopyrightType) {
        this.fontCopyrightType = fontCopyrightType;
    }

    public String getFontCopyrightAuthor() {
        return fontCopyrightAuthor;
    }

    public void setFontCopyrightAuthor(String fontCopyrightAuthor) {
        this.fontCopyrightAuthor = fontCopyrightAuthor;
    }

    public String getFontCopyrightLicense() {
        return fontCopyrightLicense;
    }

    public void setFontCopyrightLicense(String fontCopyrightLicense) {
        this.fontCopyrightLicense = fontCopyrightLicense;
    }

    public List<String> getFontTag() {
        return fontTag;
    }

    public void setFontTag(List<String> fontTag) {
        // Stores the passed list by reference; passing null clears the tags.
        this.fontTag = fontTag;
    }

    public List<String> getFontLang() {
        return fontLang;
    }

    public void setFontLang(List<String> fontLang) {
        this.fontLang = fontLang;
    }

    public boolean isNewFont() {
        return isNewFont;
    }

    /**
     * The boolean setters drop the "is" prefix, which gives the bean pairs isNewFont/setNewFont
     * and isHotFont/setHotFont.
     */
    public void setNewFont(boolean isNewFont) {
        this.isNewFont = isNewFont;
    }

    public boolean isHotFont() {
        return isHotFont;
    }

    public void setHotFont(boolean isHotFont) {
        this.isHotFont = isHotFont;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    @Override
    public String toString() {
        // Prints the fields in declaration order, with fontId quoted like the string fields;
        // isLike, isCollected and downloadProgress are not included.
        return "{" +
                "fontName='" + fontName + '\'' +
                ", fontType='" + fontType + '\'' +
                ", fontPreviewUrl='" + fontPreviewUrl + '\'' +
                ", fontDownloadBackUpUrl='" + fontDownloadBackUpUrl + '\'' +
                ", lan='" + lan + '\'' +
                ", fontUser='" + fontUser + '\'' +
                ", fontDownloadUrl='" + fontDownloadUrl + '\'' +
                ", fontSize='" + fontSize + '\'' +
                ", fontId='" + fontId + '\'' +
                ", fontIdNo='" + fontIdNo + '\'' +
                ", priority='" + priority + '\'' +
                ", fontVersion='" + fontVersion + '\'' +
                ", fontDesc='" + fontDesc + '\'' +
                ", fontDownloadCount='" + fontDownloadCount + '\'' +
                ", fontVoteNum='" + fontVoteNum + '\'' +
                ", fontFavoriteNum='" + fontFavoriteNum + '\'' +
                ", fontCommentNum='" + fontCommentNum + '\'' +
                ", fontPreviewImg='" + fontPreviewImg + '\'' +
                ", fontTag=" + fontTag +
                ", fontLang=" + fontLang +
                ", isNewFont=" + isNewFont +
                ", isHotFont=" + isHotFont +
                ", fontCopyrightType='" + fontCopyrightType + '\'' +
                ", fontCopyrightAuthor='" + fontCopyrightAuthor + '\'' +
                ", fontCopyrightLicense='" + fontCopyrightLicense + '\'' +
                '}';
    }

}
