/*
 * Renders a list of status-log entries as a timeline of rows, styled by position and operator
 * type. getView picks the icon and text colour from the row index and operator type, hides parts
 * for special status or operator values, and splits each entry's time string into a date text and
 * a time text. Tapping a row's operator view opens a centred popup that shows the operator's
 * number and name. When that number is non-empty, the popup also offers message and call actions
 * through implicit intents or the PhoneCaller helper. The context passed in is used for inflation,
 * colours, starting activities and placing calls.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import util.DateUtils;
import app.util.PhoneCaller;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.StatusLog;

public class StatusLogAdapter extends BaseAdapter{
    Context context;
    /**
     * Held by reference; getCount and getView read it directly, so changes need
     * notifyDataSetChanged to appear.
     */
    List<StatusLog> statusLogs ;

    public StatusLogAdapter(Context context, List<StatusLog> statusLogs) {
        this.context = context;
        this.statusLogs = statusLogs;
    }

    @Override
    public int getCount() {
        return statusLogs.size();
    }

    @Override
    public Object getItem(int i) {
        return statusLogs.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        StatusLogViewHolder holder;
        View convertView;
        // Inflates the row and caches its eight child views only when no recycled view is offered;
        // otherwise it takes the holder back from the tag.
        if(view == null) {
            holder = new StatusLogViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_status,null);
            holder.iconView = (ImageView)convertView.findViewById(R.id.itemStatus_circleImageView);
            holder.markView = (ImageView)convertView.findViewById(R.id.itemStatus_iconView);
            holder.statusView = (TextView)convertView.findViewById(R.id.itemStatus_status);
            holder.typeView = (TextView)convertView.findViewById(R.id.itemStatus_type);
            holder.operatorView = (TextView)convertView.findViewById(R.id.itemStatus_operator);
            holder.dateView = (TextView)convertView.findViewById(R.id.itemStatus_date);
            holder.timeView = (TextView)convertView.findViewById(R.id.itemStatus_time);
            holder.descriptionView = (TextView)convertView.findViewById(R.id.itemStatus_description);
            convertView.setTag(holder);
        }else{
            convertView = view;
            holder = (StatusLogViewHolder)convertView.getTag();
        }
        // The first row gets a different background icon and hides the mark view. Every later row
        // restores visibility, because recycled rows may have been hidden as row 0.
        if ((i == 0)) {
            holder.iconView.setBackgroundResource(R.drawable.status_3);
            holder.markView.setVisibility(View.INVISIBLE);
            // Within each branch the colour depends only on operator type: "外派人" entries keep one
            // colour whatever their position, and the others use a highlight colour on row 0 and a
            // muted one below.
            if ((statusLogs.get(i).getOperator_type()).equals("外派人")){//是外派人
                holder.statusView.setTextColor(context.getResources().getColor(R.color.black_light2));
                holder.typeView.setTextColor(context.getResources().getColor(R.color.black_light2));
                holder.dateView.setTextColor(context.getResources().getColor(R.color.black_light2));
                holder.timeView.setTextColor(context.getResources().getColor(R.color.black_light2));
                holder.descriptionView.setTextColor(context.getResources().getColor(R.color.black_light2));
            }else {
                holder.statusView.setTextColor(context.getResources().getColor(R.color.blue_dark));
                holder.typeView.setTextColor(context.getResources().getColor(R.color.blue_dark));
                holder.dateView.setTextColor(context.getResources().getColor(R.color.blue_dark));
                holder.timeView.setTextColor(context.getResources().getColor(R.color.blue_dark));
                holder.descriptionView.setTextColor(context.getResources().getColor(R.color.blue_dark));
            }
        } else {
            holder.iconView.setBackgroundResource(R.drawable.status_2);
            holder.markView.setVisibility(View.VISIBLE);
            if ((statusLogs.get(i).getOperator_type()).equals("外派人")){//是外派人
                holder.statusView.setTextColor(context.getResources().getColor(R.color.black_light2));
                holder.typeView.setTextColor(context.getResources().getColor(R.color.black_light2));
                holder.dateView.setTextColor(context.getResources().getColor(R.color.black_light2));
                holder.timeView.setTextColor(context.getResources().getColor(R.color.black_light2));
                holder.descriptionView.setTextColor(context.getResources().getColor(R.color.black_light2));
            }else {
                holder.statusView.setTextColor(context.getResources().getColor(R.color.gray_light2));
                holder.typeView.setTextColor(context.getResources().getColor(R.color.gray_light2));
                holder.dateView.setTextColor(context.getResources().getColor(R.color.gray_light2));
                holder.timeView.setTextColor(context.getResources().getColor(R.color.gray_light2));
                holder.descriptionView.setTextColor(context.getResources().getColor(R.color.gray_light2));
            }
        }
        holder.statusView.setText(statusLogs.get(i).getStatus());
        // The status text is set first, then hidden (GONE, so it takes no space) for the "未受理"
        // status; the else branch restores it on recycled rows.
        if ((statusLogs.get(i).getStatus()).equals("未受理")){
            holder.statusView.setVisibility(View.GONE);
        }else {
            holder.statusView.setVisibility(View.VISIBLE);
        }
        // For the "系统" operator type, the operator view is made invisible so it cannot be tapped
        // and keeps its space. The type view shows only the type, not "type:operator".
        if ((statusLogs.get(i).getOperator_type()).equals("系统")){//是系统
            holder.operatorView.setVisibility(View.INVISIBLE);
            holder.typeView.setText(statusLogs.get(i).getOperator_type());
        }else {
            holder.operatorView.setVisibility(View.VISIBLE);
            holder.typeView.setText(statusLogs.get(i).getOperator_type()+":"+statusLogs.get(i).getOperator());
        }

        // DateUtils.isToday gets the first four characters of the time string, so that string must
        // be at least four characters long. Only the choice of date form below depends on its
        // result.
        if ((DateUtils.isToday(statusLogs.get(i).getTime().substring(0, 4)))) {
            // For a value shaped like yyyy-MM-dd HH:mm:ss, this drops the first five characters
            // and the last three, giving "MM-dd HH:mm". Splitting on the space then gives "MM-dd"
            // as the date and "HH:mm" as the time.
            String[] s = statusLogs.get(i).getTime().substring(5, statusLogs.get(i).getTime().length() - 3).split(" ");
            holder.dateView.setText(s[0]);
            // With no space in the trimmed value, the time text is cleared so a recycled row does
            // not show an old time.
            if (s.length<=1){
                holder.timeView.setText("");
            }else {
                holder.timeView.setText(s[1]);
            }
        } else {
            // The full-form branch keeps the leading part and drops only the last three
            // characters, so the same shape gives "yyyy-MM-dd" and "HH:mm".
            String[] s = statusLogs.get(i).getTime().substring(0, statusLogs.get(i).getTime().length() - 3).split(" ");
            holder.dateView.setText(s[0]);
            if (s.length<=1){
                holder.timeView.setText("");
            }else {
                holder.timeView.setText(s[1]);
            }
        }
        holder.descriptionView.setText(statusLogs.get(i).getDescription());
        // The listener is set again on every bind. This replaces the one from the row's earlier
        // position, so the captured index always matches the entry now shown.
        holder.operatorView.setOnClickListener(v -> showOperatorPopup(holder, i, v));

        return convertView;
    }

    /**
     * Builds a new popup on each call from the dialog layout, fills in the operator's number and
     * name, and shows it centred in the window of the anchor view.
     */
    private void showPopup(View anchorView, String operator_number ,String operator) {
        // 加载弹窗布局
        @SuppressLint("InflateParams")
        View popupView = LayoutInflater.from(context).inflate(R.layout.dialog_sendmessage, null);

        // 初始化控件
        ImageView imaSms = popupView.findViewById(R.id.sendmessage_imaSMS);
        ImageView imaCall = popupView.findViewById(R.id.sendmessage_imaCall);
        TextView teaNumber = popupView.findViewById(R.id.sendmessage_number);
        TextView teaName = popupView.findViewById(R.id.sendmessage_name);
        teaNumber.setText(operator_number);
        teaName.setText(operator);
        // An empty or null number gives the buttons their alternate images and no click listeners,
        // so tapping them does nothing.
        if (!TextUtils.isEmpty(operator_number)){
            imaSms.setImageResource(R.drawable.selector_list_call_bg);
            imaCall.setImageResource(R.drawable.selector_list_sms_bg);

            // 设置按钮点击事件
            imaCall.setOnClickListener(v -> sendSms(operator_number,v));

            imaSms.setOnClickListener(v -> callNumber(operator_number,v));
        }else {
            imaSms.setImageResource(R.drawable.selector_list_sms_bg2);
            imaCall.setImageResource(R.drawable.selector_list_call_bg2);
        }


        // 创建 PopupWindow
        int width = ViewGroup.LayoutParams.MATCH_PARENT; // 宽度填满
        int height = ViewGroup.LayoutParams.WRAP_CONTENT; // 高度自适应
        boolean focusable = true; // 可获取焦点
        // Focusable, full width and as tall as its content, so the popup receives key events while
        // shown.
        PopupWindow popupWindow = new PopupWindow(popupView, width, height, focusable);

        // 点击外部可关闭弹窗
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set together with outside-touchable so that a touch outside the
        // popup dismisses it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // 显示在居中
        popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);

        // 取消按钮点击事件
        View btnCancle = popupView.findViewById(R.id.sendmessage_btnCancel);
        // The cancel button closes only the popup created in this call, captured by the lambda.
        btnCancle.setOnClickListener(v -> dismissPopup(popupWindow,v));
    }

    /**
     * An ACTION_SENDTO intent with an "smsto:" URI opens a messaging app addressed to the number.
     */
    private void sendSms(String number, View view) {
        // 构建发送短信的 Uri
        Uri smsToUri = Uri.parse("smsto:" + number);
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);

        // 启动发送短信页面
        context.startActivity(intent);
    }

    /**
     * Placing the call, and anything it requires, is left to PhoneCaller.callPhone.
     */
    private void callNumber(String number, View view) {
        // 使用工具类拨打电话
        PhoneCaller.callPhone(context, number);
    }

    /**
     * Static because it only needs the popup it is given.
     */
    private static void dismissPopup(PopupWindow popupWindow, View view) {
        popupWindow.dismiss();
    }

    // 点击按钮显示弹窗
    private void showOperatorPopup(StatusLogViewHolder holder, int i, View view) {
        // The row's operator view is the anchor, and showAtLocation uses it to find the window.
        // The operator data comes from the entry at the index captured when the row was bound.
        View anchorView = holder.operatorView; // 使用 holder 中的 operatorView 作为锚点
        showPopup(anchorView,statusLogs.get(i).getOperator_number(),statusLogs.get(i).getOperator());
    }

    /**
     * Inner (non-static) holder kept in each row's tag, caching the views getView updates.
     */
    class StatusLogViewHolder{
        ImageView iconView,markView;
        TextView statusView,typeView,operatorView,dateView,timeView,descriptionView;
    }
}
