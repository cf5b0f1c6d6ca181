/*
 * Adapts the Chartboost SDK to the InterfaceAds plugin contract. configDeveloperInfo stores the
 * developer keys and, on the main thread, registers this object as Chartboost's delegate; the
 * event callbacks below reach this object only through that registration. showAds maps a short
 * location key to a Chartboost location name and shows the more-apps screen on the GL thread. Each
 * more-apps and interstitial callback posts a numeric code and message to AdsWrapper on the main
 * thread. Hiding ads and the points methods accept calls but do nothing.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

import java.util.Hashtable;

public class PluginChartboost extends ChartboostDelegate implements InterfaceAds {

    protected static String TAG = "PluginChartboost";
    /**
     * Static, so setDebugMode on any instance switches LogD output for all of them.
     */
    private static boolean isDebug = true;
    protected Context mContext;
    /**
     * Filled from the "appId" and "appSignature" entries of devInfo, or null when an entry is
     * missing.
     */
    protected String _appId;
    protected String _signatureId;


    /**
     * Logs regardless of isDebug and also prints the stack trace.
     */
    protected static void LogE(String msg, Exception e) {
        Log.e(TAG, msg, e);
        e.printStackTrace();
    }

    protected static void LogD(String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
        }
    }

    public PluginChartboost(Context context) {
        mContext = context;
    }




    @Override
    public void configDeveloperInfo(Hashtable<String, String> devInfo) {
        this._appId            = devInfo.get("appId");
        this._signatureId         = devInfo.get("appSignature");
        LogD("*******************  ChartBoost!          configDeveloperInfo!");

        // Registration is posted, so it completes on the main thread after this method has
        // returned.
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                 Chartboost.setDelegate(PluginChartboost.this);
            }
        });
    }










    @Override
    public void showAds(Hashtable<String, String> adsInfo, int pos) {
        // A missing "location" entry, like an unknown one, falls through to "Default".
        String location = adsInfo.getOrDefault("location", "Default");
        // Matching is exact and case-sensitive: "levelcomplete" becomes "Level Complete", but
        // "LevelComplete" becomes "Default".
        if (location.equals("levelcomplete"))
        {
            location = "Level Complete";
        }
        else if (location.equals("mainmenu"))
        {
            location = "Main Menu";
        }
        else if (location.equals("gameover"))
        {
            location = "Game Over";
        }
        else if (location.equals("gamescreen"))
        {
            location = "Game Screen";
        }
        else if (location.equals("levelstart"))
        {
            location = "Level Start";
        }
        else if (location.equals("quests"))
        {
            location = "Quests";
        }
        else if (location.equals("quit"))
        {
            location = "Quit";
        }
        else
        {
            location = "Default";
        }

        // The Runnable needs a final copy of the mapped name.
        final String fcbLocation = location;

        // The show call runs on the GL thread, while delegate registration and result reporting
        // run on the main thread.
        PluginWrapper.runOnGLThread(new Runnable() {
            @Override
            public void run() {

                Chartboost.showMoreApps(fcbLocation);

            }
        });
    }

    @Override
    public void hideAds(Hashtable<String, String> adsInfo) {

    }

    @Override
    public void queryPoints() {

    }

    @Override
    public void spendPoints(int points) {

    }

    @Override
    public void setDebugMode(boolean debug) {

        // Affects LogD only; LogE always logs.
        isDebug = debug;
    }

    @Override
    public String getSDKVersion() {
        // Fixed strings, not queried from the SDK.
        return "1.0";
    }

    @Override
    public String getPluginVersion() {

        return "1.0";
    }



    @Override
    public boolean shouldDisplayMoreApps(String location) {
        // Returning true for every location never suppresses the more-apps screen.
        return true;
    }

    /**
     * Load failures post code 6; the location and error detail are not forwarded.
     */
    @Override
    public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AdsWrapper.onAdsResult(PluginChartboost.this, 6, "didFailToLoadMoreApps");
            }
        });

    }

    /**
     * Dismiss and close both post code 2 and differ only in the message text.
     */
    @Override
    public void didDismissMoreApps(String location) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AdsWrapper.onAdsResult(PluginChartboost.this, 2, "didDismissMoreApps");
            }
        });

    }

    @Override
    public void didCloseMoreApps(String location) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AdsWrapper.onAdsResult(PluginChartboost.this, 2, "didCloseMoreApps");
            }
        });

    }

    @Override
    public void didDisplayMoreApps(String location) {
        // A successful display posts code 1.
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AdsWrapper.onAdsResult(PluginChartboost.this, 1, "didDisplayMoreApps");
            }
        });


    }


    /**
     * The interstitial callbacks post the same codes and message strings as their more-apps
     * counterparts, so a listener cannot tell the two kinds of ad apart.
     */
    @Override
    public void didDisplayInterstitial(String location) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AdsWrapper.onAdsResult(PluginChartboost.this, 1, "didDisplayMoreApps");
            }
        });


    }

    @Override
    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AdsWrapper.onAdsResult(PluginChartboost.this, 6, "didFailToLoadMoreApps");
            }
        });

    }

    @Override
    public void didDismissInterstitial(String location) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AdsWrapper.onAdsResult(PluginChartboost.this, 2, "didDismissMoreApps");
            }
        });

    }

    @Override
    public void didCloseInterstitial(String location) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AdsWrapper.onAdsResult(PluginChartboost.this, 2, "didCloseMoreApps");
            }
        });

    }


}
