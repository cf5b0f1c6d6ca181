package com.norratia.android.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norratia.android.ui.views.MediaControllerView;
import com.norratia.android.ui.views.PullToRefreshGridView;

import sdk.ui.base.fragments.ScreenContext;
import sdk.ui.base.resources.StringResources;

/**
 * A screen that plays video (layout z_norratia_fragment_player): the video with its controls
 * above, the comment list below. A tap on the video shows the controls; their fullscreen button
 * asks the screen to go fullscreen.
 */
public abstract class BaseVideoFragment extends ScreenContext {
    /**
     * These fields are null until onCreateView runs.
     */
    protected View rootView;
    protected FrameLayout videoContainer;
    protected PullToRefreshGridView commentList;
    protected MediaControllerView mediaControls;
    /** Where playback stood when the screen was paused, in milliseconds. */
    protected int savedPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container adds the view itself.
        rootView = inflater.inflate(StringResources.getIdentifier("layout", "z_norratia_fragment_player"), container, false);
        videoContainer = (FrameLayout) rootView.findViewById(StringResources.getIdentifier("id", "videoSurfaceContainer"));
        commentList = (PullToRefreshGridView) rootView.findViewById(StringResources.getIdentifier("id", "intermediateBottom"));
        // Each id must exist in the layout with the view type cast to, or these lines throw.
        mediaControls = (MediaControllerView) rootView.findViewById(StringResources.getIdentifier("id", "control_view"));
        // The controls only report the change; the subclass decides what fullscreen looks like.
        mediaControls.setFullscreenListener(new MediaControllerView.FullscreenListener() {
            @Override
            public void onFullscreenChanged(boolean fullscreen) {
                setFullscreen(fullscreen);
            }
        });
        // A tap anywhere on the video shows the controls; hiding them is up to the controls.
        videoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mediaControls.show();
            }
        });
        return rootView;
    }

    /** Shows the video alone, filling the window, or with the comments again. */
    protected abstract void setFullscreen(boolean fullscreen);
}
