/*
 * Gives screens without a title frame the same behavior as BaseFontAct: a theme from the
 * "currentIndex" preference, registration in MyApplication's activity list, and an RxEventBus
 * UpdateEvent subscription keyed by the class's simple name. Subclasses call the normal
 * setContentView after super.onCreate. Events reach onEventUpdate on the main thread, and
 * onDestroy unsubscribes and deregisters the activity.
 */
package xzd.xiaozhida.com.Base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;

import rx.Observable;

import java.util.Objects;

import bus.RxEventBus;
import bus.UpdateEvent;

import rx.android.schedulers.AndroidSchedulers;

import app.util.PrefsHelper;
import app.util.StatusBarUtil;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Application.MyApplication;

public class BaseFontNoTitleAct extends Activity {

    protected MyApplication application;

    int themeIndex=1;

    /**
     * Ignores the event's contents; the only effect is to call the overridable onEventUpdate hook.
     */
    private void handleEvent(UpdateEvent event){
        onEventUpdate();
    }

    public void onEventUpdate() {

    }

    protected void setStatusBarColor() {
        StatusBarUtil.setColor(BaseFontNoTitleAct.this, getResources().getColor(R.color.colorPrimary));
    }

    @Override
    @SuppressLint("CheckResult")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor();
        // This follows the same index-to-theme mapping as BaseFontAct. Default 1 gives
        // Theme_MyGreen_black, and indexes outside 0 to 7 leave the declared theme.
        themeIndex = Integer.parseInt(Objects.requireNonNull(PrefsHelper.get("currentIndex", 1)).toString());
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

        // Registering here lets MyApplication.finishActivities and exitApp close this screen.
        application = (MyApplication) getApplicationContext();
        application.addActivity(this);
        subscription = RxEventBus.getInstance().subscribe(this.getClass().getSimpleName(), UpdateEvent.class);
        subscription.observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> handleEvent((UpdateEvent) event));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The key and observable must match those used in onCreate for the bus to drop this
        // subscription.
        RxEventBus.getInstance().unsubscribe(getClass().getSimpleName(), subscription);
        application.removeActivity(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * The raw type is why the lambda in onCreate needs an explicit cast, unlike BaseFontAct's
     * typed field.
     */
    public Observable subscription;


}
