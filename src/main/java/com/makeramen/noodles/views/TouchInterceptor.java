/*
 * Lets a row be moved by pressing in a strip at the right edge and dragging it.
 * onInterceptTouchEvent claims such a down on an allowed row, records that row as both source and
 * target, and highlights it. onTouchEvent then updates the target on each move and, on a lift or
 * cancel, clears the highlight and ends the drag. mDragFrom is the only flag that a drag is under
 * way.
 */
package com.makeramen.noodles.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.holoeverywhere.widget.ListView;

/**
 * A list whose rows are dragged to a new place by their right edge, where item rows show their
 * drag handle. The drop listener stores the new order.
 */
public class TouchInterceptor extends ListView {

    public interface DropListener {
        void onDrop(int from, int to);
    }

    /**
     * False while a row is renamed or edited; no drag starts then.
     */
    public boolean draggable = true;

    /**
     * Rows above this one neither move nor take a drop.
     */
    public int minItem = 0;

    private DropListener mDropListener;
    private final int mEdgeWidth;
    private int mDragFrom = INVALID_POSITION;
    private int mDragTo;
    private View mDragView;

    public TouchInterceptor(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 48 density-independent pixels, e.g. 96 px at density 2.0.
        mEdgeWidth = (int) (48 * getResources().getDisplayMetrics().density);
    }

    public void setDropListener(DropListener listener) {
        mDropListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A tag of false means the order is alphabetical, so a manual order means nothing.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && draggable && !Boolean.FALSE.equals(getTag())
                && ev.getX() >= getWidth() - mEdgeWidth) {
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            if (position != INVALID_POSITION && position >= minItem) {
                mDragFrom = mDragTo = position;
                // The dragged row is shown highlighted until it is dropped.
                mDragView = getChildAt(position - getFirstVisiblePosition());
                mDragView.setBackgroundColor(Color.LTGRAY);
                // Keeps parents, such as a swipe layout, from taking over the rest of the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragFrom == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // The target is the row under the finger, or the last row below them all.
                int row = 0;
                // Example: with row bottoms at 40, 80 and 120, a finger at y=50 stops the scan at
                // row 1; at y=200 it stops at the last row, 2.
                while (row < getChildCount() - 1 && ev.getY() >= getChildAt(row).getBottom()) {
                    row++;
                }
                // Clamps the target so that a drag above the fixed rows lands on the first movable
                // one.
                mDragTo = Math.max(minItem, getFirstVisiblePosition() + row);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragView.setBackgroundColor(Color.TRANSPARENT);
                int from = mDragFrom;
                mDragFrom = INVALID_POSITION;
                // A cancel, or a drop back on the starting row, reports nothing.
                if (ev.getAction() == MotionEvent.ACTION_UP && from != mDragTo && mDropListener != null) {
                    mDropListener.onDrop(from, mDragTo);
                }
                break;
        }
        return true;
    }
}
