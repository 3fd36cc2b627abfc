package stubserver;

import com.google.gson.*;
import java.util.*;
import java.util.stream.Collectors;

/**
 * Backend stand-in: information (舆情) reports and their handling, and daily reports.
 * A report is addressed to the reporter's parent area as a task (auditId); the handling area can
 * report it further up (new task), handle it, mark it valid, return it to the reporter, or copy it to
 * units (one reply task per unit). Every action is an item on its task; the reporter may add to a
 * returned item, which reopens the task. Daily reports are reports with the daily flag, handled the
 * same way; they are listed one row per area and day, and a day's bundle shows each handling action
 * as an audit record.
 */
class OpinionApi extends Base {
    OpinionApi(Db db) { super(db); }

    JsonObject op(int id) { return db.t("opinions").need(id); }
    boolean author(Req r, JsonObject op) { return I(op, "authorId") == r.uid(); }
    List<JsonObject> tasks(JsonObject op) { return db.t("tasks").where(t -> I(t, "consensusId") == I(op, "consensusId")); }
    /** A task the caller handles: area tasks of the caller's area, unit tasks of the caller's unit. */
    boolean mine(Req r, JsonObject t) {
        return I(t, "deptId") == 0 ? I(t, "areaId") == I(r.u, "areaId") : I(t, "deptId") == I(r.u, "deptId");
    }
    JsonObject actionable(Req r, JsonObject op, int auditId) {
        JsonObject t = db.t("tasks").get(auditId);
        if (t != null && I(t, "consensusId") == I(op, "consensusId") && I(t, "status") == 1 && mine(r, t)) return t;
        return tasks(op).stream().filter(x -> I(x, "status") == 1 && mine(r, x)).findFirst().orElse(null);
    }
    int handleArea(int a) { return parentOf(a) != 0 ? parentOf(a) : a; }

    String taskStatus(JsonObject t) {
        String who = I(t, "deptId") != 0 ? deptName(I(t, "deptId")) : areaName(I(t, "areaId"));
        switch (I(t, "status")) {
            case 1: return "待" + who + (I(t, "recordType") == 2 ? "回复" : "处理");
            case 2: return who + (I(t, "recordType") == 2 ? "已回复" : "已处理");
            case 3: return who + "已驳回";
            default: return who + "已上报";
        }
    }
    String opStatus(JsonObject op) {
        if (I(op, "consensusStatus") == 1) return "已处理";
        List<JsonObject> ts = tasks(op);
        return ts.stream().filter(t -> I(t, "status") == 1).map(this::taskStatus).findFirst()
                .orElse(ts.isEmpty() ? "已上报" : taskStatus(ts.get(ts.size() - 1)));
    }

    JsonObject newTask(JsonObject op, int area, int dept, int recordType) {
        return db.t("tasks").add(o("consensusId", I(op, "consensusId"), "areaId", area, "deptId", dept, "recordType", recordType, "status", 1, "addTime", now()));
    }

    void fill(JsonObject op, Req r) {
        for (String k : new String[]{"title", "content", "url", "attachment", "reportTitle"}) if (r.p.has(k)) op.addProperty(k, r.s(k));
        for (String k : new String[]{"level", "sort", "sourceCategory"}) if (r.has(k)) op.addProperty(k, r.i(k));
        if (S(op, "title").trim().isEmpty() && !B(op, "daily")) throw fail("请输入标题");
    }

    JsonObject create(Req r, boolean daily) {
        JsonObject op = db.t("opinions").add(o("authorId", r.uid(), "areaId", I(r.u, "areaId"), "deptId", I(r.u, "deptId"), "addTime", now(),
                "consensusStatus", 0, "isValid", 0, "daily", daily, "level", 1));
        fill(op, r);
        newTask(op, handleArea(I(r.u, "areaId")), 0, 1);
        if (!daily) addScore(r.uid(), points("opinionReported"), 2, "上报信息：" + S(op, "title"), I(op, "consensusId"));
        return okMsg("提交成功", I(op, "consensusId"));
    }

    JsonObject update(Req r) {
        JsonObject op = op(r.i("consensusId"));
        if (!author(r, op)) throw fail("只能修改自己上报的信息");
        if (I(op, "consensusStatus") != 0) throw fail("已处理的信息不能修改");
        fill(op, r);
        return okMsg("修改成功", null);
    }

    JsonObject delete(Req r) {
        JsonObject op = op(r.i("consensusId"));
        if (author(r, op)) {
            tasks(op).forEach(t -> db.t("tasks").del(I(t, "auditId")));
            db.t("opinions").del(I(op, "consensusId"));
            return okMsg("删除成功", null);
        }
        JsonObject t = db.t("tasks").get(r.i("auditId"));
        if (t == null || I(t, "consensusId") != I(op, "consensusId") || !mine(r, t)) throw fail("无权删除");
        db.t("tasks").del(I(t, "auditId"));
        return okMsg("删除成功", null);
    }

    JsonObject itemJson(Req r, JsonObject it, JsonObject t, JsonObject op) {
        return o("itemId", I(it, "itemId"), "recordId", I(t, "auditId"), "name", userName(I(it, "userId")), "approveUserName", userName(I(it, "userId")),
                "remark", S(it, "remark"), "approveTime", fmt(L(it, "time")), "files", S(it, "files"), "status", I(it, "status"),
                "approveDeptId", I(t, "deptId"), "canAppend", I(it, "status") == 4 && I(t, "status") == 3 && !B(t, "reopened") && author(r, op),
                "appendInfos", it.has("appends") ? it.getAsJsonArray("appends") : new JsonArray(),
                "appendContent", "", "appendFiles", "", "appendTime", "", "appendUserName", "", "result", "");
    }

    JsonObject taskJson(Req r, JsonObject t, JsonObject op) {
        List<JsonObject> its = db.t("items").where(i -> I(i, "recordId") == I(t, "auditId"));
        JsonObject last = its.isEmpty() ? null : its.get(its.size() - 1);
        int a = I(t, "areaId"), d = I(t, "deptId");
        boolean cityAdmin = isAdmin(r.u) && areaType(I(r.u, "areaId")) == 2;
        return o("auditId", I(t, "auditId"), "recordType", I(t, "recordType"), "status", I(t, "status"), "auditStatus", I(t, "status"),
                "areaType", areaType(a), "areaName", areaName(a), "deptName", deptName(d), "targetId", I(op, "consensusId"),
                "showTitle", taskStatus(t), "auditName", last == null ? "" : userName(I(last, "userId")),
                "auditorUser", last == null ? "" : userName(I(last, "userId")), "approveTime", last == null ? "" : fmt(L(last, "time")),
                "remark", last == null ? "" : S(last, "remark"), "score", S(t, "score").isEmpty() ? null : S(t, "score"),
                "btnScore", cityAdmin && I(t, "status") != 1 && I(t, "handlerId") != 0 ? 1 : 0, "adoptStatus", 0, "appendUserName", "",
                "handleType", 0, "isDailyReport", 0, "isReported", I(t, "status") == 4 ? 1 : 0, "scoreHandleUserId", I(t, "scoreUserId"),
                "scoreRemark", "", "topTitle", "", "itemInfos", its.stream().map(i -> itemJson(r, i, t, op)).collect(Collectors.toList()));
    }

    JsonObject detail(Req r, JsonObject op, int auditId) {
        JsonObject t = actionable(r, op, auditId);
        boolean open = I(op, "consensusStatus") == 0;
        JsonObject btn = o("btnReport", 0, "btnHandle", 0, "btnReturn", 0, "btnHandover", 0, "btnFinish", 0, "btnReply", 0,
                "btnHandleFinishReply", 0, "btnHandleFinishHandle", 0, "btnHandleFinishSend", 0, "btnScore", 0, "btnShowAppend", 0);
        if (t != null) {
            boolean area = I(t, "deptId") == 0;
            for (String k : area ? new String[]{"btnHandle", "btnReturn", "btnHandover", "btnFinish"} : new String[]{"btnReply"}) btn.addProperty(k, 1);
            if (area && parentOf(I(t, "areaId")) != 0) btn.addProperty("btnReport", 1);
            btn.addProperty("btnHandleFinishReply", 1);
            btn.addProperty("btnHandleFinishHandle", 1);
        }
        int a = I(op, "areaId");
        JsonObject sc = db.t("sourceCategories").get(I(op, "sourceCategory"));
        return o("consensusId", String.valueOf(I(op, "consensusId")), "title", S(op, "title"), "content", S(op, "content"),
                "addTime", fmt(L(op, "addTime")), "authorName", userName(I(op, "authorId")), "authorId", I(op, "authorId"),
                "areaName", areaName(a), "areaNames", areaNames(a), "deptName", deptName(I(op, "deptId")), "level", I(op, "level"),
                "status", I(op, "consensusStatus"), "consensusStatus", I(op, "consensusStatus"), "isValid", I(op, "isValid"),
                "url", S(op, "url"), "attachment", S(op, "attachment"), "sort", I(op, "sort"), "sortName", S(db.t("opinionSorts").get(I(op, "sort")), "sname"),
                "sourceCategory", I(op, "sourceCategory"), "sourceCategoryName", S(sc, "sourceCategoryName"), "reportTitle", S(op, "reportTitle"),
                "reportStatus", open ? 0 : 1, "reportStatusName", opStatus(op), "examineAble", !(t != null || (author(r, op) && open)),
                "auditId", t == null ? 0 : I(t, "auditId"), "consensusAuditBtnModel", btn,
                "auditList", tasks(op).stream().map(x -> taskJson(r, x, op)).collect(Collectors.toList()),
                "handleFinishSendList", list(op, "sendList"), "handleFinishReplyList", list(op, "replyList"), "handleFinishHandleList", list(op, "handleList"));
    }
    static JsonArray list(JsonObject o, String k) { return o.has(k) ? o.getAsJsonArray(k) : new JsonArray(); }

    JsonObject handleRecord(Req r, JsonObject op, String content, String files, int type) {
        int a = I(r.u, "areaId"), d = I(r.u, "deptId");
        return o("id", String.valueOf(now()), "type", type, "consensusId", String.valueOf(I(op, "consensusId")), "handleContent", content, "attachment", files,
                "handleAreaId", String.valueOf(a), "handleDeptId", String.valueOf(d), "handleUserId", String.valueOf(r.uid()),
                "handleAreaName", areaName(a), "handleDeptName", deptName(d), "handleUserName", S(r.u, "name"), "handleTime", fmt(now()));
    }
    static void push(JsonObject o, String k, JsonObject v) { if (!o.has(k)) o.add(k, new JsonArray()); o.getAsJsonArray(k).add(v); }

    JsonObject listItem(JsonObject op) {
        int a = I(op, "areaId");
        long t = L(op, "addTime");
        return o("consensusId", I(op, "consensusId"), "auditId", 0, "title", S(op, "title"), "level", I(op, "level"),
                "levelName", I(op, "level") == 2 ? "非常紧急" : "一般紧急", "addTime", fmt(t), "content", S(op, "content"),
                "attachment", S(op, "attachment"), "consensusStatus", I(op, "consensusStatus"), "reportStatus", I(op, "consensusStatus"),
                "reportStatusName", opStatus(op), "consensusStatusName", I(op, "consensusStatus") == 1 ? "已处理" : "未处理", "disposeStatus", I(op, "consensusStatus"),
                "authorName", userName(I(op, "authorId")), "areaId", String.valueOf(a), "areaName", areaName(a), "areaNames", areaNames(a),
                "deptName", deptName(I(op, "deptId")), "reportTitle", S(op, "reportTitle"), "addTimeGroup", day(t).replace("-", ""), "auditList", List.of());
    }

    /**
     * A day bundle's audit trail: one record per handling action (auditId is the action's itemId, which
     * 补充 names; a return shows as status 3 with its supplements), then one per task still open.
     */
    List<JsonObject> dailyAudits(List<JsonObject> ops) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject op : ops) for (JsonObject t : tasks(op)) {
            int a = I(t, "areaId");
            String who = I(t, "deptId") != 0 ? deptName(I(t, "deptId")) : areaName(a);
            for (JsonObject it : db.t("items").where(i -> I(i, "recordId") == I(t, "auditId"))) {
                int type = I(it, "status"), status = type == 4 ? 3 : type == 2 ? 4 : 2;
                String did = type == 4 ? "已驳回" : type == 2 ? "已上报" : I(t, "recordType") == 2 ? "已回复" : "已处理";
                JsonArray appends = new JsonArray();
                for (JsonElement e : list(it, "appends")) {
                    JsonObject x = e.getAsJsonObject();
                    appends.add(o("recordId", I(it, "itemId"), "appendUserName", S(x, "name"), "appendTime", S(x, "addTime"),
                            "appendContent", S(x, "content"), "appendFiles", S(x, "files"), "canAppend", false));
                }
                l.add(o("auditId", I(it, "itemId"), "status", status, "auditStatus", status, "recordType", I(t, "recordType"), "areaType", areaType(a),
                        "areaName", areaName(a), "showTitle", S(op, "title") + "：" + who + did, "auditName", userName(I(it, "userId")),
                        "remark", S(it, "remark"), "approveTime", fmt(L(it, "time")), "targetId", String.valueOf(I(op, "consensusId")),
                        "time", L(it, "time"), "itemInfos", appends));
            }
            if (I(t, "status") == 1) l.add(o("auditId", 0, "status", 1, "auditStatus", 1, "recordType", I(t, "recordType"), "areaType", areaType(a),
                    "areaName", areaName(a), "showTitle", S(op, "title") + "：" + taskStatus(t), "targetId", String.valueOf(I(op, "consensusId")),
                    "time", L(t, "addTime"), "itemInfos", new JsonArray()));
        }
        l.sort(Comparator.comparingLong(x -> L(x, "time")));
        return l;
    }

    static final Comparator<JsonObject> NEWEST = Comparator.comparingLong((JsonObject x) -> L(x, "addTime")).reversed();

    @Override
    void register(Map<String, H> m) {
        m.put("addpublic", r -> create(r, false));
        m.put("addpublic_day", r -> create(r, true));
        m.put("adddailypublic", r -> create(r, true));
        m.put("update_public", this::update);
        m.put("update_public_day", this::update);
        m.put("delete_public", this::delete);
        m.put("delete_public_day", this::delete);
        m.put("publiclist", r -> {
            List<JsonObject> l = db.t("opinions").where(op -> author(r, op) && !B(op, "daily")
                    && (r.s("consensusStatus").isEmpty() || r.i("consensusStatus") == I(op, "consensusStatus"))
                    && (r.s("level").isEmpty() || r.i("level") == I(op, "level"))
                    && (r.s("isValid").isEmpty() || r.i("isValid") == I(op, "isValid")) && S(op, "title").contains(r.s("title")));
            l.sort(NEWEST);
            return page(r, l.stream().map(this::listItem).collect(Collectors.toList()));
        });
        m.put("publicreviewlist", r -> {
            List<JsonObject> l = db.t("tasks").where(t -> {
                JsonObject op = db.t("opinions").get(I(t, "consensusId"));
                boolean done = I(t, "status") != 1;
                return op != null && mine(r, t) && (r.s("consensusStatus").isEmpty() || (r.i("consensusStatus") == 1) == done)
                        && (r.s("level").isEmpty() || r.i("level") == I(op, "level"))
                        && (r.s("isValid").isEmpty() || r.i("isValid") == I(op, "isValid")) && S(op, "title").contains(r.s("title"));
            });
            l.sort(NEWEST);
            return page(r, l.stream().map(t -> {
                JsonObject op = op(I(t, "consensusId")), x = listItem(op), j = taskJson(r, t, op);
                x.addProperty("auditId", I(t, "auditId"));
                x.addProperty("recordType", I(t, "recordType"));
                x.addProperty("consensusStatus", I(t, "status") == 1 ? 0 : 1);
                x.addProperty("reportStatus", I(t, "status") == 4 ? 2 : 0);
                x.addProperty("reportStatusName", taskStatus(t));
                x.addProperty("levelConfigColor", I(op, "level") == 2 ? "#FA4B5A" : "#FF943E");
                x.addProperty("auditName", S(j, "auditName"));
                x.addProperty("auditTime", S(j, "approveTime"));
                return x;
            }).collect(Collectors.toList()));
        });
        m.put("publicreviedetaillist", r -> ok(detail(r, op(r.i("consensusId")), r.i("auditId"))));
        m.put("publicreviedetaillist_day", r -> ok(detail(r, op(r.i("consensusId")), r.i("auditId"))));
        m.put("publicreport", r -> {
            JsonObject t = db.t("tasks").need(r.i("auditId")), op = op(I(t, "consensusId"));
            if (!mine(r, t) || I(t, "status") != 1) throw fail("该信息不在待处理状态");
            int type = r.i("type");
            if (r.i("sort") != 0) op.addProperty("sort", r.i("sort"));
            if (r.i("sourceCategory") != 0) op.addProperty("sourceCategory", r.i("sourceCategory"));
            switch (type) {
                case 2: {
                    int parent = parentOf(I(t, "areaId"));
                    if (parent == 0 || I(t, "deptId") != 0) throw fail("已是最高一级，无法上报");
                    t.addProperty("status", 4);
                    newTask(op, parent, 0, 1);
                    break;
                }
                case 1: case 8:
                    t.addProperty("status", 2);
                    op.addProperty("consensusStatus", 1);
                    if (type == 8) { op.addProperty("isValid", 1); addScore(I(op, "authorId"), points("opinionValid"), 2, "信息被认定有效：" + S(op, "title"), I(op, "consensusId")); }
                    addScore(r.uid(), points("opinionHandled"), 2, "处理信息：" + S(op, "title"), I(op, "consensusId"));
                    break;
                case 4:
                    t.addProperty("status", 3);
                    break;
                case 5: {
                    List<Integer> depts = r.ints("deptId");
                    if (depts.isEmpty()) throw fail("请选择抄告部门");
                    for (int d : depts) newTask(op, I(db.t("depts").need(d), "areaId"), d, 2);
                    push(op, "sendList", handleRecord(r, op, r.s("remark"), r.s("files"), 1));
                    break;
                }
                case 6:
                    t.addProperty("status", 2);
                    addScore(r.uid(), points("opinionHandled"), 2, "回复信息：" + S(op, "title"), I(op, "consensusId"));
                    break;
                default: throw fail("未知的处理方式");
            }
            t.addProperty("handlerId", r.uid());
            db.t("items").add(o("recordId", I(t, "auditId"), "userId", r.uid(), "status", type, "remark", r.s("remark"), "files", r.s("files"), "time", now()));
            return okMsg("处理成功", null);
        });
        m.put("publicreportsave", r -> {
            JsonObject op = op(r.i("consensusId"));
            if (!author(r, op) && tasks(op).stream().noneMatch(t -> mine(r, t))) throw fail("无权操作");
            if (r.i("sourceCategory") != 0) op.addProperty("sourceCategory", r.i("sourceCategory"));
            push(op, r.i("type") == 3 ? "handleList" : "replyList", handleRecord(r, op, r.s("handleContent"), r.s("attachment"), r.i("type")));
            return okMsg("提交成功", null);
        });
        m.put("addbohui_buchong", r -> {
            JsonObject it = db.t("items").need(r.i("itemId")), t = db.t("tasks").need(I(it, "recordId")), op = op(I(t, "consensusId"));
            if (!author(r, op) && !mine(r, t)) throw fail("无权补充");
            push(it, "appends", o("name", S(r.u, "name"), "addTime", fmt(now()), "content", r.s("appendContent"), "files", r.s("appendFiles")));
            if (I(t, "status") == 3 && !B(t, "reopened") && author(r, op)) {
                t.addProperty("reopened", true);
                newTask(op, I(t, "areaId"), I(t, "deptId"), I(t, "recordType"));
            }
            return okMsg("补充成功", null);
        });
        m.put("score", r -> {
            JsonObject t = db.t("tasks").need(r.i("recordId"));
            if (!S(t, "score").isEmpty()) throw fail("已评分");
            t.addProperty("score", r.s("score"));
            t.addProperty("scoreUserId", r.uid());
            addScore(I(t, "handlerId"), num(r.s("score")), 2, "信息处理获专家评分", I(t, "consensusId"));
            return ok(r.s("score"));
        });
        m.put("getscorelist", r -> ok(db.scoreOptions));
        m.put("getyuqingfenlei", r -> ok(db.t("opinionSorts").all()));
        m.put("getlaiyuanleibielist", r -> ok(db.t("sourceCategories").all()));
        m.put("get_yuqingxinxi_list_day", r -> {
            Set<Integer> s = subtree(I(r.u, "areaId"));
            List<JsonObject> l = db.t("opinions").where(op -> B(op, "daily") && s.contains(I(op, "areaId")));
            l.sort(NEWEST);
            Set<String> days = new HashSet<>();
            return page(r, l.stream().filter(op -> days.add(I(op, "areaId") + day(L(op, "addTime")))).map(this::listItem).collect(Collectors.toList()));
        });
        m.put("publicreviedetailribaolist", r -> {
            List<JsonObject> l = db.t("opinions").where(op -> B(op, "daily") && I(op, "areaId") == r.i("areaId")
                    && day(L(op, "addTime")).replace("-", "").equals(r.s("addTimeGroup")));
            l.sort(Comparator.comparingLong(x -> L(x, "addTime")));
            return ok(o("content", "", "auditList", dailyAudits(l), "consensusListModels", l.stream().map(op -> {
                JsonObject x = listItem(op);
                x.addProperty("level", String.valueOf(I(op, "level")));
                x.addProperty("sortName", S(db.t("opinionSorts").get(I(op, "sort")), "sname"));
                x.addProperty("url", StubServer.enc(S(op, "url")));
                x.addProperty("authorId", String.valueOf(I(op, "authorId")));
                x.remove("auditList");
                return x;
            }).collect(Collectors.toList())));
        });
    }
}
