/*
 * Shows three venue lists in a swipeable pager, one VenueListFragment for each of the arguments
 * "0", "1" and "2", under three tab labels with indicator bars. Tapping a label and swiping a page
 * both go through selectTab, which recolours the labels and bars and moves the pager to that page.
 * The keyboard's search action sends the typed text to all three fragments. The Enter key hides
 * the soft keyboard.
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

public class PerformAct extends StatusBarActivity implements View.OnClickListener{

    EditText searchEdit;
    /**
     * Taken from the application context in onCreate before initViews, because each fragment is
     * created with it.
     */
    MyApplication app;

    BannerViewPager bannerPager;
    FragmentTabAdapter pagerAdapter;
    /**
     * Page order matches the tabs: index 0, 1 and 2 hold the fragments created with "0", "1" and
     * "2".
     */
    List<Fragment> fragments = new ArrayList<>();

    TextView tab1Text;
    View tab1Indicator;
    TextView tab2Text;
    View tab2Indicator;
    TextView tab3Text;
    View tab3Indicator;

    private void initViews() {
        tab1Text = findViewById(R.id.tab1_text);
        tab1Text.setOnClickListener(this);
        tab1Indicator = findViewById(R.id.tab1_indicator);
        tab2Text = findViewById(R.id.tab2_text);
        tab2Text.setOnClickListener(this);
        tab2Indicator = findViewById(R.id.tab2_indicator);
        tab3Text = findViewById(R.id.tab3_text);
        tab3Text.setOnClickListener(this);
        tab3Indicator = findViewById(R.id.tab3_indicator);

        searchEdit = findViewById(R.id.searchEdit);

        bannerPager = findViewById(R.id.banner_pager);
        // Keeps one page on each side of the current one alive, so a visible tab's neighbours stay
        // loaded while swiping.
        bannerPager.setOffscreenPageLimit(1);

        fragments.add(new VenueListFragment(1, "0", app));
        fragments.add(new VenueListFragment(1, "1", app));
        fragments.add(new VenueListFragment(1, "2", app));

        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(), fragments);
        bannerPager.setAdapter(pagerAdapter);
        // selectTab is not called here, so the label colours start as the layout defines them.
        bannerPager.setCurrentItem(0);
        bannerPager.setOnPageChangeListener(pageChangeListener);

        searchEdit.setOnEditorActionListener(this::onSearchAction);
        searchEdit.setOnKeyListener(keyListener);
    }

    // 搜索
    private boolean onSearchAction(TextView textView, int i, KeyEvent keyEvent) {
        // Only the IME search action triggers a search. The same text goes to all three fragments,
        // so every tab filters by one query. Returning false lets the editor's own handling go on.
        if (i == EditorInfo.IME_ACTION_SEARCH) {
            for (int num=0; num<fragments.size(); num++) {
                ((VenueListFragment)fragments.get(num)).search(searchEdit.getText().toString());
            }
        }
        return false;
    }

    private View.OnKeyListener keyListener = (view, i, keyEvent) -> {
        return hideKeyboardOnEnter(view, i, keyEvent);
    };

    // 隐藏键盘
    private boolean hideKeyboardOnEnter(View view, int keyCode, KeyEvent event) {
        // Returns true for every Enter event, both down and up, so those events are consumed after
        // the keyboard is hidden. Other keys return false and pass through.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }
            return true;
        }
        return false;
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Swipes reuse selectTab so the labels follow the page. Its setCurrentItem then
            // targets the page already shown.
            selectTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Case 0, 1 or 2 gives that tab's label and bar the T2 colour, and gives the other two labels
     * T1 and their bars line. Any other value recolours nothing but still moves the pager.
     */
    public void selectTab(int tab) {
        switch(tab){
            case 0:
                tab1Text.setTextColor(getResources().getColor(R.color.T2));
                tab2Text.setTextColor(getResources().getColor(R.color.T1));
                tab3Text.setTextColor(getResources().getColor(R.color.T1));
                tab1Indicator.setBackgroundResource(R.color.T2);
                tab2Indicator.setBackgroundResource(R.color.line);
                tab3Indicator.setBackgroundResource(R.color.line);
                break;
            case 1:
                tab1Text.setTextColor(getResources().getColor(R.color.T1));
                tab2Text.setTextColor(getResources().getColor(R.color.T2));
                tab3Text.setTextColor(getResources().getColor(R.color.T1));

                tab1Indicator.setBackgroundResource(R.color.line);
                tab2Indicator.setBackgroundResource(R.color.T2);
                tab3Indicator.setBackgroundResource(R.color.line);
                break;
            case 2:
                tab1Text.setTextColor(getResources().getColor(R.color.T1));
                tab2Text.setTextColor(getResources().getColor(R.color.T1));
                tab3Text.setTextColor(getResources().getColor(R.color.T2));

                tab1Indicator.setBackgroundResource(R.color.line);
                tab2Indicator.setBackgroundResource(R.color.line);
                tab3Indicator.setBackgroundResource(R.color.T2);
                break;
        }
        // For clicks this moves the pager after recolouring. For a swipe, the pager is already on
        // this tab.
        bannerPager.setCurrentItem(tab);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tab1_text:
                selectTab(0);
                break;
            case R.id.tab2_text:
                selectTab(1);
                break;
            case R.id.tab3_text:
                selectTab(2);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_perform);

        getIntent().getStringExtra("topType");

        // Must come before initViews, which passes it to each fragment.
        app = (MyApplication) getApplicationContext();

        initViews();
    }
}
