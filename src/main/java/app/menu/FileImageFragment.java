/*
 * Previews one PhotoItem, either from a cache key or from a local file path, and lets the user
 * save it with a long press. newInstance puts the item in the arguments as a Serializable, and
 * onCreate reads it back along with the application object. The fragment must therefore be built
 * through newInstance, or getArguments returns null and onCreate fails. onCreateView sets up the
 * view, then onActivityCreated picks how to load the image. The long-press popup and saveImage
 * follow the same steps as the avatar preview.
 */
package app.menu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.dialog.CountPopup;
import app.image.ImageLoader;
import app.util.ImageSaver;

import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Utils.File.FileCacheManager;
import xzd.xiaozhida.com.Utils.File.PhotoItem;

@SuppressLint("ValidFragment")
public class FileImageFragment extends Fragment {

    //要显示的图片对象
    PhotoItem imageItem;
    //APP超类
    MyApplication app;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_preview, container, false);
        imageView = view.findViewById(R.id.image_preview);
        imageView.setOnLongClickListener(v -> showSavePopup(v));
        return view;
    }

    /**
     * Assigned in onCreateView and read by both the loading code and saveImage.
     */
    private ImageView imageView;

    private boolean showSavePopup(View view){

        CountPopup pop = new CountPopup(getActivity()); // 创建弹出框对象
        pop.setClippingEnabled(false); // 防止其他控件移动
        Rect rect = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int h = getActivity().getWindow().getDecorView().getHeight();
        // Decor height minus the visible frame's bottom, e.g. 1920 - 1800 = 120, so the popup sits
        // just above the hidden strip of the window.
        int offset = h - rect.bottom;
        pop.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, offset);
        pop.setListener((index)->saveImage(pop, index));
        return true;
    }

    public static FileImageFragment newInstance(PhotoItem imageItem) {
        FileImageFragment fragment = new FileImageFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("imageitem",imageItem);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // A non-empty cache key takes priority. The file at imageItem.path is decoded directly
        // only when the key is null or empty.
        if(imageItem.getCacheKey() != null && !imageItem.getCacheKey().isEmpty()){
            //显示图片
            ImageLoader.getInstance().displayCached(getActivity(),imageView,app.getSchoolOrRedirect().getSchool_id(),imageItem.getCacheKey(),BitmapFactory.decodeResource(getResources(), R.drawable.iv_default_image));
        }else{
            try{
                //显示图片
                Bitmap bitmap = FileCacheManager.getInstance().loadBitmap(imageItem.path,0,0, FileImageFragment::onImageLoaded,imageItem.path);
                if(bitmap != null){
                    Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                    // The bitmap is set as the view's background rather than as its image content.
                    imageView.setBackground(drawable);
                }else{
                    imageView.setBackgroundResource(R.drawable.iv_default_image);
                }
            }catch(Exception e){
                e.printStackTrace();
                imageView.setBackgroundResource(R.drawable.iv_default_image);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        app = (MyApplication) getActivity().getApplicationContext();
        imageItem = (PhotoItem) getArguments().getSerializable("imageitem");
    }

    private static void onImageLoaded(Bitmap bitmap, String url, Object []args){

    }

    private void saveImage(CountPopup pop, int index){
        if(ImageSaver.save(this.imageView)){
            Toast.makeText(getActivity(),"保存成功!", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            getActivity().sendBroadcast(intent);
        }else{
            Toast.makeText(getActivity(),"保存失败!", Toast.LENGTH_LONG).show();
        }
        pop.dismiss();
    }
}
