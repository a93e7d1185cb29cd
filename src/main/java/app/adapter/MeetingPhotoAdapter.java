/*
 * Fills a grid or list with PhotoItem pictures and hides the video-time label and tip icon on each
 * cell. A path starting with "http" is handed to the shared ImageLoader with the current school
 * id, the path passed twice and an empty_photo placeholder. Any other path is loaded locally
 * through FileCacheManager. The returned bitmap, when present, becomes the image view's
 * background. Every call inflates a new cell.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import app.image.ImageLoader;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.Utils.File.FileCacheManager;
import xzd.xiaozhida.com.Utils.File.PhotoItem;

public class MeetingPhotoAdapter extends BaseAdapter {
    Context context;
    List<PhotoItem> files;
    MyApplication app;
    public MeetingPhotoAdapter(Context context, List<PhotoItem> files) {
        this.context = context;
        this.files = files;
        // The cast requires the application object to be a MyApplication, or construction throws
        // ClassCastException.
        this.app = (MyApplication) context.getApplicationContext();
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int i) {
        return files.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // convertView is ignored and no holder is kept, so each call inflates a new cell while
        // scrolling.
        view = LayoutInflater.from(context).inflate(R.layout.gallary_item,null);
        ImageView imageView = view.findViewById(R.id.popup_bg);
        ImageView tip = view.findViewById(R.id.answer_tip_view);
        TextView videoTime = view.findViewById(R.id.tv_video_time);
        videoTime.setVisibility(View.GONE);
        tip.setVisibility(View.GONE);
        // Only paths beginning with "http" go to the ImageLoader; a path such as "/sdcard/a.jpg"
        // takes the local branch.
        if (files.get(i).getPath().startsWith("http")){
            ImageLoader.getInstance().display(context,imageView,app.getSchool().getSchool_id(),
                    files.get(i).getPath(),files.get(i).getPath(),
                    BitmapFactory.decodeResource(context.getResources(),R.drawable.empty_photo));
        }else {
            try {
                // Only the bitmap returned directly by loadBitmap is drawn here; the callback
                // passed to it has an empty body.
                Bitmap bitmap = FileCacheManager.getInstance().loadBitmap(files.get(i).path, 0, 0,
                        (bitmap1, arg, params) -> {
                        }, files.get(i).path);
                if (bitmap != null){
                    Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                    imageView.setBackground(drawable);
                }else{
                    // A null result falls back to the empty_photo placeholder.
                    imageView.setBackgroundResource(R.drawable.empty_photo);
                }
            }catch (Exception e){e.printStackTrace();}
        }
        return view;
    }
}
