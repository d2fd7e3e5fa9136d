/*
 * Contract for objects that are told when a page's list scrolls and asked to shift a list to a
 * given offset.
 */
package com.torberio.font.fragment.scrolltab;

import android.widget.AbsListView;

public interface ScrollTabHolder {

    void adjustScroll(int scrollHeight);

    void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition);

}
