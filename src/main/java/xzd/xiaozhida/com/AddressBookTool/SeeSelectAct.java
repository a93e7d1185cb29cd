/*
 * Shows the persons passed in the "select" extra as a list of on/off switches and lets the user
 * toggle them before submitting. A row tap posts its position as handler message 0. That message
 * flips the person's checked flag, keeps chosenPersons in step, updates the selected count and
 * broadcasts the person as android.intent.action.REFRESH. Submit drops from selectedPersons anyone
 * whose id appears in a selected department, broadcasts the result as android.intent.action.SUBMIT
 * along with the departments, and finishes both this screen and the one in
 * AddressBookAct.instance.
 */
package xzd.xiaozhida.com.AddressBookTool;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import app.contacts.ClassItem;
import app.contacts.ContactPerson;

import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;

public class SeeSelectAct extends BaseActivity implements View.OnClickListener {
    TextView backButton;
    ListView listView;
    TextView totalView, selectedCountView, submitButton;
    AddressBookAdapter adapter;
    String totalCountText;
    MyApplication app;
    /**
     * selectedPersons is the intent's list and backs the adapter; chosenPersons is a second list
     * of the same objects, and its size is the selected count.
     */
    List<ContactPerson> selectedPersons, chosenPersons = new ArrayList<>();
    List<ClassItem> selectedDepartments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_see_select);
        app = (MyApplication) getApplicationContext();
        app.addActivity(this);
        // Text of the "all" extra, shown as-is in the total count.
        totalCountText = getIntent().getStringExtra("all");
        // Must be non-null, because chosenPersons.addAll below reads it.
        selectedPersons = (List<ContactPerson>) getIntent().getSerializableExtra("select");
        selectedDepartments = (List<ClassItem>) getIntent().getSerializableExtra("selectDepart");
        // A separate list holding the same ContactPerson objects, so removing from it leaves the
        // adapter's rows in place.
        chosenPersons.addAll(selectedPersons);
        bindViews();
        setTitleText("选中列表");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        app.removeActivity(this);
    }

    @SuppressLint("SetTextI18n")
    private void bindViews() {
        totalView = findViewById(R.id.total_count);
        totalView.setText("总" + totalCountText + "人");
        selectedCountView = findViewById(R.id.selected_count);
        // Starts at the number of persons passed in, whatever their checked flags.
        selectedCountView.setText("选" + chosenPersons.size() + "人");
        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        submitButton = findViewById(R.id.submit_button);
        submitButton.setOnClickListener(this);
        listView = findViewById(R.id.list_view);
        adapter = new AddressBookAdapter(this, selectedPersons, handler);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((adapterView, view, i, l) -> onItemSelected(adapterView, view, i, l));
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        @SuppressLint("SetTextI18n")
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    // The position indexes selectedPersons directly because the adapter shows that
                    // same list.
                    int position = (int) msg.obj;
                    ContactPerson contact = selectedPersons.get(position);
                    // Toggle: "0" becomes "1", and any other value becomes "0".
                    if (selectedPersons.get(position).getChecked().equals("0")) {
                        selectedPersons.get(position).setChecked("1");
                    } else {
                        selectedPersons.get(position).setChecked("0");
                    }
                    adapter.notifyDataSetChanged();
                    //更新已选人员列表
                    if (contact.getChecked().equals("0")) {
                        for (int i = 0; i < chosenPersons.size(); i++) {
                            if (contact.getId().equals(chosenPersons.get(i).getId()) &&
                                    contact.getNickname().equals(chosenPersons.get(i).getNickname())) {
                                chosenPersons.remove(i--);
                            }
                        }
                    } else {
                        // Adds the person only if no entry with the same id and nickname exists,
                        // so repeated taps never duplicate it.
                        boolean present = false;
                        for (int i = 0; i < chosenPersons.size(); i++) {
                            if (contact.getId().equals(chosenPersons.get(i).getId()) &&
                                    contact.getNickname().equals(chosenPersons.get(i).getNickname())) {
                                present = true;
                            }
                        }
                        if (!present) {
                            chosenPersons.add(contact);
                        }
                    }
                    selectedCountView.setText("选" + chosenPersons.size() + "人");
                    //发送意图
                    Intent i = new Intent("android.intent.action.REFRESH");
                    i.putExtra("pp", contact);
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(SeeSelectAct.this).sendBroadcast(i);
            }
        }
    };

    private void onItemSelected(AdapterView adapterView, View view, int i, long l) {
        Message msg = new Message();
        msg.what = 0;
        // The position is boxed into obj and unboxed by the int cast in handleMessage.
        msg.obj = i;
        handler.sendMessage(msg);
    }

    //给数组去重排序
    private static int compareByTeacherId(ContactPerson a, ContactPerson b) {
        // String order, so id "12" sorts before "3".
        return a.getId().compareTo(b.getId());
    }

    private static ArrayList<ContactPerson> uniqueByTeacherId(List<ContactPerson> contacts) {
        // Equal ids collapse to the first one added, and the result is sorted by id.
        Set<ContactPerson> set = new TreeSet<>((o1, o2) -> SeeSelectAct.compareByTeacherId(o1, o2));
        set.addAll(contacts);
        return new ArrayList<>(set);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.submit_button:
                //删除部门内的人员
                for (int i = 0; i < selectedDepartments.size(); i++) {
                    for (int j = 0; j < selectedDepartments.get(i).getStudents().size(); j++) {
                        for (int k = 0; k < selectedPersons.size(); k++) {
                            if (selectedDepartments.get(i).getStudents().get(j).getId().equals(selectedPersons.get(k).getId()))
                                selectedPersons.remove(k--);
                        }
                    }
                }
                Intent intent = new Intent("android.intent.action.SUBMIT");
                // "select" carries a sorted copy with unique ids, while "selecta" carries the
                // filtered list itself, duplicates included.
                intent.putExtra("select", uniqueByTeacherId(selectedPersons));
                intent.putExtra("selecta", (Serializable) selectedPersons);
                intent.putExtra("selectDepart", (Serializable) selectedDepartments);
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                // Closes the screen held by AddressBookAct.instance as well as this one, so submit
                // returns past both.
                AddressBookAct.instance.finish();
                finish();
                break;
        }
    }
}
