package com.norratia.android.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A list that asks its listener to refresh when, scrolled to the top, it is pulled down by the
 * maximum pull distance while refreshable.
 */
public class PullToRefreshGridView extends ListView {
    public interface PullToRefreshListener {
        void onRefresh(PullToRefreshGridView listView);
    }

    private PullToRefreshListener listener;
    private boolean refreshable = true;
    private int maxPullDistance;
    /** Where the current pull began, or -1 when no pull is under way. */
    private float pullStart = -1;

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPullToRefreshListener(PullToRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshable(boolean refreshable) {
        this.refreshable = refreshable;
    }

    public void setMaxPullDistance(int pixels) {
        this.maxPullDistance = pixels;
    }

    /** Lets a text box in the list's rows or header take focus and the keyboard's input. */
    public void initKeyboardTranslator() {
        setItemsCanFocus(true);
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    }

    private boolean atTop() {
        // An empty list counts as at the top; otherwise the first row must be fully in view below
        // the top padding.
        return getChildCount() == 0 || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pullStart = atTop() ? event.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // A pull can also begin during a move, from the point where the list reaches the
                // top.
                if (pullStart < 0 && atTop()) {
                    pullStart = event.getY();
                }
                // maxPullDistance stays 0 until it is set, so any move at the top then triggers a
                // refresh.
                if (pullStart >= 0 && refreshable && listener != null && event.getY() - pullStart >= maxPullDistance) {
                    // Resetting means the same gesture needs another full maxPullDistance of pull
                    // to refresh again.
                    pullStart = -1;
                    listener.onRefresh(this);
                }
                break;
            default:
                // Lifting the finger, a cancel or a second pointer ends the pull.
                pullStart = -1;
                break;
        }
        // The event always reaches ListView as well, so scrolling and clicks keep working during a
        // pull.
        return super.onTouchEvent(event);
    }
}
