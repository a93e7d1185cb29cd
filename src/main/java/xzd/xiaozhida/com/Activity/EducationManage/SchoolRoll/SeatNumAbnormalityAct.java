/*
 * Lists students whose seat numbers are flagged as abnormal and shows the class's free seat
 * numbers as a tip. The student list, the free seats and the maximum seat all arrive as intent
 * extras. Tapping a student forwards that student under "bb", with the same free seats and
 * maximum, to SeatNumSelectAct, which then skips its own loading; this list then closes.
 */
package xzd.xiaozhida.com.Activity.EducationManage.SchoolRoll;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.adapter.SeatAbnormalityStudentAdapter;

import java.io.Serializable;
import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.View.MyListView;
import xzd.xiaozhida.com.bean.Student;

public class SeatNumAbnormalityAct extends BaseActivity {

    MyListView           listView;
    List<Student>        students;
    SeatAbnormalityStudentAdapter      studentAdapter;
    TextView             tipView;
    List<String>         freeSeatNums;
    String               maxSeat;

    private void initViews(){

        this.setTitleText("异常列表");
        tipView = this.findViewById(R.id.class_list_selected);
        // Example: free seats ["3", "7"] give the prefix text followed by "3、7". With no free
        // seats the tip keeps its layout text.
        if(freeSeatNums.size() > 0) {
            StringBuffer sb = new StringBuffer();
            sb.append("当前闲置座位号   ");
            for (int i = 0;i < freeSeatNums.size(); i++) {
                sb.append(freeSeatNums.get(i));
                if(i != freeSeatNums.size() - 1)
                    sb.append("、");
            }

            tipView.setText(sb.toString());
        }
        this.listView = this.findViewById(R.id.student_list_lv);
        studentAdapter = new SeatAbnormalityStudentAdapter(this,students);
        this.listView.setAdapter(studentAdapter);
        // position is used to index students, the same list the adapter was built from.
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               Intent intent = new Intent(SeatNumAbnormalityAct.this, SeatNumSelectAct.class);
               intent.putExtra("bb", students.get(position));
               // The keys "mListString" and "max_seat" are the ones SeatNumSelectAct reads on its
               // "bb" path.
               intent.putExtra("mListString", (Serializable) freeSeatNums);
                intent.putExtra("max_seat", maxSeat);
               SeatNumAbnormalityAct.this.startActivity(intent);
               SeatNumAbnormalityAct.this.finish();
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_last_class_student_list);
        // All three extras are required. freeSeatNums is dereferenced in initViews.
        students = (List<Student>)this.getIntent().getSerializableExtra("data");
        maxSeat = this.getIntent().getStringExtra("max_seat");
        freeSeatNums = this.getIntent().getStringArrayListExtra("mListString");
        this.initViews();
    }
}
