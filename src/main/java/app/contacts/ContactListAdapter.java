/*
 * Lists ClassItem titles in rows that reuse a holder kept in each view's tag. A tap on a title
 * opens a GridPopupWindow over the hosting activity's window. The ContactPerson picked there goes
 * to the shared Handler as a message, and the popup is then dismissed. Because showPopup casts the
 * context to Activity to find the anchor view, the adapter must be given an Activity context.
 */
package app.contacts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import app.dialog.GridPopupWindow;

import xzd.xiaozhida.com.R;

/**
 * Shows each ClassItem's title. Tapping a title opens a GridPopupWindow for that item, and the
 * ContactPerson picked there is forwarded to the handler.
 */
public class ContactListAdapter extends BaseAdapter {

    List<ClassItem> items;
    Context context;
    private Handler handler;
    private String popKey;
    /**
     * The list is kept by reference, so getCount and getView see any later changes the caller
     * makes to it.
     */
    ContactListAdapter(Context context, List<ClassItem> list, Handler handle,String key_this,String select,String str)
    {
        this.context = context;
        items = list;
        handler = handle;
        popKey = key_this;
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

    @Override
    @SuppressLint("InflateParams")
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ContactViewHolder holder;
        if (convertView == null){
            holder = new ContactViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contact, null);
            holder.label = convertView.findViewById(R.id.label);
            convertView.setTag(holder);
        }else{
            holder = (ContactViewHolder) convertView.getTag();
        }
        holder.label.setText(items.get(position).getTitle());
        // The listener is set again on every bind, so a recycled row opens the popup for its
        // current position rather than the one it was first built for.
        holder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(items.get(position));
            }
        });
        return convertView;
    }

    class ContactViewHolder{
        TextView label;
    }
    private void showPopup(final ClassItem room)
    {
        final GridPopupWindow popup = new GridPopupWindow(context,room,popKey);
        // With clipping off, the popup may extend past the screen bounds.
        popup.setClippingEnabled(false);
        // The divider view only supplies the window to attach to; BOTTOM | CENTER_HORIZONTAL with
        // zero offsets places the popup at the bottom centre of that window.
        popup.showAtLocation((View) ((Activity)context).findViewById(R.id.divider), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popup.setItemListener(new GridPopupWindow.ItemSelectListener() {
            @Override
            public void onItemSelected(ContactPerson room) {
                Message msg = new Message();
                // what = 4 tells the handler that obj is a ContactPerson chosen in the popup. The popup
                // closes after sending.
                msg.what = 4;
                msg.obj = room;
                handler.sendMessage(msg);
                popup.dismiss();
            }
        });
    }
}
