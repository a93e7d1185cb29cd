/*
 * Shows Venues booking records as rows of place, status, time, applicant and remark. getView
 * recycles rows through a ViewHolder tag and rewrites every view's text and the remark's
 * visibility on each bind.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Venues;

/**
 * Venue-booking rows: place and status, the booked time (use_time, or begin_time - end_time),
 * the applicant, the categories and the remark.
 */
public class VenueAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Held by reference, so changes the caller makes to this list appear after
     * notifyDataSetChanged.
     */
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

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The five TextViews are looked up once per inflated row and then cached in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_venue, null);
            holder.placeView = (TextView) convertView.findViewById(R.id.venue_place);
            holder.statusView = (TextView) convertView.findViewById(R.id.venue_status);
            holder.timeView = (TextView) convertView.findViewById(R.id.venue_time);
            holder.personView = (TextView) convertView.findViewById(R.id.venue_person);
            holder.remarkView = (TextView) convertView.findViewById(R.id.venue_remark);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Venues venue = venues.get(position);
        holder.placeView.setText(venue.getPlace_name());
        holder.statusView.setText(venue.getStatus_text());
        // use_time wins when it is non-empty; otherwise begin and end are joined, so begin "08:00"
        // with a null end gives "08:00 - ".
        String time = !TextUtils.isEmpty(venue.getUse_time()) ? venue.getUse_time()
                : nonNull(venue.getBegin_time()) + " - " + nonNull(venue.getEnd_time());
        holder.timeView.setText("时间：" + time);
        // Categories are appended after two spaces only when cate_names is non-empty, so a missing
        // category leaves no trailing spaces.
        holder.personView.setText("申请人：" + nonNull(venue.getReal_name())
                + (TextUtils.isEmpty(venue.getCate_names()) ? "" : "  " + venue.getCate_names()));
        holder.remarkView.setText(nonNull(venue.getRemark()));
        // The remark view is hidden for a null or empty remark and shown again otherwise, so a
        // recycled row never keeps the last visibility.
        holder.remarkView.setVisibility(TextUtils.isEmpty(venue.getRemark()) ? View.GONE : View.VISIBLE);
        return convertView;
    }

    /**
     * Turns null into "" so the time, applicant and remark strings never contain "null".
     */
    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    static class ViewHolder {
        TextView placeView, statusView, timeView, personView, remarkView;
    }
}
