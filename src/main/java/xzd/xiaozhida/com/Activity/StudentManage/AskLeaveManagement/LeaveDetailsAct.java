/*
 * Shows one leave read from the "leave" extra. Each field with a non-empty value becomes a
 * "label：value" line, followed by a row of thumbnails for its pictures. Tapping a thumbnail opens
 * PreviewPictureAct on the whole list, starting at that picture.
 */
package xzd.xiaozhida.com.Activity.StudentManage.AskLeaveManagement;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.image.ImageLoader;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Utils.image.PreviewPictureAct;
import xzd.xiaozhida.com.bean.Leave;

/**
 * Read-only detail of one leave (extra "leave"), opened from the class and student leave lists.
 */
public class LeaveDetailsAct extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_leave_details);
        setTitleText("请假详情");
        Leave leave = (Leave) getIntent().getSerializableExtra("leave");
        String[][] rows = {{"学生", leave.getStudent_name()}, {"座号", leave.getSeat_no()},
                {"开始时间", leave.getBegin_date()}, {"结束时间", leave.getEnd_date()},
                {"状态", leave.getAudit_status()}, {"考勤", leave.getAttendance_status()},
                {"登记人", leave.getReal_name()}, {"部门", leave.getOffice_name()},
                {"家长电话", leave.getMobile_number()}, {"离校时间", leave.getConfirm_leave_date()},
                {"销假时间", leave.getCancle_date()}, {"备注", leave.getRemark()}};
        StringBuilder text = new StringBuilder();
        for (String[] row : rows) {
            // Null and empty values are left out together with their label, so a leave without a
            // remark shows no 备注 line.
            if (row[1] != null && !row[1].isEmpty()) text.append(row[0]).append("：").append(row[1]).append('\n');
        }
        ((TextView) findViewById(R.id.leave_detail_text)).setText(text.toString().trim());

        LinearLayout picLayout = findViewById(R.id.leave_pic_layout);
        // A copy, so the list handed to the preview belongs to this screen; a null list adds no
        // thumbnails.
        ArrayList<String> pics = leave.getPicList() == null ? new ArrayList<>() : new ArrayList<>(leave.getPicList());
        for (int i = 0; i < pics.size(); i++) {
            // Copied into a final local so each click handler keeps its own position.
            final int index = i;
            ImageView imageView = new ImageView(this);
            // The size is 200 × 200 raw pixels, not density-independent units.
            imageView.setLayoutParams(new LinearLayout.LayoutParams(200, 200));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The picture string is passed as both the cache name and the path, and the xzd
            // drawable stands in until it loads.
            ImageLoader.getInstance().display(this, imageView, application.getSchoolOrRedirect().getSchool_id(),
                    pics.get(i), pics.get(i), BitmapFactory.decodeResource(getResources(), R.drawable.xzd));
            imageView.setOnClickListener(v -> {
                Intent intent = new Intent(this, PreviewPictureAct.class);
                // The whole list goes along and image_index picks the tapped picture, so tapping
                // the third one sends index 2.
                intent.putStringArrayListExtra("image_urls", pics);
                intent.putExtra("image_index", index);
                startActivity(intent);
            });
            picLayout.addView(imageView);
        }
    }
}
