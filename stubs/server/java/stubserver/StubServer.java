package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

/**
 * Backend stand-in for the app (the real backend can't be had): a small HTTP server on loopback with
 * an in-memory store seeded from stubs/server/seed.json. It answers every endpoint the app's HttpUrl
 * names (/api/<name>.do, jobs under /jobapi/), serves uploaded files (/files/), the video page
 * (/video.html), shared article pages (/share/<contentId>), generated placeholder images (/static/)
 * and an OSS-style object store: the oss-android-sdk upload writes to its own loopback listener (the STS
 * endpoint) and the stored objects are read back under /oss/ on the main port.
 * Run alone: java -cp <classes>:<gson.jar> stubserver.StubServer
 */
public class StubServer {
    static final Set<String> OPEN = Set.of("userlogin", "sendverifycode", "register", "resetpassword", "versionupdate", "getallsubnodearea");

    final HttpServer http;
    final Base.Db db = new Base.Db();
    final Map<String, Base.H> api = new HashMap<>();
    ServerSocket ossSocket;

    private StubServer(int port) throws IOException {
        loadSeed();
        for (Base b : new Base[]{new UserApi(db), new ContentApi(db), new OpinionApi(db), new MiscApi(db), new StatsApi(db)}) b.register(api);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        ossSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        db.ossEndpoint = "http://127.0.0.1:" + ossSocket.getLocalPort();
        ossListen(ossSocket);
    }

    public static StubServer start(int port) {
        try { return new StubServer(port); } catch (IOException e) { throw new RuntimeException(e); }
    }

    public void stop() {
        try { ossSocket.close(); } catch (IOException ignored) { }
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    /** The port it listens on (start(0) takes a free one). */
    public int port() { return http.getAddress().getPort(); }

    /** The SMS code last made for this phone (any purpose). */
    public String lastCode(String phone) { synchronized (db) { return db.lastCode.get(phone); } }

    /** Publishes a new Android release, as the back office does; the app's version check offers the newest. */
    public void publishVersion(String version, String desc) {
        synchronized (db) { db.t("versions").add(Base.o("version", version, "type", "1", "url", "/files/app.apk", "desc", desc, "updateType", 0, "status", "1")); }
    }

    public static void main(String[] a) throws InterruptedException {
        start(18686);
        System.out.println("stub server listening on http://127.0.0.1:18686");
        Thread.currentThread().join();
    }

    private void loadSeed() throws IOException {
        Path p = Path.of(System.getProperty("stubserver.seed", "stubs/server/seed.json"));
        JsonObject seed = new JsonParser().parse(Files.readString(p, StandardCharsets.UTF_8)).getAsJsonObject();
        for (String[] t : Base.TABLES) {
            Base.Tab tab = new Base.Tab(t[1]);
            db.tabs.put(t[0], tab);
            if (seed.has(t[0])) for (JsonElement e : seed.getAsJsonArray(t[0])) tab.add(e.getAsJsonObject().deepCopy());
        }
        if (seed.has("settings")) db.settings = seed.getAsJsonObject("settings");
        if (seed.has("scoreOptions")) db.scoreOptions = seed.getAsJsonArray("scoreOptions");
    }

    // ------------------------------------------------------------------------------------------ routing
    private void serve(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();
            if (path.startsWith("/api/") || path.startsWith("/jobapi/")) apiCall(x, path);
            else if (path.startsWith("/files/")) file(x, path);
            else if (path.startsWith("/oss/")) ossRead(x);
            else if (path.startsWith("/static/")) send(x, 200, "image/png", image(path));
            else if (path.equals("/video.html")) send(x, 200, "text/html; charset=utf-8", videoPage(x).getBytes(StandardCharsets.UTF_8));
            else if (path.startsWith("/share/")) send(x, 200, "text/html; charset=utf-8", sharePage(path.substring(7)).getBytes(StandardCharsets.UTF_8));
            else send(x, 404, "text/plain", "not found".getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            x.close();
        }
    }

    private void apiCall(HttpExchange x, String path) throws IOException {
        boolean job = path.startsWith("/jobapi/");
        String name = path.substring(path.indexOf('/', 1) + 1).replaceFirst("\\.do$", "");
        Base.Req r = new Base.Req();
        r.base = "http://" + x.getRequestHeaders().getFirst("Host");
        r.body = x.getRequestBody().readAllBytes();
        r.ctype = Objects.toString(x.getRequestHeaders().getFirst("Content-Type"), "");
        r.token = Objects.toString(x.getRequestHeaders().getFirst("token"), "");
        String q = x.getRequestURI().getRawQuery();
        if (q != null) for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) r.p.addProperty(kv.substring(0, i), dec(kv.substring(i + 1)));
        }
        if (r.ctype.contains("json") && r.body.length > 0) {
            JsonElement b = new JsonParser().parse(new String(r.body, StandardCharsets.UTF_8));
            if (b.isJsonObject()) for (Map.Entry<String, JsonElement> e : b.getAsJsonObject().entrySet()) r.p.add(e.getKey().trim(), e.getValue());
        }
        JsonObject out;
        synchronized (db) {
            Base.H h = api.get(name);
            Integer uid = db.tokens.get(r.token);
            r.u = uid == null ? null : db.t("users").get(uid);
            if (r.u != null && Base.I(r.u, "status") == 0) r.u = null;
            try {
                if (h == null) throw new Base.Fail("404", "接口不存在: " + name);
                if (r.u == null && !OPEN.contains(name)) throw new Base.Fail(job ? "-99" : "603", "登录失效，请重新登录");
                out = h.handle(r);
            } catch (Base.Fail f) {
                out = Base.o("resultInfo", Base.info(f.code, f.getMessage()));
            } catch (Exception e) {
                e.printStackTrace();
                out = Base.o("resultInfo", Base.info("500", "服务器错误: " + e));
            }
        }
        if (job) { // jobs envelope: code/msg, code 0 = OK
            JsonObject ri = out.remove("resultInfo").getAsJsonObject();
            String c = Base.S(ri, "resultCode");
            out.addProperty("code", c.equals("200") ? 0 : Base.num(c) == 0 ? -1 : Base.num(c));
            out.addProperty("msg", Base.S(ri, "resultMsg"));
        }
        send(x, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    static String dec(String s) { try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; } }

    static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) x.getResponseBody().write(body);
    }

    // ------------------------------------------------------------------------------------------ files and pages
    /** GET /files/<fileId>/<name>: an uploaded file. */
    private void file(HttpExchange x, String path) throws IOException {
        String[] seg = path.split("/");
        byte[] data;
        String name;
        synchronized (db) {
            int id = seg.length > 2 ? Base.num(seg[2]) : 0;
            data = db.fileData.get(id);
            name = Base.S(db.t("files").get(id), "name");
        }
        if (data == null) { send(x, 404, "text/plain", "no such file".getBytes()); return; }
        send(x, 200, mime(name), data);
    }

    static String mime(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    /** /static/<name>.png: a plain placeholder picture, its colour taken from the name. */
    static byte[] image(String path) throws IOException {
        BufferedImage img = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        var g = img.createGraphics();
        g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.45f, 0.9f));
        g.fillRect(0, 0, 320, 180);
        g.dispose();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(img, "png", b);
        return b.toByteArray();
    }

    /** /video.html?poster=..&video=..: the HTML5 player page the app shows for video articles. */
    static String videoPage(HttpExchange x) {
        Map<String, String> q = new HashMap<>();
        String raw = x.getRequestURI().getRawQuery();
        if (raw != null) for (String kv : raw.split("&")) { int i = kv.indexOf('='); if (i > 0) q.put(kv.substring(0, i), dec(kv.substring(i + 1))); }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<style>body{margin:0;background:#000}video{width:100%;height:auto}</style></head><body>"
                + "<video controls playsinline poster=\"" + esc(q.getOrDefault("poster", "")) + "\" src=\"" + esc(q.getOrDefault("video", "")) + "\"></video></body></html>";
    }

    /** /share/<contentId>: the shared article as a web page. */
    private String sharePage(String id) {
        JsonObject c;
        String author;
        synchronized (db) {
            c = db.t("contents").get(Base.num(id));
            author = c == null ? "" : Base.S(db.t("users").get(Base.I(c, "authorId")), "name");
        }
        if (c == null || Base.B(c, "draft") || Base.I(c, "auditStatus") != 2) return "<html><body>文章不存在或未发布</body></html>";
        String media = Base.I(c, "contentType") == 2 ? "<video controls style=\"width:100%\" poster=\"" + esc(Base.S(c, "cover")) + "\" src=\"" + esc(Base.S(c, "mediaUrl")) + "\"></video>" : "";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(Base.S(c, "title"))
                + "</title><style>img{max-width:100%}</style></head><body><h2>" + esc(Base.S(c, "title")) + "</h2><p>" + esc(author) + " "
                + Base.fmt(Base.L(c, "publishTime")) + "</p>" + media + Base.S(c, "content") + "</body></html>";
    }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    // ------------------------------------------------------------------------------------------ OSS
    /** An OSS answer: status, content type, extra headers (names kept exactly) and body. */
    record Resp(int code, String type, Map<String, String> headers, byte[] body) { }

    static Resp xml(int code, String body, String... hdr) {
        Map<String, String> h = new LinkedHashMap<>();
        for (int i = 0; i + 1 < hdr.length; i += 2) h.put(hdr[i], hdr[i + 1]);
        return new Resp(code, "application/xml", h, body.getBytes(StandardCharsets.UTF_8));
    }
    static Resp ossError(int code, String err) {
        // Every error carries the same fixed RequestId. OSS gives each request its own id.
        return xml(code, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + err + "</Code><Message>" + err + "</Message><RequestId>0</RequestId><HostId>127.0.0.1</HostId></Error>");
    }

    /**
     * The bucket "oss" of an OSS-style store, path style (the SDK uses path style for an IP endpoint):
     * PutObject, InitiateMultipartUpload (?uploads), UploadPart (?partNumber&uploadId), ListParts and
     * CompleteMultipartUpload (?uploadId), AbortMultipartUpload, and GET/HEAD/DELETE of an object.
     */
    Resp oss(String method, String rawPath, String rawQuery, byte[] body) throws Exception {
        // Requests to the bucket are never checked for a signature or Authorization header, so
        // every request is accepted. OSS, by contrast, rejects unsigned requests to a private
        // bucket.
        if (!rawPath.startsWith("/oss/")) return ossError(404, "NoSuchBucket");
        String key = dec(rawPath.substring(5)), head = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
        Map<String, String> q = new HashMap<>();
        if (rawQuery != null) for (String kv : rawQuery.split("&")) { int i = kv.indexOf('='); q.put(i < 0 ? kv : kv.substring(0, i), i < 0 ? "" : dec(kv.substring(i + 1))); }
        String up = q.get("uploadId");
        synchronized (db) {
            if (method.equals("POST") && q.containsKey("uploads")) {
                String id = UUID.randomUUID().toString().replace("-", "");
                db.ossParts.put(id, new TreeMap<>());
                return xml(200, head + "<InitiateMultipartUploadResult><Bucket>oss</Bucket><Key>" + esc(key) + "</Key><UploadId>" + id + "</UploadId></InitiateMultipartUploadResult>");
            }
            if (up != null && !db.ossParts.containsKey(up)) return ossError(404, "NoSuchUpload");
            if (method.equals("PUT") && up != null) {
                db.ossParts.get(up).put(Base.num(q.get("partNumber")), body);
                return xml(200, "", "ETag", "\"" + md5(body) + "\"");
            }
            if (method.equals("GET") && up != null) {
                StringBuilder s = new StringBuilder(head + "<ListPartsResult><Bucket>oss</Bucket><Key>" + esc(key) + "</Key><UploadId>" + up + "</UploadId><IsTruncated>false</IsTruncated>");
                // Each part is listed with the same fixed LastModified value. OSS reports when
                // each part was uploaded.
                for (Map.Entry<Integer, byte[]> e : db.ossParts.get(up).entrySet())
                    s.append("<Part><PartNumber>").append(e.getKey()).append("</PartNumber><LastModified>2020-01-01T00:00:00.000Z</LastModified><ETag>\"")
                            .append(md5(e.getValue())).append("\"</ETag><Size>").append(e.getValue().length).append("</Size></Part>");
                return xml(200, s.append("</ListPartsResult>").toString());
            }
            // The request body of CompleteMultipartUpload is ignored here. Every part stored under
            // the upload id is joined in part-number order. OSS instead joins only the parts named
            // in the body's part list.
            if (method.equals("POST") && up != null) {
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                TreeMap<Integer, byte[]> parts = db.ossParts.remove(up);
                for (byte[] b : parts.values()) all.write(b);
                db.oss.put(key, all.toByteArray());
                String etag = "\"" + md5(all.toByteArray()) + "-" + parts.size() + "\"";
                return xml(200, head + "<CompleteMultipartUploadResult><Location>/oss/" + esc(key) + "</Location><Bucket>oss</Bucket><Key>" + esc(key)
                        + "</Key><ETag>" + etag + "</ETag></CompleteMultipartUploadResult>", "ETag", etag);
            }
            if (method.equals("DELETE") && up != null) { db.ossParts.remove(up); return xml(204, ""); }
            if (method.equals("PUT")) { db.oss.put(key, body); return xml(200, "", "ETag", "\"" + md5(body) + "\""); }
            if (method.equals("DELETE")) { db.oss.remove(key); return xml(204, ""); }
            byte[] b = db.oss.get(key);
            if (b == null) return ossError(404, "NoSuchKey");
            // A HEAD answer has an empty body here. When it goes out through ossConn, its
            // Content-Length is therefore 0, whereas OSS gives the object's size in the
            // Content-Length of a HEAD answer.
            return new Resp(200, mime(key), Map.of("ETag", "\"" + md5(b) + "\""), method.equals("HEAD") ? new byte[0] : b);
        }
    }

    /** GET /oss/<key> on the main port: the uploaded video, at the URL the app saves as mediaUrl. */
    private void ossRead(HttpExchange x) throws Exception {
        Resp r = oss(x.getRequestMethod(), x.getRequestURI().getRawPath(), x.getRequestURI().getRawQuery(), x.getRequestBody().readAllBytes());
        r.headers().forEach((k, v) -> x.getResponseHeaders().set(k, v));
        send(x, r.code(), r.type(), r.body());
    }

    /**
     * The OSS endpoint the STS answer names: a plain HTTP/1.1 listener on another loopback port, because
     * the SDK reads response headers by exact name ("ETag", "Content-Type"), which HttpServer rewrites.
     */
    private void ossListen(ServerSocket ss) {
        Thread t = new Thread(() -> {
            while (!ss.isClosed()) {
                try {
                    Socket c = ss.accept();
                    ((java.util.concurrent.ExecutorService) http.getExecutor()).execute(() -> ossConn(c));
                } catch (Exception e) { if (!ss.isClosed()) e.printStackTrace(); }
            }
        }, "stub-oss");
        t.setDaemon(true);
        t.start();
    }

    private void ossConn(Socket c) {
        try (c) {
            var in = new java.io.BufferedInputStream(c.getInputStream());
            String[] line = readLine(in).split(" ");
            Map<String, String> h = new HashMap<>();
            for (String l; !(l = readLine(in)).isEmpty(); ) { int i = l.indexOf(':'); if (i > 0) h.put(l.substring(0, i).trim().toLowerCase(), l.substring(i + 1).trim()); }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if ("chunked".equalsIgnoreCase(h.get("transfer-encoding")))
                for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) body.write(in.readNBytes(n));
            else body.write(in.readNBytes(Base.num(h.getOrDefault("content-length", "0"))));
            String target = line[1];
            int qi = target.indexOf('?');
            Resp r = oss(line[0], qi < 0 ? target : target.substring(0, qi), qi < 0 ? null : target.substring(qi + 1), body.toByteArray());
            StringBuilder s = new StringBuilder("HTTP/1.1 " + r.code() + (r.code() < 300 ? " OK" : " Error") + "\r\nContent-Type: " + r.type()
                    + "\r\nContent-Length: " + r.body().length + "\r\nx-oss-request-id: " + UUID.randomUUID() + "\r\nConnection: close\r\n");
            r.headers().forEach((k, v) -> s.append(k).append(": ").append(v).append("\r\n"));
            var out = c.getOutputStream();
            out.write(s.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
            out.write(r.body());
            out.flush();
        } catch (Exception e) { e.printStackTrace(); }
    }

    static String readLine(java.io.InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int ch; (ch = in.read()) != -1 && ch != '\n'; ) if (ch != '\r') b.write(ch);
        return b.toString(StandardCharsets.ISO_8859_1);
    }

    static String md5(byte[] b) throws Exception {
        StringBuilder s = new StringBuilder();
        for (byte v : MessageDigest.getInstance("MD5").digest(b)) s.append(String.format("%02X", v));
        return s.toString();
    }

    static String enc(String s) { try { return URLEncoder.encode(s, "UTF-8").replace("+", "%20"); } catch (Exception e) { return s; } }
}
