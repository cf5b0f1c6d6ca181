package com.norratia.android.server.model.sdk;

public class NotificationModel {
    public String id;
    public String message;
    public boolean read;
    /** What opening the notification shows; may be missing. */
    public Action action;

    public static class Action {
        public enum Type {
            USER, VIDEO
        }

        /**
         * A type Gson doesn't know leaves this null.
         */
        public Type action_type;
    }
}
