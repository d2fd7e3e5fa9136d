package com.torberio.font.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torberio.font.utils.DisplayUtil;

/**
 * SwipeRefreshLayout that also loads more: when the list inside it shows its last row, the
 * OnLoadListener is asked for the next page and a loading footer is shown until setLoading(false).
 * The owner reports scrolling through listViewOnScroll(), so the list's own scroll listener stays
 * free.
 */
public class RefreshLayout extends SwipeRefreshLayout {
    private ListView listView;
    private View footerView;
    private boolean footerAdded;
    private OnLoadListener onLoadListener;
    private boolean loading;
    private boolean canLoad = true;

    /**
     * Adds or removes the footer to match the loading flag. It runs posted, because scroll
     * callbacks arrive during the list's layout, when its footers must not change.
     */
    private final Runnable syncFooter = new Runnable() {
        @Override
        public void run() {
            ListView lv = getListView();
            if (lv == null) {
                return;
            }
            if (loading && !footerAdded) {
                lv.addFooterView(getFooterView(), null, false);
                footerAdded = true;
            } else if (!loading && footerAdded) {
                lv.removeFooterView(footerView);
                footerAdded = false;
            }
        }
    };

    public RefreshLayout(Context context) {
        super(context);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Checks whether the next page should be loaded: paging enabled, a listener set, nothing
     * loading or refreshing, and the list's last row in view.
     */
    public void listViewOnScroll() {
        if (canLoad && !loading && onLoadListener != null && !isRefreshing() && isBottom()) {
            setLoading(true);
            onLoadListener.onLoad();
        }
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        post(syncFooter);
    }

    /**
     * false stops load-more until it is set back to true.
     */
    public void setCanLoad(boolean canLoad) {
        this.canLoad = canLoad;
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    /**
     * The pull gesture belongs to the list while it can still scroll up, even when the list is
     * not this layout's direct child.
     */
    @Override
    public boolean canChildScrollUp() {
        ListView lv = getListView();
        if (lv != null && lv.getVisibility() == View.VISIBLE) {
            return lv.canScrollVertically(-1);
        }
        return super.canChildScrollUp();
    }

    private boolean isBottom() {
        ListView lv = getListView();
        if (lv == null) {
            return false;
        }
        ListAdapter adapter = lv.getAdapter();
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        return lv.getLastVisiblePosition() == adapter.getCount() - 1;
    }

    private ListView getListView() {
        if (listView == null) {
            listView = findListView(this);
        }
        return listView;
    }

    private static ListView findListView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ListView) {
                return (ListView) child;
            }
            if (child instanceof ViewGroup && !(child instanceof AbsListView)) {
                ListView found = findListView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private View getFooterView() {
        if (footerView == null) {
            Context context = getContext();
            LinearLayout footer = new LinearLayout(context);
            footer.setOrientation(LinearLayout.HORIZONTAL);
            footer.setGravity(Gravity.CENTER);
            int padding = DisplayUtil.dip2px(context, 12);
            footer.setPadding(0, padding, 0, padding);
            ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            footer.addView(progressBar);
            TextView text = new TextView(context);
            text.setText("正在加载...");
            text.setTextColor(0xFF999999);
            text.setTextSize(14);
            text.setPadding(DisplayUtil.dip2px(context, 8), 0, 0, 0);
            footer.addView(text);
            footer.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            footerView = footer;
        }
        return footerView;
    }

    /**
     * Called when the last row comes into view and the next page should be loaded.
     */
    public interface OnLoadListener {
        void onLoad();
    }
}
