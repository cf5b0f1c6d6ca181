package stubs.norratia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the browser behind a login screen's WebView, which Robolectric does not have: it
 * loads the stand-in's login page, fills in its form as a user would, and answers with the
 * redirect that ends the login, for the caller to hand to the web view's client.
 */
public final class LoginBrowser {
    private static final Pattern FORM = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\">");
    private static final Pattern HIDDEN = Pattern.compile("<input type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\">");

    private LoginBrowser() {
    }

    /**
     * @param allow
     *            Sign in (true) or Deny (false)
     * @return The URL that the form's answer redirects to
     */
    public static String submit(String loginUrl, String username, boolean allow) throws IOException {
        final String page = read(open(loginUrl));
        final Matcher form = FORM.matcher(page);
        if (!form.find()) {
            throw new IOException("No login form at " + loginUrl);
        }
        final StringBuilder body = new StringBuilder("username=" + URLEncoder.encode(username, StandardCharsets.UTF_8));
        body.append("&action=").append(allow ? "allow" : "deny");
        final Matcher hidden = HIDDEN.matcher(page);
        while (hidden.find()) {
            // Only the three entities the server writes are decoded; a browser decodes all.
            final String value = hidden.group(2).replace("&lt;", "<").replace("&quot;", "\"").replace("&amp;", "&");
            body.append('&').append(hidden.group(1)).append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8));
        }
        final HttpURLConnection post = open(new URL(new URL(loginUrl), form.group(1)).toString());
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = post.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        final String location = post.getHeaderField("Location");
        if (post.getResponseCode() != 302 || location == null) {
            throw new IOException("The login did not redirect: " + post.getResponseCode() + " " + read(post));
        }
        return location;
    }

    private static HttpURLConnection open(String url) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Unlike a browser, this does not follow redirects, so the caller gets the Location
        // itself.
        connection.setInstanceFollowRedirects(false);
        return connection;
    }

    private static String read(HttpURLConnection connection) throws IOException {
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toString(StandardCharsets.UTF_8);
        }
    }
}
