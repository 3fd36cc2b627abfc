package stubserver;

import com.google.gson.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Backend stand-in: shared plumbing of the handlers. The request (Req), the in-memory store (Db, one
 * Tab per table with its own id counter), the JSON builders, the envelope and paging helpers, and the
 * area/user lookups every domain needs.
 */
abstract class Base {
    interface H { JsonObject handle(Req r) throws Exception; }

    /** An error answer: resultInfo.resultCode = code (jobs: code), with the message. */
    static final class Fail extends RuntimeException {
        final String code;
        Fail(String code, String msg) { super(msg); this.code = code; }
    }

    static Fail fail(String msg) { return new Fail("500", msg); }

    /** One request: its parameters (JSON body or query string), the signed-in user and the base URL. */
    static final class Req {
        JsonObject p = new JsonObject();
        JsonObject u;
        String token = "", base = "";
        byte[] body = new byte[0];
        String ctype = "";

        boolean has(String k) { JsonElement e = p.get(k); return e != null && !e.isJsonNull() && !(e.isJsonPrimitive() && e.getAsString().isEmpty()); }
        String s(String k) { return str(p.get(k)); }
        int i(String k) { return num(s(k)); }
        boolean b(String k) { return "true".equalsIgnoreCase(s(k)) || "1".equals(s(k)); }
        List<Integer> ints(String k) {
            JsonElement e = p.get(k);
            List<Integer> l = new ArrayList<>();
            if (e == null || e.isJsonNull()) return l;
            if (e.isJsonArray()) { for (JsonElement x : e.getAsJsonArray()) if (num(str(x)) != 0) l.add(num(str(x))); }
            else for (String x : e.getAsString().split(",")) if (num(x) != 0) l.add(num(x));
            return l;
        }
        int uid() { return I(u, "userId"); }
    }

    /** One table: rows in insertion order, ids from its own counter (never reused). */
    static final class Tab {
        final String idKey;
        int next = 1;
        final LinkedHashMap<Integer, JsonObject> rows = new LinkedHashMap<>();
        Tab(String idKey) { this.idKey = idKey; }
        JsonObject add(JsonObject o) {
            int id = o.has(idKey) && I(o, idKey) > 0 ? I(o, idKey) : next;
            next = Math.max(next, id + 1);
            o.addProperty(idKey, id);
            rows.put(id, o);
            return o;
        }
        JsonObject get(int id) { return rows.get(id); }
        JsonObject need(int id) { JsonObject o = rows.get(id); if (o == null) throw fail("记录不存在"); return o; }
        void del(int id) { rows.remove(id); }
        List<JsonObject> all() { return new ArrayList<>(rows.values()); }
        List<JsonObject> where(Predicate<JsonObject> f) { return rows.values().stream().filter(f).collect(Collectors.toList()); }
    }

    /** The store: one instance per server start. */
    static final class Db {
        final Map<String, Tab> tabs = new HashMap<>();
        final Map<String, String> codes = new HashMap<>(), lastCode = new HashMap<>();
        final Map<String, Integer> tokens = new HashMap<>();
        final Map<Integer, byte[]> fileData = new HashMap<>();
        final Map<String, byte[]> oss = new HashMap<>();
        final Map<String, TreeMap<Integer, byte[]>> ossParts = new HashMap<>();
        JsonObject settings = new JsonObject();
        String ossEndpoint = "";
        JsonArray scoreOptions = new JsonArray();
        Tab t(String name) { return tabs.get(name); }
    }

    static final String[][] TABLES = {
            {"areas", "areaId"}, {"depts", "deptId"}, {"users", "userId"}, {"columns", "columnId"},
            {"contentTypes", "zyContentTypeId"}, {"labels", "zyContentLabelId"}, {"banners", "id"},
            {"notices", "noticeId"}, {"jobs", "jobId"}, {"versions", "id"}, {"opinionSorts", "sno"},
            {"sourceCategories", "typeId"}, {"files", "fileId"}, {"contents", "contentId"}, {"audits", "auditId"},
            {"reads", "readId"}, {"shares", "shareId"}, {"opinions", "consensusId"}, {"tasks", "auditId"},
            {"items", "itemId"}, {"trainings", "trainId"}, {"needs", "needId"}, {"groups", "groupId"},
            {"groupLogs", "logId"}, {"scores", "scoreId"}, {"noticeReads", "id"}, {"userColumns", "userId"}};

    final Db db;
    Base(Db db) { this.db = db; }
    abstract void register(Map<String, H> m);

    // ---------------------------------------------------------------- JSON values
    static String str(JsonElement e) {
        if (e == null || e.isJsonNull()) return "";
        if (!e.isJsonPrimitive()) return e.toString();
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isNumber()) { double d = p.getAsDouble(); return d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : p.getAsString(); }
        return p.getAsString();
    }
    static int num(String s) { try { return (int) Double.parseDouble(s.trim()); } catch (Exception e) { return 0; } }
    static String S(JsonObject o, String k) { return o == null ? "" : str(o.get(k)); }
    static int I(JsonObject o, String k) { return num(S(o, k)); }
    static long L(JsonObject o, String k) { try { return Long.parseLong(S(o, k)); } catch (Exception e) { return 0; } }
    static boolean B(JsonObject o, String k) { return "true".equals(S(o, k)) || "1".equals(S(o, k)); }
    static List<Integer> IL(JsonObject o, String k) {
        List<Integer> l = new ArrayList<>();
        if (o != null && o.has(k) && o.get(k).isJsonArray()) for (JsonElement e : o.getAsJsonArray(k)) l.add(num(str(e)));
        return l;
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) { JsonArray a = new JsonArray(); for (Object x : (Collection<?>) v) a.add(el(x)); return a; }
        return new Gson().toJsonTree(v);
    }
    /** Builds a JSON object from key/value pairs. */
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
        return o;
    }
    static JsonObject copy(JsonObject o, String... keys) {
        JsonObject c = new JsonObject();
        for (String k : keys) if (o.has(k)) c.add(k, o.get(k));
        return c;
    }

    // ---------------------------------------------------------------- envelope and paging
    static JsonObject info(String code, String msg) { return o("resultCode", code, "resultMsg", msg); }
    static JsonObject ok(Object data) { return o("resultInfo", info("200", "操作成功"), "data", data); }
    static JsonObject okMsg(String msg, Object data) { return o("resultInfo", info("200", msg), "data", data); }
    static JsonObject ok() { return ok(null); }

    /** One page of rows as the callers ask for it: pageNo from 1, count rows (default 20). */
    static JsonObject page(Req r, List<?> rows) {
        int no = Math.max(1, r.i("pageNo") == 0 ? r.i("pageIndex") : r.i("pageNo"));
        int cnt = r.i("count") > 0 ? r.i("count") : r.i("pageSize") > 0 ? r.i("pageSize") : 20;
        int from = Math.min(rows.size(), (no - 1) * cnt), to = Math.min(rows.size(), from + cnt);
        int pages = rows.isEmpty() ? 0 : (rows.size() + cnt - 1) / cnt;
        JsonObject env = ok(new ArrayList<>(rows.subList(from, to)));
        env.addProperty("pageNo", no);
        env.addProperty("count", cnt);
        env.addProperty("total", rows.size());
        env.addProperty("totalPage", pages);
        return env;
    }

    // ---------------------------------------------------------------- time
    static String fmt(long ms) { return ms == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms)); }
    static String day(long ms) { return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms)); }
    static long parseTime(String s) {
        for (String f : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"})
            try { return new SimpleDateFormat(f).parse(s).getTime(); } catch (Exception ignored) { }
        try { return Long.parseLong(s); } catch (Exception e) { return 0; }
    }
    static long now() { return System.currentTimeMillis(); }

    /** periodLabel: "YYYY", "YYYYQn", "YYYYM" or "YYYYMM" gives [from, to); anything else means all time. */
    static long[] period(Req r) {
        String s = r.s("periodLabel").replace("年", "").replace("月", "").trim();
        Calendar c = Calendar.getInstance();
        c.clear();
        try {
            if (s.matches("\\d{4}")) { c.set(num(s), 0, 1); long f = c.getTimeInMillis(); c.add(Calendar.YEAR, 1); return new long[]{f, c.getTimeInMillis()}; }
            if (s.matches("\\d{4}Q[1-4]")) { c.set(num(s.substring(0, 4)), (s.charAt(5) - '1') * 3, 1); long f = c.getTimeInMillis(); c.add(Calendar.MONTH, 3); return new long[]{f, c.getTimeInMillis()}; }
            if (s.matches("\\d{5,6}") && num(s.substring(4)) >= 1 && num(s.substring(4)) <= 12) { c.set(num(s.substring(0, 4)), num(s.substring(4)) - 1, 1); long f = c.getTimeInMillis(); c.add(Calendar.MONTH, 1); return new long[]{f, c.getTimeInMillis()}; }
        } catch (Exception ignored) { }
        return new long[]{Long.MIN_VALUE, Long.MAX_VALUE};
    }
    static boolean in(long[] p, long t) { return t >= p[0] && t < p[1]; }

    // ---------------------------------------------------------------- areas, departments and users
    JsonObject area(int id) { return db.t("areas").get(id); }
    String areaName(int id) { return S(area(id), "areaName"); }
    int areaType(int id) { return I(area(id), "areaType"); }
    int parentOf(int id) { return I(area(id), "parentId"); }
    List<JsonObject> children(int id) { return db.t("areas").where(a -> I(a, "parentId") == id); }
    /** The area and everything below it. */
    Set<Integer> subtree(int id) {
        Set<Integer> s = new LinkedHashSet<>();
        Deque<Integer> q = new ArrayDeque<>(List.of(id));
        while (!q.isEmpty()) { int a = q.poll(); if (s.add(a)) children(a).forEach(c -> q.add(I(c, "areaId"))); }
        return s;
    }
    List<JsonObject> path(int id) {
        LinkedList<JsonObject> l = new LinkedList<>();
        for (JsonObject a = area(id); a != null; a = area(I(a, "parentId"))) l.addFirst(copy(a, "areaId", "areaName", "areaType"));
        return l;
    }
    String areaNames(int id) { return path(id).stream().map(a -> S(a, "areaName")).collect(Collectors.joining("")); }
    JsonObject dept(int id) { return db.t("depts").get(id); }
    String deptName(int id) { return S(dept(id), "name"); }
    JsonObject user(int id) { return db.t("users").get(id); }
    String userName(int id) { return S(user(id), "name"); }
    int userArea(int id) { return I(user(id), "areaId"); }
    /** The area whose rows the caller sees: the given areaId, or the caller's own. */
    int areaOr(Req r, String k) { return r.i(k) != 0 ? r.i(k) : I(r.u, "areaId"); }
    boolean isAdmin(JsonObject u) { return I(u, "userRoleType") == 1; }

    /** Adds a points row to the ledger (scoreType 1 articles, 2 information, 3 shares). */
    void addScore(int userId, int score, int type, String title, int dataId) {
        JsonObject u = user(userId);
        if (u == null || score == 0) return;
        db.t("scores").add(o("userId", userId, "areaId", I(u, "areaId"), "deptId", I(u, "deptId"), "score", score,
                "scoreType", type, "titile", title, "dataId", dataId, "time", now()));
    }
    int points(String k) { return db.settings.has("points") ? I(db.settings.getAsJsonObject("points"), k) : 0; }

    /** Key of the app's AesUtil (HttpUrl.JIAMI_SKEY): AES/CBC/PKCS5Padding, Base64(iv + cipher text). */
    static final String AES_KEY = "hmjhContentKey16";
    /** Reverses the app's AesUtil; null when the text is not such a cipher text. */
    static String aes(String b64) {
        try {
            byte[] all = Base64.getDecoder().decode(b64.trim());
            if (all.length < 32) return null;
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(AES_KEY.getBytes(java.nio.charset.StandardCharsets.UTF_8), "AES"),
                    new javax.crypto.spec.IvParameterSpec(Arrays.copyOf(all, 16)));
            return new String(c.doFinal(all, 16, all.length - 16), java.nio.charset.StandardCharsets.UTF_8);
        } catch (Exception e) { return null; }
    }

    /** Absolute URL for a stored path ("/static/x.png" → base + path). */
    static String abs(Req r, String u) { return u.startsWith("/") ? r.base + u : u; }
}
