/*
 * Adapts a list of ContactPerson objects to rows of the item_addressbook layout for a ListView.
 * Each row shows the person's name, the getAvatarUrl value as a subtitle, and an on or off switch
 * drawable chosen from getChecked. Row views are inflated once and then recycled through a
 * ViewHolder kept in the view's tag.
 */
package xzd.xiaozhida.com.AddressBookTool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import app.contacts.ContactPerson;

import xzd.xiaozhida.com.R;

public class AddressBookAdapter extends BaseAdapter {
    List<ContactPerson> items;
    Context context;

    AddressBookAdapter(Context context, List<ContactPerson> items, Handler handler) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id stays stable only while the list order does.
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_addressbook, null);
            holder.nameView = view.findViewById(R.id.name);
            holder.subView = view.findViewById(R.id.subtitle);
            holder.statusView = view.findViewById(R.id.selected_count);
            // Storing the holder as the tag lets recycled rows skip the three findViewById
            // lookups.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.nameView.setText(items.get(i).getName());
        holder.subView.setText(items.get(i).getAvatarUrl());
        // Only the exact string "0" gives the off switch; "1" or any other value shows the on
        // switch.
        if (items.get(i).getChecked().equals("0")) {
            holder.statusView.setBackgroundResource(R.drawable.switch_off);
        } else {
            holder.statusView.setBackgroundResource(R.drawable.switch_on);
        }
        return view;
    }

    class ViewHolder {
        TextView nameView, subView, statusView;
    }
}
