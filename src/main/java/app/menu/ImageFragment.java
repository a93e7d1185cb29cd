/*
 * Shows one PhotoItem by its path in the preview layout, with no long-press saving. The item comes
 * from the one-argument constructor. When the system recreates the fragment with the no-arg
 * constructor, it comes from the arguments bundle instead. onCreateView loads the image as soon as
 * the view is inflated.
 */
package app.menu;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import java.util.Objects;

import app.image.ImageLoader;

import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Utils.File.PhotoItem;

@SuppressLint("ValidFragment")
public class ImageFragment extends Fragment {

    //要显示的图片对象
    private PhotoItem imageItem;
    //APP超类
    MyApplication app;

    public ImageFragment(){
    }

    /**
     * The item is kept in this field and in the arguments bundle, from which the no-arg
     * constructor's fragment, recreated by the system, takes it.
     */
    public ImageFragment(PhotoItem imageItem){
        setArguments(new Bundle());
        // requireArguments succeeds here because the bundle was set on the previous line.
        requireArguments().putSerializable("imageitem", imageItem);
        this.imageItem = imageItem;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        app = (MyApplication) Objects.requireNonNull(getActivity()).getApplicationContext();
        if (imageItem == null) imageItem = (PhotoItem) requireArguments().getSerializable("imageitem");// recreated by the system
        View view = inflater.inflate(R.layout.image_preview, container, false);
        ImageView imageView = view.findViewById(R.id.image_preview);
        imageView.setClickable(true);
        // The item's path is passed for both string parameters, and the decoded default image is
        // passed as the last argument.
        ImageLoader.getInstance().display(getActivity(),imageView,app.getSchoolOrRedirect().getSchool_id(),imageItem.getPath(),imageItem.getPath(), BitmapFactory.decodeResource(getResources(), R.drawable.iv_default_image));
        return view;
    }
}
