/*
 * Shows the signed-in user's profile from the application's user and school objects: name, school,
 * mobile, current school year with a 年 suffix, term and user type. Term "1" shows 上学期 and any
 * other value 下学期. User type ids "1" to "6" map to fixed role labels, and any other id leaves that
 * view's layout text unchanged. The back area closes the screen.
 */
package xzd.xiaozhida.com.Activity.MainLeftMenu;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;

/*
*
* 面板的个人信息
*
* */
public class PerInfActivity extends BaseActivity {

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.per_inf);
        setTitleText("个人信息");

        TextView name = findViewById(R.id.per_inf_name);
        TextView sch_name = findViewById(R.id.per_inf_sch_name);
        TextView mobile = findViewById(R.id.per_inf_mobile);
        TextView sch_year = findViewById(R.id.per_inf_year);
        TextView semes = findViewById(R.id.per_inf_semester);
        TextView gradle = findViewById(R.id.per_inf_type);

        name.setText(application.getUserInfo().getName());


        sch_name.setText(application.getSchool().getSchool_name());

        mobile.setText(application.getUserInfo().getMobile_number());


        sch_year.setText(application.getUserInfo().getCur_school_year()+"年");

        if(application.getUserInfo().getCur_school_term().equals("1"))
            semes.setText("上学期");
        else
            semes.setText("下学期");

        // backLayout is inherited from BaseActivity; tapping it finishes this activity.
        backLayout.setOnClickListener(this::onBackClick);

        // The constant is on the left of each equals, so a null type id matches no branch rather
        // than throwing.
        if("1".equals(application.getUserInfo().getUser_type_id())) {
            gradle.setText("系统管理员");
        } else if("2".equals(application.getUserInfo().getUser_type_id())){
            gradle.setText("老师");
        } else if("3".equals(application.getUserInfo().getUser_type_id())){
            gradle.setText("学生");
        } else if( "4".equals(application.getUserInfo().getUser_type_id())){
            gradle.setText("学校");
        } else if("5".equals(application.getUserInfo().getUser_type_id())){
            gradle.setText("自主招生");
        } else if( "6".equals(application.getUserInfo().getUser_type_id())){
            gradle.setText("家长");
        }
    }

    private void onBackClick(View v) {
        finish();
    }
}
