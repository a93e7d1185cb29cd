/*
 * Binds a list of Leave records to rows that show the leave type and date range, a colored status,
 * and the leave and cancel dates. It turns row button taps into Handler messages for the owning
 * screen. The action button picks its dialog by status: a not-started leave ("未开始") offers
 * cancelling the application and sends message 6, and any other status offers ending the leave and
 * sends message 7, each carrying the tapped Leave. Only not-started rows show the second button,
 * which opens ModifyAct with the Leave as the "leave" extra. The adapter reads the list it is
 * given and never changes it.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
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

import app.dialog.ChoiceDialog;
import xzd.xiaozhida.com.Activity.StudentManage.AskLeaveManagement.ModifyAct;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Leave;

public class ActiveLeaveAdapter extends BaseAdapter {

    /**
     * Held by reference, and getCount and every bind read it live, so changes to it show only
     * after notifyDataSetChanged.
     */
    List<Leave> leaves;

    /**
     * Receives message 6 (cancel the application) and message 7 (end the leave), each with the
     * tapped Leave as obj.
     */
    Handler handler;

    Context context;

    public ActiveLeaveAdapter(Context context, List<Leave> leaves, Handler handler) {
        this.context = context;
        this.leaves = leaves;
        this.handler = handler;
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
    public View getView(final int position, View v, ViewGroup parent) {

        ViewHolder viewHolder;

        if (v == null) {
            viewHolder = new ViewHolder();

            // Inflated with no parent, so the root's XML layout params are not applied; the lint
            // warning for this is suppressed above.
            v = LayoutInflater.from(context).inflate(R.layout.leauve_item, null);

            viewHolder.titleView = (TextView) v.findViewById(R.id.leave_title);
            viewHolder.statusView = (TextView) v.findViewById(R.id.leave_type);
            viewHolder.actionButton = (TextView) v.findViewById(R.id.receive_leave);
            viewHolder.confirmDateView = (TextView) v.findViewById(R.id.leave_date);
            viewHolder.cancelDateView = (TextView) v.findViewById(R.id.cancle_leave_date);
            viewHolder.cancelButton = (TextView) v.findViewById(R.id.leave_edit);

            // The holder rides on the row view so a recycled row skips the findViewById lookups.
            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }

        // The title is the attendance state followed by the begin and end dates, each shortened by
        // formatDate.
        viewHolder.titleView.setText(leaves.get(position).getAttendance_state() + " " + formatDate(leaves.get(position).getBegin_date()) + "-" + formatDate(leaves.get(position).getEnd_date()));

        // An empty or null status shows nothing; otherwise it is wrapped in parentheses.
        viewHolder.statusView.setText(TextUtils.isEmpty(leaves.get(position).getAttendance_status()) ? "" : "(" + leaves.get(position).getAttendance_status() + ")");

        // Like the isEmpty check above, this tolerates a null status.
        if ("请假逾期".equals(leaves.get(position).getAttendance_status())) {
            // Overdue is drawn red; every other status, including none, gets the orange color.
            viewHolder.statusView.setTextColor(Color.parseColor("#FF0000"));
        } else {
            viewHolder.statusView.setTextColor(Color.parseColor("#F7963F"));
        }

        // Both branches set the text and the visibility, because a recycled row may still hold the
        // other state.
        if ("未开始".equals(leaves.get(position).getAttendance_status())) {
            viewHolder.actionButton.setText("取消");
            viewHolder.cancelButton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.actionButton.setText("销假");
            viewHolder.cancelButton.setVisibility(View.GONE);
        }

        // Missing dates show the "no record" placeholder instead of going through formatDate.
        viewHolder.confirmDateView.setText("离校 " + (TextUtils.isEmpty(leaves.get(position).getConfirm_leave_date()) ? "暂无记录 " : formatDate(leaves.get(position).getConfirm_leave_date())));

        viewHolder.cancelDateView.setText("销假 " + (TextUtils.isEmpty(leaves.get(position).getCancle_date()) ? "暂无记录 " : formatDate(leaves.get(position).getCancle_date())));

        // Listeners are replaced on every bind so a recycled row acts on its current position, not
        // the one it was first built for.
        viewHolder.actionButton.setOnClickListener(v1 -> {
            onLeaveActionClick(position, v1);
        });

        viewHolder.cancelButton.setOnClickListener(v1 -> {
            openModifyLeave(position, v1);
        });

        return v;
    }

    /**
     * Reformats "yyyy-MM-dd HH:mm:ss" text as month, day, hour and minute, dropping the year and
     * seconds. parse with a ParsePosition returns null instead of throwing on bad text; format
     * then throws on that null, and the catch falls through to return the input unchanged. A null
     * input takes the same path.
     */
    private static String formatDate(String date) {
        String format = "MM月dd日HH:mm";

        try {
            Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date, new ParsePosition(0));
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            return sdf.format(d);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    private void openModifyLeave(int position, View v) {
        Intent intent = new Intent(context, ModifyAct.class);
        intent.putExtra("leave", leaves.get(position));
        context.startActivity(intent);
    }

    private void onLeaveActionClick(final int position, View v) {
        ChoiceDialog dialog;

        // Uses the same status test that getView uses for the button text, so the label and the
        // dialog always agree.
        if ("未开始".equals(leaves.get(position).getAttendance_status())) {
            dialog = new ChoiceDialog(context, "取消请假", "是否取消此学生的请假申请?", "取消", "确定");

            dialog.show();

            // Any choice other than "0" sends message 6 with the Leave; the dialog is dismissed in
            // every case.
            dialog.setChoiceListener((s -> handleCancelResult(dialog, position, s)));

        } else {
            dialog = new ChoiceDialog(context, "销假", "是否对本条请假记录进行销假?", "取消", "确定");

            dialog.show();

            dialog.setChoiceListener(new ChoiceDialog.OnChoiceListener() {
                @Override
                public void onChoice(String s) {
                    // Same rule as handleCancelResult, but it sends message 7.
                    if (!s.equals("0")) {
                        Message message;
                        message = new Message();
                        message.what = 7;
                        message.obj = leaves.get(position);

                        handler.sendMessage(message);
                    }

                    dialog.dismiss();
                }
            });
        }

    }

    /**
     * Used only by the cancel path; s is the choice string that ChoiceDialog reports.
     */
    private void handleCancelResult(ChoiceDialog dialog, final int position, String s) {
        if (!s.equals("0")) {
            Message message;
            message = new Message();
            message.what = 6;
            message.obj = leaves.get(position);

            handler.sendMessage(message);
        }

        dialog.dismiss();
    }

    class ViewHolder {
        TextView titleView;
        TextView statusView;
        TextView actionButton;
        TextView confirmDateView;
        TextView cancelDateView;
        TextView cancelButton;
    }
}
