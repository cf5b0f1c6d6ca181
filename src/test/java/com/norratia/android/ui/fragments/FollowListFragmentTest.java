package com.norratia.android.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.norratia.android.NorratiaRun;
import com.norratia.android.auth.SessionManager;
import com.norratia.android.server.ApiClient;
import com.norratia.android.server.model.sdk.NotificationDetailModel;
import com.norratia.android.server.model.sdk.UserModel;
import com.norratia.android.ui.NorratiaActivity;
import com.norratia.android.ui.tasks.FollowUnfollowTask;
import com.norratia.android.ui.views.FollowUnfollowButton;
import com.norratia.android.ui.views.PullToRefreshGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import sdk.ui.base.resources.StringResources;
import stubs.norratia.NorratiaServer;

/**
 * The follow list, signed in as ada against the default seed.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowListFragmentTest {
    private NorratiaRun run;
    private NorratiaActivity activity;

    @Before
    public void setUp() throws Exception {
        run = NorratiaRun.start(NorratiaServer.DEFAULT_SEED);
        // The activity opens on its home screen; each test then loads its own follow list.
        activity = Robolectric.buildActivity(NorratiaActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /** Opens the follow list as the notification list does, on the detail's first page. */
    private PullToRefreshGridView open(String notificationId) throws Exception {
        // The detail is fetched straight from the server, as the notification list would pass it.
        final NotificationDetailModel detail = ApiClient.get("/notifications/" + notificationId + "/users", NotificationDetailModel.class);
        activity.load(new FollowListFragment(detail));
        NorratiaRun.settle();
        final TextView title = (TextView) activity.findViewById(StringResources.getIdentifier("id", "title"));
        // The detail's header text becomes the screen title.
        assertEquals(detail.header_text, title.getText().toString());
        return (PullToRefreshGridView) activity.findViewById(StringResources.getIdentifier("id", "list"));
    }

    private static List<String> names(PullToRefreshGridView list) {
        final ListAdapter adapter = list.getAdapter();
        final List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Only user rows count; the loading or error footer row is skipped.
            if (adapter.getItem(i) instanceof UserModel) {
                names.add(((UserModel) adapter.getItem(i)).username);
            }
        }
        return names;
    }

    private static void scrollToBottom(PullToRefreshGridView list) {
        // Selecting the last row, the footer while pages remain, makes the list ask for the next
        // page.
        list.setSelection(list.getAdapter().getCount() - 1);
        NorratiaRun.settle();
    }

    private static View row(PullToRefreshGridView list, String username) {
        // Only rows on screen are searched; child i shows the item at the first visible position
        // plus i.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getItemAtPosition(list.getFirstVisiblePosition() + i) instanceof UserModel
                    && username.equals(((UserModel) list.getItemAtPosition(list.getFirstVisiblePosition() + i)).username)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(username + " is not visible");
    }

    /** Pulls the list down by the distance, as a finger would. */
    static void pull(PullToRefreshGridView list, int distance) {
        final long now = SystemClock.uptimeMillis();
        // Down, a move by distance, then up, 50 ms apart at x 10; e.g. distance 120 ends at y 130.
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 10 + distance, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 10 + distance, 0));
    }

    @Test
    public void theListPagesThroughEveryUserAndRefreshesFromTheFirstPage() throws Exception {
        run.signIn("ada");
        final PullToRefreshGridView list = open("n-followers");
        // The first page holds ten users; the next page brings the last two.
        assertEquals(List.of("bo", "cy", "dee", "eli", "fay", "gus", "hal", "ivy", "jo", "kai"), names(list));
        scrollToBottom(list);
        assertEquals(List.of("bo", "cy", "dee", "eli", "fay", "gus", "hal", "ivy", "jo", "kai", "lu", "mo"), names(list));
        // Twelve users and nothing else: the last page leaves no footer.
        assertEquals(12, list.getAdapter().getCount()); // the last page leaves no footer

        list.setSelection(0);
        NorratiaRun.settle();
        // A pull of the full maximum overscroll triggers a refresh.
        pull(list, StringResources.getDimension("norratiaRefreshMaxOverscroll"));
        // Before the reload finishes the list shows only bo to fay.
        assertEquals(List.of("bo", "cy", "dee", "eli", "fay"), names(list));
        NorratiaRun.settle();
        // Ten, not twelve: the refresh starts again from the first page.
        assertEquals(10, names(list).size());
    }

    @Test
    public void aOnePageListAsksForNoMoreAndRefreshesOnAFullPullOnly() throws Exception {
        run.signIn("ada");
        final PullToRefreshGridView list = open("n-follow-bo");
        scrollToBottom(list);
        assertEquals(List.of("mo"), names(list));
        assertEquals(1, list.getAdapter().getCount());
        final ListAdapter adapter = list.getAdapter();
        run.stop(); // any request now would fail and show the error row
        // Half the maximum overscroll does not refresh, so the adapter stays the same.
        pull(list, StringResources.getDimension("norratiaRefreshMaxOverscroll") / 2);
        NorratiaRun.settle();
        assertSame(adapter, list.getAdapter());
        pull(list, StringResources.getDimension("norratiaRefreshMaxOverscroll"));
        NorratiaRun.settle();
        assertNotSame(adapter, list.getAdapter()); // rebuilt from the first page, which asks for nothing
        assertEquals(List.of("mo"), names(list));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void followAndUnfollowUpdateTheRowAndTheStandIn() throws Exception {
        run.signIn("ada");
        final PullToRefreshGridView list = open("n-followers");
        // cy is on the first page, so its row is visible.
        final FollowUnfollowButton button = (FollowUnfollowButton) row(list, "cy").findViewById(StringResources.getIdentifier("id", "followUnfollow"));
        assertEquals(View.VISIBLE, button.getVisibility());
        // Checked while the server counts no follower for cy.
        assertTrue(button.isChecked());

        button.performClick();
        // Waits on both the server's count and the button, because the request and the row update
        // finish separately.
        NorratiaRun.waitUntil(() -> run.server.store().followersCount("cy") == 1 && !button.isChecked());
        NorratiaRun.settle();
        // The count label follows the new count, singular for one.
        assertEquals("1 follower", ((TextView) row(list, "cy").findViewById(StringResources.getIdentifier("id", "count"))).getText().toString());

        button.performClick();
        NorratiaRun.waitUntil(() -> run.server.store().followersCount("cy") == 0 && button.isChecked());
        NorratiaRun.settle();
        assertEquals("0 followers", ((TextView) row(list, "cy").findViewById(StringResources.getIdentifier("id", "count"))).getText().toString());
    }

    @Test
    public void aRepeatedFollowSuccessCountsOnce() throws Exception {
        run.signIn("ada");
        final PullToRefreshGridView list = open("n-followers");
        final FollowListFragment fragment = (FollowListFragment) activity.getSupportFragmentManager()
                .findFragmentById(StringResources.getIdentifier("id", "rootViewContainer"));
        // Position 1 holds cy, the second user of the first page.
        final UserModel cy = (UserModel) list.getItemAtPosition(1);
        final FollowUnfollowTask follow = new FollowUnfollowTask(fragment, cy, FollowUnfollowTask.Action.FOLLOW);
        // The same success reported twice must raise the count only once.
        fragment.onFollowUnfollowSuccess(follow);
        fragment.onFollowUnfollowSuccess(follow);
        assertEquals(1, cy.followers_count);
        // A new unfollow task brings the count back to zero and clears following.
        fragment.onFollowUnfollowSuccess(new FollowUnfollowTask(fragment, cy, FollowUnfollowTask.Action.UNFOLLOW));
        assertEquals(0, cy.followers_count);
        assertFalse(cy.is_user_following);
    }

    @Test
    public void aRefusedFollowShowsTheAlertAndAFailedPageTheErrorRow() throws Exception {
        run.signIn("ada");
        final NotificationDetailModel detail = ApiClient.get("/notifications/n-followers/users", NotificationDetailModel.class);
        // With an unknown token, both the first page and the follow fail.
        SessionManager.getSession(SessionManager.Provider.NORRATIA).signIn("ada", "expired-token");
        activity.load(new FollowListFragment(detail));
        NorratiaRun.settle();
        final PullToRefreshGridView list = (PullToRefreshGridView) activity.findViewById(StringResources.getIdentifier("id", "list"));
        // The last row is the footer, which shows the error text for the failed page.
        final View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals(StringResources.getString("norratiaErrorRetrievingUserList"), ((TextView) footer).getText().toString());

        row(list, "cy").findViewById(StringResources.getIdentifier("id", "followUnfollow")).performClick();
        // The alert shows once the follow request has failed.
        NorratiaRun.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        final AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(StringResources.getString("norratiaErrorFollow"), shadowOf(alert).getTitle().toString());
        assertEquals(StringResources.getString("norratiaCheckInternetConnection"), shadowOf(alert).getMessage().toString());
        // The refused follow left the server's count unchanged.
        assertEquals(0, run.server.store().followersCount("cy"));
    }
}
