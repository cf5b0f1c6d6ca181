package com.chartboost.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Chartboost ad SDK (an ad service, not rebuilt here). It keeps the delegate it
 * is given and, asked to show the more-apps page, asks that delegate first and, when allowed,
 * keeps the location, where a run can read it, and reports the page as displayed. No ad is
 * fetched or drawn.
 */
public final class Chartboost {
    /** The locations at which the more-apps page was shown, in order. */
    public static final List<String> moreAppsShown = new ArrayList<String>();
    private static ChartboostDelegate delegate;

    private Chartboost() {
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static void showMoreApps(String location) {
        // Without a delegate nothing shows here; Chartboost still shows.
        if (delegate != null && delegate.shouldDisplayMoreApps(location)) {
            moreAppsShown.add(location);
            delegate.didDisplayMoreApps(location);
        }
    }
}
