/*
 * Menu screen for teaching resources with four tappable rows. Two rows open EduAct with a display
 * name and the type "教学资源", and the other two only show a "not yet available" toast. One click
 * listener handles all four rows by switching on the view id.
 */
package xzd.xiaozhida.com.Activity.SchoolManage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import org.xutils.view.annotation.ContentView;

import org.xutils.x;

import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;

/**
 * 教学资源
 *
 */
@ContentView(R.layout.activity_res)
public class TeachResAct extends BaseActivity implements View.OnClickListener {
    RelativeLayout myResLayout;
    RelativeLayout planLayout;
    RelativeLayout eduResLayout;
    RelativeLayout lessonLayout;

    /**
     * Looks the rows up by id after injection and routes every click to onClick.
     */
    private void bindViews(){
        myResLayout = findViewById(R.id.layout_res);
        planLayout = findViewById(R.id.rl_plan);
        eduResLayout = findViewById(R.id.layout_edu);
        lessonLayout = findViewById(R.id.rl_lesson);
        
        myResLayout.setOnClickListener(this);
        planLayout.setOnClickListener(this);
        eduResLayout.setOnClickListener(this);
        lessonLayout.setOnClickListener(this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        setTitleText("教学资源");
        bindViews();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // rl_plan and rl_lesson share the toast. layout_res and layout_edu differ only in the
        // "name" extra and pass the same "Type". Ids not listed here are ignored.
        switch (v.getId()){
            case R.id.rl_plan:
            case R.id.rl_lesson:
                Toast.makeText(TeachResAct.this,"当前功能暂未开放!",Toast.LENGTH_LONG).show();
                break;
            case R.id.layout_res://我的资源
                intent = new Intent(TeachResAct.this, EduAct.class);
                intent.putExtra("name","我的资源");
                intent.putExtra("Type","教学资源");
                startActivity(intent);
                break;
            case R.id.layout_edu://教科网资源
                intent = new Intent(TeachResAct.this, EduAct.class);
                intent.putExtra("name","教科网资源");
                intent.putExtra("Type","教学资源" );
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
