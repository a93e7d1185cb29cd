/*
 * Binds a timeline of meetings, each a HashMap of string fields, into rows showing time range,
 * name, content, organizer, creation date and a status label. Whether a row gets the record button
 * depends on three things: the meeting status, whether the current user is the operator, and
 * whether their user_id appears in the JSON recorders list. The record button calls openMeeting,
 * which opens InitMeetingAct with type "1" and a pepho flag. For the operator, that flag compares
 * the time from fetchServerTime with the sign-in start. The enter button calls openMeetingRecord
 * with type "2". Both pass a MeetingInfo built from the row's map under "meeting".
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import app.util.ApiRequests;
import util.DateUtils;

import model.MeetingInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Activity.SchoolManage.MeetingManagement.InitMeetingAct;
import xzd.xiaozhida.com.Application.MyApplication;

public class MeetingAdapter extends BaseAdapter {
    Context context;
    private ArrayList<HashMap<String, String>> meetings;

    MyApplication app;

    public MeetingAdapter(Context context, ArrayList<HashMap<String, String>> meetings) {
        this.context = context;
        this.meetings = meetings;
        // The application object is cast once here; its getUserOrRedirect().getUserId() is what
        // operator and recorder ids are compared with.
        app = (MyApplication) context.getApplicationContext();
    }

    @Override
    public int getCount() {
        return meetings.size();
    }

    @Override
    public Object getItem(int position) {
        return meetings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MeetingViewHolder holder;

        if (convertView == null) {
            holder = new MeetingViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.meeting_setting_layout2, null);
            holder.lineView = (ImageView) convertView.findViewById(R.id.line);
            holder.dotView = (ImageView) convertView.findViewById(R.id.dot);
            holder.recordButton = (ImageView) convertView.findViewById(R.id.camera);
            holder.enterButton = (ImageView) convertView.findViewById(R.id.enter);
            holder.timeView = (TextView) convertView.findViewById(R.id.time);
            holder.nameView = (TextView) convertView.findViewById(R.id.event);
            holder.statusView = (TextView) convertView.findViewById(R.id.meeting_status);
            holder.contentView = (TextView) convertView.findViewById(R.id.state);
            holder.operatorView = (TextView) convertView.findViewById(R.id.member);
            holder.createTimeView = (TextView) convertView.findViewById(R.id.pubtime);
            convertView.setTag(holder);
        } else {
            holder = (MeetingViewHolder) convertView.getTag();
        }

        ImageView dotView = holder.dotView;
        // Only the first row gets the first-dot style and a hidden line, so the timeline starts at
        // the top entry. Every other row resets both, which recycled views need.
        if (position == 0) {
            dotView.setBackgroundResource(R.drawable.timeline_dot_first);
            holder.lineView.setVisibility(View.INVISIBLE);
        } else {
            dotView.setBackgroundResource(R.drawable.timeline_dot_normal);
            holder.lineView.setVisibility(View.VISIBLE);
        }

        // Begin times that DateUtils.isBeforeNow accepts are drawn black, the rest orange.
        if (DateUtils.isBeforeNow(meetings.get(position).get("beginTime")))
            holder.timeView.setTextColor(Color.parseColor("#000000"));
        else
            holder.timeView.setTextColor(Color.parseColor("#F7963F"));

        // Each map needs a non-null beginTime, since its length is read outside the try. Longer
        // values are cut by position: for yyyy-MM-dd HH:mm:ss, substring(11, length - 3) keeps
        // HH:mm, so a 09:30:00 start gives 09:30. When DateUtils.isToday is true, substring(5, 10)
        // shows only MM-dd; otherwise the full date is shown. Any exception falls back to the raw
        // beginTime. Values of 16 characters or fewer show create_time instead.
        if (meetings.get(position).get("beginTime").length() > 16) {
            try {
                if (DateUtils.isToday(meetings.get(position).get("beginTime")))
                    holder.timeView.setText(meetings.get(position).get("beginTime").substring(5, 10) + "(" + DateUtils.getChineseWeekday(meetings.get(position).get("beginTime")) + ")" + meetings.get(position).get("beginTime").substring(11, meetings.get(position).get("beginTime").length() - 3) + "-" + meetings.get(position).get("endTime").substring(11,meetings.get(position).get("beginTime").length()-3));
                else
                    holder.timeView.setText(meetings.get(position).get("beginTime").substring(0, 10) + "(" +  DateUtils.getChineseWeekday(meetings.get(position).get("beginTime")) + ")"+ meetings.get(position).get("beginTime").substring(11, meetings.get(position).get("beginTime").length() - 3) + "-" + meetings.get(position).get("endTime").substring(11,meetings.get(position).get("beginTime").length()-3));
            } catch (Exception e) {
                e.printStackTrace();
                holder.timeView.setText(meetings.get(position).get("beginTime"));
            }
        } else
            holder.timeView.setText(meetings.get(position).get("create_time"));

        holder.nameView.setText(meetings.get(position).get("name"));
        holder.contentView.setText(meetings.get(position).get("content"));
        holder.operatorView.setText("发起人:" + meetings.get(position).get("operator_name"));

        holder.recordButton.setOnClickListener(v -> openMeeting(position, v));
        holder.enterButton.setOnClickListener(v -> openMeetingRecord(position, v));
        holder.enterButton.setVisibility(View.VISIBLE);


        if (meetings.get(position).get("create_time") != null) {
            // Only the first 10 characters, the date part of a longer timestamp, are shown; a
            // missing create_time clears the view.
            if (meetings.get(position).get("create_time").length() > 10)
                holder.createTimeView.setText(meetings.get(position).get("create_time").substring(0, 10));
            else
                holder.createTimeView.setText(meetings.get(position).get("create_time"));
        } else {
            holder.createTimeView.setText("");
        }
        if (meetings.get(position).get("meeting_status") != null) {
            // meeting_status must be numeric when present, since parseInt is outside any try.
            // Codes 0 to 3 each set their own color and text; other numbers leave the view
            // untouched.
            switch (Integer.parseInt(meetings.get(position).get("meeting_status"))) {
                case 0:
                    holder.statusView.setTextColor(Color.parseColor("#FE3E3E"));
                    holder.statusView.setText("未开始");
                    break;
                case 1:
                    holder.statusView.setTextColor(Color.parseColor("#F2952B"));
                    holder.statusView.setText("会议中");
                    break;
                case 2:
                    holder.statusView.setTextColor(Color.parseColor("#9ED05B"));
                    holder.statusView.setText("已结束");
                    break;
                case 3:
                    holder.statusView.setTextColor(Color.parseColor("#898989"));
                    holder.statusView.setText("已取消");
                    break;
            }
        } else {
            holder.statusView.setTextColor(Color.parseColor("#FE3E3E"));
            holder.statusView.setText("未知");
        }
        // type ends as 1 to show the record button and 0 to hide it. Status 3 and a missing
        // operator hide it. Otherwise the operator sees it, and anyone else sees it only if some
        // recorders entry has their user_id: for user U with recorders [{"user_id":"U"}] it flips
        // back to 1. A recorders value that fails to parse keeps it hidden for non-operators.
        int type = 1;
        if (Objects.equals(meetings.get(position).get("meeting_status"), "2")) {
            Objects.equals(meetings.get(position).get("operator"), app.getUserOrRedirect().getUserId());
            String data = meetings.get(position).get("recorders");
            try {
                JSONArray array = new JSONArray(data);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    if (jsonObject.getString("user_id").equals(app.getUserOrRedirect().getUserId())) {
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // an ended meeting never shows the record button
            type = 0;
        } else if (Objects.equals(meetings.get(position).get("meeting_status"),"3")){
            type = 0;
        }else {
            if (meetings.get(position).get("operator") != null) {
                if (!Objects.equals(meetings.get(position).get("operator"), app.getUserOrRedirect().getUserId())) {
                    type = 0;
                    String data = meetings.get(position).get("recorders");
                    try {
                        JSONArray array = new JSONArray(data);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            if (jsonObject.getString("user_id").equals(app.getUserOrRedirect().getUserId())) {
                                type = 1;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                type = 0;
            }
        }
        holder.recordButton.setVisibility(type == 0 ? View.GONE : View.VISIBLE);
        return convertView;
    }

    /**
     * Every branch opens InitMeetingAct with type "1" and a MeetingInfo from the row; only pepho
     * differs. Non-operators always get "1". For the operator, pepho is "1" once the reference
     * time has reached the sign-in start and "0" before it.
     */
    private void openMeeting(int position, View v) {
        Intent intent;
        MeetingInfo meetingInfo;
        Bundle bundle;
        if (Objects.equals(meetings.get(position).get("operator"), app.getUserOrRedirect().getUserId())) {
            long serverTime = fetchServerTime();
            // A return of 0 means no server time was stored, and the device clock is used instead.
            if (serverTime == 0) {
                serverTime = System.currentTimeMillis();
            }
            // The sign-in start is the first 11 characters of beginTime, the date plus its space,
            // followed by sign_beginTime. A 09:30:00 beginTime with a sign_beginTime of 09:00:00
            // therefore parses as that date at 09:00:00. If parsing fails, startTime stays 0, any
            // reference time passes the check, and pepho becomes "1".
            String start  = meetings.get(position).get("beginTime").substring(0,11) + meetings.get(position).get("sign_beginTime");
            long startTime = 0;
            try {
                startTime = DateUtils.parseToMillis(start, "yyyy-MM-dd HH:mm:ss");
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if(serverTime >= startTime){
                intent = new Intent(context, InitMeetingAct.class);
                intent.putExtra("type", "1");
                intent.putExtra("pepho","1");
                meetingInfo = new MeetingInfo();
                meetingInfo.setData(meetings.get(position));
                bundle = new Bundle();
            }else {
                intent = new Intent(context, InitMeetingAct.class);
                intent.putExtra("type", "1");
                intent.putExtra("pepho","0");
                meetingInfo = new MeetingInfo();
                meetingInfo.setData(meetings.get(position));
                bundle = new Bundle();
            }
        } else {
            intent = new Intent(context, InitMeetingAct.class);
            intent.putExtra("type", "1");
            intent.putExtra("pepho","1");
            meetingInfo = new MeetingInfo();
            meetingInfo.setData(meetings.get(position));
            bundle = new Bundle();
        }
        bundle.putSerializable("meeting", meetingInfo);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Opens the same activity in type "2" for the row's meeting, with no pepho extra and no
     * operator or time check.
     */
    private void openMeetingRecord(int position, View v) {
        Intent intent = new Intent(context, InitMeetingAct.class);
        intent.putExtra("type", "2");
        MeetingInfo meetingInfo = new MeetingInfo();
        meetingInfo.setData(meetings.get(position));
        Bundle bundle = new Bundle();
        bundle.putSerializable("meeting", meetingInfo);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
    //获取系统服务器的时间
    private long fetchServerTime() {
        // The one-element array lets the anonymous callback, which can only capture effectively
        // final locals, store the parsed time. The method returns whatever nowTime[0] holds when
        // it reaches its return, which is 0 if nothing was stored.
        final long[] nowTime = {0};
        // The request is a get_serverTime command with an empty condition object. The same
        // combined object is sent as the first argument and is signed into data for the third.
        JSONObject object = ApiRequests.buildCmdRequest("get_serverTime");
        JSONObject object1 = new JSONObject();
        String data = ApiRequests.buildSignedBody(ApiRequests.addCondition(object, object1));

        Call<String> call = ScalarApiClient.getInstance().getApi()
                .postSigned(ApiRequests.addCondition(object, object1).toString(), ApiRequests.currentDateTime(), data);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String result = response.body();
                    // Only a non-empty body is parsed, and its results field is read as a long. A
                    // null body, invalid JSON or a missing field is printed and leaves the value
                    // unchanged; onFailure leaves it unchanged as well.
                    if (!result.equals("")) {
                        JSONObject object = new JSONObject(result);
                        nowTime[0] = object.getLong("results");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {}
        });
        return nowTime[0];
    }
    class MeetingViewHolder {
        ImageView dotView, lineView, recordButton, enterButton;
        TextView timeView, nameView, statusView, contentView, operatorView, createTimeView;
    }
}
