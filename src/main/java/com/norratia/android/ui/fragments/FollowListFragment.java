package com.norratia.android.ui.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norratia.android.Norratia;
import com.norratia.android.server.model.sdk.NotificationDetailModel;
import com.norratia.android.server.model.sdk.NotificationModel;
import com.norratia.android.server.model.sdk.StatusModel;
import com.norratia.android.server.model.sdk.UserModel;
import com.norratia.android.ui.components.UserListAdapter;
import com.norratia.android.ui.dialogs.AlertDialogFragment;
import com.norratia.android.ui.tasks.FollowUnfollowTask;
import com.norratia.android.ui.tasks.NotificationDetailTask;
import com.norratia.android.ui.util.ViewUtils;
import com.norratia.android.ui.views.PullToRefreshGridView;

import sdk.ui.base.fragments.BaseActivity;
import sdk.ui.base.fragments.ScreenContext;
import sdk.ui.base.resources.StringResources;

import java.util.ArrayList;
import java.util.List;

public final class FollowListFragment extends ScreenContext implements NotificationDetailTask.Listener, FollowUnfollowTask.Listener,
        PullToRefreshGridView.PullToRefreshListener {
    /**
     * Needed before onCreateView; the no-argument constructor leaves it null, and the title and
     * first page read from it.
     */
    private NotificationDetailModel notificationDetail;
    private PullToRefreshGridView refreshList;
    private TextView errorView;
    private UserListAdapter followAdapter;
    private NotificationDetailTask followTask;
    private FrameLayout footerLayout;
    /**
     * Shared with followAdapter, so changes here show after notifyDataSetChanged.
     */
    private List<UserModel> userList = new ArrayList<UserModel>();
    /**
     * Guards the scroll listener so only one page request is in flight at a time.
     */
    private boolean loadingMore = false;
    /**
     * Once true, scrolling to the bottom asks for no more pages until a refresh resets it.
     */
    private boolean endReached = false;
    /**
     * Mirrors the last known next_page; a non-null value means another page exists and a footer
     * spinner is shown.
     */
    private String nextPage = null;

    /** Required constructor. Just use super. */
    public FollowListFragment() {
        super();
    }

    /**
     * Constructor.
     * 
     * @param notificationDetail
     *            The notificationDetail to show the users for
     */
    public FollowListFragment(NotificationDetailModel notificationDetail) {
        super();
        this.notificationDetail = notificationDetail;
    }

    /** Load the next page of users into the list. */
    private void loadUsers() {
        // An empty list means the first page, which arrives embedded in notificationDetail and
        // needs no network call.
        if (userList.size() == 0) {
            // We're loading the first page of data. The first page comes with
            // the notification_detail page from the API.
            userList.addAll(notificationDetail.user_list.user_list);
            if (notificationDetail.next_page != null) {
                final BaseActivity activity = getHostActivity();
                footerLayout = new FrameLayout(activity);
                footerLayout.setLayoutParams(new ListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                footerLayout.setPadding(0, StringResources.getDimension("norratiaFollowListPadding"), 0, StringResources.getDimension("norratiaFollowListPadding"));
                ViewUtils.showSpinner(footerLayout);
                refreshList.addFooterView(footerLayout);
                refreshList.setRefreshable(false);
                loadingMore = true;
                // Cancels a request left over from before a refresh so two never run against the
                // same list.
                if (followTask != null) {
                    followTask.cancel(true);
                }
                nextPage = notificationDetail.next_page;
                // The request for the next page is sent with the notification id, the USER type and
                // the next-page token.
                followTask = new NotificationDetailTask(this, notificationDetail.id, NotificationModel.Action.Type.USER, nextPage);
                followTask.execute();
            } else {
                // There is only one page of follows...
                endReached = true;
                refreshList.setRefreshable(true);
            }
        } else {
            // Add the footer again if there are more pages to load.
            if (nextPage != null) {
                final BaseActivity activity = getHostActivity();
                footerLayout = new FrameLayout(activity);
                footerLayout.setLayoutParams(new ListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                footerLayout.setPadding(0, StringResources.getDimension("norratiaFollowListPadding"), 0, StringResources.getDimension("norratiaFollowListPadding"));
                ViewUtils.showSpinner(footerLayout);
                refreshList.addFooterView(footerLayout);
            }
            // Later pages leave the list refreshable and only redraw it.
            refreshList.setRefreshable(true);
            followAdapter.notifyDataSetChanged();
        }
    }

    /** Set up the initial configuration of the list view. */
    private void setupListView() {
        // The adapter wraps userList, so it must be rebuilt when setupListView runs again after a
        // refresh.
        followAdapter = new UserListAdapter(getHostActivity(), 0, userList);
        followAdapter.setFollowUnfollowListener(this);
        refreshList.setAdapter(followAdapter);

        // When the user scrolls to the bottom of the list, load the next page.
        refreshList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is visible; loadingMore is set before the request so
                // repeated scroll events cannot start duplicates.
                if (!loadingMore && (firstVisibleItem + visibleItemCount == totalItemCount) && !endReached) {
                    loadingMore = true;
                    // Kept in followTask, so a refresh or cleanUp cancels it.
                    followTask = new NotificationDetailTask(FollowListFragment.this, notificationDetail.id, NotificationModel.Action.Type.USER, nextPage);
                    followTask.execute();
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });

        // Register to listen to the pull down to refresh action
        refreshList.setPullToRefreshListener(this);

        // set the amount that we can pull down to refresh the list
        refreshList.setMaxPullDistance(StringResources.getDimension("norratiaRefreshMaxOverscroll"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View layout = inflater.inflate(StringResources.getIdentifier("layout", "z_norratia_fragment_list"), container, false);

        // Set the title text
        ViewUtils.setTitle(layout, this.notificationDetail.header_text);

        refreshList = (PullToRefreshGridView) layout.findViewById(StringResources.getIdentifier("id", "list"));
        // loadUsers fills userList before setupListView builds the adapter, so the first page is
        // present from the start.
        loadUsers();
        setupListView();
        return layout;
    }

    /**
     * Callback method.
     * 
     * @param status
     *            The reason for the failure.
     */
    @Override
    public void onNotificationDetailFailure(StatusModel status) {
        Norratia.Logger.info("There was a problem loading the follow list page.");
        if (status != null) {
            Norratia.Logger.info("  Status " + status.status_code + ": " + status.status_reason);
        }
        // Any failure stops paging; only a pull-to-refresh clears endReached and tries again.
        endReached = true;
        // Both footers are removed first so at most one error row shows, even if the failure
        // repeats.
        refreshList.removeFooterView(footerLayout);
        refreshList.removeFooterView(errorView);
        refreshList.setRefreshable(true);

        // show to the user that the get list failed
        errorView = new TextView(getHostActivity());
        errorView.setLayoutParams(new ListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        errorView.setPadding(StringResources.getDimension("norratiaWatchPadding"), StringResources.getDimension("norratiaWatchPadding"),
                StringResources.getDimension("norratiaWatchPadding"), StringResources.getDimension("norratiaWatchPadding"));
        errorView.setGravity(Gravity.CENTER);
        errorView.setText(StringResources.getString("norratiaErrorRetrievingUserList"));
        errorView.setTextColor(Color.BLACK);
        refreshList.addFooterView(errorView);
    }

    /**
     * Callback method.
     * 
     * @param nextPage
     *            The loaded notification detail page.
     */
    @Override
    public void onNotificationDetailSuccess(NotificationDetailTask task, NotificationDetailModel nextPage) {
        // Adds the page's users and redraws before the flags change.
        userList.addAll(nextPage.user_list.user_list);
        followAdapter.notifyDataSetChanged();
        loadingMore = false;
        // A null next_page marks the last page, so its spinner footer goes away.
        if (nextPage.next_page == null) {
            endReached = true;
            refreshList.removeFooterView(footerLayout);
        }
        this.nextPage = nextPage.next_page;

        refreshList.setRefreshable(true);
    }

    @Override
    public void cleanUp() {
        super.cleanUp();
        // Clean up network connection
        if (followTask != null) {
            followTask.cancel(true);
        }
    }

    @Override
    public void onFollowUnfollowFailure(FollowUnfollowTask task, StatusModel status) {
        String message;
        if (task.getAction() == FollowUnfollowTask.Action.FOLLOW) {
            message = StringResources.getString("norratiaErrorFollow");
        } else {
            message = StringResources.getString("norratiaErrorUnfollow");
        }
        new AlertDialogFragment().setTitle(message).setMessage(StringResources.getString("norratiaCheckInternetConnection")).display(getHostActivity().getSupportFragmentManager(), null);
    }

    @Override
    public void onFollowUnfollowSuccess(FollowUnfollowTask task) {
        final UserModel userModel = task.getUser();
        if (userModel != null) {
            // Increment or decrement followers count
            switch (task.getAction()) {
            case FOLLOW:
                // The flag checks keep a repeated callback from counting a follow or unfollow
                // twice.
                if (!userModel.is_user_following) {
                    userModel.followers_count++;
                    userModel.is_user_following = true;
                }
                break;
            case UNFOLLOW:
                if (userModel.is_user_following) {
                    userModel.followers_count--;
                    userModel.is_user_following = false;
                }
                break;
            default:
                break;
            }

            // Find the user among the visible items and update the UI of
            // that item
            int firstVisibleItem = refreshList.getFirstVisiblePosition();
            int lastVisibleItem = refreshList.getLastVisiblePosition();
            // Only visible rows are redrawn, matched by identity to the changed user; rows off
            // screen pick up the new counts when rebound.
            for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                if (userModel == refreshList.getItemAtPosition(i)) {
                    // getChildAt takes an index among visible children, hence the offset by the
                    // first visible position.
                    View view = refreshList.getChildAt(i - firstVisibleItem);
                    refreshList.getAdapter().getView(i, view, refreshList);
                }
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshGridView listView) {
        // we are currently refreshing, so we can't do it again, until we are
        // done refreshing
        refreshList.setRefreshable(false);

        // clear out all the users
        userList.clear();
        followAdapter.notifyDataSetChanged();

        // we want to load all the pages of the users again from scratch
        endReached = false;

        // just in case...
        refreshList.removeFooterView(footerLayout);
        refreshList.removeFooterView(errorView);

        // The adapter and listeners are rebuilt before loading so the new data goes to a fresh
        // adapter. The scroll listener fires as it is set, on the empty list, so it is held off
        // until loadUsers has asked for the first pages.
        loadingMore = true;
        setupListView();
        loadUsers();
    }
}
