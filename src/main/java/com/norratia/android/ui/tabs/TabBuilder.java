/*
 * Collects a tab's settings through chained setters. In build, it inflates a tab text view,
 * applies the settings and wraps the view with its type and index in a NorratiaTab. Unset fields
 * keep their defaults: enabled true, text size 0 and index 0.
 */
package com.norratia.android.ui.tabs;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norratia.android.ui.views.NorratiaTab;

import sdk.ui.base.resources.StringResources;

/** Builds a tab of the tab bar: its view (layout z_norratia_tab_item) styled as a tab, sharing the bar's width. */
public class TabBuilder {
    private Activity activity;
    private NorratiaTab.TabType type;
    private String label;
    private int textSize;
    private boolean enabled = true;
    private int index;

    public TabBuilder setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public TabBuilder setType(NorratiaTab.TabType type) {
        this.type = type;
        return this;
    }

    public TabBuilder setLabel(String label) {
        this.label = label;
        return this;
    }

    /** @param textSize In scaled pixels */
    public TabBuilder setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public TabBuilder setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public TabBuilder setIndex(int index) {
        this.index = index;
        return this;
    }

    public NorratiaTab build() {
        // The activity must be set before build. Inflating with no parent leaves the view without
        // layout params, so they are set on the next line.
        final TextView view = (TextView) LayoutInflater.from(activity).inflate(StringResources.getIdentifier("layout", "z_norratia_tab_item"), null, false);
        // Zero width with weight 1 splits the bar equally: in a bar of four such tabs, each one
        // gets a quarter of the width.
        view.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        view.setText(label);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        view.setEnabled(enabled);
        StringResources.applyTabStyle(activity, view);
        return new NorratiaTab(type, index, view);
    }
}
