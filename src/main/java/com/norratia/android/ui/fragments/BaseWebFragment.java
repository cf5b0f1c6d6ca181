/*
 * Supplies a screen whose whole view is a web view container, kept in a field for subclasses to
 * use.
 */
package com.norratia.android.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norratia.android.ui.views.WebViewContainer;

import sdk.ui.base.fragments.ScreenContext;
import sdk.ui.base.resources.StringResources;

/**
 * A screen that shows a web page (layout z_norratia_fragment_web).
 */
public class BaseWebFragment extends ScreenContext {
    protected WebViewContainer webContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must itself be a WebViewContainer, or this cast throws
        // ClassCastException; the container is returned as the screen's view.
        webContainer = (WebViewContainer) inflater.inflate(StringResources.getIdentifier("layout", "z_norratia_fragment_web"), container, false);
        return webContainer;
    }
}
