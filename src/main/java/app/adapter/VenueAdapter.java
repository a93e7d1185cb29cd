package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.bean.Venues;

/**
 * Venue-booking rows: place and status, the booked time (use_time, or begin_time - end_time),
 * the applicant, the categories and the remark.
 */
public class VenueAdapter extends BaseAdapter {

    private final Context context;
    private final List<Venues> venues;

    public VenueAdapter(Context context, List<Venues> venues) {
        this.context = context;
        this.venues = venues;
    }

    @Override
    public int getCount() {
        return venues.size();
    }

    @Override
    public Object getItem(int position) {
        return venues.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            LinearLayout top = new LinearLayout(context);
            holder.placeView = text(16, "#333333");
            holder.statusView = text(14, "#F2952B");
            top.addView(holder.placeView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            top.addView(holder.statusView);
            row.addView(top);
            holder.timeView = text(13, "#666666");
            holder.personView = text(13, "#666666");
            holder.remarkView = text(13, "#999999");
            row.addView(holder.timeView);
            row.addView(holder.personView);
            row.addView(holder.remarkView);
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Venues venue = venues.get(position);
        holder.placeView.setText(venue.getPlace_name());
        holder.statusView.setText(venue.getStatus_text());
        String time = !TextUtils.isEmpty(venue.getUse_time()) ? venue.getUse_time()
                : nonNull(venue.getBegin_time()) + " - " + nonNull(venue.getEnd_time());
        holder.timeView.setText("时间：" + time);
        holder.personView.setText("申请人：" + nonNull(venue.getReal_name())
                + (TextUtils.isEmpty(venue.getCate_names()) ? "" : "  " + venue.getCate_names()));
        holder.remarkView.setText(nonNull(venue.getRemark()));
        holder.remarkView.setVisibility(TextUtils.isEmpty(venue.getRemark()) ? View.GONE : View.VISIBLE);
        return convertView;
    }

    private TextView text(int size, String color) {
        TextView view = new TextView(context);
        view.setTextSize(size);
        view.setTextColor(Color.parseColor(color));
        return view;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    static class ViewHolder {
        TextView placeView, statusView, timeView, personView, remarkView;
    }
}
