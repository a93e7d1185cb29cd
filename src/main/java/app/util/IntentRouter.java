/*
 * Turns a message's JSON payload into an Intent for the screen it belongs to. buildIntent parses
 * extras, reads the nested "extra" object through JsonUtil and branches on its module_id. Several
 * branches open a detail screen when the needed ids are present, or for modules 6 and 7 when the
 * payload's school and teacher match the current ones, and a list screen otherwise. Unknown
 * modules, module 50 and any exception inside the try all fall back to MsgDetailAct carrying the
 * module object.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONObject;

import xzd.xiaozhida.com.Activity.Interactive.HomeSchool.HomeSchoolCommunicationAct;
import xzd.xiaozhida.com.Activity.Interactive.HomeSchool.MsgCenter.MsgDetailAct;
import xzd.xiaozhida.com.Activity.Interactive.HomeSchool.SchoolCommunication.SchoolCommunicationAct;
import xzd.xiaozhida.com.Activity.Interactive.HomeSchool.SchoolCommunication.SchoolMsgDetailAct;
import xzd.xiaozhida.com.Activity.SchoolManage.MeetingManagement.MeetingAct;
import xzd.xiaozhida.com.Activity.SchoolManage.MeetingManagement.MeetingToSeeAct;
import xzd.xiaozhida.com.Activity.SchoolManage.MeritPay.MeritPayDetailsAct;
import xzd.xiaozhida.com.Activity.SchoolManage.MeritPay.PerformanceQueryAct;
import xzd.xiaozhida.com.Activity.SchoolManage.MeritPay.WagesAct;
import xzd.xiaozhida.com.Activity.SchoolManage.Print.PrintAct;
import xzd.xiaozhida.com.Activity.SchoolManage.Repair.RepairAct;
import xzd.xiaozhida.com.Activity.SchoolManage.Repair.ReportDetailsAct;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.bean.GroupingModule;

/**
 * 根据消息 extra 中的 module_id 构建跳转 Intent
 */

public class IntentRouter {

    /**
     * Reassigned from the context on every buildIntent call; the module 6 and 7 branches read the
     * current school and user from it.
     */
    private static MyApplication app;

    /**
     * 构建带有Bundle参数的携带Flag位置的Intent
     *
     * @return Intent
     */
    public static Intent buildIntent(Context context, String extras, GroupingModule module) {
        app = (MyApplication) context.getApplicationContext();
        try {
            // A missing or non-object "extra" yields an empty JSONObject, so module_id becomes ""
            // and the final else is taken; extras that are not valid JSON make the constructor
            // throw and land in the catch.
            JSONObject extraJo = JsonUtil.optJSONObject(new JSONObject(extras), "extra");
            String module_id = JsonUtil.optString(extraJo, "module_id");
            if ("11".equals(module_id)) {//会议，跳转会议详情
                String meeting_list_id = JsonUtil.optString(extraJo, "meeting_list_id");
                // optString returns "" for an absent meeting_list_id, so an absent or empty one
                // opens the meeting list instead of a single meeting.
                if(TextUtils.isEmpty(meeting_list_id)){
                    Intent intent = new Intent(context, MeetingAct.class);
                    // Every Intent here gets FLAG_ACTIVITY_NEW_TASK because context may be an
                    // application context, and starting an activity from a non-Activity context
                    // requires that flag.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    return intent;
                }else {
                    Intent intent = new Intent(context, MeetingToSeeAct.class);
                    intent.putExtra("meeting_list_id", meeting_list_id);
                    intent.putExtra("act", "1");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    return intent;
                }
            } else if ("50".equals(module_id)) {
                Intent intent = new Intent(context, MsgDetailAct.class);
                intent.putExtra("msg", module);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return intent;
            } else if ("6".equals(module_id)) {//绩效奖，跳转绩效详情
                String teacher_id = JsonUtil.optString(extraJo, "teacher_id");
                String school_id = JsonUtil.optString(extraJo, "school_id");
                String performance_id = JsonUtil.optString(extraJo, "performance_id");
                // The detail opens only when both school_id and teacher_id in the payload equal
                // the current school and teacher; a payload for another teacher at the same school
                // opens PerformanceQueryAct. An exception from these lookups ends in the catch
                // fallback.
                if(app.getSchoolOrRedirect().getSchool_id().equals(school_id)&&app.getUserOrRedirect().getTeacher_id().equals(teacher_id)){
                    Intent intent = new Intent(context, MeritPayDetailsAct.class);
                    intent.putExtra("performance_id",performance_id);
                    // This branch passes type "1" with performance_id; the salary branch sends the
                    // same screen type "0" with salary_id.
                    intent.putExtra("type", "1");
                    intent.putExtra("act", "1");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    return intent;
                }else {
                    Intent intent = new Intent(context, PerformanceQueryAct.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    return intent;
                }
            } else if ("7".equals(module_id)) {//工资条，跳转工资条详情
                String teacher_id = JsonUtil.optString(extraJo, "teacher_id");
                String school_id = JsonUtil.optString(extraJo, "school_id");
                String salary_id = JsonUtil.optString(extraJo, "salary_id");
                // Same check as module 6: both ids must match the current school and teacher, and
                // a mismatch opens WagesAct.
                if(app.getSchoolOrRedirect().getSchool_id().equals(school_id)&&app.getUserOrRedirect().getTeacher_id().equals(teacher_id)){
                    Intent intent = new Intent(context, MeritPayDetailsAct.class);
                    intent.putExtra("salary_id",salary_id);
                    intent.putExtra("type", "0");
                    intent.putExtra("act", "1");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    return intent;
                }else {
                    Intent intent = new Intent(context, WagesAct.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    return intent;
                }
            }else if ("36".equals(module_id)) {//收件箱，跳转收件箱详情
                String message_id = JsonUtil.optString(extraJo, "message_id");
                // With a message_id the inbox detail opens tagged "Inbox"; without one the
                // communication list opens.
                if(!TextUtils.isEmpty(message_id)){
                    Intent intent = new Intent(context, SchoolMsgDetailAct.class);
                    intent.putExtra("message_id",message_id);
                    intent.putExtra("tag", "Inbox");
                    intent.putExtra("act", "1");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    return intent;
                }else {
                    Intent intent = new Intent(context, SchoolCommunicationAct.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    return intent;
                }

            }else if ("35".equals(module_id)) {//家校互动，跳转家校互动
                Intent intent = new Intent(context, HomeSchoolCommunicationAct.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return intent;
            }else if ("4".equals(module_id)) {//打印，跳转打印
                Intent intent = new Intent(context, PrintAct.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return intent;
            }else if ("39".equals(module_id)) {//报修评价消息
                String repair_id = JsonUtil.optString(extraJo, "repair_id");
                String evaluation_id = JsonUtil.optString(extraJo, "evaluation_id");
                // repair_id is checked first: a payload with both ids opens ReportDetailsAct with
                // repair_id and topType "1", only evaluation_id gives topType "0", and neither
                // gives RepairAct.
                if(!TextUtils.isEmpty(repair_id)){
                    Intent intent = new Intent(context, ReportDetailsAct.class);
                    intent.putExtra("repair_id",repair_id);
                    intent.putExtra("topType", "1");
                    intent.putExtra("act", "1");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    return intent;
                }else if(!TextUtils.isEmpty(evaluation_id)){
                    Intent intent = new Intent(context, ReportDetailsAct.class);
                    intent.putExtra("evaluation_id",evaluation_id);
                    intent.putExtra("topType", "0");
                    intent.putExtra("act", "1");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    return intent;
                }else {
                    Intent intent = new Intent(context, RepairAct.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    return intent;
                }
            }else {
                // Covers every module_id not matched above, including the "" from a missing field,
                // and builds the same Intent as module 50.
                Intent intent = new Intent(context, MsgDetailAct.class);
                intent.putExtra("msg", module);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return intent;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent(context, MsgDetailAct.class);
            intent.putExtra("msg", module);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        }
    }


}
