/*
 * An image view that keeps a width-to-height ratio, taken from the image_ratio attribute or from
 * setRatio. When exactly one dimension is fixed exactly, onMeasure computes the other from the
 * ratio inside the padding and passes both as exact sizes. A ratio of 0 leaves measuring
 * unchanged.
 */
package com.torberio.font.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.xmlib.R;

public class RatioImageView extends AppCompatImageView {

    public RatioImageView(Context context) {
        this(context, null);
    }
    
    public RatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);
        ratio = typeArray.getFloat(R.styleable.RatioImageView_image_ratio, 0);
        typeArray.recycle();
    }
    
    /**
     * Width divided by height; this initializer runs before the constructor body, so the attribute
     * value read there replaces it.
     */
    private float ratio = 0f;
    
    /**
     * No relayout is requested here, so the new ratio applies at the next measure pass.
     */
    public void setRatio(float ratio){
        this.ratio = ratio;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        
        // Fixed width: height = width / ratio, rounded by adding 0.5 before truncation; e.g. width
        // 300, ratio 1.5 and no padding gives height 200, with the padding added back afterwards.
        if(widthMode == View.MeasureSpec.EXACTLY && heightMode != View.MeasureSpec.EXACTLY && ratio != 0){
            float result = widthSize / ratio;
            result += 0.5f;
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec((int)(result) + getPaddingTop() + getPaddingBottom(), View.MeasureSpec.EXACTLY);
        }else if(widthMode != View.MeasureSpec.EXACTLY && heightMode == View.MeasureSpec.EXACTLY && ratio != 0){
            // Fixed height: width = height * ratio, e.g. height 200 and ratio 1.5 gives 300; when
            // both or neither dimension is exact, the specs pass through unchanged.
            float result = heightSize * ratio;
            result += 0.5f;
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec((int)result + getPaddingLeft() + getPaddingRight(), View.MeasureSpec.EXACTLY);
        }
        
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
