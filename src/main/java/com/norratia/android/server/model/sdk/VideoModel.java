package com.norratia.android.server.model.sdk;

public class VideoModel {
    public String video_id;
    public String title;
    public String mp4_video_url;
    /** The author. */
    public UserModel user;
    public int view_count;
    /**
     * A count missing from the JSON stays 0.
     */
    public int comment_count;
    public int like_count;
    /** Whether the signed-in user likes this video. */
    public boolean is_liked;
}
