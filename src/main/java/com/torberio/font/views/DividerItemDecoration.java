/*
 * Reserves a strip of mItemSize pixels after every child, below it in vertical mode or to its
 * right in horizontal mode, through getItemOffsets. onDraw then fills each of those strips with a
 * rectangle in mPaint's color. In vertical mode the strip spans the parent's width inside its
 * padding; in horizontal mode it spans the parent's height inside its padding. Orientation is
 * fixed at construction and both methods branch on it, so it must match the list's layout manager.
 * onDrawOver adds nothing to the base behaviour.
 */
package com.torberio.font.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torberio.font.utils.DisplayUtil;
import com.xmlib.R;

/**
 * RecyclerView 提供的方法 用来画分割线
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Must be LinearLayoutManager.VERTICAL or HORIZONTAL; both constructors throw
     * IllegalArgumentException for any other value.
     */
    private int mOrientation = LinearLayoutManager.VERTICAL;

    private Paint mPaint;
    
    /**
     * Strip thickness in pixels. The two-argument constructor keeps this raw 15, while the
     * four-argument one replaces it with a dp-converted size.
     */
    private int mItemSize = 15;
    
    private Context mContext;

    public DividerItemDecoration(Context context, int orientation) {
        mContext = context;
        mOrientation = orientation;
        if (mOrientation != LinearLayoutManager.VERTICAL && mOrientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请传入正确的参数: mLayoutManager.getOrientation()");
        }
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The two-argument constructor always paints with the whole_main_bg color resource.
        mPaint.setColor(context.getResources().getColor(R.color.whole_main_bg));
        mPaint.setStyle(Style.FILL);
    }
    
    public DividerItemDecoration(Context context, int orientation, int size, int color) {
        mContext = context;
        mOrientation = orientation;
        if (mOrientation != LinearLayoutManager.VERTICAL && mOrientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请传入正确的参数: mLayoutManager.getOrientation()");
        }
        // size is taken as dp and converted to pixels here, so the strip scales with screen
        // density.
        mItemSize = DisplayUtil.dip2px(context, size);
        
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // color is a color resource id, not an ARGB value; 0 selects the whole_main_bg resource
        // instead.
        if(color == 0){
            color = R.color.whole_main_bg;
        }
        mPaint.setColor(mContext.getResources().getColor(color));
        mPaint.setStyle(Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            // Only the bottom edge gets an offset, and every item gets it, the last one included.
            outRect.set(0, 0, 0, mItemSize);
        } else {
            outRect.set(0, 0, mItemSize, 0);
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The strip begins after the child's bottom margin, inside the offset reserved above;
            // e.g. child bottom 200, bottomMargin 0, mItemSize 15 gives a rectangle from 200 to
            // 215.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mItemSize;
            c.drawRect(left, top, right, bottom, mPaint);
        }
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Same placement as drawVertical, turned sideways: the strip runs from the child's
            // right edge plus rightMargin for mItemSize pixels.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + mItemSize;
            c.drawRect(left, top, right, bottom, mPaint);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
    }

}
