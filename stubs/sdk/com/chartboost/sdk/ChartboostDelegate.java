package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

/**
 * Stand-in for the Chartboost SDK's delegate: the callbacks that the SDK makes, each doing
 * nothing unless a subclass overrides it.
 */
public abstract class ChartboostDelegate {
    public boolean shouldDisplayMoreApps(String location) {
        return true;
    }

    public void didDisplayMoreApps(String location) {
    }

    public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error) {
    }

    public void didDismissMoreApps(String location) {
    }

    public void didCloseMoreApps(String location) {
    }

    public void didDisplayInterstitial(String location) {
    }

    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
    }

    public void didDismissInterstitial(String location) {
    }

    public void didCloseInterstitial(String location) {
    }
}
