/*
 * Lists contact people by name and shows a status label only for people whose checked value is
 * anything other than "0". Rows are recycled through a holder kept in the view tag. The status
 * label's text, background and colour are fixed, so only its visibility depends on the person.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import app.contacts.ContactPerson;
import xzd.xiaozhida.com.R;

public class LabelAdapter extends BaseAdapter {

    Context context;
    List<ContactPerson> items;

    public LabelAdapter(Context context, List<ContactPerson> teachers) {
        this.context = context;
        this.items = teachers;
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
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        LabelHolder labelHolder;
        if (view == null) {
            labelHolder = new LabelHolder();
            view = LayoutInflater.from(context).inflate(R.layout.contact2_item, null);
            ImageView avatarView = (ImageView) view.findViewById(R.id.head_image);
            labelHolder.statusView = (TextView) view.findViewById(R.id.status_text);
            labelHolder.nameView = (TextView) view.findViewById(R.id.name_text);
            view.setTag(labelHolder);
        } else {
            labelHolder = (LabelHolder) view.getTag();
        }

        labelHolder.nameView.setText(items.get(position).getName());

        // equals is called on the checked value, so a null value throws NullPointerException.
        // Exactly "0" hides the label, and every other value shows it.
        if (items.get(position).getChecked().equals("0")) {
            // GONE removes the label from the layout, so the name gets its space.
            labelHolder.statusView.setVisibility(View.GONE);
        } else {
            // Visibility must be set back to VISIBLE here, because a recycled row may come in with
            // the label hidden by an earlier "0" person.
            labelHolder.statusView.setVisibility(View.VISIBLE);
            labelHolder.statusView.setBackgroundResource(R.color.blue20);
            labelHolder.statusView.setText("\u0431\u0401\u0436\u0430");
            labelHolder.statusView.setTextColor(context.getResources().getColor(R.color
                    .lblue7));
        }


        return view;
    }

    class LabelHolder {
        TextView nameView;
        TextView statusView;
    }
}
