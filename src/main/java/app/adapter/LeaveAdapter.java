/*
 * Renders leave records as rows with seat and name, attendance status, reason with start and end
 * times, leave-school and return times, and row buttons. The contact button opens a call/SMS
 * dialog for the record. The action button asks for confirmation, then posts the Leave to the
 * handler as message 2 to cancel a leave that has not started, or message 3 to end it. The revoke
 * text opens ModifyAct with the Leave.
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

import app.dialog.CallSmsDialog;
import app.dialog.ChoiceDialog;
import xzd.xiaozhida.com.Activity.StudentManage.AskLeaveManagement.ModifyAct;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Leave;

/**
 * 请假管理适配器
 */
public class LeaveAdapter extends BaseAdapter {
    List<Leave> leaves;
    Context context;
    /**
     * Receives the messages built in onActionClick; what names the operation and obj is the Leave
     * from the list.
     */
    Handler handler;

    /**
     * Package-private, so it can be constructed only from within app.adapter.
     */
    LeaveAdapter(Context context, List<Leave> leaves, Handler handler) {
        this.context = context;
        this.leaves = leaves;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return leaves.size();
    }

    @Override
    public Object getItem(int i) {
        return leaves.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        LeaveViewHolder holder = null;

        // New row: inflate leave_item and cache its nine views in a holder. Recycled row: reuse
        // the cached holder.
        if (view == null) {
            holder = new LeaveViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.leave_item, null);
            holder.seatAndName = view.findViewById(R.id.seat_and_name);
            holder.statusText = view.findViewById(R.id.status_text);
            holder.revokeView = view.findViewById(R.id.revoke_text);
            holder.remarkButton = view.findViewById(R.id.remark_button);
            holder.actionButton = view.findViewById(R.id.action_button);
            holder.stateText = view.findViewById(R.id.state_text);
            holder.leaveDateText = view.findViewById(R.id.leave_date_text);
            holder.cancelDateText = view.findViewById(R.id.cancel_date_text);
            holder.officeText = view.findViewById(R.id.office_text);
            view.setTag(holder);
        } else {
            holder = (LeaveViewHolder) view.getTag();
        }
        if (leaves.get(i).getActive_flag().equals("1")) {
            // Active records (flag "1") show the contact and action buttons and hide the office
            // text; any other flag does the reverse. INVISIBLE keeps the hidden views' space, so
            // the row layout is the same either way.
            holder.remarkButton.setVisibility(View.VISIBLE);
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.officeText.setVisibility(View.INVISIBLE);
        } else {
            holder.remarkButton.setVisibility(View.INVISIBLE);
            holder.actionButton.setVisibility(View.INVISIBLE);
            holder.officeText.setVisibility(View.VISIBLE);
        }

        //学生姓名
        holder.seatAndName.setText(leaves.get(i).getSeat_no() + leaves.get(i).getStudent_name());
        //请假考勤状态
        if (TextUtils.isEmpty(leaves.get(i).getAttendance_status())) {
            // An empty or null status shows nothing; any other status is wrapped in parentheses.
            holder.statusText.setText("");
        } else {
            holder.statusText.setText("(" + leaves.get(i).getAttendance_status() + ")");
        }
        if ("请假逾期".equals(leaves.get(i).getAttendance_status()) || "逾期销假".equals(leaves.get(i).getAttendance_status())) {
            // The two overdue statuses, "请假逾期" and "逾期销假", are shown in red and every other
            // status, empty included, in orange. Both branches set a colour, so a recycled row
            // never keeps the previous row's colour.
            holder.statusText.setTextColor(Color.parseColor("#FF0000"));
        } else {
            holder.statusText.setTextColor(Color.parseColor("#F7963F"));
        }

        //未开始的请假可取消，其余可销假
        if ("未开始".equals(leaves.get(i).getAttendance_status())) {
            // Status "未开始" makes the action button cancel the request and shows the revoke link.
            // Any other status labels the button for ending the leave and removes the link with
            // GONE. onActionClick repeats the same status test, so label and behaviour stay in
            // step.
            holder.actionButton.setText("取消");
            holder.revokeView.setVisibility(View.VISIBLE);
        } else {
            holder.actionButton.setText("销假");
            holder.revokeView.setVisibility(View.GONE);
        }

        //请假事由和开始结束时间
        holder.stateText.setText(leaves.get(i).getAttendance_state() + "  " + formatDate(leaves.get(i).getBegin_date()) + "-" + formatDate(leaves.get(i).getEnd_date()));

        //确认离校时间
        holder.leaveDateText.setText("离校 " + (TextUtils.isEmpty(leaves.get(i).getConfirm_leave_date()) ? "暂无记录 " : formatDate(leaves.get(i).getConfirm_leave_date())));
        //销假时间
        holder.cancelDateText.setText("销假 " + (!TextUtils.isEmpty(leaves.get(i).getCancle_date()) ? formatDate(leaves.get(i).getCancle_date()) : "暂无记录 "));
        //机构名称
        holder.officeText.setText("(" + leaves.get(i).getOffice_name() + " " + leaves.get(i).getReal_name() + ")");

        // Rebound on every call so a recycled row acts on its current position i.
        holder.remarkButton.setOnClickListener(view1 -> showContactDialog(i, view1));
        holder.actionButton.setOnClickListener(view12 -> onActionClick(i, view12));
        holder.revokeView.setOnClickListener(view13 -> openModifyPage(i, view13));
        return view;
    }

    class LeaveViewHolder {
        TextView statusText, seatAndName, stateText, officeText, leaveDateText, cancelDateText, actionButton, remarkButton, revokeView;
    }

    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" string into "MM月dd日HH:mm", dropping year and seconds. Parsing
     * with a ParsePosition does not throw on bad input but returns null. Formatting that null
     * throws, which is caught, so unparseable text is returned unchanged. A null argument also
     * ends in the catch and returns null, and any text after the seconds is ignored by the parse.
     */
    @SuppressLint("SimpleDateFormat")
    private static String formatDate(String date) {
        Date date2;
        try {
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            date2 = sdf2.parse(date, new ParsePosition(0));
            SimpleDateFormat sdf3 = new SimpleDateFormat("MM月dd日HH:mm");
            date = sdf3.format(date2);
            return date;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 联系拨打弹出框
     */
    private void showContactDialog(int i, View v) {
        // The dialog gets the record's mobile number and student name.
        final CallSmsDialog callSmsDialog = new CallSmsDialog(context, leaves.get(i).getMobile_number(), leaves.get(i).getStudent_name());
        callSmsDialog.show();
    }

    /**
     * 取消请假或销假
     */
    private void onActionClick(int i, View v) {
        //取消
        ChoiceDialog choiceDialog;
        // Uses the same status test as getView to decide which operation is being confirmed.
        if ("未开始".equals(leaves.get(i).getAttendance_status())) {
            choiceDialog = new ChoiceDialog(context, "取消请假", "是否取消此学生的请假申请?", "取消", "确定");
            choiceDialog.show();
            choiceDialog.setChoiceListener(finalChoiceDialog -> {
                // Any choice value other than "0" confirms; the dialog is dismissed in both cases.
                // Message 2 carries the Leave to cancel.
                if (!finalChoiceDialog.equals("0")) {
                    // 取消请假
                    Message message = new Message();
                    message.what = 2;
                    message.obj = leaves.get(i);
                    handler.sendMessage(message);
                }
                choiceDialog.dismiss();
            });
        } else {
            //销假
            choiceDialog = new ChoiceDialog(context, "销假", "是否对本条请假记录进行销假?", "取消", "确定");
            choiceDialog.show();
            choiceDialog.setChoiceListener(finalChoiceDialog -> {
                if (!finalChoiceDialog.equals("0")) {
                    // 销假
                    Message message = new Message();
                    // Message 3 carries the same Leave object held in the list, to be ended.
                    message.what = 3;
                    message.obj = leaves.get(i);
                    handler.sendMessage(message);
                }
                choiceDialog.dismiss();
            });
        }
    }

    /**
     * 打开修改页面
     */
    private void openModifyPage(int i, View v) {
        Intent intentModify = new Intent(context, ModifyAct.class);
        // Putting an object extra requires Leave to be Serializable or Parcelable; the receiving
        // page must read it under the key "leave".
        intentModify.putExtra("leave", leaves.get(i));
        context.startActivity(intentModify);
    }
}
