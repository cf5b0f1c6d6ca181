/*
 * Relays upload events to every registered listener, in registration order, on the thread that
 * reports the event. The list is static, so a listener stays registered until it is unregistered.
 */
package com.norratia.android;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The listeners of uploads: each upload event is handed to every registered listener. */
public final class UploadListenerRegistry {
    /**
     * Each loop walks a snapshot of this copy-on-write list, so a listener may register or
     * unregister during a dispatch without breaking it, and the change takes effect from the next
     * event.
     */
    private static final List<TabBarUploadListener> listeners = new CopyOnWriteArrayList<TabBarUploadListener>();

    private UploadListenerRegistry() {
    }

    /**
     * A listener registered twice hears each event twice, and one unregister removes only one
     * copy.
     */
    public static void register(TabBarUploadListener listener) {
        listeners.add(listener);
    }

    public static void unregister(TabBarUploadListener listener) {
        listeners.remove(listener);
    }

    public static void uploadStarted(String videoId, int status) {
        for (TabBarUploadListener listener : listeners) {
            listener.uploadStarted(videoId, status);
        }
    }

    public static void uploadProgressed(String videoId, float progress) {
        for (TabBarUploadListener listener : listeners) {
            listener.uploadProgressed(videoId, progress);
        }
    }

    public static void uploadFinished(String videoId) {
        for (TabBarUploadListener listener : listeners) {
            listener.uploadFinished(videoId);
        }
    }

    public static void uploaderDone(String videoId, boolean success) {
        for (TabBarUploadListener listener : listeners) {
            listener.uploaderDone(videoId, success);
        }
    }
}
