// Stand-in for the school's server, which cannot be had here: the scanner's timed meeting sign-in
// and the face server's faceUpdate / faceSearch (/api/face/, signed by account). The face server
// matches faces with an engine that is not rebuilt: this one finds the stored face whose image is
// the same picture. The photo path /api/userpic answers the stored face picture of a student or
// teacher. get_serverTime, meeting_sign_qr and get_user_id_info are other parts'.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Base64;

import static server.Store.str;

final class FacescanCommands {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private FacescanCommands() {
    }

    static void register(SchoolServer s) {
        s.member("setMeetingQrcodeSign", FacescanCommands::signAtServerTime);
        s.member("faceUpdate", c -> {
            String school = str(c.req, "school_id"), user = str(c.req, "user_id");
            c.store.remove("faces", f -> str(f, "school_id").equals(school) && str(f, "user_id").equals(user));
            JsonObject face = new JsonObject();
            for (String f : new String[]{"school_id", "user_id", "user_info", "image"}) face.addProperty(f, str(c.req, f));
            c.store.add("faces", face);
            return Reply.ok();
        });
        s.member("faceSearch", c -> {
            for (JsonObject f : c.store.where("faces", "school_id", str(c.req, "school_id"))) {
                if (!str(f, "image").isEmpty() && str(f, "image").equals(str(c.req, "image"))) {
                    JsonObject r = Reply.ok();
                    r.addProperty("user_id", Store.number(str(f, "user_id")));
                    return r;
                }
            }
            return Reply.fail("未找到匹配的人脸");
        });
        // /api/userpic?student_id=… or teacher_id=…: that user's stored face picture; 404 when none is stored.
        s.member("userpic", c -> {
            JsonObject who = c.req.has("student_id") ? c.store.find("students", "student_id", str(c.req, "student_id"))
                    : c.store.find("teachers", "teacher_id", str(c.req, "teacher_id"));
            for (JsonObject f : c.store.where("faces", "school_id", str(c.req, "school_id"))) {
                if (who != null && str(f, "user_id").equals(str(who, "user_id")) && !str(f, "image").isEmpty()) {
                    return Reply.file(Base64.getMimeDecoder().decode(str(f, "image")));
                }
            }
            return Reply.file(null);
        });
    }

    /** Signs a participant in when the server time the scanner read (seconds) lies in the meeting's sign-in window. */
    private static JsonElement signAtServerTime(Call c) {
        JsonObject m = c.store.find("meetings", "meeting_list_id", c.cond("meeting_list_id"));
        JsonObject p = null;
        for (JsonObject r : c.store.where("meeting_people", "meeting_list_id", c.cond("meeting_list_id"))) {
            if (str(r, "user_id").equals(c.cond("user_id"))) p = r;
        }
        if (m == null || p == null) return Reply.fail("您不是该会议的参会人员");
        String at = LocalDateTime.ofInstant(Instant.ofEpochSecond(Store.number(c.cond("time"))), ZoneId.systemDefault()).format(TIME);
        String day = str(m, "beginTime").substring(0, 11);
        if (at.compareTo(day + str(m, "sign_beginTime")) < 0 || at.compareTo(day + str(m, "sign_endTime")) > 0) return Reply.fail("不在签到时间内");
        p.addProperty("sign_in_status", "1");
        p.addProperty("sign_in_date", at);
        return Reply.ok();
    }
}
