/*
 * Drives VideoWatchFragment inside NorratiaActivity, given a list of VideoModel, a flag and a
 * start index. It plays media through Robolectric's ShadowMediaPlayer and moves time on by idling
 * the main looper. Videos are rendered from the server store, as its API would send them to
 * whoever is signed in. Tests cover playback order and view counts, the header with like and
 * follow, comment paging with post, delete and refresh, the error dialogs after run.stop shuts the
 * server, and fullscreen. The helpers look views up by resource id name in the fragment's root
 * view, after the load has settled.
 */
package com.norratia.android.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norratia.android.NorratiaRun;
import com.norratia.android.auth.SessionManager;
import com.norratia.android.server.model.sdk.CommentModel;
import com.norratia.android.server.model.sdk.VideoModel;
import com.norratia.android.ui.NorratiaActivity;
import com.norratia.android.ui.views.AspectRatioSurfaceView;
import com.norratia.android.ui.views.PullToRefreshGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import sdk.ui.base.resources.StringResources;
import stubs.norratia.NorratiaServer;

@RunWith(RobolectricTestRunner.class)
public class VideoWatchFragmentTest {
    private NorratiaRun run;
    /**
     * The controller is kept so the playback test can pause and resume the activity around the
     * fragment.
     */
    private ActivityController<NorratiaActivity> controller;
    private NorratiaActivity activity;

    @Before
    public void setUp() throws Exception {
        run = NorratiaRun.start(NorratiaServer.DEFAULT_SEED);
        controller = Robolectric.buildActivity(NorratiaActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /** The seed's videos as the API shows them to the signed-in user. */
    private List<VideoModel> videos(String... ids) {
        // Read before the loop so every video is rendered for the same viewer, with
        // viewer-dependent fields as they would arrive over the API.
        final String viewer = SessionManager.getSession(SessionManager.Provider.NORRATIA).getUsername();
        final List<VideoModel> videos = new ArrayList<VideoModel>();
        for (String id : ids) {
            // Each video goes store to JSON to Gson, the same path the API's JSON takes into
            // VideoModel.
            videos.add(new Gson().fromJson(run.server.store().videoJson(run.server.store().videos.get(id), viewer, run.server.url()), VideoModel.class));
        }
        return videos;
    }

    private VideoWatchFragment open(VideoWatchFragment fragment) {
        activity.load(fragment);
        NorratiaRun.settle();
        return fragment;
    }

    /** The host creates the video's surface. */
    private static void createSurface(VideoWatchFragment fragment) {
        final ViewGroup container = (ViewGroup) fragment.getView().findViewById(StringResources.getIdentifier("id", "videoSurfaceContainer"));
        // Does by hand what the host does when a surface appears: each AspectRatioSurfaceView in
        // the container passes its holder to surfaceCreated.
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof AspectRatioSurfaceView) {
                fragment.surfaceCreated(((AspectRatioSurfaceView) container.getChildAt(i)).getHolder());
            }
        }
        NorratiaRun.settle();
    }

    private static View view(VideoWatchFragment fragment, String id) {
        return fragment.getView().findViewById(StringResources.getIdentifier("id", id));
    }

    private static String text(VideoWatchFragment fragment, String id) {
        return ((TextView) view(fragment, id)).getText().toString();
    }

    private static PullToRefreshGridView comments(VideoWatchFragment fragment) {
        return (PullToRefreshGridView) view(fragment, "intermediateBottom");
    }

    private static List<String> commentTexts(VideoWatchFragment fragment) {
        final ListAdapter adapter = comments(fragment).getAdapter();
        final List<String> texts = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The adapter also holds rows that are not comments, such as the error row read in the
            // failure test, so only CommentModel items are collected.
            if (adapter.getItem(i) instanceof CommentModel) {
                texts.add(((CommentModel) adapter.getItem(i)).text);
            }
        }
        return texts;
    }

    /** The delete button of the comment's row, as the list would bind it. */
    private static View deleteButton(VideoWatchFragment fragment, int comment) {
        final PullToRefreshGridView list = comments(fragment);
        // Header rows come first in the adapter, so comment 0 sits at getHeaderViewsCount() + 0;
        // the row is built fresh with no recycled view.
        final View row = list.getAdapter().getView(list.getHeaderViewsCount() + comment, null, list);
        return row.findViewById(StringResources.getIdentifier("id", "deleteComment"));
    }

    private static String dialogMessage() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    private static String errorMessage(String message) {
        // Failure dialogs join the action's message and the connection hint with a blank line.
        return StringResources.getString(message) + "\n\n" + StringResources.getString("norratiaCheckInternetConnection");
    }

    private static void post(VideoWatchFragment fragment, String comment) {
        ((EditText) view(fragment, "addComment")).setText(comment);
        // The post button must be visible before the click, and it turns disabled while the post
        // is in flight; callers wait for it to be enabled again.
        assertEquals(View.VISIBLE, view(fragment, "postComment").getVisibility());
        view(fragment, "postComment").performClick();
        assertFalse(view(fragment, "postComment").isEnabled());
    }

    @Test
    public void twoVideosPlayInTurnWithTheirViewsCountedThenTheScreenCloses() throws Exception {
        run.signIn("ada");
        final VideoWatchFragment fragment = open(new VideoWatchFragment(videos("v-drop", "v-house"), true, 0));
        createSurface(fragment);
        // Playing v-drop counts a view in the store, taking it from 120 to 121, and the header
        // then shows "  121".
        NorratiaRun.waitUntil(() -> run.server.store().videos.get("v-drop").views == 121);
        NorratiaRun.settle();
        assertEquals("  121", text(fragment, "views"));
        assertTrue(fragment.controller.isPlaying());
        // With this flag and two videos, title_text appends the position, here 1/2.
        assertEquals("Dream Drop: a perfect level 12 - 1/2", text(fragment, "title_text"));

        // After 43 seconds of looper time the second video is playing and its own view count has
        // gone up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(43));
        NorratiaRun.waitUntil(() -> run.server.store().videos.get("v-house").views == 8);
        NorratiaRun.settle();
        assertEquals("House 3 speedrun", text(fragment, "title"));
        assertEquals("House 3 speedrun - 2/2", text(fragment, "title_text"));

        // After 31 more seconds the watch screen is gone and NotificationListFragment is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        NorratiaRun.settle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(StringResources.getIdentifier("id", "rootViewContainer"))
                instanceof NotificationListFragment);
    }

    @Test
    public void anEmptyListOrAVideoWithoutUrlShowsNoVideoAvailable() throws Exception {
        open(new VideoWatchFragment(new ArrayList<VideoModel>(), false, 0));
        // An empty list shows the no-video dialog.
        assertEquals(StringResources.getString("norratiaNoVideoAvailable"), dialogMessage());
        activity.onBackPressed();
        NorratiaRun.settle();
        // Clearing Robolectric's dialog record means dialogMessage reads the dialog from the next
        // load, not the one from the empty list.
        ShadowDialog.reset();
        final VideoWatchFragment fragment = open(new VideoWatchFragment(videos("v-missing"), false, 0));
        assertEquals(StringResources.getString("norratiaNoVideoAvailable"), dialogMessage());
        // v-missing shows the same dialog but still fills in its title.
        assertEquals("A lost video", text(fragment, "title"));
    }

    @Test
    public void theStartIndexPicksTheFirstVideoAndPreviousGoesBackWithNoFollowButtonOnTheViewersOwn() throws Exception {
        run.signIn("bo");
        // A start index of 1 opens the second video first.
        final VideoWatchFragment fragment = open(new VideoWatchFragment(videos("v-drop", "v-house"), true, 1));
        assertEquals("House 3 speedrun", text(fragment, "title"));
        assertEquals("House 3 speedrun - 2/2", text(fragment, "title_text"));
        assertEquals(View.VISIBLE, view(fragment, "nextButton").getVisibility());
        // v-house is not bo's video, so the follow button shows for bo.
        assertEquals(View.VISIBLE, view(fragment, "followUnfollow").getVisibility());
        view(fragment, "prevButton").performClick();
        NorratiaRun.settle();
        assertEquals("Dream Drop: a perfect level 12", text(fragment, "title"));
        // v-drop's author is bo, the signed-in viewer, so its follow button is gone.
        assertEquals(View.GONE, view(fragment, "followUnfollow").getVisibility());
    }

    @Test
    public void playbackWaitsForBothMediaAndSurfaceAndAfterAPauseOnlySeeksBack() throws Exception {
        // Robolectric's MediaInfo gives this file a 30000 ms duration and a 1000 ms preparation
        // delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(run.server.url() + "/media/house-3-speedrun.mp4"), new ShadowMediaPlayer.MediaInfo(30000, 1000));
        final VideoWatchFragment fragment = open(new VideoWatchFragment(videos("v-house"), false, 0));
        createSurface(fragment); // the surface comes first; the media is not prepared yet
        assertFalse(fragment.controller.isPlaying());
        // Once the 1000 ms preparation ends, the media and the surface are both ready and playback
        // starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(fragment.controller.isPlaying());
        // With a single video, the previous button is hidden.
        assertEquals(View.GONE, view(fragment, "prevButton").getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        controller.pause();
        controller.resume();
        // Resume prepares the media again, and the existing surface is reused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // prepared again; the surface is still there
        assertFalse(fragment.controller.isPlaying());
        // Playback does not restart after a pause: the player seeks back to at least the 10000 ms
        // already played and stays paused until the pause button is pressed.
        assertTrue(fragment.controller.getCurrentPosition() >= 10000);
        view(fragment, "pauseButton").performClick();
        assertTrue(fragment.controller.isPlaying());
    }

    @Test
    public void theHeaderShowsTheVideoAndItsAuthorAndTheLikeButtonLikesThroughTheStandIn() throws Exception {
        run.signIn("ada");
        final VideoWatchFragment fragment = open(new VideoWatchFragment(videos("v-drop"), false, 0));
        assertEquals("Dream Drop: a perfect level 12", text(fragment, "title"));
        assertEquals("  120", text(fragment, "views"));
        // The header shows the comment count twice: after a middle dot beside the views, and
        // beside the comment icon.
        assertEquals(" \u00b7 12", text(fragment, "commentsCount"));
        assertEquals("  12", text(fragment, "comments"));
        assertEquals("3 followers", text(fragment, "followersCount"));
        assertEquals("bo", text(fragment, "author"));
        assertEquals("B", text(fragment, "profileLetter"));
        assertEquals(View.VISIBLE, view(fragment, "followUnfollow").getVisibility());

        final CompoundButton like = (CompoundButton) view(fragment, "likeUnlike");
        // The like button's text is the like count: 2 before ada likes, 3 after, and 2 again after
        // the unlike.
        assertEquals("2", like.getText().toString());
        like.performClick();
        // Likes go through the server, so the test waits for the checked state before it checks
        // the store.
        NorratiaRun.waitUntil(() -> like.isChecked());
        assertTrue(run.server.store().videos.get("v-drop").likes.contains("ada"));
        assertEquals("3", like.getText().toString());
        like.performClick();
        NorratiaRun.waitUntil(() -> !like.isChecked());
        assertEquals("2", like.getText().toString());

        // Tapping the author block opens that author's ProfileSummaryFragment.
        view(fragment, "author_info_container").performClick();
        NorratiaRun.settle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(StringResources.getIdentifier("id", "rootViewContainer"))
                instanceof ProfileSummaryFragment);
    }

    @Test
    public void commentsPageToTheTotalRefreshAndTheViewerPostsAndDeletes() throws Exception {
        run.signIn("ada");
        final VideoWatchFragment fragment = open(new VideoWatchFragment(videos("v-drop"), false, 0));
        // The first page holds five comments, newest first.
        assertEquals(List.of("How did you clear the last row?", "Perfect timing!", "Wow", "Level 12 is hard", "Nice combo"), commentTexts(fragment));

        // A post comes first, with comments still unloaded, and adds one to the count.
        post(fragment, "Nice one");
        NorratiaRun.waitUntil(() -> view(fragment, "postComment").isEnabled());
        assertEquals("Nice one", commentTexts(fragment).get(0));
        assertEquals("  13", text(fragment, "comments"));
        // The store now holds 12 + 1 = 13 comments, and the header count follows it.
        assertEquals(13, run.server.store().videos.get("v-drop").comments.size());

        // Each selection of the last row loads the next page; three of them bring in all 13, with
        // the oldest, "First!", at index 12.
        for (int page = 0; page < 3; page++) {
            comments(fragment).setSelection(comments(fragment).getAdapter().getCount() - 1);
            NorratiaRun.settle();
        }
        assertEquals(13, commentTexts(fragment).size());
        assertEquals("First!", commentTexts(fragment).get(12));

        // The viewer's own comments can be deleted; a delete takes one off the count.
        final View delete = deleteButton(fragment, 0);
        assertEquals(View.VISIBLE, delete.getVisibility());
        // The viewer's own new comment at index 0 shows a delete button; comment 2 belongs to
        // someone else and does not.
        assertEquals(View.GONE, deleteButton(fragment, 2).getVisibility());
        delete.performClick();
        NorratiaRun.waitUntil(() -> run.server.store().videos.get("v-drop").comments.size() == 12);
        NorratiaRun.settle();
        // After the delete, the former second comment is first again and the count drops to 12.
        assertEquals("How did you clear the last row?", commentTexts(fragment).get(0));
        assertEquals("  12", text(fragment, "comments"));

        fragment.onRefresh(comments(fragment));
        NorratiaRun.settle();
        // A refresh starts over from the first page of five.
        assertEquals(5, commentTexts(fragment).size());
    }

    @Test
    public void aSignedOutPostAsksToSignInAndOtherFailuresShowTheirErrors() throws Exception {
        final VideoWatchFragment fragment = open(new VideoWatchFragment(videos("v-drop"), false, 0));
        post(fragment, "Hello");
        NorratiaRun.waitUntil(() -> view(fragment, "postComment").isEnabled());
        // Signed out, a post fails with a dialog whose positive button offers to sign in.
        assertEquals(StringResources.getString("norratiaMustSignInToComment"), dialogMessage());
        assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString()
                .equals(StringResources.getString("norratiaSignIn")));

        run.signIn("ada");
        // The refresh reloads comments as ada, so a comment row exists for the delete below.
        fragment.onRefresh(comments(fragment));
        NorratiaRun.settle();
        // Stopping the server makes each later action fail and show its own message with the
        // connection hint.
        run.stop();
        post(fragment, "Hello");
        NorratiaRun.waitUntil(() -> view(fragment, "postComment").isEnabled());
        assertEquals(errorMessage("norratiaErrorComment"), dialogMessage());

        view(fragment, "likeUnlike").performClick();
        NorratiaRun.waitUntil(() -> view(fragment, "likeUnlike").isEnabled());
        assertEquals(errorMessage("norratiaErrorLike"), dialogMessage());

        view(fragment, "followUnfollow").performClick();
        NorratiaRun.waitUntil(() -> view(fragment, "followUnfollow").isEnabled());
        assertEquals(errorMessage("norratiaErrorFollow"), dialogMessage());

        deleteButton(fragment, 0).performClick();
        NorratiaRun.settle();
        // The delete failure is checked after a settle, not by waiting for a button to become
        // enabled again.
        assertEquals(errorMessage("norratiaCouldntDeleteComment"), dialogMessage());

        fragment.onRefresh(comments(fragment));
        NorratiaRun.settle();
        final ListAdapter adapter = comments(fragment).getAdapter();
        // A failed refresh leaves a text row at the end of the list that holds the retrieval
        // error.
        assertEquals(StringResources.getString("norratiaErrorRetrievingComments"),
                ((TextView) adapter.getView(adapter.getCount() - 1, null, comments(fragment))).getText().toString());
    }

    @Test
    public void fullscreenHidesTheCommentsAndFillsTheWindowThenComesBack() throws Exception {
        final VideoWatchFragment fragment = open(new VideoWatchFragment(videos("v-drop"), false, 0));
        final View main = activity.findViewById(StringResources.getIdentifier("id", "norratia_main"));
        // The main view gets a known 300x400 size first, so the test can check that leaving
        // fullscreen restores the 400 height.
        main.setLayoutParams(new FrameLayout.LayoutParams(300, 400));
        view(fragment, "fullscreenButton").performClick();
        assertEquals(View.GONE, comments(fragment).getVisibility());
        // Fullscreen hides the comments and makes the main view fill its parent's height;
        // title_bar is shown only while fullscreen.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, main.getLayoutParams().height);
        assertEquals(View.VISIBLE, view(fragment, "title_bar").getVisibility());
        view(fragment, "fullscreenButton").performClick();
        assertEquals(View.VISIBLE, comments(fragment).getVisibility());
        assertEquals(400, main.getLayoutParams().height);
        assertEquals(View.GONE, view(fragment, "title_bar").getVisibility());
    }
}

