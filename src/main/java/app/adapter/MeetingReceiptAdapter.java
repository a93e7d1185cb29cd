/*
 * Lists reply or sign-in entries, each stored as a map of strings, with a phone icon on every row.
 * Tapping the icon opens a centred popup for that row's teacher that offers SMS and call actions.
 * When type is "0", each row shows the teacher name and the reply. Any other type shows the
 * teacher name with a time cut from the sign-in date. The popup actions start an ACTION_SENDTO
 * intent with an smsto URI, or call PhoneCaller.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import app.util.PhoneCaller;

import xzd.xiaozhida.com.R;

public class MeetingReceiptAdapter extends BaseAdapter {
    Context context;
    /**
     * Keys read from each map are teacher_name, repmsg, sign_in_date and mobile_number.
     */
    List<HashMap<String, String>> items;
    String type;

    MeetingReceiptAdapter(Context context, List<HashMap<String, String>> items, String type) {
        this.context = context;
        this.items = items;
        this.type = type;
    }

    /**
     * Builds and shows a new popup on each call. When phoneNumber is null or empty, the call and
     * SMS icons switch to their disabled drawables and get no click listeners, so tapping them
     * does nothing.
     */
    private void showContactPopup(View anchorView, String phoneNumber, String studentName) {
        View popupView = LayoutInflater.from(context).inflate(R.layout.popup_phone_sms, null);

        // 获取控件
        ImageView iv_sms = popupView.findViewById(R.id.iv_sms);
        ImageView iv_call = popupView.findViewById(R.id.iv_call);
        TextView tv_student_name = popupView.findViewById(R.id.tv_student_name);
        TextView tv_phone_number = popupView.findViewById(R.id.tv_phone_number);

        tv_student_name.setText(studentName);
        tv_phone_number.setText(phoneNumber);
        if (!TextUtils.isEmpty(phoneNumber)) {
            iv_call.setImageResource(R.drawable.fork_call);
            iv_sms.setImageResource(R.drawable.fork_sms);
            iv_sms.setOnClickListener(v -> sendSms(phoneNumber, v));
            iv_call.setOnClickListener(v -> callNumber(phoneNumber, v));
        } else {
            iv_call.setImageResource(R.drawable.fork_call_disable);
            iv_sms.setImageResource(R.drawable.fork_sms_disable);
        }
        // 创建PopupWindow
        PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Outside-touchable together with a background drawable lets a touch outside the popup
        // dismiss it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The anchor view only supplies the window to attach to. The popup is centred in that
        // window with no offset.
        popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);

        // The close icon is wired after showAtLocation. It dismisses this popup instance through
        // dismissWindow.
        View closeIcon = popupView.findViewById(R.id.iv_cancel);
        closeIcon.setOnClickListener(v -> dismissWindow(popupWindow, v));
    }

    private void sendSms(String phoneNumber, View view) {
        // The smsto scheme with ACTION_SENDTO opens a messaging app with the number filled in as
        // recipient.
        Uri smsUri = Uri.parse("smsto:" + phoneNumber);
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
        context.startActivity(smsIntent);
    }

    private void callNumber(String phoneNumber, View view) {
        PhoneCaller.callPhone(context, phoneNumber);
    }

    private static void dismissWindow(PopupWindow popupWindow, View view) {
        popupWindow.dismiss();
    }

    /**
     * The number and the teacher name are read from the row's map when the click happens, and the
     * popup is anchored on the row's phone icon.
     */
    private void onPhoneClick(int position, MessageViewHolder viewHolder, View view) {
        TextUtils.isEmpty(items.get(position).get("mobile_number"));
        showContactPopup(viewHolder.phoneIcon, items.get(position).get("mobile_number"), items.get(position).get("teacher_name"));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    @TargetApi(19)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new MessageViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.new_message_item3, null);
            viewHolder.titleText = convertView.findViewById(R.id.title_text);
            viewHolder.sideText = convertView.findViewById(R.id.signInDate);
            viewHolder.phoneIcon = convertView.findViewById(R.id.phone_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MessageViewHolder) convertView.getTag();
        }

        // 根据type设置显示内容
        if (this.type.equals("0")) {
            viewHolder.sideText.setVisibility(View.GONE);
            viewHolder.titleText.setText(items.get(position).get("teacher_name") + ":" + items.get(position).get("repmsg"));
        } else {
            viewHolder.sideText.setVisibility(View.VISIBLE);
            viewHolder.titleText.setVisibility(View.GONE);
            // Takes the text from index 11 up to three characters before the end. A 19-character
            // value in yyyy-MM-dd HH:mm:ss form with time 08:30:15 yields 08:30. A missing key
            // fails requireNonNull, and a value shorter than 14 characters throws
            // StringIndexOutOfBoundsException.
            String signInDate = Objects.requireNonNull(items.get(position).get("sign_in_date")).substring(11, Objects.requireNonNull(items.get(position).get("sign_in_date")).length() - 3);
            viewHolder.sideText.setText(items.get(position).get("teacher_name") + "(" + signInDate + ")");
        }

        // 电话图标点击事件
        MessageViewHolder finalViewHolder = viewHolder;
        viewHolder.phoneIcon.setOnClickListener(v -> onPhoneClick(position, finalViewHolder, v));

        return convertView;
    }

    /**
     * Caches the phone icon and the two text views of one row.
     */
    class MessageViewHolder {
        ImageView phoneIcon;
        TextView titleText;
        TextView sideText;
    }
}
