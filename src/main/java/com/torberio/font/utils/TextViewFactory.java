/*
 * Builds a wrap-content TextView with the given text, background drawable and color resource,
 * carrying an equal margin on each side in MarginLayoutParams.
 */
package com.torberio.font.utils;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

public class TextViewFactory {

    public static TextView create(final Context context, final String text, final int bodyResId, final int textColorId) {
        TextView textView = new TextView(context);
        textView.setText(text);

        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Raw pixel values, not scaled by screen density.
        params.setMargins(8, 8, 8, 8);
        textView.setBackgroundResource(bodyResId);
        textView.setLayoutParams(params);
        textView.setTextColor(context.getResources().getColor(textColorId));

        return textView;
    }

}
