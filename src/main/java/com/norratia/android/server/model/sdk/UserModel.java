package com.norratia.android.server.model.sdk;

public class UserModel {
    public String username;
    /**
     * A count missing from the JSON stays 0.
     */
    public int followers_count;
    /** Whether the signed-in user follows this user. */
    public boolean is_user_following;
    /** The colour of the user's initial, as "#rrggbb"; may be missing. */
    public String profile_color;
}
