/*
 * Shows a score analysis, passed in the "data" extra, as title/value rows beside the chosen class
 * and course names, with a button that moves on to ReleaseAct. The class, course and AddClass
 * extras read in onCreate are forwarded unchanged to ReleaseAct, and this screen finishes once
 * that starts.
 */
package xzd.xiaozhida.com.Activity.EducationManage.ScoreRegistration;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.AddClass;
import xzd.xiaozhida.com.bean.Classes;
import xzd.xiaozhida.com.bean.Course;

/**
 * 分析结果暂时展示页面
 */
public class ZanShiAct extends BaseActivity {

    String[] items;
    LinearLayout container;
    String data;
    Classes selectedClass;
    TextView classNameView;
    Course selectedCourse;
    TextView courseNameView;
    TextView nextButton;
    AddClass addClassInfo;

    /**
     * Forwards the same three objects it received, under the same keys, then finishes so that back
     * navigation skips this page.
     */
    private void startRelease(View view) {
        Intent intent = new Intent(this, ReleaseAct.class);
        intent.putExtra("addClass", addClassInfo);
        intent.putExtra("banji", selectedClass);
        intent.putExtra("course", selectedCourse);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zanshi_avorage);
        setTitleText("成绩分析");
        selectedClass = (Classes) getIntent().getSerializableExtra("banji");
        selectedCourse = (Course) getIntent().getSerializableExtra("course");
        addClassInfo = (AddClass) getIntent().getSerializableExtra("addClass");
        classNameView = (TextView) findViewById(R.id.fragment_submitted_banjiName);
        classNameView.setText(selectedClass.getClass_name());
        courseNameView = (TextView) findViewById(R.id.fragment_submitted_courseName);
        courseNameView.setText(selectedCourse.getCourse_name());
        container = (LinearLayout) findViewById(R.id.container);
        // 获取数据
        data = getIntent().getStringExtra("data");
        // data must be a flat JSON-style object string. Its first and last characters (the braces)
        // are cut off, colons become commas and quotes are dropped, so titles and values must
        // contain no commas or colons. Example: {"avg":"80","max":"95"} becomes avg,80,max,95,
        // which gives items [avg, 80, max, 95] and two rows.
        data = data.substring(1, data.length() - 1);
        data = data.replaceAll(":", ",");
        data = data.replaceAll("\"", "");
        items = data.split(",");
        // Items are read in pairs, title then value. The ++i in the body moves past the value; a
        // trailing item without a value is skipped.
        for (int i = 0; i + 1 < items.length; i++) {
            // Each pair gets its own inflated two-text row, added to container in input order.
            LinearLayout item = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_line_two_text, null);
            TextView title = (TextView) item.findViewById(R.id.line_two_text_title);
            title.setText(items[i]);
            TextView text = (TextView) item.findViewById(R.id.line_two_text_textView);
            text.setText(items[++i]);
            container.addView(item);
        }
        nextButton = (TextView) findViewById(R.id.next_button);
        nextButton.setOnClickListener(this::startRelease);
    }
}
