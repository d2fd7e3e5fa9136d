/*
 * A bottom sheet built from a dimming black background view and a bottom-aligned vertical box. The
 * box holds a DrawerContentView with a drawer container below it, and addBody fills both. The
 * drawer is hidden by giving the box a bottomMargin of minus the drawer height, and shown with a
 * margin of 0. onTouch serves all three views: it moves the box with translationY, raises the
 * background alpha up to a third of maxAlpha, and on release snaps open or closed at half the
 * drawer height, animating from the finger's position. showContent and hideContent set the state
 * directly.
 */
package com.torberio.font.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nineoldandroids.view.ViewHelper;
import com.torberio.font.R;
import com.torberio.font.ads.AdsController;

public class DrawerLayout extends RelativeLayout implements View.OnTouchListener {

    public DrawerLayout(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public DrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }
    
    /**
     * body goes into the content area, and emojibody goes into the drawer and becomes bodyView,
     * whose visibility onTouch checks; onTouch dereferences bodyView, so this must run before
     * touches arrive.
     */
    public void addBody(View body, View emojibody){
        bodyView = emojibody;
        contentView.addView(body);
        drawerView.addView(emojibody);
    }
    
    private Context context;

    private LinearLayout drawerBox;

    private RelativeLayout drawerView;

    private DrawerContentView contentView;

    /**
     * Refreshed on every measure pass; used both as the hidden margin and as the clamp for drag
     * distance.
     */
    private int drawerViewHeight;

    /**
     * Divisor that limits background alpha to a third of the dragged fraction of drawerViewHeight.
     */
    private static final float MAGNIFICATION = 3f;

    private float maxAlpha = 1f;

    private float alpha = 0;

    /**
     * Background alpha at the start of the current drag; alpha holds the change that the drag adds
     * to it.
     */
    private float lastAlpha = 0;

    /**
     * Raw Y of the last down event, written here and by DrawerContentView.
     */
    protected int lastY;

    /**
     * Drag distance in pixels, positive when the finger moves up, clamped in onTouch.
     */
    protected int ty;

    private View backgroundView;

    private View bodyView;

    private int animDuration = 300;

    /**
     * The state that onLayout applies when the box margin is still 0, e.g. at the first layout.
     */
    boolean isShowContent;

    @Override
    public void addView(View child) {
        super.addView(child);
    }

    private void initView() {
        backgroundView = new View(context);
        android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        backgroundView.setBackgroundColor(context.getResources().getColor(android.R.color.black));
        addView(backgroundView, layoutParams);
        // alpha starts at 0, so the background begins fully transparent.
        ViewHelper.setAlpha(backgroundView, alpha / 3f);

        drawerBox = new LinearLayout(context);
        drawerBox.setOrientation(LinearLayout.VERTICAL);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        addView(drawerBox, lp);

        contentView = new DrawerContentView(context, this);
        contentView.setId(R.id.rl_drawer_layout_content);
        android.widget.LinearLayout.LayoutParams layoutParams2 = new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        drawerBox.addView(contentView, layoutParams2);

        drawerView = new RelativeLayout(context);
        drawerView.setId(R.id.rl_drawer_layout_drawer);
        android.widget.LinearLayout.LayoutParams layoutParams3 = new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        drawerBox.addView(drawerView, layoutParams3);

        // The same handler serves the content, the drawer and the background, and onTouch
        // distinguishes them by comparing v.
        contentView.setOnTouchListener(this);

        drawerView.setOnTouchListener(this);

        backgroundView.setOnTouchListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The drawer height is only known after measuring, so it is read here for onLayout and
        // onTouch.
        drawerViewHeight = drawerView.getMeasuredHeight();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) drawerBox.getLayoutParams();
        // A margin of 0 is the open or initial state; when content is not shown, the drawer is
        // pushed below the bottom edge and the dimming is removed.
        if (layoutParams.bottomMargin == 0) {
            if (!isShowContent) {
                layoutParams.bottomMargin = -drawerViewHeight;
                ViewHelper.setAlpha(backgroundView, 0);
                lastAlpha = 0;
            } else {
                ViewHelper.setAlpha(backgroundView, maxAlpha / 3f);
                lastAlpha = maxAlpha / 3f;
            }

            drawerBox.setLayoutParams(layoutParams);
        }
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // While the drawer body is GONE, touches on the content or drawer are consumed and
        // ignored.
        if (v != backgroundView && bodyView.getVisibility() == View.GONE) {
            return true;
        }

        int action = event.getAction();
        ty = (lastY - (int) event.getRawY());
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) drawerBox.getLayoutParams();
        // When open, only downward drags count and ty is clamped to [-h, 0]; when closed, only
        // upward drags count and ty is clamped to [0, h]. E.g. h 300, closed, finger up 120 gives
        // ty 120.
        if (layoutParams.bottomMargin >= 0) {
            if (ty >= 0) {
                ty = 0;
            }
            if (ty <= -drawerViewHeight) {
                ty = -drawerViewHeight;
            }
        } else {
            if (ty <= 0) {
                ty = 0;
            }
            if (ty >= drawerViewHeight) {
                ty = drawerViewHeight;
            }
        }

        // Returning false lets touches on the background pass through while the drawer is fully
        // closed.
        if (v == backgroundView && layoutParams.bottomMargin == -drawerViewHeight) {
            return false;
        }

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            lastY = (int) event.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:

            if ((ty >= 0 ? ty : -ty) <= drawerViewHeight) {
                // E.g. ty 150 with h 300 gives 0.5 / 3 ≈ 0.167, added to lastAlpha; a downward
                // drag from open gives a negative value that lightens the background.
                alpha = (float) ty / drawerViewHeight / MAGNIFICATION;
            }
            ViewHelper.setAlpha(backgroundView, alpha + lastAlpha);
            // A negative translation lifts the box by ty pixels while the margin stays unchanged.
            ViewHelper.setTranslationY(drawerBox, -ty);

            break;
        case MotionEvent.ACTION_UP:
            // The drag translation is cleared because the final position is set through the margin
            // and the animation below.
            ViewHelper.setTranslationY(drawerBox, 0f);
            lastAlpha += alpha;
            float fromYDelta;
            if (layoutParams.bottomMargin >= 0) {
                // From open, the drawer stays open unless it was dragged down more than half its
                // height. E.g. h 300 and ty -200 closes it; fromYDelta is 200 - 300 = -100, since
                // the box sits 100 pixels above its closed spot.
                if (ty >= -drawerViewHeight / 2) {
                    fromYDelta = -ty;
                    alpha = maxAlpha / 3f;
                    layoutParams.bottomMargin = 0;
                    ViewHelper.setAlpha(backgroundView, alpha);
                } else {
                    fromYDelta = -ty - drawerViewHeight;
                    alpha = 0;
                    layoutParams.bottomMargin = -drawerViewHeight;
                    ViewHelper.setAlpha(backgroundView, alpha);
                }
            } else {
                // From closed, dragging up at least half opens it. E.g. h 300 and ty 200 gives
                // fromYDelta 100, since the box sits 100 pixels below its open spot.
                if (ty >= drawerViewHeight / 2) {
                    fromYDelta = drawerViewHeight - ty;
                    alpha = maxAlpha / 3f;
                    layoutParams.bottomMargin = 0;
                    ViewHelper.setAlpha(backgroundView, alpha);
                } else {
                    fromYDelta = -ty;
                    alpha = 0;
                    layoutParams.bottomMargin = -drawerViewHeight;
                    ViewHelper.setAlpha(backgroundView, alpha);
                }
            }

            if ((ty > 0 ? ty : -ty) <= drawerViewHeight) {
                // The slide starts where the finger left the box, relative to the new margin, and
                // ends at offset 0 over animDuration milliseconds.
                Animation translateAnimation = new TranslateAnimation(0, 0, fromYDelta, 0);
                translateAnimation.setDuration(animDuration);

                Animation alphaAnimation = new AlphaAnimation(lastAlpha, alpha);
                alphaAnimation.setDuration(animDuration);
                drawerBox.startAnimation(translateAnimation);

                lastAlpha = alpha;
                ViewHelper.setAlpha(backgroundView, lastAlpha);
            }

            // Applying the new margin triggers the relayout that the animation slides into.
            drawerBox.setLayoutParams(layoutParams);

            break;
        default:
            break;
        }

        return true;
    }

    public void hideContent() {
        // The content area stops forwarding drags to this layout.
        contentView.setOnTouchListener(null);
        isShowContent = false;

        // Before the first layout the height is 0, so only isShowContent is recorded and onLayout
        // applies it later.
        if (getHeight() != 0) {
            LayoutParams layoutParams = (LayoutParams) drawerBox.getLayoutParams();
            layoutParams.bottomMargin = -drawerViewHeight;
            drawerBox.setLayoutParams(layoutParams);
            ViewHelper.setAlpha(backgroundView, 0f);
            lastAlpha = 0;
        }
    }

    public void showContent() {
        // Returns without any change when AdsController reports that ads are ignored.
        if (AdsController.getInstance().hasIgnoreAds())
            return;
        isShowContent = true;
        contentView.setOnTouchListener(this);

        if (getHeight() != 0) {
            LayoutParams layoutParams = (LayoutParams) drawerBox.getLayoutParams();
            layoutParams.bottomMargin = 0;
            drawerBox.setLayoutParams(layoutParams);
            ViewHelper.setAlpha(backgroundView, maxAlpha / 3f);
            lastAlpha = maxAlpha / 3f;
        }
    }
}
