/*
 * Binds CampusInformation messages to timeline-style rows. Each row shows the sender, title, body,
 * a read or unread label with its own colour, read and unread counts, and the send time in two
 * forms. The first row gets its own dot drawable and hides the connector icon, which marks the
 * start of the timeline. Rows are recycled through a holder stored in the view tag. For that
 * reason every visual state that varies is set again on each bind.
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

@SuppressLint("InflateParams")
public class CampusInfoAdapter extends BaseAdapter {
    Context context;
    List<CampusInformation> items;

    public CampusInfoAdapter(Context context, List<CampusInformation> items) {
        this.context = context;
        this.items = items;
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

    @SuppressLint({"SetTextI18n", "SimpleDateFormat"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means a new row is inflated and all its child views are cached in the
        // holder. A non-null one reuses the holder from the tag.
        CampusInfoViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new CampusInfoViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.new_parent_item, null);
            LinearLayout content = (LinearLayout) convertView.findViewById(R.id.layout_content);
            viewHolder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.layout_bottom);
            viewHolder.dotIcon = (ImageView) convertView.findViewById(R.id.img_bg_circle);
            viewHolder.flagIcon = (ImageView) convertView.findViewById(R.id.img_bg_flag);
            viewHolder.arrowIcon = (ImageView) convertView.findViewById(R.id.line_icon);
            viewHolder.readStatus = (TextView) convertView.findViewById(R.id.txt_read_status);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.txt_title);
            viewHolder.contentText = (TextView) convertView.findViewById(R.id.txt_content);
            viewHolder.sendTime = (TextView) convertView.findViewById(R.id.txt_send_time);
            viewHolder.readNumText = (TextView) convertView.findViewById(R.id.txt_read_num);
            viewHolder.noReadNumText = (TextView) convertView.findViewById(R.id.txt_no_read_num);
            viewHolder.dateText = (TextView) convertView.findViewById(R.id.txt_date);
            viewHolder.senderName = (TextView) convertView.findViewById(R.id.txt_sender_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CampusInfoViewHolder) convertView.getTag();
        }
        ImageView dotIcon = viewHolder.dotIcon;
        // Both branches set the dot and the arrow. This matters because a recycled view that last
        // showed row 0 would otherwise keep the first-row look at a later position.
        if (position == 0) {
            dotIcon.setBackgroundResource(R.drawable.bg_first_circle);
            viewHolder.arrowIcon.setVisibility(View.INVISIBLE);
        } else {
            dotIcon.setBackgroundResource(R.drawable.bg_circle);
            viewHolder.arrowIcon.setVisibility(View.VISIBLE);
        }
        // These three visibilities are reset on every bind, so a recycled row never keeps an
        // earlier state. INVISIBLE keeps the hidden views' space in the layout, which GONE would
        // not.
        viewHolder.flagIcon.setVisibility(View.INVISIBLE);
        viewHolder.bottomLayout.setVisibility(View.INVISIBLE);
        viewHolder.readStatus.setVisibility(View.VISIBLE);
        // The leading space separates the sender name from whatever sits before it in the row.
        viewHolder.senderName.setText(" " + this.items.get(position).getuName());
        // Only the exact string "1" counts as read. Any other value, including an empty string,
        // takes the unread label and colour. A null isRead throws NullPointerException.
        if (this.items.get(position).getIsRead().equals("1")) {
            viewHolder.readStatus.setText("已读");
            viewHolder.readStatus.setTextColor(Color.parseColor("#88C54F"));
        } else {
            viewHolder.readStatus.setText("未读");
            viewHolder.readStatus.setTextColor(Color.parseColor("#EE2020"));
        }
        // The send time is parsed as yyyy-MM-dd HH:mm:ss and reformatted to month and day with the
        // MM月dd日 pattern, keeping the two-digit month and day. If parsing fails, the stack trace
        // is printed and the raw string is shown unchanged.
        String src = this.items.get(position).getSend_time();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = format.parse(src);
            format = new SimpleDateFormat("MM月dd日");
            src = format.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A trailing space is added after the reformatted or raw send time.
        viewHolder.sendTime.setText(src + " ");
        // dateText takes the first 11 characters, the date plus the space after it. A non-empty
        // value shorter than 11 characters throws StringIndexOutOfBoundsException. An empty value
        // clears the text.
        if (!TextUtils.isEmpty(this.items.get(position).getSend_time()))
            viewHolder.dateText.setText(this.items.get(position).getSend_time().substring(0, 11));
        else
            viewHolder.dateText.setText("");
        // Title, body and the two counts are copied straight from the item, with no null or empty
        // handling.
        viewHolder.titleText.setText(this.items.get(position).getMsg_title());
        viewHolder.contentText.setText(this.items.get(position).getMsg());
        viewHolder.readNumText.setText(this.items.get(position).getReadNum());
        viewHolder.noReadNumText.setText(this.items.get(position).getNoReadNum());
        return convertView;
    }

    /**
     * Caches every child view of a row. The layout_content view found at inflate time is not kept
     * here.
     */
    class CampusInfoViewHolder {
        ImageView arrowIcon;
        TextView contentText;
        ImageView dotIcon;
        TextView sendTime;
        TextView titleText;
        TextView readNumText;
        TextView noReadNumText;
        LinearLayout bottomLayout;
        ImageView flagIcon;
        TextView readStatus;
        TextView dateText;
        TextView senderName;
    }
}
