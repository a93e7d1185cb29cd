/*
 * Shows a list of photo items as thumbnails, each with a close button whose visibility depends on
 * the type string. getView reuses rows through ViewHolder, then loads the picture in one of two
 * ways: through ImageLoader for paths beginning with "http", or from FileCacheManager for any
 * other path. A close-button tap is not handled here; it is posted to the supplied Handler as a
 * Message carrying msgWhat and the row position, and the Handler's owner decides what follows.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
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

public class ComparisonPhotoAdapter extends BaseAdapter {

    Context context;
    List<PhotoItem> files;
    /**
     * The caller sets handler and msgWhat, and every close-button tap sends a message with this
     * what code to that handler.
     */
    Handler handler;
    int msgWhat;
    MyApplication app;
    String type;

    public ComparisonPhotoAdapter(Context context, List<PhotoItem> files, String type, Handler handler, int msgWhat) {
        this.context = context;
        this.files = files;
        this.type = type;
        this.handler = handler;
        this.msgWhat = msgWhat;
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

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        if (convertView == null) {
            holder=new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.view_file_image_item, null);
            holder.thumbnail = view.findViewById(R.id.iv_thumbnail);
            holder.closeButton = view.findViewById(R.id.close);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // A type of exactly "1" hides the close button, and any other value shows it. type must
        // not be null, because equals is called on it.
        if (type.equals("1")) {
            holder.closeButton.setVisibility(View.GONE);
        } else {
            holder.closeButton.setVisibility(View.VISIBLE);
        }
        holder.thumbnail.setTag(files.get(position).getPath());
        // The lambda captures this call's position, so setting the listener again on each bind
        // keeps a recycled row pointing at its current item.
        holder.closeButton.setOnClickListener(v -> sendClickMessage(position, v));


        // A path starting with "http" is loaded remotely with default_image as the placeholder.
        // Any other path is read from the item's path field.
        if (files.get(position).getPath().startsWith("http")) {
            ImageLoader.getInstance().display(context, holder.thumbnail, app.getSchoolOrRedirect().getSchool_id(), files.get(position).getPath(), files.get(position).getPath(),
                    BitmapFactory.decodeResource(context.getResources(), R.mipmap.default_image));
        } else {
            // Clearing the image drawable keeps a recycled row that last showed a remote picture
            // from covering the background set below.
            holder.thumbnail.setImageDrawable(null);
            try {
                Bitmap bitmap = FileCacheManager.getInstance().loadBitmap(files.get(position).path, 0, 0, (bitmap1, imagePath, objects) -> {
                    onImageLoaded(bitmap1, imagePath, objects);
                }, files.get(position).path);
                // The bitmap returned directly is drawn as the background, and the default_image
                // resource is used when it is null. An exception is only printed, which leaves the
                // row with no picture.
                if (bitmap != null) {
                    BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                    holder.thumbnail.setBackground(drawable);
                } else {
                    holder.thumbnail.setBackgroundResource(R.mipmap.default_image);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return view;
    }

    private void sendClickMessage(int position, View view) {
        Message message = new Message();
        message.what = msgWhat;
        // obj holds the position as a boxed Integer, so the receiver must cast it back to learn
        // which item was tapped.
        message.obj = position;
        handler.sendMessage(message);
    }

    private static void onImageLoaded(Bitmap bitmap, String imagePath, Object... objects) {}

    static class ViewHolder{
        ImageView thumbnail;
        ImageView closeButton;
    }
}
