package com.norratia.android.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ToggleButton;

import com.norratia.android.auth.Session;
import com.norratia.android.auth.SessionManager;
import com.norratia.android.server.model.sdk.StatusModel;
import com.norratia.android.server.model.sdk.UserModel;
import com.norratia.android.ui.tasks.FollowUnfollowTask;

/**
 * Follows or unfollows its user when clicked. Checked means "not following yet", so a click on a
 * checked button follows. The state changes only when the API has answered, after the listener
 * has heard of it.
 */
public class FollowUnfollowButton extends ToggleButton implements FollowUnfollowTask.Listener {
    private UserModel user;
    private FollowUnfollowTask.Listener listener;

    public FollowUnfollowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stays disabled until the task answers, so a second click cannot start another
                // task for the same user.
                setEnabled(false);
                // user must have been set through bind or setUser before the first click.
                new FollowUnfollowTask(FollowUnfollowButton.this, user, isChecked() ? FollowUnfollowTask.Action.FOLLOW
                        : FollowUnfollowTask.Action.UNFOLLOW).execute();
            }
        });
    }

    /**
     * Shows the button, in the user's state and telling the listener, to a signed-in viewer who is
     * not that user; hides it from anyone else.
     */
    public void bind(UserModel user, FollowUnfollowTask.Listener listener) {
        final Session session = SessionManager.getSession(SessionManager.Provider.NORRATIA);
        // Hides the button on the viewer's own profile and from anyone who is not signed in.
        if (session.isSignedIn() && !session.getUsername().equals(user.username)) {
            setVisibility(View.VISIBLE);
            // Checked is the inverse of following, so a user who is already followed shows
            // unchecked.
            setChecked(!user.is_user_following);
            setUser(user);
            setFollowUnfollowTaskListener(listener);
        } else {
            // A hidden button keeps the user and listener it had before.
            setVisibility(View.GONE);
        }
    }

    public void setUser(UserModel user) {
        this.user = user;
    }

    public void setFollowUnfollowTaskListener(FollowUnfollowTask.Listener listener) {
        this.listener = listener;
    }

    /** A click does not flip the state; the API's answer does. */
    @Override
    public void toggle() {
    }

    @Override
    public void onFollowUnfollowSuccess(FollowUnfollowTask task) {
        setEnabled(true);
        // The listener runs before setChecked, so it can still read the old checked state.
        if (listener != null) {
            listener.onFollowUnfollowSuccess(task);
        }
        // After an unfollow the button is checked again and offers to follow; after a follow it is
        // unchecked.
        setChecked(task.getAction() == FollowUnfollowTask.Action.UNFOLLOW);
    }

    @Override
    public void onFollowUnfollowFailure(FollowUnfollowTask task, StatusModel status) {
        // A failure leaves the state unchanged, so the button still offers the same action.
        setEnabled(true);
        if (listener != null) {
            listener.onFollowUnfollowFailure(task, status);
        }
    }
}
