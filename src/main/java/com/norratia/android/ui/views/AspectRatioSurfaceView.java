package com.norratia.android.ui.views;

import android.content.Context;
import android.view.SurfaceView;

/**
 * The video's surface, as large as its parent allows at the video's aspect ratio. Hidden, it
 * stays in the layout and keeps its surface, only drawing nothing.
 */
public class AspectRatioSurfaceView extends SurfaceView {
    private int videoWidth;
    private int videoHeight;

    public AspectRatioSurfaceView(Context context) {
        super(context);
    }

    public void setAspectRatio(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
        requestLayout();
    }

    public void hide() {
        setAlpha(0f);
    }

    public void show() {
        setAlpha(1f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Until both video sizes are known and the parent offers a non-zero size, the view takes
        // the full size it is offered.
        if (videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
            // Compares width/height with videoWidth/videoHeight by cross-multiplying in long. For
            // example, a 1080x1920 space and a 1920x1080 video go to the else branch, where height
            // = 1080 * 1080 / 1920 = 607.
            if ((long) width * videoHeight > (long) height * videoWidth) {
                width = height * videoWidth / videoHeight;
            } else {
                height = width * videoHeight / videoWidth;
            }
        }
        setMeasuredDimension(width, height);
    }
}
