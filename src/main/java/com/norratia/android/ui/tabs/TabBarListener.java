package com.norratia.android.ui.tabs;

import com.norratia.android.ui.views.NorratiaTab;

/** Hears which tab of the tab bar was clicked. */
public interface TabBarListener {
    /**
     * The tab carries the type and index that TabBuilder gave it.
     */
    void onTabSelected(NorratiaTab tab);
}
