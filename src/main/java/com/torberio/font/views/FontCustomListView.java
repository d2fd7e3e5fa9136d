/*
 * A ListView that swaps its parent's height constraint for an AT_MOST limit on a very large size,
 * so it measures all of its rows and takes their combined height instead of a scrolling window.
 */
package com.torberio.font.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class FontCustomListView extends ListView {

    public FontCustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontCustomListView(Context context) {
        super(context);
    }

    public FontCustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
       // Integer.MAX_VALUE >> 2 is the largest size that fits in the size bits of a MeasureSpec;
       // with AT_MOST, ListView sums its rows' heights, and the height spec passed in is
       // discarded.
       heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,      View.MeasureSpec.AT_MOST);  
       super.onMeasure(widthMeasureSpec, heightMeasureSpec);  
    }
}
