// Stand-in for the outside servers the app names (book server, book-info source, ad server and
// cover host), so runs and tests talk only to this machine. Not the real services.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.nordelor.changreader.tts.OfflineResources;
import com.nordelor.changreader.utils.AesUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * One local HTTP server standing in for every outside address. With the app's setting
 * changreader.server, a request for http://HOST/PATH arrives here as /HOST/PATH, and the first
 * path segment picks the server. All books, rankings, users, the latest version and the ad come
 * from the one data file, stubs/server/data/books.json (read relative to the working directory).
 * Every request is logged as "METHOD URI STATUS"; unknown paths answer 404.
 */
public class StandInServer implements HttpHandler {

    private static final String DATA_FILE = "stubs/server/data/books.json";
    private static final String BOOK_SERVER = "203.0.113.10";
    private static final List<String> BOOK_INFO = Arrays.asList(
            "quapp.1122dh.com", "reader-api.example", "books.example", "novels.example");
    private static final List<String> AD_SERVER = Arrays.asList("promo.example", "ads.example");
    private static final String COVERS = "203.0.113.1";
    /** Tracking lists t1..t5, in the order DownloadAppService hands t3, t4, t5 to DownloadInfo. */
    private static final String[] AD_EVENTS = {"show", "click", "complete", "install", "start"};
    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final JsonObject data;
    private final List<JsonObject> books = new ArrayList<>();
    private final Map<String, String> users = new ConcurrentHashMap<>();
    private final List<JsonObject> feedback = new CopyOnWriteArrayList<>();
    private final List<String> trackingHits = new CopyOnWriteArrayList<>();
    private final List<String> requestLog = new CopyOnWriteArrayList<>();
    private final AtomicInteger clicks = new AtomicInteger();
    private volatile boolean echo;

    private StandInServer(int port) throws IOException {
        data = GSON.fromJson(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8),
                JsonObject.class);
        for (JsonElement book : data.getAsJsonArray("books")) {
            books.add(book.getAsJsonObject());
        }
        for (JsonElement user : data.getAsJsonArray("users")) {
            users.put(str(user.getAsJsonObject(), "name"), str(user.getAsJsonObject(), "password"));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Starts the stand-in on the given port, or on a free one for 0. */
    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    /** The value for the setting changreader.server, e.g. http://127.0.0.1:8123. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Each ad tracking hit as its query, e.g. event=show&ad=ad-1001 (download events add clickid). */
    public List<String> trackingHits() {
        return Collections.unmodifiableList(trackingHits);
    }

    /** Each request as "METHOD URI STATUS", in the order they were answered (a 404 for unknown paths). */
    public List<String> requestLog() {
        return Collections.unmodifiableList(requestLog);
    }

    /** Each feedback received, with its content and contact. */
    public List<JsonObject> feedback() {
        return Collections.unmodifiableList(feedback);
    }

    /** Runs the stand-in as its own process: optional argument, the port (default: a free one). */
    public static void main(String[] args) throws IOException {
        StandInServer standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        standIn.echo = true;
        System.out.println("stand-in servers at " + standIn.baseUrl()
                + " (start the app with -Dchangreader.server=" + standIn.baseUrl() + ")");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String[] parts = uri.getPath().split("/", 3);
        String host = parts.length > 1 ? parts[1] : "";
        String path = "/" + (parts.length > 2 ? parts[2] : "");
        int status = 200;
        byte[] bytes;
        String type = "application/json; charset=UTF-8";
        try {
            String body = read(exchange.getRequestBody());
            Object reply = null;
            if (host.equals(BOOK_SERVER)) {
                reply = bookServer(path, query(uri), body.isEmpty() ? new JsonObject()
                        : GSON.fromJson(AesUtil.decrypt(body), JsonObject.class));
            } else if (BOOK_INFO.contains(host)) {
                reply = bookInfo(path);
            } else if (AD_SERVER.contains(host)) {
                reply = adServer(path, uri.getRawQuery());
            } else if (host.equals(COVERS) && path.startsWith("/book-icon/")) {
                reply = png(path, 60, 80);
            }
            if (reply == null) {
                status = 404;
                bytes = "not found".getBytes(StandardCharsets.UTF_8);
                type = "text/plain";
            } else if (reply instanceof byte[]) {
                bytes = (byte[]) reply;
                type = path.endsWith(".png") ? "image/png" : "application/octet-stream";
            } else {
                String json = GSON.toJson(reply);
                // The book server's replies go through the app's protocol: AES text, not JSON.
                bytes = (host.equals(BOOK_SERVER) ? AesUtil.encrypt(json) : json).getBytes(StandardCharsets.UTF_8);
                type = host.equals(BOOK_SERVER) ? "text/plain; charset=UTF-8" : type;
            }
        } catch (Exception e) {
            status = 500;
            bytes = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        // Logged before the reply goes out, so a caller that has its reply also finds it here.
        String line = exchange.getRequestMethod() + " " + uri + " " + status;
        requestLog.add(line);
        if (echo) {
            System.out.println(line);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- the book server (BookService) ----

    private Object bookServer(String path, Map<String, String> query, JsonObject in) {
        String[] p = path.split("/");
        String last = p.length > 0 ? p[p.length - 1] : "";
        int limit = Integer.parseInt(query.getOrDefault("limit", "20"));
        if (path.equals("/account/register")) {
            if (users.putIfAbsent(str(in, "name"), str(in, "password")) != null) {
                return obj("ok", false, "msg", "该用户名已被注册");
            }
            return obj("ok", true, "token", UUID.randomUUID().toString(), "msg", "注册成功");
        } else if (path.equals("/account/login")) {
            if (str(in, "password").equals(users.get(str(in, "name")))) {
                return obj("ok", true, "token", UUID.randomUUID().toString(), "msg", "登录成功");
            }
            return obj("ok", false, "msg", "用户名或密码错误");
        } else if (path.equals("/feedback")) {
            feedback.add(in);
            return obj("ok", !str(in, "content").isEmpty());
        } else if (path.equals("/ranking/gender")) {
            JsonObject reply = obj("ok", true);
            for (String gender : new String[] {"male", "female"}) {
                JsonArray list = new JsonArray();
                for (JsonElement r : data.getAsJsonArray("rankings")) {
                    String id = gender + "-" + str(r.getAsJsonObject(), "key");
                    list.add(obj("_id", id, "title", str(r.getAsJsonObject(), "title"),
                            "cover", str(r.getAsJsonObject(), "cover"),
                            "monthRank", id + "-month", "totalRank", id + "-total", "collapse", false));
                }
                reply.add(gender, list);
            }
            return reply;
        } else if (path.startsWith("/ranking/")) {
            return ranking(last);
        } else if (path.startsWith("/book/")) {
            return detail(find(last));
        } else if (path.equals("/recommend/relative")) {
            JsonObject book = find(query.get("bookId"));
            if (book == null) {
                return obj("ok", false, "books", new JsonArray());
            }
            // Same gender, the same category first, then the most followed.
            Comparator<JsonObject> order = Comparator.comparing(b -> str(b, "cat").equals(str(book, "cat")) ? 0 : 1);
            return obj("ok", true, "books", items(b -> b != book && str(b, "gender").equals(str(book, "gender")),
                    order.thenComparing(by("latelyFollower")), limit));
        } else if (path.equals("/recommend/hot") || path.equals("/recommend/new")) {
            boolean hot = path.endsWith("hot");
            String gender = query.get("gender");
            JsonArray list = items(b -> str(b, "gender").equals(gender), by(hot ? "latelyFollower" : "updated"), limit);
            return obj("ok", true, "_id", last + "-" + gender, "title", hot ? "热门推荐" : "新书上架",
                    "gender", gender, "books", list, "total", list.size());
        } else if (path.equals("/search/hot-word")) {
            return obj("ok", true, "hotWords", books.stream().sorted(by("searchCount")).limit(limit)
                    .map(b -> str(b, "title")).collect(Collectors.toList()));
        } else if (path.equals("/search/book")) {
            String q = query.getOrDefault("query", "");
            return obj("ok", true, "books", items(b -> !q.isEmpty()
                    && (str(b, "title").contains(q) || str(b, "author").contains(q)), by("latelyFollower"), limit));
        } else if (path.startsWith("/static/")) {
            return Arrays.asList(OfflineResources.VOICE_FILES).contains(last) ? filler(last, 4096) : null;
        } else if (path.equals("/upgrade")) {
            JsonObject latest = data.getAsJsonObject("version");
            if (in.get("version").getAsInt() >= latest.get("version").getAsInt()) {
                return obj("ok", false, "msg", "已是最新版本");
            }
            String name = str(latest, "versionName");
            return obj("ok", true, "data", obj("version", str(latest, "version"), "versionName", name,
                    "url", baseUrl() + "/" + BOOK_SERVER + "/download/changreader-" + name + ".apk",
                    "desc", str(latest, "desc"), "pkg", str(in, "pkg"), "size", 65536));
        } else if (path.startsWith("/download/") && last.endsWith(".apk")) {
            // Not a real APK: the app's signature check refuses it, and nothing is installed.
            return filler(last, 65536);
        }
        return null;
    }

    /** Ranking ids are GENDER-KEY, GENDER-KEY-month and GENDER-KEY-total. */
    private Object ranking(String id) {
        String[] p = id.split("-");
        for (JsonElement r : data.getAsJsonArray("rankings")) {
            JsonObject ranking = r.getAsJsonObject();
            if (p.length < 2 || !p[1].equals(str(ranking, "key"))) {
                continue;
            }
            JsonArray sort = ranking.getAsJsonArray("sort");
            int period = p.length < 3 ? 0 : p[2].equals("month") ? 1 : 2;
            String field = sort.get(Math.min(period, sort.size() - 1)).getAsString();
            boolean finished = ranking.has("finished");
            return obj("ok", true, "ranking", obj("books", items(b -> str(b, "gender").equals(p[0])
                    && (!finished || !b.get("isSerial").getAsBoolean()), by(field), 50)));
        }
        return null;
    }

    private Object detail(JsonObject book) {
        if (book == null) {
            return null;
        }
        JsonObject detail = item(book);
        for (String key : new String[] {"longIntro", "isSerial", "updated", "followerCount", "postCount", "tags"}) {
            detail.add(key, book.get(key));
        }
        detail.addProperty("ok", true);
        detail.addProperty("majorCate", str(book, "cat"));
        detail.addProperty("chaptersCount", chapters(book).size());
        detail.addProperty("hasCp", true);
        detail.add("gender", GSON.toJsonTree(Collections.singletonList(str(book, "gender"))));
        return detail;
    }

    // ---- the book-info source (BookInfoService) ----

    private Object bookInfo(String path) {
        String[] p = path.split("/");
        if (p.length == 3 && p[1].equals("info") && p[2].endsWith(".html")) {
            JsonObject book = find(p[2].replace(".html", ""));
            if (book == null) {
                return obj("ok", false);
            }
            List<JsonObject> chapters = chapters(book);
            JsonObject lastChapter = chapters.get(chapters.size() - 1);
            return obj("ok", true, "data", obj("Id", str(book, "bId"), "Name", str(book, "title"),
                    "CName", str(book, "cat"), "Author", str(book, "author"), "Img", str(book, "cover"),
                    "Desc", str(book, "longIntro"), "FirstChapterId", str(chapters.get(0), "id"),
                    "LastChapterId", str(lastChapter, "id"), "LastChapter", str(lastChapter, "name"),
                    "LastTime", str(book, "updated").replace("T", " ").substring(0, 19)));
        }
        JsonObject book = p.length >= 3 && p[1].equals("book") ? find(p[2]) : null;
        if (book == null) {
            return null;
        }
        if (p.length == 3) {
            JsonArray groups = new JsonArray();
            for (JsonElement g : book.getAsJsonArray("groups")) {
                JsonArray list = new JsonArray();
                for (JsonElement c : g.getAsJsonObject().getAsJsonArray("chapters")) {
                    list.add(obj("id", c.getAsJsonObject().get("id"), "name", str(c.getAsJsonObject(), "name"),
                            "hasContent", 1));
                }
                groups.add(obj("name", str(g.getAsJsonObject(), "name"), "list", list));
            }
            return obj("ok", true, "data", obj("id", str(book, "bId"), "name", str(book, "title"), "list", groups));
        }
        List<JsonObject> chapters = chapters(book);
        for (int i = 0; i < chapters.size(); i++) {
            JsonObject c = chapters.get(i);
            if ((str(c, "id") + ".html").equals(p[3])) {
                return obj("ok", true, "status", 1, "info", "success", "data", obj("id", c.get("id"),
                        "pid", i > 0 ? chapters.get(i - 1).get("id") : 0,
                        "nid", i + 1 < chapters.size() ? chapters.get(i + 1).get("id") : 0,
                        "cid", book.get("bId").getAsInt(), "name", str(c, "name"), "cname", str(book, "title"),
                        "content", str(c, "content"), "hasContent", 1));
            }
        }
        return null;
    }

    // ---- the ad server (AdService) ----

    private Object adServer(String path, String rawQuery) throws IOException {
        String ads = baseUrl() + "/ads.example";
        JsonObject ad = data.getAsJsonObject("ad");
        String id = str(ad, "a1");
        if (path.equals("/api")) {
            JsonObject reply = ad.deepCopy();
            reply.addProperty("a3", baseUrl() + "/promo.example/config?ad=" + id);
            reply.addProperty("r4", ads + "/img/splash.png");
            for (int i = 0; i < AD_EVENTS.length; i++) {
                reply.add("t" + (i + 1), GSON.toJsonTree(Collections.singletonList(
                        ads + "/track?event=" + AD_EVENTS[i] + "&ad=" + id)));
            }
            return obj("ok", true, "c", 0, "m", "ok", "s", Collections.singletonList(reply));
        } else if (path.equals("/config")) {
            return obj("ret", 0, "data", obj("dstlink", baseUrl() + "/promo.example/download?fsname=reader-promo.apk",
                    "clickid", "click-" + clicks.incrementAndGet()));
        } else if (path.equals("/track")) {
            trackingHits.add(rawQuery);
            return new byte[0];
        } else if (path.startsWith("/img/")) {
            return png(path, 180, 320);
        } else if (path.equals("/download")) {
            return filler("reader-promo.apk", 65536);
        }
        return null;
    }

    // ---- helpers ----

    private JsonObject find(String id) {
        for (JsonObject book : books) {
            if (str(book, "_id").equals(id) || str(book, "bId").equals(id)) {
                return book;
            }
        }
        return null;
    }

    private static List<JsonObject> chapters(JsonObject book) {
        List<JsonObject> chapters = new ArrayList<>();
        for (JsonElement g : book.getAsJsonArray("groups")) {
            for (JsonElement c : g.getAsJsonObject().getAsJsonArray("chapters")) {
                chapters.add(c.getAsJsonObject());
            }
        }
        return chapters;
    }

    /** A book as the list beans carry it; wordCount and lastChapter come from its chapters. */
    private JsonObject item(JsonObject book) {
        List<JsonObject> chapters = chapters(book);
        JsonObject item = obj("cover", baseUrl() + "/" + COVERS + "/book-icon/" + str(book, "cover"),
                "wordCount", chapters.stream().mapToInt(c -> str(c, "content").length()).sum(),
                "lastChapter", str(chapters.get(chapters.size() - 1), "name"), "site", "stand-in");
        for (String key : new String[] {"_id", "bId", "title", "author", "shortIntro", "cat", "retentionRatio",
                "latelyFollower"}) {
            item.add(key, book.get(key));
        }
        return item;
    }

    private JsonArray items(Predicate<JsonObject> filter, Comparator<JsonObject> order, int limit) {
        JsonArray list = new JsonArray();
        books.stream().filter(filter).sorted(order).limit(limit).forEach(b -> list.add(item(b)));
        return list;
    }

    /** Highest first; numbers compare as numbers, other values as text. */
    private static Comparator<JsonObject> by(String field) {
        return (a, b) -> {
            JsonPrimitive x = a.getAsJsonPrimitive(field);
            JsonPrimitive y = b.getAsJsonPrimitive(field);
            return x.isNumber() ? Double.compare(y.getAsDouble(), x.getAsDouble())
                    : y.getAsString().compareTo(x.getAsString());
        };
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** A JSON object from key, value pairs. */
    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.add((String) pairs[i], pairs[i + 1] instanceof JsonElement ? (JsonElement) pairs[i + 1]
                    : GSON.toJsonTree(pairs[i + 1]));
        }
        return o;
    }

    private static Map<String, String> query(URI uri) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return query;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** A solid image whose colour follows its name, so different covers look different. */
    private static byte[] png(String name, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f));
        image.setRGB(0, 0, width, height, pixels, 0, width);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Generated bytes standing in for a binary file (voice data, an APK). */
    private static byte[] filler(String name, int size) {
        byte[] seed = ("stand-in " + name + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = seed[i % seed.length];
        }
        return bytes;
    }
}
