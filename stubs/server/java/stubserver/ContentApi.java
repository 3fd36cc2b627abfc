package stubserver;

import com.google.gson.*;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Backend stand-in: columns and home tabs, articles (save, lists, detail, share), manuscript review,
 * uploads (FILEUPLOAD, STS for the OSS video upload) and the editors' reference lists.
 */
class ContentApi extends Base {
    ContentApi(Db db) { super(db); }

    // ---------------------------------------------------------------- columns and tabs
    JsonObject tab(int id, String name, int type, boolean fixed, int uid) {
        return o("columnId", id, "columnName", name, "columnType", type, "fixed", fixed, "orderNum", 0, "userId", uid, "hideViewCount", false);
    }
    List<JsonObject> onShelf() { return db.t("columns").where(c -> I(c, "status") == 1); }

    List<JsonObject> myTabs(JsonObject u) {
        int uid = I(u, "userId"), a = I(u, "areaId");
        List<JsonObject> l = new ArrayList<>();
        JsonObject saved = db.t("userColumns").get(uid);
        if (saved == null) {
            l.add(tab(0, "精选", 0, true, uid));
            l.add(tab(a, areaName(a), 4, true, uid));
            onShelf().stream().filter(c -> I(c, "columnType") == 1).forEach(c -> l.add(tab(I(c, "columnId"), S(c, "columnName"), 1, false, uid)));
            return l;
        }
        for (JsonElement e : saved.getAsJsonArray("columns")) {
            JsonObject c = e.getAsJsonObject();
            int id = I(c, "columnId"), type = I(c, "columnType");
            if (type == 0) l.add(tab(0, "精选", 0, true, uid));
            else if (type <= 3) { JsonObject col = db.t("columns").get(id); if (col != null && I(col, "status") == 1) l.add(tab(id, S(col, "columnName"), I(col, "columnType"), false, uid)); }
            else if (area(id) != null) l.add(tab(id, areaName(id), 4, id == a, uid));
        }
        return l;
    }

    List<JsonObject> otherTabs(JsonObject u, List<JsonObject> mine) {
        Set<String> have = mine.stream().map(t -> I(t, "columnType") + ":" + I(t, "columnId")).collect(Collectors.toSet());
        List<JsonObject> l = new ArrayList<>();
        onShelf().forEach(c -> l.add(tab(I(c, "columnId"), S(c, "columnName"), I(c, "columnType"), false, I(u, "userId"))));
        path(I(u, "areaId")).forEach(a -> l.add(tab(I(a, "areaId"), S(a, "areaName"), 4, false, I(u, "userId"))));
        l.removeIf(t -> have.contains(I(t, "columnType") + ":" + I(t, "columnId")));
        return l;
    }

    JsonObject columnJson(JsonObject c) {
        int id = I(c, "columnId");
        List<JsonObject> cs = db.t("contents").where(x -> IL(x, "columnIds").contains(id));
        return o("columnId", id, "columnName", S(c, "columnName"), "columnType", I(c, "columnType"), "status", I(c, "status"),
                "authorName", userName(I(c, "authorId")), "createTime", S(c, "createTime"), "contentCount", cs.size(),
                "readCount", cs.stream().mapToInt(x -> I(x, "readCount")).sum(), "isSelected", false);
    }

    // ---------------------------------------------------------------- contents
    boolean published(JsonObject c) { return !B(c, "draft") && I(c, "auditStatus") == 2; }
    List<String> labelNames(JsonObject c) { return IL(c, "labelIds").stream().map(i -> S(db.t("labels").get(i), "zyContentLabelName")).filter(s -> !s.isEmpty()).collect(Collectors.toList()); }
    String typeName(JsonObject c) { return S(db.t("contentTypes").get(I(c, "contentTypeId")), "zyContentTypeName"); }
    List<JsonObject> columnList(JsonObject c) {
        return IL(c, "columnIds").stream().map(i -> db.t("columns").get(i)).filter(Objects::nonNull)
                .map(col -> o("columnId", I(col, "columnId"), "columnName", S(col, "columnName"), "isSelected", true)).collect(Collectors.toList());
    }
    List<JsonObject> labelList(JsonObject c) {
        List<Integer> ids = IL(c, "labelIds");
        return db.t("labels").all().stream().map(l -> o("zyContentLabelId", I(l, "zyContentLabelId"), "zyContentLabelName", S(l, "zyContentLabelName"),
                "checked", ids.contains(I(l, "zyContentLabelId")), "isSelect", ids.contains(I(l, "zyContentLabelId")))).collect(Collectors.toList());
    }

    JsonObject contentJson(Req r, JsonObject c) {
        int a = I(c, "areaId");
        boolean draft = B(c, "draft");
        List<JsonObject> cols = columnList(c);
        return o("contentId", I(c, "contentId"), "draftId", I(c, "contentId"), "title", S(c, "title"), "cover", abs(r, S(c, "cover")),
                "areaId", a, "areaName", areaName(a), "authorId", I(c, "authorId"), "authorName", userName(I(c, "authorId")),
                "readCount", I(c, "readCount"), "shareCount", I(c, "shareCount"), "contentType", I(c, "contentType"),
                "contentTypeId", I(c, "contentTypeId"), "contentTypeName", typeName(c), "labelStrList", labelNames(c),
                "choiceness", I(c, "choiceness"), "publishTime", fmt(L(c, "publishTime")), "saveTime", fmt(L(c, "saveTime")),
                "commitTime", fmt(L(c, "commitTime")), "displayTime", fmt(Math.max(L(c, "commitTime"), L(c, "saveTime"))),
                "status", draft ? 3 : 1, "contentStatus", draft ? 1 : 3, "auditStatus", I(c, "auditStatus"), "adoptStatus", I(c, "adoptStatus"),
                "del", true, "edit", I(c, "auditStatus") != 1, "isShowReadbutton", 1, "isShowSharebutton", 1,
                "mediaUrl", S(c, "mediaUrl"), "duration", I(c, "duration"), "columnName", cols.isEmpty() ? "" : S(cols.get(0), "columnName"));
    }

    JsonObject detailJson(Req r, JsonObject c) {
        JsonObject d = contentJson(r, c);
        d.addProperty("content", S(c, "content"));
        d.addProperty("saveTime", L(c, "saveTime"));   // a number here: the video editor reads the detail into VedioArtificle (long saveTime)
        d.addProperty("shareUrl", "");
        d.add("columnList", el(columnList(c)));
        d.add("labelList", el(labelList(c)));
        d.addProperty("showColumn", !columnList(c).isEmpty());
        return d;
    }

    JsonObject contentPage(Req r, Predicate<JsonObject> f, Comparator<JsonObject> order) {
        List<JsonObject> l = db.t("contents").where(f);
        l.sort(order);
        return page(r, l.stream().map(c -> contentJson(r, c)).collect(Collectors.toList()));
    }
    static final Comparator<JsonObject> NEWEST = Comparator.comparingLong((JsonObject c) -> Math.max(L(c, "publishTime"), L(c, "saveTime"))).reversed();
    static final Comparator<JsonObject> MOST_SHARED = Comparator.comparingInt((JsonObject c) -> I(c, "shareCount")).reversed();

    JsonObject content(int id) { return db.t("contents").need(id); }
    JsonObject own(Req r, int id) {
        JsonObject c = content(id);
        if (I(c, "authorId") != r.uid()) throw fail("只能操作自己的文稿");
        return c;
    }

    /** The article body as the app sends it: AES of the URL-encoded HTML, URL-encoded HTML, or plain HTML. */
    static String decodeContent(String s) {
        String plain = aes(s);
        if (plain == null && (s.contains("<") || !s.contains("%"))) return s;
        try { return URLDecoder.decode(plain == null ? s : plain, "UTF-8"); } catch (Exception e) { return plain == null ? s : plain; }
    }

    /** Manuscripts of a village go to its town for review; others are reviewed in their own area. */
    int reviewArea(int areaId) { return areaType(areaId) == 5 ? parentOf(areaId) : areaId; }

    void record(JsonObject c, int areaId, int status, String remark, JsonObject by) {
        if (!c.has("records")) c.add("records", new JsonArray());
        c.getAsJsonArray("records").add(o("areaType", areaType(areaId), "auditStatus", status, "remark", remark,
                "auditorUser", S(by, "name"), "auditTime", fmt(now())));
    }

    void reportUp(JsonObject au, JsonObject by) {
        int parent = parentOf(I(au, "areaId"));
        if (parent == 0) throw fail("已是最高一级，无法上报");
        if (B(au, "reportedUp")) throw fail("该文稿已上报");
        JsonObject c = content(I(au, "contentId"));
        au.addProperty("reportedUp", true);
        db.t("audits").add(o("contentId", I(c, "contentId"), "areaId", parent, "level", I(au, "level") + 1, "status", 1, "applyTime", now()));
        c.addProperty("adoptStatus", 1);
        record(c, I(au, "areaId"), 4, "上报至" + areaName(parent), by);
    }

    JsonObject auditJson(JsonObject au) {
        JsonObject c = content(I(au, "contentId"));
        List<JsonObject> cols = columnList(c);
        return o("auditId", I(au, "auditId"), "contentId", I(c, "contentId"), "auditStatus", I(au, "status"), "adoptStatus", I(c, "adoptStatus"),
                "title", S(c, "title"), "columnName", cols.isEmpty() ? "" : S(cols.get(0), "columnName"), "zyContentTypeName", typeName(c),
                "labelStrList", labelNames(c), "applyAreaName", areaName(I(c, "areaId")), "applyUserName", userName(I(c, "authorId")),
                "applyTime", fmt(L(au, "applyTime")), "approveUserName", userName(I(au, "approveUserId")), "approveTime", fmt(L(au, "approveTime")),
                "contentType", I(c, "contentType"), "contentStatus", B(c, "draft") ? 1 : 3);
    }

    JsonObject auditDetail(Req r, JsonObject au, JsonObject c) {
        JsonObject d = detailJson(r, c);
        boolean here = au != null && I(au, "areaId") == I(r.u, "areaId");
        d.addProperty("auditId", au == null ? 0 : I(au, "auditId"));
        d.addProperty("approveAreaId", au == null ? 0 : I(au, "areaId"));
        d.addProperty("applyTime", fmt(L(c, "commitTime")));
        d.addProperty("contentStatus", published(c) ? 1 : 0);
        d.addProperty("columnId", IL(c, "columnIds").isEmpty() ? 0 : IL(c, "columnIds").get(0));
        d.addProperty("showAuditInfo", !(here && I(au, "status") == 1));
        d.addProperty("reported", here && I(au, "status") == 2 && !B(au, "reportedUp") && parentOf(I(au, "areaId")) != 0);
        JsonArray records = c.has("records") ? c.getAsJsonArray("records").deepCopy() : new JsonArray();
        db.t("audits").where(a -> I(a, "contentId") == I(c, "contentId") && I(a, "status") == 1)   // the steps still waiting
                .forEach(a -> records.add(o("areaType", areaType(I(a, "areaId")), "auditStatus", 1)));
        d.add("recordList", records);
        return d;
    }

    // ---------------------------------------------------------------- uploads
    /** Reads the multipart part named "file": [file name, bytes]. */
    static Object[] multipartFile(Req r) {
        String ct = r.ctype;
        int bi = ct.indexOf("boundary=");
        if (bi < 0) throw fail("请选择文件");
        byte[] sep = ("--" + ct.substring(bi + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] b = r.body;
        for (int at = find(b, sep, 0); at >= 0; ) {
            int hs = at + sep.length + 2, he = find(b, "\r\n\r\n".getBytes(), hs);
            if (he < 0) break;
            int next = find(b, ("\r\n" + new String(sep, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1), he + 4);
            if (next < 0) break;
            String head = new String(b, hs, he - hs, StandardCharsets.UTF_8);
            if (head.contains("name=\"file\"")) {
                String name = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                if (name.equals(head)) name = "file";
                return new Object[]{name.isEmpty() ? "file" : name, Arrays.copyOfRange(b, he + 4, next)};
            }
            at = next + 2;
        }
        throw fail("请选择文件");
    }

    static int find(byte[] b, byte[] p, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (b[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }

    @Override
    void register(Map<String, H> m) {
        m.put("getusercustomizecolumnlist", r -> ok(myTabs(r.u)));
        m.put("getcustomizedcolumnlistv2", r -> {
            List<JsonObject> mine = myTabs(r.u);
            JsonObject env = ok(mine);
            env.add("allColumn", el(otherTabs(r.u, mine)));
            return env;
        });
        m.put("saveusercustomizedcolumn", r -> {
            JsonArray cols = new JsonArray();
            cols.add(o("columnId", 0, "columnType", 0));
            JsonElement in = r.p.get("columns");
            if (in != null && in.isJsonArray()) for (JsonElement e : in.getAsJsonArray())
                if (I(e.getAsJsonObject(), "columnType") != 0) cols.add(copy(e.getAsJsonObject(), "columnId", "columnType"));
            db.t("userColumns").del(r.uid());
            db.t("userColumns").add(o("userId", r.uid(), "columns", cols));
            return okMsg("保存成功", "");
        });
        m.put("listcolumninfo", r -> {
            JsonObject env = ok(onShelf().stream().map(this::columnJson).collect(Collectors.toList()));
            env.add("offData", el(db.t("columns").where(c -> I(c, "status") != 1).stream().map(this::columnJson).collect(Collectors.toList())));
            return env;
        });
        m.put("createcolumn", r -> {
            if (r.s("columnName").trim().isEmpty()) throw fail("请输入栏目名称");
            return okMsg("创建成功", I(db.t("columns").add(o("columnName", r.s("columnName").trim(), "columnType", 3, "status", 1,
                    "authorId", r.uid(), "createTime", fmt(now()))), "columnId"));
        });
        m.put("deletecolumn", r -> {
            for (int id : r.ints("delColumnIds")) db.t("columns").need(id).addProperty("status", 0);
            return okMsg("已下架", null);
        });
        m.put("publishcolumn", r -> {
            db.t("columns").need(r.i("columnId")).addProperty("status", 1);
            return okMsg("已上架", null);
        });

        m.put("getchoicenesscontentlist", r -> contentPage(r, c -> published(c) && I(c, "choiceness") == 1, NEWEST));
        m.put("getcontentlistbycolumn", r -> contentPage(r, c -> published(c) && IL(c, "columnIds").contains(r.i("columnId")), NEWEST));
        m.put("getcontentlistbyarea", r -> { Set<Integer> s = subtree(r.i("areaId")); return contentPage(r, c -> published(c) && s.contains(I(c, "areaId")), NEWEST); });
        m.put("getcontentlistbyare", r -> {
            int a = areaOr(r, "areaId");
            Set<Integer> s = r.s("needRecursion").equals("false") ? Set.of(a) : subtree(a);
            String f = r.s("filterChoiceness");
            return contentPage(r, c -> published(c) && s.contains(I(c, "areaId"))
                    && (f.isEmpty() || (f.equals("true") == (I(c, "choiceness") == 1))), NEWEST);
        });
        m.put("setchoiceness", r -> {
            JsonObject c = content(r.i("contentId"));
            if (!isAdmin(r.u)) throw fail("无权操作");
            if (!B(c, "choicenessScored")) { addScore(I(c, "authorId"), points("choiceness"), 1, "文稿被精选：" + S(c, "title"), I(c, "contentId")); c.addProperty("choicenessScored", true); }
            c.addProperty("choiceness", 1);
            return okMsg("已设为精选", null);
        });
        m.put("cancelchoiceness", r -> {
            if (!isAdmin(r.u)) throw fail("无权操作");
            content(r.i("contentId")).addProperty("choiceness", 0);
            return okMsg("已取消精选", null);
        });
        m.put("searchallcontent", r -> contentPage(r, c -> published(c) && (S(c, "title").contains(r.s("keyword")) // title or submitter's name
                || userName(I(c, "authorId")).contains(r.s("keyword"))), NEWEST));
        m.put("searchcontentlist", r -> contentPage(r, c -> published(c) && S(c, "title").contains(r.s("searchKey")), NEWEST));
        m.put("get_quick_bannerlist", r -> ok(db.t("banners").where(b -> I(b, "columnType") == r.i("columnType")
                && (I(b, "columnId") == 0 || I(b, "columnId") == r.i("columnId"))).stream().map(b -> {
            JsonObject x = b.deepCopy();
            x.addProperty("imgUrl", abs(r, S(b, "imgUrl")));
            x.addProperty("columnName", S(db.t("columns").get(I(b, "columnId")), "columnName"));
            return x;
        }).collect(Collectors.toList())));
        m.put("get_banner_list", r -> { int l = I(db.t("banners").need(r.i("bannerId")), "labelId"); return contentPage(r, c -> published(c) && IL(c, "labelIds").contains(l), NEWEST); });
        m.put("get_contentrankingby_banner", r -> { int l = I(db.t("banners").need(r.i("bannerId")), "labelId"); return contentPage(r, c -> published(c) && IL(c, "labelIds").contains(l), MOST_SHARED); });
        m.put("getcontentdetail", r -> {
            JsonObject c = content(r.i("contentId"));
            if (!published(c) && I(c, "authorId") != r.uid()) throw fail("文章未发布");
            c.addProperty("readCount", I(c, "readCount") + 1);
            db.t("reads").add(o("contentId", I(c, "contentId"), "userId", r.uid(), "areaId", I(r.u, "areaId"), "deptId", I(r.u, "deptId"), "time", now()));
            return ok(detailJson(r, c));
        });
        m.put("getcontentdetailurl", r -> ok(r.base + "/share/" + I(content(r.i("contentId")), "contentId")));
        m.put("getcontentshareurl", r -> {
            JsonObject c = content(r.i("contentId"));
            JsonObject s = db.t("shares").add(o("contentId", I(c, "contentId"), "userId", r.uid(), "areaId", I(r.u, "areaId"),
                    "deptId", I(r.u, "deptId"), "shareType", r.i("shareType"), "done", false, "time", now()));
            String text = S(c, "content").replaceAll("<[^>]*>", "").trim();
            return ok(o("shareId", I(s, "shareId"), "contentId", I(c, "contentId"), "title", S(c, "title"),
                    "desc", text.length() > 50 ? text.substring(0, 50) : text, "url", abs(r, S(c, "cover")), "shareUrl", r.base + "/share/" + I(c, "contentId")));
        });
        m.put("share_content_call_back", r -> {
            JsonObject c = content(r.i("contentId"));
            JsonObject s = db.t("shares").get(r.i("shareId"));
            if (s == null || I(s, "contentId") != I(c, "contentId") || B(s, "done"))
                s = db.t("shares").add(o("contentId", I(c, "contentId"), "userId", r.uid(), "areaId", I(r.u, "areaId"), "deptId", I(r.u, "deptId"), "shareType", 0));
            s.addProperty("done", true);
            s.addProperty("time", now());
            c.addProperty("shareCount", I(c, "shareCount") + 1);
            addScore(r.uid(), points("share"), 3, "分享文章：" + S(c, "title"), I(c, "contentId"));
            return ok();
        });

        m.put("getmycontentlistv2", r -> contentPage(r, c -> I(c, "authorId") == r.uid()
                && (r.s("auditStatus").isEmpty() || r.i("auditStatus") == I(c, "auditStatus"))
                && (r.s("adoptStatus").isEmpty() || r.i("adoptStatus") == I(c, "adoptStatus"))
                && (r.s("contentStatus").isEmpty() || (r.i("contentStatus") == 1) == B(c, "draft"))
                && S(c, "title").contains(r.s("title")) && S(c, "title").contains(r.s("keyword")), NEWEST));
        m.put("delarticle", r -> {
            JsonObject c = own(r, r.i("contentId"));
            db.t("contents").del(I(c, "contentId"));
            db.t("audits").where(a -> I(a, "contentId") == I(c, "contentId")).forEach(a -> db.t("audits").del(I(a, "auditId")));
            return okMsg("删除成功", null);
        });
        m.put("getcontentdraftinfo", r -> ok(detailJson(r, content(r.i("contentId")))));
        m.put("contentpublishv2", r -> { r.p.addProperty("publish", true); return m.get("contentsave").handle(r); });
        m.put("contentreset", r -> { own(r, r.i("contentId")); return okMsg("已重置", null); });
        m.put("getcontentdefaultpic", r -> {
            List<String> l = new ArrayList<>();
            if (db.settings.has("defaultCovers")) for (JsonElement e : db.settings.getAsJsonArray("defaultCovers")) l.add(abs(r, e.getAsString()));
            return ok(l);
        });
        m.put("getcontenttypelist", r -> ok(db.t("contentTypes").all()));
        m.put("getlaballist", r -> page(r, db.t("labels").all()));
        m.put("contentsave", r -> {
            boolean publish = !r.p.has("publish") || r.b("publish");
            JsonObject c = r.i("contentId") != 0 ? own(r, r.i("contentId")) : null;
            if (publish && r.s("title").trim().isEmpty() && c == null) throw fail("请填写标题");
            if (c == null) c = db.t("contents").add(o("authorId", r.uid(), "areaId", I(r.u, "areaId"), "deptId", I(r.u, "deptId"),
                    "readCount", 0, "shareCount", 0, "choiceness", 0, "auditStatus", 0, "adoptStatus", 0, "contentType", 1));
            if (r.p.has("title")) c.addProperty("title", r.s("title"));
            if (r.p.has("content")) c.addProperty("content", decodeContent(r.s("content")));
            if (r.p.has("coverUrl")) c.addProperty("cover", r.s("coverUrl"));
            if (r.p.has("columnIds")) c.add("columnIds", el(r.ints("columnIds")));
            if (r.p.has("labelIds")) c.add("labelIds", el(r.ints("labelIds")));
            if (r.i("contentTypeId") != 0) c.addProperty("contentTypeId", r.i("contentTypeId"));
            if (r.i("contentType") != 0) c.addProperty("contentType", r.i("contentType"));
            for (String k : new String[]{"mediaUrl", "mediaType"}) if (r.has(k)) c.addProperty(k, r.s(k));
            if (r.has("duration")) c.addProperty("duration", r.i("duration"));
            c.addProperty("saveTime", now());
            c.addProperty("draft", !publish);
            if (publish) {
                int cid = I(c, "contentId");
                db.t("audits").where(a -> I(a, "contentId") == cid).forEach(a -> db.t("audits").del(I(a, "auditId")));
                c.addProperty("commitTime", now());
                c.addProperty("auditStatus", 1);
                c.addProperty("adoptStatus", 0);
                c.addProperty("wantReport", r.b("reported"));
                db.t("audits").add(o("contentId", cid, "areaId", reviewArea(I(c, "areaId")), "level", 0, "status", 1, "applyTime", now()));
            } else c.addProperty("auditStatus", 0);
            return okMsg(publish ? "提交成功" : "已保存草稿", I(c, "contentId"));
        });

        // ---------------------------------------------------------------- manuscript review
        m.put("consenuslist", r -> {
            int area = I(r.u, "areaId");
            List<Integer> labels = r.ints("labelIds");
            List<JsonObject> l = db.t("audits").where(a -> {
                JsonObject c = db.t("contents").get(I(a, "contentId"));
                return c != null && I(a, "areaId") == area
                        && (r.s("auditStatus").isEmpty() || r.i("auditStatus") == I(a, "status"))
                        && (r.s("adoptStatus").isEmpty() || r.i("adoptStatus") == I(c, "adoptStatus"))
                        && (r.i("contentType") == 0 || r.i("contentType") == I(c, "contentType"))
                        && (r.i("columnId") == 0 || IL(c, "columnIds").contains(r.i("columnId")))
                        && (r.i("contentTypeId") == 0 || r.i("contentTypeId") == I(c, "contentTypeId"))
                        && IL(c, "labelIds").containsAll(labels) && S(c, "title").contains(r.s("title"));
            });
            l.sort(Comparator.comparingLong((JsonObject a) -> L(a, "applyTime")).reversed());
            return page(r, l.stream().map(this::auditJson).collect(Collectors.toList()));
        });
        m.put("contentauditrecord", r -> {
            JsonObject au, c;
            if (r.i("auditId") != 0) { au = db.t("audits").need(r.i("auditId")); c = content(I(au, "contentId")); }
            else {
                c = content(r.i("contentId"));
                au = db.t("audits").where(a -> I(a, "contentId") == I(c, "contentId")).stream().reduce((x, y) -> y).orElse(null);
            }
            return ok(auditDetail(r, au, c));
        });
        m.put("auditcontent", r -> {
            JsonObject au = db.t("audits").need(r.i("auditId"));
            if (I(au, "areaId") != I(r.u, "areaId") || I(au, "status") != 1) throw fail("该文稿不在待审状态");
            JsonObject c = content(I(au, "contentId"));
            if (r.p.has("columnIds")) c.add("columnIds", el(r.ints("columnIds")));
            if (r.p.has("labelIds") && !r.p.get("labelIds").isJsonNull()) c.add("labelIds", el(r.ints("labelIds")));
            if (r.i("contentTypeId") != 0) c.addProperty("contentTypeId", r.i("contentTypeId"));
            int st = r.i("status") == 3 ? 3 : 2, at = areaType(I(au, "areaId"));
            au.addProperty("status", st);
            au.addProperty("approveUserId", r.uid());
            au.addProperty("approveTime", now());
            au.addProperty("remark", r.s("remark"));
            record(c, I(au, "areaId"), st, r.s("remark"), r.u);
            if (I(au, "level") == 0) {
                c.addProperty("auditStatus", st);
                if (st == 2) { c.addProperty("publishTime", now()); addScore(I(c, "authorId"), points("contentPassed"), 1, "文稿审核通过：" + S(c, "title"), I(c, "contentId")); }
            } else {
                c.addProperty("adoptStatus", st == 2 ? (at <= 2 ? 3 : 2) : (at <= 2 ? 5 : 4));
                if (st == 2) addScore(I(c, "authorId"), points("contentAdopted"), 1, "文稿被" + areaName(I(au, "areaId")) + "采纳：" + S(c, "title"), I(c, "contentId"));
            }
            if (st == 2 && (r.i("status") == 4 || (I(au, "level") == 0 && B(c, "wantReport"))) && parentOf(I(au, "areaId")) != 0) reportUp(au, r.u);
            return okMsg("审核完成", null);
        });
        m.put("upreported", r -> {
            JsonObject au = db.t("audits").need(r.i("auditId"));
            if (I(au, "areaId") != I(r.u, "areaId") || I(au, "status") != 2) throw fail("审核通过后才能上报");
            reportUp(au, r.u);
            return okMsg("上报成功", null);
        });
        m.put("removearticle", r -> {
            JsonObject au = db.t("audits").need(r.i("auditId"));
            if (I(au, "areaId") != I(r.u, "areaId")) throw fail("无权操作");
            db.t("audits").del(I(au, "auditId"));
            return okMsg("已移除", null);
        });
        m.put("deletearticle", r -> {
            JsonObject c = content(r.i("contentId"));
            if (I(c, "authorId") != r.uid() && !subtree(I(r.u, "areaId")).contains(reviewArea(I(c, "areaId")))) throw fail("无权删除");
            db.t("contents").del(I(c, "contentId"));
            db.t("audits").where(a -> I(a, "contentId") == I(c, "contentId")).forEach(a -> db.t("audits").del(I(a, "auditId")));
            return okMsg("删除成功", null);
        });

        // ---------------------------------------------------------------- uploads and video
        m.put("fileupload", r -> {
            Object[] f = multipartFile(r);
            String name = ((String) f[0]).replaceAll("[/\\\\]", "_");
            JsonObject row = db.t("files").add(o("name", name, "userId", r.uid(), "size", ((byte[]) f[1]).length, "time", now()));
            int id = I(row, "fileId");
            db.fileData.put(id, (byte[]) f[1]);
            row.addProperty("url", r.base + "/files/" + id + "/" + StubServer.enc(name));
            return okMsg("上传成功", List.of(o("fileId", id, "url", S(row, "url"))));
        });
        m.put("getststoken", r -> {
            String suffix = r.s("suffix").replaceAll("[^A-Za-z0-9]", "");
            return ok(o("accessKeyId", "STS.stub" + r.uid(), "accessKeySecret", UUID.randomUUID().toString(), "securityToken", UUID.randomUUID().toString(),
                    "expiration", java.time.Instant.ofEpochMilli(now() + 3600_000).toString(), "endpoint", db.ossEndpoint, "bucketName", "oss",
                    "domain", r.base + "/oss", "ossPath", "video/" + UUID.randomUUID().toString().replace("-", "") + (suffix.isEmpty() ? "" : "." + suffix)));
        });
        m.put("vediolength", r -> ok(o("videoShootingTimeLimit", I(db.settings, "videoShootingTimeLimit"))));
    }
}
