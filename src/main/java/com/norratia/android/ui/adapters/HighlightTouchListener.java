/*
 * Highlights a view while it is pressed and restores its normal colour when the press ends.
 */
package com.norratia.android.ui.adapters;

import android.view.MotionEvent;
import android.view.View;

/** Gives a touched view the highlight colour until the touch ends; the click still goes through. */
public class HighlightTouchListener implements View.OnTouchListener {
    private final int normalColor;
    private final int highlightColor;

    public HighlightTouchListener(int normalColor, int highlightColor) {
        this.normalColor = normalColor;
        this.highlightColor = highlightColor;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The masked action drops the pointer index, and moves are ignored, so the highlight stays
        // while the finger slides until it lifts or the gesture is cancelled.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                view.setBackgroundColor(highlightColor);
                break;
            case MotionEvent.ACTION_UP:
            // A parent such as a scrolling list cancels the gesture when it takes it over, and
            // this case clears the highlight then.
            case MotionEvent.ACTION_CANCEL:
                view.setBackgroundColor(normalColor);
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the view's click handling still runs.
        return false;
    }
}
