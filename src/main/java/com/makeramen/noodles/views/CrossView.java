/*
 * Turns a mainly horizontal drag over the list it holds into a cross or uncross of the row under
 * the first touch. onInterceptTouchEvent notes the down point and the row under it, and claims the
 * gesture once a move qualifies. From then on onTouchEvent gets the events and, on the lift, tells
 * every listener the row and the direction.
 */
package com.makeramen.noodles.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Holds the item list and turns a horizontal swipe over a row into a cross (left to right) or an
 * uncross (right to left) of that row. Taps, long-presses and scrolling stay the list's own.
 */
public class CrossView extends FrameLayout {

    public interface OnCrossListener {
        void onCross(int position, boolean newState);
    }

    private final ArrayList<OnCrossListener> mListeners = new ArrayList<OnCrossListener>();
    private final int mTouchSlop;
    private float mDownX, mDownY;
    /**
     * Adapter position under the last down, or INVALID_POSITION when the touch missed every row;
     * onTouchEvent reads it at the lift.
     */
    private int mPosition;

    public CrossView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addOnCrossListener(OnCrossListener listener) {
        mListeners.add(listener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                AbsListView list = (AbsListView) getChildAt(0);
                // The down point is in this layout's coordinates and is shifted into the list's,
                // so a touch at y=150 over a list whose top is at 50 asks for y=100.
                mPosition = list.pointToPosition((int) mDownX - list.getLeft(), (int) mDownY - list.getTop());
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: dx=30 with dy=10 is taken over when the slop is under 30, since 30 > 2
                // × 10; the same dx with dy=20 is left to the list.
                float dx = Math.abs(ev.getX() - mDownX);
                // Only a mainly horizontal move is a swipe; the list keeps the others.
                return dx > mTouchSlop && dx > 2 * Math.abs(ev.getY() - mDownY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP && mPosition != AbsListView.INVALID_POSITION
                && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
            for (OnCrossListener listener : mListeners) {
                listener.onCross(mPosition, ev.getX() > mDownX);
            }
        }
        return true;
    }
}
