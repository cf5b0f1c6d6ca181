package com.norratia.android.ui.views;

import android.view.View;

/** A tab of the tab bar: what it opens, its place, and the view that shows it. */
public class NorratiaTab {
    public enum TabType {
        SHARE, WATCH, PROFILE
    }

    private final TabType type;
    /**
     * The tab's place in the tab bar, as given. It is not checked against the other tabs.
     */
    private final int index;
    private final View displayView;

    public NorratiaTab(TabType type, int index, View displayView) {
        this.type = type;
        this.index = index;
        this.displayView = displayView;
    }

    public TabType getType() {
        return type;
    }

    public int getIndex() {
        return index;
    }

    public View getDisplayView() {
        return displayView;
    }
}
