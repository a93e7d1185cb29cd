/*
 * Shows attendance states as selectable chips. Each row shows the state's text and switches
 * between a selected and an unselected background and text colour according to the item's select
 * flag. Rows are recycled through a holder in the view's tag, and the style is reset on every
 * bind.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.State;

//选择出勤状态
public class StateAdapter extends BaseAdapter {
    Context context;
    List<State> list;

    public StateAdapter(Context context, List<State> states) {
        this.context = context;
        // The list is kept by reference; flipping an item's select flag shows only once the list
        // view rebinds its rows.
        this.list = states;
    }

    class StateHolder {
        TextView stateView; //状态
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
        StateHolder holder;
        if (null == convertView) {
            holder = new StateHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.approval_item, null);
            holder.stateView = convertView.findViewById(R.id.un_approval);
            convertView.setTag(holder);
        } else {
            holder = (StateHolder) convertView.getTag();
        }
        holder.stateView.setText(list.get(position).getAttendance_state());
        // Both branches set the background and the text colour, so a recycled row never keeps the
        // previous item's selected look.
        if (list.get(position).isSelect()) {
            holder.stateView.setBackgroundResource(R.drawable.un_approval_bg_all);
            holder.stateView.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            holder.stateView.setBackgroundResource(R.drawable.un_approval_bg);
            holder.stateView.setTextColor(Color.parseColor("#000000"));
        }


        return convertView;
    }
}
