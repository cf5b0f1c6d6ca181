package com.norratia.android.core;

import java.io.File;

/** A video the game recorded and hands over to share: its id and its file. */
public final class ShareVideo {
    public final String videoId;
    public final File file;

    /**
     * Nothing is checked: a null id or file is stored as given.
     */
    public ShareVideo(String videoId, File file) {
        this.videoId = videoId;
        this.file = file;
    }
}
