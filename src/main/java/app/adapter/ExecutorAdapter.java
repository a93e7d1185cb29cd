/*
 * Binds a list of executors to rows that show each person's name and mobile number beside a phone
 * icon, reusing rows through a holder kept in the view tag. With a number present the icon is blue
 * and a tap opens a centered popup whose SMS and call icons start a messaging intent or hand the
 * number to PhoneCaller. Without a number the icon is gray and taps do nothing.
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

import app.util.PhoneCaller;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Executor;

public class ExecutorAdapter extends BaseAdapter {
    /**
     * Held by reference and read on every call, so the caller's list and this adapter see the same
     * entries.
     */
    List<Executor> executors;
    Context context;

    public ExecutorAdapter(Context context, List<Executor> executors) {
        this.context=context;
        this.executors=executors;
    }

    @Override
    public int getCount() {
        return executors.size();
    }

    @Override
    public Object getItem(int i) {
        return executors.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift when entries are inserted or removed.
        return i;
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    @Override
    public View getView(final int pos, View view, ViewGroup group) {
        ExecutorHolder holder=null;
        // A view is inflated and its children looked up only when no recycled row is passed in;
        // otherwise the holder stored in the tag supplies them.
        if(view==null){
            holder=new ExecutorHolder();
            // Inflating with a null parent drops the item layout's root layout parameters, which
            // is the lint warning suppressed above.
            view= LayoutInflater.from(context).inflate(R.layout.item_fixer,null);
            holder.nameView=view.findViewById(R.id.tv_executor_name);
            holder.callIcon=view.findViewById(R.id.iv_executor_call);
            view.setTag(holder);
        }else {
            holder= (ExecutorHolder) view.getTag();
        }

        // Name and number are joined by one space; a null number prints as the text null through
        // string concatenation.
        holder.nameView.setText(executors.get(pos).getReal_name()+" "+executors.get(pos).getMobile_number());
        if(TextUtils.isEmpty(executors.get(pos).getMobile_number())){
            holder.callIcon.setImageResource(R.drawable.icon_phone_gray);
            // Clearing is needed because a recycled row may still carry the listener of the entry
            // it showed before.
            holder.callIcon.setOnClickListener(null);
        }else {
            holder.callIcon.setImageResource(R.drawable.icon_phone_blue);
            //获取联系方式
            ExecutorHolder finalHolder = holder;
            // The entry is read again through pos at click time, so the popup uses whatever the
            // list holds at that position when tapped.
            holder.callIcon.setOnClickListener(view1 -> showContactPopup(finalHolder.callIcon, executors.get(pos).getMobile_number(), executors.get(pos).getReal_name()));
        }

        return view;
    }
    // Shows the number and name with SMS and call actions, enabled only when a number is present
    private void showContactPopup(View anchor, String phoneNumber, String personName) {
        View popupView = LayoutInflater.from(context).inflate(R.layout.popup_contact_call_sms, null);
        ImageView iconSMS = popupView.findViewById(R.id.iv_sms);
        ImageView iconCall = popupView.findViewById(R.id.iv_call);
        TextView textPhoneNumber = popupView.findViewById(R.id.tv_phone);
        TextView textPersonName = popupView.findViewById(R.id.tv_name);

        textPhoneNumber.setText(phoneNumber);
        textPersonName.setText(personName);

        if (!TextUtils.isEmpty(phoneNumber)) {
            iconCall.setImageResource(R.drawable.icon_phone_blue);
            iconSMS.setImageResource(R.drawable.icon_phone_message_blue);
            iconSMS.setOnClickListener(v -> sendSms(phoneNumber,v));
            iconCall.setOnClickListener(v -> dialNumber(phoneNumber,v));
        } else {
            iconCall.setImageResource(R.drawable.icon_phone_gray);
            iconSMS.setImageResource(R.drawable.icon_phone_message_gray);
        }
        // Focusable true lets the popup take touches and the back key; it spans the full width and
        // wraps its height.
        PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable together with outside touchability lets a tap outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The anchor only supplies the window; the popup sits centered in it with no offset.
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        popupView.findViewById(R.id.iv_close).setOnClickListener(v -> dismissPopup(popupWindow,v));
    }
    private void sendSms(String phone,View v) {
        // The smsto scheme with ACTION_SENDTO opens a messaging app with the recipient filled in.
        Uri uri = Uri.parse("smsto:" + phone);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        context.startActivity(intent);
    }
    private void dialNumber(String phone,View v) {
        PhoneCaller.callPhone(context,phone);
    }
    private static void dismissPopup(PopupWindow popupWindow,View v) {
        popupWindow.dismiss();
    }
    class ExecutorHolder{
        TextView nameView;
        ImageView callIcon;
    }
}
