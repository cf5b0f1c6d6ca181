/*
 * Robolectric tests of the tab bar that NorratiaActivity shows, driven against a NorratiaRun
 * started from the default seed before each test and stopped after it. Each test opens the
 * activity through open(), finds views by resource name through StringResources, and checks which
 * tabs exist, which one is selected and which fragment fills the root container. Videos reach the
 * bar through Norratia.shareVideo, and upload events reach it through UploadListenerRegistry.
 * tearDown clears the waiting video, destroys any open activity and stops the run, in that order,
 * so each test starts with no video, no activity and a fresh run.
 */
package com.norratia.android.ui.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norratia.android.Norratia;
import com.norratia.android.NorratiaRun;
import com.norratia.android.UploadListenerRegistry;
import com.norratia.android.core.ShareVideo;
import com.norratia.android.ui.NorratiaActivity;
import com.norratia.android.ui.fragments.NotificationListFragment;
import com.norratia.android.ui.fragments.ProfileSummaryFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;

import sdk.ui.base.resources.StringResources;
import stubs.norratia.NorratiaServer;

@RunWith(RobolectricTestRunner.class)
public class NorratiaTabBarTest {
    /**
     * Replaced in every test; its signIn sets the user the app sees, and its server's store holds
     * the bytes each upload delivered, keyed by video id.
     */
    private NorratiaRun run;
    /**
     * Set by open() and cleared by close(); while it is null, close() does nothing, so tests may
     * close early and tearDown can still call close().
     */
    private ActivityController<NorratiaActivity> controller;

    @Before
    public void setUp() throws Exception {
        run = NorratiaRun.start(NorratiaServer.DEFAULT_SEED);
    }

    @After
    public void tearDown() throws Exception {
        // getDeclaredField with setAccessible lets the test write the field whatever its access,
        // and set(null, ...) works because the field is static, so there is no instance to pass.
        final java.lang.reflect.Field shared = Norratia.class.getDeclaredField("videoToShare");
        shared.setAccessible(true);
        shared.set(null, null); // no video waits to be shared in the next test
        // The activity is destroyed before the run stops; a test that already called close()
        // leaves controller null, and this call then skips the destroy.
        close();
        run.stop();
    }

    private NorratiaActivity open() {
        // setup() takes the activity through create, start and resume and makes it visible; the
        // controller is kept so close() can destroy this same activity.
        controller = Robolectric.buildActivity(NorratiaActivity.class).setup();
        NorratiaRun.settle();
        return controller.get();
    }

    private void close() {
        if (controller != null) {
            controller.destroy();
            controller = null;
        }
    }

    private static ViewGroup tabs(NorratiaActivity activity) {
        // The id is resolved from its name at run time; the children of this container are the
        // tabs, addressed by child index in the tests.
        return (ViewGroup) activity.findViewById(StringResources.getIdentifier("id", "tabbar_items"));
    }

    private static String label(ViewGroup tabs, int index) {
        // Assumes every tab is a TextView; any other child type fails here with a
        // ClassCastException.
        return ((TextView) tabs.getChildAt(index)).getText().toString();
    }

    private static Fragment shown(NorratiaActivity activity) {
        // The fragment currently in the root container, or null when the fragment manager has none
        // there.
        return activity.getSupportFragmentManager().findFragmentById(StringResources.getIdentifier("id", "rootViewContainer"));
    }

    private static ShareVideo recording(String id, int size) throws Exception {
        // createTempFile needs a prefix of at least three characters, which every id used here
        // has; deleteOnExit removes the file only when the JVM exits, not after the test.
        final File file = File.createTempFile(id, ".mp4");
        file.deleteOnExit();
        final byte[] bytes = new byte[size];
        // Seeding Random with the size makes the content a function of the size alone: two 10-byte
        // recordings get the same bytes. The upload test compares the server's copy against the
        // file itself, so the seed never has to be known.
        new Random(size).nextBytes(bytes);
        Files.write(file.toPath(), bytes);
        return new ShareVideo(id, file);
    }

    @Test
    public void videosAndProfileTabsWithShareOnlyWhileAVideoWaits() throws Exception {
        ViewGroup tabs = tabs(open());
        assertEquals(2, tabs.getChildCount());
        assertEquals("VIDEOS", label(tabs, 0));
        assertEquals("PROFILE", label(tabs, 1));
        assertTrue(tabs.getChildAt(0).isSelected());
        assertFalse(tabs.getChildAt(1).isSelected());
        // Closing first means the next open() builds a new activity, whose bar sees the waiting
        // video from the start.
        close();

        Norratia.shareVideo(recording("rec-waiting", 10));
        tabs = tabs(open());
        assertEquals(3, tabs.getChildCount());
        assertEquals("SHARE", label(tabs, 0));
        // With a video waiting, the Share tab is first but disabled, and selection sits on index
        // 1, the tab after it.
        assertFalse(tabs.getChildAt(0).isEnabled());
        assertTrue(tabs.getChildAt(1).isSelected());
    }

    @Test
    public void theProfileTabOpensTheSignedInProfileOrSignInAndVideosGoesHome() throws Exception {
        NorratiaActivity activity = open();
        // No signIn has happened in this test yet, so tapping the tab at index 1 asks for sign-in
        // instead of showing a profile.
        tabs(activity).getChildAt(1).performClick();
        NorratiaRun.settle();
        final AlertDialog signIn = (AlertDialog) ShadowDialog.getLatestDialog();
        // Both the dialog's message and its positive button carry the same norratiaSignIn string.
        assertEquals(StringResources.getString("norratiaSignIn"), shadowOf(signIn).getMessage().toString());
        assertEquals(StringResources.getString("norratiaSignIn"), signIn.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertFalse(tabs(activity).getChildAt(1).isSelected()); // no profile shows
        close();

        // Signing in while no activity is open makes the reopened activity start already signed in
        // as cy.
        run.signIn("cy");
        activity = open();
        tabs(activity).getChildAt(1).performClick();
        NorratiaRun.settle();
        assertTrue(shown(activity) instanceof ProfileSummaryFragment);
        assertEquals("cy", ((TextView) activity.findViewById(StringResources.getIdentifier("id", "username"))).getText().toString());
        assertTrue(tabs(activity).getChildAt(1).isSelected());
        // Back from the profile returns selection to index 0.
        activity.onBackPressed();
        NorratiaRun.settle();
        assertTrue(tabs(activity).getChildAt(0).isSelected());
        tabs(activity).getChildAt(1).performClick();
        NorratiaRun.settle();
        // Going from Profile to the tab at index 0 puts a NotificationListFragment in the root
        // container and moves selection with it.
        tabs(activity).getChildAt(0).performClick();
        NorratiaRun.settle();
        assertTrue(shown(activity) instanceof NotificationListFragment);
        assertTrue(tabs(activity).getChildAt(0).isSelected());
        assertFalse(tabs(activity).getChildAt(1).isSelected());
    }

    @Test
    public void aSharedVideoUploadsWhileTheBarShowsItsProgressAndToasts() throws Exception {
        run.signIn("ada");
        final NorratiaActivity activity = open();
        final View progress = activity.findViewById(StringResources.getIdentifier("id", "tabbar_progress"));
        // The progress view stays invisible until an upload has run.
        assertEquals(View.INVISIBLE, progress.getVisibility());
        final ShareVideo video = recording("rec-1", 300000);
        Norratia.shareVideo(video);
        // Checked with no settle or wait, so this toast has to be shown by the time shareVideo
        // returns.
        assertEquals(StringResources.getString("norratiaUploading"), ShadowToast.getTextOfLatestToast());
        // waitUntil polls until the finished toast is the latest one; only then has the server
        // stored the upload.
        NorratiaRun.waitUntil(() -> StringResources.getString("norratiaUploadFinished").equals(ShadowToast.getTextOfLatestToast()));
        // A byte-for-byte match of all 300000 bytes against the file on disk.
        assertArrayEquals(Files.readAllBytes(video.file.toPath()), run.server.store().uploads.get("rec-1"));

        // The bar filled, faded, and is empty again for the next upload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After three seconds of main-looper time, the bar is visible again, has width 0 and has
        // alpha 1, ready for another upload.
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(0, progress.getLayoutParams().width);
        assertEquals(1f, progress.getAlpha(), 0f);

        // A missing file fails before anything is sent.
        Norratia.shareVideo(new ShareVideo("rec-gone", new File("target/no-such-recording.mp4")));
        // The file does not exist, so the failure toast comes and the server store gets no entry
        // for rec-gone.
        NorratiaRun.waitUntil(() -> StringResources.getString("norratiaUploadFailed").equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(run.server.store().uploads.containsKey("rec-gone"));
    }

    @Test
    public void eventsForAnotherVideoChangeNothingAndCleanUpUnregistersTheBar() throws Exception {
        final NorratiaActivity activity = open();
        Norratia.shareVideo(recording("rec-2", 10)); // signed out: the upload fails
        NorratiaRun.waitUntil(() -> StringResources.getString("norratiaUploadFailed").equals(ShadowToast.getTextOfLatestToast()));
        final View progress = activity.findViewById(StringResources.getIdentifier("id", "tabbar_progress"));
        // The bar's laid-out width; it must be above zero, or half of it would equal the starting
        // width 0 and prove nothing.
        final int barWidth = activity.findViewById(StringResources.getIdentifier("id", "tabbar")).getWidth();
        assertTrue(barWidth > 0);

        // Progress is fed straight to the registry under the id of the video the bar is following.
        // With 0.5 on a bar 480 px wide the expected width is 240; integer division drops an odd
        // pixel, so 481 also gives 240.
        UploadListenerRegistry.uploadProgressed("rec-2", 0.5f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(barWidth / 2, progress.getLayoutParams().width);

        // Baseline toast count, so only toasts that appear from here on are counted.
        final int toasts = ShadowToast.shownToastCount();
        // Start, progress and finish for an id the bar is not following leave the width at half
        // and add no toast.
        UploadListenerRegistry.uploadStarted("other", 0);
        UploadListenerRegistry.uploadProgressed("other", 0.9f);
        UploadListenerRegistry.uploadFinished("other");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(barWidth / 2, progress.getLayoutParams().width);
        assertEquals(toasts, ShadowToast.shownToastCount());

        // Destroying the activity here also nulls controller, so the close() in tearDown then does
        // nothing.
        close();
        // A done event for rec-2 arriving after the destroy shows no toast, so the bar no longer
        // receives events once its activity is gone.
        UploadListenerRegistry.uploaderDone("rec-2", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}
