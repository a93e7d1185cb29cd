/*
 * Adapter for the grid of ClassItems under one department. Each cell shows a class title and,
 * outside mode "2", a badge with how many of its people are checked. Binding a cell reports that
 * state to the Handler, a badge tap posts either the class or its checked people, and a title tap
 * opens a ContactPopup on that class. Confirming in the popup posts each person to the Handler and
 * closes the popup. Because the popup edits the same ContactPerson objects, the next bind of this
 * grid picks up the new checked values.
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

import java.util.ArrayList;
import java.util.List;

import xzd.xiaozhida.com.R;

public class GroupItemAdapter extends BaseAdapter {

    Context context;
    List<ClassItem> groups;
    private Handler handler;
    String mode;

    GroupItemAdapter(Context context, List<ClassItem> groups, Handler handler, String mode) {
        super();
        this.context = context;
        this.groups = groups;
        this.handler = handler;
        this.mode = mode;
    }

    /**
     * list holds the checked people gathered when the cell was last bound. If it is empty, this
     * posts what 0 with the ClassItem; otherwise it posts what 1 with that list.
     */
    private void onSelectAllClick(List list, int i, View view) {
        if (list.size() == 0) {
            Message message1 = new Message();
            message1.what = 0;
            message1.obj = groups.get(i);
            handler.sendMessage(message1);
        } else {
            Message message2 = new Message();
            message2.what = 1;
            message2.obj = list;
            handler.sendMessage(message2);
        }
    }

    private void onTitleClick(int i, View view) {
        showPopup(groups.get(i), mode);
    }

    /**
     * Posts one what 4 message per person in the list, which ContactPopup fills with every student
     * of the class, checked or not; 30 people give 30 messages, then the popup closes.
     */
    private void onSelectionConfirmed(ContactPopup contactPopup, List list) {
        for (int i = 0; i < list.size(); i++) {
            Message message = new Message();
            message.what = 4;
            message.obj = list.get(i);
            handler.sendMessage(message);
        }
        contactPopup.dismiss();
    }

    private void showPopup(ClassItem classItem, String s) {

        ContactPopup contactPopup = new ContactPopup(context, classItem, s);
        // context must be an Activity whose layout has root_layout, which serves only as the
        // anchor; the popup sits at the bottom centre.
        contactPopup.showAtLocation((View) ((Activity) context).findViewById(R.id.root_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Cancel simply dismisses; OK forwards the list and then dismisses.
        contactPopup.setDismissListener(contactPopup::dismiss);
        contactPopup.setSelectionListener(list -> onSelectionConfirmed(contactPopup, list));
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int i) {
        return groups.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    @Override
    public View getView(int i, View view, ViewGroup group) {
        ItemViewHolder holder;
        if (view == null) {
            holder = new ItemViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.contact_group_item_select_all, null);
            holder.title = view.findViewById(R.id.text_title);
            holder.selectAll = view.findViewById(R.id.text_selected);
            view.setTag(holder);
        } else {
            holder = (ItemViewHolder) view.getTag();
        }

        holder.title.setText(groups.get(i).getTitle());
        // Mode "2" hides the badge and uses a different title background; the title still opens
        // the popup, in browse mode.
        if (mode.equals("2")) {
            holder.selectAll.setVisibility(View.GONE);
            holder.title.setBackgroundResource(R.drawable.bg_title_student);
        } else {
            holder.selectAll.setVisibility(View.VISIBLE);
            // Collects this class's checked people afresh on every bind.
            List<ContactPerson> list = new ArrayList<>();
            for (int j = 0; j < groups.get(i).getStudents().size(); j++) {
                if (groups.get(i).getStudents().get(j).getChecked().equals("1"))
                    list.add(groups.get(i).getStudents().get(j));
            }
            // All checked with at least one person gives badge "全" and what 5. An empty class also
            // passes the size test (0 == 0) but gets a blank badge and no message. Some checked,
            // for example 12 of 40, gives badge "12" and what 6. None checked gives a blank badge
            // and what 6.
            if (list.size() == groups.get(i).getStudents().size()) {
                if (groups.get(i).getStudents().size() != 0) {
                    holder.selectAll.setBackgroundResource(R.drawable.bg_circle_select);
                    holder.selectAll.setText("全");

                    // Posted on every bind, including redraws and scrolling, so the Handler may
                    // receive it repeatedly for the same class.
                    Message message3 = new Message();
                    message3.what = 5;
                    message3.obj = groups.get(i);
                    handler.sendMessage(message3);
                } else {
                    holder.selectAll.setBackgroundResource(R.drawable.bg_circle_unselect);
                    holder.selectAll.setText("");
                }
            } else {
                if (list.size() != 0) {
                    Message message2 = new Message();
                    message2.what = 6;
                    message2.obj = groups.get(i);
                    handler.sendMessage(message2);

                    holder.selectAll.setBackgroundResource(R.drawable.bg_circle_select);
                    holder.selectAll.setText(list.size() + "");
                } else {
                    holder.selectAll.setBackgroundResource(R.drawable.bg_circle_unselect);
                    holder.selectAll.setText("");
                    Message message = new Message();
                    message.what = 6;
                    message.obj = groups.get(i);
                    handler.sendMessage(message);
                }
            }
            // Captures this bind's list, so a tap acts on the checked set as of the last redraw.
            holder.selectAll.setOnClickListener(view1 -> onSelectAllClick(list, i, view1));
        }
        holder.title.setOnClickListener(view1 -> onTitleClick(i, view1));

        return view;
    }

    static class ItemViewHolder {
        TextView title, selectAll;
    }
}
