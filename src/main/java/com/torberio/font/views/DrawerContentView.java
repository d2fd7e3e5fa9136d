/*
 * Serves as the content area of a DrawerLayout and watches the vertical movement of each gesture.
 * It writes the down position into drawerLayout.lastY, which DrawerLayout.onTouch also reads. Once
 * the finger has moved more than 10 pixels from that point, it sends its children one cancel
 * event. It then forwards a rebuilt move or up event to the registered touch listener and consumes
 * the original, so the drag moves the drawer rather than the children.
 */
package com.torberio.font.views;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class DrawerContentView extends RelativeLayout {

    public DrawerContentView(Context context, DrawerLayout drawerLayout) {
        super(context);
        this.drawerLayout = drawerLayout;
    }
    
    DrawerLayout drawerLayout;
    
    /**
     * Kept separately because the listener set through View cannot be read back, and
     * dispatchTouchEvent must call it directly.
     */
    View.OnTouchListener touchListener;

    /**
     * Makes sure children receive only one ACTION_CANCEL per gesture; it is reset on each
     * ACTION_DOWN.
     */
    private boolean childrenCancelled;

    private void cancelChildren(MotionEvent ev) {
        if (!childrenCancelled) {
            childrenCancelled = true;
            // A copy of the current event with its action changed, sent through super so the
            // children see the cancel without re-entering this override.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
        }
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener l) {
        super.setOnTouchListener(l);
        touchListener = l;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Raw screen Y is used so the reference point stays valid while views move during the
            // drag.
            drawerLayout.lastY = (int) ev.getRawY();
            childrenCancelled = false;
            
            break;
        case MotionEvent.ACTION_MOVE:
            int op = drawerLayout.lastY - (int) ev.getRawY();
            // Absolute distance from the down point; e.g. down at raw Y 500 and move to 488 gives
            // op 12, which passes the 10-pixel threshold.
            if((op <= 0 ? -op : op) > 10) {
                cancelChildren(ev);
                if(touchListener != null) {
                    // The screen coordinates become the new event's position, which is the screen
                    // Y that the listener's getRawY reads.
                    touchListener.onTouch(this, MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, ev.getRawX(), ev.getRawY(), 0));
                }
                // Consuming the event here keeps it from the children for the rest of the drag.
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
            op = drawerLayout.lastY - (int) ev.getRawY();
            if((op <= 0 ? -op : op) > 10) {
                cancelChildren(ev);
                if(touchListener != null) {
                    touchListener.onTouch(this, MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, ev.getRawX(), ev.getRawY(), 0));
                }
                return true;
            }
            break;
        }
        // Movements of 10 pixels or less reach the children normally.
        return super.dispatchTouchEvent(ev);
    }

}
