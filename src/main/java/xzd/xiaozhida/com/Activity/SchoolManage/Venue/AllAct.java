/*
 * Shows five venue list pages in a swipeable pager with a matching row of five tab labels, and
 * sends a search term to all five pages. Tab clicks and page swipes both go through selectTab,
 * which colours the chosen label and indicator and moves the pager. This keeps labels and pages in
 * step whichever way the user navigates. The search field pushes its text to every page on the
 * keyboard search action, and the Enter key hides the keyboard.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.Venue;

import base.StatusBarActivity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import venue.VenueListFragment;

import java.util.ArrayList;
import java.util.List;

import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.BannerViewPager;

import app.contacts.FragmentTabAdapter;

public class AllAct extends StatusBarActivity implements View.OnClickListener {

    private FragmentTabAdapter pagerAdapter;
    MyApplication app;
    /**
     * Pages in tab order: position i matches tabText i and tabIndicator i. The search handler
     * casts each entry to VenueListFragment.
     */
    List<Fragment> fragments = new ArrayList<>();

    TextView tabText0;
    View tabIndicator0;
    TextView tabText1;
    View tabIndicator1;
    TextView tabText2;
    View tabIndicator2;
    TextView tabText3;
    View tabIndicator3;
    TextView tabText4;
    View tabIndicator4;
    BannerViewPager viewPager;
    EditText searchInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all);
        getIntent().getStringExtra("topType");
        app = (MyApplication) getApplicationContext();
        // selectTab is not called during setup, so the tab colours at start come from the layout.
        bindViews();
    }

    private void bindViews(){
        tabText0 = findViewById(R.id.tab_text0);
        tabText0.setOnClickListener(this);
        tabIndicator0 = findViewById(R.id.tab_indicator0);
        tabText1 = findViewById(R.id.tab_text1);
        tabText1.setOnClickListener(this);
        tabIndicator1 = findViewById(R.id.tab_indicator1);
        tabText2 = findViewById(R.id.tab_text2);
        tabText2.setOnClickListener(this);
        tabIndicator2 = findViewById(R.id.tab_indicator2);
        tabText3 = findViewById(R.id.tab_text3);
        tabText3.setOnClickListener(this);
        tabIndicator3 = findViewById(R.id.tab_indicator3);
        tabText4 = findViewById(R.id.tab_text4);
        tabText4.setOnClickListener(this);
        tabIndicator4 = findViewById(R.id.tab_indicator4);
        searchInput = findViewById(R.id.search_text);
        viewPager = findViewById(R.id.vp_content);
        // Keeps one page on each side of the visible one alive.
        viewPager.setOffscreenPageLimit(1);

        // The five pages differ only in their string argument, "0" to "4", which matches their tab
        // position.
        fragments.add(new VenueListFragment(0,"0",app));
        fragments.add(new VenueListFragment(0,"1",app));
        fragments.add(new VenueListFragment(0,"2",app));
        fragments.add(new VenueListFragment(0,"3",app));
        fragments.add(new VenueListFragment(0,"4",app));
        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // The listener is attached only after this, so choosing page 0 here does not go through
        // selectTab.
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(pageChangeListener);
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            // All five pages get the same term, not just the visible one.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                for (int i = 0; i < fragments.size(); i++) {
                    ((VenueListFragment) fragments.get(i)).search(searchInput.getText().toString());
                }
            }
            // Returning false leaves the action unhandled, so the editor's default handling still
            // runs after the search.
            return false;
        });
        searchInput.setOnKeyListener(searchKeyListener);

    }

    private boolean hideKeyboardOnEnter(View v, int keyCode, KeyEvent event){
        // The key action is not checked, so both the press and the release of Enter get here.
        // Returning true stops Enter at this listener, and other keys pass through to the field.
        if(keyCode == KeyEvent.KEYCODE_ENTER){
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if(imm.isActive()){
                imm.hideSoftInputFromWindow( v.getApplicationWindowToken(), 0);

            }
            return true;
        }
        return false;
    }

    /**
     * Routes key events from the search field to hideKeyboardOnEnter.
     */
    private View.OnKeyListener searchKeyListener = (View v, int keyCode, KeyEvent event) -> hideKeyboardOnEnter(v, keyCode, event);


    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int index) {//改变滚动到第几个页面时改变text和下标的颜色
            // Swipes land here, so the labels follow the page the user swiped to.
            selectTab(index);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public void selectTab(int i) {
        // One label gets text_color text and a text_color indicator; the other four get
        // text_color2 text and white indicators. For example, selectTab(2) highlights tab_text2
        // and tab_indicator2. Values outside 0 to 4 change no colours but still reach
        // setCurrentItem.
        switch (i) {
            case 0:
                tabText0.setTextColor(getResources().getColor(R.color.text_color));
                tabText1.setTextColor(getResources().getColor(R.color.text_color2));
                tabText2.setTextColor(getResources().getColor(R.color.text_color2));
                tabText3.setTextColor(getResources().getColor(R.color.text_color2));
                tabText4.setTextColor(getResources().getColor(R.color.text_color2));
                tabIndicator0.setBackgroundResource(R.color.text_color);
                tabIndicator1.setBackgroundResource(R.color.white);
                tabIndicator2.setBackgroundResource(R.color.white);
                tabIndicator3.setBackgroundResource(R.color.white);
                tabIndicator4.setBackgroundResource(R.color.white);
                break;
            case 1:
                tabText0.setTextColor(getResources().getColor(R.color.text_color2));
                tabText1.setTextColor(getResources().getColor(R.color.text_color));
                tabText2.setTextColor(getResources().getColor(R.color.text_color2));
                tabText3.setTextColor(getResources().getColor(R.color.text_color2));
                tabText4.setTextColor(getResources().getColor(R.color.text_color2));
                tabIndicator0.setBackgroundResource(R.color.white);
                tabIndicator1.setBackgroundResource(R.color.text_color);
                tabIndicator2.setBackgroundResource(R.color.white);
                tabIndicator3.setBackgroundResource(R.color.white);
                tabIndicator4.setBackgroundResource(R.color.white);
                break;
            case 2:
                tabText0.setTextColor(getResources().getColor(R.color.text_color2));
                tabText1.setTextColor(getResources().getColor(R.color.text_color2));
                tabText2.setTextColor(getResources().getColor(R.color.text_color));
                tabText3.setTextColor(getResources().getColor(R.color.text_color2));
                tabText4.setTextColor(getResources().getColor(R.color.text_color2));
                tabIndicator0.setBackgroundResource(R.color.white);
                tabIndicator1.setBackgroundResource(R.color.white);
                tabIndicator2.setBackgroundResource(R.color.text_color);
                tabIndicator3.setBackgroundResource(R.color.white);
                tabIndicator4.setBackgroundResource(R.color.white);
                break;
            case 3:
                tabText0.setTextColor(getResources().getColor(R.color.text_color2));
                tabText1.setTextColor(getResources().getColor(R.color.text_color2));
                tabText2.setTextColor(getResources().getColor(R.color.text_color2));
                tabText3.setTextColor(getResources().getColor(R.color.text_color));
                tabText4.setTextColor(getResources().getColor(R.color.text_color2));
                tabIndicator0.setBackgroundResource(R.color.white);
                tabIndicator1.setBackgroundResource(R.color.white);
                tabIndicator2.setBackgroundResource(R.color.white);
                tabIndicator3.setBackgroundResource(R.color.text_color);
                tabIndicator4.setBackgroundResource(R.color.white);
                break;
            case 4:
                tabText0.setTextColor(getResources().getColor(R.color.text_color2));
                tabText1.setTextColor(getResources().getColor(R.color.text_color2));
                tabText2.setTextColor(getResources().getColor(R.color.text_color2));
                tabText3.setTextColor(getResources().getColor(R.color.text_color2));
                tabText4.setTextColor(getResources().getColor(R.color.text_color));
                tabIndicator0.setBackgroundResource(R.color.white);
                tabIndicator1.setBackgroundResource(R.color.white);
                tabIndicator2.setBackgroundResource(R.color.white);
                tabIndicator3.setBackgroundResource(R.color.white);
                tabIndicator4.setBackgroundResource(R.color.text_color);
                break;
        }
        // After a tab click this moves the pager, which calls onPageSelected and so selectTab
        // again with the same index. After a swipe the pager is already on that page.
        viewPager.setCurrentItem(i);
    }

    @Override
    public void onClick(View view) {
        // Each label maps to its own position; any other view reporting a click here is ignored.
        switch (view.getId()){
            case R.id.tab_text0:
                selectTab(0);
                break;
            case R.id.tab_text1:
                selectTab(1);
                break;
            case R.id.tab_text2:
                selectTab(2);
                break;
            case R.id.tab_text3:
                selectTab(3);
                break;
            case R.id.tab_text4:
                selectTab(4);
                break;
        }
    }

}
