/*
 * Shows one print request from the intent as text, with its attachment names and its status log,
 * and leads on to ApplyPrintAct. The fields are written as "label：value" lines in a fixed order.
 * The edit button appears only for the submitter while the status is "未受理". Both buttons forward
 * the same print and is_manager value and differ only in the type extra.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.Print;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.adapter.PrintStatusAdapter;

import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Print;

/**
 * Detail of one print request from the list: its fields, attachments and status log. The applicant
 * may edit or delete a request that is still "未受理"; anyone may apply again from it.
 */
public class SeePrintAct extends BaseActivity {

    private Print print;
    private String isManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_print);
        setTitleText("印刷详情");
        // The print extra must be present, since every line below reads it without a null check.
        print = (Print) getIntent().getSerializableExtra("print");
        isManager = getIntent().getStringExtra("is_manager");
        String[][] rows = {{"文件类型", print.getFile_type()}, {"优先级", print.getPriority()},
                {"申请人", print.getSubmit_person()}, {"适用对象", print.getApplicable_object()},
                {"页数", print.getPage_number()}, {"份数", print.getPrint_count()},
                {"印刷要求", print.getRemark()}, {"状态", print.getStatus()},
                {"预计完成时间", print.getExpect_take_time()}, {"响应质量", print.getResponse_quality()}};
        StringBuilder text = new StringBuilder();
        // A null value still prints its label, so {"页数", null} gives "页数：" and a newline; trim
        // then drops the final newline.
        for (String[] row : rows) text.append(row[0]).append("：").append(row[1] == null ? "" : row[1]).append('\n');
        ((TextView) findViewById(R.id.tv_print_info)).setText(text.toString().trim());
        // A null attachment list becomes empty and shows "无附件"; otherwise the names are joined one
        // per line.
        ArrayList<String> files = print.getATTACHMENT_File() == null ? new ArrayList<>() : new ArrayList<>(print.getATTACHMENT_File());
        ((TextView) findViewById(R.id.tv_print_files)).setText(files.isEmpty() ? "无附件" : TextUtils.join("\n", files));
        ListView logList = findViewById(R.id.lv_print_status);
        // Without a status log the list gets no adapter and shows nothing.
        if (print.getStatus_log() != null) logList.setAdapter(new PrintStatusAdapter(this, print.getStatus_log()));
        Button edit = findViewById(R.id.btn_print_edit);
        // equals is called on the user's id, so a null submitter id just makes own false.
        boolean own = application.getUserInfo().getTeacher_id().equals(print.getSubmit_teacher_id());
        edit.setVisibility(own && "未受理".equals(print.getStatus()) ? View.VISIBLE : View.GONE);
        edit.setOnClickListener(v -> openApply("1"));
        findViewById(R.id.btn_print_again).setOnClickListener(v -> openApply("2"));
    }

    /**
     * The edit button sends type "1" and apply-again sends "2"; finish() takes this detail off the
     * back stack.
     */
    private void openApply(String type) {
        Intent intent = new Intent(this, ApplyPrintAct.class);
        intent.putExtra("type", type);
        intent.putExtra("is_manager", isManager);
        intent.putExtra("print", print);
        startActivity(intent);
        finish();
    }
}
