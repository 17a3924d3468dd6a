// Stand-in for the app's REST backend: the /api/v1 surface of
// com.melleto.gibikeapp.model.network.GiBikeApiService, answered from memory by a local HTTP server on
// 127.0.0.1 (a free port). It keeps users and passwords, tokens (access, refresh, expiry), serials with
// their activation and firmware, shared and borrowed bikes, friends and friend requests, pending
// requests, routes and shared routes, tracks and points, devices, preferences, countries and cities and
// help messages. Seed data (firmware images, countries and cities, serial numbers for sale) comes from
// the class-path file /stubs/backend-seed.json. Only used by the start class and tests.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import stubs.backend.LocalHttpServer.Reply;
import stubs.backend.LocalHttpServer.Request;

public final class BackendServer {

    /** Lifetime of an access token, in seconds (the client schedules its refresh from it). */
    public static final int TOKEN_LIFETIME_SECONDS = 3600;

    private static final String API = "/api/v1";
    private static final String OWNED = "owned";
    private static final String SHARED = "Shared";
    private static final String PENDING = "pending";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final long idBase = System.currentTimeMillis() << 16;
    private long idSeq;
    private LocalHttpServer http;

    // Seed data
    private final List<JsonObject> countries = new ArrayList<>();
    private final List<JsonObject> cities = new ArrayList<>();
    private final List<FirmwareRec> firmwares = new ArrayList<>();
    private final Map<String, SerialRec> serials = new LinkedHashMap<>();

    // State
    private final Map<String, UserRec> users = new LinkedHashMap<>();
    private final Map<String, String> providerLinks = new LinkedHashMap<>();
    private final Map<String, Token> accessTokens = new LinkedHashMap<>();
    private final Map<String, String> refreshTokens = new LinkedHashMap<>();
    private final Map<String, UserSerialRec> userSerials = new LinkedHashMap<>();
    private final Map<String, Set<String>> friends = new LinkedHashMap<>();
    private final Map<String, FriendReq> friendRequests = new LinkedHashMap<>();
    private final Map<String, BikeReq> bikeRequests = new LinkedHashMap<>();
    private final Map<String, RouteRec> routes = new LinkedHashMap<>();
    private final Map<String, UserRouteRec> userRoutes = new LinkedHashMap<>();
    private final Map<String, RouteReq> routeRequests = new LinkedHashMap<>();
    private final Map<String, TrackRec> tracks = new LinkedHashMap<>();
    private final Map<String, DeviceRec> devices = new LinkedHashMap<>();
    private final List<JsonObject> helpMessages = new ArrayList<>();
    private final List<JsonObject> passwordRecoveries = new ArrayList<>();
    private final List<String> received = new ArrayList<>();
    private int tokenLifetimeSeconds = TOKEN_LIFETIME_SECONDS;

    private BackendServer() {
    }

    /** Loads the seed data and starts the server on 127.0.0.1 on a free port. */
    public static BackendServer start() throws IOException {
        BackendServer server = new BackendServer();
        server.loadSeed();
        server.http = new LocalHttpServer("backend-stand-in", server::handle);
        return server;
    }

    /** "http://127.0.0.1:port"; the client appends the /api/v1/... paths. */
    public String url() {
        return http.url();
    }

    public void stop() {
        http.stop();
    }

    /** Adds an account as sign-up would, and returns its user id. */
    public synchronized String addUser(String email, String password, String firstName, String lastName) {
        if (findUserByEmail(email) != null) {
            throw new IllegalArgumentException("email already registered: " + email);
        }
        return createUser(email, password, firstName, lastName, null).id;
    }

    /** Lifetime of the access tokens issued from now on (TOKEN_LIFETIME_SECONDS until set). */
    public synchronized void setTokenLifetimeSeconds(int seconds) {
        tokenLifetimeSeconds = seconds;
    }

    /** Ends every session of the account, as a password change elsewhere would: its access and refresh tokens stop being accepted. */
    public synchronized void endSessions(String email) {
        String userId = findUserByEmail(email).id;
        accessTokens.values().removeIf(t -> t.userId.equals(userId));
        refreshTokens.values().removeIf(userId::equals);
    }

    /** Every request received so far, as "METHOD /api/v1/path", in order. */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    /** The emails that password recovery was asked for (and sent to), in order. */
    public synchronized List<String> passwordRecoveryEmails() {
        List<String> emails = new ArrayList<>();
        for (JsonObject recovery : passwordRecoveries) {
            emails.add(recovery.get("email").getAsString());
        }
        return emails;
    }

    /** Links a provider account (provider login: "facebook"/"google_android" + the provider's user id) to a user. */
    public synchronized void linkProvider(String provider, String providerUserId, String email) {
        UserRec user = findUserByEmail(email);
        if (user == null) {
            throw new IllegalArgumentException("no user with email " + email);
        }
        providerLinks.put(provider.toLowerCase(Locale.US) + ":" + providerUserId, user.id);
    }

    /** Registers a seed serial to a user as its owner and activates it, as a finished activation would. */
    public synchronized void addBike(String email, String serialNumber) {
        addBike(email, serialNumber, "0A1B2C3D-4E5F-6071-8293-A4B5C6D7E8F9", "4455", null);
    }

    /**
     * As above, with what the app sends on activation: the bike's UUID (hex, as read from the bike),
     * the last four hex digits of its Bluetooth address and the firmware installed (may be null).
     */
    public synchronized void addBike(String email, String serialNumber, String gibikeId, String deviceAddress,
                                     String firmwareId) {
        SerialRec serial = serials.get(serialNumber);
        if (serial == null || ownerOf(serialNumber) != null) {
            throw new IllegalArgumentException("serial not for sale: " + serialNumber);
        }
        UserSerialRec us = newUserSerial(findUserByEmail(email).id, serialNumber, OWNED, 0);
        userSerials.put(us.id, us);
        serial.gibikeId = gibikeId;
        serial.deviceAddress = deviceAddress;
        serial.firmwareId = firmwareId;
        serial.activationDate = System.currentTimeMillis();
    }

    /** Makes two users friends, as an accepted friend request would. */
    public synchronized void addFriends(String email, String otherEmail) {
        UserRec a = findUserByEmail(email);
        UserRec b = findUserByEmail(otherEmail);
        friends.get(a.id).add(b.id);
        friends.get(b.id).add(a.id);
    }

    /** The user's saved routes as the API lists them (name, start_address, shared, ...). */
    public synchronized List<JsonObject> routesOf(String email) {
        UserRec u = findUserByEmail(email);
        List<JsonObject> list = new ArrayList<>();
        for (UserRouteRec ur : userRoutes.values()) {
            if (ur.userId.equals(u.id)) list.add(userRouteJson(ur));
        }
        return list;
    }

    /** The route share requests sent to the user, with their status. */
    public synchronized List<JsonObject> routeSharesTo(String email) {
        UserRec u = findUserByEmail(email);
        List<JsonObject> list = new ArrayList<>();
        for (RouteReq rr : routeRequests.values()) {
            if (rr.to.equals(u.id) && userRoutes.containsKey(rr.userRouteId)) list.add(routeReqJson(rr));
        }
        return list;
    }

    /** The user's tracks as the API answers them, each with "points": its points in the order received. */
    public synchronized List<JsonObject> tracksOf(String email) {
        UserRec u = findUserByEmail(email);
        List<JsonObject> list = new ArrayList<>();
        for (TrackRec t : tracks.values()) {
            if (!t.userId.equals(u.id)) continue;
            JsonObject o = trackJson(t);
            o.add("points", array(new ArrayList<>(t.points.values())));
            list.add(o);
        }
        return list;
    }

    /** Sends a friend request from one user to another, as POST /users/me/friends/requests would; returns its id. */
    public synchronized String sendFriendRequest(String fromEmail, String toEmail) {
        FriendReq f = new FriendReq();
        f.id = newId();
        f.from = findUserByEmail(fromEmail).id;
        f.to = findUserByEmail(toEmail).id;
        f.status = PENDING;
        f.createdOn = System.currentTimeMillis();
        friendRequests.put(f.id, f);
        return f.id;
    }

    /** The sender withdraws a pending friend request; answering it then finds no request (404). */
    public synchronized void withdrawFriendRequest(String requestId) {
        friendRequests.get(requestId).status = "cancelled";
    }

    /** The emails of the user's friends. */
    public synchronized Set<String> friendsOf(String email) {
        Set<String> out = new HashSet<>();
        for (String id : friends.get(findUserByEmail(email).id)) out.add(users.get(id).email);
        return out;
    }

    /** The emails of the senders of the friend requests pending for the user. */
    public synchronized List<String> friendRequestsTo(String email) {
        String id = findUserByEmail(email).id;
        List<String> out = new ArrayList<>();
        for (FriendReq f : friendRequests.values()) {
            if (PENDING.equals(f.status) && f.to.equals(id)) out.add(users.get(f.from).email);
        }
        return out;
    }

    /** The push device ids registered for the user. */
    public synchronized List<String> devicesOf(String email) {
        String id = findUserByEmail(email).id;
        List<String> out = new ArrayList<>();
        for (DeviceRec d : devices.values()) {
            if (id.equals(d.userId)) out.add(d.deviceId);
        }
        return out;
    }

    /** The user's profile as GET /users/me answers it (with country, city and users_prefs). */
    public synchronized JsonObject profileOf(String email) {
        return userJson(findUserByEmail(email));
    }

    /** The help messages received (user, email, message). */
    public synchronized List<JsonObject> helpMessages() {
        return new ArrayList<>(helpMessages);
    }

    /** The owner offers their (first owned) bike to another user, as POST /users/me/bikes/share would; returns the request id. */
    public synchronized String offerBike(String ownerEmail, String toEmail) {
        UserRec owner = findUserByEmail(ownerEmail);
        BikeReq b = newBikeRequest("shared", owner.id, findUserByEmail(toEmail).id, 0);
        for (UserSerialRec us : userSerials.values()) {
            if (us.userId.equals(owner.id) && OWNED.equals(us.type)) {
                b.userSerialId = us.id;
                break;
            }
        }
        return b.id;
    }

    /** A serial as the API shows it (gibike_id, device_address, firmware, activation_date, ...). */
    public synchronized JsonObject serialOf(String number) {
        return serialJson(serials.get(number));
    }

    /** The status of a bike share or borrow request (pending, accepted, rejected, ...). */
    public synchronized String bikeRequestStatus(String requestId) {
        return bikeRequests.get(requestId).status;
    }

    // ------------------------------------------------------------------ records

    private static final class UserRec {
        String id, email, password, firstName, lastName, nickname, gender, cover, avatar, countryId, cityId;
        long birthday, createdOn, updatedOn;
        String distanceUnit, language = "en";
        boolean showNickname;
    }

    private static final class Token {
        final String userId;
        final long expiresAt;

        Token(String userId, long expiresAt) {
            this.userId = userId;
            this.expiresAt = expiresAt;
        }
    }

    private static final class FirmwareRec {
        String id, filename, hex;
        List<String> models = new ArrayList<>();
        long createdOn, updatedOn;
    }

    private static final class SerialRec {
        String number, model, gibikeId, deviceAddress, firmwareId;
        long createdOn, updatedOn, activationDate;
    }

    private static final class UserSerialRec {
        String id, userId, serial, type, nickname, avatar;
        long createdOn, updatedOn, expirationDate;
    }

    private static final class FriendReq {
        String id, from, to, status;
        long createdOn;
    }

    /** "shared": from = owner offering, to = receiver. "borrow": from = owner asked, to = borrower asking. */
    private static final class BikeReq {
        String id, sharingType, from, to, userSerialId, status;
        long createdOn, expiration;
    }

    private static final class RouteRec {
        String id, name, userId, startAddress, endAddress;
        JsonObject entity;
        long createdOn, updatedOn;
    }

    private static final class UserRouteRec {
        String id, userId, routeId, name;
        boolean shared;
        long createdOn, updatedOn;
    }

    private static final class RouteReq {
        String id, from, to, userRouteId, status;
        long createdOn;
    }

    private static final class TrackRec {
        String id, userId, name, description;
        long createdOn, updatedOn, totalTime;
        double averageSpeed, maxSpeed, minSpeed, totalDistance, maxElevation;
        boolean finished;
        final Map<String, JsonObject> points = new LinkedHashMap<>();
    }

    private static final class DeviceRec {
        String deviceId, userId, type;
        long createdOn, updatedOn;
    }

    /** A refusal: HTTP status plus the error body the client reads ({code, message, errors:[{field:[{message}]}]}). */
    private static final class ApiError extends RuntimeException {
        final int status;
        final JsonObject body;

        ApiError(int status, JsonObject body) {
            super(body.toString());
            this.status = status;
            this.body = body;
        }
    }

    private static ApiError fail(int status, int code, String field, String message) {
        JsonObject fieldErrors = new JsonObject();
        fieldErrors.add(field, messages(message));
        return fail(status, code, message, fieldErrors);
    }

    private static ApiError fail(int status, int code, String message, JsonObject fieldErrors) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(fieldErrors);
        body.add("errors", errors);
        return new ApiError(status, body);
    }

    private static JsonArray messages(String message) {
        JsonObject m = new JsonObject();
        m.addProperty("message", message);
        JsonArray a = new JsonArray();
        a.add(m);
        return a;
    }

    private static ApiError invalid(String message) {
        return fail(400, 1010, "_all", message);
    }

    private static ApiError notFound(String message) {
        return fail(404, 404, "_all", message);
    }

    // ------------------------------------------------------------------ dispatch

    private Reply handle(Request r) {
        String path = r.path;
        while (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        if (!path.startsWith(API + "/")) {
            return reply(404, notFound("Unknown path " + r.path).body);
        }
        path = path.substring(API.length());
        synchronized (this) {
            received.add(r.method + " " + API + path);
            try {
                expireShares();
                return dispatch(r.method, path, r);
            } catch (ApiError e) {
                return reply(e.status, e.body);
            }
        }
    }

    private Reply dispatch(String m, String p, Request r) {
        String[] a;
        // Sign-in, sign-up and token refresh: no token.
        if (match(m, p, "POST", "/token") != null) return login(r);
        if (match(m, p, "POST", "/auth/authorized") != null) return providerLogin(r);
        if (match(m, p, "POST", "/refresh_token") != null) return refreshToken(r);
        if (match(m, p, "POST", "/password/recovery") != null) return passwordRecovery(r);
        if (match(m, p, "POST", "/users") != null) return join(r);

        UserRec me = authenticate(r);
        // Profile and settings
        if (match(m, p, "GET", "/users/me") != null) return ok(userJson(me));
        if (match(m, p, "PUT", "/users/me") != null) return updateProfile(me, r);
        if (match(m, p, "GET", "/users/me/settings") != null) return ok(preferencesJson(me));
        if (match(m, p, "PUT", "/users/me/settings") != null) return updatePreferences(me, r);
        // Serials and firmware
        if (match(m, p, "GET", "/users/me/serials") != null) return mySerials(me);
        if (match(m, p, "POST", "/users/me/serials") != null) return registerSerials(me, r);
        if ((a = match(m, p, "POST", "/users/me/serials/*/activate")) != null) return activate(me, a[0], r, false);
        if ((a = match(m, p, "PUT", "/users/me/serials/*/activate")) != null) return activate(me, a[0], r, true);
        if ((a = match(m, p, "PUT", "/users/me/serials/*")) != null) return updateUserSerial(me, a[0], r);
        if (match(m, p, "GET", "/users/me/shared_serials") != null) return sharedSerials(me);
        if ((a = match(m, p, "GET", "/serials/*/firmwares/latest")) != null) return latestFirmware(me, a[0]);
        // Friends
        if (match(m, p, "GET", "/users/me/friends") != null) return myFriends(me, r);
        if (match(m, p, "GET", "/users") != null) return searchUsers(me, r);
        if (match(m, p, "GET", "/users/me/friends/requests") != null) return friendRequestList(me);
        if (match(m, p, "POST", "/users/me/friends/requests") != null) return addFriend(me, r);
        if ((a = match(m, p, "GET", "/users/me/friends/requests/*")) != null) return ok(friendReqJson(friendRequest(me, a[0])));
        if ((a = match(m, p, "PUT", "/users/me/friends/requests/*/accept")) != null) return acceptFriend(me, a[0]);
        if ((a = match(m, p, "DELETE", "/users/me/friends/requests/*/reject")) != null) return rejectFriend(me, a[0]);
        if ((a = match(m, p, "DELETE", "/users/me/friends/*")) != null) return deleteFriend(me, a[0]);
        // Pending requests, sharing and borrowing
        if (match(m, p, "GET", "/users/me/requests") != null) return pendingRequests(me);
        if (match(m, p, "POST", "/users/me/bikes/share") != null) return shareBike(me, r);
        if (match(m, p, "POST", "/users/me/bikes/borrow") != null) return borrowBike(me, r);
        if (match(m, p, "GET", "/users/me/bikes/share/requests") != null) return bikeRequestList(me);
        if ((a = match(m, p, "GET", "/users/me/bikes/share/*")) != null) return ok(bikeReqJson(bikeRequest(me, a[0])));
        if ((a = match(m, p, "PUT", "/users/me/bikes/share/*/accept")) != null) return acceptBike(me, a[0], r);
        if ((a = match(m, p, "DELETE", "/users/me/bikes/share/*/reject")) != null) return rejectBike(me, a[0]);
        if ((a = match(m, p, "PUT", "/users/me/bikes/share/*/revoke")) != null) return revoke(me, a[0]);
        // Routes
        if (match(m, p, "GET", "/users/me/routes") != null) return myRoutes(me);
        if (match(m, p, "POST", "/users/me/routes") != null) return saveRoutes(me, r);
        if (match(m, p, "GET", "/users/me/routes/share") != null) return routeRequestList(me);
        if (match(m, p, "POST", "/users/me/routes/share") != null) return shareRoute(me, r);
        if ((a = match(m, p, "GET", "/users/me/routes/share/*")) != null) return ok(routeReqJson(routeRequest(me, a[0])));
        if ((a = match(m, p, "PUT", "/users/me/routes/share/*/accept")) != null) return acceptRoute(me, a[0]);
        if ((a = match(m, p, "DELETE", "/users/me/routes/share/*/reject")) != null) return rejectRoute(me, a[0]);
        if ((a = match(m, p, "GET", "/users/me/routes/*")) != null) return route(me, a[0]);
        if ((a = match(m, p, "DELETE", "/users/me/routes/*")) != null) return deleteRoute(me, a[0]);
        // Tracks
        if (match(m, p, "POST", "/users/me/tracks") != null) return startTrack(me, r);
        if ((a = match(m, p, "PUT", "/users/me/tracks/*")) != null) return finishTrack(me, a[0], r);
        if ((a = match(m, p, "POST", "/users/me/tracks/*/points")) != null) return addPoints(me, a[0], r);
        // Other
        if (match(m, p, "POST", "/users/me/devices") != null) return registerDevice(me, r);
        if (match(m, p, "POST", "/contact_messages") != null) return help(me, r);
        if (match(m, p, "GET", "/countries") != null) return countryList(r);
        if ((a = match(m, p, "GET", "/countries/*/cities")) != null) return cityList(a[0], r);
        throw notFound("Unknown endpoint " + m + " " + API + p);
    }

    /** Matches "/a/b/*"-style patterns; returns the "*" segments, or null. */
    private static String[] match(String method, String path, String wantMethod, String pattern) {
        if (!method.equals(wantMethod)) return null;
        String[] have = path.split("/");
        String[] want = pattern.split("/");
        if (have.length != want.length) return null;
        List<String> args = new ArrayList<>();
        for (int i = 0; i < want.length; i++) {
            if (want[i].equals("*")) {
                if (have[i].isEmpty()) return null;
                args.add(have[i]);
            } else if (!want[i].equals(have[i])) {
                return null;
            }
        }
        return args.toArray(new String[0]);
    }

    /**
     * The client sends the raw header line "Authorization: Token: <access token>" (its header name is
     * the literal "Authorization: Token"), so the value may start with "Token:"; no header means no token.
     */
    private UserRec authenticate(Request r) {
        String value = r.headers.get("authorization");
        if (value == null || value.trim().isEmpty()) {
            throw fail(401, 401, "_all", "Authentication required");
        }
        value = value.trim();
        if (value.regionMatches(true, 0, "Token", 0, 5)) {
            value = value.substring(5).trim();
            if (value.startsWith(":")) value = value.substring(1).trim();
        }
        Token token = accessTokens.get(value);
        if (token == null) {
            throw fail(401, 401, "_all", "Invalid token");
        }
        if (token.expiresAt < System.currentTimeMillis()) {
            accessTokens.remove(value);
            throw fail(401, 401, "_all", "Token expired");
        }
        UserRec user = users.get(token.userId);
        if (user == null) {
            throw fail(401, 401, "_all", "Invalid token");
        }
        return user;
    }

    // ------------------------------------------------------------------ auth and users

    private Reply login(Request r) {
        JsonObject b = body(r);
        String email = str(b, "email");
        if (email == null) email = str(b, "username");
        String password = str(b, "password");
        if (isEmpty(email) || isEmpty(password)) {
            throw fail(400, 400, "_all", "Email and password are required");
        }
        UserRec user = findUserByEmail(email);
        if (user == null || !user.password.equals(password)) {
            throw fail(401, 401, "_all", "Invalid email or password");
        }
        return ok(issueTokens(user.id));
    }

    /**
     * The token only has to be non-empty and is never examined; the account comes solely from the
     * provider:user_id pair that linkProvider stored, with the provider name lower-cased on both
     * sides, so a login that was never linked gets 401.
     */
    private Reply providerLogin(Request r) {
        JsonObject b = body(r);
        String provider = str(b, "provider");
        String token = str(b, "token");
        String providerUserId = str(b, "user_id");
        if (isEmpty(provider) || isEmpty(token) || isEmpty(providerUserId)) {
            throw fail(400, 400, "_all", "provider, token and user_id are required");
        }
        String userId = providerLinks.get(provider.toLowerCase(Locale.US) + ":" + providerUserId);
        if (userId == null) {
            throw fail(401, 401, "_all", "No account is linked to this " + provider + " login");
        }
        return ok(issueTokens(userId));
    }

    private JsonObject issueTokens(String userId) {
        String access = newToken();
        String refresh = newToken();
        accessTokens.put(access, new Token(userId, System.currentTimeMillis() + tokenLifetimeSeconds * 1000L));
        refreshTokens.put(refresh, userId);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", access);
        o.addProperty("refresh_token", refresh);
        o.addProperty("expires_in", tokenLifetimeSeconds);
        return o;
    }

    private Reply refreshToken(Request r) {
        String refresh = str(body(r), "refresh_token");
        String userId = refresh == null ? null : refreshTokens.get(refresh);
        if (userId == null || !users.containsKey(userId)) {
            throw fail(401, 401, "_all", "Invalid refresh token");
        }
        String access = newToken();
        accessTokens.put(access, new Token(userId, System.currentTimeMillis() + tokenLifetimeSeconds * 1000L));
        JsonObject o = new JsonObject();
        o.addProperty("token", access);
        o.addProperty("expires_in", tokenLifetimeSeconds);
        return ok(o);
    }

    /**
     * Nothing is mailed here: the request is only appended to passwordRecoveries, which
     * passwordRecoveryEmails reads back, even though the reply says the instructions were sent.
     */
    private Reply passwordRecovery(Request r) {
        String email = str(body(r), "email");
        if (isEmpty(email)) {
            throw fail(400, 400, "email", "Email is required");
        }
        UserRec user = findUserByEmail(email);
        if (user == null) {
            throw fail(404, 404, "email", "No account found for " + email);
        }
        JsonObject recovery = new JsonObject();
        recovery.addProperty("email", user.email);
        recovery.addProperty("created_on", System.currentTimeMillis());
        passwordRecoveries.add(recovery);
        JsonObject o = new JsonObject();
        o.addProperty("email", user.email);
        o.addProperty("message", "Password recovery instructions were sent to " + user.email);
        return ok(o);
    }

    private Reply join(Request r) {
        JsonArray list = arr(body(r), "users");
        if (list == null || list.size() == 0) {
            throw fail(400, 400, "_all", "No user given");
        }
        List<JsonObject> accepted = new ArrayList<>();
        for (JsonElement e : list) {
            JsonObject u = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            JsonObject fieldErrors = new JsonObject();
            String email = str(u, "email");
            String password = str(u, "password");
            String first = str(u, "first_name");
            String last = str(u, "last_name");
            if (isEmpty(email) || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                fieldErrors.add("email", messages("Enter a valid email address"));
            } else if (findUserByEmail(email) != null) {
                fieldErrors.add("email", messages("This email is already registered"));
            }
            if (password == null || password.length() < 6) {
                fieldErrors.add("password", messages("The password must have at least 6 characters"));
            }
            if (isEmpty(first)) {
                fieldErrors.add("first_name", messages("First name is required"));
            }
            if (isEmpty(last)) {
                fieldErrors.add("last_name", messages("Last name is required"));
            }
            if (fieldErrors.size() > 0) {
                throw fail(400, 400, "Please check the form", fieldErrors);
            }
            accepted.add(userJson(createUser(email, password, first, last, str(u, "nickname"))));
        }
        JsonObject o = new JsonObject();
        o.add("users", array(accepted));
        return reply(201, o);
    }

    private UserRec createUser(String email, String password, String first, String last, String nickname) {
        UserRec u = new UserRec();
        u.id = newId();
        u.email = email.trim();
        u.password = password;
        u.firstName = first;
        u.lastName = last;
        u.nickname = isEmpty(nickname) ? null : nickname;
        u.createdOn = u.updatedOn = System.currentTimeMillis();
        users.put(u.id, u);
        friends.put(u.id, new HashSet<String>());
        return u;
    }

    private Reply updateProfile(UserRec me, Request r) {
        JsonObject u = obj(body(r), "users");
        if (u == null) {
            throw fail(400, 400, "_all", "No profile given");
        }
        JsonObject fieldErrors = new JsonObject();
        String first = str(u, "first_name");
        String last = str(u, "last_name");
        String email = str(u, "email");
        String country = str(u, "country");
        String city = str(u, "city");
        String birthday = str(u, "birthday");
        if (u.has("first_name") && isEmpty(first)) fieldErrors.add("first_name", messages("First name is required"));
        if (u.has("last_name") && isEmpty(last)) fieldErrors.add("last_name", messages("Last name is required"));
        if (email != null) {
            UserRec other = findUserByEmail(email);
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                fieldErrors.add("email", messages("Enter a valid email address"));
            } else if (other != null && other != me) {
                fieldErrors.add("email", messages("This email is already registered"));
            }
        }
        String countryId = country != null ? country : me.countryId;
        if (country != null && findCountry(country) == null) {
            fieldErrors.add("country", messages("Unknown country"));
        }
        if (city != null) {
            JsonObject c = findCity(city);
            if (c == null || countryId == null || !countryId.equals(str(c, "country"))) {
                fieldErrors.add("city", messages("Unknown city for this country"));
            }
        }
        Long birthdayMs = null;
        if (!isEmpty(birthday)) {
            try {
                birthdayMs = birthday.matches("-?\\d+")
                        ? Long.parseLong(birthday)
                        : LocalDate.parse(birthday).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
            } catch (RuntimeException e) {
                fieldErrors.add("birthday", messages("Birthday must be a date (yyyy-MM-dd)"));
            }
        }
        if (fieldErrors.size() > 0) {
            throw fail(400, 400, "Please check the profile", fieldErrors);
        }
        if (first != null) me.firstName = first;
        if (last != null) me.lastName = last;
        if (email != null) me.email = email.trim();
        if (u.has("nickname")) me.nickname = str(u, "nickname");
        if (u.has("gender")) me.gender = str(u, "gender");
        if (str(u, "cover") != null) me.cover = str(u, "cover");
        if (str(u, "avatar") != null) me.avatar = str(u, "avatar");
        if (birthdayMs != null) me.birthday = birthdayMs;
        if (country != null && !country.equals(me.countryId)) {
            me.countryId = country;
            me.cityId = null;
        }
        if (u.has("city")) me.cityId = city;
        me.updatedOn = System.currentTimeMillis();
        return ok(userResponseJson(me));
    }

    private Reply updatePreferences(UserRec me, Request r) {
        JsonObject prefs = obj(body(r), "user_prefs");
        if (prefs == null) {
            throw fail(400, 400, "_all", "No preferences given");
        }
        String unit = str(prefs, "distance_unit");
        if (!isEmpty(unit) && !unit.equals("km") && !unit.equals("ml")) {
            throw fail(400, 400, "distance_unit", "Unknown distance unit " + unit);
        }
        if (unit != null) me.distanceUnit = unit;
        if (!isEmpty(str(prefs, "language"))) me.language = str(prefs, "language");
        if (str(prefs, "show_nickname") != null) me.showNickname = Boolean.parseBoolean(str(prefs, "show_nickname"));
        me.updatedOn = System.currentTimeMillis();
        return ok(preferencesJson(me));
    }

    // ------------------------------------------------------------------ serials and firmware

    private Reply mySerials(UserRec me) {
        List<JsonObject> list = new ArrayList<>();
        for (UserSerialRec us : userSerials.values()) {
            if (us.userId.equals(me.id)) list.add(userSerialJson(us));
        }
        return ok(page("serials", "per_page", list, null));
    }

    /** The bikes of mine that others now hold (shared out), keyed under "user_serials". */
    private Reply sharedSerials(UserRec me) {
        List<JsonObject> list = new ArrayList<>();
        for (UserSerialRec us : userSerials.values()) {
            if (SHARED.equals(us.type) && me.id.equals(ownerOf(us.serial))) list.add(userSerialJson(us));
        }
        return ok(page("user_serials", "per_page", list, null));
    }

    private Reply registerSerials(UserRec me, Request r) {
        JsonArray list = arr(body(r), "serials");
        if (list == null || list.size() == 0) {
            throw fail(400, 1010, "serial", "No serial number given");
        }
        List<UserSerialRec> created = new ArrayList<>();
        for (JsonElement e : list) {
            JsonObject s = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            String number = str(s, "serial");
            if (isEmpty(number)) {
                throw fail(400, 1010, "serial", "No serial number given");
            }
            number = number.trim();
            if (!serials.containsKey(number)) {
                throw fail(400, 1010, "serial", "Unknown serial number " + number);
            }
            if (!OWNED.equals(str(s, "type"))) {
                throw fail(400, 1010, "serial", "A serial number can only be registered by its owner");
            }
            if (ownerOf(number) != null) {
                throw fail(400, 1010, "serial", "The serial number " + number + " is already registered");
            }
            created.add(newUserSerial(me.id, number, OWNED, 0));
        }
        List<JsonObject> out = new ArrayList<>();
        for (UserSerialRec us : created) {
            userSerials.put(us.id, us);
            out.add(userSerialJson(us));
        }
        JsonObject o = new JsonObject();
        o.add("user_serials", array(out));
        return reply(201, o);
    }

    /** POST activates (install); PUT records a firmware update, keeping the device fields sent empty. */
    private Reply activate(UserRec me, String number, Request r, boolean update) {
        UserSerialRec mine = heldSerial(me, number, !update);
        if (mine == null) {
            throw fail(404, 404, "serial", "Serial " + number + " not found among your bikes");
        }
        SerialRec serial = serials.get(number);
        JsonObject b = body(r);
        String gibikeId = str(b, "gibike_id");
        String address = str(b, "device_address");
        String firmware = str(b, "firmware");
        if (!isEmpty(firmware) && findFirmware(firmware) == null) {
            throw fail(400, 1010, "serial", "Unknown firmware " + firmware);
        }
        if (update) {
            if (serial.activationDate == 0) {
                throw fail(400, 1010, "serial", "Serial " + number + " is not activated");
            }
        } else if (isEmpty(gibikeId) || isEmpty(address)) {
            throw fail(400, 1010, "serial", "gibike_id and device_address are required");
        }
        long now = System.currentTimeMillis();
        if (!isEmpty(gibikeId)) serial.gibikeId = gibikeId;
        if (!isEmpty(address)) serial.deviceAddress = address;
        if (!isEmpty(firmware)) serial.firmwareId = firmware;
        serial.activationDate = now;
        serial.updatedOn = now;
        mine.updatedOn = now;
        JsonObject o = new JsonObject();
        List<JsonObject> out = new ArrayList<>();
        out.add(userSerialJson(mine));
        o.add("user_serials", array(out));
        return ok(o);
    }

    private Reply updateUserSerial(UserRec me, String number, Request r) {
        UserSerialRec mine = heldSerial(me, number, false);
        if (mine == null) {
            throw fail(404, 404, "serial", "Serial " + number + " not found among your bikes");
        }
        JsonObject s = obj(body(r), "serial");
        if (s == null) {
            throw fail(400, 400, "serial", "No serial given");
        }
        if (s.has("nickname")) mine.nickname = str(s, "nickname");
        if (s.has("avatar")) mine.avatar = str(s, "avatar");
        mine.updatedOn = System.currentTimeMillis();
        return ok(userSerialJson(mine));
    }

    private Reply latestFirmware(UserRec me, String number) {
        SerialRec serial = serials.get(number);
        if (serial == null) {
            throw notFound("Unknown serial " + number);
        }
        if (heldSerial(me, number, false) == null) {
            throw notFound("Serial " + number + " not found among your bikes");
        }
        FirmwareRec latest = null;
        for (FirmwareRec f : firmwares) {
            if (f.models.contains(serial.model) && (latest == null || f.updatedOn > latest.updatedOn)) latest = f;
        }
        if (latest == null) {
            throw notFound("No firmware for model " + serial.model);
        }
        return ok(firmwareJson(latest));
    }

    // ------------------------------------------------------------------ friends

    private Reply myFriends(UserRec me, Request r) {
        String q = r.query.get("q");
        List<JsonObject> list = new ArrayList<>();
        for (String id : friends.get(me.id)) {
            UserRec f = users.get(id);
            if (f != null && matches(f, q)) list.add(friendJson(f));
        }
        return ok(page("users", "perPage", list, r));
    }

    private Reply searchUsers(UserRec me, Request r) {
        String q = r.query.get("q");
        boolean excludeFriends = Boolean.parseBoolean(r.query.get("excludeFriends"));
        List<JsonObject> list = new ArrayList<>();
        for (UserRec u : users.values()) {
            if (u == me || !matches(u, q)) continue;
            if (excludeFriends && friends.get(me.id).contains(u.id)) continue;
            list.add(friendJson(u));
        }
        return ok(page("users", "perPage", list, r));
    }

    private Reply addFriend(UserRec me, Request r) {
        String to = str(obj(body(r), "friend_request"), "to");
        UserRec other = to == null ? null : users.get(to);
        if (other == null) throw invalid("User not found");
        if (other == me) throw invalid("You cannot send a friend request to yourself");
        if (friends.get(me.id).contains(other.id)) throw invalid("You are already friends with " + fullName(other));
        for (FriendReq f : friendRequests.values()) {
            if (PENDING.equals(f.status) && ((f.from.equals(me.id) && f.to.equals(other.id))
                    || (f.from.equals(other.id) && f.to.equals(me.id)))) {
                throw invalid("A friend request with " + fullName(other) + " is already pending");
            }
        }
        FriendReq f = new FriendReq();
        f.id = newId();
        f.from = me.id;
        f.to = other.id;
        f.status = PENDING;
        f.createdOn = System.currentTimeMillis();
        friendRequests.put(f.id, f);
        return reply(201, friendReqJson(f));
    }

    private FriendReq friendRequest(UserRec me, String id) {
        FriendReq f = friendRequests.get(id);
        if (f == null || !PENDING.equals(f.status) || !(f.from.equals(me.id) || f.to.equals(me.id))) {
            throw notFound("This friend request no longer exists");
        }
        return f;
    }

    private Reply friendRequestList(UserRec me) {
        List<JsonObject> list = new ArrayList<>();
        for (FriendReq f : friendRequests.values()) {
            if (PENDING.equals(f.status) && (f.from.equals(me.id) || f.to.equals(me.id))) list.add(friendReqJson(f));
        }
        JsonObject o = new JsonObject();
        o.add("friend_connections", array(list));
        return ok(o);
    }

    private Reply acceptFriend(UserRec me, String id) {
        FriendReq f = friendRequest(me, id);
        if (!f.to.equals(me.id)) throw invalid("Only the invited user can accept a friend request");
        f.status = "accepted";
        friends.get(f.from).add(f.to);
        friends.get(f.to).add(f.from);
        return ok(friendReqJson(f));
    }

    private Reply rejectFriend(UserRec me, String id) {
        friendRequest(me, id).status = "rejected";
        return noContent();
    }

    private Reply deleteFriend(UserRec me, String id) {
        if (!friends.get(me.id).remove(id)) {
            throw notFound("Not a friend");
        }
        Set<String> theirs = friends.get(id);
        if (theirs != null) theirs.remove(me.id);
        return noContent();
    }

    // ------------------------------------------------------------------ requests, sharing, borrowing

    private Reply pendingRequests(UserRec me) {
        List<JsonObject> friend = new ArrayList<>();
        List<JsonObject> bike = new ArrayList<>();
        List<JsonObject> route = new ArrayList<>();
        for (FriendReq f : friendRequests.values()) {
            if (PENDING.equals(f.status) && f.to.equals(me.id)) friend.add(friendReqJson(f));
        }
        for (BikeReq b : bikeRequests.values()) {
            if (PENDING.equals(b.status) && me.id.equals(acceptorOf(b))) bike.add(bikeReqJson(b));
        }
        for (RouteReq rr : routeRequests.values()) {
            if (PENDING.equals(rr.status) && rr.to.equals(me.id)) route.add(routeReqJson(rr));
        }
        JsonObject requests = new JsonObject();
        requests.add("friend", array(friend));
        requests.add("bike", array(bike));
        requests.add("route", array(route));
        JsonObject o = new JsonObject();
        o.add("requests", requests);
        return ok(o);
    }

    private Reply shareBike(UserRec me, Request r) {
        JsonObject s = obj(body(r), "share_bike_request");
        UserRec other = users.get(nonNull(str(s, "to")));
        if (other == null || other == me) throw invalid("Choose a friend to share the bike with");
        UserSerialRec mine = userSerials.get(nonNull(str(s, "user_serial")));
        if (mine == null || !mine.userId.equals(me.id) || !OWNED.equals(mine.type)) {
            throw invalid("This bike is not yours to share");
        }
        if (holderOf(mine.serial) != null) throw invalid("This bike is already shared");
        for (BikeReq b : bikeRequests.values()) {
            if (PENDING.equals(b.status) && "shared".equals(b.sharingType) && mine.id.equals(b.userSerialId)
                    && b.to.equals(other.id)) {
                throw invalid("This bike was already offered to " + fullName(other));
            }
        }
        BikeReq b = newBikeRequest("shared", me.id, other.id, expiration(s));
        b.userSerialId = mine.id;
        JsonObject o = new JsonObject();
        o.add("user_from", personJson(me));
        o.addProperty("status", b.status);
        o.add("user_to", personJson(other));
        o.addProperty("id", b.id);
        return reply(201, o);
    }

    private Reply borrowBike(UserRec me, Request r) {
        JsonObject s = obj(body(r), "share_bike_request");
        UserRec owner = users.get(nonNull(str(s, "to")));
        if (owner == null || owner == me) throw invalid("Choose a friend to borrow a bike from");
        boolean hasBike = false;
        for (UserSerialRec us : userSerials.values()) {
            if (us.userId.equals(owner.id) && OWNED.equals(us.type)) hasBike = true;
        }
        if (!hasBike) throw invalid(fullName(owner) + " has no bike to lend");
        for (BikeReq b : bikeRequests.values()) {
            if (PENDING.equals(b.status) && "borrow".equals(b.sharingType) && b.from.equals(owner.id) && b.to.equals(me.id)) {
                throw invalid("You already asked " + fullName(owner) + " for a bike");
            }
        }
        BikeReq b = newBikeRequest("borrow", owner.id, me.id, expiration(s));
        return reply(201, bikeReqJson(b));
    }

    private BikeReq newBikeRequest(String type, String from, String to, long expiration) {
        BikeReq b = new BikeReq();
        b.id = newId();
        b.sharingType = type;
        b.from = from;
        b.to = to;
        b.status = PENDING;
        b.createdOn = System.currentTimeMillis();
        b.expiration = expiration;
        bikeRequests.put(b.id, b);
        return b;
    }

    /** expiration_date comes as a string of epoch seconds; kept in ms. 0 = no end. */
    private static long expiration(JsonObject s) {
        String value = str(s, "expiration_date");
        if (isEmpty(value)) return 0;
        long ms;
        try {
            ms = (long) (Double.parseDouble(value) * 1000);
        } catch (NumberFormatException e) {
            throw invalid("The expiration date is not valid");
        }
        if (ms <= System.currentTimeMillis()) throw invalid("The expiration date must be in the future");
        return ms;
    }

    /** The user who answers a bike request: the receiver of a share, the owner asked for a loan. */
    private static String acceptorOf(BikeReq b) {
        return "shared".equals(b.sharingType) ? b.to : b.from;
    }

    private BikeReq bikeRequest(UserRec me, String id) {
        BikeReq b = bikeRequests.get(id);
        if (b == null || !PENDING.equals(b.status) || !(b.from.equals(me.id) || b.to.equals(me.id))) {
            throw notFound("This request no longer exists");
        }
        return b;
    }

    private Reply bikeRequestList(UserRec me) {
        List<JsonObject> list = new ArrayList<>();
        for (BikeReq b : bikeRequests.values()) {
            if (PENDING.equals(b.status) && (b.from.equals(me.id) || b.to.equals(me.id))) list.add(bikeReqJson(b));
        }
        JsonObject o = new JsonObject();
        o.add("share_bike_requests", array(list));
        return ok(o);
    }

    private Reply acceptBike(UserRec me, String id, Request r) {
        BikeReq b = bikeRequest(me, id);
        if (!me.id.equals(acceptorOf(b))) throw invalid("Only the other user can accept this request");
        if ("borrow".equals(b.sharingType)) {
            JsonElement parsed = parse(r.body);
            JsonObject s = parsed.isJsonObject() ? obj(parsed.getAsJsonObject(), "share_bike_request") : null;
            UserSerialRec mine = userSerials.get(nonNull(str(s, "user_serial")));
            if (mine == null || !mine.userId.equals(me.id) || !OWNED.equals(mine.type)) {
                throw invalid("Choose one of your bikes to lend");
            }
            b.userSerialId = mine.id;
        }
        UserSerialRec owned = userSerials.get(b.userSerialId);
        if (owned == null || !OWNED.equals(owned.type)) {
            b.status = "cancelled";
            throw notFound("This bike is no longer available");
        }
        if (holderOf(owned.serial) != null) throw invalid("This bike is already shared");
        UserSerialRec shared = newUserSerial(b.to, owned.serial, SHARED, b.expiration);
        shared.nickname = owned.nickname;
        shared.avatar = owned.avatar;
        userSerials.put(shared.id, shared);
        b.status = "accepted";
        return ok(userSerialJson(shared));
    }

    private Reply rejectBike(UserRec me, String id) {
        bikeRequest(me, id).status = "rejected";
        return noContent();
    }

    /** Ends a share: the owner takes the bike back (or the holder gives it back). */
    private Reply revoke(UserRec me, String userSerialId) {
        UserSerialRec us = userSerials.get(userSerialId);
        if (us == null || !SHARED.equals(us.type) || !(me.id.equals(ownerOf(us.serial)) || us.userId.equals(me.id))) {
            throw notFound("This share no longer exists");
        }
        userSerials.remove(us.id);
        return ok(userSerialJson(us));
    }

    // ------------------------------------------------------------------ routes

    private Reply myRoutes(UserRec me) {
        List<JsonObject> list = new ArrayList<>();
        for (UserRouteRec ur : userRoutes.values()) {
            if (ur.userId.equals(me.id)) list.add(userRouteJson(ur));
        }
        return ok(page("user_routes", "per_page", list, null));
    }

    private Reply saveRoutes(UserRec me, Request r) {
        JsonArray list = arr(body(r), "routes");
        if (list == null || list.size() == 0) throw fail(400, 400, "_all", "No route given");
        List<RouteRec> created = new ArrayList<>();
        for (JsonElement e : list) {
            JsonObject item = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            String name = str(item, "name");
            JsonObject entity = obj(item, "route");
            if (isEmpty(name)) throw fail(400, 400, "name", "The route needs a name");
            JsonArray legs = entity == null ? null : arr(entity, "legs");
            if (legs == null || legs.size() == 0 || !legs.get(0).isJsonObject() || obj(entity, "overview_polyline") == null) {
                throw fail(400, 400, "route", "The route has no directions");
            }
            RouteRec rr = new RouteRec();
            rr.id = newId();
            rr.name = name;
            rr.userId = me.id;
            rr.entity = entity;
            rr.startAddress = str(legs.get(0).getAsJsonObject(), "start_address");
            rr.endAddress = str(legs.get(legs.size() - 1).getAsJsonObject(), "end_address");
            rr.createdOn = rr.updatedOn = System.currentTimeMillis();
            created.add(rr);
        }
        List<JsonObject> out = new ArrayList<>();
        for (RouteRec rr : created) {
            routes.put(rr.id, rr);
            out.add(userRouteJson(newUserRoute(me.id, rr, false)));
        }
        return reply(201, page("user_routes", "per_page", out, null));
    }

    private UserRouteRec newUserRoute(String userId, RouteRec route, boolean shared) {
        UserRouteRec ur = new UserRouteRec();
        ur.id = newId();
        ur.userId = userId;
        ur.routeId = route.id;
        ur.name = route.name;
        ur.shared = shared;
        ur.createdOn = ur.updatedOn = System.currentTimeMillis();
        userRoutes.put(ur.id, ur);
        return ur;
    }

    /** A user route of mine, found by its route id or its own id. */
    private UserRouteRec myUserRoute(UserRec me, String id) {
        for (UserRouteRec ur : userRoutes.values()) {
            if (ur.userId.equals(me.id) && (ur.routeId.equals(id) || ur.id.equals(id))) return ur;
        }
        return null;
    }

    private Reply route(UserRec me, String routeId) {
        UserRouteRec ur = myUserRoute(me, routeId);
        if (ur == null) throw notFound("Route not found");
        RouteRec rr = routes.get(ur.routeId);
        JsonObject o = new JsonObject();
        o.addProperty("id", rr.id);
        o.addProperty("name", rr.name);
        o.addProperty("user", rr.userId);
        o.addProperty("start_address", rr.startAddress);
        o.addProperty("end_address", rr.endAddress);
        o.add("route", rr.entity);
        o.addProperty("created_on", rr.createdOn);
        o.addProperty("updated_on", rr.updatedOn);
        return ok(o);
    }

    private Reply deleteRoute(UserRec me, String routeId) {
        UserRouteRec ur = myUserRoute(me, routeId);
        if (ur == null) throw notFound("Route not found");
        userRoutes.remove(ur.id);
        for (RouteReq rr : routeRequests.values()) {
            if (ur.id.equals(rr.userRouteId) && PENDING.equals(rr.status)) rr.status = "cancelled";
        }
        boolean stillUsed = false;
        for (UserRouteRec other : userRoutes.values()) {
            if (other.routeId.equals(ur.routeId)) stillUsed = true;
        }
        if (!stillUsed) routes.remove(ur.routeId);
        return noContent();
    }

    private Reply shareRoute(UserRec me, Request r) {
        JsonObject s = obj(body(r), "share_route_request");
        UserRec other = users.get(nonNull(str(s, "to")));
        if (other == null || other == me) throw invalid("Choose a friend to share the route with");
        UserRouteRec ur = userRoutes.get(nonNull(str(s, "user_route")));
        if (ur == null || !ur.userId.equals(me.id)) throw invalid("This route is not yours to share");
        for (UserRouteRec theirs : userRoutes.values()) {
            if (theirs.userId.equals(other.id) && theirs.routeId.equals(ur.routeId)) {
                throw invalid(fullName(other) + " already has this route");
            }
        }
        for (RouteReq rr : routeRequests.values()) {
            if (PENDING.equals(rr.status) && rr.to.equals(other.id) && routeOf(rr).equals(ur.routeId)) {
                throw invalid("This route was already shared with " + fullName(other));
            }
        }
        RouteReq rr = new RouteReq();
        rr.id = newId();
        rr.from = me.id;
        rr.to = other.id;
        rr.userRouteId = ur.id;
        rr.status = PENDING;
        rr.createdOn = System.currentTimeMillis();
        routeRequests.put(rr.id, rr);
        return reply(201, routeReqJson(rr));
    }

    private String routeOf(RouteReq rr) {
        UserRouteRec ur = userRoutes.get(rr.userRouteId);
        return ur == null ? "" : ur.routeId;
    }

    private RouteReq routeRequest(UserRec me, String id) {
        RouteReq rr = routeRequests.get(id);
        if (rr == null || !PENDING.equals(rr.status) || !(rr.from.equals(me.id) || rr.to.equals(me.id))
                || !userRoutes.containsKey(rr.userRouteId)) {
            throw notFound("This request no longer exists");
        }
        return rr;
    }

    private Reply routeRequestList(UserRec me) {
        List<JsonObject> list = new ArrayList<>();
        for (RouteReq rr : routeRequests.values()) {
            if (PENDING.equals(rr.status) && (rr.from.equals(me.id) || rr.to.equals(me.id))
                    && userRoutes.containsKey(rr.userRouteId)) {
                list.add(routeReqJson(rr));
            }
        }
        JsonObject o = new JsonObject();
        o.add("share_route_requests", array(list));
        return ok(o);
    }

    private Reply acceptRoute(UserRec me, String id) {
        RouteReq rr = routeRequest(me, id);
        if (!rr.to.equals(me.id)) throw invalid("Only the invited user can accept this route");
        RouteRec route = routes.get(routeOf(rr));
        if (myUserRoute(me, route.id) != null) throw invalid("You already have this route");
        UserRouteRec mine = newUserRoute(me.id, route, true);
        rr.status = "accepted";
        JsonObject o = new JsonObject();
        o.addProperty("id", mine.id);
        o.addProperty("shared", true);
        o.addProperty("startAddress", route.startAddress);
        o.addProperty("endAddress", route.endAddress);
        o.addProperty("route", route.id);
        o.addProperty("name", mine.name);
        return ok(o);
    }

    private Reply rejectRoute(UserRec me, String id) {
        routeRequest(me, id).status = "rejected";
        return noContent();
    }

    // ------------------------------------------------------------------ tracks

    private Reply startTrack(UserRec me, Request r) {
        JsonObject t = obj(body(r), "user_track");
        if (t == null) throw fail(400, 400, "_all", "No track given");
        TrackRec track = new TrackRec();
        track.id = newId();
        track.userId = me.id;
        track.name = str(t, "name");
        track.description = str(t, "description");
        track.createdOn = track.updatedOn = System.currentTimeMillis();
        tracks.put(track.id, track);
        return reply(201, trackJson(track));
    }

    private TrackRec myTrack(UserRec me, String id) {
        TrackRec track = tracks.get(id);
        if (track == null || !track.userId.equals(me.id)) throw notFound("Track not found");
        return track;
    }

    private Reply finishTrack(UserRec me, String id, Request r) {
        TrackRec track = myTrack(me, id);
        JsonObject t = obj(body(r), "user_track");
        if (t == null) throw fail(400, 400, "_all", "No track given");
        try {
            if (t.has("average_speed")) track.averageSpeed = num(t, "average_speed");
            if (t.has("max_speed")) track.maxSpeed = num(t, "max_speed");
            if (t.has("min_speed")) track.minSpeed = num(t, "min_speed");
            if (t.has("total_time")) track.totalTime = (long) num(t, "total_time");
            if (t.has("total_distance")) track.totalDistance = num(t, "total_distance");
            if (t.has("max_elevation")) track.maxElevation = num(t, "max_elevation");
        } catch (NumberFormatException e) {
            throw fail(400, 400, "_all", "Track values must be numbers");
        }
        if (t.has("is_finished")) track.finished = Boolean.parseBoolean(str(t, "is_finished"));
        track.updatedOn = System.currentTimeMillis();
        return ok(trackJson(track));
    }

    /** Points are keyed by read_datetime, so a batch sent again adds nothing twice. */
    private Reply addPoints(UserRec me, String id, Request r) {
        TrackRec track = myTrack(me, id);
        JsonArray points = arr(body(r), "points");
        if (points == null) throw fail(400, 400, "_all", "No points given");
        int added = 0;
        for (JsonElement e : points) {
            JsonObject p = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            try {
                double lat = num(p, "latitude");
                double lon = num(p, "longitude");
                if (Math.abs(lat) > 90 || Math.abs(lon) > 180) throw new NumberFormatException();
                num(p, "read_datetime");
            } catch (NumberFormatException | NullPointerException ex) {
                throw fail(400, 400, "points", "Each point needs latitude, longitude and read_datetime");
            }
            String key = str(p, "read_datetime");
            if (!track.points.containsKey(key)) {
                track.points.put(key, p);
                added++;
            }
        }
        track.updatedOn = System.currentTimeMillis();
        JsonObject o = new JsonObject();
        o.addProperty("user_track", track.id);
        o.addProperty("added", added);
        o.addProperty("total", track.points.size());
        return reply(201, o);
    }

    // ------------------------------------------------------------------ other

    private Reply registerDevice(UserRec me, Request r) {
        JsonObject d = obj(body(r), "devices");
        String deviceId = str(d, "device_id");
        if (isEmpty(deviceId)) throw fail(400, 400, "device_id", "device_id is required");
        long now = System.currentTimeMillis();
        DeviceRec device = devices.get(deviceId);
        if (device == null) {
            device = new DeviceRec();
            device.deviceId = deviceId;
            device.createdOn = now;
            devices.put(deviceId, device);
        }
        device.userId = me.id;
        device.type = str(d, "type");
        device.updatedOn = now;
        JsonObject o = new JsonObject();
        o.addProperty("createdOn", device.createdOn);
        o.addProperty("updatedOn", device.updatedOn);
        o.addProperty("deviceId", device.deviceId);
        o.addProperty("type", device.type);
        return reply(201, o);
    }

    /**
     * The message is only kept in helpMessages for helpMessages() to return; when the body gives
     * no email, the caller's account email is stored instead.
     */
    private Reply help(UserRec me, Request r) {
        JsonObject c = obj(body(r), "contact_message");
        String message = str(c, "message");
        if (isEmpty(message)) throw fail(400, 400, "message", "The message is empty");
        JsonObject stored = new JsonObject();
        stored.addProperty("id", newId());
        stored.addProperty("user", me.id);
        stored.addProperty("email", isEmpty(str(c, "email")) ? me.email : str(c, "email"));
        stored.addProperty("message", message);
        stored.addProperty("created_on", System.currentTimeMillis());
        helpMessages.add(stored);
        return reply(201, stored);
    }

    private Reply countryList(Request r) {
        String q = r.query.get("q");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : countries) {
            if (isEmpty(q) || str(c, "name").toLowerCase(Locale.US).contains(q.toLowerCase(Locale.US))) list.add(c);
        }
        return ok(page("countries", "per_page", list, r));
    }

    private Reply cityList(String countryId, Request r) {
        if (findCountry(countryId) == null) throw notFound("Unknown country " + countryId);
        String q = r.query.get("q");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : cities) {
            if (countryId.equals(str(c, "country"))
                    && (isEmpty(q) || str(c, "name").toLowerCase(Locale.US).contains(q.toLowerCase(Locale.US)))) {
                list.add(c);
            }
        }
        return ok(page("cities", "per_page", list, r));
    }

    // ------------------------------------------------------------------ JSON shapes

    private JsonObject userJson(UserRec u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("first_name", u.firstName);
        o.addProperty("last_name", u.lastName);
        o.addProperty("email", u.email);
        o.addProperty("gender", u.gender);
        o.addProperty("nickname", u.nickname);
        o.addProperty("location", location(u));
        o.addProperty("cover", u.cover);
        o.addProperty("avatar", u.avatar);
        o.addProperty("birthday", u.birthday);
        o.addProperty("created_on", u.createdOn);
        o.addProperty("updated_on", u.updatedOn);
        if (u.countryId != null) o.add("country", findCountry(u.countryId));
        if (u.cityId != null) o.add("city", findCity(u.cityId));
        o.add("users_prefs", preferencesJson(u).get("users_prefs"));
        return o;
    }

    /** The profile as PUT /users/me answers it: country and city as ids. */
    private JsonObject userResponseJson(UserRec u) {
        JsonObject o = userJson(u);
        o.remove("users_prefs");
        o.addProperty("country", u.countryId);
        o.addProperty("city", u.cityId);
        return o;
    }

    private JsonObject preferencesJson(UserRec u) {
        JsonObject p = new JsonObject();
        p.addProperty("distance_unit", u.distanceUnit);
        p.addProperty("show_nickname", u.showNickname);
        p.addProperty("language", u.language);
        JsonObject o = new JsonObject();
        o.add("users_prefs", p);
        return o;
    }

    private String location(UserRec u) {
        JsonObject city = u.cityId == null ? null : findCity(u.cityId);
        JsonObject country = u.countryId == null ? null : findCountry(u.countryId);
        if (city != null && country != null) return str(city, "name") + ", " + str(country, "name");
        return country != null ? str(country, "name") : null;
    }

    private static String fullName(UserRec u) {
        return u.firstName + " " + u.lastName;
    }

    private JsonObject friendJson(UserRec u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("nickname", u.nickname);
        o.addProperty("first_name", u.firstName);
        o.addProperty("full_name", fullName(u));
        o.addProperty("avatar", u.avatar);
        o.addProperty("birthday", u.birthday);
        o.addProperty("gender_name", u.gender);
        return o;
    }

    private JsonObject personJson(UserRec u) {
        JsonObject o = new JsonObject();
        o.addProperty("gender_name", u.gender);
        o.addProperty("id", u.id);
        o.addProperty("full_name", fullName(u));
        o.addProperty("avatar", u.avatar);
        o.addProperty("nickname", u.nickname);
        return o;
    }

    private JsonObject serialJson(SerialRec s) {
        JsonObject o = new JsonObject();
        o.addProperty("created_on", s.createdOn);
        o.addProperty("updated_on", s.updatedOn);
        o.addProperty("model", s.model);
        o.addProperty("id", s.number);
        o.addProperty("number", s.number);
        o.addProperty("activation_date", s.activationDate);
        o.addProperty("gibike_id", s.gibikeId);
        o.addProperty("device_address", s.deviceAddress);
        o.addProperty("firmware", s.firmwareId);
        return o;
    }

    private JsonObject userSerialJson(UserSerialRec us) {
        JsonObject o = new JsonObject();
        o.addProperty("id", us.id);
        o.addProperty("nickname", us.nickname);
        o.addProperty("avatar", us.avatar);
        o.addProperty("owner", ownerOf(us.serial));
        o.addProperty("type", us.type);
        o.addProperty("type_name", us.type);
        o.add("user", userJson(users.get(us.userId)));
        o.addProperty("created_on", us.createdOn);
        o.addProperty("updated_on", us.updatedOn);
        o.addProperty("expiration_date", us.expirationDate);
        o.add("serial", serialJson(serials.get(us.serial)));
        return o;
    }

    private JsonObject firmwareJson(FirmwareRec f) {
        byte[] bytes = f.hex.getBytes(StandardCharsets.US_ASCII);
        JsonObject o = new JsonObject();
        o.addProperty("data", "data:application/octet-stream;base64," + Base64.getEncoder().encodeToString(bytes));
        o.addProperty("filename", f.filename);
        o.addProperty("size", bytes.length);
        o.addProperty("created_on", f.createdOn);
        o.addProperty("updated_on", f.updatedOn);
        JsonArray models = new JsonArray();
        for (String m : f.models) models.add(m);
        o.add("models", models);
        o.addProperty("id", f.id);
        return o;
    }

    private JsonObject friendReqJson(FriendReq f) {
        JsonObject o = new JsonObject();
        o.addProperty("created_on", f.createdOn);
        o.add("user_from", personJson(users.get(f.from)));
        o.addProperty("user_to", f.to);
        o.addProperty("status", f.status);
        o.addProperty("id", f.id);
        return o;
    }

    private JsonObject bikeReqJson(BikeReq b) {
        JsonObject o = new JsonObject();
        o.addProperty("created_on", b.createdOn);
        o.addProperty("expiration_date", b.expiration);
        o.add("user_from", personJson(users.get(b.from)));
        o.add("user_to", personJson(users.get(b.to)));
        o.addProperty("status", b.status);
        o.addProperty("id", b.id);
        UserSerialRec us = b.userSerialId == null ? null : userSerials.get(b.userSerialId);
        if (us != null) o.add("user_serial", userSerialJson(us));
        o.addProperty("sharing_type", b.sharingType);
        return o;
    }

    private JsonObject userRouteJson(UserRouteRec ur) {
        RouteRec rr = routes.get(ur.routeId);
        JsonObject o = new JsonObject();
        o.addProperty("id", ur.id);
        o.addProperty("name", ur.name);
        o.addProperty("route", ur.routeId);
        o.addProperty("start_address", rr.startAddress);
        o.addProperty("end_address", rr.endAddress);
        o.addProperty("user", ur.userId);
        o.addProperty("shared", ur.shared);
        o.addProperty("created_on", ur.createdOn);
        o.addProperty("updated_on", ur.updatedOn);
        return o;
    }

    private JsonObject routeReqJson(RouteReq rr) {
        UserRouteRec ur = userRoutes.get(rr.userRouteId);
        RouteRec route = routes.get(ur.routeId);
        JsonObject userRoute = new JsonObject();
        userRoute.addProperty("name", ur.name);
        userRoute.addProperty("id", ur.id);
        userRoute.addProperty("start_address", route.startAddress);
        userRoute.addProperty("end_address", route.endAddress);
        userRoute.add("overview_polyline", route.entity.get("overview_polyline"));
        JsonObject o = new JsonObject();
        o.addProperty("created_on", rr.createdOn);
        o.add("user_from", personJson(users.get(rr.from)));
        o.addProperty("status", rr.status);
        o.addProperty("user_to", rr.to);
        o.addProperty("id", rr.id);
        o.add("user_route", userRoute);
        return o;
    }

    private static JsonObject trackJson(TrackRec t) {
        JsonObject o = new JsonObject();
        o.addProperty("id", t.id);
        o.addProperty("name", t.name);
        o.addProperty("description", t.description);
        o.addProperty("created_on", t.createdOn);
        o.addProperty("updated_on", t.updatedOn);
        o.addProperty("is_finished", t.finished);
        o.addProperty("average_speed", t.averageSpeed);
        o.addProperty("max_speed", t.maxSpeed);
        o.addProperty("min_speed", t.minSpeed);
        o.addProperty("total_time", t.totalTime);
        o.addProperty("total_distance", t.totalDistance);
        o.addProperty("max_elevation", t.maxElevation);
        o.addProperty("points", t.points.size());
        return o;
    }

    /** {key: items of the page, total, per_page (or perPage), page}; without page/per_page all items. */
    private static JsonObject page(String key, String perPageKey, List<JsonObject> items, Request r) {
        int page = 1;
        int perPage = Math.max(items.size(), 1);
        if (r != null && (r.query.containsKey("page") || r.query.containsKey("per_page"))) {
            try {
                page = Math.max(1, Integer.parseInt(r.query.getOrDefault("page", "1")));
                perPage = Math.max(1, Integer.parseInt(r.query.getOrDefault("per_page", "20")));
            } catch (NumberFormatException e) {
                throw fail(400, 400, "_all", "page and per_page must be numbers");
            }
        }
        int from = Math.min(items.size(), (page - 1) * perPage);
        int to = Math.min(items.size(), from + perPage);
        JsonObject o = new JsonObject();
        o.add(key, array(items.subList(from, to)));
        o.addProperty("total", items.size());
        o.addProperty(perPageKey, perPage);
        o.addProperty("page", page);
        return o;
    }

    // ------------------------------------------------------------------ helpers

    /** Ends shares whose expiration date has passed, and pending bike requests past theirs. */
    private void expireShares() {
        long now = System.currentTimeMillis();
        for (Iterator<UserSerialRec> it = userSerials.values().iterator(); it.hasNext(); ) {
            UserSerialRec us = it.next();
            if (SHARED.equals(us.type) && us.expirationDate != 0 && us.expirationDate < now) it.remove();
        }
        for (BikeReq b : bikeRequests.values()) {
            if (PENDING.equals(b.status) && b.expiration != 0 && b.expiration < now) b.status = "expired";
        }
    }

    private UserSerialRec newUserSerial(String userId, String serial, String type, long expiration) {
        UserSerialRec us = new UserSerialRec();
        us.id = newId();
        us.userId = userId;
        us.serial = serial;
        us.type = type;
        us.nickname = "Bike " + serial;
        us.expirationDate = expiration;
        us.createdOn = us.updatedOn = System.currentTimeMillis();
        return us;
    }

    private String ownerOf(String serial) {
        for (UserSerialRec us : userSerials.values()) {
            if (us.serial.equals(serial) && OWNED.equals(us.type)) return us.userId;
        }
        return null;
    }

    private UserSerialRec holderOf(String serial) {
        for (UserSerialRec us : userSerials.values()) {
            if (us.serial.equals(serial) && SHARED.equals(us.type)) return us;
        }
        return null;
    }

    /** My link to a serial (by number): the owned one, or (unless ownedOnly) one shared with me. */
    private UserSerialRec heldSerial(UserRec me, String serial, boolean ownedOnly) {
        UserSerialRec found = null;
        for (UserSerialRec us : userSerials.values()) {
            if (us.userId.equals(me.id) && us.serial.equals(serial)) {
                if (OWNED.equals(us.type)) return us;
                if (!ownedOnly) found = us;
            }
        }
        return found;
    }

    private FirmwareRec findFirmware(String id) {
        for (FirmwareRec f : firmwares) {
            if (f.id.equalsIgnoreCase(id)) return f;
        }
        return null;
    }

    private JsonObject findCountry(String id) {
        for (JsonObject c : countries) {
            if (id.equals(str(c, "id"))) return c;
        }
        return null;
    }

    private JsonObject findCity(String id) {
        for (JsonObject c : cities) {
            if (id.equals(str(c, "id"))) return c;
        }
        return null;
    }

    private UserRec findUserByEmail(String email) {
        if (email == null) return null;
        for (UserRec u : users.values()) {
            if (u.email.equalsIgnoreCase(email.trim())) return u;
        }
        return null;
    }

    private static boolean matches(UserRec u, String q) {
        if (isEmpty(q)) return true;
        String needle = q.toLowerCase(Locale.US);
        return fullName(u).toLowerCase(Locale.US).contains(needle)
                || (u.nickname != null && u.nickname.toLowerCase(Locale.US).contains(needle))
                || u.email.toLowerCase(Locale.US).contains(needle);
    }

    private synchronized String newId() {
        return String.format("%024x", idBase + (++idSeq));
    }

    private String newToken() {
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private JsonObject body(Request r) {
        JsonElement e = parse(r.body);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static JsonElement parse(String text) {
        if (text == null || text.trim().isEmpty()) return new JsonObject();
        try {
            return new JsonParser().parse(text);
        } catch (JsonParseException e) {
            throw fail(400, 400, "_all", "The body is not valid JSON");
        }
    }

    private static String str(JsonObject o, String key) {
        if (o == null) return null;
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static double num(JsonObject o, String key) {
        String s = str(o, key);
        if (s == null) throw new NumberFormatException(key);
        return Double.parseDouble(s.trim());
    }

    private static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : null;
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) a.add(o);
        return a;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private Reply ok(JsonObject o) {
        return reply(200, o);
    }

    private Reply reply(int status, JsonObject o) {
        return Reply.json(status, gson.toJson(o));
    }

    private static Reply noContent() {
        return new Reply(204, "application/json", null);
    }

    private void loadSeed() throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("/stubs/backend-seed.json");
        if (in == null) {
            throw new IOException("seed file /stubs/backend-seed.json is not on the class path");
        }
        JsonObject seed;
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            seed = new JsonParser().parse(reader).getAsJsonObject();
        }
        for (JsonElement e : seed.getAsJsonArray("firmwares")) {
            JsonObject o = e.getAsJsonObject();
            FirmwareRec f = new FirmwareRec();
            f.id = str(o, "id");
            f.filename = str(o, "filename");
            f.hex = str(o, "hex");
            f.createdOn = o.get("created_on").getAsLong();
            f.updatedOn = o.get("updated_on").getAsLong();
            for (JsonElement m : o.getAsJsonArray("models")) f.models.add(m.getAsString());
            firmwares.add(f);
        }
        for (JsonElement e : seed.getAsJsonArray("serials")) {
            JsonObject o = e.getAsJsonObject();
            SerialRec s = new SerialRec();
            s.number = str(o, "number");
            s.model = str(o, "model");
            s.createdOn = s.updatedOn = o.get("created_on").getAsLong();
            serials.put(s.number, s);
        }
        for (JsonElement e : seed.getAsJsonArray("countries")) {
            countries.add(e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("cities")) {
            JsonObject o = e.getAsJsonObject();
            JsonObject city = new JsonObject();
            city.addProperty("id", str(o, "id"));
            city.addProperty("name", str(o, "name"));
            city.addProperty("country", str(o, "country"));
            JsonObject point = new JsonObject();
            point.addProperty("type", "Point");
            JsonArray coordinates = new JsonArray();
            coordinates.add(o.get("lon").getAsDouble());
            coordinates.add(o.get("lat").getAsDouble());
            point.add("coordinates", coordinates);
            city.add("point", point);
            cities.add(city);
        }
    }
}
