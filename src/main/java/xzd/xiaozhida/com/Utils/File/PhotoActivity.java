/*
 * Shows the selected images full screen in a swipeable pager and returns the list, possibly with
 * one image removed, under result code 3. Entry 0 of the "image" list gets no page, so pager page
 * p stands for list index p + 1. The "item" extra picks the first page using the same offset. The
 * page-change listener tracks the visible page so that the delete button can remove the matching
 * list entry before returning.
 */
package xzd.xiaozhida.com.Utils.File;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import app.util.StatusBarUtil;

import xzd.xiaozhida.com.Base.BaseAct;
import xzd.xiaozhida.com.R;

public class PhotoActivity extends BaseAct
{
    /**
     * Created lazily by addPageView; it stays null if no page is added, which the adapter treats
     * as zero pages.
     */
    private ArrayList<View> pageViews = null;
    ArrayList<PhotoItem> images=new ArrayList<>();
    RelativeLayout overlayLayout;

    /**
     * Visible pager page, kept up to date by pageListener; the matching list index is this value
     * plus one.
     */
    private int currentPosition; //当前页
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.al_photo);

        //获取所有的filepath
        images=(ArrayList<PhotoItem>) getIntent().getSerializableExtra("image");
        overlayLayout = findViewById(R.id.overlay_rl);
        overlayLayout.setBackgroundColor(1879048192);
        Button btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener((View v) -> onBackClick(v));
        Button btn_delete = findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener((View v) -> onDeleteClick(v));
        Button btn_confirm = findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener((View v) -> onConfirmClick(v));

        ViewPager vp = findViewById(R.id.manage_viewpager);
        vp.setOnPageChangeListener(pageListener);
        // Index 0 is skipped, so page p shows images[p + 1]. A file that cannot be opened gets an
        // empty page.
        for(int i=1;i < images.size();i++)
        {
            try (FileInputStream in = new FileInputStream(images.get(i).getPath()))
            {
                Bitmap bmp = BitmapFactory.decodeStream(in);
                addPageView(bmp);
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
                addPageView(null);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        PagerAdapter mPagerAdapter = new PhotoPagerAdapter(pageViews);
        vp.setAdapter(mPagerAdapter);
        int currentItem = getIntent().getIntExtra("item", 0);
        // For example, item 3 opens page 2, which shows images[3]; item 0 or a missing extra opens
        // page 0.
        vp.setCurrentItem(currentItem > 0 ? currentItem - 1 : 0);
    }

    private void addPageView(Bitmap bmp)
    {
        if(pageViews == null)
        {
            pageViews = new ArrayList<>();
        }
        ImageView pageView = new ImageView(this);
        pageView.setBackgroundColor(Color.BLACK);
        pageView.setImageBitmap(bmp);
        pageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pageViews.add(pageView);
    }

    /**
     * Serves a fixed set of prebuilt views. The count is captured once in the constructor, so
     * later changes to the list are not reflected.
     */
    static class PhotoPagerAdapter extends PagerAdapter
    {
        private ArrayList<View> pageViews;
        private int count;

        PhotoPagerAdapter(ArrayList<View> pageViews)
        {
            this.pageViews = pageViews;
            count = pageViews == null ? 0 : pageViews.size();
        }

        @Override
        public void destroyItem(View container, int position, Object object)
        {
            ((ViewPager)container).removeView(pageViews.get(position % count));

        }

        @Override
        public void startUpdate(View container)
        {

        }

        @Override
        public int getCount()
        {
            return count;
        }

        @Override
        public int getItemPosition(Object object)
        {
            // POSITION_NONE makes the pager rebuild every page on a data-set change.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(View container, int position)
        {
            try
            {
                ((ViewPager)container).addView(pageViews.get(position % count), 0);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // The view itself is the page key, which is why isViewFromObject compares by identity.
            return pageViews.get(position % count);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            return arg0 == arg1;
        }
    }

    private void onBackClick(View view)
    {
        returnResult();
    }

    private void onDeleteClick(View view)
    {
        // Applies the page-to-list offset: deleting on page 0 removes images[1].
        images.remove(currentPosition+1);
        returnResult();
    }

    private void onConfirmClick(View view)
    {
        returnResult();
    }

    @Override
    protected void initStatusBar()
    {
        super.initStatusBar();
        StatusBarUtil.setColor(this, getResources().getColor(R.color.black));
    }

    /**
     * Back, delete and confirm all end here, returning the whole list including entry 0.
     */
    public void returnResult()
    {
        Intent intent = new Intent(PhotoActivity.this, SelectPhotoAct.class);
        intent.putExtra("image", images);
        setResult(3, intent);
        finish();
    }

    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener()
    {
        //position表示第几个page被选中
        @Override
        public void onPageSelected(int position)
        {
            currentPosition = position;
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2)
        {

        }

        @Override
        public void onPageScrollStateChanged(int arg0)
        {

        }
    };
}
