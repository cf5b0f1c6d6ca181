/*
 * Keeps the controls in step with a MediaPlayerWrapper through a main-thread Handler that takes
 * two messages: HIDE hides the view, and PROGRESS redraws position, buffer and times, then repeats
 * every second while the view is visible and the player plays. Calling show starts both afresh,
 * restarting the one-second loop and the hide countdown. The seek bar runs from 0 to 1000, a scale
 * shared by setProgress and the seek listener. The child controls are found in onFinishInflate, so
 * setEnabled, setListeners and the title and fullscreen methods need the layout inflated first.
 */
package com.norratia.android.ui.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norratia.android.ui.adapters.MediaPlayerWrapper;

import sdk.ui.base.resources.StringResources;

import java.util.Locale;

/**
 * The video's controls over the video (layout z_norratia_media_controller): title, play/pause,
 * previous and next, progress with buffering, times, and fullscreen. Shown, they hide again after
 * a few seconds of playback.
 */
public class MediaControllerView extends FrameLayout {
    /** Hears when the controls toggle fullscreen. */
    public interface FullscreenListener {
        void onFullscreenChanged(boolean fullscreen);
    }

    /**
     * Message codes for the handler; SHOW_TIME is the delay in milliseconds before HIDE.
     */
    private static final int HIDE = 1;
    private static final int PROGRESS = 2;
    private static final int SHOW_TIME = 3000;

    private MediaPlayerWrapper player;
    private FullscreenListener fullscreenListener;
    private boolean fullscreen;
    private View titleBar;
    private TextView titleText;
    private ImageButton pauseButton;
    private ImageButton prevButton;
    private ImageButton nextButton;
    private ImageButton fullscreenButton;
    private SeekBar progress;
    private TextView currentTime;
    private TextView endTime;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            if (message.what == HIDE) {
                setVisibility(View.GONE);
            } else if (message.what == PROGRESS) {
                setProgress();
                // The loop ends once the view is hidden or the player is paused or absent; only
                // show starts it again.
                if (getVisibility() == View.VISIBLE && player != null && player.isPlaying()) {
                    sendEmptyMessageDelayed(PROGRESS, 1000);
                }
            }
        }
    };

    public MediaControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private View child(String id) {
        return findViewById(StringResources.getIdentifier("id", id));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleBar = child("title_bar");
        titleText = (TextView) child("title_text");
        pauseButton = (ImageButton) child("pauseButton");
        prevButton = (ImageButton) child("prevButton");
        nextButton = (ImageButton) child("nextButton");
        fullscreenButton = (ImageButton) child("fullscreenButton");
        progress = (SeekBar) child("mediacontroller_progress");
        currentTime = (TextView) child("time_current");
        endTime = (TextView) child("time");
        // Thousandths of the duration: with 240000 ms, a bar value of 250 means 60000 ms.
        progress.setMax(1000);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player != null) {
                    if (player.isPlaying()) {
                        player.pause();
                    } else {
                        player.start();
                    }
                }
                // Refreshes the icon and the timers; after a pause no HIDE is queued, so the
                // controls stay up.
                show();
            }
        });
        progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                if (fromUser && player != null) {
                    // The long product prevents overflow: 2400000 ms times 1000 is beyond the int
                    // range.
                    player.seekTo((int) ((long) player.getDuration() * value / 1000));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Dropping HIDE keeps the controls up while dragging; onStopTrackingTouch queues
                // it again through show.
                handler.removeMessages(HIDE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                show();
            }
        });
    }

    public void setMediaPlayer(MediaPlayerWrapper player) {
        this.player = player;
        updatePausePlay();
    }

    public void setFullscreenListener(FullscreenListener listener) {
        this.fullscreenListener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The controls are null until onFinishInflate has run.
        for (View control : new View[] { pauseButton, prevButton, nextButton, fullscreenButton, progress }) {
            control.setEnabled(enabled);
        }
    }

    /** Previous and next show only with their listeners. */
    public void setListeners(View.OnClickListener previous, View.OnClickListener next, View.OnClickListener toggleFullscreen) {
        prevButton.setOnClickListener(previous);
        // GONE takes the button out of the layout instead of leaving an empty space.
        prevButton.setVisibility(previous == null ? View.GONE : View.VISIBLE);
        nextButton.setOnClickListener(next);
        nextButton.setVisibility(next == null ? View.GONE : View.VISIBLE);
        fullscreenButton.setOnClickListener(toggleFullscreen);
    }

    public void setVideoTitle(String title) {
        titleText.setText(title);
    }

    /** The title shows over the video only when asked to, as in fullscreen. */
    public void setIncludeTitle(boolean includeTitle) {
        titleBar.setVisibility(includeTitle ? View.VISIBLE : View.GONE);
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public void doToggleFullscreen() {
        // The flag flips before the icon and the listener change, so the listener gets the new
        // state; while fullscreen, the icon shows the unfullscreen picture.
        fullscreen = !fullscreen;
        fullscreenButton.setImageResource(StringResources.getIdentifier("drawable",
                fullscreen ? "norratia_player_unfullscreen_icon" : "norratia_player_fullscreen_icon"));
        if (fullscreenListener != null) {
            fullscreenListener.onFullscreenChanged(fullscreen);
        }
    }

    /** Shows the player's position, length and how much is buffered. */
    public void setProgress() {
        if (player == null) {
            return;
        }
        final int position = player.getCurrentPosition();
        final int duration = player.getDuration();
        // A duration of zero or less yields 0 instead of dividing by it; otherwise position 90000
        // of 240000 gives 375.
        progress.setProgress(duration > 0 ? (int) (1000L * position / duration) : 0);
        // The buffer percentage, 0 to 100, is scaled to the bar's 1000: 45 gives 450.
        progress.setSecondaryProgress(player.getBufferPercentage() * 10);
        currentTime.setText(time(position));
        endTime.setText(time(duration));
    }

    private static String time(int milliseconds) {
        // Seconds are truncated and minutes are not wrapped into hours: 3725000 ms gives 62:05.
        final int seconds = milliseconds / 1000;
        return String.format(Locale.ENGLISH, "%d:%02d", seconds / 60, seconds % 60);
    }

    public void updatePausePlay() {
        final boolean playing = player != null && player.isPlaying();
        pauseButton.setImageResource(StringResources.getIdentifier("drawable", playing ? "norratia_player_pause_icon" : "norratia_player_play_icon"));
    }

    /** Shows the controls over the video; while playing, they hide again after a few seconds. */
    public void show() {
        // Draws the controls above their siblings in the parent.
        bringToFront();
        setVisibility(View.VISIBLE);
        updatePausePlay();
        // Removing before sending keeps a single progress loop, however often show is called.
        handler.removeMessages(PROGRESS);
        handler.sendEmptyMessage(PROGRESS);
        // Any old countdown is dropped, and a new one is queued only while playing, so paused
        // controls stay shown.
        handler.removeMessages(HIDE);
        if (player != null && player.isPlaying()) {
            handler.sendEmptyMessageDelayed(HIDE, SHOW_TIME);
        }
    }

    public void removeHandlerMessages() {
        // A null token removes every pending message and callback of this handler, both HIDE and
        // PROGRESS.
        handler.removeCallbacksAndMessages(null);
    }
}
