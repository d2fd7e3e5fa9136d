/*
 * Base fragment that listens to scrolling on its list and passes each event, tagged with this
 * fragment's page position, to a holder. It also passes the raw scroll events to an optional extra
 * listener. getHeaderView lazily builds a blank view headerHeight pixels tall, and adjustScroll
 * moves list position 1 to a pixel offset from the top. setmListView must run before adjustScroll
 * does anything. setHeaderHeight must run before the first getHeaderView call. A nested adapter
 * shows one fixed view as the only row.
 */
package com.torberio.font.fragment.scrolltab;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.torberio.font.ui.base.BaseFragment;

public abstract class ScrollTabHolderFragment extends BaseFragment implements AbsListView.OnScrollListener, ScrollTabHolder {

    protected ScrollTabHolder mScrollTabHolder;

    private ListViewScrollListener listViewScrollListener;

    protected int mPosition;

    private View headerView;
    private ListView mListView;

    protected int headerHeight;

    public void setScrollTabHolder(ScrollTabHolder scrollTabHolder) {
        mScrollTabHolder = scrollTabHolder;
    }

    public void setmListView(ListView mListView) {
        this.mListView = mListView;
        // Registers this fragment as the list's scroll listener, which replaces any listener set
        // on that list earlier.
        this.mListView.setOnScrollListener(this);
    }

    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }

    public void setmPosition(int mPosition) {
        this.mPosition = mPosition;
    }

    public View getHeaderView() {
        // Built once, so a later setHeaderHeight call does not resize an existing header.
        if (headerView == null) {
            headerView = new View(getActivity());
            AbsListView.LayoutParams params    = new AbsListView.LayoutParams(AbsListView
                    .LayoutParams.MATCH_PARENT,headerHeight);
            headerView.setLayoutParams(params);
        }
        return headerView;
    }

    @Override
    public void adjustScroll(int scrollHeight) {
        if (null == mListView) return;
        // A request for offset 0 is skipped once the list is past its first row: with scrollHeight
        // 0 and first visible position 3, the list stays where it is.
        if (scrollHeight == 0 && mListView.getFirstVisiblePosition() >= 1) {
            return;
        }
        // Places position 1 so its top sits scrollHeight pixels below the list's top edge.
        mListView.setSelectionFromTop(1, scrollHeight);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollTabHolder != null) {
            mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);
        }
        if (null != listViewScrollListener) {
            listViewScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (null != listViewScrollListener) {
            listViewScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    public void setListViewScrollListener(ListViewScrollListener listViewScrollListener) {
        this.listViewScrollListener = listViewScrollListener;
    }

    public interface ListViewScrollListener {
        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

        void onScrollStateChanged(AbsListView view, int scrollState);
    }

    /**
     * This fragment's own page-level callback ignores the events; it only forwards events to
     * mScrollTabHolder.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount,
                         int pagePosition) {
        // nothing
    }

    public static class OnlyOneViewAdapter extends BaseAdapter {
        View onlyView;

        public OnlyOneViewAdapter(View onlyView) {
            this.onlyView = onlyView;
        }

        @Override
        public Object getItem(int postion) {
            return onlyView;
        }

        @Override
        public long getItemId(int ids) {
            return ids;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public View getView(int postion, View convertView, ViewGroup parent) {
            return onlyView;
        }
    }


}
