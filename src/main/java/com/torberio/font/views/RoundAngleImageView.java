/*
 * Clips the image view's drawing to a rounded rectangle. The path is rebuilt whenever the size
 * changes and is applied around the normal draw in onDraw.
 */
package com.torberio.font.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.torberio.font.utils.DisplayUtil;

/**
 * ImageView whose content is clipped to a rectangle with rounded corners (8dp radius).
 */
public class RoundAngleImageView extends AppCompatImageView {
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private final float radius;

    public RoundAngleImageView(Context context) {
        this(context, null);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The radius is fixed at construction from DisplayUtil.dip2px with 8, and every later size
        // change reuses it.
        radius = DisplayUtil.dip2px(context, 8);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The path covers the whole view, padding included, so the corners are rounded at the
        // view's own edges.
        bounds.set(0, 0, w, h);
        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The clip covers the background-free content only; save/restore keeps it from leaking
        // into later drawing.
        int count = canvas.save();
        // The clip is set before super.onDraw, so the image is cut off outside the rounded
        // corners.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(count);
    }
}
