/*
 * Shows a swipeable full-screen preview of a list of PhotoItems passed in the intent, opening at a
 * requested page. onCreate reads the serializable "imageitem" list and the "image_index" start
 * position, and initViews builds the pager and the back button. The inner adapter creates one
 * FileImageFragment per item.
 */
package xzd.xiaozhida.com.Utils.image;

import base.StatusBarActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.menu.FileImageFragment;

import java.util.List;

import app.util.StatusBarUtil;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Utils.File.PhotoItem;

public class NewPreviewPictureAct extends StatusBarActivity {

    private ViewPager viewPager;
    List<PhotoItem> images;
    int startIndex;

    private void initViews() {
        viewPager = findViewById(R.id.activity_preview_picture_vp);

        // The pager only reads this list, and a missing extra leaves it null, which getCount
        // treats as zero pages.
        NewPreviewPagerAdapter pagerAdapter = new NewPreviewPagerAdapter(getSupportFragmentManager(), images);
        viewPager.setAdapter(pagerAdapter);

        ImageView ivBack = findViewById(R.id.activity_room_document_preview_back);
        ivBack.setOnClickListener(this::onBackClick);

    }

    private void onBackClick(View v) {
        finish();
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        StatusBarUtil.setColor(this, getResources().getColor(R.color.black_bg));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_preview_picture);
        images= (List<PhotoItem>) getIntent().getSerializableExtra("imageitem");
        startIndex = getIntent().getIntExtra("image_index", 0);

        initViews();

        // This must follow initViews, because a ViewPager with no adapter ignores setCurrentItem;
        // an index past the end is clamped to the last page.
        viewPager.setCurrentItem(startIndex);
    }

    /**
     * Because this adapter extends FragmentStatePagerAdapter, off-screen pages are destroyed and
     * only their saved state kept, which suits long photo lists.
     */
    private class NewPreviewPagerAdapter extends FragmentStatePagerAdapter {

        List<PhotoItem> images;

        NewPreviewPagerAdapter(FragmentManager fm, List<PhotoItem> imageUrls) {
            super(fm);
            this.images = imageUrls;
        }

        @Override
        public int getCount() {
            return images == null ? 0 : images.size();
        }

        @Override
        public Fragment getItem(int i) {
            return FileImageFragment.newInstance(images.get(i));
        }
    }
}
