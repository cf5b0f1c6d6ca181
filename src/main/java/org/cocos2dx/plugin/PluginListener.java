package org.cocos2dx.plugin;

import android.content.Intent;

/** A plugin that hears the results of the activities it starts; it adds itself to PluginWrapper. */
public interface PluginListener
{
    /**
     * Called for every result the activity receives, not only this plugin's, so check requestCode.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data);
}
