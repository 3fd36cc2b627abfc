/*
 * Serves the user-account actions by putting handlers, keyed by action name, into the map given to
 * register; each handler reads the request r and reads or changes rows in the shared Db. Codes
 * from sendverifycode are stored in db.codes under mobile#btype, and checkCode removes a code on
 * its first correct use, so each of login, register, resetpassword and updatemobile needs a fresh
 * code. newToken maps each token to a userId in db.tokens, and userJson builds every user answer.
 * Admin actions require isAdmin and manages, so they reach only users whose area is in the subtree
 * of the caller's area.
 */
package stubserver;

import com.google.gson.*;
import java.util.*;
import java.util.stream.Collectors;

/** Backend stand-in: sign-in (SMS code, AES password, token refresh), register, accounts, people, areas and units. */
class UserApi extends Base {
    UserApi(Db db) { super(db); }

    JsonObject userJson(JsonObject u, String token) {
        int a = I(u, "areaId"), d = I(u, "deptId");
        return o("userId", I(u, "userId"), "name", S(u, "name"), "mobile", S(u, "mobile"), "gender", I(u, "gender"),
                "areaId", a, "areaType", areaType(a), "areaName", areaName(a), "areaNames", areaNames(a),
                "department", S(u, "department"), "position", S(u, "position"), "logoUrl", S(u, "logoUrl"),
                "auditStatus", I(u, "auditStatus"), "auditTime", fmt(L(u, "auditTime")), "addTime", fmt(L(u, "addTime")),
                "remark", S(u, "remark"), "token", token, "userRoleType", I(u, "userRoleType"), "isShowRcsb", 0,
                "wyyxToken", "", "wyyxAccont", "", "deptId", d, "deptName", deptName(d), "deptType", I(dept(d), "deptType"),
                "defaultDeptType", I(dept(d), "deptType"), "needFillDept", d == 0, "status", I(u, "status"),
                "registerType", I(u, "registerType"), "userType", isAdmin(u) ? 1 : 0,
                "trainCount", db.t("trainings").where(t -> I(t, "userId") == I(u, "userId")).size(),
                "score", db.t("scores").where(s -> I(s, "userId") == I(u, "userId")).stream().mapToInt(s -> I(s, "score")).sum());
    }

    JsonObject byMobile(String m) {
        return db.t("users").where(u -> S(u, "mobile").equals(m)).stream().findFirst().orElse(null);
    }

    void checkCode(String mobile, String btype, String code) {
        String k = mobile + "#" + btype;
        if (code.isEmpty() || !code.equals(db.codes.get(k))) throw fail("验证码错误");
        db.codes.remove(k);
    }

    static String pwd(String s) { String p = aes(s); return p == null ? s : p; }

    String newToken(JsonObject u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        db.tokens.put(t, I(u, "userId"));
        return t;
    }

    /** Whether the caller manages the area (it is in the subtree of the caller's area). */
    boolean manages(Req r, int areaId) { return subtree(I(r.u, "areaId")).contains(areaId); }

    void patchUser(JsonObject u, Req r) {
        for (String k : new String[]{"name", "position", "logoUrl"}) if (r.p.has(k)) u.addProperty(k, r.s(k));
        if (r.has("gender")) u.addProperty("gender", r.i("gender"));
        if (r.i("areaId") != 0 && area(r.i("areaId")) != null) u.addProperty("areaId", r.i("areaId"));
        if (r.has("mobile") && !r.s("mobile").equals(S(u, "mobile"))) {
            if (byMobile(r.s("mobile")) != null) throw fail("该手机号已被使用");
            u.addProperty("mobile", r.s("mobile"));
        }
        if (r.i("deptId") != 0) {
            if (dept(r.i("deptId")) == null) throw fail("单位不存在");
            u.addProperty("deptId", r.i("deptId"));
            u.addProperty("department", r.has("department") ? r.s("department") : deptName(r.i("deptId")));
        } else if (r.p.has("department")) u.addProperty("department", r.s("department"));
    }

    @Override
    void register(Map<String, H> m) {
        m.put("sendverifycode", r -> {
            String mobile = r.s("mobile"), bt = r.s("btype");
            if (!mobile.matches("1\\d{10}")) throw fail("请输入正确的手机号");
            boolean known = byMobile(mobile) != null;
            if ((bt.equals("1") || bt.equals("3")) && known) throw fail("该手机号已注册");
            if ((bt.equals("2") || bt.equals("4")) && !known) throw fail("该手机号未注册");
            String code = String.format("%06d", new Random().nextInt(1000000));
            db.codes.put(mobile + "#" + bt, code);
            db.lastCode.put(mobile, code);
            // Codes are delivered only through this console line, so a tester copies the six-digit
            // code from the server log; no message is sent to the phone.
            System.out.println("[stub-server] SMS code for " + mobile + " (btype " + bt + "): " + code);
            return okMsg("验证码已发送", null);
        });
        m.put("userlogin", r -> {
            JsonObject u;
            int type = r.i("loginType");
            if (type == 3) {
                if (r.u == null) throw new Fail("603", "登录失效，请重新登录");
                u = r.u;
            } else {
                u = byMobile(r.s("username"));
                if (u == null) throw fail("该手机号未注册");
                if (type == 1) { if (!pwd(r.s("password")).equals(S(u, "password"))) throw fail("密码错误"); }
                else checkCode(r.s("username"), "4", r.s("code"));
            }
            if (I(u, "status") == 0) throw fail("账号已被禁用");
            if (!r.s("hweiDeviceToken").isEmpty()) u.addProperty("pushToken", r.s("hweiDeviceToken"));
            String token = newToken(u);
            JsonObject env = okMsg("登录成功", userJson(u, token));
            if (S(u, "name").isEmpty()) env.add("resultInfo", info("601", "请完善个人信息"));
            else if (I(u, "auditStatus") == 0) throw fail("账号审核中，请耐心等待");
            else if (I(u, "auditStatus") == 2) throw fail("账号审核未通过：" + S(u, "remark"));
            return env;
        });
        m.put("register", r -> {
            if (byMobile(r.s("mobile")) != null) throw fail("该手机号已注册");
            if (area(r.i("areaId")) == null) throw fail("请选择区域");
            checkCode(r.s("mobile"), "1", r.s("code"));
            JsonObject u = db.t("users").add(o("mobile", r.s("mobile"), "password", pwd(r.s("password")), "areaId", r.i("areaId"),
                    "name", "", "gender", 0, "userRoleType", 2, "deptId", 0, "auditStatus", 0, "status", 1, "registerType", 1, "addTime", now()));
            return okMsg("注册成功", newToken(u));
        });
        m.put("resetpassword", r -> {
            JsonObject u = byMobile(r.s("mobile"));
            if (u == null) throw fail("该手机号未注册");
            checkCode(r.s("mobile"), "2", r.s("code"));
            u.addProperty("password", pwd(r.s("newPassword")));
            return okMsg("密码已重置", null);
        });
        m.put("updatepassword", r -> {
            if (!pwd(r.s("password")).equals(S(r.u, "password"))) throw fail("原密码错误");
            r.u.addProperty("password", pwd(r.s("newPassword")));
            return okMsg("密码修改成功", null);
        });
        m.put("verifyuser", r -> {
            if (!pwd(r.s("password")).equals(S(r.u, "password"))) throw fail("密码错误");
            return okMsg("验证通过", null);
        });
        m.put("updatemobile", r -> {
            String nm = r.s("newMobile");
            if (byMobile(nm) != null) throw fail("该手机号已被使用");
            checkCode(nm, "3", r.s("code"));
            r.u.addProperty("mobile", nm);
            return okMsg("手机号修改成功，请重新登录", null);
        });
        m.put("getuserinfo", r -> ok(userJson(r.u, r.token)));
        m.put("updateuserinfo", r -> {
            patchUser(r.u, r);
            if (I(r.u, "auditStatus") == 2 && (r.has("name") || r.has("areaId"))) r.u.addProperty("auditStatus", 0);
            return okMsg("修改成功", userJson(r.u, r.token));
        });
        m.put("perfectuserinfo", r -> {
            JsonObject u = r.u;
            if (r.i("userId") != 0 && r.i("userId") != r.uid()) {
                u = db.t("users").need(r.i("userId"));
                if (!isAdmin(r.u) || !manages(r, I(u, "areaId"))) throw fail("无权修改该人员");
            } else if (I(u, "auditStatus") == 2) u.addProperty("auditStatus", 0);
            patchUser(u, r);
            return okMsg("提交成功", null);
        });
        m.put("auditlist", r -> {
            Set<Integer> areas = subtree(I(r.u, "areaId"));
            boolean pending = r.s("auditStatus").equals("0");
            List<JsonObject> l = db.t("users").where(u -> areas.contains(I(u, "areaId")) && !S(u, "name").isEmpty()
                    && (pending ? I(u, "auditStatus") == 0 : L(u, "auditTime") > 0));
            Collections.reverse(l);
            return page(r, l.stream().map(u -> userJson(u, "")).collect(Collectors.toList()));
        });
        m.put("getauditinfo", r -> ok(userJson(db.t("users").need(r.i("userId")), "")));
        m.put("audit", r -> {
            JsonObject u = db.t("users").need(r.i("userId"));
            if (!isAdmin(r.u) || !manages(r, I(u, "areaId"))) throw fail("无权审核");
            u.addProperty("auditStatus", r.i("status") == 1 ? 1 : 2);
            u.addProperty("remark", r.s("remark"));
            u.addProperty("auditTime", now());
            return okMsg("审核完成", null);
        });
        m.put("getuserlist", r -> {
            Set<Integer> areas = subtree(areaOr(r, "areaId"));
            return page(r, db.t("users").where(u -> areas.contains(I(u, "areaId")) && I(u, "auditStatus") == 1)
                    .stream().map(u -> userJson(u, "")).collect(Collectors.toList()));
        });
        m.put("getuserinfodetail", r -> ok(userJson(db.t("users").need(r.i("userId")), "")));
        m.put("setadmin", r -> setRole(r, 1));
        m.put("unsetadmin", r -> setRole(r, 2));
        m.put("changestatus", r -> {
            JsonObject u = db.t("users").need(r.i("userId"));
            if (!isAdmin(r.u) || !manages(r, I(u, "areaId")) || u == r.u) throw fail("无权操作");
            u.addProperty("status", r.i("status") == 1 ? 1 : 0);
            return okMsg(r.i("status") == 1 ? "已解封" : "已封号", null);
        });
        m.put("get_tongzhistate", r -> {
            Set<Integer> read = db.t("noticeReads").where(x -> I(x, "userId") == r.uid()).stream().map(x -> I(x, "noticeId")).collect(Collectors.toSet());
            return ok(db.t("notices").where(n -> !read.contains(I(n, "noticeId"))).size());
        });
        m.put("versionupdate", r -> {
            JsonObject best = null;
            for (JsonObject v : db.t("versions").all()) if (best == null || cmp(S(v, "version"), S(best, "version")) > 0) best = v;
            if (best == null || r.s("version").isEmpty() || cmp(S(best, "version"), r.s("version")) <= 0) return ok(null);
            JsonObject v = best.deepCopy();
            v.addProperty("url", abs(r, S(v, "url")));
            return ok(v);
        });

        // ---------------------------------------------------------------- areas and units
        H sub = r -> ok(children(r.i("areaId")).stream().map(a -> copy(a, "areaId", "areaName", "areaType")).collect(Collectors.toList()));
        m.put("getallsubnodearea", sub);
        m.put("getallsubnodeareas", sub);
        m.put("deptlistbyareaid", r -> {
            int a = areaOr(r, "areaId");
            String kw = r.s("keyword");
            return page(r, db.t("depts").where(d -> I(d, "areaId") == a && S(d, "name").contains(kw)).stream().map(this::deptJson).collect(Collectors.toList()));
        });
        m.put("getchangedepartment_new", r -> {
            int a = areaOr(r, "dataId");
            List<JsonObject> l = new ArrayList<>(List.of(areaNode(a, 1, "")));
            children(a).forEach(c -> l.add(areaNode(I(c, "areaId"), 0, "")));
            return page(r, l);
        });
        m.put("getchangedepartment_new_search", r -> {
            String kw = r.s("keyWord");
            List<JsonObject> l = new ArrayList<>();
            for (int a : subtree(areaOr(r, "dataId"))) for (JsonElement d : areaNode(a, 1, kw).getAsJsonArray("subList")) l.add(d.getAsJsonObject());
            return page(r, l); // the app reads a search answer as a flat list of departments
        });
        m.put("searchareas", r -> {
            String kw = r.s("keyword");
            int root = areaOr(r, "areaId");
            return page(r, subtree(root).stream().filter(a -> a != root && areaName(a).contains(kw)).map(this::path).collect(Collectors.toList()));
        });
    }

    JsonObject setRole(Req r, int role) {
        JsonObject u = db.t("users").need(r.i("userId"));
        if (!isAdmin(r.u) || !manages(r, I(u, "areaId"))) throw fail("无权操作");
        u.addProperty("userRoleType", role);
        return okMsg(role == 1 ? "已设为管理员" : "已取消管理员", null);
    }

    JsonObject deptJson(JsonObject d) {
        int a = I(d, "areaId");
        return o("deptId", I(d, "deptId"), "name", S(d, "name"), "deptType", I(d, "deptType"), "parentId", I(d, "parentId"),
                "areaId", a, "areaType", areaType(a), "subList", List.of());
    }

    /** An area with its units, for the 抄告 department picker (dataId = areaId, unit dataId = deptId). */
    JsonObject areaNode(int a, int current, String kw) {
        List<JsonObject> depts = db.t("depts").where(d -> I(d, "areaId") == a && S(d, "name").contains(kw)).stream()
                .map(d -> o("dataId", I(d, "deptId"), "dataType", 2, "name", S(d, "name"), "deptType", I(d, "deptType"),
                        "parentId", a, "areaNames", areaNames(a), "subList", List.of())).collect(Collectors.toList());
        return o("dataId", a, "dataType", 1, "name", areaName(a), "dataCount", depts.size(), "currentLevelOrNot", current,
                "areaNames", areaNames(a), "subList", depts);
    }

    static int cmp(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }
}
