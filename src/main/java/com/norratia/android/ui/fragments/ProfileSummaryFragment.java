/*
 * Looks a user up by name and shows the profile once it arrives. The view is built empty, and a
 * spinner covers it while UserProfileTask runs. On success the user is handed to showUser; on
 * failure the name field shows an error instead.
 */
package com.norratia.android.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.norratia.android.server.model.sdk.StatusModel;
import com.norratia.android.server.model.sdk.UserModel;
import com.norratia.android.ui.tasks.UserProfileTask;
import com.norratia.android.ui.util.ViewUtils;

import sdk.ui.base.resources.StringResources;

/**
 * The profile of a user known by name: loaded from the API, then shown as UserProfileFragment
 * shows it.
 */
public class ProfileSummaryFragment extends UserProfileFragment implements UserProfileTask.Listener {
    private String username;
    private UserProfileTask task;

    public ProfileSummaryFragment() {
        super();
    }

    public ProfileSummaryFragment(String username) {
        super();
        this.username = username;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The parent's onViewCreated shows nothing here, since no user was given at construction.
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.showSpinner((ViewGroup) view);
        task = new UserProfileTask(this, username);
        task.execute();
    }

    @Override
    public void onUserProfileLoaded(UserModel user) {
        ViewUtils.hideSpinner((ViewGroup) getContentView());
        showUser(user);
    }

    @Override
    public void onUserProfileFailure(StatusModel status) {
        ViewUtils.hideSpinner((ViewGroup) getContentView());
        textView("username").setText(StringResources.getString("norratiaErrorRetrievingUserInfo"));
    }

    @Override
    public void cleanUp() {
        super.cleanUp();
        // Cancelling stops the task from calling back into a screen that is being torn down; task
        // is null if the view was never created.
        if (task != null) {
            task.cancel(true);
        }
    }
}
