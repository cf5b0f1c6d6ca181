package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Google Play games services (a sign-in service, not rebuilt here): submitted scores,
 * unlocked achievements and achievement steps are kept in memory, where a run can read them.
 */
public final class Games {
    public static final String API = "Games.API";
    public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";

    private Games() {
    }

    public static final class Leaderboards {
        /** The last score submitted to each leaderboard. */
        public static final Map<String, Long> submitted = new LinkedHashMap<String, Long>();

        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            submitted.put(leaderboardId, score);
        }

        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId);
        }
    }

    public static final class Achievements {
        public static final Set<String> unlocked = new HashSet<String>();
        public static final Map<String, Integer> steps = new LinkedHashMap<String, Integer>();

        public static void unlock(GoogleApiClient client, String achievementId) {
            unlocked.add(achievementId);
        }

        public static void setSteps(GoogleApiClient client, String achievementId, int numSteps) {
            // Stores any count, even a lower one; Play games services only ever raises an
            // achievement's steps.
            steps.put(achievementId, numSteps);
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }
    }
}
