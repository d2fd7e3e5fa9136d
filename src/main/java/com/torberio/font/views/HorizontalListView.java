/*
 * Lays out an adapter's items left to right inside a padded strip, shifted by the scroll offset
 * currentX, which drags, flings and setSelection change. Each of these only updates state and
 * requests layout. onLayout then recycles every child and walks positions from 0, skipping items
 * whose cached width lies fully left of the offset, and attaches those that overlap the viewport.
 * Widths are cached per position as items are measured; once the walk reaches the last item, the
 * largest offset is known and used for clamping. A running Scroller is advanced by posting further
 * layout passes until it finishes.
 */
package com.torberio.font.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * A list that shows the adapter's items side by side and scrolls horizontally with drag and
 * fling. Only the items in view are attached; the others are recycled by view type.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    /**
     * Scroll offset of the strip in pixels; 0 shows the first item at the left edge.
     */
    private int currentX;
    /**
     * Largest allowed currentX; it stays Integer.MAX_VALUE until a layout pass has measured the
     * last item, so until then only the lower bound 0 is enforced.
     */
    private int maxX = Integer.MAX_VALUE;
    /**
     * Adapter position of child 0.
     */
    private int firstPosition;
    /**
     * Measured widths by adapter position, filled as items are laid out.
     */
    private final SparseIntArray itemWidths = new SparseIntArray();
    /**
     * Detached views queued by adapter view type, for obtainView to hand back to the adapter as
     * convertView.
     */
    private final SparseArray<LinkedList<View>> recycled = new SparseArray<LinkedList<View>>();
    /**
     * Reused for every tap test so no Rect is allocated per tap.
     */
    private final Rect hitRect = new Rect();
    /**
     * Position asked for by setSelection, applied on the next layout; -1 for none.
     */
    private int pendingSelection = -1;

    /**
     * Keeps currentX, so the strip stays near its place after a data change; the next layout
     * clamps it once the new end is known.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            itemWidths.clear();
            maxX = Integer.MAX_VALUE;
            // Attached views may no longer match the type at their position, so they are dropped.
            removeAllViewsInLayout();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            reset();
        }
    };

    /**
     * Each run triggers another onLayout, which reads the next Scroller position; onLayout posts
     * it again while the scroller is still running.
     */
    private final Runnable continueScroll = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        reset();
    }

    /**
     * The recycled views are dropped as well, since view types of a new adapter need not match the
     * cached ones.
     */
    private void reset() {
        scroller.forceFinished(true);
        currentX = 0;
        maxX = Integer.MAX_VALUE;
        firstPosition = 0;
        itemWidths.clear();
        recycled.clear();
        removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Scrolls so that the item at position starts at the left edge, as far as the strip allows.
     */
    @Override
    public void setSelection(int position) {
        scroller.forceFinished(true);
        pendingSelection = position;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // A wrap-content strip takes the height of its first item.
        if (heightMode != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
            // Item 0 is borrowed only to read its height and goes back to the cache, so the first
            // layout can reuse it.
            View child = obtainView(0);
            measureItem(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int wanted = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            height = heightMode == MeasureSpec.AT_MOST ? Math.min(height, wanted) : wanted;
            recycle(0, child);
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (adapter == null) {
            return;
        }
        int heightSpec = MeasureSpec.makeMeasureSpec(getHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        // Sums the widths of the items before the selection. For example, with widths 100, 120 and
        // 80, setSelection(3) sets currentX to 300, and the clamp below then limits it to maxX if
        // the end is known.
        if (pendingSelection >= 0) {
            // Items before the selection may not have been measured yet.
            int left = 0;
            for (int i = 0; i < Math.min(pendingSelection, adapter.getCount()); i++) {
                int known = itemWidths.get(i, -1);
                if (known < 0) {
                    View child = obtainView(i);
                    measureItem(child, heightSpec);
                    known = child.getMeasuredWidth();
                    itemWidths.put(i, known);
                    recycle(i, child);
                }
                left += known;
            }
            currentX = left;
            pendingSelection = -1;
        } else if (scroller.computeScrollOffset()) {
            currentX = scroller.getCurrX();
        }
        // The maxX clamp matters only after the end is known, since maxX is Integer.MAX_VALUE
        // until then.
        if (currentX > maxX) {
            currentX = maxX;
            scroller.forceFinished(true);
        }
        if (currentX < 0) {
            currentX = 0;
            scroller.forceFinished(true);
        }

        // Every child is handed back before rebuilding; child i holds position firstPosition + i
        // because visible items are attached in order without gaps.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            recycle(firstPosition + i, getChildAt(i));
        }
        removeAllViewsInLayout();

        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int count = adapter.getCount();
        int left = 0;
        // -1 marks that no item has been attached in this pass yet.
        firstPosition = -1;
        int position = 0;
        for (; position < count; position++) {
            int known = itemWidths.get(position, -1);
            // Items known to lie fully left of the visible range are skipped without a view.
            if (known >= 0 && left + known <= currentX) {
                left += known;
                continue;
            }
            View child = obtainView(position);
            measureItem(child, heightSpec);
            int childWidth = child.getMeasuredWidth();
            itemWidths.put(position, childWidth);
            // Attached only if it overlaps [currentX, currentX + width). With widths of 100,
            // currentX 150 and width 300, item 0 is skipped, and items 1 to 4 are placed at -50,
            // 50, 150 and 250 plus padding.
            if (left + childWidth > currentX && left < currentX + width) {
                if (firstPosition < 0) {
                    firstPosition = position;
                }
                LayoutParams lp = child.getLayoutParams();
                addViewInLayout(child, -1, lp == null ? generateDefaultLayoutParams() : lp, true);
                int childLeft = getPaddingLeft() + left - currentX;
                child.layout(childLeft, getPaddingTop(), childLeft + childWidth, getPaddingTop() + child.getMeasuredHeight());
            } else {
                recycle(position, child);
            }
            left += childWidth;
            // Stops once the right edge is passed; position++ keeps position equal to the number
            // of items walked, so position >= count below means the last item was measured.
            if (left >= currentX + width) {
                position++;
                break;
            }
        }
        // Nothing is attached when the adapter is empty, so the first position falls back to 0.
        if (firstPosition < 0) {
            firstPosition = 0;
        }
        // Once the last item has been measured the strip's end is known.
        if (position >= count) {
            // Five items of width 100 in a 300-pixel viewport give maxX = 200; content narrower
            // than the viewport gives 0.
            maxX = Math.max(0, left - width);
            if (currentX > maxX) {
                currentX = maxX;
                // Children were placed for the old offset, so one more layout with the clamped
                // value is posted, and the scroller check is skipped because that pass repeats it.
                post(continueScroll);
                return;
            }
        }
        // Keeps layout passes coming while a fling runs.
        if (!scroller.isFinished()) {
            post(continueScroll);
        }
    }

    private View obtainView(int position) {
        // A cached view of the same type is taken if one exists; the adapter may reuse it or
        // return a new view.
        LinkedList<View> cache = recycled.get(adapter.getItemViewType(position));
        View convertView = cache == null ? null : cache.poll();
        return adapter.getView(position, convertView, this);
    }

    private void recycle(int position, View view) {
        // Positions past the end, left over after the data shrank, are not cached, since their
        // type cannot be asked.
        if (adapter == null || position >= adapter.getCount()) {
            return;
        }
        int type = adapter.getItemViewType(position);
        // Views of a negative type are not kept for reuse.
        if (type < 0) {
            return;
        }
        LinkedList<View> cache = recycled.get(type);
        if (cache == null) {
            cache = new LinkedList<View>();
            recycled.put(type, cache);
        }
        cache.offer(view);
    }

    private void measureItem(View child, int heightSpec) {
        LayoutParams lp = child.getLayoutParams();
        // A positive layout width is applied exactly; otherwise the item is measured unbounded and
        // chooses its own width.
        int widthSpec = lp != null && lp.width > 0
                ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(widthSpec, heightSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children and the touch listener see the event first; the gesture detector always sees
        // it too, so drags and taps on children still scroll or select.
        boolean handled = super.dispatchTouchEvent(ev);
        // onDown returns true, so the detector keeps receiving the rest of the gesture even when
        // no child handled its start.
        handled |= gestureDetector.onTouchEvent(ev);
        return handled;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            scroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX is positive when the finger moves left, which raises the offset; onLayout
            // clamps the result to [0, maxX].
            currentX += (int) distanceX;
            requestLayout();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The velocity is negated because a leftward fling (negative velocity) must increase
            // currentX. While the end is unknown, the upper bound is a large value, and onLayout
            // stops the scroller at the real end.
            scroller.fling(currentX, 0, (int) -velocityX, 0, 0, maxX == Integer.MAX_VALUE ? Integer.MAX_VALUE / 2 : maxX, 0, 0);
            requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.getHitRect(hitRect);
                if (hitRect.contains((int) e.getX(), (int) e.getY())) {
                    // Children sit in position order from firstPosition, so the child index gives
                    // the adapter position.
                    int position = firstPosition + i;
                    performItemClick(child, position, adapter.getItemId(position));
                    return true;
                }
            }
            return false;
        }
    }
}
