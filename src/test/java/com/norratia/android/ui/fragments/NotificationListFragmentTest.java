package com.norratia.android.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norratia.android.NorratiaRun;
import com.norratia.android.auth.SessionManager;
import com.norratia.android.server.model.sdk.NotificationModel;
import com.norratia.android.ui.NorratiaActivity;
import com.norratia.android.ui.views.PullToRefreshGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import sdk.ui.base.resources.StringResources;
import stubs.norratia.NorratiaServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationListFragmentTest {
    /**
     * All of ada's notifications in the default seed, in list order.
     */
    private static final List<String> ALL = List.of("n-videos", "n-followers", "n-video-drop", "n-follow-bo", "n-welcome", "n-like", "n-empty");
    private NorratiaRun run;
    private NorratiaActivity activity;

    @Before
    public void setUp() throws Exception {
        run = NorratiaRun.start(NorratiaServer.DEFAULT_SEED);
    }

    @After
    public void tearDown() {
        run.stop();
    }

    private PullToRefreshGridView openHome() {
        // Built here, not in setUp, so a test can set the session before the home screen loads.
        activity = Robolectric.buildActivity(NorratiaActivity.class).setup().get();
        NorratiaRun.settle();
        assertEquals(StringResources.getString("norratiaNotifications"),
                ((TextView) activity.findViewById(StringResources.getIdentifier("id", "title"))).getText().toString());
        return list();
    }

    private PullToRefreshGridView list() {
        return (PullToRefreshGridView) activity.findViewById(StringResources.getIdentifier("id", "list"));
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(StringResources.getIdentifier("id", "rootViewContainer"));
    }

    private static List<String> ids(PullToRefreshGridView list) {
        final List<String> ids = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof NotificationModel) {
                ids.add(((NotificationModel) list.getAdapter().getItem(i)).id);
            }
        }
        return ids;
    }

    private static View row(PullToRefreshGridView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * A row counts as read when its background is the watch-feed background colour.
     */
    private static boolean shownRead(PullToRefreshGridView list, int position) {
        final View row = row(list, position);
        final int read = row.getResources().getColor(StringResources.getIdentifier("color", "norratiaWatchFeedItemBackground"), null);
        return ((ColorDrawable) row.getBackground()).getColor() == read;
    }

    /** Taps the notification, answering whether the spinner showed while its detail loads. */
    private boolean tap(PullToRefreshGridView list, String id) {
        final int position = ids(list).indexOf(id);
        list.performItemClick(row(list, position), position, position);
        final ViewGroup content = (ViewGroup) list.getRootView().findViewById(StringResources.getIdentifier("id", "rootViewContainer"));
        // Checked before settling, while the detail is still loading; the spinner is taken as the
        // screen's last child.
        final boolean spinner = hasSpinner((ViewGroup) content.getChildAt(0));
        NorratiaRun.settle();
        return spinner;
    }

    private static boolean hasSpinner(ViewGroup screen) {
        return screen.getChildAt(screen.getChildCount() - 1) instanceof ProgressBar;
    }

    @Test
    public void theHomeShowsTheUsersNotificationsInPagesAndClearsTheBadge() throws Exception {
        run.signIn("ada");
        final PullToRefreshGridView list = openHome();
        // Selecting the last row loads every remaining page.
        list.setSelection(list.getAdapter().getCount() - 1);
        NorratiaRun.settle();
        assertEquals(ALL, ids(list));
        // Seven notifications and no footer once the last page is in.
        assertEquals(7, list.getAdapter().getCount()); // the last page leaves no footer
        // Opening the home screen clears ada's badge on the server.
        assertEquals(0, run.server.store().users.get("ada").badge);
        // n-videos shows as unread, n-welcome at position 4 as read.
        assertFalse(shownRead(list, 0));
        assertTrue(shownRead(list, 4));
    }

    @Test
    public void aPullReloadsFromTheFirstPageWithoutRepeats() throws Exception {
        run.signIn("ada");
        final PullToRefreshGridView list = openHome();
        list.setSelection(0);
        NorratiaRun.settle();
        FollowListFragmentTest.pull(list, StringResources.getDimension("norratiaRefreshMaxOverscroll"));
        // The list empties as soon as the reload starts.
        assertTrue(ids(list).isEmpty());
        NorratiaRun.settle();
        list.setSelection(list.getAdapter().getCount() - 1);
        NorratiaRun.settle();
        // After reloading and paging to the end, no notification appears twice.
        assertEquals(ALL, ids(list));
    }

    @Test
    public void tappingMarksReadAndOpensTheDetailThatFits() throws Exception {
        run.signIn("ada");
        PullToRefreshGridView list = openHome();
        // The tap shows the spinner, marks the notification read on the server and opens the
        // player.
        assertTrue(tap(list, "n-videos"));
        assertTrue(run.server.store().notifications.get("n-videos").read);
        VideoWatchFragment player = (VideoWatchFragment) shown();
        assertEquals(View.VISIBLE, player.getView().findViewById(StringResources.getIdentifier("id", "nextButton")).getVisibility());

        activity.onBackPressed();
        NorratiaRun.settle();
        // Going back rebuilds the home view, so the list is looked up again.
        list = list();
        assertTrue(shownRead(list, 0));
        tap(list, "n-video-drop");
        player = (VideoWatchFragment) shown();
        assertEquals(View.GONE, player.getView().findViewById(StringResources.getIdentifier("id", "nextButton")).getVisibility());

        activity.onBackPressed();
        NorratiaRun.settle();
        tap(list(), "n-follow-bo");
        assertTrue(shown() instanceof UserProfileFragment);
        activity.onBackPressed();
        NorratiaRun.settle();
        tap(list(), "n-followers");
        assertTrue(shown() instanceof FollowListFragment);
    }

    @Test
    public void noActionOrNoUsersOpensNothingAndAFailedDetailOnlyHidesTheSpinner() throws Exception {
        run.signIn("ada");
        final PullToRefreshGridView list = openHome();
        // n-welcome has no action, so no spinner shows and no screen opens.
        assertFalse(tap(list, "n-welcome"));
        assertTrue(shown() instanceof NotificationListFragment);
        // n-empty is on a later page, so every page is loaded first.
        list.setSelection(list.getAdapter().getCount() - 1);
        NorratiaRun.settle();
        // n-empty has no users to list, so the spinner shows but no screen opens.
        assertTrue(tap(list, "n-empty"));
        assertTrue(run.server.store().notifications.get("n-empty").read);
        assertTrue(shown() instanceof NotificationListFragment);

        // Cleared so that only this tap's log is searched.
        ShadowLog.clear();
        // With the server stopped, marking as read fails, and the list stays with its spinner
        // hidden.
        run.stop();
        assertTrue(tap(list, "n-followers"));
        assertTrue(shown() instanceof NotificationListFragment);
        assertFalse(hasSpinner((ViewGroup) shown().getView()));
        assertTrue(ShadowLog.getLogsForTag("Norratia").stream().anyMatch(log -> log.msg.equals("Error marking notification as read.")));
    }

    @Test
    public void signedOutTheListShowsItsErrorRowAndPagesAgainOnceSignedIn() throws Exception {
        // An unknown token makes every request fail with 401.
        SessionManager.getSession(SessionManager.Provider.NORRATIA).signIn("ada", "expired-token");
        final PullToRefreshGridView list = openHome();
        final ListAdapter adapter = list.getAdapter();
        assertEquals(StringResources.getString("norratiaErrorRetrievingNotificationList"),
                ((TextView) adapter.getView(adapter.getCount() - 1, null, list)).getText().toString());
        assertTrue(ShadowLog.getLogsForTag("Norratia").stream()
                .anyMatch(log -> log.msg.equals("onClearBadgesFailure({\"status_code\":401,\"status_reason\":\"User not authorized\"})")));

        // Signed in, the home screen is built again: its first load restarts paging.
        run.signIn("ada");
        // Any other screen would do; going back to home builds its list anew.
        activity.load(new ProfileSummaryFragment("ada"));
        NorratiaRun.settle();
        activity.onBackPressed();
        NorratiaRun.settle();
        // list() again, because the earlier list belongs to the replaced view.
        list().setSelection(list().getAdapter().getCount() - 1);
        NorratiaRun.settle();
        assertEquals(ALL, ids(list()));
    }
}
