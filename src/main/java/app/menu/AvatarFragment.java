/*
 * Shows one avatar image full screen and lets the user save it. newInstance puts the url in the
 * arguments, and onCreate copies it into imageUrl. onCreateView inflates the preview and wires a
 * long-press handler, and onActivityCreated loads the image only after both earlier steps have
 * run. A long press opens a CountPopup. Choosing from it runs saveImage, which writes what the
 * ImageView currently shows and then closes the popup.
 */
package app.menu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.Objects;

import app.dialog.CountPopup;
import app.image.ImageLoader;
import app.util.ImageSaver;

import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.R;

@SuppressLint("ValidFragment")
public class AvatarFragment extends Fragment {

    private ImageView imageView;

    private String imageUrl;

    //APP超类
    MyApplication app;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The application object is read here rather than in onCreate. It must be set before
        // onActivityCreated uses it to get the school id.
        app = (MyApplication) Objects.requireNonNull(getActivity()).getApplicationContext();
        View view = inflater.inflate(R.layout.image_preview, container, false);
        imageView = view.findViewById(R.id.image_preview);
        imageView.setOnLongClickListener(v -> showSavePopup(v));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // A null or empty url skips loading, so the layout's own image stays in place.
        if(!TextUtils.isEmpty(imageUrl)){
            //显示头像
            ImageLoader.getInstance().display(getActivity(),imageView,app.getSchoolOrRedirect().getSchool_id(),imageUrl,imageUrl, BitmapFactory.decodeResource(Objects.requireNonNull(getActivity()).getResources(), R.drawable.photo));
        }
    }

    private boolean showSavePopup(View view){

        CountPopup pop = new CountPopup(getActivity()); // 创建弹出框对象
        pop.setClippingEnabled(false); // 防止其他控件移动
        Rect rect = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int h = getActivity().getWindow().getDecorView().getHeight();
        // The offset lifts the popup above the part of the window below the visible frame. For
        // example, a decor height of 2340 with a visible bottom of 2214 gives 126 pixels.
        int offset = h - rect.bottom;
        pop.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, offset);
        pop.setListener((index)->saveImage(pop, index));
        // Returning true consumes the long press, so no normal click follows it.
        return true;
    }

    public static AvatarFragment newInstance(String url, String student_id) {
        AvatarFragment fragment = new AvatarFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url",url);
        bundle.putString("student_id",student_id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        imageUrl = (getArguments() != null) ? getArguments().getString("url") : null;
    }

    private void saveImage(CountPopup pop, int index){
        // On success a toast is shown and a media-scanner broadcast is sent. In both outcomes the
        // popup is dismissed afterwards.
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
