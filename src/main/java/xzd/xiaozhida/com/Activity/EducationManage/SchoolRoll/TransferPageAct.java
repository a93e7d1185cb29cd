/*
 * Intermediate seat-number page: it receives the student list, the seat-number strings and the
 * maximum seat. It then either broadcasts a back signal or forwards all three to the abnormality
 * screen, and either button closes the page afterwards.
 */
package xzd.xiaozhida.com.Activity.EducationManage.SchoolRoll;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.bean.Student;

public class TransferPageAct extends BaseActivity implements View.OnClickListener {

    TextView backButton, abnormalityButton;

    List<Student> students;
    List<String> seatNumbers;
    String maxSeat;

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.bn_back:
                intent = new Intent();
                // The back button only sends this broadcast; nothing is returned to the caller.
                intent.setAction("com.andly.bro");
                sendBroadcast(intent);
                break;
            case R.id.tv_abnormality:
                intent = new Intent(this, SeatNumAbnormalityAct.class);
                // Both lists are forwarded under the same keys they arrived with.
                intent.putExtra("data", (Serializable) students);
                intent.putExtra("mListString", (Serializable) seatNumbers);
                intent.putExtra("max_seat", maxSeat);
                startActivity(intent);
                break;
            default:
                // Other views return early, so finish is skipped for them.
                return;
        }
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_page);

        // The student list arrives as a Serializable and is cast unchecked; the seat numbers are
        // read as a string ArrayList.
        students = (List<Student>) getIntent().getSerializableExtra("data");
        maxSeat = getIntent().getStringExtra("max_seat");
        seatNumbers = getIntent().getStringArrayListExtra("mListString");

        setTitleText("座位号信息");
        backButton = findViewById(R.id.bn_back);
        backButton.setOnClickListener(this);
        abnormalityButton = findViewById(R.id.tv_abnormality);
        abnormalityButton.setOnClickListener(this);
    }

}
