package xzd.xiaozhida.com.Activity.SchoolManage;

import android.os.Bundle;

import app.annotation.TypeVersion;

import registry.ActivityRegistry;

import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;

@TypeVersion(R.layout.activity_performance)
public class PerformanceAct extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered like the other screens. The layout comes only from the type annotation.
        ActivityRegistry.getInstance().register(this);
    }

}
