/*
 * Displays the rating description passed in the "text_str" intent extra, or a fixed placeholder
 * when that extra is missing or empty.
 */
package xzd.xiaozhida.com.Activity.StudentManage.ClassReview;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import xzd.xiaozhida.com.Base.BaseFontAct;
import xzd.xiaozhida.com.R;

public class ComparisonShowsAct extends BaseFontAct {
    TextView descView;
    String text;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_comparison_shows);
        setTitleText("评比说明");

        text=getIntent().getStringExtra("text_str");

        descView = findViewById(R.id.tv_desc);
        // TextUtils.isEmpty covers both a null extra and an empty string.
        if(TextUtils.isEmpty(text)){
            descView.setText("暂无评比说明");
        }else{
            descView.setText(text);
        }
    }

}
