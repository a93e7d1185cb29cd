/*
 * Binds repair requests to rows showing an attachment thumbnail, place and description, the
 * repairer, the reporter, a shortened creation time and a colored status. The current user and
 * school come from the MyApplication instance fetched in the constructor. An edit button appears
 * only on the viewer's own requests still at status 00 or 10 while mode is 0, and opens ApplyAct
 * with the request attached. The phone text and the call button open the same contact popup, one
 * with the repairer's number and one with the reporter's.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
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

import app.image.ImageLoader;
import app.util.PhoneCaller;

import xzd.xiaozhida.com.Activity.SchoolManage.Repair.ApplyAct;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Repair;

public class RepairAdapter extends BaseAdapter {
    Context context;
    List<Repair> repairs;
    /**
     * Only mode 0 lets the edit button show; any other value keeps it hidden on every row.
     */
    private int mode;
    private MyApplication application;

    public RepairAdapter(Context context, List<Repair> repairs,int mode) {
        this.context=context;
        this.repairs=repairs;
        this.mode = mode;
        // The cast requires the application context to be a MyApplication, otherwise a
        // ClassCastException is thrown here.
        application = ((MyApplication) context.getApplicationContext());
    }

    @Override
    public int getCount() {
        return repairs.size();
    }

    @Override
    public Object getItem(int i) {
        return repairs.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint({"SetTextI18n", "InflateParams"})
    @Override
    public View getView(final int pos, View view, ViewGroup group) {
        RepairHolder holder=null;
        // Views are inflated only when no recycled row is passed in; a reused row still shows its
        // last entry, so every field is rebound below.
        if(view==null){
            holder=new RepairHolder();
            view= LayoutInflater.from(context).inflate(R.layout.item_repair_list,null);

            holder.icon=view.findViewById(R.id.iv_icon);
            holder.placeView=view.findViewById(R.id.tv_place);
            holder.editButton=view.findViewById(R.id.tv_edit);
            holder.repairLabel=view.findViewById(R.id.tv_repair);
            holder.phoneView=view.findViewById(R.id.tv_repair_phone);
            holder.reporterView=view.findViewById(R.id.tv_repairName);
            holder.callButton=view.findViewById(R.id.tv_call);
            holder.timeView=view.findViewById(R.id.tv_time);
            holder.statusView=view.findViewById(R.id.tv_status);

            view.setTag(holder);
        }else {
            holder= (RepairHolder) view.getTag();
        }

        // getUser_id and getStatus must be non-null since equals is called on them. Example: the
        // viewer's own request at status 10 shows the button in mode 0 but hides it in mode 1.
        if(repairs.get(pos).getUser_id().equals(application.getUserOrRedirect().getUserId()) && (repairs.get(pos).getStatus().equals("00") || repairs.get(pos).getStatus().equals("10")) && mode == 0){
            holder.editButton.setVisibility(View.VISIBLE);
        }else {
            // INVISIBLE rather than GONE keeps the button's space, so the row layout does not
            // shift between entries.
            holder.editButton.setVisibility(View.INVISIBLE);
        }

        // Place and description are joined by a hyphen, so place A with description B reads A-B;
        // with no description only the place shows.
        if(!TextUtils.isEmpty(repairs.get(pos).getDescription())){
            holder.placeView.setText(repairs.get(pos).getPlace()+"-"+repairs.get(pos).getDescription());
        }else {
            holder.placeView.setText(repairs.get(pos).getPlace());
        }
        // Without a repairer name the category name fills the label instead.
        if(!TextUtils.isEmpty(repairs.get(pos).getRepair_name())){
            holder.repairLabel.setText("维修 : " + repairs.get(pos).getRepair_name());
        }else {
            holder.repairLabel.setText("维修 : " + repairs.get(pos).getCate_name());
        }
        //维修电话
        RepairHolder finalHolder1 = holder;
        // Set on every bind so a recycled row never opens the previous entry's popup. Without a
        // repairer name the popup is titled with the category name but still uses the repair
        // number.
        holder.phoneView.setOnClickListener(view1 -> {
            if(!TextUtils.isEmpty(repairs.get(pos).getRepair_name())){
                showContactPopup(finalHolder1.phoneView, repairs.get(pos).getRepair_number(), repairs.get(pos).getRepair_name());
            }else {
                showContactPopup(finalHolder1.phoneView, repairs.get(pos).getRepair_number(), repairs.get(pos).getCate_name());
            }
        });

        if(TextUtils.isEmpty(repairs.get(pos).getUser_type_text())){
            holder.reporterView.setText("报修 : " + repairs.get(pos).getReal_name());
        }else {
            // A reporter with a user type text shows as the name followed by that text in
            // parentheses.
            holder.reporterView.setText("报修 : " + repairs.get(pos).getReal_name() + "(" + repairs.get(pos).getUser_type_text() + ")");
        }
        //报修人电话
        RepairHolder finalHolder = holder;
        // The popup is anchored on phoneView, which only supplies the window since the popup is
        // centered.
        holder.callButton.setOnClickListener(view1 -> showContactPopup(finalHolder.phoneView, repairs.get(pos).getMobile_number(), repairs.get(pos).getReal_name()));

        // Keeps the first 11 characters; for a value shaped like yyyy-MM-dd HH:mm:ss that is the
        // date plus the following space. Values of 11 characters or fewer, and empty ones, are
        // shown whole.
        if(!TextUtils.isEmpty(repairs.get(pos).getCreate_time()) && repairs.get(pos).getCreate_time().length() > 11){
            holder.timeView.setText(repairs.get(pos).getCreate_time().substring(0, 11));
        }else {
            holder.timeView.setText(repairs.get(pos).getCreate_time());
        }
        holder.editButton.setOnClickListener(view1 -> {
            // Type 1 and the request travel as extras; putExtra with a Repair compiles only if
            // Repair is Serializable or Parcelable.
            Intent intent=new Intent(context, ApplyAct.class);
            intent.putExtra("type","1");
            intent.putExtra("repair",repairs.get(pos));
            context.startActivity(intent);
        });
        // getStatus must be non-null for the string switch. A code other than 00, 10, 20, 30 or 40
        // sets neither text nor color, so the view keeps whatever it already had, which on a
        // recycled row belongs to another entry.
        switch (repairs.get(pos).getStatus()) {
            case "00":
                holder.statusView.setText("未受理");
                holder.statusView.setTextColor(context.getResources().getColor(R.color.question_not_arrive));
                break;
            case "20":
                holder.statusView.setText("已完成");
                holder.statusView.setTextColor(context.getResources().getColor(R.color.common_menu_color3));
                break;
            case "30":
                holder.statusView.setText("已终止");
                holder.statusView.setTextColor(context.getResources().getColor(R.color.gray_text));
                break;
            case "10":
                holder.statusView.setText("维修中");
                holder.statusView.setTextColor(context.getResources().getColor(R.color.common_menu_color1));
                break;
            case "40":
                holder.statusView.setText("已外派");
                holder.statusView.setTextColor(context.getResources().getColor(R.color.question_not_arrive));
                break;
        }

        // A thumbnail is loaded only when the attachment list has a non-empty first entry; the URL
        // is the attachment base URL followed by that entry, and the shop drawable is decoded on
        // each bind as the bitmap handed to the loader.
        if(repairs.get(pos).getATTACHMENT_File().size()>0&&!TextUtils.isEmpty(repairs.get(pos).getATTACHMENT_File().get(0))){
            ImageLoader.getInstance().display(context, holder.icon,application.getSchoolOrRedirect().getSchool_id(),repairs.get(pos).getATTACHMENT_File().get(0), MyApplication.getUrl().getAttachmentUrl() + repairs.get(pos).getATTACHMENT_File().get(0), BitmapFactory.decodeResource(context.getResources(), R.drawable.shop));
        }else {
            // Resetting to the placeholder keeps a recycled row from showing another request's
            // image.
            holder.icon.setImageResource(R.drawable.shop);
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

        // Both row actions reach this even when their number is empty, in which case the icons
        // stay gray and get no click listeners.
        if (!TextUtils.isEmpty(phoneNumber)) {
            iconCall.setImageResource(R.drawable.icon_phone_blue);
            iconSMS.setImageResource(R.drawable.icon_phone_message_blue);
            iconSMS.setOnClickListener(v -> sendSms(phoneNumber,v));
            iconCall.setOnClickListener(v -> dialNumber(phoneNumber,v));
        } else {
            iconCall.setImageResource(R.drawable.icon_phone_gray);
            iconSMS.setImageResource(R.drawable.icon_phone_message_gray);
        }
        PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Centered in the anchor's window; a tap outside or on the close icon dismisses it.
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        popupView.findViewById(R.id.iv_close).setOnClickListener(v -> dismissPopup(popupWindow,v));
    }
    private void sendSms(String phone,View v) {
        // The smsto scheme with ACTION_SENDTO opens a messaging app with the number as recipient.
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

    class RepairHolder{
        ImageView icon;
        TextView placeView;
        TextView editButton;
        TextView repairLabel;
        TextView phoneView;
        TextView reporterView;
        TextView callButton;
        TextView timeView;
        TextView statusView;

    }
}
