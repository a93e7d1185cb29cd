// Stand-in for the school's server, which cannot be had here: the commands of the school-management
// modules (notices, resources, calendar, meetings, salary and performance slips, printing, repairs,
// staff records, teacher attendance and venue booking), answered from the Store and kept in it.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static server.Store.str;

final class SchoolCommands {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern DAYS_AHEAD = Pattern.compile("today([+-])(\\d+)(.*)");
    private static final Pattern LOOSE_DATE = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})(?:\\s+(\\d{1,2}):(\\d{2})(?::(\\d{2}))?)?");
    private static final String[] SEEDED = {"meetings", "prints", "school_weeks", "place_applies", "repairs"};
    private static final String[] MEETING_COLS = {"meeting_list_id", "name", "meeting_date", "beginTime", "endTime", "content", "operator",
            "qr_code", "sign_beginTime", "sign_endTime", "create_time", "meeting_place", "active_flag", "operator_name", "recorders", "dept",
            "points", "is_sms", "vote_status", "meeting_status", "meeting_category", "meeting_category_id", "machine_no_data"};
    private static final String[] PEOPLE_COLS = {"user_id", "sign_in_date", "mobile_number", "teacher_name", "teacher_id", "sign_in_status", "repmsg"};
    private static final String[] ATTEND_KINDS = {"zhengchang", "qingjia", "chidao", "zaotui", "weiqiandao", "weiqiantui"};
    private static final String[] ATTEND_TEXTS = {"正常", "请假", "迟到", "早退", "未签到", "未签退"};
    private static final Map<String, String> VENUE_STATUS = Map.of("00", "未确认", "10", "已确认", "20", "已否决", "30", "已撤销", "70", "已结束", "40", "已评价");
    private static final String[] INFO_KEYS = {"teacher_id", "school_id", "school_year", "school_term"};

    private SchoolCommands() {
    }

    static void register(SchoolServer s) {
        for (String table : SEEDED) s.store.rows(table).forEach(SchoolCommands::daysAhead);
        // getData m_get_user_function, dy_grade, get_user_class, get_dept_list_user, get_serverTime and
        // get_school_week_list, which these screens send too, are served by the education and interactive parts.
        // top-level screens
        s.member("get_notice", SchoolCommands::notices);
        s.member("get_school_calendar", c -> table(c.store.where("school_calendar", r -> str(r, "school_year").equals(c.cond("school_year"))
                && str(r, "school_term").equals(c.cond("school_term"))), "week", "dates"));
        s.member("get_teacher_self_file", c -> files(c, r -> str(r, "account_id").equals(c.cond("account_id"))));
        s.member("get_teacher_public_file", c -> files(c, r -> str(r, "public").equals("1") && str(r, "ATTACHMENT_NAME").contains(c.cond("file_name"))));
        registerMeetings(s);
        // merit pay
        s.member("get_teacher_salary_record", c -> payList(c, "salary_records"));
        s.member("get_teacher_performance_record", c -> payList(c, "performance_records"));
        s.member("get_teacher_salary_record_detail", c -> payDetail(c, "salary_records"));
        s.member("get_teacher_performance_record_detail", c -> payDetail(c, "performance_records"));
        registerPrint(s);
        registerRepair(s);
        registerTeachers(s);
        registerAttendance(s);
        registerVenues(s);
    }

    // ---------------------------------------------------------------- shared helpers

    /** The table reply with record_count as a string, which the meeting screens cast to String. */
    private static JsonObject table(List<JsonObject> rows, String... cols) {
        JsonObject r = Reply.table(rows, cols);
        r.getAsJsonObject("results").addProperty("record_count", String.valueOf(rows.size()));
        return r;
    }

    /** One page (page.limit, page.pageIdx from 1) of whole rows, with total = the number of pages. */
    private static JsonObject pageOf(Call c, List<JsonObject> rows) {
        int limit = (int) Math.max(1, Store.number(str(c.part("page"), "limit")));
        int index = (int) Math.max(1, Store.number(str(c.part("page"), "pageIdx")));
        JsonArray out = new JsonArray();
        for (int i = (index - 1) * limit; i < Math.min(rows.size(), index * limit); i++) out.add(rows.get(i).deepCopy());
        JsonObject r = Reply.ok("results", out);
        r.addProperty("total", String.valueOf((rows.size() + limit - 1) / limit));
        return r;
    }

    private static List<JsonObject> sorted(List<JsonObject> rows, String field, boolean newestFirst) {
        List<JsonObject> copy = new ArrayList<>(rows);
        copy.sort((a, b) -> newestFirst ? str(b, field).compareTo(str(a, field)) : str(a, field).compareTo(str(b, field)));
        return copy;
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    /** A date or date-time written loosely ("2024-5-3 8:00") in the full form "2024-05-03 08:00:00". */
    static String fullTime(String s) {
        Matcher m = LOOSE_DATE.matcher(s == null ? "" : s.trim());
        if (!m.matches()) return s;
        String date = String.format("%s-%02d-%02d", m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
        if (m.group(4) == null) return date;
        return date + String.format(" %02d:%s:%s", Integer.parseInt(m.group(4)), m.group(5), m.group(6) == null ? "00" : m.group(6));
    }

    /** "today+N …" as the date N days ahead, here and in nested rows; nested "today-N …" as N days ago. */
    private static void daysAhead(JsonObject row) {
        for (String field : new ArrayList<>(row.keySet())) {
            JsonElement v = row.get(field);
            if (v.isJsonArray()) {
                for (JsonElement e : v.getAsJsonArray()) if (e.isJsonObject()) daysAhead(e.getAsJsonObject());
                continue;
            }
            Matcher m = v.isJsonPrimitive() ? DAYS_AHEAD.matcher(v.getAsString()) : null;
            if (m != null && m.matches()) {
                long days = Long.parseLong(m.group(2));
                row.addProperty(field, LocalDate.now().plusDays(m.group(1).equals("+") ? days : -days) + m.group(3));
            }
        }
    }

    private static JsonObject teacherByUser(Call c, String userId) {
        return c.store.find("teachers", "user_id", userId);
    }

    private static JsonArray csvArray(String csv) {
        JsonArray a = new JsonArray();
        for (String s : csv.split(",")) if (!s.trim().isEmpty()) a.add(s.trim());
        return a;
    }

    private static List<String> csv(String csv) {
        List<String> out = new ArrayList<>();
        for (String s : csv.split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
        return out;
    }

    private static JsonObject okWith(String field, String value) {
        JsonObject r = Reply.ok();
        r.addProperty(field, value);
        return r;
    }

    /** A request's uploads, kept and stored as the attachment values of a row: each file's whole address here ("{base}/<folder>/<file name>"). */
    private static JsonArray uploads(Call c, String folder) {
        JsonArray a = new JsonArray();
        for (String name : c.files.keySet()) {
            c.store.keep(folder + "/" + name, c.files.get(name));
            a.add(c.server.baseUrl() + "/" + folder + "/" + name);
        }
        return a;
    }

    /** The weeks of the term sent, the one holding today marked now_week 1. */
    private static JsonArray weeks(Call c) {
        JsonArray out = new JsonArray();
        String today = LocalDate.now().toString();
        for (JsonObject w : c.store.where("school_weeks", x -> EducationCommands.sameTerm(c, x))) {
            JsonObject row = w.deepCopy();
            row.addProperty("now_week", str(w, "begin_date").compareTo(today) <= 0 && today.compareTo(str(w, "end_date")) <= 0 ? "1" : "0");
            out.add(row);
        }
        return out;
    }

    /** The notices sent from startTime (a day) to endTime, newest first; one page (show_number, pageNow). */
    private static JsonElement notices(Call c) {
        String from = fullTime(c.cond("startTime")), to = fullTime(c.cond("endTime"));
        List<JsonObject> rows = sorted(c.store.where("notices", n -> str(n, "send_time").compareTo(from) >= 0
                && (to.length() > 10 ? to : to + " 23:59:59").compareTo(str(n, "send_time")) >= 0), "send_time", true);
        int size = (int) Math.max(1, Store.number(c.cond("show_number"))), page = (int) Math.max(1, Store.number(c.cond("pageNow")));
        return table(rows.subList(Math.min(rows.size(), (page - 1) * size), Math.min(rows.size(), page * size)),
                "msg_title", "msg", "dept_name", "send_time", "active_flag", "class_id");
    }

    /** One page (pageNumber, pageNow) of teaching resources. */
    private static JsonElement files(Call c, Predicate<JsonObject> which) {
        List<JsonObject> rows = sorted(c.store.where("teacher_files", which), "createDataUtils", true);
        int size = (int) Math.max(1, Store.number(c.cond("pageNumber"))), page = (int) Math.max(1, Store.number(c.cond("pageNow")));
        return table(rows.subList(Math.min(rows.size(), (page - 1) * size), Math.min(rows.size(), page * size)), "ATTACHMENT_ID", "ATTACHMENT_NAME",
                "ATTACHMENT_File", "ATTACHMENT_MD5", "File_Types", "rst_id", "rst_file_char", "createDataUtils", "real_name");
    }

    // ---------------------------------------------------------------- meetings

    private static void registerMeetings(SchoolServer s) {
        s.member("get_teacher_meeting", SchoolCommands::meetings);
        s.member("get_teacher_meeting_list_detail", SchoolCommands::meetingDetail);
        s.member("get_teacher_meeting_category", c -> table(c.store.rows("meeting_categories"), "id", "cate_name"));
        s.member("get_meeting_device_list", c -> table(c.store.rows("meeting_devices"), "machine_no", "place_name"));
        s.member("add_meeting", c -> saveMeeting(c, null));
        s.member("edit_meeting", c -> {
            JsonObject m = c.store.find("meetings", "meeting_list_id", c.cond("meeting_list_id"));
            return m == null ? Reply.fail("会议不存在") : saveMeeting(c, m);
        });
        s.member("edit_meeting_signTime", SchoolCommands::editSignTime);
        s.member("meeting_cancel", c -> {
            JsonObject m = c.store.find("meetings", "meeting_list_id", c.cond("meeting_list_id"));
            if (m == null) return Reply.fail("会议不存在");
            m.addProperty("active_flag", "0");
            return Reply.ok();
        });
        s.member("read_meeting_info", c -> {
            JsonObject p = person(c, c.cond("meeting_list_id"), c.cond("user_id"));
            if (p != null) p.addProperty("read", "1");
            return Reply.ok();
        });
        s.member("get_meeting_info", c -> {
            JsonObject p = person(c, c.cond("meeting_list_id"), c.cond("user_id"));
            return table(p == null ? List.of() : List.of(p), "repmsg");
        });
        s.member("meeting_reply", c -> {
            JsonObject p = person(c, c.cond("meeting_list_id"), c.cond("user_id"));
            if (p == null) return Reply.fail("您不是该会议的参会人员");
            p.addProperty("repmsg", c.cond("repmsg"));
            p.addProperty("read", "1");
            return Reply.ok();
        });
        s.member("meeting_Statistic", SchoolCommands::meetingStatistic);
        s.member("get_meeting_people", c -> table(people(c, c.cond("meeting_list_id")), PEOPLE_COLS));
        s.member("meeting_sign", SchoolCommands::meetingSign);
        s.member("meeting_sign_qr", SchoolCommands::meetingSignQr);
        s.member("create_scan_qrcode", SchoolCommands::scanCodes);
        s.member("meeting_replay_detail", SchoolCommands::replyDetail);
        s.member("get_meeting_sms_status", c -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : c.store.where("meeting_sms", "meeting_list_id", c.cond("meeting_list_id"))) {
                JsonObject row = m.deepCopy();
                row.addProperty("status", str(m, "status").equals("1") ? "发送成功" : "发送失败");
                rows.add(row);
            }
            return Reply.ok("data", Reply.list(rows, "real_name", "account_id", "status"));
        });
        s.member("resend_meeting_sms", c -> {
            List<JsonObject> sms = c.store.where("meeting_sms", m -> str(m, "meeting_list_id").equals(c.cond("meeting_list_id"))
                    && str(m, "account_id").equals(c.cond("recv_account_id")));
            if (sms.isEmpty()) return Reply.fail("短信记录不存在");
            for (JsonObject m : sms) m.addProperty("status", smsSent(c.store.find("teachers", "account_id", c.cond("recv_account_id"))));
            return Reply.ok();
        });
        s.member("get_meeting_attachment", c -> {
            JsonArray files = Reply.list(c.store.where("meeting_attachments", a -> str(a, "meeting_list_id").equals(c.cond("meeting_list_id"))
                            && str(a, "upload_type").equals(c.cond("upload_type"))), "file_name", "file_path", "attachment_id", "meeting_list_id", "introduce",
                    "upload_user", "insert_time", "attachment_size", "attachment_type", "update_time", "active_flag");
            // A seeded path "{base}/files/<name>" is a file on this server.
            for (JsonElement f : files) f.getAsJsonObject().addProperty("file_path", str(f.getAsJsonObject(), "file_path").replace("{base}", c.server.baseUrl()));
            return Reply.ok("data", files);
        });
        s.member("upload_meeting_attachment", SchoolCommands::uploadMeetingFiles);
        s.member("del_meeting_attachment", c -> c.store.remove("meeting_attachments", a -> str(a, "attachment_id").equals(c.cond("attachment_id"))) > 0
                ? Reply.ok() : Reply.fail("附件不存在"));
    }

    /** 0 not started, 1 in progress, 2 ended, 3 cancelled. */
    private static String meetingStatus(JsonObject m) {
        if (str(m, "active_flag").equals("0")) return "3";
        String now = now();
        return now.compareTo(str(m, "beginTime")) < 0 ? "0" : now.compareTo(str(m, "endTime")) > 0 ? "2" : "1";
    }

    private static boolean isRecorder(JsonObject m, String userId) {
        for (JsonElement e : m.getAsJsonArray("recorders")) if (str(e.getAsJsonObject(), "user_id").equals(userId)) return true;
        return false;
    }

    private static JsonObject person(Call c, String meetingId, String userId) {
        for (JsonObject p : c.store.where("meeting_people", "meeting_list_id", meetingId)) if (str(p, "user_id").equals(userId)) return p;
        return null;
    }

    /** A meeting row as the screens read it, with the live status and the user's own sign-in. */
    private static JsonObject meetingRow(Call c, JsonObject m, String userId) {
        JsonObject row = m.deepCopy();
        row.addProperty("meeting_status", meetingStatus(m));
        row.addProperty("meeting_date", str(m, "beginTime").substring(0, 10));
        JsonObject p = person(c, str(m, "meeting_list_id"), userId);
        row.addProperty("personal_status", p == null ? "0" : str(p, "sign_in_status"));
        row.addProperty("sign_in_date", p == null ? "" : str(p, "sign_in_date"));
        return row;
    }

    /** The user's meetings: user_type operator, recorder, or (all) any meeting the user runs, records or attends. */
    private static JsonElement meetings(Call c) {
        String user = c.cond("operator").isEmpty() ? str(c.user, "user_id") : c.cond("operator");
        String type = c.cond("user_type");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : sorted(c.store.rows("meetings"), "beginTime", true)) {
            boolean runs = str(m, "operator").equals(user), records = isRecorder(m, user);
            boolean attends = person(c, str(m, "meeting_list_id"), user) != null;
            if (type.equals("operator") ? runs : type.equals("recorder") ? records : runs || records || attends) rows.add(meetingRow(c, m, user));
        }
        return table(rows, MEETING_COLS);
    }

    private static JsonElement meetingDetail(Call c) {
        JsonObject m = c.store.find("meetings", "meeting_list_id", c.cond("id"));
        String user = c.cond("operator").isEmpty() ? str(c.user, "user_id") : c.cond("operator");
        List<String> cols = new ArrayList<>(Arrays.asList(MEETING_COLS));
        cols.add("personal_status");
        cols.add("sign_in_date");
        return table(m == null ? List.of() : List.of(meetingRow(c, m, user)), cols.toArray(new String[0]));
    }

    private static JsonArray named(Call c, List<String> userIds) {
        JsonArray a = new JsonArray();
        for (String id : userIds) {
            JsonObject t = teacherByUser(c, id);
            if (t == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("user_id", id);
            o.addProperty("teacher_name", str(t, "teacher_name"));
            a.add(o);
        }
        return a;
    }

    /**
     * add_meeting / edit_meeting: recorders, departments and people invited; the participants are the
     * invited people, the teachers of the invited departments and, when asked, the operator and the
     * recorders themselves.
     */
    private static JsonElement saveMeeting(Call c, JsonObject old) {
        String begin = fullTime(c.cond("beginTime")), end = fullTime(c.cond("endTime"));
        if (c.cond("name").isEmpty() || begin.compareTo(end) >= 0) return Reply.fail("会议信息不完整");
        JsonObject m = old != null ? old : new JsonObject();
        if (old == null) {
            m.addProperty("meeting_list_id", c.store.nextId("meetings", "meeting_list_id"));
            m.addProperty("create_time", now());
            m.addProperty("active_flag", "1");
            m.addProperty("vote_status", "0");
            m.addProperty("qr_code", "");
            m.addProperty("operator", str(c.user, "user_id"));
            m.addProperty("operator_name", str(c.user, "teacher_name"));
        }
        for (String f : new String[]{"name", "content", "meeting_place", "is_sms", "meeting_category_id"}) m.addProperty(f, c.cond(f));
        m.addProperty("beginTime", begin);
        m.addProperty("endTime", end);
        m.addProperty("sign_beginTime", fullTime("2000-01-01 " + c.cond("sign_beginTime")).substring(11));
        m.addProperty("sign_endTime", fullTime("2000-01-01 " + c.cond("sign_endTime")).substring(11));
        m.addProperty("meeting_category", str(c.store.find("meeting_categories", "id", c.cond("meeting_category_id")), "cate_name"));
        List<String> recorders = csv(c.cond("recorder_user_id")), invited = csv(c.cond("meeting_user_id"));
        m.add("recorders", named(c, recorders));
        m.add("points", named(c, invited));
        JsonArray depts = new JsonArray();
        List<String> people = new ArrayList<>(invited);
        for (String d : csv(c.cond("dept_id"))) {
            JsonObject dept = c.store.find("departments", "dept_id", d);
            if (dept == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("dept_id", d);
            o.addProperty("dept_name", str(dept, "dept_name"));
            depts.add(o);
            for (JsonObject t : c.store.where("teachers", "dept_id", d)) people.add(str(t, "user_id"));
        }
        m.add("dept", depts);
        if (c.cond("operator_to_meeting").equals("1")) people.add(str(m, "operator"));
        if (c.cond("recorder_to_meeting").equals("1")) people.addAll(recorders);
        m.add("machine_no_data", devices(c, c.cond("machine_no")));
        String id = str(m, "meeting_list_id");
        for (String u : people) {
            if (person(c, id, u) != null) continue;
            JsonObject p = new JsonObject();
            p.addProperty("meeting_list_id", id);
            p.addProperty("user_id", u);
            p.addProperty("sign_in_status", "0");
            p.addProperty("sign_in_date", "");
            p.addProperty("read", "0");
            p.addProperty("repmsg", "");
            c.store.add("meeting_people", p);
            JsonObject t = teacherByUser(c, u);
            if (str(m, "is_sms").equals("1") && t != null) {
                JsonObject sms = new JsonObject();
                sms.addProperty("meeting_list_id", id);
                sms.addProperty("account_id", str(t, "account_id"));
                sms.addProperty("real_name", str(t, "teacher_name"));
                sms.addProperty("status", smsSent(t));
                c.store.add("meeting_sms", sms);
            }
        }
        if (old == null) c.store.add("meetings", m);
        return okWith("meeting_list_id", id);
    }

    /** An SMS to a teacher: sent ("1") when the teacher has a mobile number, failed ("0") when not. */
    private static String smsSent(JsonObject teacher) {
        return str(teacher, "mobile_number").isEmpty() ? "0" : "1";
    }

    private static JsonArray devices(Call c, String machines) {
        JsonArray a = new JsonArray();
        for (String no : csv(machines)) {
            JsonObject d = c.store.find("meeting_devices", "machine_no", no);
            if (d != null) a.add(d.deepCopy());
        }
        return a;
    }

    private static JsonElement editSignTime(Call c) {
        JsonObject m = c.store.find("meetings", "meeting_list_id", c.cond("meeting_list_id"));
        if (m == null) return Reply.fail("会议不存在");
        m.addProperty("sign_endTime", fullTime("2000-01-01 " + c.cond("sign_endTime")).substring(11));
        m.addProperty("meeting_category_id", c.cond("meeting_category_id"));
        m.addProperty("meeting_category", str(c.store.find("meeting_categories", "id", c.cond("meeting_category_id")), "cate_name"));
        m.add("machine_no_data", devices(c, c.cond("machine_no")));
        return okWith("meeting_list_id", str(m, "meeting_list_id"));
    }

    /** The participants with their names and sign-in state. */
    private static List<JsonObject> people(Call c, String meetingId) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : c.store.where("meeting_people", "meeting_list_id", meetingId)) {
            JsonObject t = teacherByUser(c, str(p, "user_id"));
            JsonObject row = p.deepCopy();
            row.addProperty("teacher_name", str(t, "teacher_name"));
            row.addProperty("teacher_id", str(t, "teacher_id"));
            row.addProperty("mobile_number", str(t, "mobile_number"));
            rows.add(row);
        }
        return rows;
    }

    private static JsonElement meetingStatistic(Call c) {
        List<JsonObject> people = c.store.where("meeting_people", "meeting_list_id", c.cond("meeting_list_id"));
        int read = 0, signed = 0;
        for (JsonObject p : people) {
            if (str(p, "read").equals("1")) read++;
            if (str(p, "sign_in_status").equals("1")) signed++;
        }
        int sent = 0, failed = 0;
        List<JsonObject> sms = c.store.where("meeting_sms", "meeting_list_id", c.cond("meeting_list_id"));
        for (JsonObject m : sms) if (str(m, "status").equals("1")) sent++; else failed++;
        JsonObject r = Reply.ok();
        r.add("read", counts("readed", read, "no_read", people.size() - read));
        JsonObject sign = counts("signed", signed, "no_sign", people.size() - signed);
        sign.addProperty("count", String.valueOf(people.size()));
        r.add("sign", sign);
        JsonObject smsCounts = counts("success", sent, "falses", failed);
        smsCounts.addProperty("sending", "0");
        r.add("sms", smsCounts);
        return r;
    }

    private static JsonObject counts(String a, int x, String b, int y) {
        JsonObject o = new JsonObject();
        o.addProperty(a, String.valueOf(x));
        o.addProperty(b, String.valueOf(y));
        return o;
    }

    /** Sets a participant's sign-in status (1 signed, 2 late, 3 early, 4 absent, 5 leave, 0 none). */
    private static JsonElement meetingSign(Call c) {
        JsonObject p = person(c, c.cond("meeting_list_id"), c.cond("user_id"));
        if (p == null) return Reply.fail("该人员不是参会人员");
        p.addProperty("sign_in_status", c.cond("sign_in_status"));
        p.addProperty("sign_in_date", c.cond("sign_in_status").equals("0") ? "" : now());
        return Reply.ok();
    }

    /**
     * The codes the sign-in screen shows in turn, 29 s each: each names the one who shows it (mb), the meeting and the
     * moment it shows from; the server keeps them (meeting_codes).
     */
    private static JsonElement scanCodes(Call c) {
        JsonArray codes = new JsonArray();
        long t = System.currentTimeMillis() / 1000;
        for (int i = 0; i < 3; i++) {
            codes.add("mb=" + str(c.user, "user_id") + "&json={\"meeting_list_id\":\"" + c.cond("meeting_list_id") + "\",\"time\":\"" + (t + 29L * i) + "\"}&flag=meeting_sign");
            JsonObject code = new JsonObject();
            code.addProperty("meeting_list_id", c.cond("meeting_list_id"));
            code.addProperty("mb", str(c.user, "user_id"));
            code.addProperty("time", String.valueOf(t + 29L * i));
            c.store.add("meeting_codes", code);
        }
        return Reply.ok("strs", codes);
    }

    /**
     * A scanned code (mb and json with the meeting and its time) signs the signed-in user in while the sign-in window is
     * open: a code this server made, scanned while it shows or within a minute and a half of its time (the three codes' span).
     */
    private static JsonElement meetingSignQr(Call c) {
        String id, time;
        try {
            JsonObject json = new JsonParser().parse(c.cond("json")).getAsJsonObject();
            id = str(json, "meeting_list_id");
            time = str(json, "time");
        } catch (RuntimeException e) {
            return Reply.fail("无效的签到码");
        }
        if (c.store.where("meeting_codes", k -> str(k, "meeting_list_id").equals(id) && str(k, "mb").equals(c.cond("mb"))
                && str(k, "time").equals(time)).isEmpty()) return Reply.fail("无效的签到码");
        long age = System.currentTimeMillis() / 1000 - Store.number(time);
        if (age < -2 || age > 90) return Reply.fail("签到码已过期,请扫描最新的签到码");
        JsonObject m = c.store.find("meetings", "meeting_list_id", id);
        JsonObject p = person(c, id, str(c.user, "user_id"));
        if (m == null || p == null) return Reply.fail("您不是该会议的参会人员");
        String day = str(m, "beginTime").substring(0, 11), now = now();
        if (now.compareTo(day + str(m, "sign_beginTime")) < 0 || now.compareTo(day + str(m, "sign_endTime")) > 0) return Reply.fail("不在签到时间内");
        p.addProperty("sign_in_status", "1");
        p.addProperty("sign_in_date", now);
        return Reply.ok();
    }

    /** Who has not read, who has not replied and who replied (with the reply). */
    private static JsonElement replyDetail(Call c) {
        List<JsonObject> noRead = new ArrayList<>(), noReply = new ArrayList<>(), replied = new ArrayList<>();
        for (JsonObject p : people(c, c.cond("meeting_list_id"))) {
            if (!str(p, "read").equals("1")) noRead.add(p);
            else if (str(p, "repmsg").isEmpty()) noReply.add(p);
            else replied.add(p);
        }
        JsonObject r = Reply.ok();
        r.add("no_read", group(noRead));
        r.add("no_replay", group(noReply));
        r.add("replay", group(replied));
        return r;
    }

    private static JsonObject group(List<JsonObject> people) {
        JsonObject g = new JsonObject();
        g.addProperty("count", String.valueOf(people.size()));
        g.add("info", Reply.list(people, PEOPLE_COLS));
        return g;
    }

    /** Keeps an uploaded file (named by the key and the upload's extension); answers the address the server serves it at. */
    static String keepUpload(Call c, String key, String name) {
        String kept = key + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
        c.store.keep(kept, c.files.get(name));
        return c.server.baseUrl() + "/files/" + kept;
    }

    private static JsonElement uploadMeetingFiles(Call c) {
        if (c.files.isEmpty()) return Reply.fail("未选取上传照片!");
        JsonArray saved = new JsonArray();
        for (String name : c.files.keySet()) {
            JsonObject a = new JsonObject();
            String id = c.store.nextId("meeting_attachments", "attachment_id");
            a.addProperty("attachment_id", id);
            a.addProperty("meeting_list_id", c.cond("meeting_list_id"));
            a.addProperty("upload_type", c.cond("upload_type"));
            a.addProperty("file_name", name);
            a.addProperty("file_path", keepUpload(c, "meeting-" + id, name));
            a.addProperty("introduce", "");
            a.addProperty("upload_user", c.cond("upload_user"));
            a.addProperty("insert_time", now());
            a.addProperty("attachment_size", String.valueOf(c.files.get(name).length));
            a.addProperty("attachment_type", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "");
            a.addProperty("update_time", now());
            a.addProperty("active_flag", "1");
            c.store.add("meeting_attachments", a);
            saved.add(a);
        }
        JsonObject r = Reply.ok("successed", saved);
        r.addProperty("msg", "上传成功");
        return r;
    }

    // ---------------------------------------------------------------- merit pay

    private static JsonElement payList(Call c, String table) {
        return pageOf(c, newestIdFirst(c.store.where(table, "teacher_id", c.cond("teacher_id")), "id"));
    }

    /** Rows by their numeric id, the largest first ("12" before "2"). */
    private static List<JsonObject> newestIdFirst(List<JsonObject> rows, String field) {
        List<JsonObject> copy = new ArrayList<>(rows);
        copy.sort((a, b) -> Long.compare(Store.number(str(b, field)), Store.number(str(a, field))));
        return copy;
    }

    private static JsonElement payDetail(Call c, String table) {
        List<JsonObject> rows = c.store.where(table, r -> str(r, "id").equals(c.cond("id")) && str(r, "teacher_id").equals(c.cond("teacher_id")));
        return rows.isEmpty() ? Reply.fail("暂无数据") : Reply.ok("results", Reply.list(rows, "data_json", "record_name"));
    }

    // ---------------------------------------------------------------- printing

    private static final String[] PRINT_FIELDS = {"submit_teacher_id", "operator_name", "submit_person", "take_teacher_id", "take_people", "file_type",
            "priority", "expect_take_hours", "expect_take_time", "applicable_object", "page_number", "print_count", "remark", "file_submission"};

    /** file_submission as the app sends it (00 online, 10 paper, 20 e-mail, 30 offline) and as its edit screen reads it. */
    private static final Map<String, String> SUBMISSIONS = Map.of("00", "在线提交", "10", "纸质送印", "20", "电子邮件", "30", "线下提交");

    private static void registerPrint(SchoolServer s) {
        s.member("print_auth", c -> okWith("is_manager", c.store.find("print_managers", "user_id", c.cond("user_id")) == null ? "0" : "1"));
        s.member("get_file_type", c -> Reply.ok("results", Reply.list(c.store.rows("print_file_types"), "id", "type_name", "priority", "expect_take_hours")));
        s.member("get_file_priority", c -> Reply.ok("results", Reply.list(c.store.rows("print_priorities"), "id", "priority", "expect_take_hours")));
        s.member("get_print_list", SchoolCommands::printList);
        s.member("add_print", c -> savePrint(c, null));
        s.member("edit_print", c -> {
            JsonObject p = c.store.find("prints", "print_manage_id", c.cond("print_manage_id"));
            if (p == null) return Reply.fail("申请不存在");
            return str(p, "status").equals("未受理") ? savePrint(c, p) : Reply.fail("已受理的申请不能修改");
        });
        s.member("del_print", c -> c.store.remove("prints", p -> str(p, "print_manage_id").equals(c.cond("print_manage_id"))
                && str(p, "status").equals("未受理")) > 0 ? Reply.ok() : Reply.fail("只能删除未受理的申请"));
    }

    /** status 50: all the user may see; 0: not yet accepted; 60: accepted and later. A manager sees every request. */
    private static JsonElement printList(Call c) {
        JsonObject t = teacherByUser(c, c.cond("user_id"));
        boolean manager = c.store.find("print_managers", "user_id", c.cond("user_id")) != null;
        String status = c.cond("status");
        List<JsonObject> rows = c.store.where("prints", p -> (manager || str(p, "submit_teacher_id").equals(str(t, "teacher_id")))
                && (status.equals("50") || status.equals("0") == str(p, "status").equals("未受理")));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : newestIdFirst(rows, "print_manage_id")) {
            JsonObject row = p.deepCopy();
            row.addProperty("file_submission", SUBMISSIONS.getOrDefault(str(p, "file_submission"), str(p, "file_submission")));
            out.add(row);
        }
        return pageOf(c, out);
    }

    private static JsonElement savePrint(Call c, JsonObject old) {
        if (c.cond("file_submission").equals("00") && c.files.isEmpty() && old == null) return Reply.fail("请选择提交文件");
        JsonObject p = old != null ? old : new JsonObject();
        for (String f : PRINT_FIELDS) p.addProperty(f, c.cond(f));
        p.addProperty("expect_take_time", fullTime(c.cond("expect_take_time")));
        if (old == null) {
            p.addProperty("print_manage_id", c.store.nextId("prints", "print_manage_id"));
            p.addProperty("status", "未受理");
            p.addProperty("response_quality", "尚未完成");
            p.add("ATTACHMENT_File", new JsonArray());
            c.store.add("prints", p);
        }
        if (!c.files.isEmpty()) p.add("ATTACHMENT_File", uploads(c, "print"));
        JsonObject r = Reply.ok();
        r.addProperty("msg", old == null ? "申请成功" : "修改成功");
        return r;
    }

    // ---------------------------------------------------------------- repairs

    private static void registerRepair(SchoolServer s) {
        s.member("repair_auth", c -> {
            JsonObject role = c.store.find("repair_roles", "user_id", c.cond("user_id"));
            JsonObject results = new JsonObject();
            results.addProperty("is_repair", role == null ? "0" : str(role, "is_repair"));
            results.addProperty("is_header", role == null ? "0" : str(role, "is_header"));
            return Reply.ok("results", results);
        });
        s.member("get_item_list", SchoolCommands::repairItems);
        s.member("get_place_list", SchoolCommands::places);
        s.member("get_repair_list", c -> pageOf(c, repairs(c, r -> statusMatches(r, c.cond("status")))));
        s.member("get_my_repair_list", c -> pageOf(c, repairs(c, r -> str(r, "user_id").equals(c.cond("user_id")))));
        s.member("get_repair_task_list", c -> pageOf(c, repairs(c, r -> str(r, "teacher_id").equals(c.cond("user_id")) && statusMatches(r, c.cond("status")))));
        s.member("get_repair_list_detail", c -> Reply.ok("results", toArray(repairs(c, r -> str(r, "id").equals(c.cond("id"))))));
        s.member("add_repair", c -> saveRepair(c, null));
        s.member("edit_repair", c -> {
            JsonObject r = c.store.find("repairs", "id", c.cond("id"));
            if (r == null) return Reply.fail("报修不存在");
            return str(r, "status").equals("00") || str(r, "status").equals("10") ? saveRepair(c, r) : Reply.fail("该报修已处理完毕");
        });
        s.member("del_repair", SchoolCommands::deleteRepair);
        s.member("handle_repair", c -> repairStep(c, "00", "10", "维修中", "已受理"));
        s.member("repair_process", c -> repairStep(c, "10", "10", "维修中", c.cond("description")));
        s.member("complete_repair", c -> repairStep(c, "10", "20", "已完成", c.cond("description")));
        s.member("transfer_repair", SchoolCommands::transferRepair);
        s.member("repair_evaluate", SchoolCommands::evaluateRepair);
    }

    private static boolean statusMatches(JsonObject r, String status) {
        return status.isEmpty() || status.equals("0") || str(r, "status").equals(status);
    }

    private static JsonArray toArray(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        rows.forEach(a::add);
        return a;
    }

    private static List<JsonObject> repairs(Call c, Predicate<JsonObject> which) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : sorted(c.store.where("repairs", which), "create_time", true)) {
            JsonObject row = r.deepCopy();
            row.addProperty("ATTACHMENT_count", String.valueOf(r.getAsJsonArray("ATTACHMENT_File").size()));
            rows.add(row);
        }
        return rows;
    }

    /** The repair categories as a tree: top categories with their subcat lists. */
    private static JsonElement repairItems(Call c) {
        String[] cols = {"cate_name", "id", "parent_id", "cate_id", "teacher_id", "real_name", "mobile_number"};
        JsonArray out = new JsonArray();
        for (JsonObject top : c.store.where("repair_items", "parent_id", "0")) {
            JsonObject row = Reply.list(List.of(top), cols).get(0).getAsJsonObject();
            row.add("subcat", Reply.list(c.store.where("repair_items", "parent_id", str(top, "id")), cols));
            out.add(row);
        }
        return Reply.ok("results", out);
    }

    /** The teaching places grouped by building and floor. */
    private static JsonElement places(Call c) {
        Map<String, Map<String, JsonArray>> tree = new LinkedHashMap<>();
        for (JsonObject p : c.store.rows("teaching_places")) {
            tree.computeIfAbsent(str(p, "building"), b -> new LinkedHashMap<>()).computeIfAbsent(str(p, "floor"), f -> new JsonArray()).add(p.deepCopy());
        }
        JsonArray out = new JsonArray();
        tree.forEach((building, floors) -> {
            JsonObject b = new JsonObject();
            b.addProperty("building", building);
            JsonArray info = new JsonArray();
            floors.forEach((floor, list) -> {
                JsonObject f = new JsonObject();
                f.addProperty("floor", floor);
                f.add("floor_info", list);
                info.add(f);
            });
            b.add("building_info", info);
            out.add(b);
        });
        return Reply.ok("results", out);
    }

    /** A log entry; the operator's type is the word the detail screen shows before the name (报修人, 维修人, 派单人). */
    private static JsonObject log(String status, String type, String operator, String number, String description) {
        JsonObject l = new JsonObject();
        l.addProperty("status", status);
        l.addProperty("operator_type", type);
        l.addProperty("operator", operator);
        l.addProperty("operator_number", number);
        l.addProperty("time", now());
        l.addProperty("description", description);
        l.addProperty("is_external", "0");
        l.addProperty("director", "");
        l.addProperty("director_number", "");
        return l;
    }

    /** add_repair / edit_repair: category, repairer, place and description; the photos go with the request. */
    private static JsonElement saveRepair(Call c, JsonObject old) {
        if (c.cond("cate_name").isEmpty() || c.cond("place_name").isEmpty()) return Reply.fail("请选择报修设备和位置");
        JsonObject r = old != null ? old : new JsonObject();
        if (old == null) {
            JsonObject t = teacherByUser(c, c.cond("user_id"));
            r.addProperty("id", c.store.nextId("repairs", "id"));
            r.addProperty("user_id", c.cond("user_id"));
            r.addProperty("real_name", str(t, "teacher_name"));
            r.addProperty("mobile_number", str(t, "mobile_number"));
            r.addProperty("mobile", c.cond("mobile").isEmpty() ? str(t, "mobile_number") : c.cond("mobile"));
            r.addProperty("create_time", now());
            r.addProperty("status", "00");
            r.addProperty("user_type_id", str(t, "user_type_id"));
            r.addProperty("user_type_text", str(t, "UserTypeName"));
            r.add("ATTACHMENT_File", new JsonArray());
            JsonArray logs = new JsonArray();
            logs.add(log("待受理", "报修人", str(t, "teacher_name"), str(t, "mobile_number"), "提交报修"));
            r.add("status_log", logs);
        }
        JsonObject item = c.store.find("repair_items", "cate_id", c.cond("cate_id"));
        JsonObject parent = item == null ? null : c.store.find("repair_items", "id", str(item, "parent_id"));
        JsonObject repairer = teacherByUser(c, c.cond("repair_teacher_id"));
        JsonObject place = c.store.find("teaching_places", "teaching_place_id", c.cond("teaching_place_id"));
        r.addProperty("cate_id", c.cond("cate_id"));
        r.addProperty("cate_name", c.cond("cate_name"));
        r.addProperty("pid", item == null ? "0" : str(item, "parent_id"));
        r.addProperty("p_cate_name", str(parent, "cate_name"));
        r.addProperty("teacher_id", c.cond("repair_teacher_id"));
        r.addProperty("repair_name", str(repairer, "teacher_name"));
        r.addProperty("repair_number", str(repairer, "mobile_number"));
        r.addProperty("teaching_place_id", c.cond("teaching_place_id"));
        r.addProperty("place", c.cond("place_name"));
        r.addProperty("building", str(place, "building"));
        r.addProperty("floor", str(place, "floor"));
        r.addProperty("description", c.cond("description"));
        r.addProperty("send_sms", c.cond("send_sms"));
        r.addProperty("update_time", now());
        if (!c.files.isEmpty()) r.add("ATTACHMENT_File", uploads(c, "repair"));
        if (old == null) c.store.add("repairs", r);
        JsonObject ok = Reply.ok();
        ok.addProperty("msg", old == null ? "报修成功" : "修改成功");
        return ok;
    }

    /** del_repair: is_end 0 deletes a pending report, is_end 1 terminates one under repair. */
    private static JsonElement deleteRepair(Call c) {
        JsonObject r = c.store.find("repairs", "id", c.cond("id"));
        if (r == null || !str(r, "user_id").equals(c.cond("user_id"))) return Reply.fail("只能处理自己的报修");
        if (c.cond("is_end").equals("1")) {
            if (!str(r, "status").equals("10")) return Reply.fail("只有维修中的报修可以终止");
            r.addProperty("status", "30");
            r.getAsJsonArray("status_log").add(log("已终止", "报修人", c.cond("operator"), c.cond("operator_number"), "报修人终止报修"));
            return Reply.ok();
        }
        if (!str(r, "status").equals("00")) return Reply.fail("只有待受理的报修可以删除");
        c.store.remove("repairs", x -> x == r);
        return Reply.ok();
    }

    /** A repairer's step from one status to the next, logged; the reply holds the whole log. */
    private static JsonElement repairStep(Call c, String from, String to, String text, String description) {
        JsonObject r = c.store.find("repairs", "id", c.cond("id"));
        if (r == null) return Reply.fail("报修不存在");
        if (!str(r, "status").equals(from)) return Reply.fail("当前状态不能进行此操作");
        r.addProperty("status", to);
        r.addProperty("update_time", now());
        r.getAsJsonArray("status_log").add(log(text, "维修人", c.cond("operator"), c.cond("operator_number"), description));
        JsonObject ok = Reply.ok("data", r.getAsJsonArray("status_log").deepCopy());
        ok.addProperty("msg", "操作成功");
        return ok;
    }

    private static JsonElement transferRepair(Call c) {
        JsonObject r = c.store.find("repairs", "id", c.cond("id"));
        if (r == null) return Reply.fail("报修不存在");
        if (!str(r, "status").equals("00") && !str(r, "status").equals("10")) return Reply.fail("该报修已处理完毕");
        JsonObject t = teacherByUser(c, c.cond("repair_teacher_id"));
        // The entry names who acted: the repair's own repairer passing it on, or anyone else (a manager) dispatching it.
        String role = c.cond("operator_teacher_id").equals(str(r, "teacher_id")) ? "维修人" : "派单人";
        r.addProperty("teacher_id", c.cond("repair_teacher_id"));
        r.addProperty("repair_name", t == null ? c.cond("repair_teacher_name") : str(t, "teacher_name"));
        r.addProperty("repair_number", str(t, "mobile_number"));
        r.addProperty("status", t == null ? "40" : "00");
        r.getAsJsonArray("status_log").add(log(t == null ? "已外派" : "已转交", role, c.cond("operator"), c.cond("operator_number"),
                "转交给" + str(r, "repair_name") + " " + c.cond("description")));
        JsonObject ok = Reply.ok("data", r.getAsJsonArray("status_log").deepCopy());
        ok.addProperty("msg", "转交成功");
        return ok;
    }

    private static JsonElement evaluateRepair(Call c) {
        JsonObject r = c.store.find("repairs", "id", c.cond("id"));
        if (r == null || !str(r, "user_id").equals(c.cond("user_id"))) return Reply.fail("只能评价自己的报修");
        if (!str(r, "status").equals("20") && !str(r, "status").equals("40")) return Reply.fail("维修完成后才能评价");
        JsonArray logs = r.getAsJsonArray("status_log");
        // A rated repair is one whose latest log is the rating, as the detail screen reads its state.
        if (str(logs.get(logs.size() - 1).getAsJsonObject(), "status").equals("已评价")) return Reply.fail("该报修已评价");
        r.addProperty("update_time", now());
        // The description comes with the grade word (满意, 一般, 不满意) that the status 1, 2, 3 stands for.
        logs.add(log("已评价", "报修人", c.cond("operator"), c.cond("operator_number"), c.cond("description")));
        JsonObject ok = Reply.ok("data", r.getAsJsonArray("status_log").deepCopy());
        ok.addProperty("msg", "评价成功");
        return ok;
    }

    // ---------------------------------------------------------------- staff records

    private static void registerTeachers(SchoolServer s) {
        s.member("get_teacher_info", SchoolCommands::teacherInfo);
        s.member("get_teacher_info_select", c -> Reply.ok("results", Reply.list(c.store.where("teacher_options", "tag", c.cond("tag")), "title", "value")));
        s.member("edit_teacher_info", SchoolCommands::editTeacherInfo);
        s.member("teacher_info_filter", SchoolCommands::filterGroups);
        s.member("choose_teacher_by_condition", SchoolCommands::chooseTeachers);
        s.member("reset_teacher_account_passwd", c -> {
            JsonObject t = c.store.find("teachers", "teacher_id", c.cond("teacher_id"));
            if (t == null) return Reply.fail("教师不存在");
            if (c.cond("new_passwd").length() < 6) return Reply.fail("密码不能少于6位");
            t.addProperty("pwd", app.util.TokenHasher.hashToken(c.cond("new_passwd")));
            return Reply.ok();
        });
        s.member("edit_teacher_account", c -> {
            JsonObject t = c.store.find("teachers", "teacher_id", c.cond("teacher_id"));
            if (t == null) return Reply.fail("教师不存在");
            String phone = str(c.part("cond").getAsJsonObject("mobile_number_one"), "new");
            if (!phone.matches("1[3578]\\d{9}")) return Reply.fail("手机号码格式不正确");
            t.addProperty("mobile_number", phone);
            profile(c, str(t, "teacher_id")).addProperty("mobile_number_one", phone);
            return Reply.ok();
        });
    }

    /** The extended record of a teacher, created from the account when the seed has none. */
    private static JsonObject profile(Call c, String teacherId) {
        JsonObject p = c.store.find("teacher_profiles", "teacher_id", teacherId);
        if (p == null) {
            p = new JsonObject();
            p.addProperty("teacher_id", teacherId);
            p.add("dept_office", new JsonArray());
            c.store.add("teacher_profiles", p);
        }
        return p;
    }

    private static JsonElement teacherInfo(Call c) {
        JsonObject t = c.store.find("teachers", "teacher_id", c.cond("teacher_id"));
        if (t == null) return Reply.fail("教师不存在");
        JsonObject data = profile(c, c.cond("teacher_id")).deepCopy();
        for (String f : new String[]{"teacher_id", "teacher_name", "industry_no", "sex", "user_id"}) data.addProperty(f, str(t, f));
        if (!data.has("mobile_number_one")) data.addProperty("mobile_number_one", str(t, "mobile_number"));
        JsonObject photos = new JsonObject();
        photos.add("info", new JsonArray());
        data.add("life_photos", photos);
        JsonObject r = Reply.ok("data", data);
        r.addProperty("picdir", "/teacher_pics/");
        return r;
    }

    /** Stores each edited field: a {title,value} choice by its title, a {new,old} phone by the new one, dept_office pairs as records. */
    private static JsonElement editTeacherInfo(Call c) {
        JsonObject t = c.store.find("teachers", "teacher_id", c.cond("teacher_id"));
        if (t == null) return Reply.fail("教师不存在");
        JsonObject p = profile(c, c.cond("teacher_id"));
        for (Map.Entry<String, JsonElement> e : c.part("cond").entrySet()) {
            if (Arrays.asList(INFO_KEYS).contains(e.getKey())) continue;
            JsonElement v = e.getValue();
            if (e.getKey().equals("dept_office") && v.isJsonObject()) {
                JsonArray pairs = new JsonArray();
                for (JsonElement pair : values(v.getAsJsonObject())) {
                    JsonObject o = pair.getAsJsonObject(), row = new JsonObject();
                    if (str(o, "dept_id").isEmpty()) continue;
                    row.addProperty("teacher_dept_office_id", str(o, "teacher_dept_office_id"));
                    row.addProperty("dept_id", str(o, "dept_id"));
                    row.addProperty("dept_name", str(c.store.find("departments", "dept_id", str(o, "dept_id")), "dept_name"));
                    row.addProperty("office_id", str(o, "office_id"));
                    row.addProperty("office_name", optionTitle(c, "zw", str(o, "office_id")));
                    pairs.add(row);
                }
                p.add("dept_office", pairs);
            } else if (v.isJsonObject() && v.getAsJsonObject().has("title")) {
                p.addProperty(e.getKey(), str(v.getAsJsonObject(), "title"));
            } else if (v.isJsonObject() && v.getAsJsonObject().has("new")) {
                p.addProperty(e.getKey(), str(v.getAsJsonObject(), "new"));
            } else {
                p.addProperty(e.getKey(), str(c.part("cond"), e.getKey()));
            }
        }
        if (p.has("sex")) t.addProperty("sex", str(p, "sex"));
        return Reply.ok();
    }

    private static List<JsonElement> values(JsonObject o) {
        List<JsonElement> out = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) out.add(e.getValue());
        return out;
    }

    private static String optionTitle(Call c, String tag, String value) {
        for (JsonObject o : c.store.where("teacher_options", "tag", tag)) if (str(o, "value").equals(value)) return str(o, "title");
        return "";
    }

    /** Filter groups: sex and department. */
    private static JsonElement filterGroups(Call c) {
        JsonArray groups = new JsonArray();
        groups.add(filterGroup("性别", "sex", Reply.list(c.store.where("teacher_options", "tag", "xb"), "title", "value")));
        JsonArray depts = new JsonArray();
        for (JsonObject d : c.store.rows("departments")) {
            JsonObject o = new JsonObject();
            o.addProperty("title", str(d, "dept_name"));
            o.addProperty("value", str(d, "dept_id"));
            depts.add(o);
        }
        groups.add(filterGroup("部门", "dept_id", depts));
        return Reply.ok("data", groups);
    }

    private static JsonObject filterGroup(String name, String key, JsonArray values) {
        JsonObject g = new JsonObject();
        g.addProperty("group_name", name);
        g.addProperty("key", key);
        g.add("value", values);
        return g;
    }

    /** The teachers matching every chosen group (any of its choices): sex by title, department by id. */
    private static JsonElement chooseTeachers(Call c) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject t : c.store.rows("teachers")) {
            boolean all = true;
            for (Map.Entry<String, JsonElement> e : c.part("cond").entrySet()) {
                if (!e.getValue().isJsonArray() || e.getValue().getAsJsonArray().size() == 0) continue;
                boolean any = false;
                for (JsonElement choice : e.getValue().getAsJsonArray()) {
                    JsonObject o = choice.getAsJsonObject();
                    any |= e.getKey().equals("sex") ? str(t, "sex").equals(str(o, "title")) : str(t, e.getKey()).equals(str(o, "value"));
                }
                all &= any;
            }
            if (all) found.add(t);
        }
        return Reply.ok("data", Reply.list(found, "teacher_id", "teacher_name", "industry_no", "user_id", "mobile_number"));
    }

    // ---------------------------------------------------------------- teacher attendance

    private static void registerAttendance(SchoolServer s) {
        s.member("get_teacher_attend_rule_detail", SchoolCommands::ruleGroups);
        s.member("get_teacher_attend_statistic", SchoolCommands::todaySummary);
        s.member("dy_teacher_attend_select_conditions", SchoolCommands::attendConditions);
        s.member("get_teacher_attend_statistic_search", SchoolCommands::daySearch);
        s.member("get_teacher_attend_statistic_detail", SchoolCommands::dayDetail);
        // The statuses a half of a record (its text_status: an index of ATTEND_KINDS for the sign-in half, that
        // plus ATTEND_KINDS.length for the sign-out half) may be changed to: every other one of the same half.
        s.member("get_teacher_attend_status", c -> {
            JsonArray list = new JsonArray();
            int half = Store.number(c.cond("status")) >= ATTEND_KINDS.length ? ATTEND_KINDS.length : 0;
            for (int i = 0; i < ATTEND_KINDS.length; i++) {
                if (String.valueOf(half + i).equals(c.cond("status"))) continue;
                JsonObject o = new JsonObject();
                o.addProperty("id", String.valueOf(half + i));
                o.addProperty("text", ATTEND_TEXTS[i]);
                list.add(o);
            }
            return Reply.ok("list", list);
        });
        s.member("teacher_attend_sign", c -> {
            int k = (int) Store.number(c.cond("status"));
            if (!c.cond("status").matches("\\d+") || k >= 2 * ATTEND_KINDS.length) return Reply.fail("考勤状态错误");
            List<JsonObject> records = c.store.where("attend_records", x -> str(x, "user_id").equals(c.cond("user_id"))
                    && str(x, "rule_id").equals(c.cond("rule_id")) && str(x, "date").equals(fullTime(c.cond("attendance_date")))
                    && str(x, "begin_time").equals(c.cond("begin_time")));
            if (records.isEmpty()) return Reply.fail("考勤记录不存在");
            records.get(0).addProperty(k < ATTEND_KINDS.length ? "in_kind" : "out_kind", ATTEND_KINDS[k % ATTEND_KINDS.length]);
            return Reply.ok();
        });
        s.member("single_send_message_service", c -> {
            if (c.cond("recv_obj_id").isEmpty()) return Reply.fail("请选择发送人员!");
            JsonObject receiver = teacherByUser(c, c.cond("recv_obj_id"));
            if (receiver == null) return Reply.fail("接收人不存在");
            JsonObject param = new JsonParser().parse(c.cond("json_param")).getAsJsonObject();
            JsonObject m = new JsonObject();
            m.addProperty("message_id", c.store.nextId("messages", "message_id"));
            m.addProperty("account_id", str(receiver, "account_id"));
            m.addProperty("title", str(param, "title"));
            m.addProperty("content", str(param, "content"));
            m.addProperty("real_name", str(c.user, "teacher_name"));
            m.addProperty("createdate", now());
            m.addProperty("datetime", now());
            m.addProperty("isRead", "0");
            m.add("platform_extend", new JsonObject());
            c.store.add("messages", m);
            return Reply.ok();
        });
    }

    private static List<JsonObject> ruleMembers(Call c, JsonObject rule) {
        List<JsonObject> out = new ArrayList<>();
        for (String id : csv(str(rule, "members"))) {
            JsonObject t = teacherByUser(c, id);
            if (t != null) out.add(t);
        }
        return out;
    }

    private static JsonElement ruleGroups(Call c) {
        JsonArray out = new JsonArray();
        for (JsonObject rule : c.store.where("attend_rules", x -> EducationCommands.sameTerm(c, x))) {
            JsonObject g = new JsonObject();
            g.addProperty("rule_name", str(rule, "name"));
            g.addProperty("rule_id", str(rule, "rule_id"));
            JsonArray child = new JsonArray();
            for (JsonObject t : ruleMembers(c, rule)) {
                JsonObject o = new JsonObject();
                o.addProperty("rule_id", str(rule, "rule_id"));
                o.addProperty("name", str(rule, "name"));
                o.addProperty("teacher_name", str(t, "teacher_name"));
                o.addProperty("user_id", str(t, "user_id"));
                o.addProperty("teacher_id", str(t, "teacher_id"));
                child.add(o);
            }
            g.add("child", child);
            out.add(g);
        }
        return Reply.ok("results", out);
    }

    /** Today's records of everyone, by kind: the count and the names. */
    private static JsonElement todaySummary(Call c) {
        String today = LocalDate.now().toString();
        JsonObject r = Reply.ok();
        r.addProperty("date", today);
        for (String kind : ATTEND_KINDS) {
            if (kind.equals("zhengchang")) continue;
            List<String> names = new ArrayList<>();
            for (JsonObject rec : c.store.where("attend_records", x -> str(x, "date").equals(today) && isKind(x, kind))) {
                names.add(str(teacherByUser(c, str(rec, "user_id")), "teacher_name"));
            }
            r.addProperty(kind + "_text", names.size() + "人");
            r.addProperty(kind + "_list", String.join("、", names));
        }
        return r;
    }

    private static JsonElement attendConditions(Call c) {
        JsonObject r = Reply.ok();
        r.add("week_list", Reply.ok("results", weeks(c)));
        JsonArray term = new JsonArray();
        List<JsonObject> weeks = sorted(c.store.where("school_weeks", x -> EducationCommands.sameTerm(c, x)), "begin_date", false);
        if (!weeks.isEmpty()) {
            JsonObject t = new JsonObject();
            t.addProperty("start_time", str(weeks.get(0), "begin_date"));
            t.addProperty("end_time", str(weeks.get(weeks.size() - 1), "end_date"));
            term.add(t);
        }
        r.add("begin_end_date", Reply.ok("results", term));
        JsonArray rules = new JsonArray();
        for (JsonObject rule : c.store.where("attend_rules", x -> EducationCommands.sameTerm(c, x))) {
            JsonObject o = Reply.list(List.of(rule), "name", "rule_id", "verify_mode").get(0).getAsJsonObject();
            o.addProperty("user_count", String.valueOf(ruleMembers(c, rule).size()));
            rules.add(o);
        }
        r.add("rule", Reply.ok("results", rules));
        return r;
    }

    /** Whether a record (sign-in half in_kind, sign-out half out_kind) is of a kind: normal when both halves are, any other when either is. */
    private static boolean isKind(JsonObject rec, String kind) {
        boolean in = str(rec, "in_kind").equals(kind), out = str(rec, "out_kind").equals(kind);
        return kind.equals("zhengchang") ? in && out : in || out;
    }

    /** Counts of each kind for one user (or all) on one day, as strings. */
    private static int[] tally(List<JsonObject> records) {
        int[] n = new int[ATTEND_KINDS.length];
        for (JsonObject rec : records) {
            for (int i = 0; i < n.length; i++) if (isKind(rec, ATTEND_KINDS[i])) n[i]++;
        }
        return n;
    }

    private static void putTally(JsonObject o, int[] n) {
        for (int i = 0; i < n.length; i++) o.addProperty(ATTEND_KINDS[i], String.valueOf(n[i]));
    }

    /** One day's totals per teacher of the chosen rules. */
    private static JsonElement daySearch(Call c) {
        String date = fullTime(c.cond("date"));
        JsonObject r = Reply.ok();
        r.addProperty("date", date);
        JsonArray list = new JsonArray();
        int[] all = new int[ATTEND_KINDS.length];
        for (String ruleId : csv(c.cond("rule_id"))) {
            JsonObject rule = c.store.find("attend_rules", "rule_id", ruleId);
            if (rule == null) continue;
            for (JsonObject t : ruleMembers(c, rule)) {
                int[] n = tally(c.store.where("attend_records", x -> str(x, "rule_id").equals(ruleId) && str(x, "date").equals(date)
                        && str(x, "user_id").equals(str(t, "user_id"))));
                JsonObject o = new JsonObject();
                o.addProperty("user_id", str(t, "user_id"));
                o.addProperty("real_name", str(t, "teacher_name"));
                o.addProperty("rule_name", str(rule, "name"));
                putTally(o, n);
                list.add(o);
                for (int i = 0; i < n.length; i++) all[i] += n[i];
            }
        }
        putTally(r, all);
        r.add("list", list);
        return r;
    }

    /** One teacher's records of one day, grouped by rule. */
    private static JsonElement dayDetail(Call c) {
        String date = fullTime(c.cond("date")), user = c.cond("user_id");
        List<JsonObject> records = c.store.where("attend_records", x -> str(x, "date").equals(date) && str(x, "user_id").equals(user));
        JsonObject r = Reply.ok();
        putTally(r, tally(records));
        JsonArray list = new JsonArray();
        for (JsonObject rule : c.store.rows("attend_rules")) {
            JsonArray child = new JsonArray();
            for (JsonObject rec : records) {
                if (!str(rec, "rule_id").equals(str(rule, "rule_id"))) continue;
                int in = Arrays.asList(ATTEND_KINDS).indexOf(str(rec, "in_kind")), out = Arrays.asList(ATTEND_KINDS).indexOf(str(rec, "out_kind"));
                JsonObject o = new JsonObject();
                o.addProperty("rule_id", str(rule, "rule_id"));
                o.addProperty("rule_name", str(rule, "name"));
                o.addProperty("rule_period_detail_id", str(rule, "rule_id"));
                o.addProperty("real_name", str(teacherByUser(c, user), "teacher_name"));
                o.addProperty("user_id", user);
                o.addProperty("attendance_date", date);
                o.addProperty("another_name", "上班");
                o.addProperty("begin_time", str(rec, "begin_time"));
                o.addProperty("end_time", str(rec, "end_time"));
                o.addProperty("split", "-");
                // Sign-in and sign-out halves, joined by split as the app splits them.
                o.addProperty("text", ATTEND_TEXTS[in] + "-" + ATTEND_TEXTS[out]);
                o.addProperty("text_color", (in == 0 ? "#95C84C" : "#EF2223") + "-" + (out == 0 ? "#95C84C" : "#EF2223"));
                o.addProperty("text_status", in + "-" + (ATTEND_KINDS.length + out));
                child.add(o);
            }
            if (child.size() == 0) continue;
            JsonObject day = new JsonObject();
            day.addProperty("date", date);
            day.addProperty("rule_name", str(rule, "name"));
            day.add("child", child);
            list.add(day);
        }
        r.add("list", list);
        return r;
    }

    // ---------------------------------------------------------------- venues

    private static void registerVenues(SchoolServer s) {
        s.member("place_apply_auth", c -> {
            JsonObject results = new JsonObject();
            results.addProperty("is_person_liable", c.store.find("teaching_places", "person_liable", c.cond("user_id")) == null ? "0" : "1");
            results.addProperty("is_manager", c.store.find("place_managers", "user_id", c.cond("user_id")) == null ? "0" : "1");
            return Reply.ok("results", results);
        });
        s.member("get_event_list", c -> Reply.ok("data", Reply.list(c.store.rows("place_events"), "id", "event_name", "remark")));
        s.member("get_place_apply_list", SchoolCommands::applyList);
        s.member("place_apply_detail", c -> {
            JsonObject a = c.store.find("place_applies", "id", c.cond("id"));
            return a == null ? Reply.fail("申请不存在") : Reply.ok("data", toArray(List.of(applyRow(c, a))));
        });
        s.member("place_apply_date_select", SchoolCommands::bookedDates);
        s.member("place_apply_time_select", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject a : booked(c, c.cond("teaching_place_id"))) {
                if (!str(a, "begin_time").startsWith(fullTime(c.cond("date")))) continue;
                JsonObject o = new JsonObject();
                o.addProperty("begin_time", str(a, "begin_time"));
                o.addProperty("end_time", str(a, "end_time"));
                out.add(o);
            }
            return Reply.ok("data", out);
        });
        s.member("place_apply_class_section_select", SchoolCommands::bookedSections);
        s.member("add_place_apply", c -> saveApply(c, null));
        s.member("edit_place_apply", c -> {
            JsonObject a = c.store.find("place_applies", "id", c.cond("id"));
            if (a == null) return Reply.fail("申请不存在");
            return str(a, "status").equals("00") || str(a, "status").equals("10") ? saveApply(c, a) : Reply.fail("当前状态不能编辑");
        });
        s.member("change_place_apply_status", SchoolCommands::changeApplyStatus);
        s.member("place_apply_evaluate", c -> {
            JsonObject a = c.store.find("place_applies", "id", c.cond("id"));
            if (a == null || !str(a, "user_id").equals(c.cond("operator_user_id"))) return Reply.fail("只能评价自己的申请");
            if (!str(a, "status").equals("70")) return Reply.fail("使用结束后才能评价");
            for (String f : new String[]{"response_time", "environment_hygiene", "field_service", "desc"}) a.addProperty(f, c.cond(f));
            a.add("ATTACHMENT_File", uploads(c, "place"));
            a.addProperty("status", "40");
            return Reply.ok();
        });
    }

    /** Bookings that hold the place: not refused, cancelled or over. */
    private static List<JsonObject> booked(Call c, String placeId) {
        return c.store.where("place_applies", a -> str(a, "teaching_place_id").equals(placeId)
                && (str(a, "status").equals("00") || str(a, "status").equals("10")));
    }

    private static JsonElement bookedDates(Call c) {
        JsonArray out = new JsonArray();
        for (JsonObject a : booked(c, c.cond("teaching_place_id"))) {
            String day = str(a, "begin_time").substring(0, 10);
            if (day.startsWith(c.cond("year")) && !out.contains(new com.google.gson.JsonPrimitive(day))) out.add(day);
        }
        return Reply.ok("data", out);
    }

    /** The school's sections (code, name) and the sections of the week already booked, as section index and weekday. */
    private static JsonElement bookedSections(Call c) {
        List<JsonObject> sections = c.store.rows("sections");
        JsonObject r = Reply.ok("class_section", Reply.ok("results", Reply.list(sections, "class_section", "name")));
        for (JsonElement e : r.getAsJsonObject("class_section").getAsJsonArray("results")) {
            JsonObject o = e.getAsJsonObject();
            o.add("code", o.remove("class_section"));
        }
        String from = fullTime(c.cond("begin_time")), to = fullTime(c.cond("end_time"));
        JsonArray out = new JsonArray();
        for (JsonObject a : booked(c, c.cond("teaching_place_id"))) {
            String day = str(a, "begin_time").substring(0, 10);
            if (day.compareTo(from) < 0 || day.compareTo(to) > 0 || str(a, "class_section").isEmpty()) continue;
            JsonObject o = new JsonObject();
            o.addProperty("class_section", str(a, "class_section"));
            o.addProperty("real_name", str(a, "real_name"));
            o.addProperty("week", String.valueOf(LocalDate.parse(day).getDayOfWeek().getValue()));
            out.add(o);
        }
        r.add("results", out);
        return r;
    }

    /** A booking as the lists and the detail read it: status as text, person liable as a list, category names. */
    private static JsonObject applyRow(Call c, JsonObject a) {
        JsonObject row = a.deepCopy();
        row.addProperty("status", VENUE_STATUS.getOrDefault(str(a, "status"), "未知"));
        row.addProperty("status_text", str(row, "status"));
        row.addProperty("use_time", str(a, "begin_time").substring(0, 10));
        JsonArray liables = new JsonArray();
        JsonObject t = teacherByUser(c, str(a, "person_liable"));
        if (t != null) {
            JsonObject o = new JsonObject();
            o.addProperty("real_name", str(t, "teacher_name"));
            o.addProperty("mobile_number", str(t, "mobile_number"));
            liables.add(o);
        }
        row.addProperty("person_liables", liables.toString());
        row.addProperty("user_ids", str(a, "person_liable"));
        row.addProperty("cate_names", str(a, "event_name"));
        row.addProperty("ATTACHMENT_count", String.valueOf(a.getAsJsonArray("ATTACHMENT_File").size()));
        return row;
    }

    /**
     * flag 1: the user's own bookings; flag 0: every booking; flag 2: bookings of places the user is
     * liable for. status 0 (or none) any, 60 pending or confirmed, 70 over (evaluated too), else that status.
     */
    private static JsonElement applyList(Call c) {
        String flag = c.cond("flag"), status = c.cond("status"), user = c.cond("user_id");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : sorted(c.store.rows("place_applies"), "begin_time", true)) {
            boolean who = flag.equals("1") ? str(a, "user_id").equals(user) : !flag.equals("2") || str(a, "person_liable").equals(user);
            String st = str(a, "status");
            boolean state = status.isEmpty() || status.equals("0") || (status.equals("60") ? st.equals("00") || st.equals("10")
                    : status.equals("70") ? st.equals("70") || st.equals("40") : st.equals(status));
            if (who && state) rows.add(applyRow(c, a));
        }
        return pageOf(c, rows);
    }

    /** add_place_apply / edit_place_apply: a time span (type 1) or a class section on a date (type 2), refused when it overlaps a booking. */
    private static JsonElement saveApply(Call c, JsonObject old) {
        String begin, end, section = "";
        if (c.cond("type").equals("2")) {
            String date = fullTime(c.cond("in_date"));
            int index = (int) Store.number(c.cond("class_section"));
            List<JsonObject> sections = c.store.rows("sections");
            if (date.length() != 10 || index < 0 || index >= sections.size()) return Reply.fail("请选择场地和使用时间");
            section = String.valueOf(index);
            begin = date + " " + str(sections.get(index), "begin_time") + ":00";
            end = date + " " + str(sections.get(index), "end_time") + ":00";
        } else {
            begin = fullTime(c.cond("use_begin_time"));
            end = fullTime(c.cond("use_end_time"));
            if (begin.length() != 19 || end.length() != 19) return old != null && c.cond("use_begin_time").isEmpty()
                    ? keepTimes(c, old) : Reply.fail("请选择场地和使用时间");
        }
        if (begin.compareTo(end) >= 0) return Reply.fail("结束时间必须晚于开始时间");
        return storeApply(c, old, begin, end, section);
    }

    private static JsonElement keepTimes(Call c, JsonObject old) {
        return storeApply(c, old, str(old, "begin_time"), str(old, "end_time"), str(old, "class_section"));
    }

    private static JsonElement storeApply(Call c, JsonObject old, String begin, String end, String section) {
        String placeId = c.cond("teaching_place_id").isEmpty() && old != null ? str(old, "teaching_place_id") : c.cond("teaching_place_id");
        JsonObject place = c.store.find("teaching_places", "teaching_place_id", placeId);
        if (place == null) return Reply.fail("请选择场地!!!");
        if (!str(place, "can_order").equals("1")) return Reply.fail("当前选择位置不可预约,请重选!!");
        for (JsonObject b : booked(c, placeId)) {
            if (b != old && begin.compareTo(str(b, "end_time")) < 0 && str(b, "begin_time").compareTo(end) < 0) return Reply.fail("该时间段场地已被预约");
        }
        JsonObject event = c.store.find("place_events", "id", c.cond("event_id"));
        JsonObject a = old != null ? old : new JsonObject();
        if (old == null) {
            JsonObject t = teacherByUser(c, c.cond("operator_user_id"));
            a.addProperty("id", c.store.nextId("place_applies", "id"));
            a.addProperty("user_id", c.cond("operator_user_id"));
            a.addProperty("real_name", str(t, "teacher_name"));
            a.addProperty("mobile_number", str(t, "mobile_number"));
            a.addProperty("status", "00");
            a.addProperty("create_time", now());
            for (String f : new String[]{"response_time", "field_service", "environment_hygiene", "desc"}) a.addProperty(f, "");
            a.add("ATTACHMENT_File", new JsonArray());
        }
        a.addProperty("event_id", c.cond("event_id"));
        a.addProperty("event_name", str(event, "event_name"));
        a.addProperty("remark", c.cond("remark"));
        a.addProperty("teaching_place_id", placeId);
        a.addProperty("place_name", str(place, "place_name"));
        a.addProperty("building", str(place, "building"));
        a.addProperty("floor", str(place, "floor"));
        a.addProperty("person_liable", str(place, "person_liable"));
        a.addProperty("begin_time", begin);
        a.addProperty("end_time", end);
        a.addProperty("class_section", section);
        a.addProperty("send_sms", c.cond("send_sms"));
        if (old == null) c.store.add("place_applies", a);
        JsonObject ok = Reply.ok();
        ok.addProperty("msg", old == null ? "申请成功" : "修改成功");
        return ok;
    }

    /** 10 confirm (person liable), 20 refuse (manager), 30 cancel (applicant); decided or past bookings stay. */
    private static JsonElement changeApplyStatus(Call c) {
        JsonObject a = c.store.find("place_applies", "id", c.cond("id"));
        if (a == null) return Reply.fail("申请不存在");
        String to = c.cond("status"), st = str(a, "status"), user = str(c.user, "user_id");
        boolean allowed;
        switch (to) {
            case "10": allowed = st.equals("00") && str(a, "person_liable").equals(user); break;
            case "20": allowed = (st.equals("00") || st.equals("10")) && c.store.find("place_managers", "user_id", user) != null; break;
            case "30": allowed = (st.equals("00") || st.equals("10")) && str(a, "user_id").equals(user); break;
            default: allowed = false;
        }
        if (!allowed) return Reply.fail("当前状态不能进行此操作");
        a.addProperty("status", to);
        JsonObject ok = Reply.ok();
        ok.addProperty("msg", "操作成功");
        return ok;
    }
}
