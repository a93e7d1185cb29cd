/*
 * Shows one image from the "url" intent extra using Universal Image Loader, with a back area that
 * closes the screen.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.Repair;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.util.StatusBarUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import xzd.xiaozhida.com.Base.BaseAct;
import xzd.xiaozhida.com.R;

public class PhotoDisplayActivity extends BaseAct {
    LinearLayout backLayout;

    private void onBackClicked(View view) {
        finish();
    }

    @Override
    protected void initStatusBar() {
        StatusBarUtil.setTranslucentForView(this, findViewById(R.id.top_layout));
    }

    /**
     * One placeholder drawable covers loading, an empty URI and failure. Images are cached in
     * memory and on disk, and RGB_565 decoding uses half the memory per pixel of ARGB_8888 but has
     * no alpha.
     */
    public void loadImage() {
        ImageLoader imageLoader = ImageLoader.getInstance();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_notify_def) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.ic_notify_def) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.ic_notify_def) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
                .build();
        ImageView image = (ImageView)findViewById(R.id.repair_img);

        String url=getIntent().getStringExtra("url");
        imageLoader.displayImage(url, image, options);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_display);

        loadImage();
        backLayout= (LinearLayout) findViewById(R.id.info_back);
        // The back area is looked up after loadImage, and touching it just finishes the activity.
        backLayout.setOnClickListener(v -> onBackClicked(v));
    }
}
