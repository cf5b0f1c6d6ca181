/*
 * Connects to Google Play Games and exposes leaderboard and achievement calls through the
 * InterfaceSocial plugin contract. The constructor registers this object with PluginWrapper so
 * that activity results reach onActivityResult. configDeveloperInfo builds and connects the
 * GoogleApiClient on the main thread; it must run before the score and achievement calls, which
 * also run on the main thread and use that client. Connection success and suspension are reported
 * to SocialWrapper as CONNECTED or DISCONNECTED. Three flags, shared by onConnectionFailed,
 * onActivityResult and showAchievements, let sign-in resolution start automatically once and again
 * after a user request, and keep resolutions from overlapping.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.BaseGameUtils;

import java.util.Hashtable;

public class PluginGoogleScore  implements InterfaceSocial,GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener,PluginListener {


	protected static String TAG = "PluginGoogleScore";
	protected Context mContext;
	protected int testVar = -1;
	private GoogleApiClient mGoogleApiClient;
	/**
	 * True while a sign-in resolution is pending; cleared when its RC_SIGN_IN result arrives or
	 * when the resolution could not start.
	 */
	private boolean mResolvingConnectionFailure = false;
	/**
	 * Lets the first connection failure start sign-in without any user action; it is cleared after
	 * that single attempt.
	 */
	private boolean mAutoStartSignInflow = true;
	/**
	 * Set when showAchievements reconnects, so that the next failure may start sign-in again.
	 */
	private boolean mSignInClicked = false;
	private static boolean isDebug = true;
	/**
	 * Request code passed to the sign-in resolution and matched in onActivityResult.
	 */
	private static int RC_SIGN_IN = 9001;
	/**
	 * Result codes sent to SocialWrapper from onConnected and onConnectionSuspended.
	 */
	public static int CONNECTED = 1;
	public static int DISCONNECTED = 2;

	protected static void LogE(String msg, Exception e) {
		Log.e(TAG, msg, e);
		e.printStackTrace();
	}

	protected static void LogD(String msg) {
		if (isDebug) {
			Log.d(TAG, msg);
		}
	}

	public PluginGoogleScore(Context context) {
		mContext = context;
		PluginWrapper.addListener(this);
	}

	@Override
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {

		LogD("configDeveloperInfo ****: PluginGoogleScore !!!!!!!!!!!!!!!!!");
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				mGoogleApiClient = new GoogleApiClient.Builder(mContext)
						.addApi(Games.API).addScope(Games.SCOPE_GAMES)
						.addConnectionCallbacks(PluginGoogleScore.this)
						.addOnConnectionFailedListener(PluginGoogleScore.this).build();

				mGoogleApiClient.connect();


			}
		});


	}

	@Override
	public void submitScore(final String leaderboardID, final long score) {
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// A score submitted while disconnected is dropped, not queued.
				if (mGoogleApiClient.isConnected()) {
					Games.Leaderboards.submitScore(mGoogleApiClient, leaderboardID, score);
				}
			}
		});
	}

	@Override
	public void showLeaderboard(String leaderboardID) {

		// mContext must be an Activity, because it is cast to start the leaderboard screen.
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {


				((Activity) mContext).startActivityForResult(
						Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, leaderboardID),100);

			}
		});


	}

	@Override
	public void unlockAchievement(final Hashtable<String, String> achInfo) {

		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {

				if (mGoogleApiClient.isConnected()) {

					if (achInfo.containsKey("steps")) {

						// Incremental achievement: needs the achievementId and the step count.

						String achievementId = achInfo.get("achievementId");
						String step = achInfo.get("steps");
						// Parsing through Double accepts "5" and "5.0"; "5.9" truncates to 5, and
						// a non-numeric value throws NumberFormatException.
						int step_number = Double.valueOf(step).intValue(); // convert to int

						Games.Achievements.setSteps(mGoogleApiClient, achievementId, step_number);

					} else {

						// Needs the achievementId to unlock.

						String achievementId = achInfo.get("achievementId");
						// A missing "achievementId" entry is passed on as null.
						Games.Achievements.unlock(mGoogleApiClient, achievementId);
					}

				}


			}
		});
	}

	@Override
	public void showAchievements() {
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				LogD("mGoogleApiClient: *** SHOWING ACHIEVEMENT");
				if (mGoogleApiClient.isConnected()) {
					LogD("mGoogleApiClient: *** CONNECTED!!");

					((Activity) mContext).startActivityForResult(
							Games.Achievements.getAchievementsIntent(mGoogleApiClient),100);

				} else {
					LogD("mGoogleApiClient: *** NOT CONNECTED!!");

					// Only the first call made while disconnected reconnects; later calls just log
					// until onConnectionFailed clears mSignInClicked.
					if (!mSignInClicked) {
						mGoogleApiClient.connect();
						mSignInClicked = true;
					}
				}
			}
		});

	}

	@Override
	public void setDebugMode(boolean debug) {

		isDebug = debug;
	}

	@Override
	public String getSDKVersion() {
		// Both version getters return null.
		return null;
	}

	@Override
	public String getPluginVersion() {
		return null;
	}


	@Override
	public void onConnected(Bundle bundle) {

		LogD("ON CONNECTED");

		SocialWrapper.onSocialResult(this, CONNECTED, "connected");


	}


	@Override
	public void onConnectionSuspended(int i) {


		LogD("ON CONNECTION SUSPENDED");

		SocialWrapper.onSocialResult(this, DISCONNECTED, "disconnected");

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The sign-in resolution has ended, so a later failure may be resolved again; once it
		// succeeded, the client connects.
		if (requestCode == RC_SIGN_IN) {
			mResolvingConnectionFailure = false;
			if (resultCode == Activity.RESULT_OK) {
				// Sign-in succeeded, so the client connects; any other result leaves it
				// disconnected until showAchievements reconnects.
				mGoogleApiClient.connect();
			}
		}
	}

	@Override
	public void onConnectionFailed(final ConnectionResult connectionResult) {

		LogD("Google Play. CONNECTION FAILED!!!!!!!!!!");


		// For example, the first failure finds mAutoStartSignInflow true and starts a resolution.
		// Later failures with both flags false are only logged.
		if (mResolvingConnectionFailure) {
			// already resolving now
			LogD("Google Play. Already Resolving");

		} else if (mSignInClicked || mAutoStartSignInflow) {
			LogD("Google Play. SignInClicked || mAutoStartSignInflow");

			mAutoStartSignInflow = false;
			mSignInClicked = false;
			mResolvingConnectionFailure = true;

			// Attempt to resolve the connection failure using BaseGameUtils
			if (!BaseGameUtils.resolveConnectionFailure((Activity)mContext,
					mGoogleApiClient, connectionResult,
					RC_SIGN_IN, "There was an issue. Please try again later.")) {
				// No resolution was started, so the flag is cleared so that it does not block a
				// later attempt.
				LogD("Google Play.There was an issue.");
				mResolvingConnectionFailure = false;

			}
		}


	}
}
