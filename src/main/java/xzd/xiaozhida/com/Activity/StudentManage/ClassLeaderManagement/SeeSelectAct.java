/*
 * Shows the students passed in the "select" extra as a list sorted by the initial of each name,
 * with a letter side bar for jumping between groups. Tapping a row flips its "0"/"1" select flag
 * and broadcasts the changed student on the REFRESH action, so the selecting screen can mirror the
 * change by student id. Confirm broadcasts FINISH, then broadcasts the rows still flagged "1" on
 * the SELECT action, and closes. initViews reads mList, so onCreate must assign it from the intent
 * first.
 */
package xzd.xiaozhida.com.Activity.StudentManage.ClassLeaderManagement;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;

import app.adapter.ClassLeaderStudentAdapter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Student;

public class SeeSelectAct extends BaseActivity implements View.OnClickListener{


    /**
     * Replaced in onCreate by the "select" extra; a missing extra leaves it null, and initViews
     * then fails on mList.size().
     */
    List<Student> mList = new ArrayList<Student>();
    ClassLeaderStudentAdapter adapter;
    ListView listView;
    SideBar sideBar;
    /**
     * Static, so every instance of this activity shares one list; it goes to the side bar by
     * reference, so clearing it here also empties the bar's letters.
     */
    static List<String> letters = new ArrayList<String>();

    TextView select,confirm;

    TextView listTitleView;
    TextView overlay;



    /**
     * The list is sorted before the letter index is built and before the adapter is attached, so
     * the adapter's sections follow the sorted rows.
     */
    private void initViews() {

        listTitleView= (TextView) findViewById(R.id.itme_text);
        listTitleView.setText("选中名单");

        backLayout.setOnClickListener(this);

        EditText searchEdit = (EditText) findViewById(R.id.search_layout);

        select = (TextView) findViewById(R.id.sever_see);
        select.setOnClickListener(this);
        confirm = (TextView) findViewById(R.id.sever_confirm);
        confirm.setOnClickListener(this);


        listView = (ListView) findViewById(R.id.userManager_lv);

        listView.setOnItemClickListener((AdapterView<?> adView, View view, int position, long id) ->
                toggleStudent(adView, view, position, id));

        sideBar = (SideBar) findViewById(R.id.sb_sidebar);
        // Maps a touched letter to a row; -1 from getSectionPosition means no row starts with that
        // letter, and only the "#" entry then falls back to the first row.
        sideBar.setOnTouchingLetterChangedListener((String letter) -> {
            int position = -1;
            if (letter.length() > 0) {
                position = adapter.getSectionPosition(letter.charAt(0));
            }

            if (position != -1) {
                listView.setSelection(position-1);
            } else if(letter.contains("#")) {
                listView.setSelection(0);
            }

        });

        // Rebuilt from scratch: one initial per student, duplicates dropped through a HashSet,
        // then sorted; e.g. names with initials Z, A, A give [A, Z]. Natural String order puts "#"
        // ahead of "A" in the bar.
        letters.clear();
        if (mList.size() > 0) {
            sortMember();

            for (int i = 0; i < mList.size(); i++) {
                String firstLetter = getPinyinInitial(mList.get(i).getStudent_name());
                letters.add(firstLetter);
            }
            HashSet<String> set = new HashSet<String>(letters);
            letters.clear();
            letters.addAll(set);
            Collections.sort(letters);//排序
        }
        sideBar.setList(letters);
        // The overlay shows the large letter while the bar is touched; it is added straight to the
        // WindowManager as not focusable and not touchable, so it never takes input, and onDestroy
        // must remove it.
        overlay = (TextView) LayoutInflater.from(this).inflate(R.layout.list_position, null);
        overlay.setVisibility(View.INVISIBLE);
        overlay.setBackgroundColor(getResources().getColor(R.color.bottommenu));
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(overlay, lp);
        sideBar.setTextView(overlay);
        sideBar.invalidate();

        adapter=new ClassLeaderStudentAdapter(SeeSelectAct.this,mList,"0");
        listView.setAdapter(adapter);

    }




    /**
     * Collections.sort is stable and compareByInitial looks only at initials, so students sharing
     * an initial keep the order they arrived in.
     */
    private void sortMember() {

        Collections.sort(mList, (Student o1, Student o2) -> compareByInitial(o1, o2));
    }

    // 切换选中状态并通知选择页面刷新
    private void toggleStudent(AdapterView<?> adView, View view, int position, long id){


        // Any value other than "0" counts as selected and is reset to "0".
        if(mList.get(position).getSelect().equals("0")){
            mList.get(position).setSelect("1");

        }else {
            mList.get(position).setSelect("0");
        }



        // The receiver in SelectStudentAct matches this student by id, not by object identity.
        Intent intent =new Intent("com.abc.mouble.classmanagement.action.REFRESH");
        intent.putExtra("student",mList.get(position));

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        adapter.notifyDataSetChanged();


    }

    /**
     * Orders by initial alone: equal initials give 0, "#" on o2 puts o1 first and "#" on o1 puts
     * it last, otherwise the initials compare as strings; e.g. "B" vs "#" returns -1, "C" vs "A"
     * returns a positive value.
     */
    private int compareByInitial(Student o1, Student o2) {
        if (getPinyinInitial(o1.getStudent_name()).equals(getPinyinInitial(o2.getStudent_name()))) {
            return 0;
        } else if (getPinyinInitial(o1.getStudent_name()).equals("@")
                || getPinyinInitial(o2.getStudent_name()).equals("#")) {
            return -1;
        } else if (getPinyinInitial(o1.getStudent_name()).equals("#")
                || getPinyinInitial(o2.getStudent_name()).equals("@")) {
            return 1;
        } else {
            return getPinyinInitial(o1.getStudent_name()).compareTo(getPinyinInitial(o2.getStudent_name()));
        }
    }

    // 点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btSystemBack:
                finish();
                break;
            // FINISH goes out before SELECT, so the selecting screen closes on the first
            // broadcast; the SELECT list holds only rows whose flag is "1" at this moment.
            case R.id.sever_confirm: {
                Intent intent =new Intent("com.abc.mouble.classmanagement.FINISH");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

                List<Student> mLista = new ArrayList<Student>();

                for (int i = 0; i < mList.size(); i ++) {

                    if(mList.get(i).getSelect().equals("1")){

                        mLista.add(mList.get(i));

                    }

                }


                Intent intent1 =new Intent("com.abc.mouble.classmanagement.action.SELECT");

                intent1.putExtra("student",(Serializable)mLista);

                LocalBroadcastManager.getInstance(this).sendBroadcast(intent1);
                finish();

            }

            break;
            case R.id.sever_see:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 取名字首字的拼音首字母，英文字母转为大写，其他字符返回#
     *
     * @param chines 名字
     * @return 大写首字母或#
     */
    public String getPinyinInitial(String chines) {
        // An empty name has no first char, so charAt throws; callers must pass a non-empty string.
        char initial = chines.charAt(0);
        String[] strings = PinyinHelper.toHanyuPinyinStringArray(initial);
        // null means the char has no Hanyu pinyin, so it is handled as Latin: 'a' to 'z' shift
        // down by 32 to uppercase, e.g. 'm' (109) becomes 'M' (77), and anything outside 'A' to
        // 'Z', such as '3', returns "#".
        if (strings == null) {
            if (initial >= 'a' && initial <= 'z') {
                initial = (char) (initial - 32);
            }
            if (initial < 'A' || initial > 'Z') {
                return "#";
            }
        } else {
            // Pinyin readings are lowercase with a tone digit, so subtracting 32 uppercases the
            // first letter, e.g. "li3" gives 'L'.
            initial = (char) (strings[0].charAt(0) - 32);
        }
        return String.valueOf(initial);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userselect);
        // Unchecked cast: the extra must be a Serializable List of Student.
        mList= (List<Student>) getIntent().getSerializableExtra("select");


        initViews();
    }

    @Override
    protected void onDestroy() {
        // Removes the overlay window that initViews added; otherwise the window would stay
        // attached after the activity is gone.
        if (overlay != null) {
            ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).removeView(overlay);
            overlay = null;
        }
        super.onDestroy();
    }
}
