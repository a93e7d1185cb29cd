/*
 * FragmentActivity base that applies the theme stored under "currentIndex" and receives RxEventBus
 * UpdateEvents, keyed by the class's simple name, on the main thread through the onEventUpdate
 * hook. Unlike the other base activities, it never calls addActivity, so
 * MyApplication.finishActivities and exitApp do not finish it. It installs no title frame, and
 * subclasses set their own content view.
 */
package xzd.xiaozhida.com.Base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

import rx.Observable;

import java.util.Objects;

import bus.RxEventBus;
import bus.UpdateEvent;

import rx.android.schedulers.AndroidSchedulers;

import app.util.PrefsHelper;
import app.util.StatusBarUtil;

import xzd.xiaozhida.com.R;

public class BaseFragmentFontActivity extends FragmentActivity {

    int themeIndex = 1;

    private void handleEvent(UpdateEvent event){
        onEventUpdate();
    }

    public void onEventUpdate() {

    }

    protected void setStatusBarColor() {
        StatusBarUtil.setColor(BaseFragmentFontActivity.this, getResources().getColor(R.color.colorPrimary));
    }

    @Override
    @SuppressLint("CheckResult")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor();
        // A stored value of 5 selects Theme_MyCyan. Values outside 0 to 7 keep the declared theme,
        // and a non-numeric value makes parseInt throw.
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
        // The observable is saved so that onDestroy can unsubscribe it under the same simple-name
        // key.
        subscription = RxEventBus.getInstance().subscribe(this.getClass().getSimpleName(), UpdateEvent.class);
        subscription.observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleEvent);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing here keeps the bus from delivering events to a destroyed activity, since
        // there is no activity-list cleanup in this class.
        RxEventBus.getInstance().unsubscribe(getClass().getSimpleName(), subscription);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation finishes the activity before passing the item to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    public Observable<UpdateEvent> subscription;
}
