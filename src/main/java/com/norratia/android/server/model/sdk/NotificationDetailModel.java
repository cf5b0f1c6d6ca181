package com.norratia.android.server.model.sdk;

import java.util.List;

/**
 * A page of what a notification is about: users or videos, and the token of the next page (null
 * on the last).
 */
public class NotificationDetailModel {
    public String id;
    public String header_text;
    /**
     * Each list comes wrapped in an object under the same key, as the JSON nests it; a missing key
     * leaves it null.
     */
    public UserList user_list;
    public VideoList video_list;
    public String next_page;

    public static class UserList {
        public List<UserModel> user_list;
    }

    public static class VideoList {
        public List<VideoModel> video_list;
    }
}
