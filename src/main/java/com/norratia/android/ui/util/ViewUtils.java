package com.norratia.android.ui.util;

import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norratia.android.ui.NorratiaActivity;

import sdk.ui.base.fragments.BaseActivity;
import sdk.ui.base.resources.StringResources;

/**
 * Helpers that the screens share for their common views.
 */
public final class ViewUtils {
    /**
     * Marks the spinner that this class adds, so findSpinner can tell it apart from the group's
     * other children.
     */
    private static final String SPINNER_TAG = "norratiaSpinner";

    private ViewUtils() {
    }

    /** Sets the text of the screen's title view (id title). */
    public static void setTitle(View layout, String title) {
        ((TextView) layout.findViewById(StringResources.getIdentifier("id", "title"))).setText(title);
    }

    /** Shows the screen in the Norratia activity, over the current one. */
    public static void showFragment(BaseActivity activity, Fragment fragment) {
        ((NorratiaActivity) activity).load(fragment);
    }

    /** Puts a spinner in the middle of the group, unless one is there already. */
    public static void showSpinner(ViewGroup parent) {
        // Keeps at most one spinner per group, so repeated calls do not stack and a single
        // hideSpinner removes it.
        if (findSpinner(parent) != null) {
            return;
        }
        final ProgressBar spinner = new ProgressBar(parent.getContext());
        spinner.setIndeterminate(true);
        spinner.setTag(SPINNER_TAG);
        // The CENTER gravity of these FrameLayout parameters centres the spinner when the parent
        // is a FrameLayout.
        parent.addView(spinner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** Takes away the spinner that showSpinner put in this group, leaving those of its children. */
    public static void hideSpinner(ViewGroup parent) {
        final View spinner = findSpinner(parent);
        if (spinner != null) {
            parent.removeView(spinner);
        }
    }

    /** Shows that content is loading: the spinner of showSpinner. */
    public static void showLoading(ViewGroup parent) {
        showSpinner(parent);
    }

    public static void hideLoading(ViewGroup parent) {
        hideSpinner(parent);
    }

    private static View findSpinner(ViewGroup parent) {
        // Only looks at direct children, so a spinner in a nested group is not found.
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (SPINNER_TAG.equals(parent.getChildAt(i).getTag())) {
                return parent.getChildAt(i);
            }
        }
        return null;
    }
}
