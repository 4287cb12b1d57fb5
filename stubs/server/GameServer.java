// Stand-in for the game's back-end server, which can't be had here: a small in-memory HTTP server
// on 127.0.0.1:18765 (GS_URL) answering the endpoints the app calls. State is kept in plain maps;
// add an endpoint with route("path/", handler) in the constructor.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class GameServer {

    public static final int PORT = 18765;
    static final String COMMON_PROLOGUE = "pirep.prologue.0common.android";

    /** One endpoint: form parameters in, reply out. Runs with the server locked. */
    interface Handler {
        Reply handle(Map<String, String> p);
    }

    static final class Reply {
        final int status;
        final Map<String, Object> body;

        Reply(int status, Map<String, Object> body) {
            this.status = status;
            this.body = body;
        }
    }

    private static GameServer instance;

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Deque<Integer>> failures = new HashMap<>(); // path -> statuses to answer next

    // State
    private final Map<String, Map<String, String>> accounts = new HashMap<>(); // authCode -> account fields
    private final Map<String, Set<String>> readEnds = new HashMap<>();         // authCode -> scenario ids read
    private final Map<String, Set<String>> stills = new HashMap<>();           // authCode -> still ids unlocked
    private final Map<String, Map<String, Object>> bookmarks = new HashMap<>(); // authCode -> termId, bookmark_date, bookmarks
    private final Map<String, Set<String>> incentives = new HashMap<>();       // authCode -> "termId/eventType" given
    private final Map<String, Map<String, String>> statuses = new HashMap<>(); // authCode -> last posted status values
    private final Map<String, Set<String>> purchases = new HashMap<>();        // authCode -> product ids bought

    private GameServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
        http.createContext("/", this::serve);
        route("term/create/", this::termCreate);
        route("term/get/", this::termGet);
        route("term/device_token_regist/", this::deviceTokenRegist);
        route("scenario/is_common_readend/", this::isCommonReadend);
        route("scenario/readend/", this::readEnd);
        route("still/set/", this::stillSet);
        route("r2/bookmark_data/set/", this::bookmarkSet);
        route("r2/bookmark_data/get/", this::bookmarkGet);
        route("incentive/index/", this::incentive);
        route("status/post/", this::statusPost);
        route("purchase/scenario/", p -> purchase(p, "sid"));
        route("purchase/photo/", p -> purchase(p, "aid"));
    }

    /** Starts the server once per JVM (class loader) and returns it. */
    public static synchronized GameServer start() {
        if (instance == null) {
            // The JDK's HttpURLConnection silently re-sends a POST whose connection closed without
            // a reply (Android's does not), which would hide failNext(path, 0). Read once, at the
            // first HTTP use in the JVM, so the server must start before the app's first request.
            System.setProperty("sun.net.http.retryPost", "false");
            try {
                GameServer s = new GameServer();
                // Started from a daemon thread so the dispatcher thread it creates is a daemon too
                // and never keeps a test JVM alive.
                Thread t = new Thread(s.http::start, "GameServer-start");
                t.setDaemon(true);
                t.start();
                t.join();
                instance = s;
            } catch (IOException e) {
                throw new IllegalStateException("cannot listen on 127.0.0.1:" + PORT + " (in use?)", e);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("GameServer on http://127.0.0.1:" + PORT + "/");
        Thread.currentThread().join();
    }

    // ---- for tests ----

    /**
     * The next request to path gets this HTTP status and {"result":"false"}; status 0 = the
     * connection is closed with no reply (the client sees a network failure). Calls queue up.
     */
    public synchronized void failNext(String path, int status) {
        failures.computeIfAbsent(norm(path), k -> new ArrayDeque<>()).add(status);
    }

    /** Copy of an account's fields (termId, authCode, googleId, invitationCode, status, registrationId, ...), or null. */
    public synchronized Map<String, String> account(String authCode) {
        Map<String, String> a = accounts.get(authCode);
        return a == null ? null : new LinkedHashMap<>(a);
    }

    /** Sets an account's status (entry.status: a positive value is a play limit). */
    public synchronized void setStatus(String authCode, String status) {
        accounts.get(authCode).put("status", status);
    }

    /** Forgets all accounts, their saved state and queued failures. */
    public synchronized void reset() {
        accounts.clear();
        readEnds.clear();
        stills.clear();
        bookmarks.clear();
        incentives.clear();
        statuses.clear();
        purchases.clear();
        failures.clear();
    }

    // ---- endpoints ----

    private Reply termCreate(Map<String, String> p) {
        Map<String, String> a = new LinkedHashMap<>();
        a.put("termId", blank(p.get("termId")) ? code(12, "0123456789abcdefghijklmnopqrstuvwxyz") : p.get("termId"));
        a.put("authCode", code(32, "0123456789abcdef"));
        a.put("googleId", blank(p.get("googleId")) ? null : p.get("googleId"));
        String invitation;
        do {
            invitation = code(8, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789");
        } while (findBy("invitationCode", invitation) != null);
        a.put("invitationCode", invitation);
        a.put("status", "0");
        a.put("marketType", p.get("marketType"));
        a.put("warningDevice", p.get("warningDevice"));
        Map<String, String> inviter = blank(p.get("invitationCode")) ? null : findBy("invitationCode", p.get("invitationCode"));
        a.put("invitedBy", inviter == null ? null : inviter.get("authCode"));
        accounts.put(a.get("authCode"), a);
        return new Reply(201, entry(a));
    }

    private Reply termGet(Map<String, String> p) {
        Map<String, String> a = !blank(p.get("authCode")) ? accounts.get(p.get("authCode"))
                : !blank(p.get("googleId")) ? findBy("googleId", p.get("googleId")) : null;
        return a == null ? result(404, false) : new Reply(200, entry(a));
    }

    private Reply deviceTokenRegist(Map<String, String> p) {
        Map<String, String> a = accounts.get(p.get("authCode"));
        if (a == null) return result(404, false);
        if (blank(p.get("registrationId"))) return result(400, false);
        a.put("registrationId", p.get("registrationId"));
        return result(200, true);
    }

    private Reply isCommonReadend(Map<String, String> p) {
        if (!accounts.containsKey(p.get("authCode"))) return result(404, false);
        return result(200, readEnds.getOrDefault(p.get("authCode"), Set.of()).contains(COMMON_PROLOGUE));
    }

    private Reply readEnd(Map<String, String> p) { // identifier, authCode, sid
        if (!accounts.containsKey(p.get("authCode"))) return result(404, false);
        if (blank(p.get("sid"))) return result(400, false);
        readEnds.computeIfAbsent(p.get("authCode"), k -> new HashSet<>()).add(p.get("sid"));
        return result(200, true);
    }

    private Reply stillSet(Map<String, String> p) { // identifier, authCode, pid
        if (!accounts.containsKey(p.get("authCode"))) return result(404, false);
        if (blank(p.get("pid"))) return result(400, false);
        stills.computeIfAbsent(p.get("authCode"), k -> new HashSet<>()).add(p.get("pid"));
        return result(200, true);
    }

    private Reply bookmarkSet(Map<String, String> p) { // identifier, authCode, termId, bookmarks (JSON array), bookmark_date (ms)
        if (!accounts.containsKey(p.get("authCode"))) return result(404, false);
        String array = p.get("bookmarks");
        if (array == null || !array.trim().startsWith("[")) return result(400, false);
        long date;
        try {
            date = Long.parseLong(p.get("bookmark_date"));
        } catch (NumberFormatException e) {
            return result(400, false);
        }
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("termId", p.get("termId"));
        b.put("bookmark_date", date);
        b.put("bookmarks", new Raw(array.trim()));
        bookmarks.put(p.get("authCode"), b);
        return result(200, true);
    }

    private Reply bookmarkGet(Map<String, String> p) { // identifier, authCode
        if (!accounts.containsKey(p.get("authCode"))) return result(404, false);
        Map<String, Object> b = bookmarks.get(p.get("authCode"));
        return new Reply(200, b == null ? new LinkedHashMap<>() : new LinkedHashMap<>(b));
    }

    private Reply incentive(Map<String, String> p) { // identifier, authCode, termId, eventType, checkDate (s)
        if (!accounts.containsKey(p.get("authCode"))) return result(404, false);
        if (blank(p.get("termId")) || blank(p.get("eventType")) || blank(p.get("checkDate"))) return result(400, false);
        incentives.computeIfAbsent(p.get("authCode"), k -> new HashSet<>()).add(p.get("termId") + "/" + p.get("eventType"));
        return result(200, true);
    }

    private Reply statusPost(Map<String, String> p) { // identifier, authCode, any key=value (connectCnt)
        if (!accounts.containsKey(p.get("authCode"))) return result(404, false);
        Map<String, String> values = new LinkedHashMap<>(p);
        values.remove("identifier");
        values.remove("authCode");
        statuses.computeIfAbsent(p.get("authCode"), k -> new LinkedHashMap<>()).putAll(values);
        return result(200, true);
    }

    private Reply purchase(Map<String, String> p, String idParam) { // identifier, authCode, sid|aid, signatureItems, signature
        if (!accounts.containsKey(p.get("authCode"))) return result(404, false);
        String id = p.get(idParam);
        if (blank(id) || blank(p.get("signatureItems"))) return result(400, false);
        boolean again = !purchases.computeIfAbsent(p.get("authCode"), k -> new HashSet<>()).add(id);
        return result(again ? 200 : 201, true);
    }

    // ---- plumbing ----

    /** JSON text put into a reply as it is (a client's bookmark array). */
    private static final class Raw {
        final String text;

        Raw(String text) {
            this.text = text;
        }
    }

    void route(String path, Handler handler) {
        routes.put(norm(path), handler);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = norm(ex.getRequestURI().getPath());
            Map<String, String> params = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            Reply reply;
            synchronized (this) {
                Deque<Integer> queued = failures.get(path);
                Integer fail = queued == null ? null : queued.poll();
                Handler handler = routes.get(path);
                if (fail != null && fail <= 0) {
                    return; // close without a reply
                }
                try {
                    reply = fail != null ? result(fail, false)
                            : handler == null ? result(404, false) : handler.handle(params);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    reply = result(500, false);
                }
            }
            byte[] out = json(reply.body).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            ex.sendResponseHeaders(reply.status, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } finally {
            ex.close();
        }
    }

    /** Lenient: values may or may not be URL-encoded (ServerUtilities sends them raw). */
    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty() || eq == 0) continue;
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static Map<String, Object> entry(Map<String, String> a) {
        Map<String, Object> entry = new LinkedHashMap<>();
        for (String k : new String[] { "termId", "authCode", "googleId", "invitationCode", "status" }) {
            entry.put(k, a.get(k));
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("result", "true");
        body.put("entry", entry);
        return body;
    }

    private static Reply result(int status, boolean ok) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("result", String.valueOf(ok));
        return new Reply(status, body);
    }

    private Map<String, String> findBy(String field, String value) {
        for (Map<String, String> a : accounts.values()) {
            if (value.equals(a.get(field))) return a;
        }
        return null;
    }

    private String code(int length, String alphabet) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return sb.toString();
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String norm(String path) {
        String p = path.replaceFirst("^/+", "");
        return p.endsWith("/") ? p : p + "/";
    }

    /** Maps, collections, numbers, booleans and strings; null map values are left out. */
    private static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (e.getValue() == null) continue;
                sb.append(sb.length() == 0 ? "{" : ",").append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
            }
            return sb.length() == 0 ? "{}" : sb.append('}').toString();
        } else if (o instanceof Collection) {
            for (Object v : (Collection<?>) o) sb.append(sb.length() == 0 ? "[" : ",").append(json(v));
            return sb.length() == 0 ? "[]" : sb.append(']').toString();
        } else if (o instanceof Raw) {
            return ((Raw) o).text;
        } else if (o instanceof Number || o instanceof Boolean) {
            return String.valueOf(o);
        }
        sb.append('"');
        for (char ch : String.valueOf(o).toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }
}
