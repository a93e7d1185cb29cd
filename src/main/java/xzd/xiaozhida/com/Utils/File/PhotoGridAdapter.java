/*
 * Shows a grid of photo thumbnails whose tap toggles each item's selection. getView reuses row
 * views through GridViewHolder and keeps FileCacheManager's retain/release in step with whichever
 * path each thumbnail shows. Bitmaps come from the cache, or later through a callback.
 * toggleSelection flips PhotoItem.selected, updates the check mark and overlay, keeps a running
 * count and reports each change to the optional SelectionListener and the Handler given to the
 * constructor.
 */
package xzd.xiaozhida.com.Utils.File;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.R;

public class PhotoGridAdapter extends BaseAdapter {

    private Context context;

    private Handler handler;

    private List<PhotoItem> items;

    /**
     * Adjusted only by toggleSelection, so callers that start with items already selected must
     * seed it through setSelectedCount.
     */
    private int selectedCount = 0;

    public void setSelectedCount(int count) {
        this.selectedCount = count;
    }

    private SelectionListener listener = null;

    public interface SelectionListener{
        void onSelectionChanged(int count);
    }

    /**
     * The handler must be non-null because every tap sends it a Message.
     */
    PhotoGridAdapter(Context context, List<PhotoItem> items, Handler handler) {
        this.context = context;
        this.items = items;
        this.handler = handler;
    }

    void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

  @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        final GridViewHolder holder;

        // A fresh row inflates the layout and stores its holder as the view tag; a recycled row
        // reads the holder back from that tag.
        if (convertView == null) {
            holder = new GridViewHolder();

            view = View.inflate(context, R.layout.item_photo_select, null);
            holder.thumbnail =  view.findViewById(R.id.mGridViewItem_iv);
            holder.checkMark =  view.findViewById(R.id.mGridViewItem_mark);
            holder.selectedOverlay = view.findViewById(R.id.mGridViewGridviewItem_mask);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (GridViewHolder) convertView.getTag();
        }

        final PhotoItem item = items.get(position);
        final String path = item.path;

        // The thumbnail tag holds the path it was last bound to. Releasing that path before
        // retaining the new one keeps each thumbnail holding at most one retained path.
        if (holder.thumbnail.getTag() != null) {
            String oldPath = (String) holder.thumbnail.getTag();
            FileCacheManager.getInstance().release(oldPath);
        }
        FileCacheManager.getInstance().retain(path);

        holder.thumbnail.setTag(path);

        try {
            // If the cache returns a bitmap it is shown at once. Otherwise the default background
            // is set, and the callback shows the image if it later delivers a non-null bitmap.
            Bitmap bitmap = FileCacheManager.getInstance().loadBitmap(path, 0, 0,
                    (bitmap1, task, args) -> {
                applyLoadedBitmap(holder, bitmap1, task, args);
            }, position);
            //线程来加载
            if (bitmap != null) {
                //主线程直接可以更改
                holder.thumbnail.setImageBitmap(bitmap);//缓存显示图像
            } else {
                holder.thumbnail.setImageDrawable(null);
                holder.thumbnail.setBackgroundResource(R.drawable.ic_person_default_image);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // Every bind resets both the mark and the overlay from item.selected, so a recycled view
        // never keeps the previous item's look.
        if (item.selected) {
            holder.checkMark.setImageResource(R.drawable.ic_check_box_green);
            holder.selectedOverlay.setBackgroundResource(R.drawable.bg_tranparent_black);
        } else {
            holder.checkMark.setImageResource(0xFFFFFFFF);
            holder.selectedOverlay.setBackgroundColor(Color.TRANSPARENT);
        }

        holder.thumbnail.setOnClickListener(v -> {
            toggleSelection(item, holder, position, v);
        });

        return view;
    }

    private static void applyLoadedBitmap(final GridViewHolder holder, final Bitmap bitmap, final String task, final Object[] args) {
        if (bitmap == null) {
            return;
        }
        holder.thumbnail.setImageBitmap(bitmap);
    }

    /**
     * Example: with selectedCount 2, selecting an item makes it 3, the listener gets 3, and the
     * handler gets what 0 with obj holding the position. Deselecting sends what 1 instead.
     */
    private void toggleSelection(PhotoItem item, GridViewHolder holder, int position, View v) {
        item.selected = !item.selected;
        if (item.selected) {
            holder.checkMark.setImageResource(R.drawable.ic_check_box_green);
            holder.selectedOverlay.setBackgroundResource(R.drawable.bg_tranparent_black);
            selectedCount++;
            if (listener != null) listener.onSelectionChanged(selectedCount);
            Message message = new Message();
            message.what = 0;
            message.obj = position;
            handler.sendMessage(message);//通知点击变化
        } else {
            holder.checkMark.setImageResource(0xFFFFFFFF);
            holder.selectedOverlay.setBackgroundColor(Color.TRANSPARENT);
            selectedCount--;
            if (listener != null) listener.onSelectionChanged(selectedCount);
            Message message = new Message();
            message.what = 1;
            message.obj = position;
            handler.sendMessage(message);//通知点击变化
        }
    }



    /**
     * Caches the three child views so a recycled row skips findViewById.
     */
    private static class GridViewHolder {
        private ImageView thumbnail;
        private ImageView checkMark;
        private TextView selectedOverlay;
    }

}
