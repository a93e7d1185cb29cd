/*
 * Lists EduRes resources in item_attachment rows: the name line comes straight from
 * getATTACHMENT_NAME, and the info line joins type, uploader and date with two spaces between
 * them. Rows are recycled through the ViewHolder kept in each view's tag.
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

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_attachment, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.attachment_name);
            holder.infoView = (TextView) convertView.findViewById(R.id.attachment_info);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        EduRes resource = resources.get(position);
        holder.nameView.setText(resource.getATTACHMENT_NAME());
        // nonNull replaces each missing part with an empty string so "null" never appears; for
        // example type "doc", no uploader and date "d" give "doc    d", with the separators kept.
        holder.infoView.setText(nonNull(resource.getFile_Types()) + "  " + nonNull(resource.getReal_name())
                + "  " + nonNull(resource.getCreatedata()));
        return convertView;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * Being static, the holder keeps no hidden reference to the adapter.
     */
    static class ViewHolder {
        TextView nameView, infoView;
    }
}
