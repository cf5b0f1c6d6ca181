package com.chartboost.sdk;

/**
 * Stand-in for the Chartboost ad SDK (an ad service, not rebuilt here). It keeps the delegate it
 * is given and, asked to show the more-apps page, asks that delegate first and reports the page as
 * displayed when allowed. No ad is fetched or drawn.
 */
public final class Chartboost {
    private static ChartboostDelegate delegate;

    private Chartboost() {
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static void showMoreApps(String location) {
        if (delegate != null && delegate.shouldDisplayMoreApps(location)) {
            delegate.didDisplayMoreApps(location);
        }
    }
}
