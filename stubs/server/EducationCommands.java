// Stand-in for the school's server, which cannot be had here: the commands of the education-management
// modules (timetable, exams and scores, results, school roll, open classes, evaluation, quality records),
// answered from the Store and kept there. A class's "grade_id" (the class-year id the app sends back)
// is its class_id in this store.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import static server.Store.str;

final class EducationCommands {
    private static final String[] CLASS_COLS = {"grade_id", "class_id", "class_name", "class_no", "grade_no", "type", "grade_type", "show_tag"};
    private static final String[] STUDENT_COLS = {"grade_id", "class_id", "school_year", "class_name", "class_no", "seat_no", "student_id",
            "school_no", "student_name", "used_name", "name_pinyin", "sex", "birth_day", "nation", "is_live_at_school", "birth_place",
            "domicile_place", "IDCard", "home_addr", "mailing_addr", "postcode", "email", "enter_school_time", "library_card_no",
            "two_dimensional_code", "begin_date", "end_date", "guardian_mobile", "user_id"};
    private static final String[] SCHEDULE_COLS = {"class_name", "teacher_name", "week_day", "class_section", "user_id", "course_name",
            "course_id", "class_id", "grade_no", "mobile_number", "begin_time", "end_time", "name", "grade_id", "place_name", "special"};
    private static final String[] TEACHER_COLS = {"teacher_id", "teacher_name", "industry_no", "user_id", "sort_no", "mobile_number", "sex", "pic_name"};
    private static final String[] EXAM_COLS = {"stu_exam_id", "school_year", "grade_name", "school_term", "stu_exam_no", "stu_exam_name", "begin_date", "end_date", "hasScore"};
    private static final String[] SEAT_COLS = {"student_name", "student_id", "school_no", "class_name", "seat_layout_name", "kaoshi_name", "exam_place", "kaoshi_seat_no", "exam_admission_no"};
    private static final String[] OPEN_CLASS_COLS = {"open_class_id", "code_type", "code", "title", "summary", "course_name", "level", "level_text", "prize",
            "time_type", "begin_time_text", "end_time_text", "begin_time", "end_time", "sign_begin_time", "sign_end_time", "type", "school_name",
            "teacher_name", "remark", "IsPass", "course_id", "begin_time_type_value", "teaching_place_id", "class_id", "class_name", "place_name",
            "webapp_url", "create_time", "status", "status_color", "status_text", "create_user_name", "auth_user_name", "auth_time", "auth_content", "IsEva"};
    private static final String[] OPEN_CLASS_FIELDS = {"title", "summary", "course_id", "class_name_text", "class_grade_id", "teaching_place_text",
            "teaching_place_id", "begin_time_type", "end_time_type", "begin_time", "end_time", "begin_time_type_value", "end_time_type_value", "school_year", "school_term"};
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** The weeks of a term, counted from the Monday of its first day. */
    static final int TERM_WEEKS = 20;

    private EducationCommands() {
    }

    static void register(SchoolServer s) {
        // Classes, grades, students, departments: the pickers of every module.
        s.member("get_user_class", c -> page(c, userClasses(c, c.cond("user_id")), CLASS_COLS));
        s.member("getData:dy_grade", c -> Reply.table(c.store.rows("grades"), "grade_id", "grade_name", "grade_no", "grade_type"));
        s.member("getData:dy_student", c -> page(c, students(c, c.cond("class_id")), STUDENT_COLS));
        s.member("getData:dy_student_inside", EducationCommands::studentInside);
        s.member("getData:m_get_user_function", c -> {
            JsonObject r = Reply.ok();
            r.addProperty("records", c.store.where("user_functions", f -> str(f, "user_name").equals(c.cond("user_id"))
                    && str(f, "function_id").equals(c.cond("function_id"))).size());
            return r;
        });
        s.member("get_dept_list_ex", c -> Reply.table(c.store.rows("departments"), "dept_id", "dept_name", "dept_tag", "sort_no"));
        s.member("get_dept_user_list", c -> Reply.table(c.store.where("teachers", "dept_id", c.cond("dept_id")), TEACHER_COLS));
        s.member("get_exam_teacher_course", EducationCommands::teacherCourses);
        s.member("get_school_year_term_list", c -> Reply.ok("results", Reply.list(c.store.rows("terms"), "school_term", "school_term_id", "school_term_text", "school_year")));
        // Timetable.
        s.member("get_courses_schedule", EducationCommands::schedule);
        s.member("get_school_courses_schedule", EducationCommands::schedule);
        s.member("get_school_week_list", EducationCommands::weeks);
        s.member("get_class_gaokao_major", c -> Reply.ok("results", Reply.list(c.store.where("gaokao_majors", "grade_id", c.cond("grade_id")), "gaokao_major")));
        // Teacher profile.
        s.member("get_teacher_elegant", c -> Reply.table(c.store.where("teacher_elegant", "teacher_id", c.cond("teacher_id")), "maxim", "introduce"));
        s.member("add_teacher_elegant", EducationCommands::saveElegant);
        // Exams, score entry, publishing, analysis and score SMS.
        s.member("get_exam_list", EducationCommands::examList);
        s.member("add_exam", c -> saveExam(c, null));
        s.member("edit_exam", c -> saveExam(c, c.cond("stu_exam_id")));
        s.member("delete_exam", EducationCommands::deleteExam);
        s.member("get_stu_ability_score", EducationCommands::abilityScores);
        s.member("edit_stu_score", EducationCommands::editScore);
        s.member("check_publish", c -> {
            JsonObject r = Reply.ok();
            r.addProperty("status", published(c, c.cond("stu_exam_id"), c.cond("course_id"), c.cond("grade_id")) ? "1" : "0");
            return r;
        });
        s.member("publish_stu_score", EducationCommands::publish);
        s.member("get_ability_score_range", c -> Reply.ok("data", Reply.list(c.store.rows("score_ranges"), "range_id", "title")));
        s.member("get_score_analyse", EducationCommands::analyse);
        s.member("get_score_paiming_list", EducationCommands::rankList);
        s.member("set_parent_visible", EducationCommands::parentVisible);
        s.member("teacher_Leaving_comment", EducationCommands::comment);
        s.member("send_stu_score_sms", EducationCommands::sendScoreSms);
        s.member("get_send_stu_score_sms_status", EducationCommands::scoreSmsStatus);
        s.member("resend_exam_sms", EducationCommands::resendScoreSms);
        // Results query and three rates.
        s.member("getData:dy_get_stu_exams", EducationCommands::classExams);
        s.member("getData:dy_get_class_exams_score", EducationCommands::classExamScores);
        s.member("getData:dy_m_get_stu_scores", EducationCommands::studentScores);
        s.member("getData:m_get_stu_sanlv", EducationCommands::threeRates);
        s.member("send_class_sms", EducationCommands::sendClassSms);
        s.member("check_sms_status", EducationCommands::classSmsStatus);
        // Invigilation and exam seats.
        s.member("getData:get_exam_invigilate_list", c -> Reply.table(c.store.where("exam_invigilates", r -> sameTerm(c, r)), "exam_invigilate_id", "exam_invigilate_name"));
        s.member("getData:get_exam_time_list", c -> Reply.table(c.store.where("exam_times", "exam_invigilate_id", c.cond("exam_invigilate_id")),
                "exam_time_id", "course_name", "exam_date", "exam_begin_time", "exam_end_time"));
        s.member("getData:get_exam_invigilator_layout", EducationCommands::invigilators);
        s.member("getData:dy_get_seat_layout_kaoshi_stu", EducationCommands::examSeats);
        s.member("getData:get_seat_layout_kaoshi_stu", EducationCommands::examSeats);
        // School roll and seats.
        s.member("get_health_state", c -> Reply.table(c.store.rows("health_states"), "name", "health_state_id"));
        s.member("getStudentsList", EducationCommands::studentList);
        s.member("get_new_student_info", EducationCommands::studentInfo);
        s.member("get_class_exceptional_seat", c -> seats(c, c.cond("class_id")));
        s.member("get_class_normal_seat", c -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject st : c.store.where("students", "class_id", c.cond("class_id"))) rows.add(seatRow(c, st, ""));
            rows.sort(Comparator.comparingLong(r -> Store.number(str(r, "seat_no"))));
            return Reply.ok("data", Reply.list(rows, "student_id", "seat_no", "student_name", "sex", "school_no", "class_name", "grade_student_id"));
        });
        s.member("edit_class_exceptional_seat", EducationCommands::editSeat);
        s.member("get_student_id_account_detail", c -> Reply.ok("results", Reply.list(c.store.where("guardians", "student_id", c.cond("student_id")), "mobile_number", "account_id")));
        s.member("reset_account_id_password", c -> {
            JsonObject g = c.store.find("guardians", "account_id", c.cond("account_id"));
            if (g == null) return Reply.fail("账号不存在");
            // The password goes back to the last six digits of the account's mobile number.
            String mobile = str(g, "mobile_number");
            g.addProperty("password", mobile.substring(Math.max(0, mobile.length() - 6)));
            JsonObject r = Reply.ok();
            r.addProperty("msg", str(g, "mobile_number") + "密码已重置");
            return r;
        });
        // Open classes.
        s.member("open_class_list", EducationCommands::openClasses);
        s.member("get_serverTime", c -> Reply.ok("results", new com.google.gson.JsonPrimitive(System.currentTimeMillis() / 1000)));
        s.member("create_open_class", c -> saveOpenClass(c, null));
        s.member("edit_open_class", c -> saveOpenClass(c, c.store.find("open_classes", "open_class_id", c.cond("open_class_id"))));
        s.member("delete_open_class", c -> c.store.remove("open_classes", o -> str(o, "open_class_id").equals(c.cond("open_class_id"))
                && str(o, "IsPass").equals("0")) > 0 ? Reply.ok() : Reply.fail("只能删除待审核的公开课"));
        s.member("auth_open_class", EducationCommands::authOpenClass);
        s.member("get_open_class_evaluate_detail", EducationCommands::openClassEvaluation);
        // Teaching evaluation.
        s.member("teaching_evaluation_list", EducationCommands::evaluations);
        s.member("teaching_evaluation_class", c -> {
            JsonObject e = c.store.find("evaluations", "process_id", c.cond("process_id"));
            if (e == null) return Reply.fail("评教不存在");
            JsonObject r = Reply.ok();
            r.addProperty("FUCode", str(e, "FUCode"));
            return r;
        });
        s.member("teaching_evaluation_objective", EducationCommands::objectiveItems);
        s.member("teaching_evaluation_subjective", EducationCommands::subjectiveItems);
        // Primary-school quality records.
        s.member("getPrimarySchoolQualityCourse", c -> Reply.ok("results", Reply.list(c.store.where("quality_courses", "grade_no", c.cond("grade_no")), "course_id", "course_name")));
        s.member("getPrimarySchoolQualityCourseScore", EducationCommands::qualityScores);
        s.member("savePrimarySchoolQualityCourseScore", EducationCommands::saveQualityScores);
        s.member("getPrimarySchoolQualityBodyField", c -> {
            JsonArray fields = new JsonArray();
            for (JsonObject f : c.store.rows("quality_body_fields")) fields.add(f.deepCopy());
            return Reply.ok("field", fields);
        });
        s.member("getPrimarySchoolQualityBody", EducationCommands::qualityBody);
        s.member("savePrimarySchoolQualityBody", EducationCommands::saveQualityBody);
    }

    // ---- shared look-ups ----

    /** One page (page.limit, page.pageIdx; all rows without a limit) as a table; total "1" when more follow. */
    private static JsonObject page(Call c, List<JsonObject> rows, String... cols) {
        int limit = (int) Store.number(str(c.part("page"), "limit")), index = (int) Math.max(1, Store.number(str(c.part("page"), "pageIdx")));
        int from = limit <= 0 ? 0 : Math.min(rows.size(), (index - 1) * limit), to = limit <= 0 ? rows.size() : Math.min(rows.size(), from + limit);
        JsonObject r = Reply.table(rows.subList(from, to), cols);
        r.addProperty("total", to < rows.size() ? "1" : "0");
        return r;
    }

    static boolean sameTerm(Call c, JsonObject row) {
        return str(row, "school_year").equals(c.cond("school_year")) && str(row, "school_term").equals(c.cond("school_term"));
    }

    private static JsonObject grade(Call c, JsonObject cls) {
        return c.store.find("grades", "grade_id", str(cls, "grade_id"));
    }

    /** A class as the pickers read it; its grade_id is the class-year id (the class_id here). */
    private static JsonObject classRow(Call c, JsonObject cls) {
        JsonObject g = grade(c, cls), r = cls.deepCopy();
        r.addProperty("grade_id", str(cls, "class_id"));
        r.addProperty("grade_no", str(g, "grade_no"));
        r.addProperty("grade_type", str(g, "grade_type"));
        r.addProperty("type", str(g, "grade_type"));
        r.addProperty("show_tag", "1");
        return r;
    }

    /** The classes an administrator sees (all), or that a teacher heads or teaches. */
    private static List<JsonObject> userClasses(Call c, String userId) {
        JsonObject user = c.store.find("teachers", "user_id", userId);
        boolean all = user != null && str(user, "user_type_id").equals("1");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject cls : c.store.rows("classes")) {
            String id = str(cls, "class_id");
            if (all || str(cls, "head_teacher_id").equals(userId)
                    || !c.store.where("timetable", t -> str(t, "class_id").equals(id) && str(t, "user_id").equals(userId)).isEmpty()) {
                rows.add(classRow(c, cls));
            }
        }
        return rows;
    }

    private static JsonObject studentRow(Call c, JsonObject st) {
        JsonObject cls = c.store.find("classes", "class_id", str(st, "class_id"));
        JsonObject r = st.deepCopy(), info = c.store.find("student_info", "student_id", str(st, "student_id"));
        if (info != null) for (Map.Entry<String, JsonElement> e : info.entrySet()) r.add(e.getKey(), e.getValue());
        r.addProperty("grade_id", str(st, "class_id"));
        r.addProperty("grade_no", str(grade(c, cls), "grade_no"));
        r.addProperty("class_name", str(cls, "class_name"));
        r.addProperty("class_no", str(cls, "class_no"));
        r.addProperty("school_year", str(c.store.find("schools", "school_id", str(c.user, "school_id")), "cur_school_year"));
        r.addProperty("grade_student_id", str(st, "student_id"));
        List<String> phones = new ArrayList<>();
        for (JsonObject g : c.store.where("guardians", "student_id", str(st, "student_id"))) phones.add(str(g, "mobile_number"));
        r.addProperty("guardian_mobile", String.join(",", phones));
        return r;
    }

    /** The students of the comma-listed classes (all students when none is named). */
    private static List<JsonObject> students(Call c, String classIds) {
        List<String> ids = Arrays.asList(classIds.split(","));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject st : c.store.where("students", s -> classIds.isEmpty() || ids.contains(str(s, "class_id")))) rows.add(studentRow(c, st));
        rows.sort(Comparator.comparing((JsonObject r) -> str(r, "class_id")).thenComparingLong(r -> Store.number(str(r, "seat_no"))));
        return rows;
    }

    /** A scanned or typed key word: a school number, student id or name. */
    private static JsonElement studentInside(Call c) {
        String k = c.cond("key_word");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject st : c.store.where("students", s -> !k.isEmpty() && (str(s, "school_no").equals(k)
                || str(s, "student_id").equals(k) || str(s, "student_name").equals(k)))) rows.add(studentRow(c, st));
        return Reply.table(rows, STUDENT_COLS);
    }

    private static String teacherName(Call c, String userId) {
        return str(c.store.find("teachers", "user_id", userId), "teacher_name");
    }

    private static String courseName(Call c, String courseId) {
        return str(c.store.find("courses", "course_id", courseId), "course_name");
    }

    private static JsonElement teacherCourses(Call c) {
        JsonObject t = c.store.find("teachers", "teacher_id", c.cond("teacher_id"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject tc : c.store.where("teacher_courses", "user_id", str(t, "user_id"))) {
            JsonObject r = tc.deepCopy();
            r.addProperty("course_name", courseName(c, str(tc, "course_id")));
            rows.add(r);
        }
        JsonObject r = Reply.ok("data", Reply.list(rows, "course_id", "course_name"));
        r.addProperty("data_count", rows.size());
        return r;
    }

    // ---- timetable ----

    /**
     * A teacher's (user_id) or a class's (grade_id) lessons, with the periods (HH:mm:ss) as ctime and today as nowdate: those of
     * the week sent (school_calendar_id "term-week", else this week of the term) and of the major sent (gaokao_major), a lesson
     * of one major only or of some weeks only ("1-4,9") being left out of the others.
     */
    private static JsonElement schedule(Call c) {
        String userId = c.cond("user_id"), classId = c.cond("grade_id"), day = c.cond("week_day"), major = c.cond("gaokao_major");
        String calendar = c.cond("school_calendar_id");
        long week = Store.number(calendar.substring(calendar.indexOf('-') + 1));
        JsonObject term = c.store.where("terms", r -> sameTerm(c, r)).stream().findFirst().orElse(null);
        if (calendar.isEmpty() && term != null) {
            week = ChronoUnit.WEEKS.between(LocalDate.parse(str(term, "begin_date")).with(DayOfWeek.MONDAY), LocalDate.now()) + 1;
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject t : c.store.rows("timetable")) {
            boolean mine = !userId.isEmpty() && !userId.equals("0") ? str(t, "user_id").equals(userId) : str(t, "class_id").equals(classId);
            if (!mine || !(day.isEmpty() || day.equals("0") || str(t, "week_day").equals(day))) continue;
            if (!major.isEmpty() && !str(t, "gaokao_major").isEmpty() && !str(t, "gaokao_major").equals(major) || !inWeeks(str(t, "weeks"), week)) continue;
            JsonObject cls = c.store.find("classes", "class_id", str(t, "class_id"));
            JsonObject teacher = c.store.find("teachers", "user_id", str(t, "user_id"));
            JsonObject section = c.store.find("sections", "class_section", str(t, "class_section"));
            JsonObject r = t.deepCopy();
            r.addProperty("class_name", str(cls, "class_name"));
            r.addProperty("teacher_name", str(teacher, "teacher_name"));
            r.addProperty("mobile_number", str(teacher, "mobile_number"));
            r.addProperty("course_name", courseName(c, str(t, "course_id")));
            r.addProperty("grade_no", str(grade(c, cls), "grade_no"));
            r.addProperty("grade_id", str(t, "class_id"));
            r.addProperty("begin_time", str(section, "begin_time"));
            r.addProperty("end_time", str(section, "end_time"));
            r.addProperty("name", str(section, "name"));
            r.addProperty("place_name", str(c.store.find("places", "class_id", str(t, "class_id")), "place_name"));
            rows.add(r);
        }
        JsonObject reply = Reply.table(rows, SCHEDULE_COLS);
        List<JsonObject> periods = new ArrayList<>();
        for (JsonObject p : c.store.rows("sections")) {
            JsonObject r = new JsonObject();
            r.addProperty("cs", str(p, "class_section"));
            r.addProperty("bt", str(p, "begin_time") + ":00");
            r.addProperty("et", str(p, "end_time") + ":00");
            r.addProperty("name", str(p, "name"));
            periods.add(r);
        }
        reply.add("ctime", Reply.table(periods, "cs", "bt", "et", "name").get("results"));
        reply.addProperty("nowdate", LocalDate.now().toString());
        return reply;
    }

    /** Whether the week is one of the list ("1-4,9"); an empty list is every week. */
    private static boolean inWeeks(String weeks, long week) {
        for (String part : weeks.split(",")) {
            String[] range = part.split("-");
            if (part.isEmpty() || Store.number(range[0]) <= week && week <= Store.number(range[range.length - 1])) return true;
        }
        return false;
    }

    /** Twenty weeks from the Monday of the term's first day; now_week marks this week. */
    private static JsonElement weeks(Call c) {
        JsonObject term = c.store.where("terms", r -> sameTerm(c, r)).stream().findFirst().orElse(null);
        if (term == null) return Reply.fail("学期不存在");
        LocalDate monday = LocalDate.parse(str(term, "begin_date")).with(DayOfWeek.MONDAY), today = LocalDate.now();
        JsonArray results = new JsonArray();
        for (int i = 0; i < TERM_WEEKS; i++) {
            LocalDate b = monday.plusWeeks(i), e = b.plusDays(6);
            JsonObject w = new JsonObject();
            w.addProperty("week", String.valueOf(i + 1));
            w.addProperty("begin_date", b.toString());
            w.addProperty("end_date", e.toString());
            w.addProperty("now_week", !today.isBefore(b) && !today.isAfter(e) ? "1" : "0");
            w.addProperty("school_calendar_id", str(term, "school_term_id") + "-" + (i + 1));
            results.add(w);
        }
        return Reply.ok("results", results);
    }

    private static JsonElement saveElegant(Call c) {
        JsonObject row = c.store.find("teacher_elegant", "teacher_id", c.cond("teacher_id"));
        if (row == null) {
            row = new JsonObject();
            row.addProperty("teacher_id", c.cond("teacher_id"));
            c.store.add("teacher_elegant", row);
        }
        row.addProperty("maxim", c.cond("maxim"));
        row.addProperty("introduce", c.cond("introduce"));
        return Reply.ok();
    }

    // ---- exams and scores ----

    private static List<String> examClasses(JsonObject examCourse) {
        return Arrays.asList(str(examCourse, "class_id_list").split(","));
    }

    private static JsonObject examCourse(Call c, String examId, String courseId) {
        List<JsonObject> found = c.store.where("exam_courses", e -> str(e, "stu_exam_id").equals(examId) && str(e, "course_id").equals(courseId));
        return found.isEmpty() ? null : found.get(0);
    }

    private static boolean published(Call c, String examId, String courseId, String classId) {
        return !c.store.where("exam_publish", p -> str(p, "stu_exam_id").equals(examId) && str(p, "course_id").equals(courseId)
                && str(p, "class_id").equals(classId)).isEmpty();
    }

    private static JsonObject score(Call c, String examId, String courseId, String studentId) {
        List<JsonObject> found = c.store.where("exam_scores", s -> str(s, "stu_exam_id").equals(examId)
                && str(s, "course_id").equals(courseId) && str(s, "student_id").equals(studentId));
        return found.isEmpty() ? null : found.get(0);
    }

    /** The user's exam courses of the term, each with its classes and their publish state. */
    private static JsonElement examList(Call c) {
        JsonArray data = new JsonArray();
        for (JsonObject ec : c.store.where("exam_courses", "user_id", c.cond("user_id"))) {
            JsonObject exam = c.store.find("exams", "stu_exam_id", str(ec, "stu_exam_id"));
            if (exam == null || !sameTerm(c, exam)) continue;
            JsonObject g = c.store.find("grades", "grade_no", str(exam, "grade_no"));
            JsonObject r = new JsonObject();
            for (String f : new String[]{"stu_exam_id", "grade_no", "begin_date", "end_date", "stu_exam_name"}) r.addProperty(f, str(exam, f));
            for (String f : new String[]{"course_id", "remark", "user_id", "full_score"}) r.addProperty(f, str(ec, f));
            r.addProperty("course_name", courseName(c, str(ec, "course_id")));
            r.addProperty("grade_name", str(g, "grade_name"));
            JsonArray classes = new JsonArray();
            for (String id : examClasses(ec)) {
                JsonObject cls = c.store.find("classes", "class_id", id);
                if (cls == null) continue;
                JsonObject k = new JsonObject();
                k.addProperty("class_id", id);
                k.addProperty("class_name", str(cls, "class_name"));
                k.addProperty("grade_id", id);
                k.addProperty("status", published(c, str(ec, "stu_exam_id"), str(ec, "course_id"), id) ? "1" : "0");
                classes.add(k);
            }
            r.add("classes", classes);
            data.add(r);
        }
        return Reply.ok("data", data);
    }

    /** add_exam (examId null) or edit_exam: one course of one exam for classes of one grade. */
    private static JsonElement saveExam(Call c, String examId) {
        JsonObject exam = examId == null ? new JsonObject() : c.store.find("exams", "stu_exam_id", examId);
        if (exam == null) return Reply.fail("考试不存在");
        JsonObject ec = examId == null ? new JsonObject() : c.store.where("exam_courses", e -> str(e, "stu_exam_id").equals(examId)
                && str(e, "user_id").equals(c.cond("user_id"))).stream().findFirst().orElse(null);
        if (ec == null) return Reply.fail("无权修改该考试");
        if (!str(ec, "remark").isEmpty() && !str(ec, "remark").equals("未完成")) return Reply.fail("成绩已录入完成,不能修改");
        if (examId == null) {
            String id = c.store.nextId("exams", "stu_exam_id");
            exam.addProperty("stu_exam_id", id);
            exam.addProperty("stu_exam_no", id);
            ec.addProperty("stu_exam_id", id);
            ec.addProperty("remark", "未完成");
            c.store.add("exams", exam);
            c.store.add("exam_courses", ec);
        }
        for (String f : new String[]{"stu_exam_name", "grade_no", "school_year", "school_term", "begin_date", "end_date"}) exam.addProperty(f, c.cond(f));
        for (String f : new String[]{"course_id", "full_score", "class_id_list", "user_id"}) ec.addProperty(f, c.cond(f));
        return Reply.ok();
    }

    private static JsonElement deleteExam(Call c) {
        String id = c.cond("stu_exam_id");
        if (c.store.find("exams", "stu_exam_id", id) == null) return Reply.fail("考试不存在");
        if (!c.store.where("exam_publish", "stu_exam_id", id).isEmpty()) return Reply.fail("成绩已发布,不能删除");
        for (String t : new String[]{"exams", "exam_courses", "exam_scores"}) c.store.remove(t, r -> str(r, "stu_exam_id").equals(id));
        return Reply.ok();
    }

    private static JsonElement abilityScores(Call c) {
        String exam = c.cond("stu_exam_id"), course = c.cond("course_id");
        JsonArray data = new JsonArray();
        for (JsonObject st : c.store.where("students", "class_id", c.cond("grade_id"))) {
            JsonObject sc = score(c, exam, course, str(st, "student_id")), r = studentRow(c, st);
            r.addProperty("stu_ability_score_id", sc == null ? "" : exam + "-" + course + "-" + str(st, "student_id"));
            r.addProperty("score", str(sc, "score"));
            r.addProperty("score_type", str(sc, "score_type"));
            r.addProperty("remark", str(sc, "remark"));
            r.addProperty("last_update_time", str(sc, "last_update_time"));
            r.addProperty("assist_score", "");
            data.add(Reply.list(List.of(r), "student_id", "grade_student_id", "stu_ability_score_id", "grade_id", "student_name", "seat_no",
                    "school_no", "score", "score_type", "remark", "last_update_time", "assist_score").get(0));
        }
        return Reply.ok("data", data);
    }

    /** Keeps one score; it must be a number from 0 to the exam's full score, or empty to clear it. */
    private static JsonElement editScore(Call c) {
        String exam = c.cond("stu_exam_id"), course = c.cond("course_id"), student = c.cond("grade_student_id"), value = c.cond("score").trim();
        JsonObject ec = examCourse(c, exam, course);
        if (ec == null || c.store.find("students", "student_id", student) == null) return Reply.fail("考试或学生不存在");
        if (!value.isEmpty()) {
            double v;
            try {
                v = Double.parseDouble(value);
            } catch (NumberFormatException e) {
                return Reply.fail("成绩格式不正确");
            }
            if (v < 0 || v > Double.parseDouble(str(ec, "full_score"))) return Reply.fail("成绩超出范围0-" + str(ec, "full_score"));
        }
        JsonObject sc = score(c, exam, course, student);
        if (sc == null) {
            sc = new JsonObject();
            sc.addProperty("stu_exam_id", exam);
            sc.addProperty("course_id", course);
            sc.addProperty("student_id", student);
            sc.addProperty("parent_visible", "1");
            sc.addProperty("comment", "");
            c.store.add("exam_scores", sc);
        }
        sc.addProperty("score", value);
        sc.addProperty("score_type", c.cond("score_type"));
        sc.addProperty("remark", c.cond("remark"));
        sc.addProperty("last_update_time", LocalDateTime.now().format(TIME));
        return Reply.ok();
    }

    /** Publishes one class (grade_id) or, without it, every class of the exam course. */
    private static JsonElement publish(Call c) {
        String exam = c.cond("stu_exam_id"), course = c.cond("course_id"), classId = c.cond("grade_id");
        JsonObject ec = examCourse(c, exam, course);
        if (ec == null) return Reply.fail("考试不存在");
        List<String> classes = classId.isEmpty() ? examClasses(ec) : List.of(classId);
        for (String id : classes) {
            if (published(c, exam, course, id)) continue;
            JsonObject p = new JsonObject();
            p.addProperty("stu_exam_id", exam);
            p.addProperty("course_id", course);
            p.addProperty("class_id", id);
            c.store.add("exam_publish", p);
        }
        boolean all = examClasses(ec).stream().allMatch(id -> published(c, exam, course, id));
        if (all) ec.addProperty("remark", "已完成");
        JsonObject r = Reply.ok();
        r.addProperty("msg", "成绩发布成功");
        return r;
    }

    private static List<Double> classScores(Call c, String exam, String course, String classId) {
        List<Double> scores = new ArrayList<>();
        for (JsonObject st : c.store.where("students", "class_id", classId)) {
            JsonObject sc = score(c, exam, course, str(st, "student_id"));
            if (sc != null && !str(sc, "score").isEmpty()) scores.add(Double.parseDouble(str(sc, "score")));
        }
        return scores;
    }

    private static String pct(long n, int of) {
        return of == 0 ? "0%" : Math.round(n * 1000.0 / of) / 10.0 + "%";
    }

    private static String num(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(Math.round(v * 100) / 100.0);
    }

    /** Statistics of one class's scores against the given thresholds and the ticked score ranges. */
    private static JsonElement analyse(Call c) {
        String exam = c.cond("stu_exam_id"), course = c.cond("course_id"), classId = c.cond("grade_id");
        if (examCourse(c, exam, course) == null) return Reply.fail("考试不存在");
        List<Double> s = classScores(c, exam, course, classId);
        if (s.isEmpty()) return Reply.fail("尚未录入成绩");
        double high = Double.parseDouble(c.cond("high_score")), good = Double.parseDouble(c.cond("excellent_score")), pass = Double.parseDouble(c.cond("pass_score"));
        Map<String, String> m = new LinkedHashMap<>();
        m.put("参考人数", String.valueOf(s.size()));
        m.put("平均分", num(s.stream().mapToDouble(d -> d).average().orElse(0)));
        m.put("最高分", num(s.stream().mapToDouble(d -> d).max().orElse(0)));
        m.put("最低分", num(s.stream().mapToDouble(d -> d).min().orElse(0)));
        m.put("高分率", pct(s.stream().filter(d -> d >= high).count(), s.size()));
        m.put("优秀率", pct(s.stream().filter(d -> d >= good).count(), s.size()));
        m.put("及格率", pct(s.stream().filter(d -> d >= pass).count(), s.size()));
        for (String id : c.cond("range_ids").split(",")) {
            JsonObject range = c.store.find("score_ranges", "range_id", id);
            if (range == null) continue;
            double lo = Double.parseDouble(str(range, "low")), hi = Double.parseDouble(str(range, "high"));
            m.put(str(range, "title"), s.stream().filter(d -> d >= lo && d <= hi).count() + "人");
        }
        JsonObject stats = new JsonObject();
        m.forEach(stats::addProperty);
        c.store.remove("score_analyses", a -> str(a, "key").equals(exam + "/" + course + "/" + classId));
        JsonObject saved = new JsonObject();
        saved.addProperty("key", exam + "/" + course + "/" + classId);
        saved.addProperty("text", "平均分" + m.get("平均分") + ",最高分" + m.get("最高分") + ",及格率" + m.get("及格率"));
        c.store.add("score_analyses", saved);
        JsonArray data = new JsonArray();
        data.add(stats);
        return Reply.ok("data", data);
    }

    private static int rank(List<Double> all, double v) {
        return 1 + (int) all.stream().filter(d -> d > v).count();
    }

    /** The text a parent gets for a student's score, with the items the teacher ticked (is_school_year … is_average). */
    private static String notice(Call c, JsonObject st, JsonObject examRow, String course, List<Double> all, String value) {
        StringBuilder notice = new StringBuilder(str(st, "student_name") + " ");
        if ("1".equals(c.cond("is_school_year"))) notice.append(c.cond("school_year")).append("学年");
        if ("1".equals(c.cond("is_school_term"))) notice.append("第").append(c.cond("school_term")).append("学期");
        notice.append(str(examRow, "stu_exam_name") + " " + courseName(c, course) + ":" + value);
        if ("1".equals(c.cond("is_class_rank")) && !value.isEmpty()) notice.append(",班级排名").append(rank(all, Double.parseDouble(value)));
        if ("1".equals(c.cond("is_highest_score")) && !all.isEmpty()) notice.append(",最高分").append(num(all.stream().mapToDouble(d -> d).max().orElse(0)));
        if ("1".equals(c.cond("is_Minimum_score")) && !all.isEmpty()) notice.append(",最低分").append(num(all.stream().mapToDouble(d -> d).min().orElse(0)));
        if ("1".equals(c.cond("is_average")) && !all.isEmpty()) notice.append(",平均分").append(num(all.stream().mapToDouble(d -> d).average().orElse(0)));
        return notice.toString();
    }

    /** The class's scores with rank, SMS switch, comment and the notice text a parent would get. */
    private static JsonElement rankList(Call c) {
        String exam = c.cond("stu_exam_id"), course = c.cond("course_id"), classId = c.cond("grade_id");
        JsonObject ec = examCourse(c, exam, course), examRow = c.store.find("exams", "stu_exam_id", exam);
        if (ec == null) return Reply.fail("考试不存在");
        JsonObject analysis = c.store.find("score_analyses", "key", exam + "/" + course + "/" + classId);
        List<Double> all = classScores(c, exam, course, classId);
        JsonArray data = new JsonArray();
        for (JsonObject st : c.store.where("students", "class_id", classId)) {
            JsonObject sc = score(c, exam, course, str(st, "student_id"));
            String value = str(sc, "score");
            JsonObject r = new JsonObject();
            r.addProperty("student_name", str(st, "student_name"));
            r.addProperty("isSMS", sc == null ? "1" : str(sc, "parent_visible"));
            r.addProperty("seat_no", str(st, "seat_no"));
            r.addProperty("grade_student_id", str(st, "student_id"));
            r.addProperty("score", value);
            r.addProperty("class_rank", value.isEmpty() ? "" : String.valueOf(rank(all, Double.parseDouble(value))));
            r.addProperty("comment", str(sc, "comment"));
            r.addProperty("notice", notice(c, st, examRow, course, all, value));
            data.add(r);
        }
        JsonObject r = Reply.ok("data", data);
        r.addProperty("analyse", str(analysis, "text"));
        return r;
    }

    private static JsonElement parentVisible(Call c) {
        JsonObject sc = score(c, c.cond("stu_exam_id"), c.cond("course_id"), c.cond("grade_student_id"));
        if (sc == null) return Reply.fail("该学生还没有成绩");
        sc.addProperty("parent_visible", c.cond("parent_visible"));
        return Reply.ok();
    }

    private static JsonElement comment(Call c) {
        JsonObject sc = score(c, c.cond("stu_exam_id"), c.cond("course_id"), c.cond("grade_student_id"));
        if (sc == null) return Reply.fail("该学生还没有成绩");
        sc.addProperty("comment", c.cond("comment"));
        return Reply.ok();
    }

    /** Texts every visible score of the teacher's classes of this exam course to the parents, with the items ticked. */
    private static JsonElement sendScoreSms(Call c) {
        String exam = c.cond("stu_exam_id"), course = c.cond("course_id");
        JsonObject ec = examCourse(c, exam, course), examRow = c.store.find("exams", "stu_exam_id", exam);
        if (ec == null) return Reply.fail("考试不存在");
        int sent = 0;
        for (String classId : examClasses(ec)) {
            if (!published(c, exam, course, classId)) continue;
            List<Double> all = classScores(c, exam, course, classId);
            for (JsonObject st : c.store.where("students", "class_id", classId)) {
                JsonObject sc = score(c, exam, course, str(st, "student_id"));
                if (sc == null || str(sc, "score").isEmpty() || str(sc, "parent_visible").equals("0")) continue;
                String content = notice(c, st, examRow, course, all, str(sc, "score"))
                        + (str(sc, "comment").isEmpty() ? "" : ",老师留言:" + str(sc, "comment"));
                boolean hasPhone = !c.store.where("guardians", "student_id", str(st, "student_id")).isEmpty();
                c.store.remove("score_sms", m -> str(m, "stu_exam_id").equals(exam) && str(m, "course_id").equals(course) && str(m, "student_id").equals(str(st, "student_id")));
                JsonObject m = new JsonObject();
                m.addProperty("id", c.store.nextId("score_sms", "id"));
                m.addProperty("stu_exam_id", exam);
                m.addProperty("course_id", course);
                m.addProperty("class_id", classId);
                m.addProperty("student_id", str(st, "student_id"));
                m.addProperty("status", hasPhone ? "成功" : "失败");
                m.addProperty("sms_content", content);
                c.store.add("score_sms", m);
                sent++;
            }
        }
        if (sent == 0) return Reply.fail("没有可发送的成绩,请先发布成绩");
        JsonObject r = Reply.ok();
        r.addProperty("msg", "已发送" + sent + "条短信");
        return r;
    }

    private static JsonElement scoreSmsStatus(Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : c.store.where("score_sms", m -> str(m, "class_id").equals(c.cond("class_id")) && str(m, "stu_exam_id").equals(c.cond("stu_exam_id")))) {
            JsonObject r = m.deepCopy();
            r.addProperty("student_name", str(c.store.find("students", "student_id", str(m, "student_id")), "student_name"));
            r.addProperty("grade_student_id", str(m, "student_id"));
            rows.add(r);
        }
        JsonObject r = Reply.ok("data", Reply.list(rows, "id", "status", "student_id", "student_name", "sms_content", "grade_student_id"));
        r.addProperty("data_count", rows.size());
        return r;
    }

    private static JsonElement resendScoreSms(Call c) {
        List<JsonObject> found = c.store.where("score_sms", m -> str(m, "student_id").equals(c.cond("student_id")) && str(m, "stu_exam_id").equals(c.cond("stu_exam_id")));
        if (found.isEmpty()) return Reply.fail("短信记录不存在");
        boolean hasPhone = !c.store.where("guardians", "student_id", c.cond("student_id")).isEmpty();
        for (JsonObject m : found) {
            m.addProperty("status", hasPhone ? "成功" : "失败");
            if (!c.cond("sms_comment").isEmpty()) m.addProperty("sms_content", c.cond("sms_comment"));
        }
        return hasPhone ? Reply.ok() : Reply.fail("家长没有手机号码");
    }

    // ---- results query and three rates ----

    /** The exams of a class's grade in a term; hasScore when any of its classes has a score. */
    private static JsonElement classExams(Call c) {
        JsonObject cls = c.store.find("classes", "class_id", c.cond("class_id"));
        String gradeNo = c.cond("grade_no").isEmpty() ? str(grade(c, cls), "grade_no") : c.cond("grade_no");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject e : c.store.where("exams", e -> str(e, "grade_no").equals(gradeNo) && sameTerm(c, e))) {
            JsonObject r = e.deepCopy();
            r.addProperty("grade_name", str(c.store.find("grades", "grade_no", gradeNo), "grade_name"));
            r.addProperty("hasScore", c.store.where("exam_publish", p -> str(p, "stu_exam_id").equals(str(e, "stu_exam_id"))
                    && str(p, "class_id").equals(c.cond("class_id"))).isEmpty() ? "0" : "1");
            rows.add(r);
        }
        return Reply.table(rows, EXAM_COLS);
    }

    private static List<JsonObject> publishedCourses(Call c, String exam, String classId) {
        List<JsonObject> courses = new ArrayList<>();
        for (JsonObject ec : c.store.where("exam_courses", "stu_exam_id", exam)) if (published(c, exam, str(ec, "course_id"), classId)) courses.add(ec);
        return courses;
    }

    private static String quoted(List<String> values) {
        List<String> q = new ArrayList<>();
        for (String v : values) q.add("\"" + v + "\"");
        return "[" + String.join(",", q) + "]";
    }

    /** Per student of the class: its published courses and scores as bracketed lists, total and ranks. */
    private static JsonElement classExamScores(Call c) {
        String exam = c.cond("stu_exam_id"), classId = c.cond("class_id");
        List<JsonObject> courses = publishedCourses(c, exam, classId);
        JsonObject cls = c.store.find("classes", "class_id", classId);
        Map<String, Double> totals = new LinkedHashMap<>(), gradeTotals = new LinkedHashMap<>();
        for (JsonObject st : c.store.rows("students")) {
            JsonObject other = c.store.find("classes", "class_id", str(st, "class_id"));
            if (courses.isEmpty() || !str(other, "grade_id").equals(str(cls, "grade_id"))) continue;
            double total = 0;
            for (JsonObject ec : courses) total += Store.number(str(score(c, exam, str(ec, "course_id"), str(st, "student_id")), "score"));
            gradeTotals.put(str(st, "student_id"), total);
            if (str(st, "class_id").equals(classId)) totals.put(str(st, "student_id"), total);
        }
        List<JsonObject> rows = new ArrayList<>();
        for (Map.Entry<String, Double> t : totals.entrySet()) {
            JsonObject st = c.store.find("students", "student_id", t.getKey()), r = new JsonObject();
            List<String> names = new ArrayList<>(), scores = new ArrayList<>();
            for (JsonObject ec : courses) {
                names.add(courseName(c, str(ec, "course_id")));
                scores.add(str(score(c, exam, str(ec, "course_id"), t.getKey()), "score"));
            }
            if (courses.size() > 1) {
                names.add("总分");
                scores.add(num(t.getValue()));
            }
            r.addProperty("student_id", t.getKey());
            r.addProperty("student_name", str(st, "student_name"));
            r.addProperty("course_name", quoted(names));
            r.addProperty("score", quoted(scores));
            r.addProperty("total_score", num(t.getValue()));
            r.addProperty("class_rank", String.valueOf(rank(new ArrayList<>(totals.values()), t.getValue())));
            r.addProperty("grade_rank", String.valueOf(rank(new ArrayList<>(gradeTotals.values()), t.getValue())));
            rows.add(r);
        }
        return Reply.table(rows, "student_id", "student_name", "course_name", "score", "class_rank", "grade_rank", "total_score");
    }

    /** One student's (id or school number) published scores in one exam. */
    private static JsonElement studentScores(Call c) {
        String exam = c.cond("exam_id"), key = c.cond("stu_id");
        JsonObject st = c.store.where("students", s -> str(s, "student_id").equals(key) || str(s, "school_no").equals(key)).stream().findFirst().orElse(null);
        List<JsonObject> rows = new ArrayList<>();
        if (st != null) {
            for (JsonObject ec : publishedCourses(c, exam, str(st, "class_id"))) {
                String course = str(ec, "course_id");
                JsonObject sc = score(c, exam, course, str(st, "student_id"));
                if (sc == null || str(sc, "score").isEmpty()) continue;
                double v = Double.parseDouble(str(sc, "score"));
                List<Double> grade = new ArrayList<>();
                JsonObject cls = c.store.find("classes", "class_id", str(st, "class_id"));
                for (JsonObject other : c.store.where("classes", "grade_id", str(cls, "grade_id"))) grade.addAll(classScores(c, exam, course, str(other, "class_id")));
                JsonObject r = new JsonObject();
                r.addProperty("course_name", courseName(c, course));
                r.addProperty("score", str(sc, "score"));
                r.addProperty("class_rank", String.valueOf(rank(classScores(c, exam, course, str(st, "class_id")), v)));
                r.addProperty("grade_rank", String.valueOf(rank(grade, v)));
                rows.add(r);
            }
        }
        return Reply.table(rows, "course_name", "score", "class_rank", "grade_rank");
    }

    private static void rates(JsonObject r, String prefix, List<Double> s, double full) {
        long good = s.stream().filter(d -> d >= full * 0.8).count(), pass = s.stream().filter(d -> d >= full * 0.6).count(), weak = s.size() - pass;
        r.addProperty(prefix + "join_Exam_people", String.valueOf(s.size()));
        r.addProperty(prefix + "average", num(s.stream().mapToDouble(d -> d).average().orElse(0)));
        r.addProperty(prefix + "youxiulv_people", String.valueOf(good));
        r.addProperty(prefix + "youxiulv", pct(good, s.size()));
        r.addProperty(prefix + "hegelv_people", String.valueOf(pass));
        r.addProperty(prefix + "hegelv", pct(pass, s.size()));
        r.addProperty(prefix + "xuekunshenglv_people", String.valueOf(weak));
        r.addProperty(prefix + "xuekunshenglv", pct(weak, s.size()));
    }

    /** Excellent (80%), pass (60%) and struggling rates per published course, for the class and its grade (jidu_). */
    private static JsonElement threeRates(Call c) {
        String exam = c.cond("exam_id"), classId = c.cond("class_id");
        JsonObject cls = c.store.find("classes", "class_id", classId);
        List<JsonObject> rows = new ArrayList<>();
        List<String> cols = new ArrayList<>(List.of("class_name", "course_name", "teacher_name", "publish_list_id"));
        for (JsonObject ec : publishedCourses(c, exam, classId)) {
            String course = str(ec, "course_id");
            double full = Double.parseDouble(str(ec, "full_score"));
            List<Double> grade = new ArrayList<>();
            for (JsonObject other : c.store.where("classes", "grade_id", str(cls, "grade_id"))) grade.addAll(classScores(c, exam, course, str(other, "class_id")));
            JsonObject r = new JsonObject();
            r.addProperty("class_name", str(cls, "class_name"));
            r.addProperty("course_name", courseName(c, course));
            r.addProperty("teacher_name", teacherName(c, str(ec, "user_id")));
            r.addProperty("publish_list_id", exam + "-" + course + "-" + classId);
            rates(r, "", classScores(c, exam, course, classId), full);
            rates(r, "jidu_", grade, full);
            rows.add(r);
        }
        for (String p : new String[]{"", "jidu_"}) {
            for (String f : new String[]{"join_Exam_people", "average", "youxiulv_people", "youxiulv", "hegelv_people", "hegelv", "xuekunshenglv_people", "xuekunshenglv"}) cols.add(p + f);
        }
        return Reply.table(rows, cols.toArray(new String[0]));
    }

    private static JsonElement sendClassSms(Call c) {
        String student = c.cond("student_id");
        if (c.store.find("students", "student_id", student) == null) return Reply.fail("学生不存在");
        boolean hasPhone = !c.store.where("guardians", "student_id", student).isEmpty();
        c.store.remove("class_sms", m -> str(m, "stu_exam_id").equals(c.cond("stu_exam_id")) && str(m, "student_id").equals(student));
        JsonObject m = new JsonObject();
        m.addProperty("id", c.store.nextId("class_sms", "id"));
        m.addProperty("stu_exam_id", c.cond("stu_exam_id"));
        m.addProperty("class_id", c.cond("class_id"));
        m.addProperty("student_id", student);
        m.addProperty("status", hasPhone ? "1" : "0");
        m.addProperty("sms_content", c.cond("sms_content"));
        c.store.add("class_sms", m);
        JsonObject r = hasPhone ? Reply.ok() : Reply.fail("家长没有手机号码");
        r.addProperty("msm_code", hasPhone ? "0" : "1");
        return r;
    }

    private static JsonElement classSmsStatus(Call c) {
        JsonObject data = new JsonObject();
        for (String status : new String[]{"1", "0"}) {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : c.store.where("class_sms", m -> str(m, "class_id").equals(c.cond("class_id"))
                    && str(m, "stu_exam_id").equals(c.cond("stu_exam_id")) && str(m, "status").equals(status))) {
                JsonObject r = m.deepCopy();
                r.addProperty("grade_student_id", str(m, "student_id"));
                r.addProperty("student_name", str(c.store.find("students", "student_id", str(m, "student_id")), "student_name"));
                rows.add(r);
            }
            String name = status.equals("1") ? "have_send" : "no_have_send";
            JsonObject part = new JsonObject();
            part.addProperty(name + "_count", rows.size());
            part.add("students", Reply.list(rows, "grade_student_id", "student_id", "sms_content", "student_name", "id"));
            data.add(name, part);
        }
        return Reply.ok("data", data);
    }

    // ---- invigilation ----

    private static JsonElement invigilators(Call c) {
        String user = c.cond("user_id"), time = c.cond("exam_time_id"), plan = c.cond("exam_invigilate_id");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject inv : c.store.rows("invigilations")) {
            JsonObject t = c.store.find("exam_times", "exam_time_id", str(inv, "exam_time_id"));
            if (!str(t, "exam_invigilate_id").equals(plan) || !(time.isEmpty() || time.equals("0") || time.equals(str(t, "exam_time_id")))
                    || !(user.isEmpty() || user.equals(str(inv, "user_id")))) continue;
            JsonObject r = inv.deepCopy();
            for (String f : new String[]{"course_name", "exam_date", "exam_begin_time", "exam_end_time"}) r.addProperty(f, str(t, f));
            r.addProperty("teacher_name", teacherName(c, str(inv, "user_id")));
            rows.add(r);
        }
        return Reply.table(rows, "seat_layout_kaoshi_id", "teacher_name", "course_name", "exam_date", "exam_begin_time", "exam_end_time", "exam_place", "kaoshi_name");
    }

    private static JsonElement examSeats(Call c) {
        JsonObject st = c.store.find("students", "school_no", c.cond("school_no"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject seat : c.store.where("exam_seats", "school_no", c.cond("school_no"))) {
            JsonObject r = seat.deepCopy();
            r.addProperty("student_name", str(st, "student_name"));
            r.addProperty("student_id", str(st, "student_id"));
            r.addProperty("class_name", str(c.store.find("classes", "class_id", str(st, "class_id")), "class_name"));
            rows.add(r);
        }
        return Reply.table(rows, SEAT_COLS);
    }

    // ---- school roll and seats ----

    /** Students of the comma-listed classes (all without), filtered, limit a page (all without); total is the page count. */
    private static JsonElement studentList(Call c) {
        List<String> health = c.cond("health_state_ids").isEmpty() ? List.of() : Arrays.asList(c.cond("health_state_ids").split(","));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : students(c, c.cond("class_id"))) {
            if (!health.isEmpty() && !health.contains(str(r, "health_state_id"))) continue;
            if (!c.cond("sex").isEmpty() && !c.cond("sex").equals(str(r, "sex"))) continue;
            if (!c.cond("is_live_at_school").isEmpty() && !c.cond("is_live_at_school").equals(str(r, "is_live_at_school"))) continue;
            if (!c.cond("school_no").isEmpty() && !str(r, "school_no").contains(c.cond("school_no"))) continue;
            if (!c.cond("student_name").isEmpty() && !str(r, "student_name").contains(c.cond("student_name"))) continue;
            rows.add(r);
        }
        JsonObject page = c.part("page");
        int limit = (int) Store.number(str(page, "limit")), idx = (int) Math.max(1, Store.number(str(page, "pageIdx")));
        if (limit <= 0) limit = Math.max(1, rows.size());
        JsonObject r = Reply.table(rows.subList(Math.min(rows.size(), (idx - 1) * limit), Math.min(rows.size(), idx * limit)), STUDENT_COLS);
        r.addProperty("total", (rows.size() + limit - 1) / limit);
        return r;
    }

    private static JsonElement studentInfo(Call c) {
        JsonObject st = c.store.find("students", "student_id", c.cond("student_id"));
        if (st == null) return Reply.fail("学生不存在");
        JsonObject r = studentRow(c, st);
        r.addProperty("account_id", str(st, "user_id"));
        r.addProperty("nation_name", str(r, "nation"));
        r.addProperty("health_state", str(c.store.find("health_states", "health_state_id", str(r, "health_state_id")), "name"));
        r.addProperty("school_name", str(c.store.find("schools", "school_id", str(c.user, "school_id")), "school_name"));
        JsonArray guardians = new JsonArray();
        for (JsonObject g : c.store.where("guardians", "student_id", str(st, "student_id"))) {
            JsonObject o = new JsonObject();
            o.addProperty("id", str(g, "account_id"));
            o.addProperty("title", str(g, "user_relation_name"));
            o.addProperty("name", str(g, "guardian_name"));
            o.addProperty("contact_tel", str(g, "mobile_number"));
            guardians.add(o);
        }
        r.add("guardians", guardians);
        r.add("eyes_height_weight", new JsonArray());
        r.add("attachment", new JsonArray());
        JsonArray results = new JsonArray();
        results.add(r);
        JsonObject reply = Reply.ok("results", results);
        reply.addProperty("picdir", c.server.baseUrl() + "/photos/");
        return reply;
    }

    private static JsonObject seatRow(Call c, JsonObject st, String exception) {
        JsonObject r = studentRow(c, st);
        r.addProperty("exception", exception);
        return r;
    }

    /** Seats of a class: the students with an empty, too large or shared seat number, the free numbers and the largest. */
    private static JsonElement seats(Call c, String classId) {
        int max = (int) Store.number(str(c.store.find("class_settings", "class_id", classId), "max_seat"));
        List<JsonObject> students = c.store.where("students", "class_id", classId);
        Set<Long> used = new TreeSet<>();
        List<JsonObject> odd = new ArrayList<>();
        for (JsonObject st : students) {
            long seat = Store.number(str(st, "seat_no"));
            long same = students.stream().filter(o -> Store.number(str(o, "seat_no")) == seat).count();
            if (seat < 1 || seat > max) odd.add(seatRow(c, st, "座号无效"));
            else if (same > 1) odd.add(seatRow(c, st, "座号重复"));
            used.add(seat);
        }
        List<String> free = new ArrayList<>();
        for (long i = 1; i <= max; i++) if (!used.contains(i)) free.add(String.valueOf(i));
        JsonObject r = Reply.ok("data", Reply.list(odd, "student_id", "seat_no", "student_name", "sex", "school_no", "class_name", "exception"));
        r.addProperty("max_seat", String.valueOf(max));
        r.addProperty("free_seat", String.join("、", free));
        return r;
    }

    private static JsonElement editSeat(Call c) {
        JsonObject st = c.store.find("students", "student_id", c.cond("student_id"));
        if (st == null || !str(st, "class_id").equals(c.cond("class_id"))) return Reply.fail("学生不在该班级");
        long seat = Store.number(c.cond("seat_no"));
        long max = Store.number(str(c.store.find("class_settings", "class_id", c.cond("class_id")), "max_seat"));
        if (seat < 1 || seat > max) return Reply.fail("座号须在1-" + max + "之间");
        st.addProperty("seat_no", String.valueOf(seat));
        return seats(c, c.cond("class_id"));
    }

    // ---- open classes ----

    private static String statusText(String status) {
        return status.equals("11") ? "已通过" : status.equals("12") ? "未通过" : "待审核";
    }

    private static JsonObject openClassRow(Call c, JsonObject o) {
        JsonObject r = o.deepCopy();
        LocalDateTime begin = LocalDateTime.parse(str(o, "begin_time"), TIME), end = LocalDateTime.parse(str(o, "end_time"), TIME);
        r.addProperty("course_name", courseName(c, str(o, "course_id")));
        r.addProperty("teacher_name", teacherName(c, str(o, "user_id")));
        r.addProperty("create_user_name", teacherName(c, str(o, "create_user_id")));
        r.addProperty("auth_user_name", teacherName(c, str(o, "auth_user_id")));
        r.addProperty("school_name", str(c.store.find("schools", "school_id", str(c.user, "school_id")), "school_name"));
        r.addProperty("time_type", str(o, "begin_time_type"));
        r.addProperty("begin_time_text", begin.toLocalTime().toString());
        r.addProperty("end_time_text", end.toLocalTime().toString());
        r.addProperty("sign_begin_time", begin.minusMinutes(30).format(TIME));
        r.addProperty("sign_end_time", end.format(TIME));
        r.addProperty("webapp_url", c.server.baseUrl() + "/openclass/" + str(o, "code"));
        r.addProperty("status_text", statusText(str(o, "status")));
        r.addProperty("status_color", str(o, "status").equals("11") ? "#2E7D32" : str(o, "status").equals("12") ? "#C62828" : "#EF6C00");
        return r;
    }

    /** auth all (approved ones), self (the user's) or manager (all, for review); code finds one by its QR code. */
    private static JsonElement openClasses(Call c) {
        String auth = c.cond("auth"), user = c.cond("user_id"), code = c.cond("code");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : c.store.rows("open_classes")) {
            boolean show = !code.isEmpty() ? str(o, "code").equals(code)
                    : auth.equals("self") ? str(o, "user_id").equals(user) || str(o, "create_user_id").equals(user)
                    : auth.equals("manager") || str(o, "IsPass").equals("1");
            if (show) rows.add(openClassRow(c, o));
        }
        return Reply.ok("results", Reply.list(rows, OPEN_CLASS_COLS));
    }

    /** create_open_class (row null) or edit_open_class of a class still pending review. */
    private static JsonElement saveOpenClass(Call c, JsonObject row) {
        if (row == null && !c.cond("open_class_id").isEmpty()) return Reply.fail("公开课不存在");
        if (row != null && !str(row, "IsPass").equals("0")) return Reply.fail("已审核的公开课不能修改");
        for (String f : new String[]{"title", "summary", "course_id", "begin_time", "end_time"}) {
            if (c.cond(f).isEmpty()) return Reply.fail("缺少" + f);
        }
        String begin = clock(c.cond("begin_time")), end = clock(c.cond("end_time"));
        if (c.cond("begin_time_type").equals("2")) {
            // Period mode sends the date and the period numbers; the periods' clock times are kept.
            begin = c.cond("begin_time").substring(0, 10) + " " + str(c.store.find("sections", "class_section", c.cond("begin_time_type_value")), "begin_time") + ":00";
            end = c.cond("end_time").substring(0, 10) + " " + str(c.store.find("sections", "class_section", c.cond("end_time_type_value")), "end_time") + ":00";
        }
        try {
            if (!LocalDateTime.parse(begin, TIME).isBefore(LocalDateTime.parse(end, TIME))) return Reply.fail("结束时间须晚于开始时间");
        } catch (RuntimeException e) {
            return Reply.fail("时间格式不正确");
        }
        if (row == null) {
            row = new JsonObject();
            String id = c.store.nextId("open_classes", "open_class_id");
            row.addProperty("open_class_id", id);
            row.addProperty("code", String.format("OC%04d", Integer.parseInt(id)));
            row.addProperty("code_type", "1");
            row.addProperty("create_user_id", c.cond("create_user_id").isEmpty() ? c.cond("user_id") : c.cond("create_user_id"));
            row.addProperty("create_time", LocalDateTime.now().format(TIME));
            row.addProperty("IsPass", "0");
            row.addProperty("status", "10");
            for (String f : new String[]{"auth_user_id", "auth_time", "auth_content", "level", "level_text", "prize", "remark"}) row.addProperty(f, "");
            row.addProperty("type", "1");
            row.addProperty("IsEva", "0");
            c.store.add("open_classes", row);
        }
        row.addProperty("user_id", c.cond("user_id"));
        for (String f : OPEN_CLASS_FIELDS) row.addProperty(f, c.cond(f));
        row.addProperty("begin_time", begin);
        row.addProperty("end_time", end);
        row.addProperty("class_name", c.cond("class_name_text"));
        row.addProperty("class_id", c.cond("class_grade_id"));
        row.addProperty("place_name", c.cond("teaching_place_text"));
        return Reply.ok();
    }

    /** "yyyy-MM-dd HH:mm[:ss]" with any spacing, as the form joins its date and time fields, to "yyyy-MM-dd HH:mm:ss". */
    private static String clock(String time) {
        String t = time.trim().replaceAll("\\s+", " ");
        return t.length() == 16 ? t + ":00" : t;
    }

    private static JsonElement authOpenClass(Call c) {
        JsonObject o = c.store.find("open_classes", "open_class_id", c.cond("open_class_id"));
        if (o == null) return Reply.fail("公开课不存在");
        if (!str(o, "IsPass").equals("0")) return Reply.fail("该公开课已审核");
        boolean pass = c.cond("pass_switch").equals("1");
        o.addProperty("IsPass", pass ? "1" : "2");
        o.addProperty("status", pass ? "11" : "12");
        o.addProperty("auth_user_id", c.cond("user_id"));
        o.addProperty("auth_time", LocalDateTime.now().format(TIME));
        o.addProperty("auth_content", c.cond("content"));
        return Reply.ok();
    }

    /** type 1: score groups, comment and attachments; type 2: the lecture-note files. */
    private static JsonElement openClassEvaluation(Call c) {
        List<JsonObject> found = c.store.where("open_class_evaluations", e -> str(e, "code").equals(c.cond("code")) && str(e, "type").equals(c.cond("type")));
        if (found.isEmpty()) return Reply.fail("暂无评课记录");
        JsonObject e = found.get(0);
        if (c.cond("type").equals("2")) return Reply.ok("results", e.get("attachment").deepCopy());
        JsonObject results = new JsonObject(), score = new JsonObject(), attachment = new JsonObject();
        score.addProperty("total_score", str(e, "total_score"));
        score.add("data", e.get("score").deepCopy());
        attachment.add("data", e.get("attachment").deepCopy());
        results.add("evaluate_score", score);
        results.addProperty("evaluate_content", str(e, "evaluate_content"));
        results.add("evaluate_attachment", attachment);
        return Reply.ok("results", results);
    }

    // ---- teaching evaluation ----

    private static JsonElement evaluations(Call c) {
        JsonArray data = new JsonArray();
        for (JsonObject e : c.store.where("evaluations", e -> str(e, "user_id").equals(c.cond("user_id")) && sameTerm(c, e))) {
            JsonObject r = e.deepCopy();
            r.remove("FUCode");
            r.remove("user_id");
            data.add(r);
        }
        return Reply.ok("data", data);
    }

    private static JsonElement objectiveItems(Call c) {
        JsonObject cls = c.store.find("classes", "class_id", c.cond("grade_id"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject item : c.store.where("evaluation_items", i -> str(i, "FUCode").equals(c.cond("FUCode")) && str(i, "grade_id").equals(c.cond("grade_id")))) {
            JsonObject r = item.deepCopy();
            r.addProperty("class_name", str(cls, "class_name"));
            r.addProperty("rowno", String.valueOf(rows.size() + 1));
            // data: one [option, label, votes] row per answer, then the total of those asked.
            JsonObject json = new JsonObject();
            JsonArray parts = new JsonArray();
            String[][] options = {{"A", "优"}, {"B", "良"}, {"C", "中"}, {"D", "差"}, {"count", "合计"}};
            for (String[] o : options) {
                long votes = Store.number(str(item, o[0]));
                JsonArray p = new JsonArray();
                p.add(o[0]);
                p.add(o[1]);
                p.add(String.valueOf(votes));
                parts.add(p);
            }
            json.add("data", parts);
            r.addProperty("data_json", json.toString());
            rows.add(r);
        }
        return Reply.table(rows, "class_name", "FICode", "FIName", "A", "B", "C", "D", "rowno", "FDesc", "data_json", "count");
    }

    private static JsonElement subjectiveItems(Call c) {
        JsonObject cls = c.store.find("classes", "class_id", c.cond("class_id"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject item : c.store.where("evaluation_comments", i -> str(i, "process_id").equals(c.cond("process_id")) && str(i, "class_id").equals(c.cond("class_id")))) {
            JsonObject r = item.deepCopy();
            r.addProperty("className", str(cls, "class_name"));
            r.addProperty("rowno", String.valueOf(rows.size() + 1));
            rows.add(r);
        }
        return Reply.table(rows, "webEvaluateId", "className", "feedback", "Question", "QID", "rowno");
    }

    // ---- primary-school quality records ----

    private static JsonElement qualityScores(Call c) {
        JsonArray results = new JsonArray();
        for (JsonObject st : c.store.where("students", "class_id", c.cond("class_id"))) {
            JsonObject r = new JsonObject();
            for (String f : new String[]{"student_id", "student_name", "seat_no"}) r.addProperty(f, str(st, f));
            JsonArray courses = new JsonArray();
            for (JsonObject s : c.store.where("quality_course_scores", s -> sameTerm(c, s) && str(s, "student_id").equals(str(st, "student_id")))) {
                courses.add(Reply.list(List.of(s), "course_id", "score").get(0));
            }
            r.add("course", courses);
            results.add(r);
        }
        return Reply.ok("results", results);
    }

    private static JsonArray dataList(Call c) {
        JsonElement d = c.part("cond").get("data");
        return d != null && d.isJsonArray() ? d.getAsJsonArray() : new JsonArray();
    }

    /** Keeps each student's course scores of the term; an empty score clears it. */
    private static JsonElement saveQualityScores(Call c) {
        JsonArray data = dataList(c);
        if (data.size() == 0) return Reply.fail("没有要保存的成绩");
        for (JsonElement e : data) {
            String student = str(e.getAsJsonObject(), "student_id");
            JsonElement courses = e.getAsJsonObject().get("course");
            if (courses == null || !courses.isJsonArray()) continue;
            for (JsonElement ce : courses.getAsJsonArray()) {
                String course = str(ce.getAsJsonObject(), "course_id"), value = str(ce.getAsJsonObject(), "score");
                c.store.remove("quality_course_scores", s -> sameTerm(c, s) && str(s, "student_id").equals(student) && str(s, "course_id").equals(course));
                if (value.isEmpty()) continue;
                JsonObject s = new JsonObject();
                s.addProperty("school_year", c.cond("school_year"));
                s.addProperty("school_term", c.cond("school_term"));
                s.addProperty("student_id", student);
                s.addProperty("course_id", course);
                s.addProperty("score", value);
                s.addProperty("user_id", c.cond("user_id"));
                c.store.add("quality_course_scores", s);
            }
        }
        return Reply.ok();
    }

    private static JsonElement qualityBody(Call c) {
        JsonArray results = new JsonArray();
        for (JsonObject st : c.store.where("students", "class_id", c.cond("class_id"))) {
            JsonObject r = new JsonObject();
            r.addProperty("student_id", str(st, "student_id"));
            r.addProperty("student_name", str(st, "student_name"));
            for (JsonObject b : c.store.where("quality_body", b -> sameTerm(c, b) && str(b, "student_id").equals(str(st, "student_id")))) {
                for (JsonObject f : c.store.rows("quality_body_fields")) r.addProperty(str(f, "field_name"), str(b, str(f, "field_name")));
            }
            results.add(r);
        }
        return Reply.ok("results", results);
    }

    /** Keeps the sent fields of each student's record of the term; fields not sent stay. */
    private static JsonElement saveQualityBody(Call c) {
        JsonArray data = dataList(c);
        if (data.size() == 0) return Reply.fail("没有要保存的数据");
        for (JsonElement e : data) {
            JsonObject in = e.getAsJsonObject();
            String student = str(in, "student_id");
            JsonObject row = c.store.where("quality_body", b -> sameTerm(c, b) && str(b, "student_id").equals(student)).stream().findFirst().orElse(null);
            if (row == null) {
                row = new JsonObject();
                row.addProperty("school_year", c.cond("school_year"));
                row.addProperty("school_term", c.cond("school_term"));
                row.addProperty("student_id", student);
                c.store.add("quality_body", row);
            }
            for (JsonObject f : c.store.rows("quality_body_fields")) {
                String name = str(f, "field_name");
                if (in.has(name)) row.addProperty(name, str(in, name));
            }
        }
        return Reply.ok();
    }
}
