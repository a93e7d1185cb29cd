/*
 * Shows the files picked for a leave request as rows holding the file name and a delete icon. The
 * name is the last segment of the item's path. Tapping the icon removes nothing by itself: it
 * posts a message carrying the row position to the handler given by the caller, which leaves the
 * removal to whoever handles that message.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Activity.StudentManage.AskLeaveManagement.ModifyAct;
import xzd.xiaozhida.com.Utils.File.PhotoItem;

//文件列表
public class LeaveFileAdapter extends BaseAdapter {
    Context context;
    List<PhotoItem> fileList;
    /**
     * Receives ModifyAct.DELETE_CLICK messages whose obj is the tapped row's position as an
     * Integer.
     */
    private Handler handler;


    public LeaveFileAdapter(Context context, List<PhotoItem> fileList, Handler handler) {
        this.context = context;
        this.fileList = fileList;
        this.handler = handler;
    }

    class FileHolder {
        TextView nameView; //文件名称
        ImageView iconView;//图标
    }

    @Override
    public int getCount() {
        return fileList.size();
    }

    @Override
    public Object getItem(int position) {
        return fileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(final int position, View convertView, ViewGroup parent) {
        FileHolder holder;
        if (null == convertView) {
            holder = new FileHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.upload_file_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.file_name);
            holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        } else {
            holder = (FileHolder) convertView.getTag();
        }
        String path = fileList.get(position).getPath();
        // Splitting on "/" and taking the last piece gives the bare file name. For example,
        // "dir/sub/photo.jpg" yields three pieces, count becomes 2, and "photo.jpg" is shown.
        String[] path1 = path.split("/");
        int count = 0;
        if (path1.length >= 1) {
            count = path1.length - 1;
        }

        holder.nameView.setText(path1[count]);


        // A new listener is set on each bind, so a recycled row reports the position it now shows
        // rather than the one it was first built for.
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = ModifyAct.DELETE_CLICK;
                // The position autoboxes to Integer. It is the position at bind time, so the
                // handler must apply it to the list before that list changes.
                msg.obj = position;
                handler.sendMessage(msg);
            }
        });


        return convertView;
    }
}
