/*
 * Draws one outlined dot per adapter page and a filled dot placed between pages by the pager's
 * scroll fraction. It listens to the bound ViewPager: scroll events set currentPage and
 * pageOffset, while selection and the idle state reset the offset to zero. Each event triggers a
 * redraw before it reaches the optional outer listener. The page count is read from the adapter on
 * every measure and draw, so it is zero until a pager is bound.
 */
package com.calroro.fontwidget.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of circles under a ViewPager, one per page; the current page's circle is filled and slides
 * along while the pager is dragged.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;
    private float pageOffset;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Dots are 3dp in radius, and the outline stroke is 1dp wide.
        radius = 3 * density;
        pagePaint.setStyle(Paint.Style.FILL);
        pagePaint.setColor(0x00000000);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(0xFFDDDDDD);
        strokePaint.setStrokeWidth(density);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xFFFFFFFF);
    }

    public void setViewPager(ViewPager view) {
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        // A new layout is needed because the measured width depends on the page count.
        requestLayout();
        invalidate();
    }

    /**
     * Receives the pager's page events after this indicator has updated itself.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    private int getCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        // Clamps a page left over from a longer adapter so the filled dot stays on the row.
        if (currentPage >= count) {
            currentPage = count - 1;
        }
        // Centres are 3 radii apart, and the row is centred in the view.
        float spacing = radius * 3;
        float rowWidth = (count - 1) * spacing + radius * 2;
        // Example at radius 6: four pages give spacing 18 and row width 66. left is then the
        // centre of the first dot: half of the leftover content width, plus one radius, from the
        // left padding.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2 + radius;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float outline = strokePaint.getStrokeWidth() / 2f;
        for (int i = 0; i < count; i++) {
            float cx = left + i * spacing;
            canvas.drawCircle(cx, cy, radius, pagePaint);
            // The outline is drawn half a stroke inside the radius so the whole stroke stays
            // within the dot.
            canvas.drawCircle(cx, cy, radius - outline, strokePaint);
        }
        // currentPage 1 with pageOffset 0.25 puts the filled dot a quarter of the way from the
        // second dot to the third.
        float cx = left + (currentPage + pageOffset) * spacing;
        canvas.drawCircle(cx, cy, radius, fillPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Same width as the drawn row, count*2r for the dots plus (count-1)*r for the gaps, then
        // padding and one pixel against truncation; resolveSize then applies the parent's limit.
        int wantedWidth = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + (count - 1) * radius + 1);
        int wantedHeight = (int) (2 * radius + getPaddingTop() + getPaddingBottom() + 1);
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Snaps only when the pager already reports position as current; otherwise it just
        // redraws, and the next scroll event moves the dot.
        if (viewPager != null && viewPager.getCurrentItem() == position) {
            currentPage = position;
            pageOffset = 0;
        }
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE && viewPager != null) {
            currentPage = viewPager.getCurrentItem();
            pageOffset = 0;
            invalidate();
        }
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
