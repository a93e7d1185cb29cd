/*
 * Shows photo items, asking the shared ImageLoader to load each item's path into the row's
 * ImageView, with a bundled placeholder bitmap. The constructor casts the application context to
 * MyApplication. The school id of getSchoolOrRedirect is passed to every load.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import app.image.ImageLoader;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Utils.File.PhotoItem;

public class PhotoAdapter extends BaseAdapter {
    Context context;
    List<PhotoItem> photos;
    MyApplication app;

    public PhotoAdapter(Context context, List<PhotoItem> photoss) {
        this.context = context;
        this.photos = photoss;
        // The cast throws ClassCastException unless the app's Application class is MyApplication.
        app = (MyApplication) this.context.getApplicationContext();
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PhotoHolder pHolder;
        if (convertView == null) {
            pHolder = new PhotoHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.service_photo_item, null);
            pHolder.photoView = (ImageView) convertView.findViewById(R.id.photo_image);
            convertView.setTag(pHolder);
        } else {
            pHolder = (PhotoHolder) convertView.getTag();
        }

        // BitmapFactory.decodeResource returns a new Bitmap, so the placeholder is decoded again
        // for every row drawn.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable
                .moren);
        // The item's path fills both of the loader's path arguments. The school id is looked up
        // again on each bind.
        ImageLoader.getInstance().display(context, pHolder.photoView, app
                .getSchoolOrRedirect().getSchool_id(), photos.get(position).getPath(), photos.get
                (position).getPath(), bitmap);
        return convertView;
    }

    class PhotoHolder {
        ImageView photoView;
    }
}
