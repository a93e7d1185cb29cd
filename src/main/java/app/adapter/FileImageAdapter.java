/*
 * Shows a grid of photo items and reports delete taps to the owner through a Handler. Each path is
 * displayed according to its source. The literal path "paizhao" shows a fixed selector drawable,
 * and paths starting with "http" go to ImageLoader under the current school id. Every other path
 * is loaded through FileCacheManager, which may return a bitmap at once or deliver it later to
 * setLoadedBitmap. The image view's tag records the path the view currently shows: getView uses it
 * to release the previous path before retaining the new one, and the callback uses it to drop
 * bitmaps that arrive after the view has been rebound.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import app.image.ImageLoader;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Utils.File.FileCacheManager;
import xzd.xiaozhida.com.Utils.File.PhotoItem;

public class FileImageAdapter extends BaseAdapter {

    List<PhotoItem> files;

    /**
     * "1" hides the delete buttons; any other value shows them.
     */
    String mode;

    Context context;

    /**
     * Receives message 0 with the Integer position of the item to delete.
     */
    Handler handler;

    MyApplication app;

    public FileImageAdapter(Context context, List<PhotoItem> files, String mode, Handler handler) {
        this.context = context;
        this.files = files;
        this.mode = mode;
        this.handler = handler;

        // The application object supplies the school id used for remote image loads.
        app = (MyApplication) context.getApplicationContext();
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

        if (v == null) {
            viewHolder = new ViewHolder();

            v = LayoutInflater.from(context).inflate(R.layout.file, null);

            viewHolder.imageView = (ImageView) v.findViewById(R.id.image);
            viewHolder.deleteButton = (ImageView) v.findViewById(R.id.photo_delete);

            v.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) v.getTag();
        }

        if (mode.equals("1")) {
            viewHolder.deleteButton.setVisibility(View.GONE);
        } else {
            viewHolder.deleteButton.setVisibility(View.VISIBLE);

            // Rebound on every call so a recycled cell deletes the item it now shows.
            viewHolder.deleteButton.setOnClickListener(v1 -> {
                onDeleteClick(position, v1);
            });
        }


        String file = files.get(position).path;

        // release the entry held by the previous item shown in this recycled view
        if (viewHolder.imageView.getTag() != null) {
            String oldUrl = ((String) viewHolder.imageView.getTag());
            FileCacheManager.getInstance().release(oldUrl);
        }

        // retain runs for every path, including "paizhao" and remote ones, so the release above
        // always has a matching retain when the view is reused.
        FileCacheManager.getInstance().retain(file);
        viewHolder.imageView.setTag(file);

        if (files.get(position).getPath().equals("paizhao")) {
            // Clearing the drawable lets the placeholder background show through.
            viewHolder.imageView.setImageDrawable(null);
            viewHolder.imageView.setBackgroundResource(R.drawable.photo_selector_img);
        } else if (files.get(position).getPath().startsWith("http")) {
            ImageLoader.getInstance().display(context, viewHolder.imageView,
                    app.getSchoolOrRedirect().getSchool_id(), files.get(position).getPath(), files.get(position).getPath(),
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.hwa));
        } else {
            try {
                // A non-null return means the bitmap was ready. Otherwise a placeholder is shown
                // and the callback may set the image later; the position is passed through as an
                // extra argument.
                Bitmap bitmap = FileCacheManager.getInstance().loadBitmap(file, 0, 0, (bitmap1, url, args) -> setLoadedBitmap(viewHolder, bitmap1, url, args), position);

                if (bitmap != null) {
                    viewHolder.imageView.setImageBitmap(bitmap);
                } else {
                    viewHolder.imageView.setImageDrawable(null);
                    viewHolder.imageView.setBackgroundResource(R.drawable.hwa);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return v;
    }

    /**
     * Ignores a missing bitmap or url, and any url that no longer matches the view's tag, since
     * the holder may by then show a different item.
     */
    private static void setLoadedBitmap(ViewHolder viewHolder, Bitmap bitmap, String url, Object[] args) {
        if (bitmap == null || url == null || !url.equals(viewHolder.imageView.getTag())) {
            return;
        }
        viewHolder.imageView.setImageBitmap(bitmap);
    }

    /**
     * obj is the boxed position, not the PhotoItem, so the receiver has to look the item up in the
     * list.
     */
    private void onDeleteClick(final int position, View v) {
        Message message;
        message = new Message();
        message.what = 0;
        message.obj = position;

        handler.sendMessage(message);
    }

    static class ViewHolder {
        ImageView imageView;
        ImageView deleteButton;
    }
}
