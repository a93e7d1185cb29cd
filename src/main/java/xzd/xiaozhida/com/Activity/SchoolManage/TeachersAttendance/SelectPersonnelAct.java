/*
 * Lets the user pick people from a list handed in by the caller and sends the picks back. The list
 * from the "mList" extra is shared with the grid adapter, so each selection change mutates those
 * AttendanceDetails objects in place and then asks the adapter to redraw. Confirm returns the list
 * with tag "1", while back returns tag "0" without the list. Both use result code 0, so the caller
 * must tell them apart by the tag.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.TeachersAttendance;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;

import app.adapter.AttendancePersonnelAdapter;

import xzd.xiaozhida.com.Base.BaseFontAct;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.AttendanceDetails;

public class SelectPersonnelAct extends BaseFontAct implements View.OnClickListener{

    TextView confirmButton;
    TextView selectAllButton;
    TextView invertSelectButton;
    GridView gridView;
    AttendancePersonnelAdapter adapter;
    List<AttendanceDetails> personnelList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_personnel);
        setTitleText("对象选择");
        // The caller must supply this extra, because the adapter and every handler below index
        // into it directly.
        personnelList = (List<AttendanceDetails>) getIntent().getSerializableExtra("mList");
        selectAllButton = (TextView) findViewById(R.id.select_all_button);
        selectAllButton.setOnClickListener(this);
        invertSelectButton = (TextView)findViewById(R.id.invert_select_button);
        invertSelectButton.setOnClickListener(this);
        gridView = (GridView)findViewById(R.id.grid_view);
        adapter = new AttendancePersonnelAdapter(this,personnelList,"1");
        gridView.setAdapter(adapter);
        // A tap flips the selected flag of the person at that grid position, so a second tap on
        // the same cell undoes the first.
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            if (personnelList.get(position).isSelect()) {
                personnelList.get(position).setSelect(false);
            } else {
                personnelList.get(position).setSelect(true);
            }
            adapter.notifyDataSetChanged();
        });
        confirmButton = (TextView)findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void exitActivity() {
        super.exitActivity();
        Intent intent = new Intent(SelectPersonnelAct.this, BeingPushedAct.class);
        intent.putExtra("tag","0");
        setResult(0,intent);
        finish();
    }

    //用于捕获手机按键方法
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back goes through exitActivity, so the cancel result is set before the default key
        // handling runs.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            exitActivity();
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onClick(View V) {
        switch (V.getId()) {
            case R.id.select_all_button:
                // Only flags that are false are set, and entries already selected are left as they
                // are.
                for (int i = 0; i < personnelList.size(); i++) {
                    if (!personnelList.get(i).isSelect()) {
                        personnelList.get(i).setSelect(true);
                    }
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.invert_select_button:
                // Invert flips every entry: selected, unselected, selected becomes unselected,
                // selected, unselected.
                for (int i = 0; i < personnelList.size(); i++) {
                    if (personnelList.get(i).isSelect()) {
                        personnelList.get(i).setSelect(false);
                    } else {
                        personnelList.get(i).setSelect(true);
                    }
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.confirm_button:
                Intent intent = new Intent(SelectPersonnelAct.this, BeingPushedAct.class);
                // The whole list goes back, selected and unselected entries alike, and the caller
                // reads each entry's flag to see who was picked.
                intent.putExtra("mList", (Serializable) personnelList);
                intent.putExtra("tag","1");
                setResult(0,intent);
                finish();
                break;
        }
    }
}
