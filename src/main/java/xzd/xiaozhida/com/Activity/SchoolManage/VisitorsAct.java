/*
 * Visitor appointment screen that only inflates its layout and sets the title, setting the layout
 * directly instead of through xUtils injection.
 */
package xzd.xiaozhida.com.Activity.SchoolManage;

import android.os.Bundle;

import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;

/**
 * 访客预约
 */
public class VisitorsAct extends BaseActivity {

    private void initTitle(){
        setTitleText("访客预约");
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitors);
        initTitle();
        
    }
}
