package com.chartboost.sdk.Model;

/** Stand-in for the Chartboost SDK's error model: only the impression error type the delegate names. */
public final class CBError {
    private CBError() {
    }

    /**
     * Empty here; Chartboost's enum has constants.
     */
    public enum CBImpressionError {
    }
}
