package xzd.xiaozhida.com.Base;

import android.app.Activity;
import android.os.Bundle;

import app.util.StatusBarUtil;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Application.MyApplication;

/**
 * Root of the plain (non-fragment) activities. It holds the MyApplication and colours the status
 * bar once a layout is set, so a subclass hook may look up views of its layout.
 */
public class BaseAct extends Activity {

    protected MyApplication application;

    /**
     * Sets the status bar to the primary colour. Called after each base setContentView(int).
     */
    protected void initStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimary));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException unless the manifest's application class is MyApplication.
        application = (MyApplication) getApplicationContext();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initStatusBar();
    }
}
