/*
 * Lets the user choose whom a print item applies to, from three tabs: selected objects or classes,
 * departments, or free text. The choice is handed back as one comma-joined string. The first two
 * pages report ticks and unticks through selectHandler, which keeps one name list per kind plus
 * selectMode; the third page holds an input field that is read only at submit. tabIndex follows
 * both tab taps and swipes, and at submit it decides which list or field is used. The result goes
 * out as a local broadcast with action com.abc.module.printing.ADDUSE and extra use, and the
 * screen then closes; an empty choice shows a toast and keeps the screen open.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.Print;

import base.ToolbarActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.fragment.ClassSelectFragment;
import app.fragment.DepartmentSelectFragment;
import app.fragment.PlaceholderFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.SelectClass;
import xzd.xiaozhida.com.bean.SelectDepartment;
import xzd.xiaozhida.com.bean.SelectObject;

import app.contacts.FragmentTabAdapter;

public class AddUseAct extends ToolbarActivity implements View.OnClickListener {

    TextView firstTab, secondTab, thirdTab, submitButton;
    View firstIndicator, secondIndicator, thirdIndicator;
    ViewPager pager;
    List<Fragment> fragments = new ArrayList<>();
    FragmentTabAdapter pagerAdapter;
    int selectMode = 0; //0按年段; 1按班级
    /**
     * Names from what 1 messages; submitted from tab 0 when selectMode is 0.
     */
    List<String> selectedObjects = new ArrayList<>();
    /**
     * Class names from what 2 messages; submitted from tab 0 when selectMode is 1.
     */
    List<String> selectedClasses = new ArrayList<>();
    /**
     * Department names from what 3 messages; submitted from tab 1.
     */
    List<String> selectedDepartments = new ArrayList<>();

    private void initViews() {
        setTitleText("适用对象");
        firstTab = findViewById(R.id.id_one);
        firstTab.setOnClickListener(this);
        firstIndicator = findViewById(R.id.id_line);
        secondTab = findViewById(R.id.id_two);
        secondTab.setOnClickListener(this);
        secondIndicator = findViewById(R.id.id_line1);
        thirdTab = findViewById(R.id.id_three);
        thirdTab.setOnClickListener(this);
        thirdIndicator = findViewById(R.id.id_line2);
        pager = findViewById(R.id.id_viewpager);
        pager.setOffscreenPageLimit(1);
        //添加Fragment到集合
        fragments.add(new ClassSelectFragment(selectHandler));
        fragments.add(new DepartmentSelectFragment(selectHandler));
        // Its view supplies the id_input field that submit reads on tab 2.
        fragments.add(new PlaceholderFragment());
        //设置fragment适配器
        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(), fragments);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(0);
        //添加页面切换事件
        pager.setOnPageChangeListener(pageListener);
        submitButton = findViewById(R.id.id_submit);
        submitButton.setOnClickListener(this);
    }

    @SuppressLint("HandlerLeak")
    public Handler selectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    SelectObject object = (SelectObject) msg.obj;
                    // An untick looks the name up with equals and removes it by position.
                    if (object.isSelect()) selectedObjects.add(object.getName());
                    else {
                        for (int i = 0; i < selectedObjects.size(); i++) {
                            if (object.getName().equals(selectedObjects.get(i))) {
                                selectedObjects.remove(i);
                            }
                        }
                    }
                    break;
                case 2:
                    SelectClass selectClass = (SelectClass) msg.obj;
                    if (selectClass.isSelect()) selectedClasses.add(selectClass.getClass_name());
                    else {
                        for (int i = 0; i < selectedClasses.size(); i++) {
                            if (selectClass.getClass_name().equals(selectedClasses.get(i))) {
                                selectedClasses.remove(i);
                            }
                        }
                    }
                    break;
                case 3:
                    SelectDepartment department = (SelectDepartment) msg.obj;
                    if (department.isSelect()) selectedDepartments.add(department.getDept_name());
                    else {
                        for (int i = 0; i < selectedDepartments.size(); i++) {
                            if (department.getDept_name().equals(selectedDepartments.get(i))) {
                                selectedDepartments.remove(i);
                            }
                        }
                    }
                    break;
                case 4:
                    // msg.obj is unboxed here, so the sender must put an Integer there; the value
                    // decides which list tab 0 submits.
                    selectMode = (int) msg.obj;
                    break;
            }
        }
    };

    /**
     * 页面切换事件 - ViewPager
     */
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // tabIndex is stored before styling, so submit reads the page the user is on even
            // after a swipe.
            tabIndex = position;
            selectTab(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    int tabIndex = 0;

    /**
     * Gives one tab label and indicator the accent colour and the other two the hint and line
     * colours, then moves the pager. An index outside 0 to 2 changes no styling but is still
     * passed to the pager.
     */
    public void selectTab(int tab) {
        switch (tab) {
            case 0:
                firstTab.setTextColor(getResources().getColor(R.color.colorAccent));
                secondTab.setTextColor(getResources().getColor(R.color.color_font_hint));
                thirdTab.setTextColor(getResources().getColor(R.color.color_font_hint));
                firstIndicator.setBackgroundResource(R.color.colorAccent);
                secondIndicator.setBackgroundResource(R.color.color_line);
                thirdIndicator.setBackgroundResource(R.color.color_line);
                break;
            case 1:
                firstTab.setTextColor(getResources().getColor(R.color.color_font_hint));
                secondTab.setTextColor(getResources().getColor(R.color.colorAccent));
                thirdTab.setTextColor(getResources().getColor(R.color.color_font_hint));
                firstIndicator.setBackgroundResource(R.color.color_line);
                secondIndicator.setBackgroundResource(R.color.colorAccent);
                thirdIndicator.setBackgroundResource(R.color.color_line);
                break;
            case 2:
                firstTab.setTextColor(getResources().getColor(R.color.color_font_hint));
                secondTab.setTextColor(getResources().getColor(R.color.color_font_hint));
                thirdTab.setTextColor(getResources().getColor(R.color.colorAccent));
                firstIndicator.setBackgroundResource(R.color.color_line);
                secondIndicator.setBackgroundResource(R.color.color_line);
                thirdIndicator.setBackgroundResource(R.color.colorAccent);
                break;
        }
        // Tab taps set tabIndex themselves before calling this; swipes reach it through
        // pageListener.
        pager.setCurrentItem(tab);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_cancel:
                finish();
                break;
            case R.id.id_one:
                tabIndex = 0;
                selectTab(0);
                break;
            case R.id.id_two:
                tabIndex = 1;
                selectTab(1);
                break;
            case R.id.id_three:
                tabIndex = 2;
                selectTab(2);
                break;
            case R.id.id_submit:
                // tabIndex picks the source: 0 uses selectMode to choose objects or classes, 1
                // uses departments and 2 uses the typed text.
                switch (tabIndex) {
                    case 0:
                        if (selectMode == 0) {
                            if (selectedObjects.size() == 0) {
                                Toast.makeText(this, "请选择适用年段!!!", Toast.LENGTH_LONG).show();
                                return;
                            }
                            // Each name gets a trailing comma, and the last character is then cut
                            // off, so names A and B give "A,B," and then "A,B". The size check
                            // above keeps the builder non-empty, so the cut never reaches a
                            // negative length.
                            StringBuilder objectsBuilder = new StringBuilder();
                            for (int i = 0; i < selectedObjects.size(); i++) {
                                objectsBuilder.append(selectedObjects.get(i)).append(",");
                            }
                            // Sent through LocalBroadcastManager, so only receivers registered
                            // within this app for this action get it.
                            Intent objectsIntent = new Intent("com.abc.module.printing.ADDUSE");
                            objectsIntent.putExtra("use", objectsBuilder.toString().substring(0, objectsBuilder.toString().length() - 1));
                            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(objectsIntent);
                        } else {
                            if (selectedClasses.size() == 0) {
                                Toast.makeText(this, "请选择适用班级!!!", Toast.LENGTH_LONG).show();
                                return;
                            }
                            StringBuilder classesBuilder = new StringBuilder();
                            for (int i = 0; i < selectedClasses.size(); i++) {
                                classesBuilder.append(selectedClasses.get(i)).append(",");
                            }
                            Intent classesIntent = new Intent("com.abc.module.printing.ADDUSE");
                            classesIntent.putExtra("use", classesBuilder.toString().substring(0, classesBuilder.toString().length() - 1));
                            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(classesIntent);
                        }
                        break;
                    case 1:
                        if (selectedDepartments.size() == 0) {
                            Toast.makeText(this, "请选择适用部门!!!", Toast.LENGTH_LONG).show();
                            return;
                        }
                        StringBuilder departmentsBuilder = new StringBuilder();
                        for (int i = 0; i < selectedDepartments.size(); i++) {
                            departmentsBuilder.append(selectedDepartments.get(i)).append(",");
                        }
                        Intent departmentsIntent = new Intent("com.abc.module.printing.ADDUSE");
                        departmentsIntent.putExtra("use", departmentsBuilder.toString().substring(0, departmentsBuilder.toString().length() - 1));
                        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(departmentsIntent);
                        break;
                    case 2:
                        // The text is read straight from the fragment's view; requireNonNull
                        // throws if that view has not been created.
                        PlaceholderFragment fragment = (PlaceholderFragment) pagerAdapter.getItem(2);
                        View view = fragment.getView();
                        Objects.requireNonNull(view);
                        EditText input = view.findViewById(R.id.id_input);
                        // Only isEmpty is checked, so input made only of spaces is accepted.
                        if (TextUtils.isEmpty(input.getText().toString())) {
                            Toast.makeText(this, "请输入自定义对象!!!", Toast.LENGTH_LONG).show();
                            return;
                        }
                        Intent intent = new Intent("com.abc.module.printing.ADDUSE");
                        intent.putExtra("use", input.getText().toString());
                        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                        break;
                    default:
                        return;
                }
                // Reached only after a broadcast was sent, because every empty-choice branch
                // returns earlier and leaves the screen open.
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_apply);
        MyApplication app = (MyApplication) getApplicationContext();
        initViews();
    }
}
