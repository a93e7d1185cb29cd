/*
 * Base activity that combines the title frame with a theme chosen from preferences, registration
 * in MyApplication's activity list, and an RxEventBus subscription. onCreate sets the theme before
 * inflating the frame and finding its views. It then registers the activity and subscribes to
 * UpdateEvent under the class's simple name. Events are delivered on the main thread and call
 * onEventUpdate, which subclasses override. onDestroy unsubscribes with the same key and removes
 * the activity from the list.
 */
package xzd.xiaozhida.com.Base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import rx.Observable;

import java.util.Objects;

import bus.RxEventBus;
import bus.UpdateEvent;

import rx.android.schedulers.AndroidSchedulers;

import app.util.PrefsHelper;
import app.util.StatusBarUtil;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Application.MyApplication;

public class BaseFontAct extends Activity {
    protected TextView titleView, actionView;
    protected MyApplication application;
    public LinearLayout backLayout;
    /**
     * Defaults to index 1 (Theme_MyGreen_black); onCreate replaces it with the stored preference.
     */
    int themeIndex = 1;
    private FrameLayout contentContainer;

    private void initViews() {
        backLayout = findViewById(R.id.btSystemBack);
        contentContainer = findViewById(R.id.real_content);
        titleView = findViewById(R.id.tvBaseTitle);
        actionView = findViewById(R.id.tvBaseAction);
        setListeners();
    }

    // #############################################private method #############################
    private void handleEvent(UpdateEvent event) {
        onEventUpdate();
    }

    private void onBackClick(View v) {
        exitActivity();
    }

    private void setListeners() {
        backLayout.setOnClickListener(this::onBackClick);
    }

    // #############################################public method#################################

    public void exitActivity() {
        this.finish();
    }

    /**
     * Empty hook that runs on the main thread for each UpdateEvent received for this class name.
     */
    public void onEventUpdate() {

    }

    /**
     * Protected so subclasses can choose a different status bar color; it runs in onCreate before
     * the theme is applied.
     */
    protected void setStatusBarColor() {
        StatusBarUtil.setColor(BaseFontAct.this, getResources().getColor(R.color.colorPrimary));
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    // #############################################override base method#################################

    @Override
    public void onBackPressed() {
        exitActivity();
    }

    @Override
    @SuppressLint("CheckResult")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor();
        // Reads "currentIndex" with default 1 and parses its string form, so a stored 3 selects
        // Theme_MyOrange. A non-numeric value makes parseInt throw.
        themeIndex = Integer.parseInt(Objects.requireNonNull(PrefsHelper.get("currentIndex", 1)).toString());
        // The theme has to be set before the layout is inflated to affect those views. An index
        // outside 0 to 7 matches no case and leaves the theme declared for the activity.
        switch (themeIndex) {
            case 0:
                setTheme(R.style.Theme_MyBlue_black);
                break;
            case 1:
                setTheme(R.style.Theme_MyGreen_black);
                break;
            case 2:
                setTheme(R.style.Theme_MyBlue);
                break;
            case 3:
                setTheme(R.style.Theme_MyOrange);
                break;
            case 4:
                setTheme(R.style.Theme_MyLeaf);
                break;
            case 5:
                setTheme(R.style.Theme_MyCyan);
                break;
            case 6:
                setTheme(R.style.Theme_MyRed);
                break;
            case 7:
                setTheme(R.style.Theme_MyPurple);
                break;
        }

        super.setContentView(R.layout.activity_base_font);

        initViews();

        // This cast succeeds only when the manifest declares MyApplication as the application
        // class.
        application = (MyApplication) getApplicationContext();
        application.addActivity(this);

        // The subscription is kept in a field because onDestroy needs the same key and observable
        // to unsubscribe.
        subscription = RxEventBus.getInstance().subscribe(this.getClass().getSimpleName(), UpdateEvent.class);
        subscription.observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleEvent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxEventBus.getInstance().unsubscribe(getClass().getSimpleName(), subscription);
        application.removeActivity(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home or up item finishes the activity, and the item is still passed on to
        // the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void setContentView(int layoutResId) {
        getLayoutInflater().inflate(layoutResId, contentContainer, true);
    }

    @Override
    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    public Observable<UpdateEvent> subscription;
}
