/*
 * Renders each ContactPerson name as a colored label, choosing the style from the type string
 * fixed at construction. Type "0" paints every label red. Type "1" paints a person green when
 * their checked value is "0" and gray otherwise. Any other type paints all labels gray. The
 * constructor is package-private, so only code in app.adapter can create it.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import app.contacts.ContactPerson;

import xzd.xiaozhida.com.R;

public class ContactLabelAdapter extends BaseAdapter {
    Context context;
    List<ContactPerson> items;
    String type;

    ContactLabelAdapter(Context context, List<ContactPerson> items, String type) {
        this.context = context;
        this.items = items;
        this.type = type;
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

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StatusViewHolder holder;

        if (convertView == null) {
            holder = new StatusViewHolder();
            // Inflating with a null parent means the root's layout_ attributes are not applied;
            // the lint warning for this is suppressed above.
            convertView = LayoutInflater.from(context).inflate(R.layout.label_layout, null);
            holder.labelView = (TextView) convertView.findViewById(R.id.textView);
            convertView.setTag(holder);
        } else
            holder = (StatusViewHolder) convertView.getTag();

        holder.labelView.setText(items.get(position).getName());
        // type must be non-null, since a switch on a null String throws NullPointerException. When
        // type is "1", getChecked must also be non-null.
        switch (type) {
            case "0":
                holder.labelView.setBackgroundResource(R.drawable.label_red);
                holder.labelView.setTextColor(context.getResources().getColor(R.color.red));
                break;
            case "1":
                // Every branch sets both background and text color, which a recycled view needs so
                // that no style carries over from the row it showed before.
                if (items.get(position).getChecked().equals("0")) {
                    holder.labelView.setBackgroundResource(R.drawable.label_green);
                    holder.labelView.setTextColor(context.getResources().getColor(R.color.green));
                } else {
                    holder.labelView.setBackgroundResource(R.drawable.label_gray);
                    holder.labelView.setTextColor(context.getResources().getColor(R.color.textColor));
                }
                break;
            default:
                holder.labelView.setBackgroundResource(R.drawable.label_gray);
                holder.labelView.setTextColor(context.getResources().getColor(R.color.textColor));
                break;
        }
        return convertView;
    }

    class StatusViewHolder {
        TextView labelView;
    }
}
