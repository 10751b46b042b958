// Stand-in for the app's HTTPS backend (https://api.newsfeed.example/v1), used by the tests and by
// the start command. This file holds the in-memory data, seeded from seed.json, and the work behind
// every endpoint. StandInServer.java does HTTPS and routing; the path list is at its top and in
// ../PATHS.md. Answers are built from this data only.
package backend;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Pattern;

/** In-memory data of the stand-in backend. Tests may read the public fields (lock on the store). */
public final class Store {

    /** A failed call: HTTP status (200 for app-level errors, 401 for a bad token), code, message. */
    public static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public final int http;
        public final String code;

        ApiError(int http, String code, String message) {
            super(message);
            this.http = http;
            this.code = code;
        }
    }

    public static final class Config {
        public int tokenSeconds = 3600, adCount, maxSource, maxTopic;
        public boolean hasAd;
        public long defaultFlags;
        public String latestVersion, updateMessage; // no update is asked for while latestVersion is null
        public int updateStatus;
    }

    public static final class Source { public String id, title, desc, url, avatar; }

    public static final class Tag { public String id, title, desc; }

    public static final class Story {
        public String id, source, title, summary, body;
        public List<String> tags = new ArrayList<>();
        public int comments;
        public double hours;
        public long date;
    }

    public static final class Account {
        public String id, provider, identity, email, password, username, fullname, avatar, background, bio, url, location;
        public boolean onboarded;
        public long flags;
        public LinkedHashSet<String> sources = new LinkedHashSet<>(), tags = new LinkedHashSet<>(),
                following = new LinkedHashSet<>(), likes = new LinkedHashSet<>(), saves = new LinkedHashSet<>();
        public List<String> pushTokens = new ArrayList<>();
    }

    public static final class Notice {
        public String id, to, from, user, source, tag, type, action, title, body, image, link;
        public double hours;
        public long stamp;
    }

    public static final class Session { public String access, refresh, accountId; public long expires; }

    public static final class Upload { public String hash, type, mime, owner; public byte[] bytes; }

    static final class Seed {
        Config config;
        List<Source> sources;
        List<Tag> tags;
        List<Story> stories;
        List<Account> accounts;
        List<Notice> notifications;
        JsonArray options;
    }

    static final Set<String> PROVIDERS = Set.of("google", "facebook", "twitter", "apple");
    static final Pattern USERNAME = Pattern.compile("[a-zA-Z0-9_]{1,30}");

    public final Config config;
    public final Map<String, Source> sources = new LinkedHashMap<>();
    public final Map<String, Tag> tags = new LinkedHashMap<>();
    public final Map<String, Story> stories = new LinkedHashMap<>();
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final List<Notice> notifications = new ArrayList<>();
    public final JsonArray options;
    public final Map<String, Session> sessions = new HashMap<>();      // by access token
    public final Map<String, Session> refreshTokens = new HashMap<>(); // by refresh token
    public final Map<String, Upload> uploads = new HashMap<>();        // by hash
    public final List<String> guestPushTokens = new ArrayList<>();
    public final List<String> resetRequests = new ArrayList<>();       // emails sent a reset
    volatile String baseUrl = "";
    private final SecureRandom random = new SecureRandom();
    private int serial = 100;

    Store(Seed seed) {
        long started = System.currentTimeMillis();
        config = seed.config;
        seed.sources.forEach(s -> sources.put(s.id, s));
        seed.tags.forEach(t -> tags.put(t.id, t));
        for (Story s : seed.stories) {
            s.date = started - (long) (s.hours * 3_600_000);
            stories.put(s.id, s);
        }
        seed.accounts.forEach(a -> accounts.put(a.id, a));
        for (Notice n : seed.notifications) {
            n.stamp = started - (long) (n.hours * 3_600_000);
            notifications.add(n);
        }
        options = seed.options;
    }

    /** Reads seed.json from the classpath (next to this class), else from -Dstandin.seed. */
    public static Store load() {
        try (InputStream in = openSeed()) {
            return new Store(new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .create().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the stand-in seed data", e);
        }
    }

    private static InputStream openSeed() throws IOException {
        InputStream in = Store.class.getResourceAsStream("seed.json");
        return in != null ? in : Files.newInputStream(Path.of(System.getProperty("standin.seed", "stubs/server/backend/seed.json")));
    }

    // ---- read access for tests ----

    public synchronized Account account(String id) { return id == null ? null : accounts.get(id); }

    public synchronized Account accountByEmail(String email) {
        String e = email == null ? null : email.trim().toLowerCase();
        return accounts.values().stream().filter(a -> a.email != null && a.email.equals(e)).findFirst().orElse(null);
    }

    public synchronized Account accountByUsername(String username) {
        return accounts.values().stream().filter(a -> a.username != null && a.username.equalsIgnoreCase(username)).findFirst().orElse(null);
    }

    // ---- helpers ----

    static ApiError fail(String code, String message) { return new ApiError(200, code, message); }

    static ApiError unauthorized(String message) { return new ApiError(401, "unauthorized", message); }

    static Account need(Account me) {
        if (me == null) throw unauthorized("Please sign in first.");
        return me;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    record Page<T>(List<T> items, Map<String, Object> cursor) {}

    /** The cursor is the offset of the next item, as a string; Pagination is {next, count, more}. */
    static <T> Page<T> page(List<T> all, String cursor, String limit) {
        int from = Math.max(0, Math.min(number(cursor, 0), all.size()));
        int to = Math.min(all.size(), from + Math.max(1, Math.min(100, number(limit, 30))));
        boolean more = to < all.size();
        return new Page<>(all.subList(from, to), map("next", more ? String.valueOf(to) : null, "count", all.size(), "more", more));
    }

    static int number(String s, int fallback) {
        try {
            return s == null || s.isBlank() ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw fail("bad_request", "The paging value '" + s + "' is not a number.");
        }
    }

    static boolean has(String text, String query) {
        return query == null || (text != null && text.toLowerCase().contains(query.trim().toLowerCase()));
    }

    private long now() { return System.currentTimeMillis(); }

    private String token() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private Account newAccount(String provider, String identity) {
        Account a = new Account();
        a.id = "u" + (++serial);
        a.provider = provider;
        a.identity = identity;
        a.flags = config.defaultFlags;
        accounts.put(a.id, a);
        return a;
    }

    private Account byUsername(String username) {
        Account a = accountByUsername(username);
        if (a == null) throw fail("not_found", "There is no user called " + username + ".");
        return a;
    }

    private Source source(String id) {
        Source s = sources.get(id);
        if (s == null) throw fail("not_found", "There is no source " + id + ".");
        return s;
    }

    private Tag tag(String id) {
        Tag t = tags.get(id);
        if (t == null) throw fail("not_found", "There is no topic " + id + ".");
        return t;
    }

    private Story story(String id) {
        Story s = id == null ? null : stories.get(id);
        if (s == null) throw fail("not_found", "There is no story " + id + ".");
        return s;
    }

    private long likeCount(Story s) { return accounts.values().stream().filter(a -> a.likes.contains(s.id)).count(); }

    private List<Story> newest(Predicate<Story> filter) {
        return stories.values().stream().filter(filter).sorted(Comparator.comparingLong((Story s) -> s.date).reversed()).toList();
    }

    private List<Story> recentFirst(Set<String> ids) {
        List<Story> list = new ArrayList<>(ids.stream().map(stories::get).filter(Objects::nonNull).toList());
        Collections.reverse(list);
        return list;
    }

    private String photoUrl(String hash) { return baseUrl + "/v1/profile/photo/" + hash; }

    // ---- views (the JSON shapes of the client models) ----

    Map<String, Object> profile(Account a, Account v) {
        if (a == null) return null;
        return map("id", a.id, "username", a.username, "fullname", a.fullname, "avatar", a.avatar, "background", a.background,
                "url", a.url, "bio", a.bio, "location", a.location,
                "followers", accounts.values().stream().filter(o -> o.following.contains(a.id)).count(),
                "followings", a.following.stream().filter(accounts::containsKey).count(),
                "followed", v != null && v.following.contains(a.id), "following", v != null && a.following.contains(v.id));
    }

    Map<String, Object> source(Source s, Account v) {
        if (s == null) return null;
        return map("id", s.id, "title", s.title, "desc", s.desc, "url", s.url, "avatar", s.avatar,
                "subscribers", accounts.values().stream().filter(a -> a.sources.contains(s.id)).count(),
                "updated", stories.values().stream().filter(x -> x.source.equals(s.id)).mapToLong(x -> x.date).max().orElse(0),
                "subscribed", v != null && v.sources.contains(s.id));
    }

    Map<String, Object> tag(Tag t, Account v) {
        if (t == null) return null;
        List<Story> in = stories.values().stream().filter(x -> x.tags.contains(t.id)).toList();
        return map("id", t.id, "title", t.title, "desc", t.desc,
                "subscribers", accounts.values().stream().filter(a -> a.tags.contains(t.id)).count(),
                "subscribed", v != null && v.tags.contains(t.id),
                "updated", in.stream().mapToLong(x -> x.date).max().orElse(0), "items", in.size());
    }

    Map<String, Object> content(Story s, Account v) {
        Source src = sources.get(s.source);
        return map("id", s.id, "title", s.title, "summary", s.summary, "body", s.body != null ? s.body : s.summary,
                "url", src.url + "/" + s.id, "permalink", "https://newsfeed.example/content/" + s.id, "date", s.date,
                "source", source(src, v), "tags", s.tags.stream().map(tags::get).filter(Objects::nonNull).map(t -> tag(t, v)).toList(),
                "comments", s.comments, "likes", likeCount(s), "media", List.of(),
                "reactions", map("liked", v != null && v.likes.contains(s.id), "saved", v != null && v.saves.contains(s.id)));
    }

    private Map<String, Object> feed(List<Story> list, Account v, String cursor, String limit) {
        Page<Story> p = page(list, cursor, limit);
        return map("feed", p.items().stream().map(s -> map("id", s.id, "type", "content", "content", content(s, v))).toList(),
                "cursor", p.cursor());
    }

    private Map<String, Object> notice(Notice n, Account v) {
        return map("id", n.id, "title", n.title, "body", n.body, "image", n.image, "link", n.link, "type", n.type,
                "action", n.action, "stamp", n.stamp, "from", profile(account(n.from), v), "user", profile(account(n.user), v),
                "source", source(n.source == null ? null : sources.get(n.source), v), "tag", tag(n.tag == null ? null : tags.get(n.tag), v));
    }

    // ---- accounts and tokens ----

    /** UserLoginResult (also returned by sign-up). */
    private Map<String, Object> login(Account a) {
        Session s = new Session();
        s.access = token();
        s.refresh = token();
        s.accountId = a.id;
        s.expires = now() + config.tokenSeconds * 1000L;
        sessions.put(s.access, s);
        refreshTokens.put(s.refresh, s);
        return map("access_token", s.access, "refresh_token", s.refresh, "expires_in", config.tokenSeconds,
                "has_username", a.username != null, "has_onboarded", a.onboarded, "has_ad", config.hasAd,
                "ad_count", config.adCount, "max_source", config.maxSource, "max_topic", config.maxTopic, "user", profile(a, a));
    }

    /** The account of a valid, unexpired access token, else a 401 error. */
    public synchronized Account authenticate(String accessToken) {
        Session s = accessToken == null ? null : sessions.get(accessToken);
        if (s == null || s.expires < now() || !accounts.containsKey(s.accountId))
            throw unauthorized("Your session has expired. Please sign in again.");
        return accounts.get(s.accountId);
    }

    static void checkPassword(String p) {
        if (p == null || p.length() < 6) throw fail("weak_password", "The password needs at least 6 characters.");
    }

    public synchronized Map<String, Object> signUp(String email, String password) {
        String e = email == null ? "" : email.trim().toLowerCase();
        if (!e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fail("invalid_email", "Please enter a valid email address.");
        checkPassword(password);
        if (accountByEmail(e) != null) throw fail("email_taken", "An account with this email address already exists.");
        Account a = newAccount("email", e);
        a.email = e;
        a.password = password;
        return login(a);
    }

    /** type email: token = email, secret = password. Other providers: token = the identity. */
    public synchronized Map<String, Object> signIn(String type, String token, String secret, String name) {
        if (type == null || token == null || token.isBlank()) throw fail("bad_request", "A sign-in type and token are required.");
        Account a;
        if (type.equals("email")) {
            a = accountByEmail(token);
            if (a == null) throw fail("unknown_email", "No account uses this email address.");
            if (a.password == null || !a.password.equals(secret)) throw fail("wrong_password", "The password is incorrect.");
        } else if (PROVIDERS.contains(type)) {
            a = accounts.values().stream().filter(x -> type.equals(x.provider) && token.equals(x.identity)).findFirst().orElse(null);
            if (a == null) {
                a = newAccount(type, token);
                a.fullname = name;
            }
        } else {
            throw fail("unsupported_type", "Signing in with " + type + " is not supported.");
        }
        return login(a);
    }

    /** A refresh token works once: it and its access token are revoked, a new pair is issued. */
    public synchronized Map<String, Object> refresh(String refreshToken) {
        Session s = refreshToken == null ? null : refreshTokens.remove(refreshToken);
        if (s == null || !accounts.containsKey(s.accountId)) throw unauthorized("The refresh token is not valid.");
        sessions.remove(s.access);
        return login(accounts.get(s.accountId));
    }

    public synchronized Map<String, Object> forgot(String email) {
        Account a = accountByEmail(email);
        if (a == null) throw fail("unknown_email", "No account uses this email address.");
        resetRequests.add(a.email);
        return map("message", "We sent instructions to reset your password to " + a.email + ".");
    }

    public synchronized Map<String, Object> logout(Account me, String accessToken) {
        need(me);
        Session s = sessions.remove(accessToken);
        if (s != null) refreshTokens.remove(s.refresh);
        return map("id", me.id);
    }

    /** me == null: a guest's token. */
    public synchronized Map<String, Object> pushToken(Account me, String token) {
        if (token == null || token.isBlank()) throw fail("bad_request", "A push token is required.");
        List<String> list = me != null ? me.pushTokens : guestPushTokens;
        if (!list.contains(token)) list.add(token);
        return map("token", token);
    }

    // ---- profile ----

    public synchronized Map<String, Object> profileOf(Account me, String username) {
        return profile(username == null ? need(me) : byUsername(username), me);
    }

    public synchronized Map<String, Object> usernameCheck(Account me, String username) {
        Account holder = username == null ? null : accountByUsername(username);
        return map("available", username != null && USERNAME.matcher(username).matches() && (holder == null || holder == me));
    }

    /** ProfileRequest: null keeps a field; an empty avatar/background hash removes the image. */
    public synchronized Map<String, Object> updateProfile(Account me, JsonObject body) {
        need(me);
        String username = str(body, "username");
        if (username != null && !username.isEmpty() && !username.equals(me.username)) {
            if (!USERNAME.matcher(username).matches())
                throw fail("invalid_username", "A username may only use letters, digits and underscores.");
            Account holder = accountByUsername(username);
            if (holder != null && holder != me) throw fail("username_taken", "This username is already taken.");
        } else {
            username = me.username;
        }
        String avatar = photo(str(body, "avatar"), me.avatar), background = photo(str(body, "background"), me.background);
        me.username = username;
        me.avatar = avatar;
        me.background = background;
        String v;
        if ((v = str(body, "fullname")) != null) me.fullname = v.isEmpty() ? null : v;
        if ((v = str(body, "bio")) != null) me.bio = v.isEmpty() ? null : v;
        if ((v = str(body, "url")) != null) me.url = v.isEmpty() ? null : v;
        if ((v = str(body, "location")) != null) me.location = v.isEmpty() ? null : v;
        return profile(me, me);
    }

    private String photo(String hash, String current) {
        if (hash == null || hash.equals(current)) return current;
        if (hash.isEmpty()) return null;
        if (!uploads.containsKey(hash)) throw fail("unknown_photo", "That photo was not uploaded.");
        return photoUrl(hash);
    }

    /** ProfileUrl {url, hash}; the hash is what a profile update names as avatar or background. */
    public synchronized Map<String, Object> upload(Account me, String type, byte[] bytes, String mime) {
        need(me);
        if (!"avatar".equals(type) && !"background".equals(type)) throw fail("bad_request", "The photo type must be avatar or background.");
        if (bytes == null || bytes.length == 0) throw fail("bad_request", "No photo was sent.");
        Upload u = new Upload();
        try {
            u.hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        u.type = type;
        u.mime = mime == null ? "application/octet-stream" : mime;
        u.owner = me.id;
        u.bytes = bytes;
        uploads.put(u.hash, u);
        return map("url", photoUrl(u.hash), "hash", u.hash);
    }

    public synchronized Upload photo(String hash) { return uploads.get(hash); }

    public synchronized Map<String, Object> changePassword(Account me, String old, String update) {
        need(me);
        if (me.password == null) throw fail("no_password", "This account signs in with " + me.provider + " and has no password.");
        if (!me.password.equals(old)) throw fail("wrong_password", "The current password is incorrect.");
        checkPassword(update);
        me.password = update;
        return map("id", me.id);
    }

    public synchronized Map<String, Object> delete(Account me) {
        String id = need(me).id;
        accounts.remove(id);
        accounts.values().forEach(a -> a.following.remove(id));
        sessions.values().removeIf(s -> s.accountId.equals(id));
        refreshTokens.values().removeIf(s -> s.accountId.equals(id));
        notifications.removeIf(n -> id.equals(n.to));
        return map("id", id);
    }

    public synchronized Map<String, Object> follow(Account me, String username, boolean on) {
        need(me);
        Account a = byUsername(username);
        if (a == me) throw fail("invalid_action", "You cannot follow yourself.");
        if (!on) me.following.remove(a.id);
        else if (me.following.add(a.id)) {
            Notice n = new Notice();
            n.id = "n" + (++serial);
            n.to = a.id;
            n.from = n.user = me.id;
            n.type = "user";
            n.action = "follow";
            n.title = "New follower";
            n.body = (me.fullname != null ? me.fullname : me.username != null ? me.username : "Someone") + " followed you";
            n.link = me.username == null ? null : "/profile/" + me.username;
            n.stamp = now();
            notifications.add(n);
        }
        return profile(a, me);
    }

    /** ProfileListResult {users, user, cursor}; username null = the caller. */
    public synchronized Map<String, Object> people(Account me, String username, boolean followers, String cursor, String limit) {
        Account a = username == null ? need(me) : byUsername(username);
        List<Account> list = followers ? accounts.values().stream().filter(o -> o.following.contains(a.id)).toList()
                : a.following.stream().map(accounts::get).filter(Objects::nonNull).toList();
        Page<Account> p = page(list, cursor, limit);
        return map("users", p.items().stream().map(o -> profile(o, me)).toList(), "user", profile(a, me), "cursor", p.cursor());
    }

    // ---- content ----

    /** Discover: stories not from the caller's sources (all stories for a guest), newest first. */
    public synchronized Map<String, Object> items(Account me, String cursor, String limit) {
        return feed(newest(s -> me == null || !me.sources.contains(s.source)), me, cursor, limit);
    }

    public synchronized Map<String, Object> latest(Account me, String cursor, String limit) {
        return feed(newest(s -> true), me, cursor, limit);
    }

    /** Stories from the caller's sources or topics, newest first. */
    public synchronized Map<String, Object> following(Account me, String cursor, String limit) {
        Account a = need(me);
        return feed(newest(s -> a.sources.contains(s.source) || s.tags.stream().anyMatch(a.tags::contains)), a, cursor, limit);
    }

    /**
     * The discover feed, in sections: the trending stories (most liked first, then most commented,
     * then newest; its "more" link opens them), the topics and the sources.
     */
    public synchronized Map<String, Object> trending(Account me, String cursor, String limit) {
        List<Story> list = new ArrayList<>(newest(s -> true));
        list.sort(Comparator.comparingLong((Story s) -> -likeCount(s)).thenComparingInt(s -> -s.comments));
        return map("feed", List.of(
                map("id", "trending", "type", "carousel", "title", "Trending", "more", "/content/trending",
                        "items", feed(list, me, null, limit).get("feed")),
                map("id", "topics", "type", "list", "title", "Topics",
                        "items", tags.values().stream().map(t -> map("id", t.id, "type", "tag", "tag", tag(t, me))).toList()),
                map("id", "sources", "type", "carousel", "title", "Sources",
                        "items", sources.values().stream().map(s -> map("id", s.id, "type", "source", "source", source(s, me))).toList())),
                "cursor", null);
    }

    public synchronized Map<String, Object> sourceFeed(Account me, String id, String cursor, String limit) {
        Source src = source(id);
        Map<String, Object> m = feed(newest(s -> s.source.equals(id)), me, cursor, limit);
        m.put("source", source(src, me));
        return m;
    }

    public synchronized Map<String, Object> tagFeed(Account me, String id, String cursor, String limit) {
        Tag t = tag(id);
        Map<String, Object> m = feed(newest(s -> s.tags.contains(id)), me, cursor, limit);
        m.put("tag", tag(t, me));
        return m;
    }

    /** Every word of the query must occur in the title, summary or body; optionally one source/tag. */
    public synchronized Map<String, Object> search(Account me, String query, String sourceId, String tagId, String cursor, String limit) {
        Source src = sourceId == null || sourceId.isEmpty() ? null : source(sourceId);
        Tag t = tagId == null || tagId.isEmpty() ? null : tag(tagId);
        List<String> words = query == null ? List.of() : List.of(query.trim().toLowerCase().split("\\s+"));
        Map<String, Object> m = feed(newest(s -> (src == null || s.source.equals(src.id)) && (t == null || s.tags.contains(t.id))
                && words.stream().allMatch(w -> (s.title + " " + s.summary + " " + s.body).toLowerCase().contains(w))), me, cursor, limit);
        if (src != null) m.put("source", source(src, me));
        if (t != null) m.put("tag", tag(t, me));
        return m;
    }

    /** userId (an id or a username) null = the caller's likes; most recent like first. */
    public synchronized Map<String, Object> likes(Account me, String userId, String cursor, String limit) {
        Account a = userId == null ? need(me) : account(userId);
        if (a == null && userId != null) a = accountByUsername(userId);
        if (a == null) throw fail("not_found", "There is no user " + userId + ".");
        Map<String, Object> m = feed(recentFirst(a.likes), me, cursor, limit);
        m.put("user", profile(a, me));
        return m;
    }

    public synchronized Map<String, Object> saves(Account me, String cursor, String limit) {
        return feed(recentFirst(need(me).saves), me, cursor, limit);
    }

    /** type like or save. The answer: {content, type, likes, reactions{liked, saved}}. */
    public synchronized Map<String, Object> react(Account me, String contentId, String type, boolean add) {
        need(me);
        Story s = story(contentId);
        Set<String> set = "like".equals(type) ? me.likes : "save".equals(type) ? me.saves : null;
        if (set == null) throw fail("bad_request", "The reaction type must be like or save.");
        set.remove(s.id);
        if (add) set.add(s.id);
        return map("content", s.id, "type", type, "likes", likeCount(s),
                "reactions", map("liked", me.likes.contains(s.id), "saved", me.saves.contains(s.id)));
    }

    // ---- sources and tags ----

    /** mine: the caller's subscriptions. Otherwise all, plus the caller's subscriptions on the first page. */
    public synchronized Map<String, Object> sourceList(Account me, boolean mine, String cursor, String limit) {
        List<Source> all = mine ? need(me).sources.stream().map(sources::get).filter(Objects::nonNull).toList() : List.copyOf(sources.values());
        Page<Source> p = page(all, cursor, limit);
        Map<String, Object> m = map("sources", p.items().stream().map(s -> source(s, me)).toList(), "cursor", p.cursor());
        if (!mine && me != null && number(cursor, 0) == 0)
            m.put("subscriptions", me.sources.stream().map(sources::get).filter(Objects::nonNull).map(s -> source(s, me)).toList());
        return m;
    }

    public synchronized Map<String, Object> tagList(Account me, boolean mine, String cursor, String limit) {
        List<Tag> all = mine ? need(me).tags.stream().map(tags::get).filter(Objects::nonNull).toList() : List.copyOf(tags.values());
        Page<Tag> p = page(all, cursor, limit);
        Map<String, Object> m = map("tags", p.items().stream().map(t -> tag(t, me)).toList(), "cursor", p.cursor());
        if (!mine && me != null && number(cursor, 0) == 0)
            m.put("subscriptions", me.tags.stream().map(tags::get).filter(Objects::nonNull).map(t -> tag(t, me)).toList());
        return m;
    }

    public synchronized Map<String, Object> sourceSearch(Account me, String query, String limit) {
        Page<Source> p = page(sources.values().stream().filter(s -> has(s.id + " " + s.title + " " + s.desc, query)).toList(), null, limit);
        return map("sources", p.items().stream().map(s -> source(s, me)).toList(), "cursor", p.cursor());
    }

    public synchronized Map<String, Object> tagSearch(Account me, String query, String limit) {
        Page<Tag> p = page(tags.values().stream().filter(t -> has(t.id + " " + t.title + " " + t.desc, query)).toList(), null, limit);
        return map("tags", p.items().stream().map(t -> tag(t, me)).toList(), "cursor", p.cursor());
    }

    /** Replaces the caller's source (or tag) subscriptions with the list; marks onboarding done. */
    public synchronized Map<String, Object> setSubscriptions(Account me, boolean ofSources, JsonElement list) {
        need(me);
        if (list == null || !list.isJsonArray()) throw fail("bad_request", "A list of ids is required.");
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        for (JsonElement e : list.getAsJsonArray()) {
            String id = e.getAsString();
            if (ofSources) source(id); else tag(id);
            ids.add(id);
        }
        if (ofSources) me.sources = ids; else me.tags = ids;
        me.onboarded = true;
        return map("subscriptions", ids.stream().map(id -> ofSources ? source(sources.get(id), me) : tag(tags.get(id), me)).toList());
    }

    /** SubscriptionResult {id, title, subscribers}. */
    public synchronized Map<String, Object> subscribe(Account me, boolean ofSources, String id, boolean on) {
        need(me);
        String title = ofSources ? source(id).title : tag(id).title;
        Set<String> set = ofSources ? me.sources : me.tags;
        if (on) set.add(id); else set.remove(id);
        long count = accounts.values().stream().filter(a -> (ofSources ? a.sources : a.tags).contains(id)).count();
        return map("id", id, "title", title, "subscribers", count);
    }

    // ---- notifications ----

    /** The caller's notifications and those sent to everyone, newest first. */
    public synchronized Map<String, Object> notifications(Account me, String cursor, String limit) {
        Account a = need(me);
        List<Notice> list = notifications.stream().filter(n -> n.to == null || n.to.equals(a.id))
                .sorted(Comparator.comparingLong((Notice n) -> n.stamp).reversed()).toList();
        Page<Notice> p = page(list, cursor, limit);
        return map("notifications", p.items().stream().map(n -> notice(n, a)).toList(), "cursor", p.cursor());
    }

    public synchronized Map<String, Object> settings(Account me) {
        return map("options", options, "flags", need(me).flags);
    }

    public synchronized Map<String, Object> setFlags(Account me, String flags) {
        need(me);
        try {
            me.flags = Long.parseLong(flags == null ? "" : flags.trim());
        } catch (NumberFormatException e) {
            throw fail("bad_request", "The notification flags must be a number.");
        }
        return map("flags", me.flags);
    }
}
