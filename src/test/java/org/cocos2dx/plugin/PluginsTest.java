/*
 * Robolectric tests of the cocos2dx plugin classes (Chartboost ads, Google games scores and
 * achievements, the analytics wrapper and the Kochava bridge) against a plain Activity and a
 * separate HandlerThread named GLThread. setUp hands both to PluginWrapper, so plugin work is
 * posted to the main looper and results are passed on through the GL looper. Every native call is
 * recorded by NativeSide as a string such as "nativeOnAdsResult(class, code, message)", and the
 * tests compare those lists or count entries in them. Because nothing runs until a looper is
 * idled, each test calls settle(), or runs single main-looper tasks, to control how far the work
 * has got.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Looper;

import com.evdania.KochavaBridge;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import stubs.engine.NativeSide;

/** The plugins and bridges as the engine drives them: created with the activity, results through the native side. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
    /**
     * Built through create, start and resume, so plugins have a live activity to start other
     * activities and show dialogs from.
     */
    private Activity activity;
    /**
     * A real thread, not a Robolectric main looper; its looper is shadowed so the tests can pause
     * and idle it.
     */
    private HandlerThread glThread;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        glThread = new HandlerThread("GLThread");
        glThread.start();
        PluginWrapper.init(activity);
        // PluginWrapper gets the activity first and then the GL looper; later plugin calls rely on
        // both being set.
        PluginWrapper.setGLThreadLooper(glThread.getLooper());
        // NativeSide keeps its calls in a static list shared by every test; clearing it after init
        // means each test sees only its own calls.
        NativeSide.clear();
    }

    @After
    public void tearDown() {
        // quitSafely lets messages that are already due run and then ends the thread; every test
        // creates a new one.
        glThread.quitSafely();
    }

    /** Runs the main and GL threads until the work passed between them is done. */
    private void settle() {
        // Each round drains the main looper and then the GL looper, so a result that hops main to
        // GL to main arrives within the four rounds. Work that needs more hops than that would be
        // left queued.
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(glThread.getLooper()).idle();
        }
    }

    private static Hashtable<String, String> table(String... keysAndValues) {
        Hashtable<String, String> table = new Hashtable<String, String>();
        // Reads the arguments as key, value pairs: table("appId", "app", "appSignature",
        // "signature") gives two entries. An odd count throws on the last key, and Hashtable
        // rejects a null key or value with a NullPointerException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            table.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return table;
    }

    /** How many connections the engine heard of. */
    private static long connections() {
        // Counts every recorded call, from any plugin, whose code is 1 and whose message is
        // connected.
        return NativeSide.calls().stream().filter(c -> c.endsWith(", 1, connected)")).count();
    }

    @Test
    public void adsShowMoreAppsAndReportResultsToTheEngine() {
        PluginChartboost ads = new PluginChartboost(activity);
        ads.configDeveloperInfo(table("appId", "app", "appSignature", "signature"));
        // The configuration is settled before showAds so that the show finds the plugin already
        // set up.
        settle();
        ads.showAds(table("location", "mainmenu"), 0);
        settle();
        ads.didDismissMoreApps("Main Menu");
        ads.didFailToLoadInterstitial("Main Menu", null);
        settle();
        // A failed interstitial load is expected to reach the engine as code 6 with the message
        // didFailToLoadMoreApps, after the display (1) and the dismiss (2), in call order.
        assertEquals(Arrays.asList("nativeOnAdsResult(org/cocos2dx/plugin/PluginChartboost, 1, didDisplayMoreApps)",
                "nativeOnAdsResult(org/cocos2dx/plugin/PluginChartboost, 2, didDismissMoreApps)",
                "nativeOnAdsResult(org/cocos2dx/plugin/PluginChartboost, 6, didFailToLoadMoreApps)"), NativeSide.calls());
    }

    @Test
    public void adLocationsMapToChartboostNamesAndUnknownOnesToDefault() {
        final List<String> shown = new ArrayList<String>();
        // Overriding didDisplayMoreApps captures the location name the plugin chose instead of
        // reporting it to the engine.
        PluginChartboost ads = new PluginChartboost(activity) {
            @Override
            public void didDisplayMoreApps(String location) {
                shown.add(location);
            }
        };
        ads.configDeveloperInfo(table());
        settle();
        for (String key : new String[] { "levelcomplete", "mainmenu", "gameover", "gamescreen", "levelstart", "quests", "quit", "shop" }) {
            ads.showAds(table("location", key), 0);
        }
        settle();
        // Each known key maps to a spaced, capitalised Chartboost name in call order; shop has no
        // mapping and comes out as Default.
        assertEquals(Arrays.asList("Level Complete", "Main Menu", "Game Over", "Game Screen", "Level Start", "Quests", "Quit", "Default"), shown);
    }

    @Test
    public void scoresAndAchievementsReachTheGamesServiceOnceConnected() {
        PluginGoogleScore social = new PluginGoogleScore(activity);
        social.configDeveloperInfo(table());
        settle();
        // All three calls are made before any connection exists, and the settle below lets them
        // finish once the client connects.
        social.submitScore("leaderboard", 4200L);
        social.showLeaderboard("leaderboard");
        social.showAchievements();
        settle();
        social.onConnectionSuspended(0);
        settle();

        assertEquals(Long.valueOf(4200L), Games.Leaderboards.submitted.get("leaderboard"));
        ShadowActivity shadowActivity = shadowOf(activity);
        // Read back latest first, so the achievements screen started after the leaderboard screen;
        // both use request code 100.
        ShadowActivity.IntentForResult achievements = shadowActivity.getNextStartedActivityForResult(); // the latest first
        assertEquals(100, achievements.requestCode);
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", achievements.intent.getAction());
        ShadowActivity.IntentForResult leaderboard = shadowActivity.getNextStartedActivityForResult();
        assertEquals(100, leaderboard.requestCode);
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES", leaderboard.intent.getAction());
        assertEquals("leaderboard", leaderboard.intent.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));
        // Only one connected report appears for the three calls, and onConnectionSuspended is
        // reported as code 2, disconnected.
        assertEquals(Arrays.asList("nativeOnSocialResult(org/cocos2dx/plugin/PluginGoogleScore, 1, connected)",
                "nativeOnSocialResult(org/cocos2dx/plugin/PluginGoogleScore, 2, disconnected)"), NativeSide.calls());
    }

    @Test
    public void anAchievementWithStepsSetsThemAndOtherwiseUnlocks() {
        PluginGoogleScore social = new PluginGoogleScore(activity);
        social.configDeveloperInfo(table());
        settle();
        social.unlockAchievement(table("achievementId", "starstruck"));
        // With steps given, the achievement gets its steps set and is not unlocked. The value 5.9
        // arrives as 5, so the fraction is cut off, not rounded up to 6.
        social.unlockAchievement(table("achievementId", "chief", "steps", "5.9"));
        settle();
        assertTrue(Games.Achievements.unlocked.contains("starstruck"));
        assertEquals(Integer.valueOf(5), Games.Achievements.steps.get("chief"));
        assertTrue(!Games.Achievements.unlocked.contains("chief"));
    }

    @Test
    public void aConnectionFailureIsResolvedOnceAtATimeAndAgainAfterTheSignInResult() {
        PluginGoogleScore social = new PluginGoogleScore(activity);
        social.configDeveloperInfo(table());
        social.showAchievements();
        // runOneTask runs a single main-looper task, which lets the test deliver a failure before
        // any connection completes.
        shadowOf(Looper.getMainLooper()).runOneTask(); // the client is built; its connection is still pending
        PendingIntent resolution = PendingIntent.getActivity(activity, 0, new Intent("resolve"), PendingIntent.FLAG_IMMUTABLE);
        social.onConnectionFailed(new ConnectionResult(resolution));
        // A failure that has a resolution starts it as an intent sender with request code 9001.
        assertEquals(9001, shadowOf(activity).getLastIntentSenderRequest().requestCode);

        // While that resolution is pending, a second failure starts nothing.
        ShadowActivity.IntentSenderRequest first = shadowOf(activity).getLastIntentSenderRequest();
        social.onConnectionFailed(new ConnectionResult(resolution));
        // Reference equality shows that no new request was made while the first one was pending.
        assertTrue(first == shadowOf(activity).getLastIntentSenderRequest());

        // The user backs out; the game's activity hands the result on. Asked again, the plugin
        // connects, and that connection's failure is resolved again; a sign-in connects.
        PluginWrapper.onActivityResult(9001, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).runOneTask(); // showAchievements, not connected yet
        social.onConnectionFailed(new ConnectionResult(resolution));
        // After the cancelled result, a new failure starts a new resolution request.
        assertTrue(first != shadowOf(activity).getLastIntentSenderRequest());
        PluginWrapper.onActivityResult(9001, Activity.RESULT_OK, null);
        settle();
        // Counts every connected report in the run, including those from connections made before
        // the sign-in result.
        assertEquals(3, connections());
    }

    @Test
    public void aFailureWithoutResolutionShowsTheErrorAndAReconnectIsTriedOnce() {
        PluginGoogleScore social = new PluginGoogleScore(activity);
        social.configDeveloperInfo(table());
        // Not connected yet: showAchievements connects again, but only once until a failure clears the flag.
        social.showAchievements();
        social.showAchievements();
        shadowOf(Looper.getMainLooper()).runOneTask(); // the client is built; its connection is still pending
        social.onConnectionFailed(new ConnectionResult(null));
        // A failure with no resolution shows an alert with this fixed text and starts no intent
        // sender.
        assertEquals("There was an issue. Please try again later.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        settle();
        assertEquals(2, connections()); // the pending connection and the one retry
        // The achievements screen was never opened, because the failure came before any
        // connection.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void analyticsResultsReachTheEngineOnTheGLThread() {
        // An empty anonymous implementation is enough here; only its class name reaches the
        // engine.
        InterfaceAnalytics analytics = new InterfaceAnalytics() {
        };
        // With the GL looper paused, anything posted to it waits, so idling only the main looper
        // must record nothing.
        shadowOf(glThread.getLooper()).pause();
        AnalyticsWrapper.onAnalyticsResult(analytics, "0", "sessionStarted");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(NativeSide.calls().isEmpty());
        shadowOf(glThread.getLooper()).unPause();
        settle();
        // The class name is reported with dots turned into slashes; for this anonymous class that
        // gives org/cocos2dx/plugin/PluginsTest followed by its $ suffix.
        assertEquals(Arrays.asList("nativeOnAnalyticsResult(" + analytics.getClass().getName().replace('.', '/') + ", 0, sessionStarted)"),
                NativeSide.calls());
    }

    @Test
    public void attributionJsonReachesTheEngine() {
        KochavaBridge.handleAttribution("{\"campaign\":\"spring\"}");
        // Recorded with no settle, so the JSON reaches the native side on the calling thread,
        // unchanged.
        assertEquals(Arrays.asList("handleAttribution({\"campaign\":\"spring\"})"), NativeSide.calls());
    }
}
