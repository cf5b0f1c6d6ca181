/*
 * Gets the user at /users/ plus the username passed through ApiClient.segment, and hands the
 * answer to the listener: the loaded model through onSuccess, the API's status through onFailure.
 */
package com.norratia.android.ui.tasks;

import com.norratia.android.server.ApiClient;
import com.norratia.android.server.model.sdk.StatusModel;
import com.norratia.android.server.model.sdk.UserModel;

/** Loads a user by name, as the signed-in user sees them. */
public final class UserProfileTask extends ApiTask<Void, UserModel> {
    public interface Listener {
        void onUserProfileLoaded(UserModel user);

        void onUserProfileFailure(StatusModel status);
    }

    private final Listener listener;
    private final String username;

    public UserProfileTask(Listener listener, String username) {
        this.listener = listener;
        this.username = username;
    }

    @Override
    protected UserModel call(Void... params) throws ApiClient.ApiException {
        return ApiClient.get("/users/" + ApiClient.segment(username), UserModel.class);
    }

    @Override
    protected void onSuccess(UserModel result) {
        listener.onUserProfileLoaded(result);
    }

    @Override
    protected void onFailure(StatusModel status) {
        listener.onUserProfileFailure(status);
    }
}
