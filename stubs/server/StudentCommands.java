// Stand-in for the school's server, which cannot be had here: the commands of the student-management
// modules (accounts, leave, class cadres, roll calls, class ratings, dormitories, leaving school, moral
// education, homework), answered from the Store and changing it.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static server.Store.str;

final class StudentCommands {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern MONTH_DAY = Pattern.compile("(\\d{1,2})-(\\d{1,2})");
    private static final String[] ACCOUNT_COLS = {"account_id", "class_name", "face_collect_state", "grade_id", "guardian_tel",
            "IDCard", "is_lock", "qrcode", "school_no", "sex", "user_id", "student_id", "student_name", "seat_no", "user_fingerprint"};
    private static final String[] LEAVE_COLS = {"event_id", "seat_no", "student_name", "student_id", "grade_student_id",
            "audit_status", "begin_date", "end_date", "attendance_state", "confirm_leave_date", "real_name", "office_name",
            "cancle_date", "active_flag", "attendance_status", "mobile_number", "remark"};

    private StudentCommands() {
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static String today() {
        return LocalDate.now().toString();
    }

    static JsonArray arr(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static JsonObject row(String... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < pairs.length; i += 2) o.addProperty(pairs[i], pairs[i + 1]);
        return o;
    }

    /** ok() with results and their count as rows_affected. */
    static JsonObject counted(JsonArray results) {
        JsonObject r = Reply.ok("results", results);
        r.addProperty("rows_affected", results.size());
        return r;
    }

    static JsonObject ok(String field, String value) {
        JsonObject r = Reply.ok();
        r.addProperty(field, value);
        return r;
    }

    /** The class of a "grade_id" as the app sends it: the class's own id (as get_user_class gives it), or a grade's id. */
    static List<JsonObject> classesOf(Store s, String gradeId) {
        List<JsonObject> found = s.where("classes", "class_id", gradeId);
        return found.isEmpty() ? s.where("classes", "grade_id", gradeId) : found;
    }

    static boolean inClasses(Store s, JsonObject student, String gradeId) {
        for (JsonObject cls : classesOf(s, gradeId)) if (str(cls, "class_id").equals(str(student, "class_id"))) return true;
        return false;
    }

    /** A student with the class, grade, guardian and account fields the screens read; the school year of its class's school. */
    static JsonObject student(Store s, JsonObject st) {
        JsonObject r = st.deepCopy();
        JsonObject cls = s.find("classes", "class_id", str(st, "class_id"));
        JsonObject grade = s.find("grades", "grade_id", str(cls, "grade_id"));
        JsonObject school = s.find("schools", "school_id", str(s.find("teachers", "user_id", str(cls, "head_teacher_id")), "school_id"));
        JsonObject guardian = s.find("guardians", "student_id", str(st, "student_id"));
        for (String table : new String[]{"student_info", "student_accounts"}) {
            JsonObject extra = s.find(table, "student_id", str(st, "student_id"));
            if (extra != null) for (String k : extra.keySet()) r.add(k, extra.get(k));
        }
        r.addProperty("class_name", str(cls, "class_name"));
        r.addProperty("class_no", str(cls, "class_no"));
        r.addProperty("grade_id", str(cls, "class_id"));
        r.addProperty("grade_no", str(grade, "grade_no"));
        r.addProperty("grade_name", str(grade, "grade_name"));
        r.addProperty("grade_type", str(grade, "grade_type"));
        r.addProperty("school_year", str(school, "cur_school_year"));
        r.addProperty("grade_student_id", str(st, "student_id"));
        r.addProperty("two_dimensional_code", str(r, "qrcode"));
        for (String k : new String[]{"guardian_mobile", "guardian_tel", "mobile_number"}) r.addProperty(k, str(guardian, "mobile_number"));
        r.addProperty("account_id", str(guardian, "account_id"));
        if (!r.has("is_lock")) r.addProperty("is_lock", "0");
        return r;
    }

    static List<JsonObject> students(Store s, Function<JsonObject, Boolean> test) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject st : s.rows("students")) {
            JsonObject r = student(s, st);
            if (test.apply(r)) rows.add(r);
        }
        rows.sort((a, b) -> Long.compare(Store.number(str(a, "seat_no")), Store.number(str(b, "seat_no"))));
        return rows;
    }

    static JsonObject studentById(Store s, String id) {
        JsonObject st = s.find("students", "student_id", id);
        return st == null ? null : student(s, st);
    }

    /** One page of rows as page{limit,pageIdx} asks (all when there is no page). */
    static List<JsonObject> page(Call c, List<JsonObject> rows) {
        int limit = (int) Store.number(Store.str(c.part("page"), "limit")), idx = (int) Math.max(1, Store.number(Store.str(c.part("page"), "pageIdx")));
        if (limit <= 0) return rows;
        return rows.subList(Math.min(rows.size(), (idx - 1) * limit), Math.min(rows.size(), idx * limit));
    }

    /** The first and the last day of a term (the end of its last week), or null when the store has no such term. */
    static LocalDate[] termDates(Call c, String year, String term) {
        for (JsonObject t : c.store.where("terms", x -> str(x, "school_year").equals(year) && str(x, "school_term").equals(term))) {
            LocalDate begin = LocalDate.parse(str(t, "begin_date"));
            return new LocalDate[]{begin, begin.with(DayOfWeek.MONDAY).plusWeeks(EducationCommands.TERM_WEEKS).minusDays(1)};
        }
        return null;
    }

    static void register(SchoolServer s) {
        // loaders the student screens share with other parts are EducationCommands' (grade, user_class, student, student_inside …)
        s.member("getData:dy_teacher_class_list", StudentCommands::classTeachers);
        s.member("get_cur_school_term_date", c -> {
            JsonObject school = c.store.find("schools", "school_id", str(c.user, "school_id"));
            LocalDate[] term = termDates(c, str(school, "cur_school_year"), str(school, "cur_school_term"));
            return term == null ? Reply.fail("学期不存在") : Reply.ok("results", Reply.list(List.of(row("start_time", term[0] + " 00:00:00",
                    "end_time", term[1] + " 23:59:59")), "start_time", "end_time"));
        });
        s.member("get_user_id_info", c -> {
            List<JsonObject> rows = students(c.store, r -> str(r, "user_id").equals(c.cond("user_id")));
            return rows.isEmpty() ? Reply.fail("未找到该用户") : Reply.ok("results", Reply.list(rows, "account_id", "class_name", "grade_id",
                    "IDCard", "school_no", "seat_no", "sex", "student_id", "student_name", "user_id", "grade_no", "class_id"));
        });
        // accounts
        s.member("student_account_list", c -> Reply.ok("results", Reply.list(students(c.store, r -> str(r, "class_id").equals(c.cond("class_id"))), ACCOUNT_COLS)));
        s.member("get_student_account_by_qrcode", c -> {
            List<JsonObject> rows = students(c.store, r -> !c.cond("qrcode").isEmpty() && str(r, "qrcode").equals(c.cond("qrcode")));
            return rows.isEmpty() ? Reply.fail("无效的二维码") : Reply.ok("results", Reply.list(rows, ACCOUNT_COLS));
        });
        s.member("student_account_lock", c -> {
            if (!c.cond("status").matches("lock|unlock")) return Reply.fail("状态错误");
            account(c).addProperty("is_lock", c.cond("status").equals("lock") ? "1" : "0");
            return ok("msg", c.cond("status").equals("lock") ? "账号已锁定" : "账号已解锁");
        });
        s.member("student_account_password_update", c -> {
            if (c.cond("password").isEmpty()) return Reply.fail("密码不能为空");
            account(c).addProperty("password", c.cond("password"));
            return ok("msg", "密码修改成功");
        });
        s.member("edit_students_info", c -> {
            JsonObject st = c.store.find("students", "student_id", c.cond("student_id"));
            if (st == null) return Reply.fail("学生不存在");
            if (!c.cond("face_collect_state").isEmpty()) account(c).addProperty("face_collect_state", c.cond("face_collect_state"));
            String tel = str(c.part("cond").getAsJsonObject("guardians") == null ? null
                    : c.part("cond").getAsJsonObject("guardians").getAsJsonObject("guardians_one"), "contact_tel");
            if (!tel.isEmpty()) {
                JsonObject g = c.store.find("guardians", "student_id", c.cond("student_id"));
                if (g == null) g = c.store.add("guardians", row("student_id", c.cond("student_id"), "account_id", c.store.nextId("guardians", "account_id"), "user_relation_name", "监护人"));
                g.addProperty("mobile_number", tel);
            }
            return ok("msg", "修改成功");
        });
        s.member("reset_family_info", c -> {
            for (JsonObject g : c.store.where("guardians", "account_id", c.cond("account_id"))) {
                if (!str(g, "mobile_number").equals(c.cond("parent_mobile_number"))) continue;
                g.addProperty("mobile_number", c.cond("mobile_number"));
                return ok("msg", "修改成功");
            }
            return Reply.fail("家长账号不存在");
        });
        registerLeave(s);
        registerCadres(s);
        registerRollCall(s);
        registerRating(s);
        registerHostel(s);
        registerMoral(s);
        registerHomework(s);
    }

    /** The account settings row of the student named in cond, created when missing. */
    static JsonObject account(Call c) {
        JsonObject a = c.store.find("student_accounts", "student_id", c.cond("student_id"));
        return a != null ? a : c.store.add("student_accounts", row("student_id", c.cond("student_id")));
    }

    /** The teachers of a class, is_class_teacher "1" for its head teacher. */
    static JsonElement classTeachers(Call c) {
        JsonObject cls = c.store.find("classes", "class_id", c.cond("class_id"));
        Map<String, JsonObject> rows = new LinkedHashMap<>();
        for (JsonObject t : c.store.rows("teachers")) {
            String user = str(t, "user_id");
            boolean head = str(cls, "head_teacher_id").equals(user);
            if (!head && c.store.where("timetable", x -> str(x, "class_id").equals(c.cond("class_id")) && str(x, "user_id").equals(user)).isEmpty()) continue;
            JsonObject r = t.deepCopy();
            r.addProperty("is_class_teacher", head ? "1" : "0");
            rows.put(user, r);
        }
        return Reply.table(new ArrayList<>(rows.values()), "teacher_id", "teacher_name", "mobile_number", "is_class_teacher", "user_id");
    }


    // ---- leave (请假管理) ----

    static void registerLeave(SchoolServer s) {
        s.member("get_stu_attendance_state", c -> Reply.ok("results", Reply.list(c.store.rows("leave_states"), "attendance_state", "attendance_state_code")));
        s.member("check_schol_auto_cancle", c -> ok("rows_affected", str(c.store.object("student_settings"), "auto_cancel_leave")));
        s.member("get_stu_leave_list", c -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject st : students(c.store, r -> str(r, "class_id").equals(c.cond("class_id")))) {
                JsonObject r = st.deepCopy();
                r.addProperty("attendance_status", "");
                r.addProperty("audit_status", "");
                for (JsonObject l : c.store.where("leaves", "student_id", str(st, "student_id"))) {
                    if (str(l, "active_flag").equals("1")) r = leave(c.store, l);
                }
                rows.add(r);
            }
            return Reply.ok("results", Reply.list(rows, "seat_no", "student_name", "student_id", "grade_student_id", "audit_status", "attendance_status", "mobile_number"));
        });
        s.member("get_stu_class_leave_list", c -> leaves(c, l -> str(studentById(c.store, str(l, "student_id")), "class_id").equals(c.cond("class_id"))));
        s.member("get_personal_leave_record", c -> leaves(c, l -> str(l, "grade_student_id").equals(c.cond("grade_student_id"))));
        s.member("change_stu_leave_record", c -> {
            JsonObject l = c.store.find("leaves", "event_id", c.cond("event_id"));
            if (l == null || !str(l, "active_flag").equals("1")) return Reply.fail("请假记录不存在或已结束");
            String status = status(l);
            if (c.cond("flag").equals("2")) {
                if (!status.equals("未开始")) return Reply.fail("请假已开始,不能取消");
                l.addProperty("closed_status", "已取消");
            } else if (c.cond("flag").equals("1")) {
                if (status.equals("未开始")) return Reply.fail("请假未开始,不能销假");
                l.addProperty("closed_status", status.equals("请假逾期") ? "逾期销假" : "已销假");
            } else {
                return Reply.fail("操作类型错误");
            }
            l.addProperty("active_flag", "0");
            l.addProperty("cancle_date", now());
            l.addProperty("cancel_user_id", c.cond("user_id"));
            return Reply.ok();
        });
        s.member("add_stu_leave_record", c -> {
            JsonObject st = studentById(c.store, c.cond("grade_student_id"));
            if (st == null) return Reply.fail("学生不存在");
            JsonObject l = row("event_id", c.store.nextId("leaves", "event_id"), "student_id", str(st, "student_id"),
                    "grade_student_id", str(st, "grade_student_id"), "active_flag", "1", "confirm_leave_date", "", "cancle_date", "",
                    "audit_status", "已审核");
            String error = fillLeave(c, l);
            if (error != null) return Reply.fail(error);
            c.store.add("leaves", l);
            return ok("msg", "请假登记成功");
        });
        s.member("edit_stu_leave_record", c -> {
            JsonObject l = c.store.find("leaves", "event_id", c.cond("event_id"));
            if (l == null || !status(l).equals("未开始")) return Reply.fail("只能修改未开始的请假");
            JsonObject edited = l.deepCopy();
            String error = fillLeave(c, edited);
            if (error != null) return Reply.fail(error);
            for (String k : edited.keySet()) l.add(k, edited.get(k));
            return ok("msg", "修改成功");
        });
    }

    /** Sets a leave's times, pictures and the fields the request sends (state, remark, ...); an error text when they don't fit. */
    static String fillLeave(Call c, JsonObject l) {
        String begin = leaveTime(c.store, c.cond("attend_class_dt_begin"), c.cond("class_section_begin"), "begin_time");
        String end = leaveTime(c.store, c.cond("attend_class_dt_end"), c.cond("class_section_end"), "end_time");
        if (begin.length() < 16 || end.length() < 16) return "请选择请假时间";
        if (begin.compareTo(end) >= 0) return "请假结束时间必须大于开始时间";
        if (c.store.find("leave_states", "attendance_state_code", c.cond("attend_state_code")) == null) return "请选择请假类型";
        for (String k : new String[]{"class_section_begin", "class_section_text_begin", "class_section_end", "class_section_text_end",
                "remark", "recorder_user_id", "attend_state_code", "is_auto_cancle", "submit_account_id"}) if (c.part("cond").has(k)) l.addProperty(k, c.cond(k));
        l.addProperty("begin_date", begin);
        l.addProperty("end_date", end);
        JsonArray pics = new JsonArray();
        for (String name : c.files.keySet()) pics.add(name);
        l.add("pic", pics);
        return null;
    }

    /** "yyyy-MM-dd HH:mm:ss" from a date with a period's time, or from a date and clock time. */
    static String leaveTime(Store s, String date, String section, String field) {
        date = date.trim();
        if (!section.isEmpty()) {
            JsonObject p = s.find("sections", "class_section", section);
            if (p == null || date.length() < 10) return "";
            date = date.substring(0, 10) + " " + str(p, field);
        }
        return date.length() == 16 ? date + ":00" : date;
    }

    /** 未开始 / 请假中 / 请假逾期 while active, else the status it was closed with. */
    static String status(JsonObject l) {
        if (!str(l, "active_flag").equals("1")) return str(l, "closed_status");
        String now = now();
        return now.compareTo(str(l, "begin_date")) < 0 ? "未开始" : now.compareTo(str(l, "end_date")) <= 0 ? "请假中" : "请假逾期";
    }

    /** A leave row as the lists read it, with the student's and the recorder's names. */
    static JsonObject leave(Store s, JsonObject l) {
        JsonObject r = studentById(s, str(l, "student_id"));
        for (String k : l.keySet()) r.add(k, l.get(k));
        JsonObject teacher = s.find("teachers", "user_id", str(l, "recorder_user_id"));
        r.addProperty("real_name", str(teacher, "teacher_name"));
        r.addProperty("office_name", str(s.find("departments", "dept_id", str(teacher, "dept_id")), "dept_name"));
        r.addProperty("attendance_state", str(s.find("leave_states", "attendance_state_code", str(l, "attend_state_code")), "attendance_state"));
        r.addProperty("attendance_status", status(l));
        return r;
    }

    static JsonElement leaves(Call c, Function<JsonObject, Boolean> test) {
        JsonArray results = new JsonArray();
        for (JsonObject l : c.store.rows("leaves")) {
            if (!test.apply(l) || str(l, "closed_status").equals("已取消")) continue;
            JsonObject r = Reply.list(List.of(leave(c.store, l)), LEAVE_COLS).get(0).getAsJsonObject();
            r.add("pic", arr(l, "pic"));
            results.add(r);
        }
        return Reply.ok("results", results);
    }

    // ---- class cadres (学生承担工作) ----

    static void registerCadres(SchoolServer s) {
        s.member("get_new_class_cadres", c -> {
            Map<String, JsonArray> groups = new LinkedHashMap<>();
            for (JsonObject job : c.store.rows("class_jobs")) {
                JsonArray students = new JsonArray();
                for (JsonObject cadre : c.store.where("class_cadres", "job_id", str(job, "job_id"))) {
                    JsonObject st = studentById(c.store, str(cadre, "student_id"));
                    if (st == null || !inClasses(c.store, st, c.cond("grade_id"))) continue;
                    JsonObject r = Reply.list(List.of(cadre), "stu_job_id", "student_id", "status", "leave_time").get(0).getAsJsonObject();
                    r.addProperty("student_name", str(st, "student_name"));
                    r.addProperty("status", str(cadre, "status").equals("2") ? "离职" : "在职");
                    students.add(r);
                }
                JsonObject item = job.deepCopy();
                item.addProperty("peoples", String.valueOf(students.size()));
                item.addProperty("students", students.toString());
                item.addProperty("school_year", c.cond("school_year"));
                item.addProperty("school_term", c.cond("school_term"));
                groups.computeIfAbsent(str(job, "job_type_name"), k -> new JsonArray()).add(item);
            }
            JsonArray results = new JsonArray();
            groups.forEach((name, data) -> {
                JsonObject g = row("name", name);
                g.add("data", data);
                results.add(g);
            });
            return Reply.ok("results", results);
        });
        s.member("get_parents_by_class", c -> Reply.ok("results", Reply.list(students(c.store, r -> str(r, "class_id").equals(c.cond("class_id"))),
                "student_id", "student_name", "user_id", "account_id")));
        s.member("add_class_cadres", c -> {
            JsonObject job = c.store.find("class_jobs", "job_id", c.cond("job_id"));
            JsonArray list = arr(c.part("cond"), "students");
            if (job == null) return Reply.fail("岗位不存在");
            if (list.size() == 0) return Reply.fail("请选择学生");
            for (JsonElement e : list) {
                String id = str(e.getAsJsonObject(), "student_id");
                if (studentById(c.store, id) == null) return Reply.fail("学生不存在");
                c.store.remove("class_cadres", x -> str(x, "job_id").equals(c.cond("job_id")) && str(x, "student_id").equals(id));
                c.store.add("class_cadres", row("stu_job_id", c.store.nextId("class_cadres", "stu_job_id"), "job_id", c.cond("job_id"),
                        "student_id", id, "status", str(e.getAsJsonObject(), "status"), "leave_time", "", "remark", c.cond("remark"),
                        "added_user_id", c.cond("added_user_id"), "insert_time", now()));
            }
            return ok("msg", "任命成功");
        });
        s.member("edit_class_cadres_status", c -> {
            JsonObject cadre = c.store.find("class_cadres", "stu_job_id", c.cond("stu_job_id"));
            if (cadre == null) return Reply.fail("任职记录不存在");
            cadre.addProperty("status", c.cond("status"));
            cadre.addProperty("leave_time", c.cond("status").equals("2") ? c.cond("leave_time") : "");
            return Reply.ok();
        });
        s.member("del_class_cadres_status", c -> c.store.remove("class_cadres", x -> str(x, "stu_job_id").equals(c.cond("stu_job_id"))) > 0
                ? ok("msg", "删除成功") : Reply.fail("任职记录不存在"));
    }

    // ---- roll calls (班级点到) ----

    static void registerRollCall(SchoolServer s) {
        s.member("get_roll_call_attendance_state", c -> Reply.table(c.store.rows("roll_call_states"), "attendance_state_code", "attendance_state"));
        s.member("get_roll_call_class", c -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject cls : c.store.rows("classes")) {
                boolean done = !rollCalls(c.store, c.cond("attend_class_dt"), c.cond("class_section"), st -> str(st, "class_id").equals(str(cls, "class_id"))).isEmpty();
                rows.add(row("class_id", str(cls, "class_id"), "state", done ? "1" : "0"));
            }
            return Reply.table(rows, "class_id", "state");
        });
        s.member("get_courses_schedule_teacher", c -> {
            Map<String, JsonObject> rows = new LinkedHashMap<>();
            for (JsonObject t : teaching(c.store, c.cond("stat_date"), c.cond("class_section"), null)) {
                JsonObject teacher = c.store.find("teachers", "user_id", str(t, "user_id"));
                String gradeNo = str(c.store.find("grades", "grade_id", str(c.store.find("classes", "class_id", str(t, "class_id")), "grade_id")), "grade_no");
                rows.put(str(t, "user_id") + "/" + gradeNo, row("teacher_id", str(teacher, "teacher_id"), "teacher_name", str(teacher, "teacher_name"), "grade_no", gradeNo));
            }
            return Reply.ok("results", Reply.list(new ArrayList<>(rows.values()), "teacher_id", "teacher_name", "grade_no"));
        });
        s.member("get_roll_call", c -> Reply.table(rollCalls(c.store, c.cond("begin_time"), c.cond("class_section"),
                st -> str(st, "class_id").equals(c.cond("class_id"))), "teacher_name", "record_time", "student_id", "attendance_state"));
        s.member("get_roll_call_check", c -> {
            JsonObject lock = lock(c);
            if (lock != null && !str(lock, "user_id").equals(c.cond("user_id"))) return ok("state", "locked");
            List<JsonObject> done = rollCalls(c.store, c.cond("attend_class_dt"), c.cond("class_section"), st -> str(st, "class_id").equals(c.cond("class_id")));
            String state = done.isEmpty() ? "none" : "finish";
            for (JsonObject r : done) if (!str(r, "type").equals("1")) state = "finish_abnormal";
            return ok("state", state);
        });
        s.member("get_roll_call_lock", c -> {
            JsonObject lock = lock(c);
            if (lock != null && !str(lock, "user_id").equals(c.cond("user_id"))) return Reply.fail("其他老师正在点名,请稍后再试");
            if (lock == null) c.store.add("roll_call_locks", row("class_id", c.cond("class_id"), "class_section", c.cond("class_section"),
                    "attend_class_dt", rollDate(c.store, c.cond("attend_class_dt")), "user_id", c.cond("user_id")));
            return Reply.ok();
        });
        s.member("get_roll_call_unlock", c -> {
            JsonObject lock = lock(c);
            if (lock != null && str(lock, "user_id").equals(c.cond("user_id"))) c.store.remove("roll_call_locks", l -> l == lock);
            return Reply.ok();
        });
        s.member("save_roll_call_batch", c -> {
            JsonArray data = arr(c.part("cond"), "data");
            if (data.size() == 0) return Reply.fail("没有点名数据");
            for (JsonElement e : data) {
                String id = str(e.getAsJsonObject(), "student_id"), type = str(e.getAsJsonObject(), "type");
                if (c.store.find("roll_call_states", "attendance_state_code", type) == null) return Reply.fail("点名状态错误");
                String date = rollDate(c.store, c.cond("stat_date"));
                c.store.remove("roll_calls", r -> str(r, "student_id").equals(id) && str(r, "stat_date").equals(date)
                        && str(r, "class_section").equals(c.cond("class_section")));
                c.store.add("roll_calls", row("student_id", id, "type", type, "stat_date", date, "class_section", c.cond("class_section"),
                        "user_id", c.cond("user_id"), "teaching_teacher_id", c.cond("teaching_teacher_id"), "record_time", now()));
            }
            return ok("msg", "点名提交成功");
        });
        s.member("get_teacher_gaokao_major_student", c -> Reply.ok("results", Reply.list(taughtStudents(c), "class_name", "gaokao_major",
                "grade_id", "grade_student_id", "seat_no", "student_id", "student_name", "teacher_name")));
        s.member("get_teacher_gaokao_major_student_attendance", c -> {
            List<String> ids = new ArrayList<>();
            for (JsonObject st : taughtStudents(c)) ids.add(str(st, "student_id"));
            return Reply.ok("results", Reply.list(rollCalls(c.store, c.cond("stat_date"), c.cond("class_section"), st -> ids.contains(str(st, "student_id"))),
                    "teacher_name", "record_time", "student_id", "attendance_state"));
        });
    }

    static JsonObject lock(Call c) {
        List<JsonObject> l = c.store.where("roll_call_locks", r -> str(r, "class_id").equals(c.cond("class_id"))
                && str(r, "class_section").equals(c.cond("class_section")) && str(r, "attend_class_dt").equals(rollDate(c.store, c.cond("attend_class_dt"))));
        return l.isEmpty() ? null : l.get(0);
    }

    /** The roll-call records of a date and period for the students that pass the test, with state and teacher names. */
    static List<JsonObject> rollCalls(Store s, String date, String section, Function<JsonObject, Boolean> test) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : s.rows("roll_calls")) {
            JsonObject st = studentById(s, str(r, "student_id"));
            if (st == null || !str(r, "stat_date").equals(rollDate(s, date))
                    || !str(r, "class_section").equals(section) || !test.apply(st)) continue;
            JsonObject x = r.deepCopy();
            x.addProperty("attendance_state", str(s.find("roll_call_states", "attendance_state_code", str(r, "type")), "attendance_state"));
            x.addProperty("teacher_name", str(s.find("teachers", "user_id", str(r, "user_id")), "teacher_name"));
            rows.add(x);
        }
        return rows;
    }

    /**
     * A roll-call date as the screens send it: "yyyy-MM-dd…", or "MM-dd" (ClassPointAct hands the day on so), read as
     * that day of the current school year, which starts with the first term of the latest term begun by today (no terms:
     * today's calendar year).
     */
    static String rollDate(Store s, String date) {
        Matcher m = MONTH_DAY.matcher(date.trim());
        if (!m.matches()) return date.length() > 10 ? date.substring(0, 10) : date;
        String today = LocalDate.now().toString(), year = "", start = "";
        for (JsonObject t : s.rows("terms")) {
            String begin = str(t, "begin_date");
            if (begin.compareTo(today) <= 0 && begin.compareTo(start) > 0) {
                start = begin;
                year = str(t, "school_year");
            }
        }
        for (JsonObject t : s.rows("terms")) if (str(t, "school_year").equals(year) && str(t, "begin_date").compareTo(start) < 0) start = str(t, "begin_date");
        try {
            LocalDate from = start.isEmpty() ? LocalDate.now().withDayOfYear(1) : LocalDate.parse(start.substring(0, 10));
            LocalDate day = LocalDate.of(from.getYear(), Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
            return (day.isBefore(from) ? day.plusYears(1) : day).toString();
        } catch (RuntimeException e) {
            return date;
        }
    }

    /** Timetable entries on that date's weekday (and period, when given) of one teacher user, or of all when null. */
    static List<JsonObject> teaching(Store s, String date, String section, String user) {
        String day = "";
        try {
            day = String.valueOf(LocalDate.parse(rollDate(s, date)).getDayOfWeek().getValue());
        } catch (RuntimeException e) {
            // no date: every day
        }
        String weekday = day;
        return s.where("timetable", t -> (weekday.isEmpty() || str(t, "week_day").equals(weekday))
                && (section.isEmpty() || str(t, "class_section").equals(section)) && (user == null || str(t, "user_id").equals(user)));
    }

    /** The students a teacher (teacher_id) teaches in the grade (grade_no) at that date and period. */
    static List<JsonObject> taughtStudents(Call c) {
        JsonObject teacher = c.store.find("teachers", "teacher_id", c.cond("teacher_id"));
        List<String> classes = new ArrayList<>();
        for (JsonObject t : teaching(c.store, c.cond("stat_date"), c.cond("class_section"), str(teacher, "user_id"))) classes.add(str(t, "class_id"));
        List<JsonObject> rows = students(c.store, r -> classes.contains(str(r, "class_id")) && str(r, "grade_no").equals(c.cond("grade_no")));
        for (JsonObject r : rows) r.addProperty("teacher_name", str(teacher, "teacher_name"));
        return rows;
    }

    // ---- class ratings (班级评比) ----

    static String day(String date) {
        String[] p = date.trim().split("[- ]");
        try {
            return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])).toString();
        } catch (RuntimeException e) {
            return date;
        }
    }

    static void registerRating(SchoolServer s) {
        s.member("get_class_rating_item_list", c -> {
            JsonArray results = new JsonArray();
            for (JsonObject item : c.store.where("rating_items", x -> EducationCommands.sameTerm(c, x))) {
                JsonObject r = Reply.list(List.of(item), "item_id", "name", "desc").get(0).getAsJsonObject();
                JsonArray grades = new JsonArray();
                for (JsonObject g : c.store.rows("grades")) {
                    if (Arrays.asList(str(item, "grade_nos").split(",")).contains(str(g, "grade_no"))) grades.add(row("grade_no", str(g, "grade_no"), "name", str(g, "grade_name")));
                }
                r.add("child", grades);
                results.add(r);
            }
            return Reply.ok("results", results);
        });
        s.member("get_class_rating_task_list", c -> {
            String begin = day(c.cond("begin_date")), end = day(c.cond("end_date"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject t : ratingTasks(c)) {
                if (str(t, "eva_date").compareTo(begin) >= 0 && str(t, "eva_date").compareTo(end) <= 0) rows.add(row("eva_data", str(t, "eva_date")));
            }
            return Reply.ok("results", Reply.list(rows, "eva_data"));
        });
        s.member("get_class_rating_task_id", c -> {
            for (JsonObject t : ratingTasks(c)) if (str(t, "eva_date").equals(day(c.cond("eva_date")))) return ok("task_id", str(t, "task_id"));
            return Reply.fail("该日期没有评比任务");
        });
        s.member("get_class_rating_item_index", c -> {
            JsonArray results = new JsonArray();
            for (JsonObject i : c.store.where("rating_indexes", "item_id", c.cond("item_id"))) results.add(i);
            return Reply.ok("results", results);
        });
        s.member("get_class_rating_task_result", c -> {
            JsonObject task = c.store.find("rating_tasks", "task_id", c.cond("task_id"));
            if (task == null) return Reply.fail("评比任务不存在");
            JsonObject data = new JsonObject();
            data.add("index", Reply.list(c.store.where("rating_indexes", "item_id", str(task, "item_id")), "index_id", "index_name", "index_desc"));
            JsonArray grade = new JsonArray(), datas = new JsonArray(), history = new JsonArray();
            for (JsonObject cls : c.store.rows("classes")) {
                JsonObject g = c.store.find("grades", "grade_id", str(cls, "grade_id"));
                if (!str(g, "grade_no").equals(str(task, "grade_no"))) continue;
                int count = students(c.store, r -> str(r, "class_id").equals(str(cls, "class_id"))).size();
                grade.add(row("grade_id", str(cls, "class_id"), "class_id", str(cls, "class_id"), "class_name", str(cls, "class_name"), "student_num", String.valueOf(count)));
                JsonObject result = ratingResult(c.store, str(task, "task_id"), str(cls, "class_id"));
                if (result == null) continue;
                double total = 0;
                for (JsonElement e : arr(result, "datas")) total += Double.parseDouble("0" + str(e.getAsJsonObject(), "score").replaceAll("[^0-9.\\-]", ""));
                JsonObject d = row("grade_id", str(cls, "class_id"), "total_score", String.valueOf(total));
                d.add("datas", arr(result, "datas"));
                datas.add(d);
                history.add(str(result, "time") + " " + str(c.store.find("teachers", "user_id", str(result, "user_id")), "teacher_name") + " 评比了 " + str(cls, "class_name"));
            }
            data.add("grade", grade);
            data.add("datas", datas);
            data.add("history", history);
            return Reply.ok("data", data);
        });
        s.member("get_class_rating_task_result_detail", c -> {
            JsonObject result = ratingResult(c.store, c.cond("task_id"), c.cond("grade_id"));
            JsonObject data = row("remark", str(result, "remark"));
            data.add("datas", arr(result, "datas"));
            data.add("attachment", Reply.list(c.store.where("rating_attachments", a -> str(a, "task_id").equals(c.cond("task_id"))
                    && str(a, "grade_id").equals(c.cond("grade_id"))), "attachment_id", "picurl"));
            return Reply.ok("data", data);
        });
        s.member("upload_class_rating_attachment", c -> {
            if (c.files.isEmpty()) return Reply.fail("请选择图片");
            JsonArray added = new JsonArray();
            for (String name : c.files.keySet()) {
                String id = c.store.nextId("rating_attachments", "attachment_id");
                JsonObject a = c.store.add("rating_attachments", row("attachment_id", id, "task_id", c.cond("task_id"), "grade_id", c.cond("grade_id"),
                        "teacher_id", c.cond("teacher_id"), "picurl", SchoolCommands.keepUpload(c, "rating-" + id, name)));
                added.add(Reply.list(List.of(a), "attachment_id", "picurl").get(0));
            }
            return Reply.ok("attachment", added);
        });
        s.member("del_class_rating_attachment", c -> c.store.remove("rating_attachments", a -> str(a, "attachment_id").equals(c.cond("attachment_id"))) > 0
                ? ok("msg", "删除成功") : Reply.fail("附件不存在"));
        s.member("save_class_rating_task", c -> {
            if (c.store.find("rating_tasks", "task_id", c.cond("task_id")) == null) return Reply.fail("评比任务不存在");
            JsonArray list = arr(c.part("cond"), "datas");
            if (list.size() == 0) return Reply.fail("请填写评比分数");
            for (JsonElement e : list) {
                JsonObject d = e.getAsJsonObject();
                c.store.remove("rating_results", r -> str(r, "task_id").equals(c.cond("task_id")) && str(r, "grade_id").equals(str(d, "grade_id")));
                JsonObject r = row("task_id", c.cond("task_id"), "grade_id", str(d, "grade_id"), "remark", str(d, "remark"), "user_id", c.cond("user_id"), "time", now());
                r.add("datas", arr(d, "datas"));
                c.store.add("rating_results", r);
            }
            return ok("msg", "提交成功");
        });
    }

    static List<JsonObject> ratingTasks(Call c) {
        return c.store.where("rating_tasks", t -> str(t, "item_id").equals(c.cond("item_id")) && str(t, "grade_no").equals(c.cond("grade_no")));
    }

    static JsonObject ratingResult(Store s, String task, String gradeId) {
        List<JsonObject> r = s.where("rating_results", x -> str(x, "task_id").equals(task) && str(x, "grade_id").equals(gradeId));
        return r.isEmpty() ? null : r.get(0);
    }

    // ---- dormitory roll calls (宿舍点名) ----

    static void registerHostel(SchoolServer s) {
        s.member("get_hostel_list", c -> {
            Map<String, JsonArray> buildings = new LinkedHashMap<>();
            // The rooms of the term sent that this teacher takes the roll call of.
            for (JsonObject h : c.store.where("hostels", x -> EducationCommands.sameTerm(c, x) && Arrays.asList(str(x, "teacher_ids").split(",")).contains(c.cond("teacher_id")))) {
                JsonObject r = h.deepCopy();
                JsonObject check = hostelCheck(c.store, str(h, "hostel_id"), c.cond("stat_date"));
                r.addProperty("status_json", str(check, "status_json"));
                r.addProperty("status_time", str(check, "status_time"));
                r.addProperty("status_user", str(c.store.find("teachers", "user_id", str(check, "user_id")), "teacher_name"));
                buildings.computeIfAbsent(str(h, "building_name"), k -> new JsonArray()).add(r);
            }
            JsonArray results = new JsonArray();
            buildings.forEach((name, rooms) -> {
                JsonObject b = row("name", name);
                b.add("child", rooms);
                results.add(b);
            });
            return Reply.ok("results", results);
        });
        s.member("get_hostel_detail", c -> {
            JsonObject check = hostelCheck(c.store, c.cond("hostel_id"), c.cond("stat_date"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject hs : c.store.where("hostel_students", "hostel_id", c.cond("hostel_id"))) {
                JsonObject r = studentById(c.store, str(hs, "student_id"));
                for (String k : hs.keySet()) r.add(k, hs.get(k));
                String sign = "";
                for (JsonElement e : arr(check, "data")) {
                    if (str(e.getAsJsonObject(), "hostel_student_id").equals(str(hs, "hostel_student_id"))) sign = str(e.getAsJsonObject(), "sign_status");
                }
                r.addProperty("sign_status", sign);
                r.addProperty("sign_status_text", sign.isEmpty() ? "未点名" : str(c.store.find("hostel_sign_states", "sign_status", sign), "sign_status_text"));
                rows.add(r);
            }
            return Reply.ok("results", Reply.list(rows, "hostel_student_id", "student_id", "student_name", "sex", "bed_no", "is_leader", "sign_status", "sign_status_text"));
        });
        s.member("save_hostel", c -> {
            JsonArray data = arr(c.part("cond"), "data");
            if (c.store.find("hostels", "hostel_id", c.cond("hostel_id")) == null) return Reply.fail("宿舍不存在");
            if (data.size() == 0) return Reply.fail("没有点名数据");
            for (JsonElement e : data) {
                if (c.store.find("hostel_sign_states", "sign_status", str(e.getAsJsonObject(), "sign_status")) == null) return Reply.fail("点名状态错误");
            }
            c.store.remove("hostel_checks", x -> str(x, "hostel_id").equals(c.cond("hostel_id")) && str(x, "stat_date").equals(c.cond("stat_date")));
            JsonObject check = row("hostel_id", c.cond("hostel_id"), "stat_date", c.cond("stat_date"), "user_id", c.cond("user_id"),
                    "status_json", c.cond("status_json"), "status_time", now());
            check.add("data", data);
            c.store.add("hostel_checks", check);
            return ok("msg", "点名成功");
        });
    }

    static JsonObject hostelCheck(Store s, String hostel, String date) {
        List<JsonObject> r = s.where("hostel_checks", x -> str(x, "hostel_id").equals(hostel) && str(x, "stat_date").equals(date));
        return r.isEmpty() ? null : r.get(0);
    }

    // ---- moral education (德育) ----

    static void registerMoral(SchoolServer s) {
        s.member("getData:dy_get_bangui", c -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject b : c.store.rows("bangui")) {
                if (!c.cond("rule_mode").isEmpty() && !str(b, "rule_mode").equals(c.cond("rule_mode"))) continue;
                JsonObject r = b.deepCopy();
                r.addProperty("count", String.valueOf(c.store.where("bangui_detail", "bangui_id", str(b, "id")).size()));
                rows.add(r);
            }
            return Reply.table(page(c, rows), "id", "title", "Object", "count", "rule_mode");
        });
        s.member("getData:dy_get_bangui_detail", c -> Reply.table(page(c, c.store.where("bangui_detail", "bangui_id", c.cond("bangui_id"))),
                "id", "Minscore", "Maxscore", "dspName"));
        s.member("appendData:dy_upload_eva_data_m", c -> {
            JsonObject item = c.store.find("bangui_detail", "id", c.cond("dsp_id"));
            List<JsonObject> st = students(c.store, r -> str(r, "school_no").equals(c.cond("stu_no")));
            if (item == null) return Reply.fail("考核项目不存在");
            if (st.isEmpty()) return Reply.fail("学生不存在");
            String error = checkScore(item, c.cond("score"));
            if (error != null) return Reply.fail(error);
            evaluate(c, str(st.get(0), "student_id"), item, c.cond("score"), c.cond("attachment_id"));
            return ok("msg", "考核登记成功");
        });
        s.member("appendData:dy_del_Eva_Data_m", c -> c.store.remove("dy_evaluations", e -> str(e, "eva_id").equals(c.cond("eva_id"))
                && str(e, "user_name").equals(c.cond("eva_user_id"))) > 0 ? ok("msg", "删除成功") : Reply.fail("只能删除自己登记的考核记录"));
        s.member("get_eva_current_term", c -> Reply.ok("results", Reply.list(page(c, evaluations(c, e -> (c.cond("student_id").isEmpty()
                || str(e, "student_id").equals(c.cond("student_id"))) && (c.cond("dsp_id").isEmpty() || str(e, "dsp_id").equals(c.cond("dsp_id")))
                && (c.cond("rule_mode").isEmpty() || str(e, "rule_mode").equals(c.cond("rule_mode"))))),
                "class_name", "dsp_name", "dst_id", "dst_name", "eva_date", "eva_id", "eva_user_name", "grade_name", "score", "attachment", "seat_no")));
        s.member("attachment_upload", c -> {
            if (c.files.isEmpty()) return Reply.fail("请选择文件");
            List<String> ids = new ArrayList<>();
            for (String name : c.files.keySet()) {
                ids.add(str(c.store.add("dy_attachments", row("attachment_id", c.store.nextId("dy_attachments", "attachment_id"), "name", name,
                        "path", c.cond("path"), "teacher_id", c.cond("teacher_id"), "size", String.valueOf(c.files.get(name).length),
                        "content", Base64.getEncoder().encodeToString(c.files.get(name)))), "attachment_id"));
            }
            return ok("last_insert_id", String.join(",", ids));
        });
        // The bytes of an uploaded photo by its id, as the evaluation screens show it; 404 when none is stored.
        s.member("attachment_download", c -> {
            JsonObject a = c.store.find("dy_attachments", "attachment_id", c.cond("attachment_id"));
            return Reply.file(a == null ? null : Base64.getDecoder().decode(str(a, "content")));
        });
        s.member("save_eva_current_term_attachment", c -> {
            JsonObject e = c.store.find("dy_evaluations", "eva_id", c.cond("eva_id"));
            if (e == null) return Reply.fail("考核记录不存在");
            e.addProperty("attachment", c.cond("attachment"));
            return ok("msg", "保存成功");
        });
        s.member("get_student_guardian_tel", c -> Reply.table(students(c.store, r -> inClasses(c.store, r, c.cond("grade_id"))
                && str(r, "school_no").contains(c.cond("school_no"))), "class_name", "student_id", "student_name", "seat_no", "mobile_number",
                "school_no", "account_id", "guardian_mobile"));
        s.member("getPrimarySchoolKaopingDsp", c -> {
            List<String> ids = Arrays.asList(c.cond("student_id").split(","));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject item : primaryItems(c.store)) {
                JsonObject r = item.deepCopy();
                r.addProperty("total", String.valueOf(c.store.where("dy_evaluations", e -> str(e, "dsp_id").equals(str(item, "id"))
                        && (c.cond("student_id").isEmpty() || ids.contains(str(e, "student_id")))).size()));
                rows.add(r);
            }
            return Reply.ok("results", Reply.list(rows, "dspName", "id", "Minscore", "Maxscore", "total"));
        });
        s.member("savePrimarySchoolKaoping", c -> {
            JsonArray data = arr(c.part("cond"), "data");
            if (data.size() == 0) return Reply.fail("请选择学生和考评项目");
            for (JsonElement d : data) {
                JsonObject item = c.store.find("bangui_detail", "id", str(d.getAsJsonObject(), "dsp_id"));
                if (item == null || studentById(c.store, str(d.getAsJsonObject(), "student_id")) == null) return Reply.fail("学生或考评项目不存在");
            }
            for (JsonElement d : data) {
                JsonObject item = c.store.find("bangui_detail", "id", str(d.getAsJsonObject(), "dsp_id"));
                String score = str(d.getAsJsonObject(), "score");
                evaluate(c, str(d.getAsJsonObject(), "student_id"), item, score.isEmpty() ? str(item, "Maxscore") : score, "");
            }
            return ok("msg", "考评成功");
        });
        s.member("getPrimarySchoolKaoping", c -> {
            List<String> items = Arrays.asList(c.cond("dsp_id").split(","));
            return counted(Reply.list(page(c, evaluations(c, e -> str(e, "class_id").equals(c.cond("class_id"))
                    && items.contains(str(e, "dsp_id")) && inRange(e, c.cond("start_time"), c.cond("end_time")))), "student_name", "dspName", "crtdate"));
        });
        s.member("dy_select_conditions", c -> {
            JsonObject data = new JsonObject();
            JsonArray grades = new JsonArray();
            for (JsonObject g : c.store.rows("grades")) {
                JsonObject r = row("grade_no", str(g, "grade_no"), "grade_name", str(g, "grade_name"));
                r.add("class", Reply.list(c.store.where("classes", "grade_id", str(g, "grade_id")), "class_id", "class_name", "class_no"));
                grades.add(r);
            }
            data.add("class_grade", grades);
            LocalDate[] term = termDates(c, c.cond("school_year"), c.cond("school_term"));
            if (term == null) return Reply.fail("学期不存在");
            JsonArray weeks = new JsonArray();
            LocalDate monday = term[0].with(DayOfWeek.MONDAY);
            for (int w = 1; w <= EducationCommands.TERM_WEEKS && !monday.isAfter(LocalDate.now()); w++, monday = monday.plusWeeks(1)) {
                weeks.add(row("week", "第" + w + "周", "start_week", monday.toString(), "end_week", monday.plusDays(6).toString()));
            }
            data.add("weekday", weeks);
            data.addProperty("start_time", term[0].toString());
            data.addProperty("end_time", term[1].toString());
            data.add("dybg", Reply.list(c.store.rows("bangui"), "id", "title", "Object"));
            return Reply.ok("data", data);
        });
        s.member("get_class_dy", c -> {
            List<String> grades = Arrays.asList(c.cond("grade_no").split(",")), classes = Arrays.asList(c.cond("class_id").split(","));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject cls : c.store.rows("classes")) {
                String gradeNo = str(c.store.find("grades", "grade_id", str(cls, "grade_id")), "grade_no");
                if (!c.cond("grade_no").isEmpty() && !grades.contains(gradeNo) || !c.cond("class_id").isEmpty() && !classes.contains(str(cls, "class_id"))) continue;
                List<JsonObject> evs = classEvaluations(c, str(cls, "class_id"), c.cond("start_week") + c.cond("start_time"), c.cond("end_week") + c.cond("end_time"));
                List<String> people = new ArrayList<>();
                long score = 0;
                for (JsonObject e : evs) {
                    if (!people.contains(str(e, "student_id"))) people.add(str(e, "student_id"));
                    score += Store.number(str(e, "score"));
                }
                rows.add(row("class_name", str(cls, "class_name"), "class_id", str(cls, "class_id"), "renshu", String.valueOf(people.size()),
                        "renci", String.valueOf(evs.size()), "score", String.valueOf(score)));
            }
            JsonObject r = Reply.ok("results", Reply.list(page(c, rows), "class_name", "class_id", "renshu", "renci", "score"));
            long limit = Store.number(Store.str(c.part("page"), "limit"));
            r.addProperty("total", String.valueOf(limit > 0 ? (rows.size() + limit - 1) / limit : 1)); // the number of pages
            return r;
        });
        s.member("get_class_dy_detail", c -> Reply.ok("results", Reply.list(page(c, classEvaluations(c, c.cond("class_id"), c.cond("start_time"),
                c.cond("end_time"))), "student_name", "student_id", "xnxq", "dspName", "jiajianfen", "crtdate")));
        s.member("get_stu_school_dy", c -> Reply.ok("results", Reply.list(page(c, evaluations(c, e -> str(e, "student_id").equals(c.cond("student_id")))),
                "student_name", "stuId", "xqxn", "dspName", "score", "class_name", "mobile_number", "crtdate")));
        s.member("get_dykh_kaoping_dsp_list_v1", c -> {
            JsonArray results = new JsonArray();
            for (JsonObject b : c.store.rows("bangui")) {
                JsonObject r = row("id", str(b, "id"), "name", str(b, "title"));
                r.add("child", Reply.list(c.store.where("bangui_detail", "bangui_id", str(b, "id")), "id", "dspName", "Maxscore", "Minscore"));
                results.add(r);
            }
            return Reply.ok("results", results);
        });
        s.member("get_dykh_student_list_v1", c -> {
            JsonArray results = new JsonArray();
            for (JsonObject g : c.store.rows("grades")) {
                JsonArray classes = new JsonArray();
                for (JsonObject cls : c.store.where("classes", "grade_id", str(g, "grade_id"))) {
                    JsonObject r = Reply.list(List.of(cls), "class_id", "class_name", "class_no").get(0).getAsJsonObject();
                    r.add("child", Reply.list(students(c.store, x -> str(x, "class_id").equals(str(cls, "class_id"))),
                            "student_id", "student_name", "seat_no", "grade_student_id", "school_no"));
                    classes.add(r);
                }
                JsonObject r = row("grade_no", str(g, "grade_no"), "grade_name", str(g, "grade_name"));
                r.add("child", classes);
                results.add(r);
            }
            return Reply.ok("results", results);
        });
    }

    /** A whole score between the item's Minscore and Maxscore, or the error text. */
    static String checkScore(JsonObject item, String score) {
        if (!score.matches("-?\\d+")) return "请选择分数";
        long v = Long.parseLong(score);
        return v < Store.number(str(item, "Minscore")) || v > Store.number(str(item, "Maxscore")) ? "分数超出范围" : null;
    }

    static void evaluate(Call c, String studentId, JsonObject item, String score, String attachment) {
        JsonObject st = studentById(c.store, studentId);
        c.store.add("dy_evaluations", row("eva_id", c.store.nextId("dy_evaluations", "eva_id"), "student_id", studentId, "class_id", str(st, "class_id"),
                "dsp_id", str(item, "id"), "score", score, "user_name", str(c.user, "user_name"), "crtdate", now(), "attachment", attachment,
                "rule_mode", str(c.store.find("bangui", "id", str(item, "bangui_id")), "rule_mode")));
    }

    static List<JsonObject> primaryItems(Store s) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject b : s.where("bangui", "primary", "1")) items.addAll(s.where("bangui_detail", "bangui_id", str(b, "id")));
        return items;
    }

    static boolean inRange(JsonObject e, String start, String end) {
        String d = str(e, "crtdate").substring(0, 10);
        return (start.isEmpty() || d.compareTo(start.substring(0, Math.min(10, start.length()))) >= 0)
                && (end.isEmpty() || d.compareTo(end.substring(0, Math.min(10, end.length()))) <= 0);
    }

    /** Evaluations with the names of student, class, item and evaluator, newest first. */
    static List<JsonObject> evaluations(Call c, Function<JsonObject, Boolean> test) {
        List<JsonObject> rows = new ArrayList<>();
        JsonObject school = c.store.find("schools", "school_id", str(c.user, "school_id"));
        String term = str(school, "cur_school_year") + "-" + str(school, "cur_school_term");
        for (JsonObject e : c.store.rows("dy_evaluations")) {
            if (!test.apply(e)) continue;
            JsonObject st = studentById(c.store, str(e, "student_id"));
            JsonObject item = c.store.find("bangui_detail", "id", str(e, "dsp_id"));
            JsonObject r = st.deepCopy();
            for (String k : e.keySet()) r.add(k, e.get(k));
            for (String k : new String[]{"dst_id", "stuId"}) r.addProperty(k, str(st, "student_id"));
            r.addProperty("dst_name", str(st, "student_name"));
            for (String k : new String[]{"dsp_name", "dspName"}) r.addProperty(k, str(item, "dspName"));
            r.addProperty("jiajianfen", str(e, "score"));
            r.addProperty("eva_date", str(e, "crtdate"));
            r.addProperty("eva_user_name", str(c.store.find("teachers", "user_name", str(e, "user_name")), "teacher_name"));
            r.addProperty("bangui_id", str(item, "bangui_id"));
            for (String k : new String[]{"xnxq", "xqxn"}) r.addProperty(k, term);
            rows.add(r);
        }
        rows.sort((a, b) -> str(b, "crtdate").compareTo(str(a, "crtdate")));
        return rows;
    }

    /** A class's evaluations in a date range, of the rule categories listed in detail_id (all when empty). */
    static List<JsonObject> classEvaluations(Call c, String classId, String start, String end) {
        List<String> rules = Arrays.asList(c.cond("detail_id").split(","));
        return evaluations(c, e -> str(e, "class_id").equals(classId) && inRange(e, start, end)
                && (c.cond("detail_id").isEmpty() || rules.contains(str(c.store.find("bangui_detail", "id", str(e, "dsp_id")), "bangui_id"))));
    }

    // ---- homework checks (班级作业) and leaving-school notices (离校管理) ----

    static void registerHomework(SchoolServer s) {
        s.member("get_homework_teacher_course", c -> {
            JsonObject teacher = c.store.find("teachers", "teacher_id", c.cond("teacher_id"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject course : c.store.rows("courses")) {
                boolean mine = !c.store.where("timetable", t -> str(t, "course_id").equals(str(course, "course_id")) && str(t, "user_id").equals(str(teacher, "user_id"))).isEmpty();
                JsonObject r = course.deepCopy();
                r.addProperty("is_course_teacher", mine ? "1" : "0");
                rows.add(r);
            }
            return Reply.ok("results", Reply.list(rows, "course_id", "course_name", "is_course_teacher"));
        });
        s.member("get_class_homework_detail", c -> counted(Reply.list(homework(c, students(c.store, r -> inClasses(c.store, r, c.cond("grade_id")))),
                "grade_id", "grade_student_id", "homework_status", "homework_status_text", "seat_no", "student_id", "student_name")));
        s.member("get_teacher_courses_schedule_place", c -> {
            JsonObject teacher = c.store.find("teachers", "teacher_id", c.cond("teacher_id"));
            Map<String, JsonObject> rows = new LinkedHashMap<>();
            for (JsonObject t : teaching(c.store, c.cond("stat_date"), "", str(teacher, "user_id"))) {
                JsonObject cls = c.store.find("classes", "class_id", str(t, "class_id"));
                JsonObject course = c.store.find("courses", "course_id", str(t, "course_id"));
                rows.put(str(t, "class_id") + "/" + str(t, "course_id"), row("course_id", str(t, "course_id"), "class_id", str(t, "class_id"),
                        "courses_schedule_place_id", "0", "place_name", str(cls, "class_name") + str(course, "course_name"), "course_name", str(course, "course_name")));
            }
            return Reply.ok("results", Reply.list(new ArrayList<>(rows.values()), "course_id", "class_id", "courses_schedule_place_id", "place_name", "course_name"));
        });
        s.member("get_teacher_courses_schedule_place_student", c -> {
            List<JsonObject> rows = homework(c, students(c.store, r -> str(r, "class_id").equals(c.cond("class_id"))));
            for (JsonObject r : rows) r.addProperty("course_tag", str(c.store.find("courses", "course_id", c.cond("course_id")), "course_name"));
            return counted(Reply.list(rows, "class_name", "course_tag", "gaokao_major", "grade_id", "grade_student_id", "seat_no",
                    "student_id", "student_name", "homework_status", "homework_status_text"));
        });
        s.member("save_class_homework", c -> {
            JsonArray data = arr(c.part("cond"), "data");
            if (c.store.find("courses", "course_id", c.cond("course_id")) == null) return Reply.fail("请选择课程");
            if (data.size() == 0) return Reply.fail("没有需要提交的学生");
            for (JsonElement e : data) {
                String id = str(e.getAsJsonObject(), "student_id"), status = str(e.getAsJsonObject(), "homework_status");
                if (c.store.find("homework_states", "homework_status", status) == null) return Reply.fail("作业状态错误");
                c.store.remove("homework", h -> str(h, "student_id").equals(id) && str(h, "course_id").equals(c.cond("course_id"))
                        && str(h, "stat_date").equals(c.cond("stat_date")));
                c.store.add("homework", row("student_id", id, "course_id", c.cond("course_id"), "stat_date", c.cond("stat_date"),
                        "homework_status", status, "user_id", c.cond("user_id")));
            }
            return ok("msg", "提交成功");
        });
    }

    /** The students with their homework status for the course and date of the request ("0" = not checked). */
    static List<JsonObject> homework(Call c, List<JsonObject> students) {
        for (JsonObject st : students) {
            List<JsonObject> h = c.store.where("homework", x -> str(x, "student_id").equals(str(st, "student_id"))
                    && str(x, "course_id").equals(c.cond("course_id")) && str(x, "stat_date").equals(c.cond("stat_date")));
            String status = h.isEmpty() ? "0" : str(h.get(0), "homework_status");
            st.addProperty("homework_status", status);
            st.addProperty("homework_status_text", str(c.store.find("homework_states", "homework_status", status), "homework_status_text"));
        }
        return students;
    }
}
