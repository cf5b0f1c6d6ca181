package com.norratia.android.server;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.norratia.android.Norratia;
import com.norratia.android.auth.SessionManager;
import com.norratia.android.server.model.sdk.StatusModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The Norratia web API: JSON answers read into the models, the signed-in session's token sent
 * with each call, and every failure turned into a StatusModel. Calls block, so tasks make them
 * off the main thread.
 */
public final class ApiClient {
    /** A failed call, with the API's status or one made for the failure. */
    public static final class ApiException extends Exception {
        public final StatusModel status;

        ApiException(StatusModel status) {
            super(status.status_reason);
            this.status = status;
        }
    }

    /**
     * Gson is thread-safe, so this one instance serves every task.
     */
    private static final Gson GSON = new Gson();

    private ApiClient() {
    }

    public static <T> T get(String path, Class<T> type) throws ApiException {
        // The token is read on each call, so a sign-in applies to the next call. With no token,
        // the call goes without Authorization.
        return call("GET", path, sessionToken(), null, null, type);
    }

    /** Sends the form's keys and values, in pairs, URL-encoded. */
    public static <T> T post(String path, Class<T> type, String... form) throws ApiException {
        final Uri.Builder body = new Uri.Builder();
        // form needs an even count of keys and values. post(p, T, "a", "1", "b", "x y") sends
        // a=1&b=x%20y.
        for (int i = 0; i < form.length; i += 2) {
            body.appendQueryParameter(form[i], form[i + 1]);
        }
        final String encoded = body.build().getEncodedQuery();
        // An empty form gives a null query, so an empty body of length 0 is sent.
        return call("POST", path, sessionToken(), encoded == null ? new byte[0] : encoded.getBytes(StandardCharsets.UTF_8),
                "application/x-www-form-urlencoded", type);
    }

    public static <T> T delete(String path, Class<T> type) throws ApiException {
        return call("DELETE", path, sessionToken(), null, null, type);
    }

    /** A path segment, such as a user name, encoded for a URL. */
    public static String segment(String value) {
        // Uri.encode escapes "/" too, so a value can't add a path segment: "a/b" becomes "a%2Fb".
        return Uri.encode(value);
    }

    private static String sessionToken() {
        return SessionManager.getSession(SessionManager.Provider.NORRATIA).getToken();
    }

    /** Hears how much of an upload has been sent. */
    public interface Progress {
        /** @param share From 0 to 1 */
        void sent(float share);
    }

    /**
     * Sends the file's bytes, reporting the progress as each part is written. The file is opened
     * before anything is sent, so a missing file fails without a request.
     */
    public static void upload(String path, final File file, final Progress progress) throws ApiException {
        try (final InputStream in = new FileInputStream(file)) {
            // The length is fixed before sending, so the bytes written must match file.length(). A
            // file that grows or shrinks meanwhile fails the request.
            exchange("PUT", path, sessionToken(), "application/octet-stream", file.length(), new Body() {
                @Override
                public void writeTo(OutputStream out) throws IOException {
                    final byte[] buffer = new byte[64 * 1024];
                    long sent = 0;
                    for (int n; (n = in.read(buffer)) > 0;) {
                        out.write(buffer, 0, n);
                        sent += n;
                        // For example, 65536 of 262144 bytes sent gives 0.25. This runs on the
                        // uploading thread, and an empty file never reaches it, so there is no
                        // division by zero.
                        progress.sent((float) sent / file.length());
                    }
                }
            }, Void.class);
        } catch (IOException e) {
            // Code 0 marks a failure that got no HTTP status.
            throw new ApiException(new StatusModel(0, e.toString()));
        }
    }

    /**
     * @param path
     *            The path under the API URL, with its query
     * @param token
     *            The access token to send, or null
     * @param type
     *            The model to read the answer into, or Void for none
     */
    public static <T> T call(String method, String path, String token, final byte[] body, String contentType, Class<T> type) throws ApiException {
        // Without a body there is no Body, so exchange sends no content and ignores the -1 length.
        return exchange(method, path, token, contentType, body == null ? -1 : body.length, body == null ? null : new Body() {
            @Override
            public void writeTo(OutputStream out) throws IOException {
                out.write(body);
            }
        }, type);
    }

    /**
     * Lets call and upload share exchange: a byte array is written whole, while a file is streamed
     * in parts.
     */
    private interface Body {
        void writeTo(OutputStream out) throws IOException;
    }

    private static <T> T exchange(String method, String path, String token, String contentType, long length, Body body, Class<T> type)
            throws ApiException {
        try {
            // path is appended as it is, so it starts with "/" and carries its own query; the API
            // URL has no trailing slash.
            final HttpURLConnection connection = (HttpURLConnection) new URL(Norratia.getApiUrl() + path).openConnection();
            // That is 10 s to connect, then up to 30 s waiting on each read.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", "application/json");
            if (token != null) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                // Fixed-length streaming sends the body without buffering it all in memory, which
                // matters for large uploads.
                connection.setFixedLengthStreamingMode(length);
                try (OutputStream out = connection.getOutputStream()) {
                    body.writeTo(out);
                }
            }
            final int code = connection.getResponseCode();
            final boolean ok = code >= 200 && code < 300;
            // Any 2xx reads the answer, other codes read the error stream. That stream may be
            // null, and read then gives "".
            final String answer = read(ok ? connection.getInputStream() : connection.getErrorStream());
            connection.disconnect();
            if (!ok) {
                StatusModel status = null;
                try {
                    status = GSON.fromJson(answer, StatusModel.class);
                } catch (JsonParseException e) {
                    // Not the API's status; one is made below.
                }
                // The API's own status is kept only when it parses with a non-zero code. Otherwise
                // a status is made from the HTTP code, so a 502 with an HTML page becomes
                // StatusModel(502, "HTTP 502"). An empty answer parses to null and gets a made
                // status too.
                throw new ApiException(status != null && status.status_code != 0 ? status : new StatusModel(code, "HTTP " + code));
            }
            // Void skips parsing, and an empty 2xx answer read into a model gives null.
            return type == Void.class ? null : GSON.fromJson(answer, type);
        } catch (IOException | JsonParseException e) {
            throw new ApiException(new StatusModel(0, e.toString()));
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0;) {
                bytes.write(buffer, 0, n);
            }
            // Answers are decoded as UTF-8 whatever charset the server names.
            return bytes.toString("UTF-8");
        }
    }
}
