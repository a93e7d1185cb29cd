/*
 * Hosts four repair-list pages in a swipeable pager under a tab row whose second tab is hidden,
 * with one shared search box above them. Pager positions 0 to 3 map to the first, third, fourth
 * and fifth tabs. Taps and swipes both go through selectTab, which recolours that tab and its
 * indicator and moves the pager. A keyboard search action sends the box's text to all four lists,
 * Enter only hides the keyboard, and the clear button empties the box. initViews must run after
 * setContentView, because it finds every view in that layout.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.Repair;

import base.StatusBarActivity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.repair.ui.RepairListFragment;

import java.util.ArrayList;
import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.View.BannerViewPager;

import app.contacts.FragmentTabAdapter;

/**
 * 维修列表
 */
public class RepairFragmentAct3 extends StatusBarActivity implements View.OnClickListener{

    BannerViewPager viewPager;//分页viewpager
    FragmentTabAdapter pagerAdapter;//viewpager的适配器
    /**
     * Index here is the pager position; selectTab and onClick pair indices 0 to 3 with the first,
     * third, fourth and fifth tab, skipping the hidden second one.
     */
    List<Fragment> fragments=new ArrayList<>();//添加的fragment的集合
    MyApplication app;
    TextView firstTab,secondTab,thirdTab,fourthTab, fifthTab;
    View firstIndicator,secondIndicator,thirdIndicator,fourthIndicator, fifthIndicator;
    EditText searchInput;//搜索框
    TextView clearButton;//删除键
    //键盘"enter"的事件绑定
    private View.OnKeyListener keyListener=(v,keyCode,event)->hideKeyboardOnEnter(v,keyCode,event);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bulletin_list2);

        // Application object handed to each list fragment built in initViews.
        app = (MyApplication)getApplicationContext();

        int flag = getIntent().getIntExtra("flag", -1);

        // Must come after setContentView, since initViews looks up views in the layout inflated
        // there.
        initViews();
    }

    private void initViews() {
        firstTab = findViewById(R.id.first_tab);
        firstTab.setOnClickListener(this);
        firstIndicator = findViewById(R.id.first_indicator);
        secondTab = findViewById(R.id.second_tab);
        secondTab.setOnClickListener(this);
        secondIndicator=findViewById(R.id.second_indicator);
        thirdTab=findViewById(R.id.third_tab);
        thirdTab.setOnClickListener(this);
        thirdIndicator=findViewById(R.id.third_indicator);
        fourthTab = findViewById(R.id.fourth_tab);
        fourthTab.setOnClickListener(this);
        fourthIndicator = findViewById(R.id.fourth_indicator);
        fifthTab=findViewById(R.id.fifth_tab);
        fifthTab.setOnClickListener(this);
        fifthIndicator=findViewById(R.id.fifth_indicator);
        searchInput=findViewById(R.id.bulletin_search_input);
        clearButton=findViewById(R.id.bulletin_clear);
        viewPager=findViewById(R.id.bulletin_vp);
        secondTab.setVisibility(View.GONE);
        // Hides the second tab pair, which leaves four visible tabs for four pages; this pair is
        // never recoloured in selectTab and has no case in onClick.
        secondIndicator.setVisibility(View.GONE);

        // Keeps one page on each side of the current one alive, so neighbouring lists survive a
        // swipe.
        viewPager.setOffscreenPageLimit(1);
        // All four pages share the first argument 2 and differ only in the string "0" to "3",
        // which equals the page's pager position.
        fragments.add(new RepairListFragment(2,"0",app));
        fragments.add(new RepairListFragment(2,"1",app));
        fragments.add(new RepairListFragment(2,"2",app));
        fragments.add(new RepairListFragment(2,"3",app));
        pagerAdapter=new FragmentTabAdapter(getSupportFragmentManager(),fragments);
        viewPager.setAdapter(pagerAdapter);
        // Page 0 is chosen before the page listener is attached, so selectTab does not run for
        // this first selection.
        viewPager.setCurrentItem(0);

        // After this, every page change, from a swipe or from setCurrentItem, reaches selectTab.
        viewPager.setOnPageChangeListener(pageChangeListener);

        //绑定键盘事件enter
        searchInput.setOnEditorActionListener((v,actionId,event)->submitSearch(v,actionId,event));
        //绑定enter按钮事件
        searchInput.setOnKeyListener(keyListener);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text, even one space, shows the clear button; empty text hides it.
                if (searchInput.getText().toString().length()>0){
                    clearButton.setVisibility(View.VISIBLE);
                }else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });

        clearButton.setOnClickListener((v)->clearSearch(v));

    }

    //搜索键弹起事件,右下角enter键
    private boolean submitSearch(TextView v, int actionId, KeyEvent event) {
        // Only the search action starts a query, and the same text goes to all four pages, so the
        // filter holds whichever tab is shown.
        if (actionId== EditorInfo.IME_ACTION_SEARCH){
            //搜索自定义列表
            for (int i=0;i<fragments.size();i++){
                ((RepairListFragment)fragments.get(i)).search(searchInput.getText().toString());
            }

        }
        // Returning false leaves the action unconsumed, so the EditText's default handling still
        // runs.
        return false;
    }

    /**
     * ViewPager的监听
     */
    private ViewPager.OnPageChangeListener pageChangeListener=new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
    /**
     * 点击搜索框中的清除键
     * @param v 清除键
     */
    private void clearSearch(View v) {
        // setText fires the text watcher, which also hides the button for empty text. The lists
        // keep their last query, because only submitSearch calls search.
        searchInput.setText("");
        clearButton.setVisibility(View.GONE);
    }

    /**
     * 键盘"enter"的事件
     * @param view 输入框
     * @param keyCode 键盘码
     * @param event 键盘事件
     */
    private boolean hideKeyboardOnEnter(View view, int keyCode, KeyEvent event) {
        // Both the press and the release of Enter take this branch, since the event action is not
        // checked.
        if (keyCode==KeyEvent.KEYCODE_ENTER){
            //收起键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }
            // Consumes the Enter key so the EditText does not act on it itself.
            return true;
        }
        return false;
    }

    /**
     * Position is a pager index, not a tab ordinal: for example, 2 highlights the fourth tab,
     * because the second pair is hidden. Colours change first, then setCurrentItem can fire
     * onPageSelected, which re-enters here with the same position.
     */
    public void selectTab(int position){
        switch (position){
            case 0:
                firstTab.setTextColor(getResources().getColor(R.color.theme));
                thirdTab.setTextColor(getResources().getColor(R.color.warm_black));
                fourthTab.setTextColor(getResources().getColor(R.color.warm_black));
                fifthTab.setTextColor(getResources().getColor(R.color.warm_black));
                firstIndicator.setBackgroundResource(R.color.theme);
                thirdIndicator.setBackgroundResource(R.color.line_grey);
                fourthIndicator.setBackgroundResource(R.color.line_grey);
                fifthIndicator.setBackgroundResource(R.color.line_grey);
                break;
            case 1:
                firstTab.setTextColor(getResources().getColor(R.color.warm_black));
                thirdTab.setTextColor(getResources().getColor(R.color.theme));
                fourthTab.setTextColor(getResources().getColor(R.color.warm_black));
                fifthTab.setTextColor(getResources().getColor(R.color.warm_black));
                firstIndicator.setBackgroundResource(R.color.line_grey);
                thirdIndicator.setBackgroundResource(R.color.theme);
                fourthIndicator.setBackgroundResource(R.color.line_grey);
                fifthIndicator.setBackgroundResource(R.color.line_grey);
                break;
            case 2:
                firstTab.setTextColor(getResources().getColor(R.color.warm_black));
                thirdTab.setTextColor(getResources().getColor(R.color.warm_black));
                fourthTab.setTextColor(getResources().getColor(R.color.theme));
                fifthTab.setTextColor(getResources().getColor(R.color.warm_black));
                firstIndicator.setBackgroundResource(R.color.line_grey);
                thirdIndicator.setBackgroundResource(R.color.line_grey);
                fourthIndicator.setBackgroundResource(R.color.theme);
                fifthIndicator.setBackgroundResource(R.color.line_grey);
                break;
            case 3:
                firstTab.setTextColor(getResources().getColor(R.color.warm_black));
                thirdTab.setTextColor(getResources().getColor(R.color.warm_black));
                fourthTab.setTextColor(getResources().getColor(R.color.warm_black));
                fifthTab.setTextColor(getResources().getColor(R.color.theme));
                firstIndicator.setBackgroundResource(R.color.line_grey);
                thirdIndicator.setBackgroundResource(R.color.line_grey);
                fourthIndicator.setBackgroundResource(R.color.line_grey);
                fifthIndicator.setBackgroundResource(R.color.theme);
                break;
        }
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onClick(View v) {

        // For example, tapping third_tab gives selectTab(1), the page built with "1".
        switch (v.getId()){
            case R.id.first_tab:
                selectTab(0);
                break;
            case R.id.third_tab:
                selectTab(1);
                break;
            case R.id.fourth_tab:
                selectTab(2);
                break;
            case R.id.fifth_tab:
                selectTab(3);
                break;
        }
    }
}
