/*
 * Shows one row per AttendanceDetails entry in a list. getView inflates item_list_attendance only
 * when no recycled row is offered, keeps the row's eight TextViews in an AttendanceHolder stored
 * as the view tag, and then fills them from the entry's getters. One int, displayMode, is set in
 * the constructor or through setDisplayMode and decides which one of the eight columns is drawn
 * orange while the other seven stay black. The list is held by reference, so a caller that changes
 * its contents must notify the adapter before the rows redraw.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.R;

import xzd.xiaozhida.com.bean.AttendanceDetails;

/**
 * @ClassName AttendanceDetailsAdapter
 * @Description 考勤明细
 */
public class AttendanceDetailsAdapter extends BaseAdapter {

    /**
     * Used only inside getView, to get the layout inflater and to resolve the orange and black
     * color resources.
     */
    Context context;
    /**
     * Backing list, held by reference and not copied. Its size is the row count, and positions
     * index it directly, so it must not be null.
     */
    private List<AttendanceDetails> attendanceList;
    /**
     * Highlight selector. Values 0 through 7 each pick one column, in the order name, rule name,
     * normal, leave, late, early leave, absent, missed sign-out. Any other value matches no case,
     * and the text colors stay as the recycled view last had them.
     */
    private int displayMode;

    /**
     * Stores the arguments and does nothing else. The initial displayMode first takes effect when
     * the list calls getView.
     */
    public AttendanceDetailsAdapter(Context context, List<AttendanceDetails> attendanceList, int displayMode) {
        this.context = context;
        this.attendanceList = attendanceList;
        this.displayMode = displayMode;
    }

    /**
     * Assigning the field alone would not repaint rows already on screen. notifyDataSetChanged
     * makes the list call getView again, so the switch colors the newly chosen column.
     */
    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The row count follows the list's current size on every call, so items added or removed
        // show up after the next notify.
        return this.attendanceList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.attendanceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id belongs to a slot and not to an entry, and it shifts
        // when the list is reordered.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder rides on the view tag, so a recycled row skips the eight findViewById lookups
        // and goes straight to binding.
        AttendanceHolder holder;
        if (convertView == null) {
            holder = new AttendanceHolder();
            // The row is inflated with a null parent, so the list does not apply the layout params
            // of the item's root; the InflateParams lint warning is suppressed for this reason.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_list_attendance, null);
            holder.nameView = convertView.findViewById(R.id.name_text);
            holder.ruleNameView = convertView.findViewById(R.id.rule_text);
            holder.normalCountView = convertView.findViewById(R.id.normal_count);
            holder.leaveCountView = convertView.findViewById(R.id.leave_count);
            holder.lateCountView = convertView.findViewById(R.id.late_count);
            holder.earlyLeaveCountView = convertView.findViewById(R.id.early_leave_count);
            holder.absentCountView = convertView.findViewById(R.id.absent_count);
            holder.missedSignOutCountView = convertView.findViewById(R.id.missed_sign_out_count);
            // The else branch casts this tag back. Every convertView the list hands in was created
            // here, so the cast holds.
            convertView.setTag(holder);
        } else holder = (AttendanceHolder) convertView.getTag();

        // All eight texts are written on each call because a recycled row still shows the previous
        // entry's values. Each line calls attendanceList.get(position) again, so all eight read
        // the same entry.
        holder.nameView.setText(this.attendanceList.get(position).getReal_name());
        holder.ruleNameView.setText(this.attendanceList.get(position).getRule_name());
        holder.normalCountView.setText(this.attendanceList.get(position).getZhengchang());
        holder.leaveCountView.setText(this.attendanceList.get(position).getQingjia());
        holder.lateCountView.setText(this.attendanceList.get(position).getChidao());
        holder.earlyLeaveCountView.setText(this.attendanceList.get(position).getZaotui());
        holder.absentCountView.setText(this.attendanceList.get(position).getWeiqiandao());
        holder.missedSignOutCountView.setText(this.attendanceList.get(position).getWeiqiantui());

        // Each case sets all eight colors, not only the orange one, because a recycled row may
        // still carry orange from another row or an earlier mode. Example: with displayMode 4,
        // lateCountView, filled from getChidao, turns orange and the other seven turn black.
        switch (displayMode) {
            // Mode 0: only the name column is orange.
            case 0:
                holder.nameView.setTextColor(context.getResources().getColor(R.color.orange));
                holder.ruleNameView.setTextColor(context.getResources().getColor(R.color.black));
                holder.normalCountView.setTextColor(context.getResources().getColor(R.color.black));
                holder.leaveCountView.setTextColor(context.getResources().getColor(R.color.black));
                holder.lateCountView.setTextColor(context.getResources().getColor(R.color.black));
                holder.earlyLeaveCountView.setTextColor(context.getResources().getColor(R.color.black));
                holder.absentCountView.setTextColor(context.getResources().getColor(R.color.black));
                holder.missedSignOutCountView.setTextColor(context.getResources().getColor(R.color.black));
                break;
            // Mode 1: only the rule name is orange.
            case 1:
                holder.nameView.setTextColor(context.getResources().getColor(R.color.black));
                holder.ruleNameView.setTextColor(context.getResources().getColor(R.color.orange));
                holder.normalCountView.setTextColor(context.getResources().getColor(R.color.black));
                holder.leaveCountView.setTextColor(context.getResources().getColor(R.color.black));
                holder.lateCountView.setTextColor(context.getResources().getColor(R.color.black));
                holder.earlyLeaveCountView.setTextColor(context.getResources().getColor(R.color.black));
                holder.absentCountView.setTextColor(context.getResources().getColor(R.color.black));
                holder.missedSignOutCountView.setTextColor(context.getResources().getColor(R.color.black));
                break;
            // Mode 2: only the normal count, from getZhengchang, is orange.
            case 2:
                holder.nameView.setTextColor(context.getResources().getColor(R.color.black));
                holder.ruleNameView.setTextColor(context.getResources().getColor(R.color.black));
                holder.normalCountView.setTextColor(context.getResources().getColor(R.color.orange));
                holder.leaveCountView.setTextColor(context.getResources().getColor(R.color.black));
                holder.lateCountView.setTextColor(context.getResources().getColor(R.color.black));
                holder.earlyLeaveCountView.setTextColor(context.getResources().getColor(R.color.black));
                holder.absentCountView.setTextColor(context.getResources().getColor(R.color.black));
                holder.missedSignOutCountView.setTextColor(context.getResources().getColor(R.color.black));
                break;
            // Mode 3: only the leave count, from getQingjia, is orange.
            case 3:
                holder.nameView.setTextColor(context.getResources().getColor(R.color.black));
                holder.ruleNameView.setTextColor(context.getResources().getColor(R.color.black));
                holder.normalCountView.setTextColor(context.getResources().getColor(R.color.black));
                holder.leaveCountView.setTextColor(context.getResources().getColor(R.color.orange));
                holder.lateCountView.setTextColor(context.getResources().getColor(R.color.black));
                holder.earlyLeaveCountView.setTextColor(context.getResources().getColor(R.color.black));
                holder.absentCountView.setTextColor(context.getResources().getColor(R.color.black));
                holder.missedSignOutCountView.setTextColor(context.getResources().getColor(R.color.black));
                break;
            // Mode 4: only the late count is orange.
            case 4:
                holder.nameView.setTextColor(context.getResources().getColor(R.color.black));
                holder.ruleNameView.setTextColor(context.getResources().getColor(R.color.black));
                holder.normalCountView.setTextColor(context.getResources().getColor(R.color.black));
                holder.leaveCountView.setTextColor(context.getResources().getColor(R.color.black));
                holder.lateCountView.setTextColor(context.getResources().getColor(R.color.orange));
                holder.earlyLeaveCountView.setTextColor(context.getResources().getColor(R.color.black));
                holder.absentCountView.setTextColor(context.getResources().getColor(R.color.black));
                holder.missedSignOutCountView.setTextColor(context.getResources().getColor(R.color.black));
                break;
            // Mode 5: only the early leave count, from getZaotui, is orange.
            case 5:
                holder.nameView.setTextColor(context.getResources().getColor(R.color.black));
                holder.ruleNameView.setTextColor(context.getResources().getColor(R.color.black));
                holder.normalCountView.setTextColor(context.getResources().getColor(R.color.black));
                holder.leaveCountView.setTextColor(context.getResources().getColor(R.color.black));
                holder.lateCountView.setTextColor(context.getResources().getColor(R.color.black));
                holder.earlyLeaveCountView.setTextColor(context.getResources().getColor(R.color.orange));
                holder.absentCountView.setTextColor(context.getResources().getColor(R.color.black));
                holder.missedSignOutCountView.setTextColor(context.getResources().getColor(R.color.black));
                break;
            // Mode 6: only the absent count, from getWeiqiandao, is orange.
            case 6:
                holder.nameView.setTextColor(context.getResources().getColor(R.color.black));
                holder.ruleNameView.setTextColor(context.getResources().getColor(R.color.black));
                holder.normalCountView.setTextColor(context.getResources().getColor(R.color.black));
                holder.leaveCountView.setTextColor(context.getResources().getColor(R.color.black));
                holder.lateCountView.setTextColor(context.getResources().getColor(R.color.black));
                holder.earlyLeaveCountView.setTextColor(context.getResources().getColor(R.color.black));
                holder.absentCountView.setTextColor(context.getResources().getColor(R.color.orange));
                holder.missedSignOutCountView.setTextColor(context.getResources().getColor(R.color.black));
                break;
            // Mode 7: only the missed sign-out count, from getWeiqiantui, is orange.
            case 7:
                holder.nameView.setTextColor(context.getResources().getColor(R.color.black));
                holder.ruleNameView.setTextColor(context.getResources().getColor(R.color.black));
                holder.normalCountView.setTextColor(context.getResources().getColor(R.color.black));
                holder.leaveCountView.setTextColor(context.getResources().getColor(R.color.black));
                holder.lateCountView.setTextColor(context.getResources().getColor(R.color.black));
                holder.earlyLeaveCountView.setTextColor(context.getResources().getColor(R.color.black));
                holder.absentCountView.setTextColor(context.getResources().getColor(R.color.black));
                holder.missedSignOutCountView.setTextColor(context.getResources().getColor(R.color.orange));
                break;
        }

        // The returned view is either the recycled one or the newly inflated one, and both carry
        // the holder tag.
        return convertView;
    }

    /**
     * Non-static inner class, so each holder also keeps a reference to the adapter that created
     * it.
     */
    class AttendanceHolder {
        TextView nameView, ruleNameView, normalCountView, leaveCountView, lateCountView, earlyLeaveCountView, absentCountView, missedSignOutCountView;
    }

}
