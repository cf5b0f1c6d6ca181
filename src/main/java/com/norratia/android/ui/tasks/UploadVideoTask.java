/*
 * Reports the start at zero on the main thread, uploads the file on the worker thread while
 * turning each progress callback into a published fraction, and then reports the end with a
 * success flag. AsyncTask runs onPreExecute, onProgressUpdate and onPostExecute on the main
 * thread, so every registry call happens there.
 */
package com.norratia.android.ui.tasks;

import android.os.AsyncTask;

import com.norratia.android.Norratia;
import com.norratia.android.UploadListenerRegistry;
import com.norratia.android.core.ShareVideo;
import com.norratia.android.server.ApiClient;

/**
 * Uploads a shared video's file to the API as the signed-in user, telling the upload listeners
 * when it starts, how far it has got, and how it ended.
 */
public final class UploadVideoTask extends AsyncTask<Void, Float, Boolean> {
    private final ShareVideo video;

    public UploadVideoTask(ShareVideo video) {
        this.video = video;
    }

    @Override
    protected void onPreExecute() {
        UploadListenerRegistry.uploadStarted(video.videoId, 0);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // The callback runs on the worker thread; publishProgress hands each share on to
            // onProgressUpdate.
            ApiClient.upload("/uploads/" + ApiClient.segment(video.videoId), video.file, new ApiClient.Progress() {
                @Override
                public void sent(float share) {
                    publishProgress(share);
                }
            });
            return true;
        } catch (ApiClient.ApiException e) {
            Norratia.Logger.warn("The upload of " + video.videoId + " failed: " + e.status.status_code + " " + e.status.status_reason);
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(Float... progress) {
        UploadListenerRegistry.uploadProgressed(video.videoId, progress[0]);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // uploadFinished comes only after success; uploaderDone follows either way, carrying the
        // flag.
        if (success) {
            UploadListenerRegistry.uploadFinished(video.videoId);
        }
        UploadListenerRegistry.uploaderDone(video.videoId, success);
    }
}
