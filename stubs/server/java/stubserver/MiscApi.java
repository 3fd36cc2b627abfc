package stubserver;

import com.google.gson.*;
import java.util.*;
import java.util.stream.Collectors;

/** Backend stand-in: training records, needs, jobs (own envelope), notices and WeChat groups. */
class MiscApi extends Base {
    MiscApi(Db db) { super(db); }

    List<JsonObject> pics(JsonObject o) {
        return IL(o, "picList").stream().map(id -> db.t("files").get(id)).filter(Objects::nonNull)
                .map(f -> o("fileId", I(f, "fileId"), "url", S(f, "url"))).collect(Collectors.toList());
    }
    boolean canEdit(Req r, JsonObject row) {
        return I(row, "userId") == r.uid() || (isAdmin(r.u) && subtree(I(r.u, "areaId")).contains(I(row, "areaId")));
    }
    List<JsonObject> sorted(List<JsonObject> l, String timeKey) {
        l.sort(Comparator.comparingLong((JsonObject x) -> L(x, timeKey)).reversed());
        return l;
    }

    JsonObject trainJson(Req r, JsonObject t) {
        return o("trainId", I(t, "trainId"), "trainName", S(t, "trainName"), "address", S(t, "address"), "master", S(t, "master"),
                "userCount", I(t, "userCount"), "time", day(L(t, "time")), "name", userName(I(t, "userId")), "userId", I(t, "userId"),
                "areaName", areaName(I(t, "areaId")), "updateRole", canEdit(r, t) ? 1 : 0);
    }

    JsonObject needJson(JsonObject n) {
        JsonObject u = user(I(n, "userId"));
        List<JsonObject> labels = IL(n, "labelIds").stream().map(i -> db.t("labels").get(i)).filter(Objects::nonNull).collect(Collectors.toList());
        return o("needId", I(n, "needId"), "needContent", S(n, "needContent"), "addTime", fmt(L(n, "addTime")),
                "contentTypeName", S(db.t("contentTypes").get(I(n, "contentTypeId")), "zyContentTypeName"),
                "labelList", labels.stream().map(l -> o("lableId", I(l, "zyContentLabelId"), "lableName", S(l, "zyContentLabelName"))).collect(Collectors.toList()),
                "labelStrList", labels.stream().map(l -> S(l, "zyContentLabelName")).collect(Collectors.toList()),
                "addUserName", S(u, "name"), "addUserAreaName", areaName(I(n, "areaId")), "deptName", deptName(I(n, "deptId")),
                "gender", I(u, "gender"), "logoUrl", S(u, "logoUrl"));
    }

    JsonObject groupJson(Req r, JsonObject g) {
        return o("groupId", I(g, "groupId"), "groupName", S(g, "groupName"), "groupType", I(g, "groupType"), "owner", S(g, "owner"),
                "admin1", S(g, "admin1"), "admin2", S(g, "admin2"), "creator", userName(I(g, "creatorId")), "createTime", fmt(L(g, "createTime")),
                "totalUserCount", I(g, "totalUserCount"), "totalHomeCount", I(g, "totalHomeCount"), "picList", pics(g),
                "editAble", canEdit(r, g), "userId", I(g, "userId"), "areaId", I(g, "areaId"), "areaName", areaName(I(g, "areaId")),
                "homeCountInc", 0, "userCountInc", 0);
    }

    JsonObject log(Req r, JsonObject g, int homeChange, int userChange) {
        return db.t("groupLogs").add(o("groupId", I(g, "groupId"), "userId", r.uid(), "userName", S(r.u, "name"), "time", now(),
                "groupName", S(g, "groupName"), "groupType", I(g, "groupType"), "owner", S(g, "owner"), "admin1", S(g, "admin1"),
                "admin2", S(g, "admin2"), "homeCountChange", homeChange, "userCountChange", userChange));
    }

    /** Applies the group form; 613 when more households than members are entered. */
    void fillGroup(Req r, JsonObject g) {
        if (r.s("groupName").trim().isEmpty()) throw fail("请输入群名称");
        int users = r.i("totalUserCount"), homes = r.has("totalHomeCount") ? r.i("totalHomeCount") : I(g, "totalHomeCount");
        if (homes > users) throw new Fail("613", "覆盖户数不能大于入群人数");
        for (String k : new String[]{"groupName", "owner", "admin1", "admin2"}) g.addProperty(k, r.s(k));
        g.addProperty("totalUserCount", users);
        g.addProperty("totalHomeCount", homes);
        if (r.i("groupType") != 0) g.addProperty("groupType", r.i("groupType"));
        if (r.p.has("picList")) g.add("picList", el(r.ints("picList")));
    }

    JsonObject group(Req r, boolean edit) {
        JsonObject g = db.t("groups").need(r.i("groupId"));
        if (edit && !canEdit(r, g)) throw fail("无权操作该群");
        return g;
    }

    @Override
    void register(Map<String, H> m) {
        // ---------------------------------------------------------------- training
        m.put("gettrainrecordlist", r -> {
            Set<Integer> s = subtree(I(r.u, "areaId"));
            return page(r, sorted(db.t("trainings").where(t -> s.contains(I(t, "areaId")) && S(t, "trainName").contains(r.s("name"))), "time")
                    .stream().map(t -> trainJson(r, t)).collect(Collectors.toList()));
        });
        m.put("gettrainrecordinfo", r -> {
            JsonObject t = db.t("trainings").need(r.i("trainId")), j = trainJson(r, t);
            j.addProperty("time", String.valueOf(L(t, "time")));
            j.addProperty("addTime", String.valueOf(L(t, "addTime")));
            j.add("picList", el(pics(t)));
            return ok(j);
        });
        m.put("trainsave", r -> {
            if (r.s("trainName").trim().isEmpty()) throw fail("请输入培训名称");
            JsonObject t = r.i("trainId") != 0 ? db.t("trainings").need(r.i("trainId"))
                    : db.t("trainings").add(o("userId", r.uid(), "areaId", I(r.u, "areaId"), "addTime", now()));
            if (!canEdit(r, t)) throw fail("无权修改");
            for (String k : new String[]{"trainName", "address", "master"}) t.addProperty(k, r.s(k));
            t.addProperty("userCount", r.i("userCount"));
            t.addProperty("time", parseTime(r.s("time")));
            t.add("picList", el(r.ints("picList")));
            return okMsg("保存成功", I(t, "trainId"));
        });
        m.put("deltrainrecord", r -> {
            JsonObject t = db.t("trainings").need(r.i("trainId"));
            if (!canEdit(r, t)) throw fail("无权删除");
            db.t("trainings").del(I(t, "trainId"));
            return okMsg("删除成功", null);
        });

        // ---------------------------------------------------------------- needs
        m.put("saveneed", r -> {
            if (r.s("needContent").trim().isEmpty()) throw fail("请输入需求内容");
            db.t("needs").add(o("needContent", r.s("needContent"), "contentTypeId", r.i("contentTypeId"), "labelIds", r.ints("labelList"),
                    "userId", r.uid(), "areaId", I(r.u, "areaId"), "deptId", I(r.u, "deptId"), "addTime", now()));
            return okMsg("提交成功", null);
        });
        m.put("getneedlist", r -> page(r, sorted(db.t("needs").where(n -> I(n, "userId") == r.uid()), "addTime").stream().map(this::needJson).collect(Collectors.toList())));
        m.put("getneedspecaillist", r -> {
            Set<Integer> s = subtree(I(r.u, "areaId"));
            return page(r, sorted(db.t("needs").where(n -> s.contains(I(n, "areaId"))), "addTime").stream().map(this::needJson).collect(Collectors.toList()));
        });
        m.put("getneeddetail", r -> ok(needJson(db.t("needs").need(r.i("needId")))));
        m.put("deletenedd", r -> {
            JsonObject n = db.t("needs").need(r.i("needId"));
            if (I(n, "userId") != r.uid()) throw fail("只能删除自己的需求");
            db.t("needs").del(I(n, "needId"));
            return okMsg("删除成功", null);
        });

        // ---------------------------------------------------------------- jobs
        m.put("getjoblist", r -> {
            String kw = r.s("keyWord");
            return page(r, db.t("jobs").where(j -> (r.s("jobType").isEmpty() || r.s("jobType").equals(S(j, "jobType")))
                    && (S(j, "jobName").contains(kw) || S(j, "company").contains(kw))));
        });
        m.put("getjobdetail", r -> ok(db.t("jobs").need(r.i("jobId"))));
        m.put("deletejob", r -> {
            if (!isAdmin(r.u)) throw fail("无权删除");
            db.t("jobs").del(I(db.t("jobs").need(r.i("jobId")), "jobId"));
            return okMsg("删除成功", null);
        });

        // ---------------------------------------------------------------- notices
        m.put("get_tongzhigonggao_list", r -> {
            Set<Integer> read = db.t("noticeReads").where(x -> I(x, "userId") == r.uid()).stream().map(x -> I(x, "noticeId")).collect(Collectors.toSet());
            List<JsonObject> l = db.t("notices").where(n -> S(n, "title").contains(r.s("title")));
            l.sort(Comparator.comparing((JsonObject n) -> S(n, "addTime")).reversed());
            return page(r, l.stream().map(n -> {
                JsonObject x = n.deepCopy();
                x.addProperty("readStatus", read.contains(I(n, "noticeId")) ? 1 : 0);
                return x;
            }).collect(Collectors.toList()));
        });
        m.put("get_tongzhigonggao_detail", r -> {
            JsonObject n = db.t("notices").need(r.i("noticeId")), x = n.deepCopy();
            if (db.t("noticeReads").where(y -> I(y, "userId") == r.uid() && I(y, "noticeId") == I(n, "noticeId")).isEmpty())
                db.t("noticeReads").add(o("userId", r.uid(), "noticeId", I(n, "noticeId"), "time", now()));
            x.addProperty("attachment", Arrays.stream(S(n, "attachment").split(",")).filter(s -> !s.isEmpty()).map(s -> abs(r, s)).collect(Collectors.joining(",")));
            return ok(x);
        });

        // ---------------------------------------------------------------- WeChat groups
        m.put("createwechatgroup", r -> {
            JsonObject g = new JsonObject();
            fillGroup(r, g);
            g.addProperty("userId", r.uid());
            g.addProperty("creatorId", r.uid());
            g.addProperty("areaId", I(r.u, "areaId"));
            g.addProperty("createTime", now());
            if (I(g, "groupType") == 0) g.addProperty("groupType", 1);
            db.t("groups").add(g);
            log(r, g, I(g, "totalHomeCount"), I(g, "totalUserCount"));
            return okMsg("创建成功", I(g, "groupId"));
        });
        m.put("changewechatgroup", r -> {
            JsonObject g = group(r, true);
            int h = I(g, "totalHomeCount"), u = I(g, "totalUserCount");
            fillGroup(r, g);
            log(r, g, I(g, "totalHomeCount") - h, I(g, "totalUserCount") - u);
            return okMsg("修改成功", null);
        });
        m.put("changewechatgrouptpe", r -> {
            JsonObject g = group(r, true);
            if (r.i("groupType") != 1 && r.i("groupType") != 3) throw fail("请选择群类型");
            g.addProperty("groupType", r.i("groupType"));
            log(r, g, 0, 0).addProperty("typeChange", true);
            return okMsg("修改成功", null);
        });
        m.put("deletegroup", r -> {
            JsonObject g = group(r, true);
            db.t("groups").del(I(g, "groupId"));
            return okMsg("删除成功", null);
        });
        m.put("getwechatgrouplist", r -> {
            Set<Integer> s = subtree(areaOr(r, "areaId"));
            return page(r, db.t("groups").where(g -> s.contains(I(g, "areaId")) && (r.s("groupType").isEmpty() || r.i("groupType") == I(g, "groupType"))
                    && (S(g, "groupName").contains(r.s("keyword")) || userName(I(g, "creatorId")).contains(r.s("keyword"))))  // name or submitter
                    .stream().map(g -> groupJson(r, g)).collect(Collectors.toList()));
        });
        m.put("getwechatgroupdetail", r -> ok(groupJson(r, group(r, false))));
        m.put("getgrouplistbyarea", r -> {
            Set<Integer> s = subtree(areaOr(r, "areaId"));
            int type = r.i("groupType");
            return page(r, db.t("groups").where(g -> s.contains(I(g, "areaId")) && I(g, "groupType") != 2 && (type == 0 || type == I(g, "groupType")))
                    .stream().map(g -> groupJson(r, g)).collect(Collectors.toList()));
        });
        m.put("getgroupdetail", r -> {
            JsonObject g = group(r, false), j = groupJson(r, g);
            List<JsonObject> logs = sorted(db.t("groupLogs").where(l -> I(l, "groupId") == I(g, "groupId") && B(l, "typeChange")), "time");  // the type-change log
            j.add("changeLogs", el(logs.stream().map(l -> {
                JsonObject x = l.deepCopy();
                x.addProperty("addTime", fmt(L(l, "time")));
                return x;
            }).collect(Collectors.toList())));
            return ok(j);
        });
        m.put("getchatpersonlist", r -> {
            JsonObject g = group(r, false);
            String k = r.s("searchKey");
            return page(r, db.t("users").where(u -> I(u, "areaId") == I(g, "areaId") && I(u, "auditStatus") == 1 && I(u, "status") == 1
                    && (S(u, "name").contains(k) || S(u, "mobile").contains(k)))
                    .stream().map(u -> copy(u, "userId", "name", "mobile", "gender")).collect(Collectors.toList()));
        });
        m.put("salegroup", r -> {
            JsonObject g = group(r, true), u = db.t("users").need(r.i("groupUserId"));
            g.addProperty("userId", I(u, "userId"));
            g.addProperty("owner", S(u, "name"));
            log(r, g, 0, 0);
            return okMsg("群主已转让", null);
        });
    }
}
