/*
 * Shows one day's attendance periods, one row each: the rule name appears only on the first row,
 * then the period label with its begin and end times, then two tappable status cells. Tapping a
 * cell opens a loading dialog and asks the server which statuses that cell's current status may
 * change to, then shows them in a StatusPickerDialog. Picking one posts a sign request, then
 * reloads the user's statistics for that date and sends the rebuilt list to the supplied Handler.
 * The three requests chain through Retrofit callbacks and share the progressDialog and statuses
 * fields, so whichever callback ends the chain dismisses the dialog. Every popup casts context to
 * Activity.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.util.ApiRequests;
import util.DateUtils;
import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.dialog.LoadingDialog;
import app.dialog.StatusPickerDialog;
import app.dialog.TimedPopup;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.View.WithBackgroundTextView;
import xzd.xiaozhida.com.bean.Attendance;
import xzd.xiaozhida.com.bean.Status;
import xzd.xiaozhida.com.bean.TeacherAttendance;

//考勤统计adapter
public class AttendanceAdapter extends BaseAdapter {

    /**
     * Held by reference from the constructor; every getView reads it by position, so a change the
     * caller makes shows on the next redraw.
     */
    List<Attendance> attendances;
    Context context;
    /**
     * Replaced on each tap and on each picked status; whichever callback ends the request chain
     * dismisses it.
     */
    private LoadingDialog progressDialog;

    /**
     * Supplies the signing manager's user id in signAttendance.
     */
    MyApplication app;
    /**
     * Receives the refreshed statistics as a Message with what = 2 and a List<TeacherAttendance>
     * in obj.
     */
    Handler handler;

    /**
     * The context's application context must be a MyApplication, or this cast throws
     * ClassCastException.
     */
    AttendanceAdapter(Context context, List<Attendance> attendances, Handler handler) {
        this.context = context;
        this.attendances = attendances;
        this.handler = handler;
        app = (MyApplication) this.context.getApplicationContext();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * No row is clickable as a list item, so taps reach only the listeners set on the two status
     * cells.
     */
    @Override
    public boolean isEnabled(int i) {
        return false;
    }

    @Override
    public int getCount() {
        return attendances.size();
    }

    @Override
    public Object getItem(int i) {
        return attendances.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids change when rows are inserted or removed.
        return i;
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        // Views are inflated once per recycled row and cached in the tag, so a reused convertView
        // skips the findViewById calls.
        AttendanceViewHolder holder;
        if (convertView == null) {
            holder = new AttendanceViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_attendance, null);
            holder.ruleNameView = convertView.findViewById(R.id.tv_rule_name);
            holder.detailView = convertView.findViewById(R.id.tv_detail);
            holder.leftStatusView = convertView.findViewById(R.id.tv_left);
            holder.separatorView = convertView.findViewById(R.id.tv_split);
            holder.rightStatusView = convertView.findViewById(R.id.tv_right);
            convertView.setTag(holder);
        } else {
            holder = (AttendanceViewHolder) convertView.getTag();
        }
        // Only row 0 shows the rule name; e.g. with three periods the name appears once, above the
        // first.
        holder.ruleNameView.setText(i == 0 ? attendances.get(i).getRule_name() : "");
        // The label is followed by the begin and end times, each passed through
        // DateUtils.formatHourMinute and joined by the same split string that separates the two
        // statuses.
        holder.detailView.setText(attendances.get(i).getAnother_name() + " "
                + DateUtils.formatHourMinute(attendances.get(i).getBegin_time()) + attendances.get(i).getSplit()
                + DateUtils.formatHourMinute(attendances.get(i).getEnd_time()));
        // text and text_color each hold two parts joined by split. Part 0 goes to the left cell
        // and part 1 to the right; e.g. text "正常/迟到" with split "/" gives "正常" and "迟到".
        // String.split treats split as a regex. Any failure here (null, a missing second part, an
        // unparsable colour) is only logged; the cells are cleared first, so those not yet set
        // stay blank.
        holder.leftStatusView.setText("");
        holder.separatorView.setText("");
        holder.rightStatusView.setText("");
        holder.leftStatusView.setWithBackgroundColor(Color.TRANSPARENT);
        holder.rightStatusView.setWithBackgroundColor(Color.TRANSPARENT);
        try {
            holder.leftStatusView.setText(attendances.get(i).getText().split(attendances.get(i).getSplit())[0]);
            holder.separatorView.setText(attendances.get(i).getSplit());
            holder.rightStatusView.setText(attendances.get(i).getText().split(attendances.get(i).getSplit())[1]);
            holder.leftStatusView.setWithBackgroundColor(Color.parseColor(attendances.get(i).getText_color().split(attendances.get(i).getSplit())[0]));
            holder.rightStatusView.setWithBackgroundColor(Color.parseColor(attendances.get(i).getText_color().split(attendances.get(i).getSplit())[1]));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Listeners are rebound on every call so that a recycled view acts on its current position
        // i, not the one it was first inflated for.
        holder.leftStatusView.setOnClickListener(v -> applyFirstStatus(i, v));
        holder.rightStatusView.setOnClickListener(v -> applySecondStatus(i, v));
        return convertView;
    }

    /**
     * Inner class, so each holder keeps a reference to its adapter.
     */
    class AttendanceViewHolder {
        TextView ruleNameView;//考勤类型
        TextView detailView;//考勤详情
        TextView separatorView;
        WithBackgroundTextView leftStatusView;//考勤状态1
        WithBackgroundTextView rightStatusView;//考勤状态2

    }


    /**
     * Options from the latest status request. Each tap clears it before the request, onResponse
     * fills it, and the same list instance goes to StatusPickerDialog.
     */
    private List<Status> statuses = new ArrayList<>();

    //获取修改状态总数据
    private void requestStatusOptions(Attendance data, String statusText) {
        // The tapped cell's text_status part goes to get_teacher_attend_status; the signature is
        // built over the same combined command and condition that is posted as the body, with the
        // current time sent alongside.
        JSONObject cmd = ApiRequests.buildCmdRequest("get_teacher_attend_status");
        JSONObject params = ApiRequests.buildJsonPairs("status", statusText);
        String md5 = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmd, params));

        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(cmd, params).toString(), ApiRequests.currentDateTime(), md5);
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                new TimedPopup((Activity) context).showMessage(t.getMessage());
            }

            @Override
            @SuppressLint("SetTextI18n")
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String body = response.body();
                    JSONObject json = new JSONObject(body);
                    // A code of "0" marks success; any other code shows the server's msg.
                    if (JsonUtil.optString(json, "code").equals("0")) {
                        JSONArray data_json = JsonUtil.optJSONArray(json, "list");
                        for (int i = 0; i < data_json.length(); i++) {
                            JSONObject object = data_json.getJSONObject(i);
                            Status status = new Status();
                            status.setId(JsonUtil.optString(object, "id"));
                            status.setText(JsonUtil.optString(object, "text"));
                            // The first option comes back preselected, and every later option
                            // unselected.
                            if (i == 0) {
                                status.setSelect(true);
                            } else {
                                status.setSelect(false);
                            }
                            statuses.add(status);
                        }
                        // An empty list ends in a "no changeable status" popup instead of an empty
                        // picker; the loading dialog is dismissed on both branches.
                        if (statuses.size() > 0) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            StatusPickerDialog dialog = new StatusPickerDialog(context, statuses);
                            dialog.show();
                            // The row's Attendance is captured here so the picked status is signed
                            // against the row that was tapped.
                            dialog.setListener(status -> onStatusSelected(data, status));
                        } else {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            new TimedPopup((Activity) context).showMessage("无可修改状态！");
                        }
                    } else {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        new TimedPopup((Activity) context).showMessage(JsonUtil.optString(json, "msg"));
                    }
                } catch (Exception e) {
                    // Any parsing failure, such as a body that is not JSON, lands here and shows
                    // the exception text.
                    e.printStackTrace();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    new TimedPopup((Activity) context).showMessage(e.getMessage());
                }

            }
        });
    }

    //点击第一个状态
    private void applyFirstStatus(int position, View v) {
        // The statuses list is cleared before the request so a second tap does not add to the
        // previous options. Part 0 of text_status is sent; e.g. text_status "1/2" with split "/"
        // sends "1".
        progressDialog = new LoadingDialog(context, "加载中...");
        progressDialog.show();
        statuses.clear();
        requestStatusOptions(attendances.get(position), attendances.get(position).getText_status().split(attendances.get(position).getSplit())[0]);
    }

    //点击第二个状态
    private void applySecondStatus(int position, View v) {
        // Needs text_status to contain split at least once, otherwise indexing part 1 throws; with
        // "1/2" and split "/" it sends "2".
        progressDialog = new LoadingDialog(context, "加载中...");
        progressDialog.show();
        statuses.clear();
        requestStatusOptions(attendances.get(position), attendances.get(position).getText_status().split(attendances.get(position).getSplit())[1]);
    }

    private void onStatusSelected(Attendance data, Status status) {
        // A null pick shows a retry popup; any other pick opens a fresh loading dialog and signs
        // the row.
        if (null != status) {
            progressDialog = new LoadingDialog(context, "加载中...");
            progressDialog.show();
            signAttendance(data, status);
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            new TimedPopup((Activity) context).showMessage("修改状态返回失败，请重新修改！");
        }
    }

    //签到
    private void signAttendance(Attendance attendance, Status status) {
        JSONObject cmd = ApiRequests.buildCmdRequest("teacher_attend_sign");
        // Sends the picked status id together with the row's period, rule, date and user ids, and
        // the current manager's id from app.getUserOrRedirect().
        JSONObject params = ApiRequests.buildJsonPairs("status", status.getId(), "end_time", attendance.getEnd_time(), "rule_period_detail_id", attendance.getRule_period_detail_id(),
                "attendance_date", attendance.getAttendance_date(), "rule_id", attendance.getRule_id(), "begin_time", attendance.getBegin_time(), "user_id",
                attendance.getUser_id(), "manager_user_id", app.getUserOrRedirect().getUserId());
        String md5 = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmd, params));

        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(cmd, params).toString(), ApiRequests.currentDateTime(), md5);
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                new TimedPopup((Activity) context).showMessage(t.getMessage());
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<String> call, final Response<String> response) {
                try {
                    String body = response.body();
                    JSONObject json = new JSONObject(body);
                    if (JsonUtil.optString(json, "code").equals("0")) {
                        // On success the loading dialog stays open; loadStatistic dismisses it
                        // after the refresh.
                        loadStatistic(attendance);
                    } else {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        new TimedPopup((Activity) context).showMessage(JsonUtil.optString(json, "msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    new TimedPopup((Activity) context).showMessage(e.getMessage());
                }
            }
        });
    }

    //获取考勤统计数据
    private void loadStatistic(Attendance data) {
        // Reloads the statistic detail for the row's user and date. The sign request has already
        // succeeded by now, so every failure message here starts with a "status changed, refresh
        // failed" prefix.
        JSONObject cmd = ApiRequests.buildCmdRequest("get_teacher_attend_statistic_detail");
        JSONObject params = ApiRequests.buildJsonPairs("user_id", data.getUser_id(), "date", data.getAttendance_date());
        String md5 = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmd, params));

        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(cmd, params).toString(), ApiRequests.currentDateTime(), md5);
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                new TimedPopup((Activity) context).showMessage("状态修改成功,刷新失败!" + t.getMessage());
            }

            @Override
            public void onResponse(Call<String> call, final Response<String> response) {
                try {
                    String body = response.body();
                    JSONObject json = new JSONObject(body);
                    if (JsonUtil.optString(json, "code").equals("0")) {
                        // This local list hides the attendances field, which stays unchanged; the
                        // Handler's owner decides how to show the new data.
                        List<TeacherAttendance> attendances = new ArrayList<>();
                        JSONArray data_json = JsonUtil.optJSONArray(json, "list");
                        for (int i = 0; i < data_json.length(); i++) {
                            JSONObject json_data = data_json.getJSONObject(i);
                            TeacherAttendance attendance = new TeacherAttendance();
                            attendance.setDate(JsonUtil.optString(json_data, "date"));
                            attendance.setRule_name(JsonUtil.optString(json_data, "rule_name"));
                            List<Attendance> attendanceList = new ArrayList<>();
                            JSONArray data_child = JsonUtil.optJSONArray(json_data, "child");
                            // Each outer entry holds a date and a rule name plus its child
                            // periods, built with the same fields this adapter reads in getView.
                            for (int j = 0; j < data_child.length(); j++) {
                                JSONObject object = data_child.getJSONObject(j);
                                Attendance attendance1 = new Attendance();
                                attendance1.setRule_id(JsonUtil.optString(object, "rule_id"));
                                attendance1.setRule_name(JsonUtil.optString(object, "rule_name"));
                                attendance1.setRule_period_detail_id(JsonUtil.optString(object, "rule_period_detail_id"));
                                attendance1.setReal_name(JsonUtil.optString(object, "real_name"));
                                attendance1.setUser_id(JsonUtil.optString(object, "user_id"));
                                attendance1.setAttendance_date(JsonUtil.optString(object, "attendance_date"));
                                attendance1.setAnother_name(JsonUtil.optString(object, "another_name"));
                                attendance1.setBegin_time(JsonUtil.optString(object, "begin_time"));
                                attendance1.setEnd_time(JsonUtil.optString(object, "end_time"));
                                attendance1.setSplit(JsonUtil.optString(object, "split"));
                                attendance1.setText(JsonUtil.optString(object, "text"));
                                attendance1.setText_color(JsonUtil.optString(object, "text_color"));
                                attendance1.setText_status(JsonUtil.optString(object, "text_status"));
                                attendanceList.add(attendance1);
                            }
                            attendance.setmList(attendanceList);
                            attendances.add(attendance);
                        }
                        // The message goes out before the dialog is dismissed; the Handler's
                        // thread handles it on its own schedule.
                        Message message = new Message();
                        message.what = 2;
                        message.obj = attendances;
                        handler.sendMessage(message);

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } else {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        new TimedPopup((Activity) context).showMessage("状态修改成功,刷新失败!" + JsonUtil.optString(json, "msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    new TimedPopup((Activity) context).showMessage("状态修改成功,刷新失败!" + e.getMessage());
                }
            }
        });
    }


}
