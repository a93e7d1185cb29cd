/*
 * Lists FileInfo entries by file name, each with a delete icon that posts message 2 with the row
 * position to the Handler it was given. The adapter itself leaves the list unchanged.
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
import xzd.xiaozhida.com.bean.FileInfo;

public class PrintFileAdapter extends BaseAdapter {
    /**
     * Held by reference, so the count and names are read from it on each call.
     */
    private List<FileInfo> files;
    private Handler handler;
    Context context;

    public PrintFileAdapter(Context context, List<FileInfo> files, Handler handler) {
        this.context = context;
        this.files = files;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View v, ViewGroup parent) {

        ViewHolder viewHolder;
        if (null == v) {
            viewHolder = new ViewHolder();
            // Inflated without a parent, so the root's XML layout params are not applied.
            v = LayoutInflater.from(context).inflate(R.layout.gbfile, null);
            viewHolder.nameView = (TextView) v.findViewById(R.id.filename);
            viewHolder.deleteView = (ImageView) v.findViewById(R.id.delete);

            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }

        viewHolder.nameView.setText(files.get(position).getFile_name());
        // The listener is replaced on each bind so a recycled row reports its current position.
        viewHolder.deleteView.setOnClickListener(v1 -> sendDeleteRequest(position, v1));

        return v;
    }

    /**
     * obj is the boxed int position, not the FileInfo, so the receiver has to resolve it against
     * the list.
     */
    private void sendDeleteRequest(int position, View v) {
        Message message;
        message = new Message();
        message.what = 2;
        message.obj = position;
        handler.sendMessage(message);
    }

    class ViewHolder {
        TextView nameView;
        ImageView deleteView;
    }
}
