package org.cocos2dx.plugin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class PluginWrapper
{
    private static Handler sMainThreadHandler;
    private static Handler sGLThreadHandler;

    /**
     * Called by the game's activity at start-up, before any plugin is created.
     */
    public static void init(Activity activity)
    {
        sMainThreadHandler = new Handler(activity.getMainLooper());
    }

    /**
     * Called by the game's activity with the looper of the thread that runs the engine (its GL
     * thread); native result callbacks are delivered there.
     */
    public static void setGLThreadLooper(Looper looper)
    {
        sGLThreadHandler = new Handler(looper);
    }

    public static void runOnMainThread(Runnable r)
    {
        sMainThreadHandler.post(r);
    }

    public static void runOnGLThread(Runnable r)
    {
        sGLThreadHandler.post(r);
    }
}
