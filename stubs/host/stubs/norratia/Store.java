package stubs.norratia;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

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
 * the game's OAuth client, and the users.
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

    /** The seed file's shape. */
    static final class Seed {
        Client client;
        List<User> users = new ArrayList<User>();
    }

    static final Gson GSON = new Gson();

    public final Client client;
    public final Map<String, User> users = new LinkedHashMap<String, User>();

    Store(Seed seed) {
        this.client = seed.client;
        for (User user : seed.users) {
            users.put(user.username, user);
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
}
