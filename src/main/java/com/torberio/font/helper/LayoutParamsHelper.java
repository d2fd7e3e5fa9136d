/*
 * Builds fresh LinearLayout.LayoutParams, either full-size or full-width with wrapped height.
 */
package com.torberio.font.helper;

import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * @Description: 封装LayoutPars
 */
public class LayoutParamsHelper {

    /**
     * 构造新的LinearLayoutParams
     * @return {@link LinearLayout.LayoutParams}
     */
    public static LinearLayout.LayoutParams getLinearLayoutParamMatch() {
        // A new object on each call, so a caller can change margins or weight without affecting
        // other views.
        return new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
    }

    /**
     * 构造新的LinearLayoutParams
     * @return {@link LinearLayout.LayoutParams}
     */
    public static LinearLayout.LayoutParams getLinearLayoutParamWrap() {
        // Width fills the parent, height fits the content.
        return new LinearLayout.LayoutParams
                (
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
    }


}
