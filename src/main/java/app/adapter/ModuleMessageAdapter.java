/*
 * Binds Msg entries to notification rows that show the title, a relative date, the content and an
 * unread dot. The count and item lookup come from BaseListAdapter, which receives the same list in
 * the constructor. This class keeps its own reference so it can read entries in getView.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import util.DateUtils;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Msg;

public class ModuleMessageAdapter extends BaseListAdapter {
    Context context;
    List<Msg> messages;

    public ModuleMessageAdapter(Context context, List<Msg> messages) {
        super(context, messages);
        this.context = context;
        // This is the same list handed to the superclass, so both see the same entries.
        this.messages = messages;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        ViewHolder viewHolder;

        if (v == null) {
            viewHolder = new ViewHolder();

            v = LayoutInflater.from(context).inflate(R.layout.notification_item, null);

            viewHolder.titleView = (TextView) v.findViewById(R.id.ntity_title);
            viewHolder.contentView = (TextView) v.findViewById(R.id.ntity_content);
            viewHolder.dateView = (TextView) v.findViewById(R.id.ntity_date);
            viewHolder.unreadDot = (ImageView) v.findViewById(R.id.unread);

            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }

        viewHolder.titleView.setText(messages.get(position).getTitle());
        // The raw datetime is turned into display text by DateUtils.formatRelativeDay.
        viewHolder.dateView.setText(DateUtils.formatRelativeDay(messages.get(position).getDatetime()));
        viewHolder.contentView.setText(messages.get(position).getContent());
        // An isRead value of "0" shows the dot. Any other value hides it with INVISIBLE, which
        // keeps its space so the row text does not shift. isRead must be non-null.
        viewHolder.unreadDot.setVisibility(messages.get(position).getIsRead().equals("0") ? View.VISIBLE : View.INVISIBLE);

        return v;
    }

    class ViewHolder {
        TextView titleView;
        TextView dateView;
        TextView contentView;
        ImageView unreadDot;
    }
}
