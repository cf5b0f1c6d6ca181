/*
 * Follows or unfollows a user by name through one path, /users/{username}/follow: POST follows and
 * DELETE unfollows. The task passes itself to the listener on both outcomes, so the listener reads
 * the action and the user from it.
 */
package com.norratia.android.ui.tasks;

import com.norratia.android.server.ApiClient;
import com.norratia.android.server.model.sdk.StatusModel;
import com.norratia.android.server.model.sdk.UserModel;

/** Follows or unfollows a user as the signed-in user. */
public final class FollowUnfollowTask extends ApiTask<Void, Void> {
    public enum Action {
        FOLLOW, UNFOLLOW
    }

    public interface Listener {
        void onFollowUnfollowSuccess(FollowUnfollowTask task);

        void onFollowUnfollowFailure(FollowUnfollowTask task, StatusModel status);
    }

    private final Listener listener;
    private final UserModel user;
    private final Action action;

    public FollowUnfollowTask(Listener listener, UserModel user, Action action) {
        this.listener = listener;
        this.user = user;
        this.action = action;
    }

    public Action getAction() {
        return action;
    }

    public UserModel getUser() {
        return user;
    }

    @Override
    protected Void call(Void... params) throws ApiClient.ApiException {
        final String path = "/users/" + ApiClient.segment(user.username) + "/follow";
        // Only FOLLOW posts; any other action, which means UNFOLLOW, deletes.
        return action == Action.FOLLOW ? ApiClient.post(path, Void.class) : ApiClient.delete(path, Void.class);
    }

    @Override
    protected void onSuccess(Void result) {
        // The answer body is discarded; the listener must update its own follow state.
        listener.onFollowUnfollowSuccess(this);
    }

    @Override
    protected void onFailure(StatusModel status) {
        listener.onFollowUnfollowFailure(this, status);
    }
}
