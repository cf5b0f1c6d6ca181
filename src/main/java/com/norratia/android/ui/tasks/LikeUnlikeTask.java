/*
 * Likes or unlikes a video through /videos/{id}/like, with POST to like and DELETE to unlike, then
 * copies the answer's like count and liked flag onto the caller's VideoModel. The listener then
 * hears only that the counts changed, or gets the task on failure so it can read which action
 * failed.
 */
package com.norratia.android.ui.tasks;

import com.norratia.android.server.ApiClient;
import com.norratia.android.server.model.sdk.StatusModel;
import com.norratia.android.server.model.sdk.VideoModel;

/** Likes or unlikes a video as the signed-in user; on success the video takes the API's counts. */
public final class LikeUnlikeTask extends ApiTask<Void, VideoModel> {
    public enum Action {
        LIKE, UNLIKE
    }

    public interface Listener {
        void onLikeUnlikeFailure(LikeUnlikeTask task);

        /** The video's like count and state have changed. */
        void onCountsChanged();
    }

    private final Listener listener;
    private final VideoModel video;
    private final Action action;

    public LikeUnlikeTask(Listener listener, VideoModel video, Action action) {
        this.listener = listener;
        this.video = video;
        this.action = action;
    }

    public Action getAction() {
        return action;
    }

    @Override
    protected VideoModel call(Void... params) throws ApiClient.ApiException {
        final String path = "/videos/" + ApiClient.segment(video.video_id) + "/like";
        return action == Action.LIKE ? ApiClient.post(path, VideoModel.class) : ApiClient.delete(path, VideoModel.class);
    }

    @Override
    protected void onSuccess(VideoModel answer) {
        // Only these two fields are copied; the rest of the caller's video stays as it was, and
        // every holder of that same object sees the new counts.
        video.like_count = answer.like_count;
        video.is_liked = answer.is_liked;
        listener.onCountsChanged();
    }

    @Override
    protected void onFailure(StatusModel status) {
        listener.onLikeUnlikeFailure(this);
    }
}
