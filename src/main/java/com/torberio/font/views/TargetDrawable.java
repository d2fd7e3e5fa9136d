package com.torberio.font.views;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Wraps a drawable that is drawn centred on the canvas origin, scaled by scaleX and scaleY. The
 * caller translates the canvas to the point the drawable should mark.
 */
public class TargetDrawable {
    private Drawable drawable;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    /**
     * Scaled width in pixels; 0 without a drawable.
     */
    public float getWidth() {
        return drawable == null ? 0 : drawable.getIntrinsicWidth() * scaleX;
    }

    /**
     * Scaled height in pixels; 0 without a drawable.
     */
    public float getHeight() {
        return drawable == null ? 0 : drawable.getIntrinsicHeight() * scaleY;
    }

    public void draw(Canvas canvas) {
        if (drawable == null) {
            return;
        }
        canvas.save();
        // Centre first, then scale, so the drawable's middle stays on the origin.
        canvas.translate(-0.5f * getWidth(), -0.5f * getHeight());
        canvas.scale(scaleX, scaleY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
