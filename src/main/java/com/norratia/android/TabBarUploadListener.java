package com.norratia.android;

import com.norratia.android.server.model.sdk.ShareModel;

import java.util.List;

/** Hears the events of a shared video's upload, each naming the video. */
public interface TabBarUploadListener {
    void receivedVideoId(String videoId, String url);

    /**
     * The services the video may be posted to, with its URLs.
     */
    void shareTo(List<ShareModel> shareServices, String url, String thumbUrl);

    /** @param status 0 for an upload that begins */
    void uploadStarted(String videoId, int status);

    /** @param progress The share of the file sent, from 0 to 1 */
    void uploadProgressed(String videoId, float progress);

    void uploadFinished(String videoId);

    /**
     * Hears the end of an upload whether it failed or not; success tells which.
     */
    void uploaderDone(String videoId, boolean success);

    void videoUploadStarted(String videoId);

    void videoUploadFinished(String videoId);

    void voiceUploadStarted(String videoId);

    void voiceUploadFinished(String videoId);
}
