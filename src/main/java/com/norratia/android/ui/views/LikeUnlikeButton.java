/*
 * A click disables the button and starts a LikeUnlikeTask whose action follows the video's
 * is_liked flag, and toggle does nothing, so the checked state never moves on its own. When the
 * task reports back, the button is enabled again; on success it redraws from the video model
 * before passing the news on.
 */
package com.norratia.android.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ToggleButton;

import com.norratia.android.server.model.sdk.VideoModel;
import com.norratia.android.ui.tasks.LikeUnlikeTask;
import com.norratia.android.ui.util.NumberFormatter;

/**
 * Likes or unlikes its video when clicked, showing the like count; checked means liked. The state
 * and count change only when the API has answered.
 */
public class LikeUnlikeButton extends ToggleButton implements LikeUnlikeTask.Listener {
    private VideoModel video;
    private LikeUnlikeTask.Listener listener;

    public LikeUnlikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setEnabled(false);
                // Reads video, so setVideo must have been called before the first click.
                new LikeUnlikeTask(LikeUnlikeButton.this, video, video.is_liked ? LikeUnlikeTask.Action.UNLIKE : LikeUnlikeTask.Action.LIKE).execute();
            }
        });
    }

    public void setVideo(VideoModel video) {
        this.video = video;
        showVideo();
    }

    public void setLikeUnlikeTaskListener(LikeUnlikeTask.Listener listener) {
        this.listener = listener;
    }

    private void showVideo() {
        final String count = NumberFormatter.format(video.like_count);
        // The on and off texts both hold the count, so checking changes only the look, not the
        // text.
        setTextOn(count);
        setTextOff(count);
        setChecked(video.is_liked);
        setText(count);
    }

    /** A click does not flip the state; the API's answer does. */
    @Override
    public void toggle() {
    }

    @Override
    public void onCountsChanged() {
        setEnabled(true);
        // Redraws from the model's like_count and is_liked, so it shows whatever the video holds
        // when the task ends.
        showVideo();
        if (listener != null) {
            listener.onCountsChanged();
        }
    }

    @Override
    public void onLikeUnlikeFailure(LikeUnlikeTask task) {
        setEnabled(true);
        if (listener != null) {
            listener.onLikeUnlikeFailure(task);
        }
    }
}
