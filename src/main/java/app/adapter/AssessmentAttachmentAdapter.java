/*
 * Feeds a grid of attachment thumbnails from a list of FileInfo, where an entry whose path is
 * "add" stands for an upload tile rather than a file. getView binds each cell and keeps
 * FileCacheManager retain and release calls paired per recycled thumbnail, through the URL kept in
 * its tag. It shows a loaded bitmap at once, or a downloading background until the loader's
 * callback, applyBitmap, supplies one. Taps become Messages, with the position as obj, sent to the
 * Handler given to the constructor.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.FileInfo;
import xzd.xiaozhida.com.Utils.File.FileCacheManager;

public class AssessmentAttachmentAdapter extends BaseAdapter {
    Context context;
    List<FileInfo> files;
    Handler handler;

    public AssessmentAttachmentAdapter(Context context, List<FileInfo> files, Handler handler) {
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileViewHolder holder = null;
        if (convertView == null) {
            holder = new FileViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.grigid_gridcolumn, null);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.m_button);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.myimage);
            convertView.setTag(holder);
        } else {
            holder = (FileViewHolder) convertView.getTag();
        }

        String url = files.get(position).getFile_path();

        {
            //listView滑动过快保证图片同步
            if (holder.thumbnail.getTag() != null)
            {
                // Before the tag is overwritten, the URL this recycled thumbnail last showed is
                // released, so each view holds a retain on only one URL at a time. A fresh view
                // has a null tag and skips the release.
                String before = (String) holder.thumbnail.getTag();
                FileCacheManager.getInstance().release(before);
            }
            FileCacheManager.getInstance().retain(url);
        }
        holder.thumbnail.setTag(url);
        if (url.equals("add")) {
            holder.deleteButton.setVisibility(View.INVISIBLE);
            // Clearing the drawable matters for recycled cells, whose previous bitmap would
            // otherwise cover the upload background.
            holder.thumbnail.setImageDrawable(null);
            holder.thumbnail.setBackgroundResource(R.drawable.picture_upload);
        } else {
            holder.deleteButton.setVisibility(View.VISIBLE);
            try {
                FileViewHolder viewHolder = holder;
                // loadBitmap either returns a bitmap now or returns null and hands the result to
                // applyBitmap later. The holder is copied to a local so the lambda can capture it.
                // Any exception is printed, and the cell keeps what the earlier lines set.
                Bitmap bitmap = FileCacheManager.getInstance().loadBitmap(url, 0, 0, (bmp, u, upc) -> applyBitmap(viewHolder, bmp, u, upc), position);
                if (bitmap != null) {
                    holder.thumbnail.setImageBitmap(bitmap);
                } else {
                    holder.thumbnail.setBackgroundResource(R.drawable.downloading);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Listeners are replaced on every bind so a recycled view reports its current position,
        // not the one it was created for.
        holder.deleteButton.setOnClickListener(v -> onDeleteClicked(position, v));
        holder.thumbnail.setOnClickListener(v -> onItemClicked(position, v));
        return convertView;
    }
    
    private static void applyBitmap(FileViewHolder holder, Bitmap bmp, String u, Object[] upc) {
        if (bmp == null) {
            return;
        }
        holder.thumbnail.setImageBitmap(bmp);
    }

    /**
     * Delete taps on the "add" tile are ignored; any other row sends what 3 to the handler.
     */
    private void onDeleteClicked(int position, View v) {
        if (!files.get(position).getFile_path().equals("add")) {
            Message message = new Message();
            message.what = 3;
            message.obj = position;
            handler.sendMessage(message);
        }
    }

    private void onItemClicked(int position, View v) {
        Message message = files.get(position).getFile_path().equals("add") ? new Message() : new Message();
        // The "add" tile sends what 2 and a file sends what 4, both with the row position as obj.
        message.what = files.get(position).getFile_path().equals("add") ? 2 : 4;
        message.obj = position;
        handler.sendMessage(message);
    }

    class FileViewHolder {
        ImageView deleteButton, thumbnail;
    }
}
