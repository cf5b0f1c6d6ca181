package com.normelor.games505.dreamdrop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.HandlerThread;
import android.os.Looper;

import com.chartboost.sdk.Chartboost;
import com.evdania.KochavaBridge;
import com.google.android.gms.games.Games;

import org.cocos2dx.plugin.AnalyticsWrapper;
import org.cocos2dx.plugin.InterfaceAnalytics;
import org.cocos2dx.plugin.PluginChartboost;
import org.cocos2dx.plugin.PluginGoogleScore;
import org.cocos2dx.plugin.PluginWrapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import stubs.engine.NativeSide;

/**
 * Start of the plugins: does the engine's part and no more. The game's activity hands itself and
 * a GL thread to PluginWrapper, the engine creates the two plugins and calls them with the input
 * given as system properties (see the README), reports an analytics result and hands an
 * attribution payload over; then it prints what the native side received and what the SDK
 * stand-ins hold.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPlugins {
    /**
     * Set in start before anything calls settle.
     */
    private HandlerThread glThread;

    /** The analytics plugin that the engine loads; it reports through AnalyticsWrapper. */
    static final class GameAnalytics implements InterfaceAnalytics {
    }

    private static String input(String name, String fallback) {
        return System.getProperty(name, fallback);
    }

    /**
     * Takes keys and values alternately. An odd count throws ArrayIndexOutOfBoundsException, and a
     * null key or value throws NullPointerException.
     */
    private static Hashtable<String, String> table(String... keysAndValues) {
        Hashtable<String, String> table = new Hashtable<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            table.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return table;
    }

    private void settle() {
        // Four rounds, because work on one thread may post to the other, e.g. a main-thread step
        // that reports a result on the GL thread.
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(glThread.getLooper()).idle();
        }
    }

    @Test
    public void start() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        glThread = new HandlerThread("GLThread");
        glThread.start();
        // Both handlers must exist before the plugins are created, because the plugins post
        // through them.
        PluginWrapper.init(activity);
        PluginWrapper.setGLThreadLooper(glThread.getLooper());

        PluginChartboost ads = new PluginChartboost(activity);
        ads.configDeveloperInfo(table("appId", input("ads.appId", "app-id"), "appSignature", input("ads.appSignature", "app-signature")));
        PluginGoogleScore social = new PluginGoogleScore(activity);
        // An empty table: the Games plugin gets no developer keys.
        social.configDeveloperInfo(new Hashtable<String, String>());
        settle();

        ads.showAds(table("location", input("ads.location", "mainmenu")), 0);
        // A score.value that isn't a whole number throws NumberFormatException.
        social.submitScore(input("score.leaderboard", "high_score"), Long.parseLong(input("score.value", "12500")));
        String steps = System.getProperty("achievement.steps");
        // Only when achievement.steps is set does the table carry a steps entry.
        if (steps == null) {
            social.unlockAchievement(table("achievementId", input("achievement.id", "starstruck")));
        } else {
            social.unlockAchievement(table("achievementId", input("achievement.id", "starstruck"), "steps", steps));
        }
        social.showLeaderboard(input("score.leaderboard", "high_score"));
        social.showAchievements();
        // The analytics code is passed as given, as a string.
        AnalyticsWrapper.onAnalyticsResult(new GameAnalytics(), input("analytics.code", "0"), input("analytics.message", "session started"));
        KochavaBridge.handleAttribution(input("attribution", "{\"network\":\"organic\",\"campaign\":\"launch\"}"));
        // Lets the posted results reach NativeSide before it is read.
        settle();

        System.out.println("Native side received:");
        for (String call : NativeSide.calls()) {
            System.out.println("  " + call);
        }
        System.out.println("Chartboost stand-in holds:");
        System.out.println("  more apps shown at: " + Chartboost.moreAppsShown);
        System.out.println("Games stand-in holds:");
        System.out.println("  scores: " + Games.Leaderboards.submitted);
        System.out.println("  unlocked achievements: " + Games.Achievements.unlocked);
        System.out.println("  achievement steps: " + Games.Achievements.steps);
        List<String> started = new ArrayList<String>();
        ShadowActivity.IntentForResult shown;
        // Robolectric answers the latest start first, so each line is put in front to print them
        // in start order.
        while ((shown = shadowOf(activity).getNextStartedActivityForResult()) != null) { // the latest first
            started.add(0, "  started for result " + shown.requestCode + ": " + shown.intent.getAction() + " " + shown.intent.getExtras());
        }
        for (String line : started) {
            System.out.println(line);
        }
        // quitSafely lets messages already queued run before the GL thread ends.
        glThread.quitSafely();
    }
}
