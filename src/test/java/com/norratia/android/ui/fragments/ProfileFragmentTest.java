/*
 * Shows UserProfileFragment, given a user fetched with ApiClient, and ProfileSummaryFragment,
 * given only a username, inside NorratiaActivity with the server seeded by NorratiaRun. The tests
 * then read the rendered view: name, initial letter, disc colour, follower count, and the follow
 * button's visibility and checked state. Who is signed in, if anyone, changes whether the follow
 * button shows.
 */
package com.norratia.android.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.norratia.android.NorratiaRun;
import com.norratia.android.server.ApiClient;
import com.norratia.android.server.model.sdk.UserModel;
import com.norratia.android.ui.NorratiaActivity;
import com.norratia.android.ui.views.FollowUnfollowButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sdk.ui.base.resources.StringResources;
import stubs.norratia.NorratiaServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {
    private NorratiaRun run;
    private NorratiaActivity activity;

    @Before
    public void setUp() throws Exception {
        run = NorratiaRun.start(NorratiaServer.DEFAULT_SEED);
        activity = Robolectric.buildActivity(NorratiaActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /**
     * Returns the fragment's root view after settling, so every later lookup reads the rendered
     * state.
     */
    private View show(Fragment profile) {
        activity.load(profile);
        NorratiaRun.settle();
        return profile.getView();
    }

    private static String text(View profile, String id) {
        return ((TextView) profile.findViewById(StringResources.getIdentifier("id", id))).getText().toString();
    }

    /**
     * The disc colour is read from the PorterDuffColorFilter on the letter view's background, not
     * from a text or tint field.
     */
    private static int discColor(View profile) {
        return ((PorterDuffColorFilter) profile.findViewById(StringResources.getIdentifier("id", "profileLetter")).getBackground().getColorFilter())
                .getColor();
    }

    private static FollowUnfollowButton followButton(View profile) {
        return (FollowUnfollowButton) profile.findViewById(StringResources.getIdentifier("id", "followUnfollow"));
    }

    @Test
    public void aUserProfileShowsNameInitialColourFollowersAndFollowButton() throws Exception {
        run.signIn("ada");
        final View profile = show(new UserProfileFragment(ApiClient.get("/users/bo", UserModel.class)));
        assertEquals("bo", text(profile, "username"));
        assertEquals("B", text(profile, "profileLetter"));
        // bo has a colour that parses, so his disc takes #19a979.
        assertEquals(Color.parseColor("#19a979"), discColor(profile));
        assertEquals("3 followers", text(profile, "followersCount"));
        assertEquals(View.VISIBLE, followButton(profile).getVisibility());
        // Per the note below, an unchecked button here goes with already following.
        assertFalse(followButton(profile).isChecked()); // ada follows bo already
    }

    @Test
    public void aMissingOrUnreadableColourGivesAGreyDisc() throws Exception {
        // Neither cy nor dee has a colour that can be used, one missing and one unreadable, so
        // each falls back to #bbbbbb; no one is signed in here.
        for (String name : new String[] { "cy", "dee" }) {
            final View profile = show(new UserProfileFragment(ApiClient.get("/users/" + name, UserModel.class)));
            assertEquals(Color.parseColor("#bbbbbb"), discColor(profile));
        }
    }

    @Test
    public void theSummaryLoadsTheUserByNameAndFollowsThroughTheStandIn() throws Exception {
        run.signIn("ada");
        // The summary fetches cy by name itself; settling in show lets that load finish.
        final View profile = show(new ProfileSummaryFragment("cy"));
        assertEquals("cy", text(profile, "username"));
        assertEquals("0 followers", text(profile, "followersCount"));
        followButton(profile).performClick();
        // The follow goes to the server, so the test waits for the store to count one follower and
        // then settles for the view to refresh.
        NorratiaRun.waitUntil(() -> run.server.store().followersCount("cy") == 1);
        NorratiaRun.settle();
        // The label changes with the count: "0 followers" before, "1 follower" after.
        assertEquals("1 follower", text(profile, "followersCount"));
        // Just as for bo in the first test, following leaves the button unchecked.
        assertFalse(followButton(profile).isChecked());
    }

    @Test
    public void noFollowButtonForOneselfOrSignedOutAndAnUnknownUserShowsTheError() throws Exception {
        // Signed out, even another user's profile has no follow button.
        View profile = show(new ProfileSummaryFragment("bo"));
        assertEquals("bo", text(profile, "username"));
        assertEquals(View.GONE, followButton(profile).getVisibility());

        run.signIn("ada");
        // Signed in as ada, her own profile has no follow button either.
        profile = show(new ProfileSummaryFragment("ada"));
        assertEquals("ada", text(profile, "username"));
        assertEquals(View.GONE, followButton(profile).getVisibility());

        // An unknown name puts the retrieval error into the username field and hides the letter
        // disc.
        profile = show(new ProfileSummaryFragment("nobody"));
        assertEquals(StringResources.getString("norratiaErrorRetrievingUserInfo"), text(profile, "username"));
        assertTrue(profile.findViewById(StringResources.getIdentifier("id", "profileLetter")).getVisibility() == View.GONE);
    }
}
