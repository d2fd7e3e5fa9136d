/*
 * A pull-to-refresh header that shows a centred status label with the plane icon to its left, and
 * paints a moving plane bitmap over them. After the first layout pass, a curved path is built from
 * the icon centre through the label centre to the top edge. While refreshing, each dispatchDraw
 * places the bitmap a few pixels further along that path with fading alpha, looping back to the
 * start. releaseToRefresh starts a short drop of the bitmap from above the header down to the
 * icon's top, with alpha scaled by the ratio from onPullLengthChange. dispatchDraw ends with
 * invalidate, so these frames repeat continuously.
 */
package com.torberio.font.pull2refresh.headerlayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torberio.font.R;
import com.torberio.font.pull2refresh.protocol.Refreshable;
import com.torberio.font.utils.DisplayUtil;

public class PlaneStyleHeaderLayout extends RelativeLayout implements Refreshable {
    private final TextView description;
    private final ImageView icon;
    private static final String pullToRefreshString = "下拉可以刷新";
    private static final String releaseToRefreshString = "松开可以刷新";
    private static final String refreshingString = "正在刷新中....";
    private final Refreshable.RefreshableState currentState = RefreshableState.PULL_TO_REFRESH;
    private boolean isRefreshing = false;
    /**
     * True from releaseToRefresh until the dropping bitmap reaches the icon's top, or while it has
     * not reached it.
     */
    private boolean droppingDown = false;
    /**
     * Y offset of the bitmap's top edge during the drop, advanced by step each frame.
     */
    private int droppingDownDistance;
    /**
     * Absolute pull length over max length; for example 150 of 300 gives 0.5, which becomes alpha
     * 25 in the drop.
     */
    private float pullRatio;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Bitmap plane;
    /**
     * Half the bitmap height, so the bitmap is centred vertically on each path point.
     */
    private final int bitmapOffsetY;
    /**
     * Stays null until the first global layout, and the refreshing branch of dispatchDraw checks
     * it before using path, pathMeasure, pos, tan or matrix.
     */
    private Path path;
    private PathMeasure pathMeasure;
    private int step;
    /**
     * Distance travelled along the path in pixels; reset to 0 at the end of the path and by
     * reset().
     */
    private int distance;
    private float[] pos;
    private float[] tan;
    private Matrix matrix;
    private float pathLength;

    public PlaneStyleHeaderLayout(Context context) {
        this(context, null);
    }

    public PlaneStyleHeaderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlaneStyleHeaderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        plane = BitmapFactory.decodeResource(context.getResources(), R.drawable.plane_icon_pullrefresh);
        bitmapOffsetY = plane.getHeight() / 2;

        description = new TextView(context, attrs, defStyle);
        description.setText(pullToRefreshString);
        description.setTextSize(15);
        description.setTextColor(0xFF999999);
        description.setId(R.id.tv_description);
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(description, params);

        icon = new ImageView(context, attrs, defStyle);
        icon.setImageResource(R.drawable.plane_icon_pullrefresh);
        icon.setId(R.id.iv_icon);
        LayoutParams params1 = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params1.addRule(LEFT_OF, description.getId());
        params1.addRule(CENTER_VERTICAL);
        params1.setMargins(0, 0, DisplayUtil.dip2px(context, 5), 0);
        addView(icon, params1);

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Builds the path once from the child positions of the first layout; later layout
                // passes keep the same path.
                if (path == null) {
                    path = new Path();
                    path.moveTo(icon.getLeft() + icon.getWidth() / 2f, icon.getTop() + icon.getHeight() / 2f);
                    // The control point sits at the label's left edge at y 0, so the curve bows
                    // toward the top before reaching the label centre.
                    path.quadTo(description.getLeft(), 0, description.getLeft() + description.getWidth() / 2f, description.getTop() + description.getHeight() / 2f);
                    // Ends at the top edge, at an x that mirrors the icon's left across the width;
                    // for example width 1080 and icon left 300 give x 780.
                    path.quadTo(description.getRight(), getHeight(), getWidth() - icon.getLeft(), 0);
                    pathMeasure = new PathMeasure(path, false);
                    pathLength = pathMeasure.getLength();
                    // Three pixels per frame, used both along the path and for the drop.
                    step = 3;
                    distance = 0;
                    pos = new float[2];
                    tan = new float[2];
                    matrix = new Matrix();
                }
            }
        });

    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (path != null && isRefreshing) {
            // When distance reaches the path length nothing is drawn that frame and distance
            // returns to 0, so the flight restarts.
            if (distance < pathLength) {
                pathMeasure.getPosTan(distance, pos, tan);
                matrix.reset();
                // Both x and y follow the path, with the bitmap centred on the path point.
                matrix.postTranslate(pos[0] - plane.getWidth() / 2f, pos[1] - bitmapOffsetY);
                // Alpha falls linearly from 70 at the start to 0 at the end; halfway along, (1 -
                // 0.5) * 70 gives 35.
                paint.setAlpha((int) ((1 - distance / pathLength) * 70));
                canvas.drawBitmap(plane, matrix, paint);
                distance += step;
            } else {
                distance = 0;
            }

        }

        if (!isRefreshing && droppingDown) {
            matrix.reset();
            // The bitmap's left edge lines up with the icon's left edge while it falls.
            matrix.postTranslate(icon.getLeft(), droppingDownDistance);
            paint.setAlpha((int) (pullRatio * 50));
            canvas.drawBitmap(plane, matrix, paint);
            // The frame that reaches the icon's top is still drawn before the drop stops.
            if (droppingDownDistance >= icon.getTop()) {
                droppingDown = false;
            } else {
                droppingDownDistance += step;
            }
        }
        // Requesting another draw on every pass keeps both animations moving without any other
        // timer.
        invalidate();
    }


    @Override
    public void onPullLengthChange(int pullLength, int maxLength) {
        // maxLength is used as the divisor, so the ratio is 1 when the pull equals the maximum.
        pullRatio = Math.abs((float) pullLength / maxLength);
    }

    @Override
    public View getView() {
        return this;
    }

    public void refreshing() {
        description.setText(refreshingString);
        isRefreshing = true;
    }

    /**
     * Resetting distance makes the next refresh start its flight at the icon.
     */
    public void reset() {
        isRefreshing = false;
        description.setText(pullToRefreshString);
        distance = 0;
    }

    public void pullToRefresh() {
        description.setText(pullToRefreshString);
    }

    public void releaseToRefresh() {
        description.setText(releaseToRefreshString);
        droppingDown = true;
        // Starts the drop above the header's top edge by half the icon width.
        droppingDownDistance = -icon.getWidth() / 2;
    }


}
