/*
 * Lists leave records, one row each. A row shows the attendance state with the begin and end times
 * and the status in parentheses. It also shows the recorded leaving and cancellation times, or a
 * fixed placeholder when none is stored, and the office and person name. Every time value passes
 * through formatDate, which shortens a full timestamp to month, day and time and returns anything
 * it cannot parse unchanged.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Leave;

public class EndedLeaveAdapter extends BaseAdapter {
    Context context;
    List<Leave> leaves;

    public EndedLeaveAdapter(Context context, List<Leave> leaves) {
        this.context = context;
        this.leaves = leaves;
    }

    @Override
    public int getCount() {
        return leaves.size();
    }

    @Override
    public Object getItem(int position) {
        return leaves.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LeaveViewHolder holder;
        if (convertView == null) {
            holder = new LeaveViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.apply_four, null);
            holder.summaryText = (TextView)convertView.findViewById(R.id.apply);
            holder.statusText = (TextView)convertView.findViewById(R.id.status);
            holder.confirmText = (TextView)convertView.findViewById(R.id.result);
            holder.cancelText = (TextView)convertView.findViewById(R.id.discuss);
            holder.officeText = (TextView)convertView.findViewById(R.id.textView);
            convertView.setTag(holder);
        } else
            holder = (LeaveViewHolder) convertView.getTag();

        holder.summaryText.setText(leaves.get(position).getAttendance_state()+" "+formatDate(leaves.get(position).getBegin_date())+"-"+formatDate(leaves.get(position).getEnd_date()));
        // A null or empty status shows nothing rather than empty parentheses.
        holder.statusText.setText(TextUtils.isEmpty(leaves.get(position).getAttendance_status()) ? "" : "("+leaves.get(position).getAttendance_status()+")");
        // Like the line above, this tolerates a null status. Only
        // the two overdue statuses turn red.
        if("请假逾期".equals(leaves.get(position).getAttendance_status())||"逾期销假".equals(leaves.get(position).getAttendance_status()))
            holder.statusText.setTextColor(Color.parseColor("#FF0000"));
        else
            holder.statusText.setTextColor(Color.parseColor("#F7963F"));
        // The emptiness check is on the raw field: a null or empty confirm date shows the
        // placeholder, while a non-empty but unparseable one is shown as stored. The cancel date
        // on the next line follows the same rule.
        holder.confirmText.setText("离校 "+(TextUtils.isEmpty(leaves.get(position).getConfirm_leave_date()) ? "暂无记录 " : formatDate(leaves.get(position).getConfirm_leave_date())));
        holder.cancelText.setText("销假 "+(!TextUtils.isEmpty(leaves.get(position).getCancle_date()) ? formatDate(leaves.get(position).getCancle_date()) : "暂无记录 "));
        holder.officeText.setText("("+leaves.get(position).getOffice_name()+" "+leaves.get(position).getReal_name()+")");

        return convertView;
    }

    /**
     * Parses with yyyy-MM-dd HH:mm:ss and reformats as MM月dd日HH:mm, so a value whose month is 05,
     * day 04 and time 08:30:00 becomes 05月04日08:30. On bad input the ParsePosition overload of
     * parse returns null instead of throwing. Formatting that null throws, the catch prints it,
     * and mDate still holds the input, which is what the caller gets.
     */
    private static String formatDate(String date){
        String mDate = date;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date_date = sdf.parse(date,new ParsePosition(0));
            SimpleDateFormat decf = new SimpleDateFormat("MM月dd日HH:mm");
            mDate = decf.format(date_date);
        }catch (Exception e){
            e.printStackTrace();
        }
        return mDate;
    }
    class LeaveViewHolder {
        TextView summaryText, statusText, confirmText, cancelText,officeText;
    }
}
