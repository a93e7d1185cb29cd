/*
 * Wraps every subclass screen in a shared frame: a title bar with a back button, a title and an
 * action text, above a container for content. The base onCreate installs the frame with the
 * superclass setContentView. The overridden setContentView then inflates the subclass layout into
 * the real_content container. The back button and the system back key both end up in exitActivity,
 * which finishes the activity.
 */
package xzd.xiaozhida.com.Base;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import xzd.xiaozhida.com.R;

public class BaseActivity extends BaseAct {

	protected TextView titleView, actionView;

    public LinearLayout backLayout;

    private FrameLayout contentContainer;

    private void initViews() {
        backLayout = findViewById(R.id.btSystemBack);
        contentContainer = findViewById(R.id.real_content);
        titleView = findViewById(R.id.tvBaseTitle);
        actionView = findViewById(R.id.tvBaseAction);
        setListeners();
    }

    // #############################################private method #############################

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

    public void setTitleText(String title){
        titleView.setText(title);
    }

    // #############################################override base method#################################

    @Override
    public void onBackPressed() {
        exitActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the superclass method directly to install the frame; the override below would try
        // to inflate into a container that is not yet found.
        super.setContentView(R.layout.activity_base);
        initViews();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false reports touch events as unhandled by this activity.
        return false;
    }

    @Override
    public void setContentView(int layoutResId) {
        // attachToRoot true adds the subclass layout inside the frame's container, so subclasses
        // must call this after super.onCreate.
        getLayoutInflater().inflate(layoutResId, contentContainer, true);
    }

    @Override
    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }
}
