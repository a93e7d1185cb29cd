/*
 * Shows a swipeable full-screen preview of image URL strings passed in the intent, opening at a
 * requested page. onCreate reads "image_urls", "image_index" and the optional "student_id", then
 * builds the pager. Each page is an AvatarFragment given its URL together with the same student
 * id.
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

import app.menu.AvatarFragment;

import java.util.ArrayList;

import app.util.StatusBarUtil;

import xzd.xiaozhida.com.R;

public class PreviewPictureAct extends StatusBarActivity {

    private ViewPager viewPager;
    ArrayList<String> imageUrls;
    int startIndex;
    /**
     * Starts empty, but getStringExtra returns null when the extra is absent, so fragments may
     * receive null.
     */
    String studentId="";

    private void initViews() {
        viewPager = findViewById(R.id.activity_preview_picture_vp);

        PreviewPagerAdapter pagerAdapter = new PreviewPagerAdapter(getSupportFragmentManager(), imageUrls);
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

        startIndex = getIntent().getIntExtra("image_index", 0);
        imageUrls = getIntent().getStringArrayListExtra("image_urls");
        try {
            studentId = getIntent().getStringExtra("student_id");
        }catch (Exception e){
            e.printStackTrace();
        }

        initViews();

        // This runs after initViews sets the adapter, since setCurrentItem has no effect on an
        // empty pager; an index past the end is clamped to the last page.
        viewPager.setCurrentItem(startIndex);
    }

    private class PreviewPagerAdapter extends FragmentStatePagerAdapter {

        ArrayList<String> imageUrls;

        PreviewPagerAdapter(FragmentManager fm, ArrayList<String> imageUrls) {
            super(fm);
            this.imageUrls = imageUrls;
        }

        @Override
        public int getCount() {
            // A missing "image_urls" extra yields zero pages instead of an exception.
            return imageUrls == null ? 0 : imageUrls.size();
        }

        @Override
        public Fragment getItem(int i) {
            return AvatarFragment.newInstance(imageUrls.get(i),studentId);
        }
    }
}
