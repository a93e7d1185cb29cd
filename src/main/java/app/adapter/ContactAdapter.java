/*
 * Lists contacts as maps keyed by "teacher_name" and "mobile_number", showing each name in a row.
 * Tapping a row's avatar opens a centred popup with the name and number. When the number is
 * non-empty, the call and SMS icons get active drawables and click handlers. The call icon dials
 * through PhoneCaller, and the SMS icon opens a composer with an ACTION_SENDTO intent. When the
 * number is empty, the icons get the other drawables and no click handlers. The popup's cancel
 * view dismisses it.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.ActionBar;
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

import app.util.PhoneCaller;
import xzd.xiaozhida.com.R;

public class ContactAdapter extends BaseAdapter {

    Context context;
    List<HashMap<String, String>> contacts;

    /**
     * The constructor is package-private, so only classes in app.adapter can create this adapter.
     */
    ContactAdapter(Context context, List<HashMap<String, String>> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    /**
     * The popup is anchored to the holder's avatar view. It decides from the number itself whether
     * the call and SMS icons are active.
     */
    private void onContactClick(int position, ContactHolder holder, View view) {
        String mobile_number = contacts.get(position).get("mobile_number");
        if (!TextUtils.isEmpty(mobile_number)) {
            //有手机号码
            showContactPopup(holder.avatarView, contacts.get(position).get("mobile_number"), contacts.get(position).get("teacher_name"));
        } else {
            //无手机号码
            showContactPopup(holder.avatarView, contacts.get(position).get("mobile_number"), contacts.get(position).get("teacher_name"));
        }
    }

    private void showContactPopup(View view, String phoneNumber, String name) {
        // Inflating with a null root means the layout's root parameters are ignored. The popup's
        // size is set explicitly below: full width, content height.
        View popView = LayoutInflater.from(context).inflate(R.layout.contact_pop_item, null);
        ImageView sms = (ImageView) popView.findViewById(R.id.sms_icon);
        ImageView call = (ImageView) popView.findViewById(R.id.call_icon);
        final TextView phone = (TextView) popView.findViewById(R.id.phone_number);
        final TextView nameView = (TextView) popView.findViewById(R.id.name_text);
        phone.setText(phoneNumber);
        nameView.setText(name);
        if (!TextUtils.isEmpty(phoneNumber)) {
            call.setImageResource(R.drawable.tel);
            sms.setImageResource(R.drawable.chat2);
            sms.setOnClickListener(popView1 -> sendSms(phoneNumber, popView1));
            call.setOnClickListener(popView12 -> callNumber(phoneNumber, popView12));
        } else {
            call.setImageResource(R.drawable.tel2);
            sms.setImageResource(R.drawable.chat);
        }
        // The final true makes the popup focusable, so it takes key and touch focus while shown.
        PopupWindow popupWindow = new PopupWindow(popView, ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT, true);
        // Outside touches dismiss the popup together with the background drawable set next. On
        // older platform versions, outside-touch dismissal only works once a background is set.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        // The cancel view is looked up in the popup's own view, not the row, and closes only this
        // popup instance.
        popView.findViewById(R.id.cancel).setOnClickListener(popView13 -> dismissPopup(popupWindow, popView13));
    }

    private static void dismissPopup(PopupWindow popupWindow, View view) {
        popupWindow.dismiss();
    }

    private void callNumber(String phoneNumber, View view) {
        PhoneCaller.callPhone(context, phoneNumber);
    }

    private void sendSms(String number, View view) {
        // An "smsto:" URI addresses the composer to the number. If no installed app handles
        // ACTION_SENDTO, startActivity throws ActivityNotFoundException.
        Uri smsToUri = Uri.parse("smsto:" + number);
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        context.startActivity(intent);
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ContactHolder contactHolder;
        if (convertView == null) {
            contactHolder = new ContactHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.second_contact_item, null);
            contactHolder.avatarView = (ImageView) convertView.findViewById(R.id.head_image);
            contactHolder.nameView = (TextView) convertView.findViewById(R.id.name_text);
            convertView.setTag(contactHolder);
        } else {
            contactHolder = (ContactHolder) convertView.getTag();
        }

        contactHolder.nameView.setText(contacts.get(position).get("teacher_name"));
        // The listener is replaced on every bind, so a recycled row's avatar opens the popup for
        // its current position, not the position it was inflated for.
        contactHolder.avatarView.setOnClickListener(view -> onContactClick(position, contactHolder, view));
        return convertView;
    }

    class ContactHolder {
        TextView nameView;
        ImageView avatarView;
    }
}
