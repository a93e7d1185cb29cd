/*
 * Pages a fixed list of prebuilt views in a ViewPager, adding a view when its page is instantiated
 * and removing it when the page is destroyed. The page object is the view itself, matched by
 * identity.
 */
package app.adapter;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class ViewListPagerAdapter extends PagerAdapter {

	private List<View> views;
	
	public ViewListPagerAdapter(List<View> views) {
		super();
		this.views = views;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		if(views.get(position)!=null){
            ((ViewPager) container).removeView(views.get(position));
        }
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE tells the pager that every item is gone, so notifyDataSetChanged destroys
		// and re-creates all pages.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View view=views.get(position);
        if(view.getParent()==null){
            ((ViewPager) container).addView(view,0);
        }
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view==object;
	}

}
