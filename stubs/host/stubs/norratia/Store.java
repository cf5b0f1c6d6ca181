package stubs.norratia;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Norratia API stand-in's data, in memory, seeded from a JSON file (see norratia-seed.json):
 * the game's OAuth client, the users and whom they follow, the videos with their views, likes and
 * comments, the notifications, and the uploaded files.
 */
public final class Store {
    /** The game's OAuth client, as the API knows it. */
    public static final class Client {
        public String id;
        public String secret;
    }

    public static final class User {
        public String username;
        public String profile_color;
        /** The user names this user follows. */
        public Set<String> following = new LinkedHashSet<String>();
        /** How many notifications are new since the user last cleared the badge. */
        public int badge;
    }

    public static final class Comment {
        public String id;
        public String author;
        public String text;
    }

    public static final class Video {
        public String id;
        public String title;
        public String author;
        /** The video file's name under /media, or missing for a video without a URL. */
        public String media;
        public int duration_ms;
        public int views;
        /** The user names that like the video. */
        public Set<String> likes = new LinkedHashSet<String>();
        /** Newest first. */
        public List<Comment> comments = new ArrayList<Comment>();
    }

    public static final class Notification {
        public String id;
        /** The user the notification is for. */
        public String to;
        public String message;
        public boolean read;
        /** USER or VIDEO, or missing for a notification that opens nothing. */
        public String action_type;
        public String header_text;
        /** What the notification is about: user names, or video ids. */
        public List<String> users = new ArrayList<String>();
        public List<String> videos = new ArrayList<String>();
    }

    /** The seed file's shape. */
    static final class Seed {
        Client client;
        List<User> users = new ArrayList<User>();
        List<Video> videos = new ArrayList<Video>();
        List<Notification> notifications = new ArrayList<Notification>();
    }

    /** How many items a page holds. */
    static final int PAGE_SIZE = 5;

    static final Gson GSON = new Gson();

    public final Client client;
    public final Map<String, User> users = new LinkedHashMap<String, User>();
    public final Map<String, Video> videos = new LinkedHashMap<String, Video>();
    public final Map<String, Notification> notifications = new LinkedHashMap<String, Notification>();
    /** The files uploaded to share, by the game's video id. */
    public final Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();
    /** The id of the newest comment; comment ids count up from the oldest. */
    private int lastCommentId;

    Store(Seed seed) {
        this.client = seed.client;
        for (User user : seed.users) {
            users.put(user.username, user);
        }
        for (Video video : seed.videos) {
            videos.put(video.id, video);
            for (int i = video.comments.size() - 1; i >= 0; i--) {
                video.comments.get(i).id = String.valueOf(++lastCommentId);
            }
        }
        for (Notification notification : seed.notifications) {
            notifications.put(notification.id, notification);
        }
    }

    static Store load(String seedFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(seedFile), StandardCharsets.UTF_8)) {
            return new Store(GSON.fromJson(reader, Seed.class));
        }
    }

    /** The user as the API shows it to the viewer (who may be null). */
    synchronized JsonObject userJson(User user, String viewer) {
        final JsonObject json = new JsonObject();
        json.addProperty("username", user.username);
        json.addProperty("profile_color", user.profile_color);
        json.addProperty("followers_count", followersCount(user.username));
        json.addProperty("is_user_following", viewer != null && users.get(viewer).following.contains(user.username));
        return json;
    }

    public synchronized int followersCount(String username) {
        int count = 0;
        for (User user : users.values()) {
            if (user.following.contains(username)) {
                count++;
            }
        }
        return count;
    }

    /** Follows (or unfollows) the user; answers false for an unknown user or oneself. */
    synchronized boolean follow(String viewer, String username, boolean follow) {
        if (!users.containsKey(username) || viewer.equals(username)) {
            return false;
        }
        if (follow) {
            users.get(viewer).following.add(username);
        } else {
            users.get(viewer).following.remove(username);
        }
        return true;
    }

    /**
     * The page of the list that the token names (null for the first), and the token of the page
     * after it, or null on the last; an unreadable token reads as the first page.
     */
    static <T> List<T> page(List<T> items, String token, JsonObject into, String nextKey) {
        int from = 0;
        if (token != null) {
            try {
                from = Math.max(0, Integer.parseInt(token));
            } catch (NumberFormatException e) {
                from = 0;
            }
        }
        final int to = Math.min(items.size(), from + PAGE_SIZE);
        into.add(nextKey, to < items.size() ? new JsonPrimitive(String.valueOf(to)) : JsonNull.INSTANCE);
        return from >= to ? new ArrayList<T>() : items.subList(from, to);
    }

    /** A page of the users a notification is about, as the viewer sees them. */
    synchronized JsonObject notificationUsers(Notification notification, String page, String viewer) {
        final JsonObject detail = new JsonObject();
        detail.addProperty("id", notification.id);
        detail.addProperty("header_text", notification.header_text);
        final JsonArray list = new JsonArray();
        for (String username : page(notification.users, page, detail, "next_page")) {
            list.add(userJson(users.get(username), viewer));
        }
        final JsonObject userList = new JsonObject();
        userList.add("user_list", list);
        detail.add("user_list", userList);
        return detail;
    }

    /** The video as the API shows it to the viewer (who may be null); its file is served from baseUrl. */
    public synchronized JsonObject videoJson(Video video, String viewer, String baseUrl) {
        final JsonObject json = new JsonObject();
        json.addProperty("video_id", video.id);
        json.addProperty("title", video.title);
        json.addProperty("mp4_video_url", video.media == null ? null : baseUrl + "/media/" + video.media);
        json.add("user", userJson(users.get(video.author), viewer));
        json.addProperty("view_count", video.views);
        json.addProperty("comment_count", video.comments.size());
        json.addProperty("like_count", video.likes.size());
        json.addProperty("is_liked", viewer != null && video.likes.contains(viewer));
        return json;
    }

    synchronized JsonObject commentJson(Comment comment, String viewer) {
        final JsonObject json = new JsonObject();
        json.addProperty("id", comment.id);
        json.addProperty("text", comment.text);
        json.add("user", userJson(users.get(comment.author), viewer));
        return json;
    }

    /**
     * A page of the video's comments, newest first: those older than the cursor (the id of the
     * last comment of the page before), the cursor of the next page (null on the last) and the
     * total.
     */
    synchronized JsonObject comments(Video video, String cursor, String viewer) {
        final List<Comment> older = new ArrayList<Comment>();
        for (Comment comment : video.comments) {
            if (cursor == null || Integer.parseInt(comment.id) < Integer.parseInt(cursor)) {
                older.add(comment);
            }
        }
        final JsonObject page = new JsonObject();
        final JsonArray list = new JsonArray();
        final List<Comment> shown = older.subList(0, Math.min(PAGE_SIZE, older.size()));
        for (Comment comment : shown) {
            list.add(commentJson(comment, viewer));
        }
        page.add("comments", list);
        page.addProperty("next_cursor", older.size() > PAGE_SIZE ? shown.get(shown.size() - 1).id : null);
        page.addProperty("total", video.comments.size());
        return page;
    }

    synchronized Comment addComment(Video video, String author, String text) {
        final Comment comment = new Comment();
        comment.id = String.valueOf(++lastCommentId);
        comment.author = author;
        comment.text = text;
        video.comments.add(0, comment);
        return comment;
    }

    /** Deletes the comment if the user wrote it; answers 200, 403 (not the author) or 404. */
    synchronized int deleteComment(String commentId, String user) {
        for (Video video : videos.values()) {
            for (Comment comment : video.comments) {
                if (comment.id.equals(commentId)) {
                    if (!comment.author.equals(user)) {
                        return 403;
                    }
                    video.comments.remove(comment);
                    return 200;
                }
            }
        }
        return 404;
    }

    /** A page of the user's notifications, newest first. */
    synchronized JsonObject notifications(String user, String page) {
        final List<Notification> mine = new ArrayList<Notification>();
        for (Notification notification : notifications.values()) {
            if (notification.to.equals(user)) {
                mine.add(notification);
            }
        }
        final JsonObject answer = new JsonObject();
        final JsonArray list = new JsonArray();
        for (Notification notification : page(mine, page, answer, "next_page")) {
            final JsonObject json = new JsonObject();
            json.addProperty("id", notification.id);
            json.addProperty("message", notification.message);
            json.addProperty("read", notification.read);
            if (notification.action_type != null) {
                final JsonObject action = new JsonObject();
                action.addProperty("action_type", notification.action_type);
                json.add("action", action);
            }
            list.add(json);
        }
        answer.add("notifications", list);
        return answer;
    }

    /** A page of the videos a notification is about, as the viewer sees them. */
    synchronized JsonObject notificationVideos(Notification notification, String page, String viewer, String baseUrl) {
        final JsonObject detail = new JsonObject();
        detail.addProperty("id", notification.id);
        detail.addProperty("header_text", notification.header_text);
        final JsonArray list = new JsonArray();
        for (String id : page(notification.videos, page, detail, "next_page")) {
            list.add(videoJson(videos.get(id), viewer, baseUrl));
        }
        final JsonObject videoList = new JsonObject();
        videoList.add("video_list", list);
        detail.add("video_list", videoList);
        return detail;
    }
}
