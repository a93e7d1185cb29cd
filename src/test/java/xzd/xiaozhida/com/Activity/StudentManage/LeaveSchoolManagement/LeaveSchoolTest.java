/*
 * Robolectric tests of the class stay-behind screen, each signing in as a teacher and driving it
 * by taps, scans and dialog choices. The helper classStudents signs in, opens the class 七年级1班 and
 * hands back its student picker. From there one test keeps a student behind with a reason, a time
 * and a teacher in charge, and another notifies the whole class and checks the layout on a phone.
 * Both end in send, and the second then reads the last stored message through the fake server's
 * store by reflection.
 */
package xzd.xiaozhida.com.Activity.StudentManage.LeaveSchoolManagement;

import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import xzd.xiaozhida.com.Activity.StudentManage.StudentTestBase;
import xzd.xiaozhida.com.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LeaveSchoolTest extends StudentTestBase {

    /**
     * Signs in itself, so each test calls it once; the wait for 钱二 makes sure the students have
     * loaded before the picker is returned.
     */
    private SelectStudentAct classStudents() {
        signIn("zhangwei", "Teach2024");
        LeaveSchoolManagementAct classes = launch(LeaveSchoolManagementAct.class, module(LeaveSchoolManagementAct.class));
        awaitShown(classes, "七年级1班");
        tapItem(classes, R.id.gridView, "七年级1班");
        SelectStudentAct students = nextParceled(classes, SelectStudentAct.class);
        awaitShown(students, "钱二");
        return students;
    }

    /**
     * The push option must already be checked; the click runs inside awaitToast so the 发送成功 toast
     * is caught, and the screen must then finish.
     */
    private static void send(SendMessageAct notice) {
        assertTrue(((CheckBox) notice.findViewById(R.id.cb_send_msg_push)).isChecked());
        awaitToast("发送成功", () -> notice.findViewById(R.id.send_msg_btn_send).performClick());
        await(notice::isFinishing);
    }

    /** S1: kept students' parents get a notice naming the reason, the time and the teacher in charge. */
    @Test
    public void tellsParentsTheirChildIsKeptAtSchool() {
        SelectStudentAct students = classStudents();
        // With nobody picked, 留校 is refused with a toast before any selection is made.
        awaitToast("请选择学生!", () -> students.findViewById(R.id.tv_leave_school).performClick());
        tapRecycled(students, R.id.recycler_view, "赵一");
        students.findViewById(R.id.tv_leave_school).performClick();
        // These two dialog choices must give the reason and duration that the notice is later
        // checked to contain.
        clickInDialog(R.id.option1);
        clickInDialog(R.id.option7);
        SelectTeacherAct teachers = nextParceled(students, SelectTeacherAct.class);
        awaitShown(teachers, "语文组");
        tapItem(teachers, R.id.select_teacher_department_list, "语文组");
        // 陈静 showing means the department's teachers have loaded, so 张伟 can be tapped.
        awaitShown(teachers, "陈静");
        tapItem(teachers, R.id.select_teacher_teacher_list, "张伟");
        SendMessageAct notice = nextParceled(teachers, SendMessageAct.class);
        String text = shown(notice);
        assertTrue(text, text.contains("作业未完成") && text.contains("1小时") && text.contains("张伟"));
        send(notice);
    }

    /** S2: the whole class's parents are told their children left school. */
    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tellsParentsTheirChildrenLeftSchool() {
        SelectStudentAct students = classStudents();
        students.findViewById(R.id.tv_all).performClick();
        // a student's photo over the name, the picked mark on the photo's top right corner
        View cell = rowOf(students, "赵一"), photo = cell.findViewById(R.id.student_photo_imageview), mark = cell.findViewById(R.id.student_select_imageview);
        assertOnScreen(mark);
        // Each array takes the on-screen [x, y] of the photo, the name and the mark.
        int[] p = new int[2], n = new int[2], m = new int[2];
        photo.getLocationOnScreen(p);
        cell.findViewById(R.id.student_name_view).getLocationOnScreen(n);
        mark.getLocationOnScreen(m);
        // E.g. a photo at (100, 200) sized 80 x 80 needs the name's top at 280 or lower, the
        // mark's top at 200 and its right edge at 180.
        assertTrue(p[1] + photo.getHeight() <= n[1] && m[1] == p[1] && m[0] + mark.getWidth() == p[0] + photo.getWidth());
        // 全部 | 反选 with the count beside them; 留校 | 信息 under the students
        assertBeside(students.findViewById(R.id.tv_all), students.findViewById(R.id.tv_select_all));
        assertBeside(students.findViewById(R.id.tv_select_all), students.findViewById(R.id.tv_note));
        assertBeside(students.findViewById(R.id.tv_leave_school), students.findViewById(R.id.tv_give_information));
        students.findViewById(R.id.tv_give_information).performClick();
        SendMessageAct notice = nextParceled(students, SendMessageAct.class);
        assertTrue(shown(notice).contains("已经正常离校"));
        // each field beside its label, the two ways to send named, 发送消息 on screen
        assertBeside(find(root(notice), "标题"), notice.findViewById(R.id.send_msg_title));
        assertBeside(notice.findViewById(R.id.cb_send_msg_push), notice.findViewById(R.id.cb_send_msg_sms));
        assertOnScreen(notice.findViewById(R.id.send_msg_btn_send));
        send(notice);
        // 推送 was the way chosen, so the notice goes out as a push, not as an SMS
        Object store = org.robolectric.util.ReflectionHelpers.getField(server, "store");
        synchronized (store) {
            java.util.List<com.google.gson.JsonObject> sent = org.robolectric.util.ReflectionHelpers.callInstanceMethod(store, "rows",
                    org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, "fsi_messages"));
            // The newest row is the notice just sent; type and info_type are joined so one assert
            // reports both values.
            com.google.gson.JsonObject last = sent.get(sent.size() - 1);
            assertEquals("0 text", last.get("type").getAsString() + " " + last.get("info_type").getAsString());
        }
    }

    /** S3: a scanned student card opens that student's moral records. */
    @Test
    public void opensARecordByScanningAStudentCard() {
        signIn("zhangwei", "Teach2024");
        LeaveSchoolManagementAct classes = launch(LeaveSchoolManagementAct.class, module(LeaveSchoolManagementAct.class));
        // The code goes in through the camera button, and the moral records that open must list
        // 课堂违纪 for that student.
        scan(classes, R.id.btn_camera, "A2024002");
        awaitShown(nextParceled(classes, xzd.xiaozhida.com.Activity.StudentManage.MoralEducationAppraisal.MoralEducationAppraisalRegistrationAct.class), "课堂违纪");
    }
}
