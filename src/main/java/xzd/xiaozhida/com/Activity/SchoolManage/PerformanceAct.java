/*
 * Screen whose layout comes from the ContentView annotation and is attached by xUtils injection in
 * onCreate; it has no logic of its own.
 */
package xzd.xiaozhida.com.Activity.SchoolManage;

import android.os.Bundle;

import org.xutils.view.annotation.ContentView;

import org.xutils.x;

import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;

@ContentView(R.layout.activity_performance)
public class PerformanceAct extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
    }

}
