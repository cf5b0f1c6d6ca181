package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Static link between the game's activity, its plugins and the engine's GL thread.
 */
public class PluginWrapper
{
    private static Handler sMainThreadHandler;
    private static Handler sGLThreadHandler;
    private static final List<PluginListener> sListeners = new ArrayList<PluginListener>();

    /**
     * Called by the game's activity at start-up, before any plugin is created.
     */
    public static void init(Activity activity)
    {
        // Until init runs, runOnMainThread throws a NullPointerException.
        sMainThreadHandler = new Handler(activity.getMainLooper());
        // The plugins of an earlier activity went with it.
        sListeners.clear();
    }

    public static void addListener(PluginListener listener)
    {
        // Listeners are dropped only by init; a listener added twice hears each result twice.
        sListeners.add(listener);
    }

    /**
     * Called by the game's activity with each result it receives, for the plugin that started
     * that activity.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Every listener gets every result. Adding a listener from inside this callback throws
        // ConcurrentModificationException.
        for (PluginListener listener : sListeners)
        {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Called by the game's activity with the looper of the thread that runs the engine (its GL
     * thread); native result callbacks are delivered there.
     */
    public static void setGLThreadLooper(Looper looper)
    {
        // Until this runs, runOnGLThread, and so every result report, throws a
        // NullPointerException.
        sGLThreadHandler = new Handler(looper);
    }

    public static void runOnMainThread(Runnable r)
    {
        sMainThreadHandler.post(r);
    }

    public static void runOnGLThread(Runnable r)
    {
        // Always posted, never run inline, even when already on the GL thread.
        sGLThreadHandler.post(r);
    }
}
