/*
 * Answers statistics requests from stored records. register maps each request name to a handler,
 * and that handler reads the Db passed to the constructor, its only shared state. The handlers
 * pick the records in scope with a predicate built by scope, areaScope, deptScope or userScope.
 * scope checks its cases in order: a nonzero deptId wins, then an areaId that is a unit, then
 * currentArea, and only then the area's whole subtree. Period-based handlers pass the long[] from
 * period to the row builders, which keep only records whose time passes in. List handlers build
 * one JsonObject per child area, unit or user, then sort it in place by one field, highest first,
 * with rank or ranked before paging; getscoretotal_area keeps its own area's row first and ranks
 * the rows after it.
 */
package stubserver;

import com.google.gson.*;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Backend stand-in: statistics, all computed from the stored records for the period asked
 * (periodLabel): WeChat-group coverage, content and share counts, information counts and points.
 * A scope is an area with everything below it, only the area itself (currentArea=true), or a unit (deptId).
 */
class StatsApi extends Base {
    StatsApi(Db db) { super(db); }

    /** Rows whose areaId/deptId fall in the request's scope. */
    Predicate<JsonObject> scope(Req r, int area) {
        if (r.i("deptId") != 0) { int d = r.i("deptId"); return x -> I(x, "deptId") == d; }
        if (isUnit(area)) return deptScope(area);
        if (r.b("currentArea")) return x -> I(x, "areaId") == area;
        Set<Integer> s = subtree(area);
        return x -> s.contains(I(x, "areaId"));
    }
    /** CityDeptActivity sends a unit's id as areaId: then the unit itself and its sub-units are meant. */
    boolean isUnit(int id) { return area(id) == null && dept(id) != null; }
    Predicate<JsonObject> areaScope(int area) { Set<Integer> s = subtree(area); return x -> s.contains(I(x, "areaId")); }
    Predicate<JsonObject> deptScope(int dept) { return x -> I(x, "deptId") == dept; }
    Predicate<JsonObject> userScope(int user) { return x -> I(x, "userId") == user || I(x, "authorId") == user; }
    List<JsonObject> depts(int area) { return db.t("depts").where(d -> I(d, "areaId") == area); }
    List<JsonObject> rank(List<JsonObject> l, String k) { l.sort(Comparator.comparingDouble((JsonObject x) -> x.get(k).getAsDouble()).reversed()); return l; }

    // ---------------------------------------------------------------- WeChat coverage
    List<JsonObject> villages(int area) { return subtree(area).stream().map(this::area).filter(a -> I(a, "areaType") == 5).collect(Collectors.toList()); }
    List<JsonObject> villageGroups(int area) { Set<Integer> s = subtree(area); return db.t("groups").where(g -> s.contains(I(g, "areaId")) && I(g, "groupType") != 2); }
    static JsonObject rate(int sum, int total) { return o("sumCount", sum, "totalCount", total, "rate", total == 0 ? 0.0 : Math.min(1.0, (double) sum / total)); }
    /** Villages that have at least one group, of all villages. */
    JsonObject createStat(int area) {
        Set<Integer> with = villageGroups(area).stream().map(g -> I(g, "areaId")).collect(Collectors.toSet());
        List<JsonObject> v = villages(area);
        return rate((int) v.stream().filter(a -> with.contains(I(a, "areaId"))).count(), v.size());
    }
    /** Households in groups, of all households. */
    JsonObject joinStat(int area) {
        return rate(villageGroups(area).stream().mapToInt(g -> I(g, "totalHomeCount")).sum(), villages(area).stream().mapToInt(a -> I(a, "homeTotal")).sum());
    }
    JsonObject areaRow(int a) { return o("areaId", a, "areaName", areaName(a), "areaType", areaType(a)); }

    // ---------------------------------------------------------------- content and shares
    List<JsonObject> published(long[] p, Predicate<JsonObject> f) {
        return db.t("contents").where(c -> !B(c, "draft") && I(c, "auditStatus") == 2 && in(p, L(c, "publishTime")) && f.test(c));
    }
    List<JsonObject> shares(long[] p, Predicate<JsonObject> f) { return db.t("shares").where(s -> B(s, "done") && in(p, L(s, "time")) && f.test(s)); }
    List<JsonObject> reads(long[] p, Predicate<JsonObject> f) { return db.t("reads").where(s -> in(p, L(s, "time")) && f.test(s)); }

    /** Articles written in the scope, their shares and reads in the period. */
    JsonObject contentRow(long[] p, Predicate<JsonObject> f, int dataId, String name, int areaType, Integer groupArea) {
        Set<Integer> ids = db.t("contents").where(f).stream().map(c -> I(c, "contentId")).collect(Collectors.toSet());
        return o("dataId", dataId, "name", name, "areaType", areaType, "totalCount", published(p, f).size(),
                "shareCount", shares(p, s -> ids.contains(I(s, "contentId"))).size(), "totalReadCount", reads(p, s -> ids.contains(I(s, "contentId"))).size(),
                "massesGroupRate", groupArea == null ? 0.0 : joinStat(groupArea).get("rate").getAsDouble());
    }
    /** One article's spread in a scope: members, shares and reads by them. */
    JsonObject spreadRow(long[] p, int contentId, Predicate<JsonObject> f, int dataId, String name, int areaType) {
        int users = db.t("users").where(f).size();
        List<JsonObject> sh = shares(p, s -> I(s, "contentId") == contentId && f.test(s));
        long sharers = sh.stream().map(s -> I(s, "userId")).distinct().count();
        return o("dataId", dataId, "name", name, "areaType", areaType, "totalCount", users, "shareCount", sh.size(),
                "totalReadCount", reads(p, s -> I(s, "contentId") == contentId && f.test(s)).size(), "massesGroupRate", users == 0 ? 0.0 : (double) sharers / users);
    }
    /** Shares made by people in the scope, featured articles apart from the others. */
    JsonObject shareRow(long[] p, Predicate<JsonObject> f, int dataId, String name, int areaType) {
        List<JsonObject> sh = shares(p, f);
        int ch = (int) sh.stream().filter(s -> I(db.t("contents").get(I(s, "contentId")), "choiceness") == 1).count();
        return o("dataId", dataId, "name", name, "areaType", areaType, "choicenessShare", ch, "otherShare", sh.size() - ch, "totalShare", sh.size(), "areaPaths", path(dataId));
    }
    List<JsonObject> articles(Req r, long[] p, Predicate<JsonObject> f) {
        List<JsonObject> l = published(p, f);
        l.sort(r.b("onlyNew") ? Comparator.comparingLong((JsonObject c) -> L(c, "publishTime")).reversed() : Comparator.comparingInt((JsonObject c) -> I(c, "shareCount")).reversed());
        return l.stream().map(c -> copy(c, "contentId", "title", "readCount", "shareCount", "areaId", "authorId", "choiceness")).collect(Collectors.toList());
    }

    // ---------------------------------------------------------------- information reports and points
    JsonObject lyricRow(long[] p, Predicate<JsonObject> f, int id, String name, int type) {
        List<JsonObject> l = db.t("opinions").where(op -> !B(op, "daily") && in(p, L(op, "addTime")) && f.test(op));
        return o("itemId", id, "itemName", name, "type", type, "consensusCount", l.size(), "disposeCount", l.stream().filter(op -> I(op, "consensusStatus") == 1).count());
    }
    /** staticsType 1 all points, 2 information points, 3 article points. */
    int points(Req r, long[] p, Predicate<JsonObject> f) {
        int t = r.i("staticsType") == 2 ? 2 : r.i("staticsType") == 3 ? 1 : 0;
        return db.t("scores").where(s -> in(p, L(s, "time")) && (t == 0 || I(s, "scoreType") == t) && f.test(s)).stream().mapToInt(s -> I(s, "score")).sum();
    }
    JsonObject pointRow(int areaId, String areaName, int areaType, int deptId, String deptName, int score) {
        return o("areaId", String.valueOf(areaId), "areaName", areaName, "areaType", areaType, "deptId", String.valueOf(deptId), "deptName", deptName,
                "score", score, "rank", 0, "userName", "", "userId", 0, "averageClassicScore", 0, "averageTotalScore", 0, "averagefingertipScore", 0);
    }
    static List<JsonObject> ranked(List<JsonObject> l) {
        l.sort(Comparator.comparingInt((JsonObject x) -> I(x, "score")).reversed());
        for (int i = 0; i < l.size(); i++) l.get(i).addProperty("rank", i + 1);
        return l;
    }

    @Override
    void register(Map<String, H> m) {
        m.put("getstatisticsbyarea", r -> {
            int a = areaOr(r, "areaId");
            JsonObject d = areaRow(a);
            d.addProperty("lastStatisticsTime", fmt(now()));
            d.add("areaPaths", el(path(a)));
            d.add("createGroupStatistics", createStat(a));
            d.add("joinGroupStatistics", joinStat(a));
            return ok(d);
        });
        m.put("getstatisticstotalcountlist", r -> page(r, rank(children(areaOr(r, "areaId")).stream().map(c -> {
            int a = I(c, "areaId");
            List<JsonObject> g = villageGroups(a);
            JsonObject x = areaRow(a);
            x.addProperty("totalGroupCount", g.size());
            x.addProperty("totalHomeCount", g.stream().mapToInt(y -> I(y, "totalHomeCount")).sum());
            x.addProperty("totalUserCount", g.stream().mapToInt(y -> I(y, "totalUserCount")).sum());
            x.addProperty("homeTotal", villages(a).stream().mapToInt(y -> I(y, "homeTotal")).sum());
            return x;
        }).collect(Collectors.toList()), "totalHomeCount")));
        m.put("getstatisticsratesubarealist", r -> page(r, rank(children(areaOr(r, "areaId")).stream().map(c -> {
            JsonObject x = areaRow(I(c, "areaId"));
            (r.i("statisticsType") == 2 ? joinStat(I(c, "areaId")) : createStat(I(c, "areaId"))).entrySet().forEach(e -> x.add(e.getKey(), e.getValue()));
            return x;
        }).collect(Collectors.toList()), "rate")));
        m.put("gettotalcountbyarea", r -> {
            int a = areaOr(r, "areaId");
            List<JsonObject> g = villageGroups(a);
            Set<Integer> ids = g.stream().map(x -> I(x, "groupId")).collect(Collectors.toSet());
            long today = parseTime(day(now()));
            List<JsonObject> logs = db.t("groupLogs").where(l -> ids.contains(I(l, "groupId")) && L(l, "time") >= today);
            JsonObject d = areaRow(a);
            d.addProperty("homeTotal", villages(a).stream().mapToInt(y -> I(y, "homeTotal")).sum());
            d.addProperty("totalGroupCount", g.size());
            d.addProperty("totalHomeCount", g.stream().mapToInt(y -> I(y, "totalHomeCount")).sum());
            d.addProperty("totalUserCount", g.stream().mapToInt(y -> I(y, "totalUserCount")).sum());
            d.addProperty("groupCountInc", g.stream().filter(y -> L(y, "createTime") >= today).count());
            d.addProperty("homeCountInc", logs.stream().mapToInt(l -> I(l, "homeCountChange")).sum());
            d.addProperty("userCountInc", logs.stream().mapToInt(l -> I(l, "userCountChange")).sum());
            d.addProperty("lastStatisticsTime", fmt(now()));
            if (r.b("needAreaPath")) d.add("areaPaths", el(path(a)));
            return ok(d);
        });

        // content
        m.put("gettopcountbuarea", r -> {
            int a = areaOr(r, "areaId");
            JsonObject d = contentRow(period(r), scope(r, a), r.i("deptId") != 0 ? r.i("deptId") : a, r.i("deptId") != 0 ? deptName(r.i("deptId")) : areaName(a), areaType(a), a);
            d.add("areaPaths", el(path(a)));
            d.addProperty("lastStatisticsTime", fmt(now()));
            return ok(d);
        });
        m.put("getarealist", r -> {
            long[] p = period(r);
            return page(r, rank(children(areaOr(r, "areaId")).stream().map(c -> contentRow(p, areaScope(I(c, "areaId")), I(c, "areaId"), S(c, "areaName"), I(c, "areaType"), I(c, "areaId")))
                    .collect(Collectors.toList()), "totalCount"));
        });
        m.put("getunitlistbuunit", r -> {
            long[] p = period(r);
            int a = areaOr(r, "areaId");
            List<JsonObject> units = isUnit(a) ? db.t("depts").where(d -> I(d, "deptId") == a || I(d, "parentId") == a) : depts(a);
            return page(r, rank(units.stream().map(d -> contentRow(p, deptScope(I(d, "deptId")), I(d, "deptId"), S(d, "name"), areaType(I(d, "areaId")), null)).collect(Collectors.toList()), "totalCount"));
        });
        m.put("getarticlelist", r -> page(r, articles(r, period(r), scope(r, areaOr(r, "areaId")))));
        m.put("get_articaldetail_area", r -> {
            long[] p = period(r);
            int a = areaOr(r, "areaId");
            List<JsonObject> l = rank(children(a).stream().map(c -> spreadRow(p, r.i("contentId"), areaScope(I(c, "areaId")), I(c, "areaId"), S(c, "areaName"), I(c, "areaType")))
                    .collect(Collectors.toList()), "shareCount");
            if (a == I(r.u, "areaId")) l.add(0, spreadRow(p, r.i("contentId"), areaScope(a), a, areaName(a), areaType(a))); // the caller's own area on top
            return page(r, l);
        });
        m.put("get_articaldetail_dept", r -> {
            long[] p = period(r);
            int a = areaOr(r, "areaId");
            return page(r, rank(depts(a).stream().map(d -> spreadRow(p, r.i("contentId"), deptScope(I(d, "deptId")), I(d, "deptId"), S(d, "name"), areaType(a)))
                    .collect(Collectors.toList()), "shareCount"));
        });

        // shares
        m.put("gettopsharetotal", r -> { int a = areaOr(r, "areaId"); return ok(shareRow(period(r), scope(r, a), a, areaName(a), areaType(a))); });
        m.put("gettopsharetotaldept", r -> { int d = r.i("deptId"); return ok(shareRow(period(r), deptScope(d), d, deptName(d), areaType(I(dept(d), "areaId")))); });
        m.put("getpersonlist", r -> {
            long[] p = period(r);
            Predicate<JsonObject> f = scope(r, areaOr(r, "areaId"));
            return page(r, rank(db.t("users").where(f).stream().map(u -> shareRow(p, userScope(I(u, "userId")), I(u, "userId"), S(u, "name"), areaType(I(u, "areaId"))))
                    .collect(Collectors.toList()), "totalShare"));
        });
        m.put("getpersonsharelist", r -> {
            long[] p = period(r);
            int a = areaOr(r, "areaId");
            List<JsonObject> l = rank(children(a).stream().map(c -> shareRow(p, areaScope(I(c, "areaId")), I(c, "areaId"), S(c, "areaName"), I(c, "areaType"))).collect(Collectors.toList()), "totalShare");
            if (a == I(r.u, "areaId")) l.add(0, shareRow(p, areaScope(a), a, areaName(a), areaType(a))); // the caller's own area on top
            return page(r, l);
        });
        m.put("getdeptlistbudept", r -> {
            long[] p = period(r);
            int a = areaOr(r, "areaId");
            return page(r, rank(depts(a).stream().map(d -> shareRow(p, deptScope(I(d, "deptId")), I(d, "deptId"), S(d, "name"), areaType(a))).collect(Collectors.toList()), "totalShare"));
        });

        // information reports
        m.put("getlyrictotal", r -> {
            int a = areaOr(r, "areaId");
            return ok(r.i("deptId") != 0 ? lyricRow(period(r), scope(r, a), r.i("deptId"), deptName(r.i("deptId")), 0) : lyricRow(period(r), scope(r, a), a, areaName(a), areaType(a)));
        });
        m.put("getlyricarealist", r -> {
            long[] p = period(r);
            return page(r, rank(children(areaOr(r, "areaId")).stream().map(c -> lyricRow(p, areaScope(I(c, "areaId")), I(c, "areaId"), S(c, "areaName"), I(c, "areaType")))
                    .collect(Collectors.toList()), "consensusCount"));
        });
        m.put("getunittotallist", r -> {
            long[] p = period(r);
            return page(r, rank(depts(areaOr(r, "areaId")).stream().map(d -> lyricRow(p, deptScope(I(d, "deptId")), I(d, "deptId"), S(d, "name"), 0)).collect(Collectors.toList()), "consensusCount"));
        });
        m.put("getlyricpersonlist", r -> {
            long[] p = period(r);
            return page(r, rank(db.t("users").where(scope(r, areaOr(r, "areaId"))).stream().map(u -> {
                JsonObject x = lyricRow(p, userScope(I(u, "userId")), I(u, "userId"), S(u, "name"), 0);
                return o("userId", I(u, "userId"), "name", S(u, "name"), "consensusCount", I(x, "consensusCount"));
            }).collect(Collectors.toList()), "consensusCount"));
        });
        m.put("getlyricdetaollist", r -> {
            long[] p = period(r);
            Predicate<JsonObject> f = r.i("userId") != 0 ? userScope(r.i("userId")) : scope(r, areaOr(r, "areaId"));
            List<JsonObject> l = db.t("opinions").where(op -> !B(op, "daily") && in(p, L(op, "addTime")) && f.test(op));
            l.sort(Comparator.comparingLong((JsonObject x) -> L(x, "addTime")).reversed());
            return page(r, l.stream().map(op -> o("consensusId", I(op, "consensusId"), "title", S(op, "title"), "status", I(op, "consensusStatus"),
                    "isReport", db.t("tasks").where(t -> I(t, "consensusId") == I(op, "consensusId") && I(t, "status") == 4).isEmpty() ? 0 : 1)).collect(Collectors.toList()));
        });

        // points
        m.put("getmyscore", r -> {
            long today = parseTime(day(now()));
            List<JsonObject> mine = db.t("scores").where(s -> I(s, "userId") == r.uid());
            return ok(o("score", mine.stream().mapToInt(s -> I(s, "score")).sum(), "currentDayScore", mine.stream().filter(s -> L(s, "time") >= today).mapToInt(s -> I(s, "score")).sum(),
                    "choiceDescription", S(db.settings, "choiceDescription"), "fingertipDescription", S(db.settings, "fingertipDescription")));
        });
        m.put("getscorerecordlist", r -> {
            long[] p = period(r);
            List<JsonObject> l = db.t("scores").where(s -> I(s, "userId") == r.uid() && in(p, L(s, "time")));
            Collections.reverse(l);
            return page(r, l.stream().map(s -> {
                JsonObject x = s.deepCopy();
                String d = day(L(s, "time")).replace("-", "");
                x.addProperty("addTime", fmt(L(s, "time")));
                x.addProperty("dateLabel", num(d));
                x.addProperty("monthLabel", num(d.substring(0, 6)));
                x.addProperty("yearLabel", num(d.substring(0, 4)));
                return x;
            }).collect(Collectors.toList()));
        });
        m.put("getscoretotal_area", r -> {
            long[] p = period(r);
            int a = areaOr(r, "areaId");
            List<JsonObject> l = new ArrayList<>();
            l.add(pointRow(a, areaName(a) + (children(a).isEmpty() ? "" : "本级"), areaType(a), 0, "", points(r, p, x -> I(x, "areaId") == a)));
            children(a).forEach(c -> l.add(pointRow(I(c, "areaId"), S(c, "areaName"), I(c, "areaType"), 0, "", points(r, p, areaScope(I(c, "areaId"))))));
            List<JsonObject> rest = ranked(new ArrayList<>(l.subList(1, l.size())));
            rest.add(0, l.get(0));
            return page(r, rest);
        });
        m.put("getscoretotal_dept", r -> {
            long[] p = period(r);
            int a = areaOr(r, "areaId");
            return page(r, ranked(depts(a).stream().map(d -> pointRow(a, areaName(a), areaType(a), I(d, "deptId"), S(d, "name"), points(r, p, deptScope(I(d, "deptId")))))
                    .collect(Collectors.toList())));
        });
        m.put("getpersontotallist", r -> {
            long[] p = period(r);
            Predicate<JsonObject> f = r.i("deptId") != 0 ? deptScope(r.i("deptId")) : scope(r, areaOr(r, "areaId"));
            return page(r, ranked(db.t("users").where(f).stream().map(u -> {
                JsonObject x = pointRow(I(u, "areaId"), areaName(I(u, "areaId")), areaType(I(u, "areaId")), I(u, "deptId"), deptName(I(u, "deptId")), points(r, p, userScope(I(u, "userId"))));
                x.addProperty("userName", S(u, "name"));
                x.addProperty("userId", I(u, "userId"));
                for (String k : new String[]{"avgTotalScore", "avgClassicScore", "avgfingertipScore"}) x.addProperty(k, "");
                return x;
            }).collect(Collectors.toList())));
        });
    }
}
