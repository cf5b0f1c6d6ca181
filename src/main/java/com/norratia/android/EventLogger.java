package com.norratia.android;

/**
 * Logs the screens' events, each a number (4: a video started playing).
 */
public final class EventLogger {
    private EventLogger() {
    }

    /**
     * Writes the event's number to the debug log, as "event 4".
     */
    public static void log(int event) {
        Norratia.Logger.log("event " + event);
    }
}
