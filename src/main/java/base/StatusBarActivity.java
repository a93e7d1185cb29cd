package base;

import androidx.fragment.app.FragmentActivity;

import app.util.StatusBarUtil;

import xzd.xiaozhida.com.R;

/**
 * Root of the fragment-hosting activities. It colours the status bar once a layout is set, so a
 * subclass hook may look up views of its layout.
 */
public class StatusBarActivity extends FragmentActivity {

    /**
     * Sets the status bar to the primary colour. Called after each setContentView(int).
     */
    protected void initStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimary));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initStatusBar();
    }
}
