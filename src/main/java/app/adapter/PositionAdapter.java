/*
 * Lists positions, each row showing the job name, the people count, an appointment status and a
 * nested list of the students holding that position. The students come from a JSON array string on
 * each Position, parsed on every bind into new Position objects that also carry the parent's year,
 * term, job and class fields. These go to a StudentPositionAdapter built with the jobType given
 * here. Tapping a row opens AddPositionAct for that position.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.JsonUtil;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Activity.StudentManage.ClassLeaderManagement.AddPositionAct;
import xzd.xiaozhida.com.View.MyListView;
import xzd.xiaozhida.com.bean.Position;

public class PositionAdapter extends BaseAdapter {
    Context context;
    List<Position> positions;
    /**
     * Passed unchanged to each nested StudentPositionAdapter.
     */
    int jobType;

    /**
     * Package-private, so only code in app.adapter can create it.
     */
    PositionAdapter(Context context, List<Position> positions, int jobType) {
        this.context = context;
        this.positions = positions;
        this.jobType = jobType;
    }

    @Override
    public int getCount() {
        return positions.size();
    }

    @Override
    public Object getItem(int position) {
        return positions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"SetTextI18n", "InflateParams"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 班长任命
        PositionHolder holder;
        if (convertView == null) {
            holder = new PositionHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.communication_position_parent_item, null);
            holder.container = convertView.findViewById(R.id.position_item_container);
            holder.jobName = convertView.findViewById(R.id.title_item_tv);
            holder.peopleCount = convertView.findViewById(R.id.content_item_tv);
            holder.statusView = convertView.findViewById(R.id.success_item_tv);
            holder.studentList = convertView.findViewById(R.id.communication_position_parent_item_lv);
            convertView.setTag(holder);
        } else {
            holder = (PositionHolder) convertView.getTag();
        }
        holder.jobName.setText(positions.get(position).getJob_name());
        // The count is shown with the Chinese counter suffix "个", so "3" becomes "3个".
        holder.peopleCount.setText(positions.get(position).getPeoples() + "个");
        // A count of "0" or empty shows the red "not yet appointed" text; any other value shows
        // the green "already appointed" text.
        if (positions.get(position).getPeoples().equals("0") ||
                TextUtils.isEmpty(positions.get(position).getPeoples())) {
            holder.statusView.setText("尚未任命");
            holder.statusView.setTextColor(Color.parseColor("#FE0B0B"));
        } else {
            holder.statusView.setText("已经任命");
            holder.statusView.setTextColor(Color.parseColor("#A4D16B"));
        }
        // Rebuilt on each bind from the students JSON; if parsing throws, the stack trace is
        // printed and the list keeps whatever entries were parsed before the failure, possibly
        // none.
        List<Position> addedStudents = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(positions.get(position).getStudents());
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Position position1 = new Position();
                position1.setStudent_name(JsonUtil.optString(object, "student_name"));
                position1.setStudent_id(JsonUtil.optString(object, "student_id"));
                position1.setStatus(JsonUtil.optString(object, "status"));
                position1.setStu_job_id(JsonUtil.optString(object, "stu_job_id"));
                position1.setLeave_time(JsonUtil.optString(object, "leave_time"));
                // Year, term, job and class come from the parent position, because only the five
                // student fields above are read from each JSON object.
                position1.setSchool_year(positions.get(position).getSchool_year());
                position1.setSchool_term(positions.get(position).getSchool_term());
                position1.setJob_type_name(positions.get(position).getJob_type_name());
                position1.setJob_name(positions.get(position).getJob_name());
                position1.setClass_name(positions.get(position).getClass_name());
                addedStudents.add(position1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener is set on every bind so a recycled row opens the position it now shows.
        holder.container.setOnClickListener((v) -> openAddPosition(position, v));

        StudentPositionAdapter studentPositionAdapter = new StudentPositionAdapter(context, addedStudents, jobType);
        holder.studentList.setAdapter(studentPositionAdapter);

        return convertView;
    }

    private void openAddPosition(int position, View v) {
        Intent intent = new Intent(context, AddPositionAct.class);
        // The whole Position object is passed as the "person" extra.
        intent.putExtra("person", positions.get(position));
        context.startActivity(intent);
    }

    class PositionHolder {
        TextView jobName, peopleCount, statusView;
        MyListView studentList;
        LinearLayout container;
    }
}
