/*
 * Draws an image view's picture as a centre-cropped circle by painting a circle with a
 * BitmapShader, instead of letting ImageView draw. Each image setter turns the new drawable into a
 * bitmap, builds a clamped shader from it and fits the shader matrix to the padded content box.
 * Size changes refit the matrix. onDraw only paints the circle, and re-reads the bitmap each frame
 * while the drawable is a TransitionDrawable.
 */
package com.calroro.fontwidget.normal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * ImageView that shows its image cropped to the largest centred circle (centre crop), as used for
 * avatars.
 */
public class CircleImageView extends AppCompatImageView {
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    private Bitmap bitmap;
    private BitmapShader bitmapShader;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        initializeBitmap();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        initializeBitmap();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        initializeBitmap();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShaderMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A cross-fade changes its picture without a new setImageDrawable, so it is re-read
        // each frame while shown.
        if (getDrawable() instanceof TransitionDrawable) {
            bitmap = getBitmapFromDrawable(getDrawable());
            if (bitmap != null) {
                bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                bitmapPaint.setShader(bitmapShader);
                updateShaderMatrix();
            }
        }
        // super.onDraw is never called, so with no bitmap the view draws nothing, not even the
        // plain drawable.
        if (bitmap == null) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The circle uses the shorter side: content 120x80 gives radius 40, centred in the content
        // box like the shader.
        float radius = Math.min(width, height) / 2.0f;
        canvas.drawCircle(getPaddingLeft() + width / 2.0f, getPaddingTop() + height / 2.0f, radius, bitmapPaint);
    }

    private void initializeBitmap() {
        // ImageView's constructor may set an image before this class's fields exist.
        if (bitmapPaint == null) {
            return;
        }
        // Runs for every setter, including one given a null drawable, which clears the shader so
        // onDraw draws nothing.
        bitmap = getBitmapFromDrawable(getDrawable());
        if (bitmap == null) {
            bitmapShader = null;
            bitmapPaint.setShader(null);
        } else {
            bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            bitmapPaint.setShader(bitmapShader);
            updateShaderMatrix();
        }
        invalidate();
    }

    /**
     * Scales the bitmap so it covers the content box and centres it (centre crop).
     */
    private void updateShaderMatrix() {
        if (bitmap == null || bitmapShader == null) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Before the first layout the size is zero; onSizeChanged calls back here once the size is
        // known.
        if (width <= 0 || height <= 0) {
            return;
        }
        float scale;
        float dx = 0;
        float dy = 0;
        // Compares aspect ratios without division: a relatively wider bitmap is scaled to fill the
        // height and cropped at the sides. For a 200x100 bitmap in a 100x100 box, 20000 > 10000,
        // so scale is 1.0 and dx is -50, which shifts the bitmap left by half its overflow.
        if (bitmap.getWidth() * height > width * bitmap.getHeight()) {
            scale = height / (float) bitmap.getHeight();
            dx = (width - bitmap.getWidth() * scale) * 0.5f;
        } else {
            scale = width / (float) bitmap.getWidth();
            dy = (height - bitmap.getHeight() * scale) * 0.5f;
        }
        shaderMatrix.set(null);
        shaderMatrix.setScale(scale, scale);
        // Offsets are rounded to whole pixels and moved by the padding so the bitmap lines up with
        // the circle drawn in the content box.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + getPaddingLeft(), (int) (dy + 0.5f) + getPaddingTop());
        bitmapShader.setLocalMatrix(shaderMatrix);
    }

    private static Bitmap getBitmapFromDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            // The drawable's own bitmap is used as is, with no copy or size change.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        try {
            Bitmap result;
            // Colour drawables have no size; 2x2 is enough to fill the circle.
            if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                result = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
            } else {
                result = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return result;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
