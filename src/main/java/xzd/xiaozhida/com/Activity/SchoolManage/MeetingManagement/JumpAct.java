/*
 * Reads a MeetingInfo from the "meeting" extra and keeps its map. The back button only closes the
 * screen. The other button wraps the same map in a new MeetingInfo, opens MeetingMSGAct with it
 * and then closes this screen.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.MeetingManagement;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

import model.MeetingInfo;

import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;

public class JumpAct extends BaseActivity {
    TextView backView,sendView;
    HashMap<String, String> meetingData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_jump);
        Intent intent = getIntent();
        // The starting intent must carry extras holding a MeetingInfo under "meeting"; otherwise
        // this line throws.
        MeetingInfo meetingInfo = (MeetingInfo) intent.getExtras().get("meeting");
        meetingData = meetingInfo.getData();
        setTitleText("短信发送情况查看");

        //返回
        backView = (TextView)findViewById(R.id.title_back_extra);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //查看短信发送情况
        sendView = (TextView)findViewById(R.id.tv_meeting_msg_to_see);
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JumpAct.this, MeetingMSGAct.class);
                MeetingInfo meetingInfo = new MeetingInfo();
                // Passes the map it received unchanged, so the next screen gets the same row data.
                meetingInfo.setData(meetingData);
                Bundle bundle = new Bundle();
                bundle.putSerializable("meeting", meetingInfo);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        });
    }
}
