/*
 * Turns a list of users into rows for a list view, reusing recycled rows and filling each one from
 * the user at its position. One follow listener, set on the adapter, is bound into every row's
 * follow button, so each follow or unfollow started from the list reports to that same listener.
 */
package com.norratia.android.ui.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norratia.android.server.model.sdk.UserModel;
import com.norratia.android.ui.tasks.FollowUnfollowTask;
import com.norratia.android.ui.views.FollowUnfollowButton;

import sdk.ui.base.resources.StringResources;

import java.util.List;

/**
 * Rows of users (layout z_norratia_feed_follow_item): name, follower count, and a follow button
 * for a signed-in viewer who is not that user.
 */
public class UserListAdapter extends ArrayAdapter<UserModel> {
    /**
     * Null until setFollowUnfollowListener is called; each getView call passes the current value,
     * so a listener set later reaches only rows bound after that.
     */
    private FollowUnfollowTask.Listener followUnfollowListener;

    public UserListAdapter(Context context, int resource, List<UserModel> users) {
        super(context, resource, users);
    }

    public void setFollowUnfollowListener(FollowUnfollowTask.Listener listener) {
        this.followUnfollowListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is refilled rather than inflated again; every field is set below, so
        // nothing from the row's last user stays on screen.
        final View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(StringResources.getIdentifier("layout", "z_norratia_feed_follow_item"), parent, false);
        final UserModel user = getItem(position);
        ((TextView) row.findViewById(StringResources.getIdentifier("id", "username"))).setText(user.username);
        ((TextView) row.findViewById(StringResources.getIdentifier("id", "count")))
                .setText(StringResources.getString("norratiaFollowers", user.followers_count, user.followers_count));
        ((FollowUnfollowButton) row.findViewById(StringResources.getIdentifier("id", "followUnfollow"))).bind(user, followUnfollowListener);
        return row;
    }
}
