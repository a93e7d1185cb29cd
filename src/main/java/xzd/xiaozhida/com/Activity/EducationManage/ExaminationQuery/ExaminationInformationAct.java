/*
 * Entry screen for exam management that only routes onward: the query button opens
 * ExaminationQueryAct and the class-selection button opens SelectExaminationClassAct, each started
 * with no extras.
 */
package xzd.xiaozhida.com.Activity.EducationManage.ExaminationQuery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;

// 考试管理
public class ExaminationInformationAct extends BaseActivity implements View.OnClickListener {
    TextView queryButton, selectClassButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_examination_information);
        setTitleText("考试管理");

        // Both buttons are wired in onCreate right after the layout is set, so they respond as
        // soon as the screen shows.
        queryButton = (TextView) findViewById(R.id.queryButton);
        queryButton.setOnClickListener(this);

        selectClassButton = (TextView) findViewById(R.id.selectClassButton);
        selectClassButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Both buttons share this listener, so the clicked view's id picks the target; any other
        // id falls through and starts nothing.
        switch (v.getId()) {
            case R.id.queryButton:
                intent = new Intent(this, ExaminationQueryAct.class);
                startActivity(intent);
                break;
            case R.id.selectClassButton:
                intent = new Intent(this, SelectExaminationClassAct.class);
                startActivity(intent);
                break;
        }
    }
}
