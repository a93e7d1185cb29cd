/*
 * Lists score segments, each with a title and a checkbox that is ticked only when the segment's
 * visible value is "1". The adapter sets no listener on the checkbox, so it does not write ticks
 * back to the segments. Rows are recycled through a holder kept in the view tag.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.FenShuDuan;

public class ScoreSegmentAdapter extends BaseAdapter {
    Context context;
    List<FenShuDuan> segments;

    public ScoreSegmentAdapter(Context context, List<FenShuDuan> segments) {
        this.context = context;
        this.segments = segments;
    }

    @Override
    public int getCount() {
        return segments.size();
    }

    @Override
    public Object getItem(int position) {
        return segments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ScoreSegmentHolder scoreSegmentHolder;
        if (convertView == null) {
            scoreSegmentHolder = new ScoreSegmentHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.score_segment_setting_item,
                    null);
            scoreSegmentHolder.titleView = (TextView) convertView.findViewById(R.id.name_text);
            scoreSegmentHolder.visibleBox = (CheckBox) convertView.findViewById(R.id.right_box);
            convertView.setTag(scoreSegmentHolder);
        } else {
            scoreSegmentHolder = (ScoreSegmentHolder) convertView.getTag();
        }

        scoreSegmentHolder.titleView.setText(segments.get(position).getTitle());
        // Only the exact string "1" ticks the box, and any other value clears it. A null value
        // throws NullPointerException. The state is set on every bind, so a recycled row never
        // keeps the previous segment's tick.
        scoreSegmentHolder.visibleBox.setChecked(segments.get(position).getVisible().equals
                ("1"));
        return convertView;
    }

    /**
     * The holder and its fields are public, so code outside this package can read the title and
     * checkbox from a row's tag.
     */
    public class ScoreSegmentHolder {
        public TextView titleView;
        public CheckBox visibleBox;
    }
}
