/*
 * Binds each HomeSchoolPerson to a reply row showing the student's name, the reply content and a
 * call icon. getView recycles rows through a ViewHolder kept in the view's tag and picks the icon
 * drawable by whether a mobile number is present. It also wires the icon to showCallDialog, which
 * opens a CallDialog with that row's number and student name.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import app.dialog.CallDialog;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.HomeSchoolPerson;

public class HomeSchoolReplyAdapter extends BaseListAdapter {

    Context context;
    /**
     * The same list given to the superclass constructor; rows are read from it by position both
     * when binding and when the icon is tapped.
     */
    List<HomeSchoolPerson> persons;

    public HomeSchoolReplyAdapter(Context context, List<HomeSchoolPerson> items) {
        super(context, items);

        this.context = context;
        this.persons = items;
    }

    private void showCallDialog(int position, View view) {
        new CallDialog(context, persons.get(position).getMobile_number(),persons.get(position).getStudent_name()).show();
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bottom_student_message, null);

            holder.nameView = (TextView) convertView.findViewById(R.id.name_tv);
            holder.contentView = (TextView) convertView.findViewById(R.id.content_tv);

            holder.callIcon = (ImageView) convertView.findViewById(R.id.call_icon);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Null or empty numbers get bg_bt_icon_call and others get bg_bt_icon_call2. Both branches
        // set a drawable, so a recycled row never keeps the previous row's icon.
        if(TextUtils.isEmpty(persons.get(position).getMobile_number())){
            holder.callIcon.setImageResource(R.drawable.bg_bt_icon_call);
        }else {
            holder.callIcon.setImageResource(R.drawable.bg_bt_icon_call2);
        }

        // Reassigned on every bind so a recycled icon reports its current position. It is set
        // whether or not a number exists.
        holder.callIcon.setOnClickListener((view)->showCallDialog(position, view));
        // For example, the name "Li" shows as "Li: ".
        holder.nameView.setText(persons.get(position).getStudent_name() + ": ");
        holder.contentView.setText(persons.get(position).getContent());

        return convertView;
    }

    class ViewHolder {
        TextView nameView;
        TextView contentView;
        ImageView callIcon;
    }

}
