package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.bean.EduRes;

/**
 * Teaching-resource rows: the file name, then its type, uploader and upload date.
 */
public class AttachmentAdapter extends BaseAdapter {

    private final Context context;
    private final List<EduRes> resources;

    public AttachmentAdapter(Context context, List<EduRes> resources) {
        this.context = context;
        this.resources = resources;
    }

    @Override
    public int getCount() {
        return resources.size();
    }

    @Override
    public Object getItem(int position) {
        return resources.get(position);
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
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            holder.nameView = new TextView(context);
            holder.nameView.setTextSize(16);
            holder.nameView.setTextColor(Color.parseColor("#333333"));
            holder.infoView = new TextView(context);
            holder.infoView.setTextSize(13);
            holder.infoView.setTextColor(Color.parseColor("#999999"));
            row.addView(holder.nameView);
            row.addView(holder.infoView);
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        EduRes resource = resources.get(position);
        holder.nameView.setText(resource.getATTACHMENT_NAME());
        holder.infoView.setText(nonNull(resource.getFile_Types()) + "  " + nonNull(resource.getReal_name())
                + "  " + nonNull(resource.getCreatedata()));
        return convertView;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    static class ViewHolder {
        TextView nameView, infoView;
    }
}
