/*
 * Wraps children into rows. onMeasure walks the visible children once to find the widest row and
 * the sum of the row heights. onLayout repeats the wrap against the laid-out width, stores each
 * row and its height in allViews and lineHeights, and then places the children. The layout-params
 * overrides make every child carry MarginLayoutParams, which both passes cast to.
 */
package com.torberio.font.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays its children out left to right and starts a new line when the next child does not fit.
 * Child margins are honoured; each line is as tall as its tallest child.
 */
public class FlowLayout extends ViewGroup {
    /**
     * Children of each line, rebuilt on every layout pass.
     */
    private final List<List<View>> allViews = new ArrayList<List<View>>();
    /**
     * The height of each row in allViews, index for index.
     */
    private final List<Integer> lineHeights = new ArrayList<Integer>();

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Padding is removed once here, so maxLineWidth is the room that children and their
        // margins share.
        int maxLineWidth = widthSize - getPaddingLeft() - getPaddingRight();

        int width = 0;
        int height = 0;
        int lineWidth = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // GONE children take no space and never break a line; INVISIBLE ones still do both.
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Passing 0 as used space lets each child measure against the full parent spec;
            // wrapping is decided here, not by the child.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // A child that would pass the right edge starts the next line, unless the line is
            // still empty.
            if (widthMode != MeasureSpec.UNSPECIFIED && lineWidth > 0 && lineWidth + childWidth > maxLineWidth) {
                // Closing a row, with maxLineWidth 300 and children 120 wide: 120 and 240 fit, 360
                // does not, so the rows are 240 and 120 wide and the width is 240.
                width = Math.max(width, lineWidth);
                height += lineHeight;
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
        }
        // The last row never reaches the break branch, so it is added here together with the
        // padding.
        width = Math.max(width, lineWidth) + getPaddingLeft() + getPaddingRight();
        height += lineHeight + getPaddingTop() + getPaddingBottom();

        // EXACTLY keeps the parent's size; otherwise resolveSize caps the content size at an
        // AT_MOST limit, or uses it as it is when the size is unspecified.
        setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? widthSize : resolveSize(width, widthMeasureSpec),
                heightMode == MeasureSpec.EXACTLY ? heightSize : resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Rebuilt from scratch, because children may have changed since the last pass.
        allViews.clear();
        lineHeights.clear();
        // Uses the actual laid-out width, which may differ from the spec width that onMeasure saw.
        int maxLineWidth = getWidth() - getPaddingLeft() - getPaddingRight();

        List<View> lineViews = new ArrayList<View>();
        int lineWidth = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // A child wider than a whole row still gets a row of its own, because a row is only
            // closed once it holds something.
            if (!lineViews.isEmpty() && lineWidth + childWidth > maxLineWidth) {
                allViews.add(lineViews);
                lineHeights.add(lineHeight);
                lineViews = new ArrayList<View>();
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
            lineViews.add(child);
        }
        // The last row is never closed inside the loop, so it is stored here.
        if (!lineViews.isEmpty()) {
            allViews.add(lineViews);
            lineHeights.add(lineHeight);
        }

        int top = getPaddingTop();
        for (int line = 0; line < allViews.size(); line++) {
            int left = getPaddingLeft();
            for (View child : allViews.get(line)) {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                // Margins offset each child inside its slot; the child is laid out at its measured
                // size, and left advances by that size plus both margins.
                int cl = left + lp.leftMargin;
                int ct = top + lp.topMargin;
                child.layout(cl, ct, cl + child.getMeasuredWidth(), ct + child.getMeasuredHeight());
                left += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }
            // Rows stack by their tallest child, so shorter children sit at the top of their row.
            top += lineHeights.get(line);
        }
    }

    /**
     * Drops the click listeners of all children and the line bookkeeping, so nothing from the
     * old children is held. The children themselves stay until removeAllViews().
     */
    public void clearAllView() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(null);
        }
        allViews.clear();
        lineHeights.clear();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Params that fail this check are converted by generateLayoutParams(LayoutParams), which
        // keeps the casts to MarginLayoutParams valid.
        return p instanceof MarginLayoutParams;
    }
}
