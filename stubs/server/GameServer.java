// Stand-in for the game's back-end server, which can't be had here: a small in-memory HTTP server
// on 127.0.0.1:18765 (GS_URL) answering the endpoints the app calls. State is kept in plain maps;
// add an endpoint with route("path/", handler) in the constructor.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public final class GameServer {

    public static final int PORT = 18765;
    static final String COMMON_PROLOGUE = "pirep.prologue.0common.android";

    // The server's own catalogue (r2/meta_data/get/): one category
    // (one character) with the common prologue, a free and a paid scenario; one news item, FAQ,
    // startup guide, asset image and the two invitation stills. Images are generated PNGs served
    // under img/; pages carry CATALOG_TIME (seconds). Scenario files (SQLite, built by the
    // build's src/main/pack/build-assets.sh) are read from the folder in system property
    // "gameserver.scenarios" (default target/server/scenario), else from the classpath at scenarios/<id>.
    static final String CHARACTER = "00001";
    static final String CATEGORY = "PirateBL";
    static final String FREE_SCENARIO = "pirep.scenario.00001.01";
    static final String PAID_SCENARIO = "pirep.scenario.00001.02";
    static final String PAID_STILL = "ev_00001_02";
    static final String INVITER_STILL = "inv_basic01"; // unlocked once this account has invited someone
    static final String INVITEE_STILL = "inv_extra01"; // unlocked once this account was invited
    static final long CATALOG_TIME = 1700000000L;
    static final String[] IMAGE_KINDS = { "prologue", "photo_story", "character", "character_info", "story_info",
            "mailbox", "maypage", "notyet", "character_intro" };
    static final Map<String, String> PAGES = Map.of( // page id -> HTML (news/faq/startup guide detail)
            "n1", "<html><body><h1>Welcome</h1><p>The first chapter is open.</p></body></html>",
            "f1", "<html><body><h1>FAQ</h1><p>Stories are downloaded once and then play offline.</p></body></html>",
            "g1", "<html><body><h1>Getting started</h1><p>Pick a character on My Page.</p></body></html>");

    /** One endpoint: form parameters in, reply out. Runs with the server locked. */
    interface Handler {
        Reply handle(Map<String, String> p);
    }

    static final class Reply {
        final int status;
        final Object body;
        final byte[] bytes; // a binary reply (image, scenario file) instead of JSON

        Reply(int status, Object body) {
            this.status = status;
            this.body = body;
            this.bytes = null;
        }

        Reply(byte[] bytes) {
            this.status = 200;
            this.body = null;
            this.bytes = bytes;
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
    private final Map<String, Map<String, Object>> userData = new HashMap<>(); // authCode -> merged user data
    private final Map<String, byte[]> images = new HashMap<>();                // file name -> PNG served under img/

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
        route("r2/meta_data/get/", this::metaData);
        route("r2/user_data/sync/", this::userDataSync);
        route("scenario/get/", this::scenarioGet);
        route("news/detail/", p -> page(p, "news_id_c"));
        route("faq/detail/", p -> page(p, "faq_id"));
        route("startupguid/detail/", p -> page(p, "startupguid_id"));
        route("invitation/index/", this::invitation);
        route("album/get/", this::albumGet);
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
        userData.clear();
        failures.clear();
        minBuild = "1";
    }

    // ---- the app's minimum build (r2/meta_data/get/ min_build) ----

    private String minBuild = "1";

    /** Sets the minimum build the meta data asks for (an older app is told to update). */
    public synchronized void setMinBuild(String build) {
        minBuild = build;
    }

    /** The incentive events an account has sent, as "termId/eventType". */
    public synchronized Set<String> incentives(String authCode) {
        return new HashSet<>(incentives.getOrDefault(authCode, Set.of()));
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
        // Event 2 is the common prologue's end: the account has read it (is_common_readend).
        if ("2".equals(p.get("eventType"))) readEnds.computeIfAbsent(p.get("authCode"), k -> new HashSet<>()).add(COMMON_PROLOGUE);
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

    private Reply metaData(Map<String, String> p) { // identifier, authCode
        String auth = p.get("authCode");
        Map<String, String> a = accounts.get(auth);
        if (a == null) return result(404, false);
        Map<String, Object> imgs = new LinkedHashMap<>();
        for (String kind : IMAGE_KINDS) imgs.put(kind, image(CHARACTER + "_" + kind + ".png"));
        List<Object> scenarios = List.of(scenario(auth, COMMON_PROLOGUE, "Prologue", 1, true, List.of()),
                scenario(auth, FREE_SCENARIO, "Setting sail", 1, true, List.of()),
                scenario(auth, PAID_SCENARIO, "Landfall", 2, false, List.of(map("id", PAID_STILL, "name", PAID_STILL + ".png", "title", "On the shore", "episode_name", "Chapter 2", "message", "Land ahead.",
                        "lock_flg", stills.getOrDefault(auth, Set.of()).contains(PAID_STILL) ? 1 : 0, "readend_flg", 0))));
        int invited = invitedCount(auth);
        Map<String, Object> body = map("status", 200, "session_id", code(16, "0123456789abcdef"), "min_build", minBuild,
                "categories", List.of(map("id", CHARACTER, "category", CATEGORY, "name", "Bart", "title", "Bart", "subtitle", "The first voyage",
                        "images", imgs, "scenarios", scenarios, "albums", List.of(album(auth)))),
                "settings", map("count", invited, "invite", invited,
                        "basic_stills", List.of(inviteStill(INVITER_STILL, invited > 0)),
                        "extra_stills", List.of(inviteStill(INVITEE_STILL, a.get("invitedBy") != null))),
                "news", List.of(map("id", "n1", "news_id", "n1", "name", "Welcome", "count", 0, "base_name", "news_n1",
                        "timestamp", CATALOG_TIME, "readend_flg", 0)),
                "startup_guides", List.of(map("guide_id", "g1", "page_name", "guide_g1", "modified", CATALOG_TIME,
                        "button", image("guide_g1_button.png"))),
                "faqs", List.of(map("id", "f1", "html_name", "faq_f1", "detail_version", CATALOG_TIME, "image", image("faq_f1.png"))),
                "ng_last_names", List.of("admin"), "ng_first_names", List.of("admin"),
                "assets", List.of(asset("mypage_bg.png")));
        return new Reply(200, body);
    }

    private Map<String, Object> scenario(String auth, String id, String title, int type, boolean free, List<Object> stillList) {
        byte[] file = scenarioFile(id);
        return map("id", id, "type", type, "chara_name", "Bart", "title", title, "sqlite_update", scenarioTime(id),
                "sqlite_size", file == null ? 0 : file.length,
                "outline", image(id + "_outline.png"), "story", image(id + "_story.png"),
                "purchased_flg", free || purchases.getOrDefault(auth, Set.of()).contains(id) ? 1 : 0,
                "readend_flg", readEnds.getOrDefault(auth, Set.of()).contains(id) ? 1 : 0, "stills", stillList);
    }

    private Map<String, Object> inviteStill(String id, boolean unlocked) {
        Map<String, Object> m = image(id + ".png");
        m.put("id", id);
        m.put("lock_flg", unlocked ? 1 : 0);
        m.put("readend_flg", 0);
        return m;
    }

    private Map<String, Object> asset(String file) {
        Map<String, Object> m = image(file);
        return map("url", m.get("url"), "file", file, "size", m.get("size"), "date", CATALOG_TIME);
    }

    /** {url, file, size, time} of a catalogue image, generated (a small PNG) on first use. */
    private Map<String, Object> image(String file) {
        byte[] png = images.computeIfAbsent(file, GameServer::png);
        return map("url", "http://127.0.0.1:" + PORT + "/img/" + file, "file", file, "size", png.length, "time", CATALOG_TIME);
    }

    private static byte[] png(String name) {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 16; y++) for (int x = 0; x < 16; x++) img.setRGB(x, y, name.hashCode() & 0xffffff);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static File scenarioDir() {
        return new File(System.getProperty("gameserver.scenarios", "target/server/scenario"));
    }

    /** The scenario's SQLite file, or null when neither the folder nor the classpath has it. */
    private static byte[] scenarioFile(String id) {
        try {
            File f = new File(scenarioDir(), id);
            if (f.isFile()) return Files.readAllBytes(f.toPath());
            try (InputStream in = GameServer.class.getClassLoader().getResourceAsStream("scenarios/" + id)) {
                return in == null ? null : in.readAllBytes();
            }
        } catch (IOException e) {
            return null;
        }
    }

    private static long scenarioTime(String id) {
        File f = new File(scenarioDir(), id);
        return f.isFile() ? f.lastModified() / 1000 : CATALOG_TIME;
    }

    private Reply scenarioGet(Map<String, String> p) { // identifier, authCode, sid
        String auth = p.get("authCode");
        if (!accounts.containsKey(auth)) return result(404, false);
        String sid = p.get("sid");
        boolean free = COMMON_PROLOGUE.equals(sid) || FREE_SCENARIO.equals(sid);
        if (!free && !PAID_SCENARIO.equals(sid)) return result(404, false);
        if (!free && !purchases.getOrDefault(auth, Set.of()).contains(sid)) return result(403, false);
        byte[] file = scenarioFile(sid);
        return file == null ? result(404, false) : new Reply(file);
    }

    private Reply page(Map<String, String> p, String idParam) { // identifier, authCode, <idParam>
        if (!accounts.containsKey(p.get("authCode"))) return result(404, false);
        String html = PAGES.get(String.valueOf(p.get(idParam)));
        return html == null ? result(404, false) : new Reply(200, List.of(html));
    }

    private Reply invitation(Map<String, String> p) { // identifier, authCode, invite_id, first_name, last_name
        String auth = p.get("authCode");
        Map<String, String> a = accounts.get(auth);
        if (a == null) return result(404, false);
        Map<String, String> inviter = blank(p.get("invite_id")) ? null : findBy("invitationCode", p.get("invite_id").trim());
        // 0 = linked (both sides' invitation stills unlock), 1 = already linked, 2 = no such code
        // (or one's own), 4 = this account has bought nothing yet.
        int status = inviter == null || inviter == a ? 2 : a.get("invitedBy") != null ? 1
                : purchases.getOrDefault(auth, Set.of()).isEmpty() ? 4 : 0;
        if (status == 0) a.put("invitedBy", inviter.get("authCode"));
        return new Reply(200, map("result", "true", "status", status, "new", status == 0));
    }

    /**
     * Merges the client's user data (form field user_data, the userdata_sync JSON) into the
     * account's stored copy: *_flg and invite only go up, other values take the client's. Then
     * what the server itself recorded (purchases, read ends, invitations) is set on top, and the
     * merged copy is sent back.
     */
    private Reply userDataSync(Map<String, String> p) { // identifier, authCode, user_data
        String auth = p.get("authCode");
        Map<String, String> a = accounts.get(auth);
        if (a == null) return result(404, false);
        Map<String, Object> stored = userData.computeIfAbsent(auth, k -> new LinkedHashMap<>());
        if (!blank(p.get("user_data"))) {
            Object in;
            try {
                in = new JsonReader(p.get("user_data")).read();
            } catch (RuntimeException e) {
                return result(400, false);
            }
            if (!(in instanceof Map)) return result(400, false);
            merge(stored, (Map<?, ?>) in);
        }
        // A terminal that finished the common prologue says so in its user data (prologue_comp_flg).
        Object user = stored.get("user");
        if (user instanceof Map && "1".equals(String.valueOf(((Map<?, ?>) user).get("prologue_comp_flg")))) {
            readEnds.computeIfAbsent(auth, k -> new HashSet<>()).add(COMMON_PROLOGUE);
        }
        for (String id : purchases.getOrDefault(auth, Set.of())) {
            raise(stored, 1, id.equals(PAID_SCENARIO) || id.equals(FREE_SCENARIO) || id.equals(COMMON_PROLOGUE) ? "scenario" : "photo", id, "purchased_flg");
        }
        // The client takes purchased_flg as sent, so the free scenarios always carry it.
        raise(stored, 1, "scenario", COMMON_PROLOGUE, "purchased_flg");
        raise(stored, 1, "scenario", FREE_SCENARIO, "purchased_flg");
        for (String id : readEnds.getOrDefault(auth, Set.of())) {
            raise(stored, 1, "scenario", id, "readend_flg");
            // The user record is the terminal's own, names included: a read end only raises its flag.
            if (COMMON_PROLOGUE.equals(id) && stored.containsKey("user")) raise(stored, 1, "user", "prologue_comp_flg");
        }
        int invited = invitedCount(auth);
        raise(stored, invited, "invitation", "invite");
        if (invited > 0) raise(stored, 1, "invitation", "basic", "0", INVITER_STILL, "lock_flg");
        if (a.get("invitedBy") != null) raise(stored, 1, "invitation", "basic", "1", INVITEE_STILL, "lock_flg");
        String reply = json(stored);
        stored.remove("mails"); // delivered once: the terminal keeps them from here on (read, deleted)
        return new Reply(200, new Raw(reply));
    }

    // ---- mails ----

    /**
     * Sends a mail to an account: it comes in the account's next r2/user_data/sync/ reply under
     * mails.<characterId>.<mailId> {sid, adv_sheet, title, receive_date (ms), sender_name,
     * readend_flg}; the mail's text is the MAIL tag with that MAILID in file adv_sheet of scenario sid.
     */
    @SuppressWarnings("unchecked")
    public synchronized void sendMail(String authCode, String characterId, String mailId, String sid, String advSheet,
            String title, String senderName, long receiveDate) {
        Map<String, Object> stored = userData.computeIfAbsent(authCode, k -> new LinkedHashMap<>());
        Map<String, Object> mails = (Map<String, Object>) stored.computeIfAbsent("mails", k -> new LinkedHashMap<String, Object>());
        Map<String, Object> chara = (Map<String, Object>) mails.computeIfAbsent(characterId, k -> new LinkedHashMap<String, Object>());
        chara.put(mailId, map("sid", sid, "adv_sheet", advSheet, "title", title, "receive_date", receiveDate,
                "sender_name", senderName, "readend_flg", 0));
    }

    @SuppressWarnings("unchecked")
    private static void merge(Map<String, Object> into, Map<?, ?> from) {
        for (Map.Entry<?, ?> e : from.entrySet()) {
            String k = String.valueOf(e.getKey());
            Object old = into.get(k);
            if (e.getValue() instanceof Map) {
                if (!(old instanceof Map)) into.put(k, old = new LinkedHashMap<String, Object>());
                merge((Map<String, Object>) old, (Map<?, ?>) e.getValue());
            } else if (k.endsWith("_flg") || k.equals("invite")) {
                into.put(k, Math.max(number(old), number(e.getValue())));
            } else if (e.getValue() != null) {
                into.put(k, e.getValue());
            }
        }
    }

    /** Sets the value at path to at least min (creating the objects on the way). */
    @SuppressWarnings("unchecked")
    private static void raise(Map<String, Object> root, long min, String... path) {
        Map<String, Object> m = root;
        for (int i = 0; i < path.length - 1; i++) {
            Object next = m.get(path[i]);
            if (!(next instanceof Map)) m.put(path[i], next = new LinkedHashMap<String, Object>());
            m = (Map<String, Object>) next;
        }
        String last = path[path.length - 1];
        m.put(last, Math.max(min, number(m.get(last))));
    }

    private static long number(Object o) {
        try {
            return o == null ? 0 : Long.parseLong(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private int invitedCount(String auth) {
        int n = 0;
        for (Map<String, String> other : accounts.values()) if (auth.equals(other.get("invitedBy"))) n++;
        return n;
    }

    // ---- photo albums ----
    // One album of the character: a paid product whose file (SQLite album(name, data), built by
    // build-assets.sh next to the scenario files and named by the album id) holds one still.
    static final String ALBUM = "pirep.album.00001.01";
    static final String ALBUM_STILL = "al_00001_01";

    private Map<String, Object> album(String auth) {
        byte[] file = scenarioFile(ALBUM);
        return map("id", ALBUM, "title", "Bart's album", "value", 0, "file_time", scenarioTime(ALBUM),
                "required_bytes", file == null ? 0 : file.length, "image", image(ALBUM + ".png"),
                "purchased_flg", purchases.getOrDefault(auth, Set.of()).contains(ALBUM) ? 1 : 0,
                "stills", List.of(map("id", ALBUM_STILL, "name", ALBUM_STILL + ".png", "title", "On deck",
                        "episode_name", "Bart's album", "message", "The wind is fair today.", "readend_flg", 0)));
    }

    private Reply albumGet(Map<String, String> p) { // identifier, authCode, aid
        String auth = p.get("authCode");
        if (!accounts.containsKey(auth)) return result(404, false);
        if (!ALBUM.equals(p.get("aid"))) return result(404, false);
        if (!purchases.getOrDefault(auth, Set.of()).contains(ALBUM)) return result(403, false);
        byte[] file = scenarioFile(ALBUM);
        return file == null ? result(404, false) : new Reply(file);
    }

    // ---- plumbing ----

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Minimal JSON reader (the client's user data): objects, arrays, strings, numbers, booleans, null. */
    private static final class JsonReader {
        private final String s;
        private int i;

        JsonReader(String s) {
            this.s = s;
        }

        Object read() {
            Object v = value();
            ws();
            if (i != s.length()) throw new IllegalArgumentException("text after JSON at " + i);
            return v;
        }

        private Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                ws();
                if (eat('}')) return m;
                do {
                    ws();
                    String k = string();
                    ws();
                    expect(':');
                    m.put(k, value());
                    ws();
                } while (eat(','));
                expect('}');
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (eat(']')) return l;
                do {
                    l.add(value());
                    ws();
                } while (eat(','));
                expect(']');
                return l;
            }
            if (c == '"') return string();
            for (String word : new String[] { "true", "false", "null" }) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw new IllegalArgumentException("bad JSON at " + start);
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"';) {
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                c = s.charAt(i++);
                switch (c) {
                case 'n': sb.append('\n'); break;
                case 't': sb.append('\t'); break;
                case 'r': sb.append('\r'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                default: sb.append(c);
                }
            }
            return sb.toString();
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private boolean eat(char c) {
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!eat(c)) throw new IllegalArgumentException("expected " + c + " at " + i);
        }
    }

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
                if (handler == null && path.startsWith("img/")) {
                    String file = path.substring(4, path.length() - 1);
                    handler = q -> images.containsKey(file) ? new Reply(images.get(file)) : result(404, false);
                }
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
            byte[] out = reply.bytes != null ? reply.bytes : json(reply.body).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", reply.bytes != null ? "application/octet-stream" : "application/json; charset=UTF-8");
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
