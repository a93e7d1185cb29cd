/*
 * Previews the body of a text message. onCreate reads the "type" extra and sets the title.
 * initViews then shows the "sms" extra unless the type ends in "0", and wires the back button to
 * finish the activity.
 */
package xzd.xiaozhida.com.Activity.Interactive.HomeSchool;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Base.BaseActivity;

public class MsgAct extends BaseActivity {

    String messageType;
    String smsContent;

    TextView backButton;
    TextView smsContentView;

    /**
     * 初始化UI
     */
    private void initViews(){
        smsContentView = findViewById(R.id.sms_9_1);

        // A type not ending in "0", such as the "1" sent by MsgDetailAct, shows the passed text;
        // otherwise the view keeps whatever the layout gives it.
        if(!messageType.endsWith("0")){
            smsContent = getIntent().getStringExtra("sms");
            smsContentView.setText(smsContent);
        }

        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(this::onBackClick);
    }

    /**
     * 返回键的点击事件
     */
    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_independent);

        // Read before initViews, which branches on it.
        messageType = getIntent().getStringExtra("type");

        setTitleText("短信预览");
        initViews();
    }
}
