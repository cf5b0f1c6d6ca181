package com.norratia.android.ui.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norratia.android.Norratia;
import com.norratia.android.server.model.sdk.NotificationDetailModel;
import com.norratia.android.server.model.sdk.NotificationModel;
import com.norratia.android.server.model.sdk.StatusModel;
import com.norratia.android.ui.components.NotificationListAdapter;
import com.norratia.android.ui.tasks.ClearBadgesTask;
import com.norratia.android.ui.tasks.MarkReadTask;
import com.norratia.android.ui.tasks.NotificationDetailTask;
import com.norratia.android.ui.tasks.NotificationListTask;
import com.norratia.android.ui.util.ViewUtils;
import com.norratia.android.ui.views.PullToRefreshGridView;

import sdk.ui.base.fragments.BaseActivity;
import sdk.ui.base.fragments.ScreenContext;
import sdk.ui.base.resources.StringResources;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that shows the notification list page.
 */
public final class NotificationListFragment extends ScreenContext implements ClearBadgesTask.Listener, NotificationDetailTask.Listener,
        MarkReadTask.Listener, NotificationListTask.Listener, PullToRefreshGridView.PullToRefreshListener {
    private PullToRefreshGridView refreshList;
    private TextView errorView;
    private NotificationListAdapter notificationAdapter;
    private NotificationListTask loadTask;
    private FrameLayout footerLayout;
    /**
     * Filled in place by NotificationListTask and shown through notificationAdapter.
     */
    private List<NotificationModel> notificationList = new ArrayList<NotificationModel>();
    private boolean loadingMore = false;
    private boolean endReached = false;
    private String nextPage = null;

    /** Load the next page of notifications. */
    private void loadNotifications() {
        // A first load (the list empty) restarts paging, even after a failed one.
        if (notificationList.size() == 0) {
            endReached = false;
        }
        // A footer spinner is added whenever more pages may exist, including the first load.
        if (!endReached) {
            // Add the footer view (to show the spinner on the bottom of the
            // list)
            footerLayout = new FrameLayout(getHostActivity());
            footerLayout.setLayoutParams(new ListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            footerLayout.setPadding(0, StringResources.dpToPx(16, getHostActivity()), 0, StringResources.dpToPx(16, getHostActivity()));
            ViewUtils.showSpinner(footerLayout);
            refreshList.addFooterView(footerLayout);
        }
        // An empty list means a first load or refresh, so paging restarts with no next-page token.
        if (notificationList.size() == 0) {
            // we are currently loading notification, so we can't do it again,
            // until we are done loading
            refreshList.setRefreshable(false);
            loadingMore = true;
            if (loadTask != null) {
                loadTask.cancel(true);
            }
            // A null token asks the server for the first page.
            nextPage = null;
            loadTask = new NotificationListTask(notificationList, this, nextPage);
            // The badge count is cleared only on a first load or refresh, not on later pages.
            loadTask.execute();

            // Clear the notification badges
            new ClearBadgesTask(this).execute();
        } else {
            // Lists that already hold data are only redrawn; the next page comes from the scroll
            // listener.
            refreshList.setRefreshable(true);
            notificationAdapter.notifyDataSetChanged();
        }
    }

    /** Set up the initial configuration of the list view. */
    private void setupListView() {
        // The adapter wraps notificationList directly, so tasks that append to it show up after
        // notifyDataSetChanged.
        notificationAdapter = new NotificationListAdapter(getHostActivity(), 0, this.notificationList);
        refreshList.setAdapter(notificationAdapter);

        // Initialize listeners for clicks and things
        refreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read from the adapter, not the list, so header and footer positions
                // can yield null.
                final NotificationModel notification = (NotificationModel) parent.getAdapter().getItem(position);
                // Mark it as read.
                if (notification != null && notification.id != null) {
                    new MarkReadTask(NotificationListFragment.this, notification).execute();
                }
                // A detail page is opened only when the notification carries an action type, which
                // decides which screen follows.
                if (null != notification && null != notification.id && null != notification.action && null != notification.action.action_type) {
                    // Add spinner
                    ViewUtils.showSpinner((ViewGroup) getContentView());
                    // Show new page
                    new NotificationDetailTask(NotificationListFragment.this, notification.id, notification.action.action_type).execute();
                }
            }
        });

        // When the user scrolls to the bottom of the list, load the next page.
        refreshList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is visible; loadingMore is set before starting the task
                // so scroll events cannot start duplicates.
                if (!loadingMore && firstVisibleItem + visibleItemCount == totalItemCount && !endReached) {
                    loadingMore = true;
                    // Kept in loadTask, so a refresh or cleanUp cancels it.
                    loadTask = new NotificationListTask(notificationList, NotificationListFragment.this, nextPage);
                    loadTask.execute();
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });

        // listener for refresh pull
        refreshList.setPullToRefreshListener(this);

        // set the amount that we can pull down to refresh the list
        refreshList.setMaxPullDistance(StringResources.getDimension("norratiaRefreshMaxOverscroll"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View layout = inflater.inflate(StringResources.getIdentifier("layout", "z_norratia_fragment_list"), container, false);

        // Set the title text
        ViewUtils.setTitle(layout, StringResources.getString("norratiaNotifications"));

        // The list view must exist before loadNotifications adds footers to it.
        refreshList = (PullToRefreshGridView) layout.findViewById(StringResources.getIdentifier("id", "list"));
        // Load the initial notifications list page.
        loadNotifications();

        // Set up the list view
        setupListView();

        return layout;
    }

    /**
     * Callback for failure to mark a notification as read
     * 
     * @param status
     *            The status details of the failure.
     */
    @Override
    public void onMarkReadFailure(StatusModel status) {
        Norratia.Logger.warn("Error marking notification as read.");
        if (status != null) {
            Norratia.Logger.warn("  status: " + status.status_code + ", reason: " + status.status_reason);
        }
    }

    /**
     * Callback for failure to clear the badge count on the list
     * 
     * @param status
     *            The details of the failure.
     */
    @Override
    public void onClearBadgesFailure(StatusModel status) {
        // The status is logged as JSON; a null status is logged as null.
        Norratia.Logger.info("onClearBadgesFailure(" + (status != null ? new Gson().toJson(status) : null) + ")");
    }

    /**
     * Callback for failure to download the next page of the notification list.
     * 
     * @param status
     *            The details of error of the failure
     */
    @Override
    public void onNotificationListFailure(StatusModel status) {
        Norratia.Logger.info("There was a problem loading the notification list page.");
        if (status != null) {
            Norratia.Logger.info("  Status " + status.status_code + ": " + status.status_reason);
        }
        // Any failure stops paging until a pull-to-refresh or a new first load tries again.
        endReached = true;
        // Both footers are removed first so at most one error row shows across repeated failures.
        refreshList.removeFooterView(footerLayout);
        refreshList.removeFooterView(errorView);

        // allow the list to be refreshable if we failed getting the first page
        refreshList.setRefreshable(true);

        // if this fails, we want to show that we were not able to download the
        // notification list
        errorView = new TextView(getHostActivity());
        errorView.setLayoutParams(new ListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        errorView.setPadding(StringResources.getDimension("norratiaWatchPadding"), StringResources.getDimension("norratiaWatchPadding"),
                StringResources.getDimension("norratiaWatchPadding"), StringResources.getDimension("norratiaWatchPadding"));
        errorView.setGravity(Gravity.CENTER);
        errorView.setText(StringResources.getString("norratiaErrorRetrievingNotificationList"));
        errorView.setTextColor(Color.BLACK);
        refreshList.addFooterView(errorView);
    }

    /**
     * Callback for successful download of the notification list
     * 
     * @param nextPageUrl
     *            The resulting next page of notifications
     */
    @Override
    public void onNotificationListSuccess(String nextPageUrl) {
        // The task has already appended into notificationList, so only a redraw is needed here.
        notificationAdapter.notifyDataSetChanged();
        loadingMore = false;
        // A null next-page URL marks the last page, so its spinner footer goes away.
        if (null == nextPageUrl) {
            endReached = true;
            refreshList.removeFooterView(footerLayout);
        }
        this.nextPage = nextPageUrl;

        // in case this is the first page we are refreshing
        refreshList.setRefreshable(true);
    }

    /**
     * Callback for successfully marking a notification as read.
     * 
     * @param task
     *            The mark-as-read task that completed.
     */
    @Override
    public void onMarkReadSuccess(MarkReadTask task) {
        final NotificationModel notification = task.getNotification();
        // The model is updated even when the adapter is gone, keeping the read state for a later
        // rebuild.
        notification.read = true;

        if (notificationAdapter != null) {
            notificationAdapter.markAsRead(notification.id);
            notificationAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onNotificationDetailSuccess(NotificationDetailTask task, NotificationDetailModel results) {
        // Clear the spinner for loading the page.
        final ViewGroup parent = (ViewGroup) this.getContentView();
        ViewUtils.hideSpinner(parent);

        final BaseActivity activity = getHostActivity();
        final NotificationModel.Action.Type type = task.getActionType();
        if (type == NotificationModel.Action.Type.VIDEO && results.video_list != null && results.video_list.video_list != null) {
            // The next control is shown only when there is more than one video; playback starts at
            // index 0.
            final boolean showNext = results.video_list.video_list.size() > 1;
            ViewUtils.showFragment(activity, new VideoWatchFragment(results.video_list.video_list, showNext, 0));
        } else if (type == NotificationModel.Action.Type.USER && results.user_list != null && results.user_list.user_list != null) {
            // One user opens that profile, several open a follow list, and an empty list opens
            // nothing.
            if (results.user_list.user_list.size() == 1) {
                ViewUtils.showFragment(activity, new UserProfileFragment(results.user_list.user_list.get(0)));
            } else if (results.user_list.user_list.size() > 1) {
                ViewUtils.showFragment(activity, new FollowListFragment(results));
            }
        }
    }

    @Override
    public void onNotificationDetailFailure(StatusModel status) {
        // Clear the spinner for loading the page.
        final ViewGroup parent = (ViewGroup) this.getContentView();
        // Only the spinner is cleared; the user gets no message and may tap again.
        ViewUtils.hideSpinner(parent);
    }

    @Override
    public void cleanUp() {
        super.cleanUp();
        // Clean up network connection
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    @Override
    public void onRefresh(PullToRefreshGridView listView) {
        // we are currently refreshing, so we can't do it again, until we are
        // done refreshing
        refreshList.setRefreshable(false);

        // clear out all the notifications
        notificationList.clear();
        // The adapter is told about the cleared list before it is rebuilt, so no row points at
        // removed data.
        notificationAdapter.notifyDataSetChanged();

        // we want to load all the pages of the notifications again from scratch
        endReached = false;

        // just in case...
        refreshList.removeFooterView(footerLayout);
        refreshList.removeFooterView(errorView);

        // The adapter and listeners are rebuilt before loadNotifications starts a fresh first-page
        // load. The scroll listener fires as it is set, on the empty list, so it is held off until
        // that load has started.
        loadingMore = true;
        setupListView();
        loadNotifications();
    }
}
