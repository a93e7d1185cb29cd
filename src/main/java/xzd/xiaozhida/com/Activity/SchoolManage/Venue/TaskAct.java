/*
 * Shows three venue record lists as swipeable pages. Each page is a VenueListFragment built with
 * the same first argument 2 and a status of "0", "1" or "2", under tabs whose ids name applied,
 * rejected and pending. Tab taps and page swipes both go through selectTab, which recolors the tab
 * texts and indicators and moves the pager, so the header and the page stay in step. A search
 * action sends the typed text to all three fragments, and Enter hides the keyboard.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.Venue;

import base.StatusBarActivity;

import android.content.Context;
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

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.View.BannerViewPager;

import app.contacts.FragmentTabAdapter;

public class TaskAct extends StatusBarActivity implements View.OnClickListener {

    BannerViewPager viewPager;
    FragmentTabAdapter pagerAdapter;
    /**
     * Order matters: index i holds the page for tab i in both selectTab and onClick.
     */
    List<Fragment> fragments = new ArrayList<>();
    TextView appliedTab;
    View appliedIndicator;
    TextView rejectedTab;
    View rejectedIndicator;
    TextView pendingTab;
    View pendingIndicator;
    /**
     * The application instance that is handed to each fragment.
     */
    MyApplication app;
    EditText searchEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task2);

        getIntent().getStringExtra("topType");
        app = (MyApplication) getApplicationContext();

        initViews();
    }

    private void initViews() {
        appliedTab = findViewById(R.id.approval_record_applied_tv);
        appliedTab.setOnClickListener(this);
        appliedIndicator = findViewById(R.id.approval_record_applied_indicator);
        appliedTab.setText("已申请");
        rejectedTab = findViewById(R.id.approval_record_rejected_tv);
        rejectedTab.setOnClickListener(this);
        rejectedIndicator = findViewById(R.id.approval_record_rejected_indicator);
        rejectedTab.setText("已否决");
        pendingTab = findViewById(R.id.approval_record_pending_tv);
        pendingTab.setOnClickListener(this);
        pendingIndicator = findViewById(R.id.approval_record_pending_indicator);
        searchEdit = findViewById(R.id.approval_record_edit);
        viewPager = findViewById(R.id.vp_home);

        // Keeps one page on each side of the current one alive; with three pages, standing on the
        // middle page keeps all of them.
        viewPager.setOffscreenPageLimit(1);

        // Page order 0, 1, 2 must match the tab order used by selectTab.
        fragments.add(new VenueListFragment(2, "0", app));
        fragments.add(new VenueListFragment(2, "1", app));
        fragments.add(new VenueListFragment(2, "2", app));

        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(pageChangeListener);

        // The search action goes to onSearchEditorAction, while raw key events, such as Enter, go
        // to keyListener.
        searchEdit.setOnEditorActionListener((v, actionId, event) -> onSearchEditorAction(v, actionId, event));
        searchEdit.setOnKeyListener(keyListener);
    }

    private boolean onSearchEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                // Every page gets the query, not just the visible one.
                for (int i = 0; i < fragments.size(); i++) {
                    ((VenueListFragment) fragments.get(i)).search(searchEdit.getText().toString());
                }
        }
        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs.
        return false;
    }

    private View.OnKeyListener keyListener = (v, keyCode, event) -> onSearchKey(v, keyCode, event);

    private boolean onSearchKey(View v, int keyCode, KeyEvent event) {
        // Consumes Enter, including both its down and up events, and hides the soft keyboard; all
        // other keys pass through.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive())
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            return true;
        }
        return false;
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int i) {
            // Swipes reuse selectTab, and its setCurrentItem then targets the page already
            // showing.
            selectTab(i);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    /**
     * Recolors the chosen tab and indicator blue0 and the others gray4 or transparent. An index
     * outside 0 to 2 recolors nothing but still reaches setCurrentItem.
     */
    public void selectTab(int i) {
        switch (i) {
            case 0:
                appliedTab.setTextColor(getResources().getColor(R.color.blue0));
                rejectedTab.setTextColor(getResources().getColor(R.color.gray4));
                pendingTab.setTextColor(getResources().getColor(R.color.gray4));
                appliedIndicator.setBackgroundResource(R.color.blue0);
                rejectedIndicator.setBackgroundResource(R.color.transparent);
                pendingIndicator.setBackgroundResource(R.color.transparent);
                break;
            case 1:
                appliedTab.setTextColor(getResources().getColor(R.color.gray4));
                rejectedTab.setTextColor(getResources().getColor(R.color.blue0));
                pendingTab.setTextColor(getResources().getColor(R.color.gray4));
                appliedIndicator.setBackgroundResource(R.color.transparent);
                rejectedIndicator.setBackgroundResource(R.color.blue0);
                pendingIndicator.setBackgroundResource(R.color.transparent);
                break;
            case 2:
                appliedTab.setTextColor(getResources().getColor(R.color.gray4));
                rejectedTab.setTextColor(getResources().getColor(R.color.gray4));
                pendingTab.setTextColor(getResources().getColor(R.color.blue0));
                appliedIndicator.setBackgroundResource(R.color.transparent);
                rejectedIndicator.setBackgroundResource(R.color.transparent);
                pendingIndicator.setBackgroundResource(R.color.blue0);
                break;
        }
        viewPager.setCurrentItem(i);
    }

    @Override
    public void onClick(View view) {
        // Maps each tab view to its page index; any other id returns without change.
        int i;
        switch (view.getId()) {
            case R.id.approval_record_applied_tv:
                i = 0;
                break;
            case R.id.approval_record_rejected_tv:
                i = 1;
                break;
            case R.id.approval_record_pending_tv:
                i = 2;
                break;
            default:
                return;
        }
        selectTab(i);
    }
}
