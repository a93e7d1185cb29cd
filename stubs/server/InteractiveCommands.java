// Stand-in for the school's server, which cannot be had here: the commands of home–school notices,
// staff notices and their receipts, SMS delivery records, the message centre's lists, the staff
// directory, answered from the Store.
// SMS is not sent anywhere: a record counts as delivered when its number is a mobile number.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.Store.str;

/**
 * Each registered command reads its conditions through Call, reads and updates rows of the shared
 * Store, and answers with a Reply object. A new notice from upload writes one fsi_messages row and
 * one fsi_receivers row per receiver. For class_to_parents those are the guardians of each chosen
 * student, or of every student in the chosen classes when no student is given; otherwise they are
 * the chosen teachers. With info_type SMS it also writes one sms_records row per receiver.
 * Receivers start with read_flag "0" and an empty reply; markRead, or a reply through upload, sets
 * read_flag to "1", and notices and receipts take their read, unread and replied counts from these
 * rows. The notice and message-centre lists are sorted newest first and cut by page, whose total
 * is "1" only while rows remain after the page, though messageCenter then overwrites total with
 * the full row count.
 */
final class InteractiveCommands {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] NOTICE_COLS = {"listnum", "row", "color", "message_id", "msg_title", "usertype", "uName",
            "status", "msg", "read_flag", "isRead", "isReply", "send_time", "info_show_type", "user_type_id", "msgType", "type",
            "personal", "info_type", "readNum", "noReadNum", "send_name", "office"};
    private static final String[] PERSON_COLS = {"account_id", "mobile_number", "read_flag", "student_name", "user_relation",
            "user_relation_name", "content"};
    private static final String[] SMS_COLS = {"user_id_fk", "status", "real_name", "content", "createdate", "content_title",
            "mobile_number", "account_id", "content_id"};
    private static final String DELIVERED = "发送成功", SUBMITTED = "已提交";

    private InteractiveCommands() {
    }

    static void register(SchoolServer s) {
        s.member("getData:dy_get_fsi_messages", InteractiveCommands::notices);
        s.member("appendData:dy_upload_fsi_messages", InteractiveCommands::upload);
        s.member("detail_fsi_messages", c -> receipts(c, null));
        s.member("reply_fsi_messages_detail", c -> receipts(c, c.cond("class_id")));
        s.member("inbox_fsi_messages_read", InteractiveCommands::markRead);
        s.member("interactive_sms_detail", InteractiveCommands::smsDetail);
        s.member("interactive_resend_sms", InteractiveCommands::resendSms);
        s.member("single_message_center", InteractiveCommands::messageCenter);
        s.member("teacherId_to_office", c -> Reply.ok("results",
                Reply.list(c.store.where("offices", "teacher_id", c.cond("teacher_id")), "office_id", "office_name")));
        s.member("get_dept_list_user", InteractiveCommands::departments);
    }

    private static String account(Call c) {
        return str(c.user, "account_id");
    }

    private static List<JsonObject> receivers(Call c, String messageId) {
        return c.store.where("fsi_receivers", "message_id", messageId);
    }

    private static int count(List<JsonObject> receivers, String readFlag) {
        return (int) receivers.stream().filter(r -> str(r, "read_flag").equals(readFlag)).count();
    }

    /** The page {limit, pageIdx} of the rows, as a table or a list; total is "1" while more rows follow it. */
    private static JsonObject page(Call c, List<JsonObject> rows, boolean table, String... cols) {
        int limit = (int) Store.number(str(c.part("page"), "limit"));
        int index = (int) Math.max(1, Store.number(str(c.part("page"), "pageIdx")));
        int from = limit <= 0 ? 0 : Math.min(rows.size(), (index - 1) * limit);
        int to = limit <= 0 ? rows.size() : Math.min(rows.size(), from + limit);
        JsonObject r = table ? Reply.table(rows.subList(from, to), cols) : Reply.ok("results", Reply.list(rows.subList(from, to), cols));
        r.addProperty("total", to < rows.size() ? "1" : "0");
        return r;
    }

    /** Notices the account sent (MySendBox) or received (MyGetBox) of one msg_type, newest first. */
    private static JsonElement notices(Call c) {
        String acc = c.cond("acount_id"), messageId = c.cond("message_id"), msgType = c.cond("msg_type");
        boolean sent = c.cond("get_type").equals("MySendBox");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : c.store.rows("fsi_messages")) {
            if (!msgType.isEmpty() && !str(m, "msg_type").equals(msgType)) continue;
            if (!messageId.isEmpty() && !str(m, "message_id").equals(messageId)) continue;
            List<JsonObject> recv = receivers(c, str(m, "message_id"));
            JsonObject mine = null;
            for (JsonObject r : recv) if (str(r, "account_id").equals(acc)) mine = r;
            if (sent ? !str(m, "send_account_id").equals(acc) : mine == null) continue;
            JsonObject sender = c.store.find("teachers", "account_id", str(m, "send_account_id"));
            JsonObject row = m.deepCopy();
            row.addProperty("msg_title", str(m, "content_title"));
            row.addProperty("msg", str(m, "content"));
            row.addProperty("msgType", str(m, "msg_type"));
            row.addProperty("uName", str(sender, "teacher_name"));
            row.addProperty("usertype", str(sender, "UserTypeName"));
            row.addProperty("user_type_id", str(sender, "user_type_id"));
            row.addProperty("status", "1");
            row.addProperty("personal", str(m, "recv_user_id").isEmpty() ? "0" : "1");
            row.addProperty("read_flag", sent ? "1" : str(mine, "read_flag"));
            row.addProperty("isRead", str(row, "read_flag"));
            row.addProperty("isReply", sent ? "" : str(mine, "reply"));
            row.addProperty("readNum", String.valueOf(count(recv, "1")));
            row.addProperty("noReadNum", String.valueOf(count(recv, "0")));
            JsonArray offices = new JsonArray();
            for (JsonObject o : c.store.where("offices", "teacher_id", str(sender, "teacher_id"))) {
                JsonObject office = Reply.list(List.of(o), "teacher_id", "office_id", "office_name").get(0).getAsJsonObject();
                office.addProperty("account_id", str(sender, "account_id"));
                offices.add(office);
            }
            row.addProperty("office", offices.toString());
            rows.add(row);
        }
        rows.sort(Comparator.comparing((JsonObject m) -> str(m, "send_time")).thenComparing(m -> Store.number(str(m, "message_id"))).reversed());
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).addProperty("listnum", String.valueOf(i + 1));
            rows.get(i).addProperty("row", String.valueOf(i + 1));
        }
        return page(c, rows, true, NOTICE_COLS);
    }

    /** A new notice to parents (classes or students) or to staff; or, with reply_sendid, the account's reply to one. */
    private static JsonElement upload(Call c) {
        String content = c.cond("content"), replyTo = c.cond("reply_sendid");
        if (!replyTo.isEmpty()) {
            for (JsonObject r : receivers(c, replyTo)) {
                if (!str(r, "account_id").equals(account(c))) continue;
                r.addProperty("reply", content);
                r.addProperty("read_flag", "1");
                return Reply.ok();
            }
            return Reply.fail("通知不存在");
        }
        if (c.cond("content_title").isEmpty()) return Reply.fail("标题不能为空");
        if (content.isEmpty()) return Reply.fail("内容不能为空");
        String id = c.store.nextId("fsi_messages", "message_id");
        List<JsonObject> recv = new ArrayList<>();
        List<String> users = ids(c.cond("recv_user_id"));
        if (c.cond("msg_type").equals("class_to_parents")) {
            List<JsonObject> students = new ArrayList<>();
            for (String s : users) students.addAll(c.store.where("students", "student_id", s));
            for (String cls : users.isEmpty() ? ids(c.cond("recv_class_id")) : List.<String>of()) {
                students.addAll(c.store.where("students", "class_id", cls));
            }
            for (JsonObject s : students) {
                for (JsonObject g : c.store.where("guardians", "student_id", str(s, "student_id"))) {
                    recv.add(receiver(id, str(g, "account_id"), str(s, "student_id"), str(s, "class_id")));
                }
            }
        } else {
            for (String t : users) {
                JsonObject teacher = c.store.find("teachers", "teacher_id", t);
                if (teacher != null) recv.add(receiver(id, str(teacher, "account_id"), "", ""));
            }
        }
        if (recv.isEmpty()) return Reply.fail("请选择接收人");
        JsonObject m = new JsonObject();
        m.addProperty("message_id", id);
        m.addProperty("send_account_id", account(c));
        m.addProperty("send_time", LocalDateTime.now().format(TIME));
        for (String f : new String[]{"msg_type", "content_title", "content", "info_type", "info_show_type", "type", "send_name",
                "recv_user_id", "recv_class_id"}) {
            m.addProperty(f, c.cond(f));
        }
        c.store.add("fsi_messages", m);
        for (JsonObject r : recv) {
            c.store.add("fsi_receivers", r);
            if (c.cond("info_type").equals("SMS")) sms(c, m, r);
        }
        JsonObject ok = Reply.ok();
        ok.addProperty("msg", "发送成功");
        return ok;
    }

    private static List<String> ids(String commaList) {
        List<String> ids = new ArrayList<>(Arrays.asList(commaList.split(",")));
        ids.removeIf(String::isEmpty);
        return ids;
    }

    private static JsonObject receiver(String messageId, String account, String studentId, String classId) {
        JsonObject r = new JsonObject();
        r.addProperty("message_id", messageId);
        r.addProperty("account_id", account);
        r.addProperty("student_id", studentId);
        r.addProperty("class_id", classId);
        r.addProperty("read_flag", "0");
        r.addProperty("reply", "");
        return r;
    }

    /** The delivery record of one receiver's SMS. */
    private static void sms(Call c, JsonObject message, JsonObject receiver) {
        JsonObject person = person(c, receiver);
        JsonObject s = new JsonObject();
        s.addProperty("content_id", c.store.nextId("sms_records", "content_id"));
        s.addProperty("message_id", str(message, "message_id"));
        s.addProperty("account_id", str(receiver, "account_id"));
        s.addProperty("user_id_fk", str(receiver, "account_id"));
        s.addProperty("real_name", str(person, "student_name"));
        s.addProperty("mobile_number", str(person, "mobile_number"));
        s.addProperty("status", mobile(str(person, "mobile_number")) ? DELIVERED : SUBMITTED);
        s.addProperty("content", str(message, "content"));
        s.addProperty("content_title", str(message, "content_title"));
        s.addProperty("createdate", str(message, "send_time"));
        c.store.add("sms_records", s);
    }

    private static boolean mobile(String number) {
        return number.matches("1\\d{10}");
    }

    /** A receiver as the receipt lists show it: a guardian with the student's name, or a teacher. */
    private static JsonObject person(Call c, JsonObject receiver) {
        JsonObject p = new JsonObject();
        JsonObject g = c.store.find("guardians", "account_id", str(receiver, "account_id"));
        JsonObject t = c.store.find("teachers", "account_id", str(receiver, "account_id"));
        p.addProperty("account_id", str(receiver, "account_id"));
        p.addProperty("mobile_number", str(g != null ? g : t, "mobile_number"));
        p.addProperty("student_name", g != null ? str(c.store.find("students", "student_id", str(g, "student_id")), "student_name")
                : str(t, "teacher_name"));
        p.addProperty("user_relation", str(g, "user_relation_name"));
        p.addProperty("user_relation_name", str(g, "user_relation_name"));
        p.addProperty("read_flag", str(receiver, "read_flag"));
        p.addProperty("content", str(receiver, "reply"));
        return p;
    }

    /**
     * Who has read a notice (of one class when classId is given): counts, the unread, read and replied
     * receivers, and per class the read and unread parents.
     */
    private static JsonElement receipts(Call c, String classId) {
        JsonObject m = c.store.find("fsi_messages", "message_id", c.cond("message_id"));
        if (m == null) return Reply.fail("通知不存在");
        List<JsonObject> recv = receivers(c, str(m, "message_id"));
        if (classId != null) recv.removeIf(r -> !str(r, "class_id").equals(classId));
        List<JsonObject> unread = new ArrayList<>(), read = new ArrayList<>(), replied = new ArrayList<>();
        Map<String, JsonObject> classes = new LinkedHashMap<>();
        for (JsonObject r : recv) {
            JsonObject p = person(c, r);
            (str(r, "read_flag").equals("0") ? unread : str(r, "reply").isEmpty() ? read : replied).add(p);
            JsonObject cls = c.store.find("classes", "class_id", str(r, "class_id"));
            if (cls == null) continue;
            JsonObject info = classes.computeIfAbsent(str(cls, "class_id"), k -> {
                JsonObject grade = c.store.find("grades", "grade_id", str(cls, "grade_id"));
                JsonObject o = Reply.list(List.of(cls), "class_id", "class_name", "grade_id").get(0).getAsJsonObject();
                o.addProperty("grade_name", str(grade, "grade_name"));
                o.addProperty("read", 0);
                o.addProperty("unread", 0);
                return o;
            });
            String key = str(r, "read_flag").equals("0") ? "unread" : "read";
            info.addProperty(key, info.get(key).getAsInt() + 1);
        }
        JsonObject reply = Reply.ok();
        reply.addProperty("teacherReadCount", recv.size() - unread.size());
        reply.addProperty("teacherUnreadCount", unread.size());
        reply.add("parentUnreadInfo", Reply.list(unread, PERSON_COLS));
        reply.add("parentUnReplyInfo", Reply.list(read, PERSON_COLS));
        reply.add("parentReplyInfo", Reply.list(replied, PERSON_COLS));
        reply.add("classInfo", Reply.list(new ArrayList<>(classes.values()), "grade_id", "grade_name", "class_id", "class_name", "read", "unread"));
        return reply;
    }

    private static JsonElement markRead(Call c) {
        for (JsonObject r : receivers(c, c.cond("message_id"))) {
            if (str(r, "account_id").equals(c.cond("recv_user_id"))) {
                r.addProperty("read_flag", "1");
                return Reply.ok();
            }
        }
        return Reply.fail("通知不存在");
    }

    /** The SMS delivery records of a notice, for its sender only. */
    private static JsonElement smsDetail(Call c) {
        JsonObject m = c.store.find("fsi_messages", "message_id", c.cond("message_id"));
        if (m == null || !str(m, "send_account_id").equals(c.cond("account_id"))) return Reply.fail("通知不存在");
        return Reply.ok("data", Reply.list(c.store.where("sms_records", "message_id", str(m, "message_id")), SMS_COLS));
    }

    /** Sends one record's SMS again, to the number given; it is delivered when that is a mobile number. */
    private static JsonElement resendSms(Call c) {
        JsonObject record = c.store.find("sms_records", "content_id", c.cond("content_id"));
        if (record == null || !str(record, "message_id").equals(c.cond("message_id"))) return Reply.fail("短信记录不存在");
        if (!mobile(c.cond("recv_mobile_number"))) return Reply.fail("号码无效,请核实号码");
        record.addProperty("mobile_number", c.cond("recv_mobile_number"));
        record.addProperty("status", DELIVERED);
        record.addProperty("createdate", LocalDateTime.now().format(TIME));
        JsonObject ok = Reply.ok();
        ok.addProperty("msg", "重发成功");
        return ok;
    }

    /** The message centre's received (type receive) or sent (type send) messages, newest first, with their count. */
    private static JsonElement messageCenter(Call c) {
        String field = c.cond("type").equals("send") ? "sender_account_id" : "account_id";
        List<JsonObject> rows = c.store.where("messages", field, c.cond("account_id"));
        rows.sort(Comparator.comparing((JsonObject m) -> str(m, "createdate")).reversed());
        JsonObject r = page(c, rows, false, "message_id", "title", "content", "createdate", "real_name", "isRead");
        r.addProperty("total", rows.size());
        return r;
    }

    /** The school's departments, each with its staff. */
    private static JsonElement departments(Call c) {
        List<JsonObject> depts = new ArrayList<>(c.store.rows("departments"));
        depts.sort(Comparator.comparingLong(d -> Store.number(str(d, "sort_no"))));
        JsonArray results = new JsonArray();
        for (JsonObject d : depts) {
            JsonObject row = Reply.list(List.of(d), "dept_id", "dept_name", "dept_tag", "sort_no").get(0).getAsJsonObject();
            row.add("dept_user", Reply.list(c.store.where("teachers", t -> str(t, "dept_id").equals(str(d, "dept_id"))
                            && str(t, "school_id").equals(str(c.user, "school_id"))),
                    "teacher_id", "teacher_name", "sex", "industry_no", "user_id", "mobile_number", "pic_name"));
            results.add(row);
        }
        return Reply.ok("results", results);
    }
}
