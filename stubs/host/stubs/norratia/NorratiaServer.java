package stubs.norratia;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Norratia web API (a game's server, not rebuilt here): a small HTTP server on a
 * loopback port over an in-memory Store. It signs users in through OAuth 2.0 (an authorize page
 * that asks for a user name, and a token endpoint) and OAuth 1.0a (request, authorize and access
 * endpoints), and answers the API's calls in JSON; a call that needs a user and has no valid
 * bearer token is refused as not authorized (401).
 */
public final class NorratiaServer {
    /** The seed that a run uses unless it names another. */
    public static final String DEFAULT_SEED = "stubs/norratia-seed.json";

    private static final Pattern USER = Pattern.compile("/users/((?!me$)[^/]+)");
    private static final Pattern VIDEO = Pattern.compile("/videos/([^/]+)(/[a-z]+)?");
    private static final Pattern FOLLOW = Pattern.compile("/users/([^/]+)/follow");
    private static final Pattern NOTIFICATION = Pattern.compile("/notifications/([^/]+)(/.*)?");
    private static final Pattern HEADER_PARAMETER = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    private final HttpServer http;
    private final Store store;
    /** OAuth 2.0 codes and OAuth 1.0a verifiers not yet exchanged, to the user that signed in. */
    private final Map<String, String> grants = new HashMap<String, String>();
    /** OAuth 1.0a request tokens, to their callback URL. */
    private final Map<String, String> requestTokens = new HashMap<String, String>();
    /** Access tokens, to their user. */
    private final Map<String, String> accessTokens = new HashMap<String, String>();

    private NorratiaServer(Store store) throws IOException {
        this.store = store;
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        this.http.setExecutor(Executors.newCachedThreadPool());
        this.http.createContext("/", this::handle);
        this.http.start();
    }

    /** Starts the stand-in on a free loopback port, its store seeded from the file. */
    public static NorratiaServer start(String seedFile) throws IOException {
        return new NorratiaServer(Store.load(seedFile));
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
    }

    /** An answer: status, content type and body, and a redirect's location. */
    static final class Answer {
        final int status;
        final String contentType;
        final String body;
        String location;

        Answer(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Answer json(JsonElement json) {
            return new Answer(200, "application/json", Store.GSON.toJson(json));
        }

        static Answer status(int code, String reason) {
            final JsonObject status = new JsonObject();
            status.addProperty("status_code", code);
            status.addProperty("status_reason", reason);
            return new Answer(code, "application/json", Store.GSON.toJson(status));
        }

        static Answer redirect(String location) {
            final Answer answer = new Answer(302, "text/plain", "");
            answer.location = location;
            return answer;
        }
    }

    /** A request, its parameters (query and form) and its signed-in user, if any. */
    static final class Call {
        final String method;
        final String path;
        final Map<String, String> parameters = new LinkedHashMap<String, String>();
        final Map<String, String> oauthHeader = new LinkedHashMap<String, String>();
        byte[] body;
        String user;

        Call(String method, String path) {
            this.method = method;
            this.path = path;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        final URI uri = exchange.getRequestURI();
        final Call call = new Call(exchange.getRequestMethod(), uri.getPath());
        parseForm(uri.getRawQuery(), call.parameters);
        call.body = readAll(exchange.getRequestBody());
        final String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(call.body, StandardCharsets.UTF_8), call.parameters);
        }
        final String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        Answer answer;
        synchronized (store) {
            if (authorization != null && authorization.startsWith("Bearer ")) {
                call.user = accessTokens.get(authorization.substring(7));
            } else if (authorization != null && authorization.startsWith("OAuth ")) {
                final Matcher matcher = HEADER_PARAMETER.matcher(authorization);
                while (matcher.find()) {
                    call.oauthHeader.put(matcher.group(1), decode(matcher.group(2)));
                }
            }
            try {
                answer = route(call);
            } catch (RuntimeException e) {
                answer = Answer.status(400, "Bad request: " + e.getMessage());
            }
        }
        final byte[] bytes = answer.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer.contentType);
        if (answer.location != null) {
            exchange.getResponseHeaders().set("Location", answer.location);
        }
        exchange.sendResponseHeaders(answer.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Answer route(Call call) {
        final String key = call.method + " " + call.path;
        final Matcher named = USER.matcher(call.path);
        if (call.method.equals("GET") && named.matches()) {
            final Store.User user = store.users.get(named.group(1));
            return user == null ? Answer.status(404, "No such user") : Answer.json(store.userJson(user, call.user));
        }
        final Matcher video = VIDEO.matcher(call.path);
        if (video.matches() && !store.videos.containsKey(video.group(1))) {
            return Answer.status(404, "No such video");
        }
        if (video.matches() && key.endsWith("/comments") && call.method.equals("GET")) {
            return Answer.json(store.comments(store.videos.get(video.group(1)), call.parameters.get("cursor"), call.user));
        }
        switch (key) {
            case "GET /oauth/authorize":
                return authorizePage(call, null);
            case "POST /oauth/authorize":
                return authorize(call);
            // An OAuth 2.0 token endpoint takes POST; this one answers GET only.
            case "GET /oauth/token":
                return token(call);
            case "POST /oauth/request_token":
                return requestToken(call);
            case "POST /oauth/access_token":
                return accessToken(call);
            default:
                break;
        }
        if (call.user == null) {
            return Answer.status(401, "User not authorized");
        }
        if (key.equals("GET /users/me")) {
            return Answer.json(store.userJson(store.users.get(call.user), call.user));
        }
        if (video.matches() && video.group(2) != null) {
            return videoWrite(call, store.videos.get(video.group(1)), video.group(2));
        }
        if (call.method.equals("DELETE") && call.path.startsWith("/comments/")) {
            final int status = store.deleteComment(call.path.substring("/comments/".length()), call.user);
            return Answer.status(status, status == 200 ? "OK" : status == 403 ? "Not the author" : "No such comment");
        }
        if (call.method.equals("PUT") && call.path.startsWith("/uploads/")) {
            store.uploads.put(call.path.substring("/uploads/".length()), call.body);
            return Answer.status(200, "Uploaded " + call.body.length + " bytes");
        }
        if (key.equals("GET /notifications")) {
            return Answer.json(store.notifications(call.user, call.parameters.get("page")));
        }
        if (key.equals("DELETE /notifications/badge")) {
            store.users.get(call.user).badge = 0;
            return Answer.status(200, "OK");
        }
        Matcher matcher = FOLLOW.matcher(call.path);
        if (matcher.matches() && (call.method.equals("POST") || call.method.equals("DELETE"))) {
            return store.follow(call.user, matcher.group(1), call.method.equals("POST")) ? Answer.status(200, "OK") : Answer.status(404, "No such user");
        }
        matcher = NOTIFICATION.matcher(call.path);
        if (matcher.matches()) {
            final Store.Notification notification = store.notifications.get(matcher.group(1));
            if (notification == null || !notification.to.equals(call.user)) {
                return Answer.status(404, "No such notification");
            }
            if (key.endsWith("/users") && call.method.equals("GET")) {
                return Answer.json(store.notificationUsers(notification, call.parameters.get("page"), call.user));
            }
            if (key.endsWith("/videos") && call.method.equals("GET")) {
                return Answer.json(store.notificationVideos(notification, call.parameters.get("page"), call.user, url()));
            }
            if (key.endsWith("/read") && call.method.equals("POST")) {
                notification.read = true;
                return Answer.status(200, "OK");
            }
        }
        return Answer.status(404, "Not found: " + key);
    }

    /** A signed-in user's comment, like or view of a video. */
    private Answer videoWrite(Call call, Store.Video video, String action) {
        final String key = call.method + " " + action;
        switch (key) {
            case "POST /comments":
                final String text = call.parameters.get("text");
                if (text == null || text.trim().isEmpty()) {
                    return Answer.status(400, "No text");
                }
                return Answer.json(store.commentJson(store.addComment(video, call.user, text), call.user));
            case "POST /like":
            case "DELETE /like":
                if (call.method.equals("POST")) {
                    video.likes.add(call.user);
                } else {
                    video.likes.remove(call.user);
                }
                return Answer.json(store.videoJson(video, call.user, url()));
            case "POST /views":
                video.views++;
                return Answer.status(200, "OK");
            default:
                return Answer.status(404, "Not found: " + key);
        }
    }

    // Sign-in

    /** The login form: a user name, and Sign in or Deny. */
    private Answer authorizePage(Call call, String error) {
        final StringBuilder page = new StringBuilder("<html><body><h1>Sign in to Norratia</h1>");
        if (error != null) {
            page.append("<p class=\"error\">").append(error).append("</p>");
        }
        page.append("<form method=\"post\" action=\"/oauth/authorize\">");
        // state is not among the fields kept, so, unlike OAuth 2.0, it never returns to the
        // client.
        for (String hidden : new String[] { "client_id", "redirect_uri", "scope", "oauth_token" }) {
            if (call.parameters.containsKey(hidden)) {
                page.append("<input type=\"hidden\" name=\"").append(hidden).append("\" value=\"").append(escape(call.parameters.get(hidden))).append("\">");
            }
        }
        page.append("<input type=\"text\" name=\"username\">");
        page.append("<button name=\"action\" value=\"allow\">Sign in</button><button name=\"action\" value=\"deny\">Deny</button>");
        page.append("</form></body></html>");
        return new Answer(200, "text/html", page.toString());
    }

    private Answer authorize(Call call) {
        final String requestToken = call.parameters.get("oauth_token");
        final String callback = requestToken != null ? requestTokens.get(requestToken) : call.parameters.get("redirect_uri");
        if (callback == null || (requestToken == null && !store.client.id.equals(call.parameters.get("client_id")))) {
            return Answer.status(400, "Unknown client or request token");
        }
        final String separator = callback.contains("?") ? "&" : "?";
        if (!"allow".equals(call.parameters.get("action"))) {
            return Answer.redirect(callback + separator + (requestToken != null ? "denied=" + requestToken : "error=access_denied"));
        }
        final String username = call.parameters.get("username");
        if (username == null || !store.users.containsKey(username)) {
            return authorizePage(call, "Unknown user name");
        }
        final String grant = UUID.randomUUID().toString();
        grants.put(grant, username);
        if (requestToken != null) {
            return Answer.redirect(callback + separator + "oauth_token=" + requestToken + "&oauth_verifier=" + grant);
        }
        return Answer.redirect(callback + separator + "code=" + grant);
    }

    /** OAuth 2.0: a code for an access token, answered as a form. */
    private Answer token(Call call) {
        // The code is not checked against the redirect_uri it was issued for, as OAuth 2.0
        // requires.
        final String username = grants.get(call.parameters.get("code"));
        if (username == null || !store.client.id.equals(call.parameters.get("client_id"))
                || !store.client.secret.equals(call.parameters.get("client_secret"))) {
            return Answer.status(400, "Invalid grant");
        }
        grants.remove(call.parameters.get("code"));
        // Form-encoded, where OAuth 2.0 answers a token request in JSON.
        return new Answer(200, "application/x-www-form-urlencoded", "access_token=" + issueAccessToken(username) + "&token_type=bearer");
    }

    private Answer requestToken(Call call) {
        if (!store.client.id.equals(call.oauthHeader.get("oauth_consumer_key")) || call.oauthHeader.get("oauth_callback") == null) {
            return Answer.status(401, "Unknown consumer");
        }
        final String token = UUID.randomUUID().toString();
        requestTokens.put(token, call.oauthHeader.get("oauth_callback"));
        return new Answer(200, "application/x-www-form-urlencoded", "oauth_token=" + token + "&oauth_token_secret="
                + UUID.randomUUID() + "&oauth_callback_confirmed=true");
    }

    /** OAuth 1.0a: a request token and its verifier for an access token. */
    private Answer accessToken(Call call) {
        final String requestToken = call.oauthHeader.get("oauth_token");
        final String verifier = call.oauthHeader.get("oauth_verifier");
        // The verifier is not tied to the request token it was issued with, as OAuth 1.0a
        // requires.
        final String username = verifier == null ? null : grants.get(verifier);
        // No OAuth 1.0a signature is checked; the consumer key alone identifies the client.
        if (!store.client.id.equals(call.oauthHeader.get("oauth_consumer_key")) || username == null || requestTokens.remove(requestToken) == null) {
            return Answer.status(401, "Invalid request token or verifier");
        }
        grants.remove(verifier);
        return new Answer(200, "application/x-www-form-urlencoded", "oauth_token=" + issueAccessToken(username) + "&oauth_token_secret="
                + UUID.randomUUID());
    }

    private String issueAccessToken(String username) {
        final String token = UUID.randomUUID().toString();
        accessTokens.put(token, username);
        return token;
    }

    // Plumbing

    private static void parseForm(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            final int equals = pair.indexOf('=');
            if (equals > 0) {
                into.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
            }
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    static String decode(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0;) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
