// Stand-in for the app's HTTPS backend (https://api.newsfeed.example/v1), used by the tests and by
// the start command: `java backend.StandInServer` prints the base URL to point the app at. HTTPS on
// 127.0.0.1 with a self-signed key made at run time by keytool; data in memory (Store.java), seeded
// from seed.json. The same path list is in ../PATHS.md.
//
// Envelope: {"status":bool,"code":str,"message":str,"update":{status,message}?,"result":T}; "update"
// is sent when config.latestVersion is set and differs from the api-appver header. App-level errors: HTTP 200,
// status false, a code and a message. Missing/invalid/expired access token: HTTP 401, status false,
// code "unauthorized" (the body is then on the error stream). Unknown path: HTTP 404, bad body: 400.
// Auth: "Authorization: Bearer <access_token>"; paths marked (no session) ignore that header.
// Lists take cursor (offset string from Pagination.next) and limit (default 30); their `cursor`
// result is Pagination {next, count (total), more}.
//
// Paths, all under /v1 (method path  params or body  -> result):
//  POST /user/signin    type, token, secret, name (no session)     -> UserLoginResult
//                       type email: token=email, secret=password; google/facebook/twitter/apple:
//                       token is the identity, the account is made on first use (name = fullname)
//  POST /user/signup    email, password (no session)                -> UserSignupResult (= UserLoginResult keys)
//  POST /user/token     refresh_token (no session)                  -> UserLoginResult (old pair revoked)
//  POST /user/forgot    email (no session)                          -> UserForgotResult {message}
//  POST /user/push      token (no session; guest push token)        -> ProfileResponse {token}
//  POST /user/logout    {} (revokes this token pair)                -> ProfileResponse {id}
//  GET  /content/items              cursor, limit  -> FeedListResult (discover: not from your sources)
//  GET  /content/latest             cursor, limit  -> FeedListResult (all, newest first)
//  GET  /content/following          cursor, limit  -> FeedListResult (your sources and topics)
//  GET  /content/trending           limit          -> FeedListResult of sections: trending stories (most
//                                                    liked first, "more" link), topics, sources
//  GET  /content/search             query, source, tag, cursor, limit -> FeedListResult (+source/tag)
//  GET  /content/source/{sourceId}  cursor, limit  -> FeedListResult (+source)
//  GET  /content/tag/{tagId}        cursor, limit  -> FeedListResult (+tag)
//  GET  /content/likes[/{userId}]   cursor, limit  -> FeedListResult (+user)
//  GET  /content/saves              cursor, limit  -> FeedListResult
//  POST /content/reaction/add       content, type (like|save) -> ProfileResponse {content,type,likes,reactions}
//  POST /content/reaction/remove    content, type (like|save) -> ProfileResponse (same)
//  GET  /source/items               cursor, limit  -> SourceListResult {sources, subscriptions (page 1), cursor}
//  GET  /source/subscriptions       cursor, limit  -> SourceListResult {sources, cursor}
//  POST /source/subscriptions       list: [ids]    -> SubscriptionListResult {subscriptions:[SourceItem]}
//  GET  /source/search              query, limit   -> SourceListResult {sources, cursor}
//  POST /source/subscribe/{id}      {}             -> SubscriptionResult {id, title, subscribers}
//  POST /source/unsubscribe/{id}    {}             -> SubscriptionResult
//  GET  /tag/items                  cursor, limit  -> TagListResult {tags, subscriptions (page 1), cursor}
//  GET  /tag/subscriptions          cursor, limit  -> TagListResult {tags, cursor}
//  POST /tag/subscriptions          list: [ids]    -> SubscriptionListResult {subscriptions:[TagItem]}
//  GET  /tag/search                 query, limit   -> TagListResult {tags, cursor}
//  POST /tag/subscribe/{id}         {}             -> SubscriptionResult
//  POST /tag/unsubscribe/{id}       {}             -> SubscriptionResult
//  GET  /profile/user[/{username}]  (none)         -> ProfileItem (own profile without a username)
//  GET  /profile/username           username       -> UserCheckResult {available}
//  POST /profile/update             ProfileRequest {username, fullname, avatar, background, bio, url,
//                                   location}; null keeps, "" clears (not username), avatar/background = upload hash -> ProfileItem
//  GET  /profile/followers[/{username}]   cursor, limit -> ProfileListResult {users, user, cursor}
//  GET  /profile/followings[/{username}]  cursor, limit -> ProfileListResult
//  POST /profile/follow/{username}        {}       -> ProfileItem (of the followed user)
//  POST /profile/unfollow/{username}      {}       -> ProfileItem
//  POST /profile/password           password (old), update (new) -> ProfileResponse {id}
//  POST /profile/photo/upload       multipart: text `type` (avatar|background), file `photo` -> ProfileUrl {url, hash}
//  GET  /profile/photo/{hash}       (no session)   -> the uploaded bytes (not an envelope)
//  POST /profile/delete             {}             -> ProfileResponse {id}
//  GET  /notification/items         cursor, limit  -> NotificationListResult {notifications, cursor}
//  GET  /notification/settings      (none)         -> NotificationOptionResult {options, flags}
//  POST /notification/settings      flags (decimal string of a long) -> ProfileResponse {flags}
//  POST /notification/token         token (signed-in push token)     -> ProfileResponse {token}
// UserLoginResult keys: access_token, refresh_token, expires_in (s), has_username, has_onboarded,
// has_ad, ad_count, max_source, max_topic, user (ProfileItem).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/** HTTPS front of the stand-in backend. System properties: standin.keystore, standin.port, standin.seed. */
public final class StandInServer {
    static final String ALIAS = "standin", PASSWORD = "standin";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static StandInServer running;

    private final HttpsServer server;
    private final ExecutorService pool;
    private final Store store = Store.load();
    private final String baseUrl;

    /** Starts the server once per JVM (or again after stop()) and returns it. */
    public static synchronized StandInServer start() {
        if (running == null) {
            try {
                running = new StandInServer();
            } catch (IOException | GeneralSecurityException e) {
                throw new IllegalStateException("cannot start the stand-in server", e);
            }
        }
        return running;
    }

    private StandInServer() throws IOException, GeneralSecurityException {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore(), PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), Integer.getInteger("standin.port", 0)), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        Thread starter = new Thread(server::start); // the dispatcher thread inherits daemon: a test JVM can exit
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        baseUrl = "https://127.0.0.1:" + server.getAddress().getPort();
        store.baseUrl = baseUrl;
    }

    /** Like "https://127.0.0.1:PORT"; the client appends "/v1" + path. */
    public String baseUrl() { return baseUrl; }

    /** The in-memory data, for tests to check what the server stored. */
    public Store store() { return store; }

    public void stop() {
        synchronized (StandInServer.class) {
            server.stop(0);
            pool.shutdownNow();
            if (running == this) running = null;
        }
    }

    /** A socket factory trusting only the stand-in's certificate (for HttpsURLConnection.setDefaultSSLSocketFactory). */
    public static SSLSocketFactory socketFactory() {
        try {
            KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
            trust.load(null, null);
            trust.setCertificateEntry(ALIAS, keyStore().getCertificate(ALIAS));
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trust);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(null, tmf.getTrustManagers(), null);
            return tls.getSocketFactory();
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("cannot trust the stand-in certificate", e);
        }
    }

    /**
     * Makes the stand-in's keystore the JVM's default trust store, for the clients that build their TLS from the
     * defaults (OkHttp, under Picasso); call it before they are made.
     */
    public static void trustByDefault() {
        try {
            keyStore();
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("cannot trust the stand-in certificate", e);
        }
        System.setProperty("javax.net.ssl.trustStore", keyStoreFile().toString());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    private static Path keyStoreFile() {
        return Path.of(System.getProperty("standin.keystore", "target/standin-server.p12")).toAbsolutePath();
    }

    /** Loads the keystore, first making it with the JDK's keytool if the file is absent. */
    static synchronized KeyStore keyStore() throws IOException, GeneralSecurityException {
        Path file = keyStoreFile();
        if (!Files.exists(file)) {
            Files.createDirectories(file.getParent());
            Path tmp = file.resolveSibling(file.getFileName() + "." + ProcessHandle.current().pid() + ".tmp");
            Path keytool = Path.of(System.getProperty("java.home"), "bin", "keytool");
            Process p = new ProcessBuilder(Files.isExecutable(keytool) ? keytool.toString() : "keytool", "-genkeypair",
                    "-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost",
                    "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12", "-keystore", tmp.toString(),
                    "-storepass", PASSWORD, "-keypass", PASSWORD).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            try {
                if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException("interrupted while running keytool", e);
            }
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(file)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        return ks;
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = start();
        System.out.println(s.baseUrl());
        new CountDownLatch(1).await();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        int http = 200;
        Map<String, Object> body;
        try {
            String path = ex.getRequestURI().getPath();
            if (!path.startsWith("/v1/")) throw new Store.ApiError(404, "not_found", "Unknown path " + path + ".");
            path = path.substring(3);
            if (ex.getRequestMethod().equals("GET") && path.startsWith("/profile/photo/")) {
                Store.Upload u = store.photo(path.substring("/profile/photo/".length()));
                if (u == null) send(ex, 404, "text/plain", "no such photo".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, u.mime, u.bytes);
                return;
            }
            body = Store.map("status", true, "code", "ok", "message", "OK", "result", route(new Req(ex, path)));
            // An app older than the latest version is asked to update (status 1: it must).
            String latest = store.config.latestVersion, version = ex.getRequestHeaders().getFirst("api-appver");
            if (latest != null && !latest.equals(version))
                body.put("update", Store.map("status", store.config.updateStatus, "message", store.config.updateMessage));
        } catch (Store.ApiError e) {
            http = e.http;
            body = Store.map("status", false, "code", e.code, "message", e.getMessage());
        } catch (RuntimeException e) {
            http = 500;
            body = Store.map("status", false, "code", "server_error", "message", String.valueOf(e));
        }
        send(ex, http, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int http, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(http, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** One parsed request: query, JSON body or multipart parts, bearer token. */
    static final class Req {
        static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\""), FILENAME = Pattern.compile("filename=\"([^\"]*)\""),
                TYPE = Pattern.compile("(?i)content-type:\\s*(\\S+)"), BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
        final String method, path;
        final Map<String, String> query = new HashMap<>(), text = new HashMap<>();
        JsonObject body = new JsonObject();
        byte[] file;
        String fileType, token;

        Req(HttpExchange ex, String path) throws IOException {
            this.method = ex.getRequestMethod();
            this.path = path;
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (!pair.isEmpty()) query.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null && auth.startsWith("Bearer ") && !auth.substring(7).isBlank()) token = auth.substring(7).trim();
            byte[] bytes = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) multipart(bytes, type);
            else if (bytes.length > 0) {
                try {
                    JsonElement e = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
                    if (e.isJsonObject()) body = e.getAsJsonObject();
                    else if (!e.isJsonNull()) throw new Store.ApiError(400, "bad_request", "The body must be a JSON object.");
                } catch (JsonParseException e) {
                    throw new Store.ApiError(400, "bad_request", "The body is not valid JSON.");
                }
            }
        }

        private static String decode(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

        /** Text parts go to `text`; the file part named photo to `file` (bytes kept as sent). */
        private void multipart(byte[] bytes, String contentType) {
            Matcher b = BOUNDARY.matcher(contentType);
            if (!b.find()) throw new Store.ApiError(400, "bad_request", "The multipart boundary is missing.");
            for (String part : new String(bytes, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + b.group(1)))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String head = part.substring(0, split), data = part.substring(split + 4);
                if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
                Matcher name = NAME.matcher(head), type = TYPE.matcher(head);
                if (!name.find()) continue;
                if (FILENAME.matcher(head).find()) {
                    if (name.group(1).equals("photo")) {
                        file = data.getBytes(StandardCharsets.ISO_8859_1);
                        fileType = type.find() ? type.group(1) : null;
                    }
                } else {
                    text.put(name.group(1), new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }

        String q(String key) { return query.get(key); }

        String b(String key) { return Store.str(body, key); }
    }

    private Object route(Req r) {
        String call = r.method + " " + r.path;
        switch (call) { // calls made without a session: the Authorization header is ignored
            case "POST /user/signin": return store.signIn(r.b("type"), r.b("token"), r.b("secret"), r.b("name"));
            case "POST /user/signup": return store.signUp(r.b("email"), r.b("password"));
            case "POST /user/token": return store.refresh(r.b("refresh_token"));
            case "POST /user/forgot": return store.forgot(r.b("email"));
            case "POST /user/push": return store.pushToken(null, r.b("token"));
            default: break;
        }
        Store.Account me = r.token == null ? null : store.authenticate(r.token);
        String c = r.q("cursor"), l = r.q("limit");
        switch (call) {
            case "POST /user/logout": return store.logout(me, r.token);
            case "GET /content/items": return store.items(me, c, l);
            case "GET /content/latest": return store.latest(me, c, l);
            case "GET /content/following": return store.following(me, c, l);
            case "GET /content/trending": return store.trending(me, c, l);
            case "GET /content/search": return store.search(me, r.q("query"), r.q("source"), r.q("tag"), c, l);
            case "GET /content/likes": return store.likes(me, null, c, l);
            case "GET /content/saves": return store.saves(me, c, l);
            case "POST /content/reaction/add": return store.react(me, r.b("content"), r.b("type"), true);
            case "POST /content/reaction/remove": return store.react(me, r.b("content"), r.b("type"), false);
            case "GET /source/items": return store.sourceList(me, false, c, l);
            case "GET /source/subscriptions": return store.sourceList(me, true, c, l);
            case "POST /source/subscriptions": return store.setSubscriptions(me, true, r.body.get("list"));
            case "GET /source/search": return store.sourceSearch(me, r.q("query"), l);
            case "GET /tag/items": return store.tagList(me, false, c, l);
            case "GET /tag/subscriptions": return store.tagList(me, true, c, l);
            case "POST /tag/subscriptions": return store.setSubscriptions(me, false, r.body.get("list"));
            case "GET /tag/search": return store.tagSearch(me, r.q("query"), l);
            case "GET /profile/user": return store.profileOf(me, null);
            case "GET /profile/username": return store.usernameCheck(me, r.q("username"));
            case "POST /profile/update": return store.updateProfile(me, r.body);
            case "GET /profile/followers": return store.people(me, null, true, c, l);
            case "GET /profile/followings": return store.people(me, null, false, c, l);
            case "POST /profile/password": return store.changePassword(me, r.b("password"), r.b("update"));
            case "POST /profile/photo/upload": return store.upload(me, r.text.get("type"), r.file, r.fileType);
            case "POST /profile/delete": return store.delete(me);
            case "GET /notification/items": return store.notifications(me, c, l);
            case "GET /notification/settings": return store.settings(me);
            case "POST /notification/settings": return store.setFlags(me, r.b("flags"));
            case "POST /notification/token": return store.pushToken(Store.need(me), r.b("token"));
            default: break;
        }
        int cut = r.path.lastIndexOf('/');
        String arg = r.path.substring(cut + 1);
        if (!arg.isEmpty()) switch (r.method + " " + r.path.substring(0, cut)) { // one trailing path parameter
            case "GET /content/source": return store.sourceFeed(me, arg, c, l);
            case "GET /content/tag": return store.tagFeed(me, arg, c, l);
            case "GET /content/likes": return store.likes(me, arg, c, l);
            case "POST /source/subscribe": return store.subscribe(me, true, arg, true);
            case "POST /source/unsubscribe": return store.subscribe(me, true, arg, false);
            case "POST /tag/subscribe": return store.subscribe(me, false, arg, true);
            case "POST /tag/unsubscribe": return store.subscribe(me, false, arg, false);
            case "GET /profile/user": return store.profileOf(me, arg);
            case "GET /profile/followers": return store.people(me, arg, true, c, l);
            case "GET /profile/followings": return store.people(me, arg, false, c, l);
            case "POST /profile/follow": return store.follow(me, arg, true);
            case "POST /profile/unfollow": return store.follow(me, arg, false);
            default: break;
        }
        throw new Store.ApiError(404, "not_found", "There is no endpoint " + r.method + " /v1" + r.path + ".");
    }
}
