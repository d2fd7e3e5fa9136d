/*
 * Plain holder for a font's numeric id, id string, name, local path and type. It has setters for
 * every field and a bracketed toString for logging.
 */
package com.torberio.font.extended.campaign.bean;

public class Font {

    private int fontId;
    private String fontIdNo;
    private String fontName;
    private String zhLocalPath;
    private int fontType;

    public Font(int fontId, String fontIdNo, String fontName, String zhLocalPath, int fontType) {
        this.fontId = fontId;
        this.fontIdNo = fontIdNo;
        this.fontName = fontName;
        this.zhLocalPath = zhLocalPath;
        this.fontType = fontType;
    }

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

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public String getZhLocalPath() {
        return zhLocalPath;
    }

    public void setZhLocalPath(String zhLocalPath) {
        this.zhLocalPath = zhLocalPath;
    }

    public int getFontType() {
        return fontType;
    }

    public void setFontType(int fontType) {
        this.fontType = fontType;
    }

    /**
     * Produces text like "[Font: fontId = 7, fontIdNo = ..., fontName = ..., zhLocalPath = ...,
     * fontType = 1]". Null fields print as null, and getSimpleName reports a subclass's own name.
     */
    @Override
    public String toString() {
        StringBuffer zhBuffer = new StringBuffer("[");
        zhBuffer.append(getClass().getSimpleName() + ": ");
        zhBuffer.append("fontId = " + getFontId() + ", ");
        zhBuffer.append("fontIdNo = " + getFontIdNo() + ", ");
        zhBuffer.append("fontName = " + getFontName() + ", ");
        zhBuffer.append("zhLocalPath = " + getZhLocalPath() + ", ");
        zhBuffer.append("fontType = " + getFontType());
        zhBuffer.append("]");
        return zhBuffer.toString();
    }
}
