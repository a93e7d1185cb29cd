/*
 * Shows a read-only preview of a student's notice, taken from the StudentExp passed as "stu"; the
 * close button finishes the screen.
 */
package xzd.xiaozhida.com.Activity.EducationManage.ScoreRegistration;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.StudentExp;

//成绩管理、查询---留言预览
public class PreviewAct extends BaseActivity {
    //留言内容
    TextView msg_con;
    //关闭
    TextView close;
    //传递过来的对象
    StudentExp stu;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_act);
        setTitleText("留言预览");

        // "stu" must be present, because getNotice below would otherwise throw
        // NullPointerException.
        stu = (StudentExp) getIntent().getSerializableExtra("stu");
        close = (TextView) findViewById(R.id.close);//关闭
        msg_con = (TextView) findViewById(R.id.msg_con);//留言内容
        // Displays getNotice, not getComment, which is the field LeaveMsgAct edits.
        msg_con.setText(stu.getNotice());
        close.setOnClickListener(v -> close(v));
    }

    private void close(View view) {
        finish();
    }
}
