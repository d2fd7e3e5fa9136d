// Stands in for the Tencent QQ SDK's QzoneShare: the bundle keys of a share to QZone.
package com.tencent.connect.share;

public class QzoneShare {
    public static final String SHARE_TO_QZONE_KEY_TYPE = "req_type";
    public static final int SHARE_TO_QZONE_TYPE_IMAGE_TEXT = 1;
    public static final String SHARE_TO_QQ_TITLE = "title";
    public static final String SHARE_TO_QQ_SUMMARY = "summary";
    public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
    /** An ArrayList of image urls or local paths. */
    public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";
}
