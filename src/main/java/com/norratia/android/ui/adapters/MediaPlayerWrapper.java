package com.norratia.android.ui.adapters;

import android.media.MediaPlayer;

import com.norratia.android.Norratia;

import java.io.IOException;

/**
 * The player as the video screen and its controls use it: it keeps the player's state, so that
 * calls the player would refuse in its current state (before it is prepared, after an error) are
 * answered safely instead.
 */
public class MediaPlayerWrapper {
    private final MediaPlayer player;
    /**
     * prepared is true only from onPrepared until reset, release or an error, and the calls below
     * check it before touching the player.
     */
    private boolean prepared;
    private boolean completed;
    private int bufferPercent;

    public MediaPlayerWrapper(MediaPlayer player) {
        this.player = player;
    }

    public void setSource(String url) throws IOException {
        player.setDataSource(url);
    }

    /** Prepares the source in the background; the player's prepared listener hears when it is done. */
    public void prepare() {
        player.prepareAsync();
    }

    public void onPrepared() {
        prepared = true;
        completed = false;
    }

    public void onCompleted() {
        completed = true;
    }

    public void onSeekDone() {
        completed = false;
    }

    /** The player failed: it can no longer play, and the error is taken as handled. */
    public boolean handleError(int what) {
        Norratia.Logger.warn("Media player error " + what);
        prepared = false;
        // When returned from the player's error listener, true keeps the player from also calling
        // its completion listener.
        return true;
    }

    public void setBufferProgress(int percent) {
        // The percent from the player's buffering listener, from 0 to 100.
        bufferPercent = percent;
    }

    public int getBufferPercentage() {
        return bufferPercent;
    }

    public void start() {
        if (prepared) {
            if (completed) {
                // A video that has finished starts over from 0.
                player.seekTo(0);
                completed = false;
            }
            player.start();
        }
    }

    public void pause() {
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public void seekTo(int position) {
        if (prepared) {
            player.seekTo(position);
        }
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        // Gives 0 until the video is prepared, so the controls can ask at any time.
        return prepared ? player.getDuration() : 0;
    }

    public void reset() {
        prepared = false;
        completed = false;
        bufferPercent = 0;
        // After reset, setSource and prepare must run again before anything plays.
        player.reset();
    }

    public void release() {
        prepared = false;
        // After release, the player can't be used again; only a new wrapper can play.
        player.release();
    }
}
