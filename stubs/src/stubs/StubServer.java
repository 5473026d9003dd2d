// Stands in for the app's fixed https servers: auth (api.browser.example, staging-api.browser.example),
// catalog (service.example, test.service.example), SDK backend (api.sdk-backend.example) and avatar
// CDN (cdn.avatars.example). One HttpsServer on 127.0.0.1, routed by Host, answering from its own
// in-memory state and stubs/catalog.json. Stub-only paths on any host: /stub/last-code?identifier=,
// /stub/events, /stub/feedback, /stub/settings (POST ?spid= with a JSON object). The JDK plus org.json
// (from android-all on the test class path).
package stubs;

import com.sun.net.httpserver.*;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.*;
import java.security.*;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import javax.imageio.ImageIO;
import javax.net.ssl.*;
import org.json.*;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class StubServer {
  static final Set<String> AUTH = Set.of("api.browser.example", "staging-api.browser.example"),
      CATALOG = Set.of("service.example", "test.service.example"),
      AUTH_OPS = Set.of("code", "login", "google", "me", "logout", "delete");
  static final String SDK = "api.sdk-backend.example", CDN = "cdn.avatars.example";
  static final int RESEND_SEC = 60, CODE_TTL_SEC = 300, MAX_ATTEMPTS = 5, FEEDBACK_PER_MIN = 5;
  static final long TOKEN_TTL_MS = 30L * 86_400_000L;
  static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx").withZone(ZoneOffset.UTC);

  private static StubServer running;
  private final HttpsServer server;
  private final ExecutorService pool;
  private final SecureRandom random = new SecureRandom();
  private final Map<String, Object> catalog;
  // Auth state, keyed by the digits of the phone number (see key()).
  private final Map<String, Challenge> challenges = new HashMap<>();
  private final Map<String, String> lastCodes = new HashMap<>();
  private final Map<String, Map<String, Object>> users = new HashMap<>();
  private final Map<String, Session> sessions = new HashMap<>();
  private int nextUser = 1001;
  private long clockOffsetMs;
  // SDK state.
  private final Map<String, Object> settings = new HashMap<>();
  private final List<Map<String, Object>> feedback = new ArrayList<>(), batches = new ArrayList<>();
  private final Map<String, Deque<Long>> feedbackTimes = new HashMap<>();
  private final List<String> requests = new ArrayList<>();

  static final class Challenge { String code; long sentAt, expiresAt; int attempts; }
  record Session(String userKey, long expiresAt) { }
  record Reply(int status, String type, byte[] body) { }

  static { if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true"); }

  /**
   * Starts the server on 127.0.0.1:port (0 = any free port), or returns the one running. Each
   * Robolectric sandbox has its own copy of this class: stop() it when the test class ends.
   */
  public static synchronized StubServer start(int port) throws Exception {
    if (running == null) running = new StubServer(port);
    return running;
  }

  public static synchronized StubServer running() { return running; }

  public static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stubs.port", 443);
    System.out.println("[stubs] listening on https://127.0.0.1:" + start(port).port());
  }

  @SuppressWarnings("unchecked")
  private StubServer(int port) throws Exception {
    catalog = (Map<String, Object>) parse(Files.readString(Path.of(System.getProperty("stubs.catalog", "stubs/catalog.json"))));
    settings.putAll((Map<String, Object>) catalog.getOrDefault("settings", Map.of()));
    char[] pw = System.getProperty("stubs.keystore.password", "stubpass").toCharArray();
    KeyStore ks = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore", "target/stubs/server.p12"))) { ks.load(in, pw); }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(ks, pw);
    // Under Robolectric, Conscrypt (the clients' default there) is the first provider, and the JDK's
    // TLS then fails (sun.security.ssl.NamedGroup cannot initialise): serve with Conscrypt where it
    // is on the class path, else with the JDK's.
    SSLContext ssl;
    try { ssl = SSLContext.getInstance("TLS", (Provider) Class.forName("org.conscrypt.Conscrypt").getMethod("newProvider").invoke(null)); }
    catch (ReflectiveOperationException | LinkageError e) { ssl = SSLContext.getInstance("TLS"); }
    ssl.init(kmf.getKeyManagers(), null, null);
    server = HttpsServer.create(new InetSocketAddress(System.getProperty("stubs.address", "127.0.0.1"), port), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(ssl));
    pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; });
    server.setExecutor(pool);
    server.createContext("/", this::handle);
    server.start();
  }

  public int port() { return server.getAddress().getPort(); }

  public void stop() {
    synchronized (StubServer.class) { if (running == this) running = null; }
    server.stop(0);
    pool.shutdownNow();
  }

  // ---- accessors for tests ----
  public synchronized String lastCode(String identifier) { return lastCodes.get(key(identifier)); }
  public synchronized Map<String, Object> user(String identifier) { return users.get(key(identifier)); }
  public synchronized List<Map<String, Object>> batches() { return new ArrayList<>(batches); }
  @SuppressWarnings("unchecked")
  public synchronized List<Map<String, Object>> events() {
    List<Map<String, Object>> all = new ArrayList<>();
    for (var b : batches) for (Object e : (List<Object>) b.get("events")) all.add((Map<String, Object>) e);
    return all;
  }
  public synchronized List<Map<String, Object>> feedback() { return new ArrayList<>(feedback); }
  /** "METHOD host /path?query" of every request so far. */
  public synchronized List<String> requests() { return new ArrayList<>(requests); }
  public synchronized void putSettings(String spid, Map<String, Object> value) { settings.put(spid, value); }
  /** Moves the clock of codes, tokens, resend waits and feedback rate limits forward. */
  public synchronized void advanceClock(long seconds) { clockOffsetMs += seconds * 1000; }
  public synchronized void reset() {
    challenges.clear(); lastCodes.clear(); users.clear(); sessions.clear(); feedback.clear();
    feedbackTimes.clear(); batches.clear(); requests.clear(); clockOffsetMs = 0;
  }

  private long now() { return System.currentTimeMillis() + clockOffsetMs; }

  // ---- dispatch ----
  private void handle(HttpExchange ex) throws IOException {
    Reply r;
    try {
      String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
      String m = ex.getRequestMethod(), path = ex.getRequestURI().getRawPath();
      Map<String, String> q = query(ex.getRequestURI().getRawQuery());
      byte[] body = ex.getRequestBody().readAllBytes();
      synchronized (this) { requests.add(m + " " + host + " " + ex.getRequestURI()); }
      if (path.startsWith("/stub/")) r = stub(m, path, q, body);
      else if (AUTH.contains(host) && path.startsWith("/api/v1/auth/"))
        r = auth(m, path.substring(13), ex.getRequestHeaders().getFirst("Authorization"), body);
      else if (CATALOG.contains(host) && path.startsWith("/api/v1/")) r = m.equals("GET") ? catalog(path.substring(7), q) : error(405, "METHOD_NOT_ALLOWED", m);
      else if (SDK.equals(host) && path.startsWith("/superapi/v2/")) r = sdk(m, path.substring(12), q, body);
      else if (CDN.equals(host) && path.length() > 1) r = m.equals("GET") ? png("avatar:" + path, 96, 96) : error(405, "METHOD_NOT_ALLOWED", m);
      else r = error(404, "NOT_FOUND", "no such path on " + host);
    } catch (Exception e) {
      r = error(500, "SERVER_ERROR", String.valueOf(e));
    }
    ex.getResponseHeaders().set("Content-Type", r.type);
    boolean none = r.body.length == 0 || ex.getRequestMethod().equals("HEAD");
    ex.sendResponseHeaders(r.status, none ? -1 : r.body.length);
    if (!none) ex.getResponseBody().write(r.body);
    ex.close();
  }

  static Reply json(int status, Map<String, Object> value) { return new Reply(status, "application/json; charset=utf-8", write(value).getBytes(UTF_8)); }
  static Reply ok(Object data) { return json(200, obj("code", "SUCCESS", "msg", "", "data", data)); }
  static Reply error(int status, String code, String message) { return json(status, obj("code", code, "message", message)); }
  static Reply error(int status, String code, String message, Map<String, Object> extra) {
    return json(status, obj("code", code, "message", message, "extra", extra));
  }

  @SuppressWarnings("unchecked")
  static Map<String, Object> object(byte[] body) {
    try { return parse(new String(body, UTF_8)) instanceof Map<?, ?> m ? (Map<String, Object>) m : null; }
    catch (Exception e) { return null; }
  }

  /** One JSON value (nothing after it) as maps, lists, strings, Long or Double, booleans and null. */
  static Object parse(String text) throws JSONException {
    JSONTokener t = new JSONTokener(text);
    Object v = plain(t.nextValue());
    if (t.nextClean() != 0) throw t.syntaxError("trailing data");
    return v;
  }

  static Object plain(Object v) {
    if (v instanceof JSONObject o) {
      Map<String, Object> m = new LinkedHashMap<>();
      for (Iterator<String> k = o.keys(); k.hasNext(); ) { String n = k.next(); m.put(n, plain(o.opt(n))); }
      return m;
    }
    if (v instanceof JSONArray a) {
      List<Object> l = new ArrayList<>();
      for (int i = 0; i < a.length(); i++) l.add(plain(a.opt(i)));
      return l;
    }
    return v == JSONObject.NULL ? null : v instanceof Integer n ? (Object) n.longValue() : v;
  }

  static String write(Map<?, ?> value) { return new JSONObject(value).toString(); }

  /** An ordered map from key, value pairs: obj("a", 1, "b", "x"). */
  static Map<String, Object> obj(Object... kv) {
    Map<String, Object> m = new LinkedHashMap<>();
    for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
    return m;
  }

  static String str(Map<String, Object> m, String k) { return m.get(k) instanceof String s ? s.trim() : null; }
  static boolean blank(String s) { return s == null || s.isEmpty(); }
  static int len(String s) { return s.codePointCount(0, s.length()); }
  static String key(String identifier) { return identifier == null ? "" : identifier.replaceAll("[^0-9]", ""); }

  static Map<String, String> query(String raw) {
    Map<String, String> q = new HashMap<>();
    if (raw != null) for (String p : raw.split("&")) {
      int eq = p.indexOf('=');
      if (eq > 0) q.put(URLDecoder.decode(p.substring(0, eq), UTF_8), URLDecoder.decode(p.substring(eq + 1), UTF_8));
    }
    return q;
  }

  // ---- auth: /api/v1/auth/<op> ----
  private synchronized Reply auth(String method, String op, String authorization, byte[] body) {
    if (!AUTH_OPS.contains(op)) return error(404, "NOT_FOUND", "no such operation");
    if (!method.equals(op.equals("me") ? "GET" : "POST")) return error(405, "METHOD_NOT_ALLOWED", method);
    long now = now();
    if (op.equals("code") || op.equals("login") || op.equals("google")) {
      Map<String, Object> in = object(body);
      if (in == null) return error(400, "INVALID_REQUEST", "body must be a JSON object");
      if (op.equals("google")) {
        if (!"email".equals(str(in, "channel")) || blank(str(in, "idToken"))) return error(400, "INVALID_REQUEST", "channel email and idToken required");
        return error(401, "INVALID_GOOGLE_TOKEN", "Google sign-in is not offered by this stand-in");
      }
      if (!"sms".equals(str(in, "channel"))) return error(400, "INVALID_CHANNEL", "only sms is supported");
      String identifier = str(in, "identifier"), k = key(identifier);
      if (blank(identifier) || identifier.length() > 320 || k.length() < 11) return error(400, "INVALID_IDENTIFIER", "a phone number of 11+ digits is required");
      Challenge c = challenges.get(k);
      if (op.equals("code")) {
        if (c != null && now < c.sentAt + RESEND_SEC * 1000L)
          return error(429, "RATE_LIMITED", "wait before asking again", obj("retryAfterSec", (c.sentAt + RESEND_SEC * 1000L - now + 999) / 1000));
        c = new Challenge();
        c.code = String.format("%06d", random.nextInt(1_000_000));
        c.sentAt = now;
        c.expiresAt = now + CODE_TTL_SEC * 1000L;
        challenges.put(k, c);
        lastCodes.put(k, c.code);
        // No text message goes out from this stub: the six-digit code is only printed and kept in
        // lastCodes, and tests read it back through lastCode() or GET /stub/last-code.
        System.out.println("[stubs] sms code for " + identifier + ": " + c.code);
        return ok(obj("identifier", identifier, "resendAfterSec", RESEND_SEC, "expiresInSec", CODE_TTL_SEC));
      }
      String code = str(in, "code");
      if (code == null || !code.matches("[0-9]{6}")) return error(400, "INVALID_CODE_FORMAT", "the code has 6 digits");
      if (c == null || now >= c.expiresAt) {
        challenges.remove(k);
        return error(400, "CODE_EXPIRED", "no valid code; ask for a new one");
      }
      if (c.attempts < MAX_ATTEMPTS && !c.code.equals(code) && ++c.attempts < MAX_ATTEMPTS)
        return error(400, "CODE_INVALID", "wrong code", obj("attemptsLeft", MAX_ATTEMPTS - c.attempts));
      if (c.attempts >= MAX_ATTEMPTS) return error(429, "CODE_TOO_MANY_ATTEMPTS", "ask for a new code");
      challenges.remove(k);
      Map<String, Object> user = users.get(k);
      if (user == null) {
        String id = "u" + nextUser++;
        users.put(k, user = obj("id", id, "channel", "sms", "identifier", identifier, "nickname", "User " + k.substring(k.length() - 4),
            "createdAt", ISO.format(Instant.ofEpochMilli(now)), "loginCount", 0L, "avatarUrl", "https://" + CDN + "/u/" + id + ".png"));
      }
      user.put("loginCount", (Long) user.get("loginCount") + 1);
      byte[] t = new byte[24];
      random.nextBytes(t);
      String token = HexFormat.of().formatHex(t);
      sessions.put(token, new Session(k, now + TOKEN_TTL_MS));
      return ok(obj("token", token, "expiresAt", ISO.format(Instant.ofEpochMilli(now + TOKEN_TTL_MS)), "user", new LinkedHashMap<>(user)));
    }
    // me, logout, delete: "Authorization: Bearer <token>".
    String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : "";
    Session s = sessions.get(token);
    if (s == null || !users.containsKey(s.userKey())) return error(401, "UNAUTHORIZED", "not signed in");
    if (now >= s.expiresAt()) {
      sessions.remove(token);
      return error(401, "TOKEN_EXPIRED", "the session has expired");
    }
    if (op.equals("me")) return ok(obj("user", new LinkedHashMap<>(users.get(s.userKey()))));
    if (op.equals("logout")) { sessions.remove(token); return ok(obj()); }
    users.remove(s.userKey());
    challenges.remove(s.userKey());
    sessions.values().removeIf(x -> x.userKey().equals(s.userKey()));
    return ok(obj("deleted", true));
  }

  // ---- catalog: GET /api/v1/<path> ----
  @SuppressWarnings("unchecked")
  private Reply catalog(String path, Map<String, String> q) throws Exception {
    long now = System.currentTimeMillis();
    switch (path) {
      case "/recommendations/today":
        return json(200, obj("code", "SUCCESS", "data", obj("items", catalog.get("today")),
            "extra", obj("source", "live", "fetchedAt", ISO.format(Instant.ofEpochMilli(now)))));
      case "/discovery": {
        var d = (Map<String, Object>) catalog.get("discovery");
        var content = obj("items", d.get("items"), "popular", d.get("popular"), "configured", d.get("configured"));
        return json(200, obj("code", "SUCCESS", "data", obj("content", content,
            "commercialExpiresAtMs", now + ((Number) d.get("commercialTtlMs")).longValue()), "extra", obj("source", "live")));
      }
      case "/explore": return json(200, obj("code", "SUCCESS", "data", obj("sections", catalog.get("explore"))));
      case "/search/suggest":
        if (!q.containsKey("q")) return error(400, "INVALID_REQUEST", "q is required");
        return json(200, obj("code", "SUCCESS", "data", obj("items", suggest(q.get("q").trim().toLowerCase(Locale.ROOT)))));
      case "/site-icon": {
        String host = q.getOrDefault("host", "").toLowerCase(Locale.ROOT);
        // Some callers send the site's whole URL: its host names the icon.
        if (host.contains("://")) host = String.valueOf(java.net.URI.create(host).getHost());
        return host.matches("[a-z0-9.-]{1,253}") ? png("icon:" + host, 64, 64) : error(400, "INVALID_REQUEST", "bad host");
      }
      case "/content-image": {
        String id = q.getOrDefault("id", "");
        return id.matches("[\\x21-\\x7e]{1,128}") ? png("content:" + id, 320, 180) : error(400, "INVALID_REQUEST", "bad id");
      }
      default: return error(404, "NOT_FOUND", "no such catalog path");
    }
  }

  /** At most 8 phrases and titles: those starting with the text, then those containing it. */
  @SuppressWarnings("unchecked")
  private List<Object> suggest(String text) {
    if (text.isEmpty()) return List.of();
    if (len(text) > 120) text = text.substring(0, text.offsetByCodePoints(0, 120));
    var words = new LinkedHashSet<>((List<String>) catalog.get("suggestions"));
    for (Object o : (List<Object>) catalog.get("today")) words.add((String) ((Map<String, Object>) o).get("title"));
    for (Object o : (List<Object>) ((Map<String, Object>) catalog.get("discovery")).get("items")) words.add((String) ((Map<String, Object>) o).get("title"));
    List<Object> first = new ArrayList<>(), then = new ArrayList<>();
    for (String w : words) {
      String l = w.toLowerCase(Locale.ROOT);
      if (l.startsWith(text)) first.add(w); else if (l.contains(text)) then.add(w);
    }
    first.addAll(then);
    return first.size() > 8 ? first.subList(0, 8) : first;
  }

  /** A symmetric 5x5 pattern in colours taken from the seed's SHA-256, as PNG (no fonts needed). */
  static Reply png(String seed, int w, int h) throws Exception {
    byte[] d = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(UTF_8));
    BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = img.createGraphics();
    g.setColor(Color.getHSBColor((d[0] & 0xff) / 255f, 0.25f, 0.95f));
    g.fillRect(0, 0, w, h);
    g.setColor(Color.getHSBColor((d[1] & 0xff) / 255f, 0.6f, 0.6f));
    int cell = Math.min(w, h) / 6, x0 = (w - 5 * cell) / 2, y0 = (h - 5 * cell) / 2;
    for (int y = 0; y < 5; y++) for (int x = 0; x < 3; x++) if ((d[2 + y * 3 + x] & 1) == 1) {
      g.fillRect(x0 + x * cell, y0 + y * cell, cell, cell);
      g.fillRect(x0 + (4 - x) * cell, y0 + y * cell, cell, cell);
    }
    g.dispose();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(img, "png", out);
    return new Reply(200, "image/png", out.toByteArray());
  }

  // ---- SDK: /superapi/v2/<path>; never sends X-Su-Enc ----
  private synchronized Reply sdk(String method, String path, Map<String, String> q, byte[] body) {
    if (!Set.of("/settings", "/feedback", "/reportEvent").contains(path)) return error(404, "NOT_FOUND", "no such path");
    if (!method.equals(path.equals("/settings") ? "GET" : "POST")) return error(405, "METHOD_NOT_ALLOWED", method);
    if (path.equals("/settings")) {
      String spid = q.getOrDefault("spid", "");
      if (spid.isEmpty()) return error(400, "INVALID_REQUEST", "spid is required");
      Object v = settings.get(spid + "/" + q.getOrDefault("configName", ""));
      return ok(v != null ? v : settings.getOrDefault(spid, settings.getOrDefault("*", obj())));
    }
    Map<String, Object> in = object(body);
    if (path.equals("/reportEvent")) {
      if (in == null || !(in.get("basic_data") instanceof Map) || !(in.get("events") instanceof List<?> events) || events.size() > 500)
        return error(400, "INVALID_REQUEST", "basic_data and events (at most 500) are required");
      for (Object e : events)
        if (!(e instanceof Map<?, ?> m) || !(m.get("event_name") instanceof String n) || n.isBlank()
            || (m.get("event_param") != null && !(m.get("event_param") instanceof Map)))
          return error(400, "INVALID_REQUEST", "each event needs an event_name");
      batches.add(in);
      return ok(obj("accepted", (long) events.size()));
    }
    // Feedback errors come with HTTP 200: the client reads the code only from a 2xx reply.
    String bad = in == null ? "INVALID_REQUEST:body must be a JSON object" : checkFeedback(in);
    if (bad != null) return error(200, bad.substring(0, bad.indexOf(':')), bad.substring(bad.indexOf(':') + 1));
    Deque<Long> times = feedbackTimes.computeIfAbsent(String.valueOf(str(in, "device_id")), x -> new ArrayDeque<>());
    long now = now();
    while (!times.isEmpty() && times.peekFirst() <= now - 60_000) times.pollFirst();
    if (times.size() >= FEEDBACK_PER_MIN) return error(429, "RATE_LIMITED", "rate limit exceeded");
    times.addLast(now);
    Map<String, Object> stored = new LinkedHashMap<>(in);
    stored.put("feedback_id", feedback.size() + 1L);
    feedback.add(stored);
    return ok(obj("feedback_id", stored.get("feedback_id")));
  }

  /** "CODE:message" for the first rule broken (the client's own limits), or null. */
  @SuppressWarnings("unchecked")
  static String checkFeedback(Map<String, Object> in) {
    String scene = str(in, "scene"), title = str(in, "title"), content = str(in, "content");
    if (blank(scene) || len(scene) > 64) return "INVALID_ARGUMENT:scene is required (at most 64)";
    if (in.containsKey("sub_scene") && (str(in, "sub_scene") == null || len(str(in, "sub_scene")) > 64)) return "INVALID_ARGUMENT:sub_scene too long";
    if (in.containsKey("user_id") && (str(in, "user_id") == null || len(str(in, "user_id")) > 128)) return "INVALID_ARGUMENT:user_id too long";
    if (blank(title)) return "TITLE_REQUIRED:title is required";
    if (len(title) > 200) return "TITLE_LONG:title exceeds 200 characters";
    if (blank(content)) return "CONTENT_REQUIRED:content is required";
    if (len(content) > 5000) return "CONTENT_LONG:content exceeds 5000 characters";
    Object extra = in.get("extra");
    if (extra == null) return null;
    if (!(extra instanceof Map<?, ?> x) || write(x).getBytes(UTF_8).length > 4096) return "INVALID_ARGUMENT:extra: an object of at most 4096 bytes";
    String contact = str((Map<String, Object>) extra, "contact"), type = str((Map<String, Object>) extra, "contact_type");
    if (blank(contact)) return null;
    boolean valid = "email".equals(type) ? contact.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
        : "phone".equals(type) && contact.matches("[0-9+()\\- ]{5,32}") && key(contact).length() >= 5;
    return valid ? null : "CONTACT_INVALID:contact does not match contact_type";
  }

  // ---- stub-only paths ----
  private synchronized Reply stub(String method, String path, Map<String, String> q, byte[] body) {
    switch (path) {
      case "/stub/last-code": {
        String code = lastCodes.get(key(q.get("identifier")));
        return code == null ? error(404, "NOT_FOUND", "no code sent") : json(200, obj("identifier", q.get("identifier"), "code", code));
      }
      case "/stub/events": return json(200, obj("batches", batches));
      case "/stub/feedback": return json(200, obj("items", feedback));
      case "/stub/settings": {
        if (method.equals("GET")) return json(200, settings);
        Map<String, Object> in = object(body);
        if (in == null || q.getOrDefault("spid", "").isEmpty()) return error(400, "INVALID_REQUEST", "?spid= and a JSON object are required");
        settings.put(q.get("spid"), in);
        return json(200, obj("code", "SUCCESS"));
      }
      default: return error(404, "NOT_FOUND", "no such stub path");
    }
  }
}
