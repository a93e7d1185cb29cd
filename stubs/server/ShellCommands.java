// Stand-in for the school's server, which cannot be had here: the commands of the app's start,
// login, main shell and message centre, answered from the Store.
package server;

import app.util.TokenHasher;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.Store.str;

final class ShellCommands {
    private static final String[] SCHOOL_COLS = {"school_id", "school_name", "user_type_id", "school_type",
            "welcom_logo", "about_logo", "copy_right", "about_content"};
    private static final String[] URL_COLS = {"school_url_id", "school_id", "remark", "baseUrl", "picHead",
            "picsUrl", "picsQryUrl", "loginUrl", "daiBanGongWenUrl", "gonggaotongzhiUrl", "apiUrl", "stuPicsUrl",
            "chartPicsUrl", "webEvaluateUrl", "paiKiUrl", "kaoPingQueryUrl", "attendQueryUrl", "qingJiaPiJiaUrl", "schoolCalenda", "smsUrl", "updateServerUrl",
            "favourUrl", "picKaoDscUrl", "famschinterUrl", "oaUrl", "scoreUrl", "attachmentUrl"};
    private static final String[][] MODULE_DEFAULTS = {{"platform", "1"}, {"moduleType", "android"},
            {"is_judge_auth", "0"}, {"function_type_id", "0"}, {"module_logo", ""}, {"module_url", ""}, {"summary", ""}};
    private static final String[] MESSAGE_COLS = {"message_id", "title", "content", "createdate", "real_name", "isRead", "datetime"};

    private ShellCommands() {
    }

    static void register(SchoolServer s) {
        s.open("get_school_list", ShellCommands::schoolList);
        s.open("get_api_url", ShellCommands::apiUrl);
        s.open("get_module_list", ShellCommands::moduleList);
        s.open("get_appModule", ShellCommands::splashAds);
        s.open("get_third_login_url_v2", ShellCommands::thirdLogins);
        s.open("mobile_login_v2", ShellCommands::login);
        s.open("third_login", ShellCommands::thirdLogin);
        s.member("check_school_sms_work", ShellCommands::smsWork);
        s.member("check_class_teacher", ShellCommands::headTeacherClasses);
        s.member("getData:dy_jiaxiao_login", ShellCommands::homeSchoolAccount);
        s.member("single_message_center_index", ShellCommands::messages);
        s.member("get_single_message_center_index_module", ShellCommands::messageModules);
        s.member("del_single_message_center_index", ShellCommands::deleteMessages);
        s.member("single_message_set_read", ShellCommands::setRead);
        s.member("reservation_module", ShellCommands::reserve);
        s.member("user_change_pwd", ShellCommands::changePassword);
        s.page("/Home/public/veiwFeedbackPanel", f -> feedbackPage(s, f));
        s.page("/web/module", f -> modulePage(s, f));
        s.page("/web/third_login", f -> thirdLoginPage(s, f));
    }

    /** A seed value "{base}/…" is an address on this server. */
    private static String here(Call c, String value) {
        return value.replace("{base}", c.server.baseUrl());
    }

    /** Schools where this account name has a teacher; their logos are pictures on this server. */
    private static JsonElement schoolList(Call c) {
        List<JsonObject> schools = new ArrayList<>();
        for (JsonObject t : c.store.where("teachers", "user_name", c.cond("USERNAME"))) {
            JsonObject school = c.store.find("schools", "school_id", str(t, "school_id"));
            if (school != null && !schools.contains(school)) schools.add(school);
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject school : schools) {
            JsonObject row = school.deepCopy();
            for (String logo : new String[]{"welcom_logo", "about_logo"}) row.addProperty(logo, here(c, str(school, logo)));
            rows.add(row);
        }
        return Reply.table(rows, SCHOOL_COLS);
    }

    /** The school's address set; every address is the school's own on this server, but attachmentUrl is empty: attachment values are whole addresses. */
    private static JsonElement apiUrl(Call c) {
        JsonObject school = c.store.find("schools", "school_id", c.cond("school_id"));
        List<JsonObject> rows = new ArrayList<>();
        if (school != null) {
            JsonObject row = new JsonObject();
            for (String col : URL_COLS) row.addProperty(col, c.server.schoolUrl(c.cond("school_id")));
            row.addProperty("attachmentUrl", "");
            row.addProperty("school_url_id", str(school, "school_url_id"));
            row.addProperty("school_id", str(school, "school_id"));
            row.addProperty("remark", str(school, "school_name"));
            rows.add(row);
        }
        return Reply.table(rows, URL_COLS);
    }

    /** The modules of the client that flag names (a module without flag is this teacher app's, 1), as the school has them. */
    private static JsonElement moduleList(Call c) {
        if (c.store.find("schools", "school_id", c.cond("school_id")) == null) return Reply.fail("学校不存在");
        JsonArray modules = new JsonArray();
        for (JsonObject m : c.store.rows("modules")) {
            if (!(m.has("flag") ? str(m, "flag") : "1").equals(c.cond("flag"))) continue;
            JsonObject row = m.deepCopy();
            // The school's own status and summary of the module (school_modules) stand over the module's.
            for (JsonObject own : c.store.where("school_modules", x -> str(x, "school_id").equals(c.cond("school_id")) && str(x, "id").equals(str(m, "id")))) {
                for (String k : own.keySet()) if (!k.equals("school_id")) row.add(k, own.get(k));
            }
            for (String[] d : MODULE_DEFAULTS) if (!row.has(d[0])) row.addProperty(d[0], d[1]);
            row.addProperty("module_url", here(c, str(row, "module_url")));
            modules.add(row);
        }
        return Reply.ok("results", modules);
    }

    private static JsonElement splashAds(Call c) {
        List<JsonObject> ads = new ArrayList<>();
        for (JsonObject ad : c.store.where("ads", "client", c.cond("client"))) {
            JsonObject row = ad.deepCopy();
            row.addProperty("module_url", here(c, str(ad, "module_url")));
            row.addProperty("module_logo", here(c, str(ad, "module_logo")));
            ads.add(row);
        }
        return Reply.table(ads, "module_name", "module_type", "module_logo", "module_url", "module_object");
    }

    /** The teacher with that account name at the school whose address the request came to. */
    private static JsonObject teacherHere(Call c, String userName) {
        for (JsonObject t : c.store.where("teachers", "user_name", userName)) if (str(t, "school_id").equals(c.school)) return t;
        return null;
    }

    private static JsonElement login(Call c) {
        JsonObject t = teacherHere(c, c.cond("USERNAME"));
        if (t == null) return Reply.fail("用户不存在");
        if (!str(t, "pwd").equals(c.cond("PASSWORD"))) return Reply.fail("密码错误");
        return loggedIn(c, t);
    }

    /** The sign-in services offered at login; their pages are on this server. */
    private static JsonElement thirdLogins(Call c) {
        JsonArray data = Reply.list(c.store.rows("third_logins"), "icon", "name", "platform", "url");
        for (JsonElement e : data) e.getAsJsonObject().addProperty("url", here(c, str(e.getAsJsonObject(), "url")));
        return Reply.ok("data", data);
    }

    /** Login with the credential a sign-in service's page handed back (personId, code or accessToken). */
    private static JsonElement thirdLogin(Call c) {
        String platform = c.cond("platform");
        String credential = c.cond("personId") + c.cond("code") + c.cond("accessToken");
        JsonObject binding = null;
        for (JsonObject b : c.store.where("third_bindings", "platform", platform)) {
            if (!credential.isEmpty() && str(b, "credential").equals(credential)) binding = b;
        }
        JsonObject t = binding == null ? null : teacherHere(c, str(binding, "user_name"));
        return t == null ? Reply.fail("该账号未绑定教师账号") : loggedIn(c, t);
    }

    private static JsonElement loggedIn(Call c, JsonObject t) {
        JsonObject school = c.store.find("schools", "school_id", str(t, "school_id"));
        JsonObject session = c.store.openSession(t);
        JsonObject r = Reply.ok();
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("chkStr", str(session, "sid"));
        fields.put("encryptPwd", str(t, "pwd"));
        fields.put("userName", str(t, "user_name"));
        fields.put("userId", str(t, "user_id"));
        fields.put("teacher_id", str(t, "teacher_id"));
        fields.put("key", str(session, "key"));
        fields.put("sid", str(session, "sid"));
        fields.put("name", str(t, "teacher_name"));
        fields.put("pwd", str(t, "pwd"));
        fields.put("cur_school_year", str(school, "cur_school_year"));
        fields.put("cur_school_term", str(school, "cur_school_term"));
        fields.put("school_name", str(school, "school_name"));
        fields.put("school_type", str(school, "school_type"));
        fields.put("user_type_id", str(t, "user_type_id"));
        fields.put("mobile_number", str(t, "mobile_number"));
        fields.put("account_id", str(t, "account_id"));
        fields.forEach(r::addProperty);
        return r;
    }

    /** flag "1" when the school has SMS sending on. */
    private static JsonElement smsWork(Call c) {
        JsonObject school = c.store.find("schools", "school_id", c.cond("center_school_id"));
        if (school == null) return Reply.fail("学校不存在");
        JsonObject r = Reply.ok();
        r.addProperty("flag", str(school, "sms_work"));
        return r;
    }

    /** The classes whose head teacher is this user, with their grade type. */
    private static JsonElement headTeacherClasses(Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject cls : c.store.where("classes", "head_teacher_id", c.cond("user_id"))) {
            JsonObject row = cls.deepCopy();
            row.addProperty("grade_type", str(c.store.find("grades", "grade_id", str(cls, "grade_id")), "grade_type"));
            rows.add(row);
        }
        return Reply.ok("results", Reply.list(rows, "class_id", "class_name", "grade_type"));
    }

    /** The home-school account of the user named by userID and the login's password hash. */
    private static JsonElement homeSchoolAccount(Call c) {
        return Reply.table(c.store.where("teachers", t -> str(t, "user_name").equals(c.cond("userID"))
                        && str(t, "pwd").equals(c.cond("userPassWord"))),
                "account_id", "UserTypeName", "user_id", "user_type_id");
    }

    private static String moduleOf(JsonObject message) {
        JsonElement extend = message.get("platform_extend");
        return extend != null && extend.isJsonObject() ? str(extend.getAsJsonObject(), "module_id") : "";
    }

    /** The account's messages after last_id; platform_extend goes out as a JSON string. */
    private static JsonElement messages(Call c) {
        long last = Store.number(c.cond("last_id"));
        long newest = last;
        JsonArray results = new JsonArray();
        for (JsonObject m : c.store.where("messages", "account_id", c.cond("account_id"))) {
            long id = Store.number(str(m, "message_id"));
            if (id <= last) continue;
            JsonObject row = Reply.list(List.of(m), MESSAGE_COLS).get(0).getAsJsonObject();
            row.addProperty("platform_extend", str(m, "platform_extend"));
            results.add(row);
            newest = Math.max(newest, id);
        }
        JsonObject r = Reply.ok("results", results);
        r.addProperty("last_id", String.valueOf(newest));
        return r;
    }

    /** The modules that the signed-in user's messages belong to. */
    private static JsonElement messageModules(Call c) {
        Map<String, String> names = new LinkedHashMap<>();
        for (JsonObject m : c.store.where("messages", "account_id", str(c.user, "account_id"))) {
            JsonObject module = c.store.find("modules", "id", moduleOf(m));
            if (module != null) names.put(moduleOf(m), str(module, "module_name"));
        }
        JsonArray result = new JsonArray();
        names.forEach((id, name) -> {
            JsonObject row = new JsonObject();
            row.addProperty("module_id", id);
            row.addProperty("module_name", name);
            result.add(row);
        });
        return Reply.ok("result", result);
    }

    /** Deletes one message (message_id) or all of one module (module_id) for the account. */
    private static JsonElement deleteMessages(Call c) {
        String account = c.cond("account_id"), messageId = c.cond("message_id"), moduleId = c.cond("module_id");
        int n = c.store.remove("messages", m -> str(m, "account_id").equals(account)
                && (!messageId.isEmpty() ? str(m, "message_id").equals(messageId) : !moduleId.isEmpty() && moduleOf(m).equals(moduleId)));
        return n > 0 ? Reply.ok() : Reply.fail("消息不存在");
    }

    /** A teacher asks for a module the school has not opened yet. */
    private static JsonElement reserve(Call c) {
        if (c.cond("demand").isEmpty() || c.cond("telephone").isEmpty()) return Reply.fail("需求和手机号码不能为空");
        JsonObject row = new JsonObject();
        row.addProperty("reservation_id", c.store.nextId("reservations", "reservation_id"));
        for (String f : new String[]{"demand", "school_id", "teacher_id", "telephone", "module_name", "module_id", "school_name"}) {
            row.addProperty(f, c.cond(f));
        }
        c.store.add("reservations", row);
        return Reply.ok();
    }

    /** The signed-in teacher's own password: the old one must match; both arrive plain and are kept hashed. */
    private static JsonElement changePassword(Call c) {
        if (!str(c.user, "user_id").equals(c.cond("user_id"))) return Reply.fail("只能修改自己的密码");
        if (!str(c.user, "pwd").equals(TokenHasher.hashToken(c.cond("old_pwd")))) return Reply.fail("原密码错误");
        if (c.cond("new_pwd").isEmpty()) return Reply.fail("新密码不能为空");
        c.user.addProperty("pwd", TokenHasher.hashToken(c.cond("new_pwd")));
        JsonObject r = Reply.ok();
        r.addProperty("msg", "密码修改成功");
        return r;
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The feedback form (also the "forgot password" page); a posted content is kept in feedback. */
    private static String feedbackPage(SchoolServer s, Map<String, String> f) {
        String content = f.getOrDefault("content", "").trim();
        if (!content.isEmpty()) {
            JsonObject row = new JsonObject();
            for (String k : new String[]{"user_id", "user_name", "school_name", "mobile", "content"}) row.addProperty(k, f.getOrDefault(k, ""));
            s.store.add("feedback", row);
            return page("用户反馈", "<p>提交成功,感谢您的反馈!</p>");
        }
        StringBuilder hidden = new StringBuilder();
        for (String k : new String[]{"user_id", "user_name", "school_name", "mobile"}) {
            hidden.append("<input type=\"hidden\" name=\"").append(k).append("\" value=\"").append(esc(f.getOrDefault(k, ""))).append("\">");
        }
        return page("用户反馈", "<p>" + esc(f.getOrDefault("school_name", "")) + " " + esc(f.getOrDefault("user_name", ""))
                + "</p><form method=\"post\">" + hidden + "<textarea name=\"content\"></textarea><button>提交</button></form>");
    }

    /** A web module: its name and the teacher whose session (sid, key) opened it. */
    private static String modulePage(SchoolServer s, Map<String, String> f) {
        JsonObject module = s.store.find("modules", "id", f.getOrDefault("id", ""));
        JsonObject t = s.store.sessionUser(f.getOrDefault("sid", ""), f.getOrDefault("key", ""));
        if (module == null) return page("页面不存在", "");
        return page(str(module, "module_name"), t == null ? "<p>登录已失效,请重新登录</p>"
                : "<p>" + esc(str(t, "teacher_name")) + " · " + esc(f.getOrDefault("school_name", "")) + "</p><p>" + esc(str(module, "summary")) + "</p>");
    }

    /** A sign-in service's page: one link per account bound to it, carrying the credential back to the app. */
    private static String thirdLoginPage(SchoolServer s, Map<String, String> f) {
        String platform = f.getOrDefault("platform", "");
        String key = platform.equals("tianyu") ? "personId" : platform.equals("wanglong") ? "code" : "accessToken";
        StringBuilder links = new StringBuilder();
        for (JsonObject b : s.store.where("third_bindings", "platform", platform)) {
            JsonObject t = s.store.find("teachers", "user_name", str(b, "user_name"));
            links.append("<p><a href=\"").append(s.baseUrl()).append("/web/third_login/back?").append(key).append('=')
                    .append(esc(str(b, "credential"))).append("\">").append(esc(str(t, "teacher_name"))).append("</a></p>");
        }
        return page("授权登录", links.length() == 0 ? "<p>没有可授权的账号</p>" : links.toString());
    }

    private static JsonElement setRead(Call c) {
        for (JsonObject m : c.store.where("messages", "message_id", c.cond("message_id"))) {
            if (str(m, "account_id").equals(c.cond("account_id"))) {
                m.addProperty("isRead", "1");
                return Reply.ok();
            }
        }
        return Reply.fail("消息不存在");
    }
}
