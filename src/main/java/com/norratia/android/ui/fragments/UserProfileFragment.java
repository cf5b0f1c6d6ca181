/*
 * Shows a user's profile header and keeps its follower count in step with follow actions. A user
 * given at construction is shown as soon as the view exists; subclasses can call showUser later
 * instead. The fragment listens to its follow button's tasks: a success adjusts the count and
 * following state on the same UserModel and redraws the count, and a failure shows an alert.
 */
package com.norratia.android.ui.fragments;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norratia.android.server.model.sdk.StatusModel;
import com.norratia.android.server.model.sdk.UserModel;
import com.norratia.android.ui.dialogs.AlertDialogFragment;
import com.norratia.android.ui.tasks.FollowUnfollowTask;
import com.norratia.android.ui.views.FollowUnfollowButton;

import sdk.ui.base.fragments.ScreenContext;
import sdk.ui.base.resources.StringResources;

import java.util.Locale;

/**
 * A user's profile (layout z_norratia_header_profile_details): name, initial on a disc in the
 * user's profile colour, follower count, and a follow button for a signed-in viewer who is not
 * that user.
 */
public class UserProfileFragment extends ScreenContext implements FollowUnfollowTask.Listener {
    private UserModel user;

    public UserProfileFragment() {
        super();
    }

    public UserProfileFragment(UserModel user) {
        super();
        this.user = user;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(StringResources.getIdentifier("layout", "z_norratia_header_profile_details"), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (user != null) {
            showUser(user);
        }
    }

    /**
     * Looks a view up by its resource name; it works only while the content view exists.
     */
    protected final TextView textView(String id) {
        return (TextView) getContentView().findViewById(StringResources.getIdentifier("id", id));
    }

    /** Fills the profile with the user. */
    protected final void showUser(UserModel user) {
        // Kept so that follow results can update this same user object.
        this.user = user;
        textView("username").setText(user.username);
        final TextView letter = textView("profileLetter");
        letter.setVisibility(View.VISIBLE);
        letter.setText(user.username.substring(0, 1).toUpperCase(Locale.ENGLISH));
        int color = Color.parseColor("#bbbbbb");
        if (user.profile_color != null) {
            try {
                color = Color.parseColor(user.profile_color);
            } catch (IllegalArgumentException e) {
                // Unreadable: the grey stays.
            }
        }
        // mutate() gives this view its own copy of the background drawable's state, so the tint
        // does not spread to other views sharing that drawable; MULTIPLY colours the disc with the
        // chosen colour.
        letter.getBackground().mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        showFollowers();

        ((FollowUnfollowButton) textView("followUnfollow")).bind(user, this);
    }

    private void showFollowers() {
        textView("followersCount").setText(StringResources.getString("norratiaFollowers", user.followers_count, user.followers_count));
    }

    @Override
    public void onFollowUnfollowSuccess(FollowUnfollowTask task) {
        // The follow state guards the count. With 10 followers and not following, a FOLLOW success
        // makes the count 11 and sets following to true; a second FOLLOW success then changes
        // nothing, so the count is never raised twice.
        if (task.getAction() == FollowUnfollowTask.Action.FOLLOW && !user.is_user_following) {
            user.followers_count++;
            user.is_user_following = true;
        } else if (task.getAction() == FollowUnfollowTask.Action.UNFOLLOW && user.is_user_following) {
            user.followers_count--;
            user.is_user_following = false;
        }
        // The task can end after the view is destroyed; the model is still updated, and only the
        // redraw is skipped.
        if (getContentView() != null) {
            showFollowers();
        }
    }

    @Override
    public void onFollowUnfollowFailure(FollowUnfollowTask task, StatusModel status) {
        // With no host activity the screen is detached and no dialog can be shown, so the failure
        // is dropped.
        if (getHostActivity() != null) {
            new AlertDialogFragment()
                    .setTitle(StringResources.getString(task.getAction() == FollowUnfollowTask.Action.FOLLOW ? "norratiaErrorFollow" : "norratiaErrorUnfollow"))
                    .setMessage(StringResources.getString("norratiaCheckInternetConnection")).display(getHostActivity().getSupportFragmentManager(), null);
        }
    }
}
