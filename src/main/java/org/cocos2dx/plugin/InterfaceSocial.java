package org.cocos2dx.plugin;

import java.util.Hashtable;

/**
 * A social plugin; SocialWrapper.onSocialResult takes one of these to report a result to the
 * native side.
 */
public interface InterfaceSocial
{
    public void configDeveloperInfo(Hashtable<String, String> cpInfo);
    public void submitScore(String leaderboardID, long score);
    public void showLeaderboard(String leaderboardID);
    public void unlockAchievement(Hashtable<String, String> achInfo);
    public void showAchievements();
    public void setDebugMode(boolean debug);
    public String getSDKVersion();
    public String getPluginVersion();
}
