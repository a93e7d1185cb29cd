/*
 * Shows the photos passed in as pages of a ViewPager, one ImageFragment each, starting at the
 * given position. The graffiti button sends the current photo to MeetingGraffitiAct, and the
 * edited photo that comes back replaces the page with the same path. The confirm button returns
 * the photo list, without placeholder tiles, under mImageList with result code RESULT_FIRST_USER +
 * 1.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.MeetingManagement;

import base.StatusBarActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.menu.ImageFragment;
import app.util.StatusBarUtil;

import java.io.Serializable;
import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Utils.File.PhotoItem;

public class MeetingPreviewPictureAct extends StatusBarActivity implements View.OnClickListener {

    /**
     * Only photos, once setupViews has removed the caller's two placeholder tiles.
     */
    List<PhotoItem> images;
    int position;
    TextView graffitiButton;
    TextView confirmButton;
    private ViewPager pager;

    /**
     * One ImageFragment per item; a null list yields no pages.
     */
    private static class PreviewPagerAdapter extends FragmentStatePagerAdapter {

        List<PhotoItem> items;

        PreviewPagerAdapter(FragmentManager fm, List<PhotoItem> list) {
            super(fm);
            items = list;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Fragment getItem(int position) {
            return new ImageFragment(items.get(position));
        }
    }

    private void setupViews() {
        // A titled last item marks the two trailing placeholders from MeetingMinutesAct; dropping
        // them keeps the pages and the returned list photo-only.
        if(!TextUtils.isEmpty(images.get(images.size() - 1).getTitle())){
            images.remove(images.size()-1);
            images.remove(images.size()-1);
        }
        pager = (ViewPager) findViewById(R.id.scenes_preview_pager);
        PreviewPagerAdapter adapter = new PreviewPagerAdapter(getSupportFragmentManager(), images);
        pager.setAdapter(adapter);

        //涂鸦
        graffitiButton = findViewById(R.id.preview_picture_graffiti);
        graffitiButton.setOnClickListener(this);
        confirmButton = findViewById(R.id.preview_picture_confirm);
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        StatusBarUtil.setColor(this, getResources().getColor(R.color.color_101010));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the graffiti edit started in onClick.
        if (requestCode == 0) {
            if (data == null) {
                return;
            }
            int pos = pager.getCurrentItem();
            //返回值
            PhotoItem image = (PhotoItem) data.getSerializableExtra("image");
            PhotoItem imageitem = (PhotoItem) data.getSerializableExtra("imageitems");
            // The original item comes back as imageitems and is matched by path, and the edited
            // image takes its index.
            for (int i = 0; i < images.size(); i++) {
                if (images.get(i).getPath().equals(imageitem.getPath())) {
                    images.remove(i);
                    images.add(i, image);
                }
            }
            // A new adapter rebuilds every page with the edited image; the page saved before the
            // loop is then restored.
            PreviewPagerAdapter adapters = new PreviewPagerAdapter(getSupportFragmentManager(), images);
            pager.setAdapter(adapters);
            pager.setCurrentItem(pos);
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.preview_picture_graffiti://涂鸦
                intent = new Intent(MeetingPreviewPictureAct.this, MeetingGraffitiAct.class);
                intent.putExtra("image", images.get(pager.getCurrentItem()));
                startActivityForResult(intent, 0);
                break;
            case R.id.preview_picture_confirm://确定
                intent = new Intent(MeetingPreviewPictureAct.this, SceneUploadPhotosAct.class);
                intent.putExtra("mImageList", (Serializable) images);
                // The result goes to the activity that started this screen, whatever class is set
                // on the intent; MeetingMinutesAct reads only mImageList.
                setResult(Activity.RESULT_FIRST_USER + 1, intent);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_preview_picture);
        position = getIntent().getIntExtra("position", 0);
        images = (List<PhotoItem>) getIntent().getSerializableExtra("image");
        try {
            String student_id = getIntent().getStringExtra("student_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        setupViews();
        // Must follow setupViews, which creates pager; 0 is the default when no position is given.
        pager.setCurrentItem(position);
    }
}
