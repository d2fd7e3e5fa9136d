package com.torberio.font.pull2refresh;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.torberio.font.pull2refresh.headerlayout.PlaneStyleHeaderLayout;
import com.torberio.font.pull2refresh.protocol.Refreshable;
import com.torberio.font.pull2refresh.protocol.Refreshable.RefreshableState;
import com.torberio.font.utils.DisplayUtil;

/**
 * Vertical container for a scrollable view T with a header above it and a footer below it, both
 * hidden by negative padding. Pulling down at the top reveals the header (PullType.TOP, refresh),
 * pulling up at the bottom reveals the footer (PullType.BOTTOM, load more). Released past the
 * header's or footer's height, the container holds it in view, reports onRefresh and waits for
 * onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    /**
     * Pulled distance is divided by this, so the content moves slower than the finger.
     */
    private static final float FRICTION = 2.0f;
    private static final int SCROLL_DURATION = 250;

    private final T refreshableView;
    private final PlaneStyleHeaderLayout header;
    private final FooterLayout footer;
    private final int headerHeight;
    private final int footerHeight;
    private final int touchSlop;
    private final Scroller scroller;

    private RefreshableState state = RefreshableState.PULL_TO_REFRESH;
    private PullType pullType;
    private boolean beingDragged;
    private float initialX, initialY, lastY;
    private OnRefreshListener onRefreshListener;

    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                scrollTo(0, scroller.getCurrY());
                ViewCompat.postOnAnimation(PullToRefreshBase.this, this);
            }
        }
    };

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);

        headerHeight = DisplayUtil.dip2px(context, 60);
        footerHeight = DisplayUtil.dip2px(context, 50);
        header = new PlaneStyleHeaderLayout(context);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        footer = new FooterLayout(context);
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight));
        // Header and footer sit outside the visible area; scrolling this view reveals them.
        setPadding(0, -headerHeight, 0, -footerHeight);
    }

    /**
     * Creates the scrollable content; called once from the constructor.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * true when the content is scrolled to its top, so a downward pull reveals the header.
     */
    protected abstract boolean isReadyForPullDown();

    /**
     * true when the content is scrolled to its end, so an upward pull reveals the footer.
     */
    protected abstract boolean isReadyForPullUp();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /**
     * Hides the header or footer again and resets their labels. Safe to call when no refresh is
     * running.
     */
    public void onRefreshComplete() {
        state = RefreshableState.PULL_TO_REFRESH;
        pullType = null;
        header.reset();
        footer.reset();
        smoothScrollTo(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (state == RefreshableState.REFRESHING) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialX = ev.getX();
                initialY = lastY = ev.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged) {
                    checkStartDrag(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
            default:
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (state == RefreshableState.REFRESHING) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only take the gesture when a pull could start from here.
                if (isReadyForPullDown() || isReadyForPullUp()) {
                    initialX = ev.getX();
                    initialY = lastY = ev.getY();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged) {
                    checkStartDrag(ev);
                }
                if (beingDragged) {
                    lastY = ev.getY();
                    pullEvent();
                    return true;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    if (state == RefreshableState.RELEASE_TO_REFRESH) {
                        startRefreshing();
                    } else {
                        pullType = null;
                        smoothScrollTo(0);
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Starts a drag once the finger has moved past the touch slop, mostly vertically, in a
     * direction the content allows.
     */
    private void checkStartDrag(MotionEvent ev) {
        float dy = ev.getY() - lastY;
        float dx = ev.getX() - initialX;
        if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return;
        }
        if (dy > 0 && isReadyForPullDown()) {
            pullType = PullType.TOP;
        } else if (dy < 0 && isReadyForPullUp()) {
            pullType = PullType.BOTTOM;
        } else {
            return;
        }
        beingDragged = true;
        // Measuring from here keeps the content from jumping by the slop distance.
        initialY = lastY = ev.getY();
    }

    private void pullEvent() {
        int scroll;
        int size;
        if (pullType == PullType.TOP) {
            scroll = Math.round(Math.min(initialY - lastY, 0) / FRICTION);
            size = headerHeight;
            header.onPullLengthChange(scroll, size);
        } else {
            scroll = Math.round(Math.max(initialY - lastY, 0) / FRICTION);
            size = footerHeight;
            footer.onPullLengthChange(scroll, size);
        }
        scrollTo(0, scroll);
        int distance = Math.abs(scroll);
        if (state == RefreshableState.PULL_TO_REFRESH && distance > size) {
            state = RefreshableState.RELEASE_TO_REFRESH;
            if (pullType == PullType.TOP) {
                header.releaseToRefresh();
            } else {
                footer.releaseToRefresh();
            }
        } else if (state == RefreshableState.RELEASE_TO_REFRESH && distance <= size) {
            state = RefreshableState.PULL_TO_REFRESH;
            if (pullType == PullType.TOP) {
                header.pullToRefresh();
            } else {
                footer.pullToRefresh();
            }
        }
    }

    private void startRefreshing() {
        state = RefreshableState.REFRESHING;
        if (pullType == PullType.TOP) {
            header.refreshing();
            smoothScrollTo(-headerHeight);
        } else {
            footer.refreshing();
            smoothScrollTo(footerHeight);
        }
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(pullType);
        }
    }

    private void smoothScrollTo(int y) {
        scroller.forceFinished(true);
        removeCallbacks(scrollStep);
        if (getScrollY() == y) {
            return;
        }
        scroller.startScroll(0, getScrollY(), 0, y - getScrollY(), SCROLL_DURATION);
        ViewCompat.postOnAnimation(this, scrollStep);
    }

    /**
     * Which end was pulled: TOP refreshes, BOTTOM loads more.
     */
    public enum PullType {
        TOP, BOTTOM
    }

    public interface OnRefreshListener {
        void onRefresh(PullType pullType);
    }

    /**
     * Footer shown when pulling up: a centred label that follows the pull state.
     */
    private static class FooterLayout extends FrameLayout implements Refreshable {
        private static final String pullToLoadString = "上拉加载更多";
        private static final String releaseToLoadString = "松开加载更多";
        private static final String loadingString = "正在加载....";
        private final TextView description;

        FooterLayout(Context context) {
            super(context);
            description = new TextView(context);
            description.setText(pullToLoadString);
            description.setTextSize(15);
            description.setTextColor(0xFF999999);
            addView(description, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }

        @Override
        public void onPullLengthChange(int pullLength, int maxLength) {
            // Fades the label in over the first pull, e.g. half the footer height gives alpha 0.5.
            description.setAlpha(maxLength == 0 ? 1f : Math.min(1f, Math.abs((float) pullLength / maxLength)));
        }

        @Override
        public View getView() {
            return this;
        }

        void pullToRefresh() {
            description.setText(pullToLoadString);
        }

        void releaseToRefresh() {
            description.setText(releaseToLoadString);
        }

        void refreshing() {
            description.setText(loadingString);
            description.setAlpha(1f);
        }

        void reset() {
            description.setText(pullToLoadString);
        }
    }
}
