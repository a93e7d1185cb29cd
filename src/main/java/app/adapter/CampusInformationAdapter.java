/*
 * Renders campus notices as list rows with a title, body, sender, read state, read and unread
 * counts, and two forms of the send time. Each getView call fills the row from the item at its
 * position. The dot image and the container are set invisible on every bind.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.CampusInformation;

public class CampusInformationAdapter extends BaseAdapter {
    Context context;
    List<CampusInformation> campusInformations;

    public CampusInformationAdapter(Context context, List<CampusInformation> campusInformations) {
        this.context = context;
        this.campusInformations = campusInformations;
    }

    @Override
    public int getCount() {
        return campusInformations.size();
    }

    @Override
    public Object getItem(int position) {
        return campusInformations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"InflateParams", "SetTextI18n", "SimpleDateFormat"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Lookups happen once per inflated row; recycled rows reuse the holder kept in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_campus_information, null);
            LinearLayout contentView = (LinearLayout) convertView.findViewById(R.id.ll_content_first);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_ittle_icon_first);
            holder.dotView = (ImageView) convertView.findViewById(R.id.telegram_img);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.iv_arrow);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
            holder.readStatusView = (TextView) convertView.findViewById(R.id.tv_read_status);
            holder.container = (LinearLayout) convertView.findViewById(R.id.ll_container);
            holder.sendTimeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.readNumView = (TextView) convertView.findViewById(R.id.tv_read_num);
            holder.noReadNumView = (TextView) convertView.findViewById(R.id.tv_un_read_num);
            holder.dateView = (TextView) convertView.findViewById(R.id.tv_send_time);
            holder.senderView = (TextView) convertView.findViewById(R.id.tv_from);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageView imageView = holder.iconView;
        // Only the first row gets the distinct icon and no arrow. Every other row is reset to the
        // normal icon and a visible arrow, which recycled rows need.
        if (position == 0) {
            imageView.setBackgroundResource(R.drawable.campus_info_first_icon);
            holder.arrowView.setVisibility(View.INVISIBLE);
        } else {
            imageView.setBackgroundResource(R.drawable.campus_info_item_icon);
            holder.arrowView.setVisibility(View.VISIBLE);
        }
        holder.dotView.setVisibility(View.INVISIBLE);
        holder.container.setVisibility(View.INVISIBLE);
        holder.readStatusView.setVisibility(View.VISIBLE);
        // The prefix leaves one leading space before the sender name.
        holder.senderView.setText("" + " " + campusInformations.get(position).getuName());
        // The flag must be exactly "1" for the read label in green; any other value shows the
        // unread label in red. A null flag throws.
        if (campusInformations.get(position).getIsRead().equals("1")) {
            holder.readStatusView.setText("已读");
            holder.readStatusView.setTextColor(Color.parseColor("#88C54F"));
        } else {
            holder.readStatusView.setText("未读");
            holder.readStatusView.setTextColor(Color.parseColor("#EE2020"));
        }
        // The value is parsed with the full date-time pattern and reformatted as month and day
        // with Chinese unit characters, so a value of the form yyyy-MM-dd HH:mm:ss becomes MM月dd日.
        String s = campusInformations.get(position).getSend_time();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Only ParseException is caught. The short form replaces s only after a successful
            // parse, otherwise the raw string is shown unchanged.
            Date d = sdf.parse(s);
            SimpleDateFormat t = new SimpleDateFormat("MM月dd日");
            s = t.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The time is shown with one trailing space.
        holder.sendTimeView.setText(s + " ");
        // substring(0, 11) keeps the "yyyy-MM-dd" part plus the space after it. A non-empty value
        // shorter than 11 characters throws StringIndexOutOfBoundsException. An empty value clears
        // the text.
        if (!TextUtils.isEmpty(campusInformations.get(position).getSend_time())) {
            holder.dateView.setText(campusInformations.get(position).getSend_time().substring(0
                    , 11));
        } else {
            holder.dateView.setText("");
        }
        // Title, body and both counts are copied from the item as they are.
        holder.titleView.setText(campusInformations.get(position).getMsg_title());
        holder.contentView.setText(campusInformations.get(position).getMsg());
        holder.readNumView.setText(campusInformations.get(position).getReadNum());
        holder.noReadNumView.setText(campusInformations.get(position).getNoReadNum());
        return convertView;
    }

    /**
     * Keeps each row's views so rebinding skips findViewById; the container and dot views are only
     * ever hidden by this adapter.
     */
    class ViewHolder {
        ImageView iconView;
        ImageView dotView;
        ImageView arrowView;
        TextView readStatusView;
        TextView sendTimeView;
        TextView titleView;
        TextView contentView;
        TextView readNumView;
        TextView noReadNumView;
        TextView dateView;
        TextView senderView;
        LinearLayout container;
    }
}
