/*
 * Lists contact people for picking, showing each name and a "选中" (selected) mark on those whose
 * checked flag is not "0". getView inflates a row only when no recycled view is given and keeps
 * its two text views in a holder stored as the view's tag. It then rebinds the name and the mark
 * state for the position.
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

//选择列表
public class ChoiceAdapter extends BaseAdapter {
    Context context;
    List<ContactPerson> list;

    public ChoiceAdapter(Context context, List<ContactPerson> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Cached in the row's tag so that recycled rows skip the lookups by id.
     */
    class ChoiceHolder {
        TextView labelView; //标签
        TextView markView; //选中标记
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(final int position, View convertView, ViewGroup parent) {
        ChoiceHolder holder;
        if (null == convertView) {
            holder = new ChoiceHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.select_item, null);
            ImageView avatar = convertView.findViewById(R.id.ivAvatar);
            holder.markView = convertView.findViewById(R.id.mark);
            holder.labelView = convertView.findViewById(R.id.label);
            convertView.setTag(holder);
        } else {
            holder = (ChoiceHolder) convertView.getTag();
        }
        holder.labelView.setText(list.get(position).getName());

        // Only the exact string "0" counts as unchecked; any other value shows the mark.
        // Visibility is set in both branches because a recycled row may come from a checked
        // contact.
        if (list.get(position).getChecked().equals("0")) {
            holder.markView.setVisibility(View.GONE);
        } else {
            holder.markView.setVisibility(View.VISIBLE);
            // Styling is reapplied on each bind rather than at inflate time, so it also holds for
            // recycled rows.
            holder.markView.setBackgroundResource(R.color.select_bg);
            holder.markView.setText("选中");
            holder.markView.setTextColor(context.getResources().getColor(R.color.white));

        }


        return convertView;
    }
}
