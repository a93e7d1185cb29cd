/*
 * Shows each seat's number in a cell: a select value of "0" gets the normal background, and any
 * other value gets the highlighted one. Rows are recycled through a holder that caches the number
 * view.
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

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.NullSeat;

public class NullSeatAdapter extends BaseAdapter {

    Context context;
    List<NullSeat> seats;

    public NullSeatAdapter(Context context, List<NullSeat> seats) {
        this.context = context;
        this.seats = seats;
    }

    @Override
    public int getCount() {
        return seats.size();
    }

    @Override
    public Object getItem(int i) {
        return seats.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        NullSeatViewHolder holder;
        if (convertView == null) {
            holder = new NullSeatViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_seat, null);
            holder.numberView = convertView.findViewById(R.id.number_view);
            convertView.setTag(holder);
        } else {
            holder = (NullSeatViewHolder) convertView.getTag();
        }
        holder.numberView.setText(seats.get(i).getNum());
        // select must be non-null, because calling equals on it otherwise throws; "0" is the only
        // value drawn with the normal background, e.g. "1" or "" both get the highlighted one.
        if(seats.get(i).getSelect().equals("0")) {
            holder.numberView.setBackgroundResource(R.drawable.member_cell_bg_normal);
        } else {
            holder.numberView.setBackgroundResource(R.drawable.member_cell_bg);
        }

        return convertView;
    }

    class NullSeatViewHolder {
        TextView numberView;
    }
}
