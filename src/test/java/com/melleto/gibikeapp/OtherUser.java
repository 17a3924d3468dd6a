/*
 * Acts as a second backend client for tests, sending JSON over HttpURLConnection to the backend's
 * /api/v1 routes. signIn posts the credentials to /token and keeps the returned access_token. The
 * constructor then immediately asks /users/me for the user's id, so a failed sign-in or id lookup
 * surfaces as an IOException before any test step runs. Every later call goes through the same
 * send routine with the token attached.
 */
package com.melleto.gibikeapp;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubs.backend.BackendServer;

/**
 * A person using the backend from another phone: signs in and calls the backend's own endpoints,
 * for the parts of a job the app under test has no screen for (the other side of a request).
 */
public final class OtherUser {

    private final String base;
    private final String token;
    /**
     * Read once, from /users/me, during construction.
     */
    public final String id;

    private OtherUser(String base, String token) throws IOException {
        this.base = base;
        this.token = token;
        this.id = call("GET", "/users/me", null).get("id").getAsString();
    }

    public static OtherUser signIn(BackendServer backend, String email, String password) throws IOException {
        String body = "{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}";
        // The token itself is requested with a null token, so this request carries no
        // Authorization header.
        JsonObject tokens = send(backend.url() + "/api/v1", null, "POST", "/token", body);
        return new OtherUser(backend.url() + "/api/v1", tokens.get("access_token").getAsString());
    }

    /** Sends one request with this user's token; returns the JSON answer (empty for no body). */
    public JsonObject call(String method, String path, String json) throws IOException {
        return send(base, token, method, path, json);
    }

    private static JsonObject send(String base, String token, String method, String path, String json)
            throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) {
            // The header is sent only when a token is known, using the "Token" scheme prefix.
            c.setRequestProperty("Authorization", "Token " + token);
        }
        if (json != null) {
            // setDoOutput has to come before getOutputStream. Calls that pass null json, such as
            // the GET in the constructor, send no body.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = c.getResponseCode();
        // Answers with status 400 or above come on the error stream, which can be null; that is
        // why the null check follows.
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            // Copies the answer in 4 KB pieces until read stops returning bytes.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
        }
        String text = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        if (status >= 400) {
            // The method, path, status and error body all go into the message, so a failed request
            // shows exactly what the backend answered.
            throw new IOException(method + " " + path + " -> " + status + " " + text);
        }
        // An empty body, as with a 204, becomes an empty JsonObject. A body that is JSON but not
        // an object would make getAsJsonObject throw.
        return text.isEmpty() ? new JsonObject() : new JsonParser().parse(text).getAsJsonObject();
    }
}
