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
 * the game's OAuth client, the users and whom they follow, and the notifications.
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
    }

    /** The seed file's shape. */
    static final class Seed {
        Client client;
        List<User> users = new ArrayList<User>();
        List<Notification> notifications = new ArrayList<Notification>();
    }

    /** How many items a page holds. */
    static final int PAGE_SIZE = 5;

    static final Gson GSON = new Gson();

    public final Client client;
    public final Map<String, User> users = new LinkedHashMap<String, User>();
    public final Map<String, Notification> notifications = new LinkedHashMap<String, Notification>();

    Store(Seed seed) {
        this.client = seed.client;
        for (User user : seed.users) {
            users.put(user.username, user);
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
}
