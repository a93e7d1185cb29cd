/*
 * Renders open-class entries as rows of a vertical timeline. Each row shows the title, the start
 * time, the status in its own colour, a summary and the teacher. In mode "1" a row also shows the
 * creation date and action icons: send is always shown, while edit and delete appear only for
 * entries whose isPass is "0". Other modes show the place and hide all actions. Delete posts a
 * signed request through ScalarApiClient. On success it does not touch the list but broadcasts a
 * refresh action, and whoever reloads can pass the new list to updateData.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.util.List;

import app.util.ApiRequests;
import util.DateUtils;
import app.util.JsonUtil;

import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Activity.EducationManage.OpenClass.OpenCourseApplicationAct;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.bean.OpenClass;

public class OpenClassAdapter extends BaseAdapter {
    Context context;
    List<OpenClass> openClasses;
    MyApplication app;
    /**
     * Only the exact value "1" turns on the action icons and the creation date. Any other value
     * gives read-only rows.
     */
    String mode;

    public OpenClassAdapter(Context context, List<OpenClass> openClasses, String mode) {
        this.context = context;
        this.openClasses = openClasses;
        this.mode = mode;
        // The cast requires the application class to be MyApplication, or construction throws
        // ClassCastException.
        app = (MyApplication) context.getApplicationContext();
    }

    @Override
    public int getCount() {
        return openClasses.size();
    }

    @Override
    public Object getItem(int position) {
        return openClasses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        OpenClassHolder holder;
        if (convertView == null) {
            holder = new OpenClassHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.open_class_item, null);
            holder.leftView = convertView.findViewById(R.id.left_view);
            holder.cycleImg = convertView.findViewById(R.id.first_cycle);
            holder.editImg = convertView.findViewById(R.id.edit_img);
            holder.sendImg = convertView.findViewById(R.id.send_img);
            holder.deleteImg = convertView.findViewById(R.id.delete_img);

            holder.timeText = convertView.findViewById(R.id.time);
            holder.titleText = convertView.findViewById(R.id.title);
            holder.statusText = convertView.findViewById(R.id.status);
            holder.summaryText = convertView.findViewById(R.id.remark);
            holder.teacherText = convertView.findViewById(R.id.teacher);
            holder.placeText = convertView.findViewById(R.id.place_text);
            convertView.setTag(holder);
        } else {
            holder = (OpenClassHolder) convertView.getTag();
        }


        // The first row gets a different marker shape and its left view hidden, while every later
        // row shows it. The visibility is set in both branches because rows are recycled.
        if (position == 0) {
            holder.cycleImg.setBackgroundResource(R.drawable.shape_step2);
            holder.leftView.setVisibility(View.INVISIBLE);
        } else {
            holder.cycleImg.setBackgroundResource(R.drawable.shape_step1);
            holder.leftView.setVisibility(View.VISIBLE);
        }

        holder.titleText.setText(openClasses.get(position).getTitle());
        try {
            // A begin_time longer than 10 characters is treated as a full date-time and formatted
            // by DateUtils. An entry for today uses the month-day-time form, and any other day
            // uses the full Chinese date-time. Both forms append the weekday and begin_time_text
            // in parentheses. Shorter values are shown as they are, with begin_time_text in
            // parentheses.
            if (openClasses.get(position).getBegin_time().length() > 10) {
                if (DateUtils.isToday(openClasses.get(position).getBegin_time())) {
                    holder.timeText.setText(DateUtils.formatMonthDayTime(openClasses.get(position).getBegin_time())+"("+DateUtils.getChineseWeekday(openClasses.get(position).getBegin_time())+openClasses.get(position).getBegin_time_text()+ ")");
                } else {
                    holder.timeText.setText(DateUtils.formatChineseDateTime(openClasses.get(position).getBegin_time())+"("+DateUtils.getChineseWeekday(openClasses.get(position).getBegin_time())+openClasses.get(position).getBegin_time_text()+ ")");
                }
            } else {
                holder.timeText.setText(openClasses.get(position).getBegin_time() + "(" + openClasses.get(position).getBegin_time_text() + ")");
            }
        } catch (ParseException e) {
            // A ParseException is only logged, so timeText is not set during this bind.
            e.printStackTrace();
        }

        holder.statusText.setText(openClasses.get(position).getStatus_text());
        // status_color must be a string Color.parseColor accepts, such as "#RRGGBB". This call is
        // outside the try block.
        holder.statusText.setTextColor(Color.parseColor(openClasses.get(position).getStatus_color()));
        holder.summaryText.setText(openClasses.get(position).getSummary());
        holder.teacherText.setText("开课人:" + openClasses.get(position).getTeacher_name());

        if (mode.equals("1")) {
            // Keeps only the first 10 characters of a longer creation timestamp, the date part. A
            // value of 10 characters or fewer is shown in full.
            if (openClasses.get(position).getCreate_time().length() > 10) {
                holder.placeText.setText(openClasses.get(position).getCreate_time().substring(0, 10));
            } else {
                holder.placeText.setText(openClasses.get(position).getCreate_time());
            }

            holder.sendImg.setVisibility(View.VISIBLE);
            holder.sendImg.setOnClickListener(v -> openCourseApplication(position, v));
            // Entries with isPass "0" show edit and delete, and their listeners are set only here.
            // For other entries both icons are hidden, so their listeners cannot fire.
            if (openClasses.get(position).getIsPass().equals("0")) {
                holder.editImg.setVisibility(View.VISIBLE);
                holder.deleteImg.setVisibility(View.VISIBLE);
                holder.editImg.setOnClickListener(v -> openCourseReview(position, v));
                holder.deleteImg.setOnClickListener(v -> deleteOpenClassAt(position, v));
            } else {
                holder.editImg.setVisibility(View.GONE);
                holder.deleteImg.setVisibility(View.GONE);
            }
        } else {
            // Outside mode "1" all three icons are hidden and the place name takes the place text.
            holder.editImg.setVisibility(View.GONE);
            holder.sendImg.setVisibility(View.GONE);
            holder.deleteImg.setVisibility(View.GONE);
            holder.placeText.setText(openClasses.get(position).getPlace_name());
        }

        return convertView;
    }


    /**
     * The list reference is replaced rather than copied, and the adapter then asks its views to
     * redraw from it.
     */
    public void updateData(List<OpenClass> classList) {
        this.openClasses = classList;
        notifyDataSetChanged();
    }

    // opens the application screen with tag "2"
    private void openCourseApplication(int position, View v) {
        Intent intent = new Intent(context, OpenCourseApplicationAct.class);
        intent.putExtra("tag", "2");
        intent.putExtra("openclass", openClasses.get(position));
        context.startActivity(intent);
    }

    // opens the application screen with tag "1"
    private void openCourseReview(int position, View v) {
        Intent intent = new Intent(context, OpenCourseApplicationAct.class);
        intent.putExtra("tag", "1");
        intent.putExtra("openclass", openClasses.get(position));
        context.startActivity(intent);
    }

    //删除
    private void deleteOpenClassAt(int position, View v) {
        OpenClass openClass = openClasses.get(position);
        deleteOpenClass(openClass);
    }

    private void deleteOpenClass(OpenClass openClass) {
        // Builds the command request and a condition holding the class id and the current user id.
        // The combined object is signed, and addCondition is called again to produce the body
        // string that is posted with the current date-time and the signature.
        JSONObject params = ApiRequests.buildCmdRequest("delete_open_class");
        JSONObject params1 = ApiRequests.buildJsonPairs("open_class_id", openClass.getOpen_class_id(), "user_id", app.getUserOrRedirect().getUserId());
        String result = ApiRequests.buildSignedBody(ApiRequests.addCondition(params, params1));

        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(params, params1).toString(), ApiRequests.currentDateTime(), result).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // Any failure to read the body as JSON, for example an empty response body, is
                    // caught below and shown as a toast.
                    String json = response.body();
                    JSONObject jsonObject = new JSONObject(json);
                    // A code of "0" means the delete succeeded. The adapter then sends the refresh
                    // broadcast and leaves reloading the list to its receiver. Any other code
                    // shows the server's msg.
                    if (JsonUtil.optString(jsonObject, "code").equals("0")) {
                        Intent refreshIntent = new Intent("com.abc.android.OPEN_CLASS_REFRESH");
                        context.sendBroadcast(refreshIntent);
                    } else {
                        Toast.makeText(context, JsonUtil.optString(jsonObject, "msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network or conversion failures are logged and their message is shown in a toast.
                t.printStackTrace();
                Toast.makeText(context, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    class OpenClassHolder {

        TextView timeText;
        TextView titleText;
        ImageView leftView;
        ImageView cycleImg;
        ImageView editImg;
        ImageView sendImg;
        ImageView deleteImg;
        TextView statusText;
        TextView summaryText;
        TextView teacherText;
        TextView placeText;
    }
}
