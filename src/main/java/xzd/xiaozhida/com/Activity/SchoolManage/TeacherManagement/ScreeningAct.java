/*
 * Lists the ContactPerson entries passed in the "per" extra, ordered by initial letter, with a
 * letter side bar for jumping through the list. getInitial turns a name into an uppercase letter,
 * using its pinyin or its ASCII case, or into "#". Both sortPersonnel and the side-bar letters use
 * it. Tapping a row opens TeacherPerInfoAct with that person and the "ld" and "js" tags forwarded
 * unchanged. initViews adds a letter overlay to the window manager, and onDestroy removes it.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.TeacherManagement;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sourceforge.pinyin4j.PinyinHelper;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.Activity.StudentManage.ClassLeaderManagement.SideBar;

import app.contacts.ContactAdapter;
import app.contacts.ContactPerson;

public class ScreeningAct extends BaseActivity {

    ListView listView;
    ContactAdapter adapter;
    List<ContactPerson> personnelList;
    SideBar sideBar;
    LinearLayout emptyView;
    FrameLayout contentLayout;
    String leadershipTag, jsTag;

    private void initViews() {
        setTitleText("筛选列表");
        listView = findViewById(R.id.list);
        // The list is sorted before the adapter is built, so positions in the adapter and in
        // personnelList match for the click handler.
        sortPersonnel();
        // sideBarLetters is static and shared by all instances, so it is cleared before being
        // refilled from this list.
        sideBarLetters.clear();
        for (int i = 0; i < personnelList.size(); i++)
            sideBarLetters.add(getInitial(personnelList.get(i).getName()));
        // The HashSet removes duplicate initials, and the sort restores order. String sort puts
        // "#" (code 35) before "A" (65) in the bar, while sortPersonnel places "#" rows last.
        Set<String> set = new HashSet<>(sideBarLetters);
        sideBarLetters.clear();
        sideBarLetters.addAll(set);
        Collections.sort(sideBarLetters);
        adapter = new ContactAdapter(this, personnelList, "2");
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ScreeningAct.this, TeacherPerInfoAct.class);
                intent.putExtra("personnel", personnelList.get(position));
                intent.putExtra("ld", leadershipTag);
                intent.putExtra("js", jsTag);
                startActivity(intent);
            }
        });
        sideBar = findViewById(R.id.sideBar);
        sideBar.setList(sideBarLetters);
        LayoutInflater mLayoutInflater = LayoutInflater.from(this);
        // The overlay is added as its own window that is neither focusable nor touchable, so it
        // shows the current letter without taking input from the list.
        mDialogText = (TextView) mLayoutInflater.inflate(R.layout.list_letter, null);
        mDialogText.setVisibility(View.INVISIBLE);
        mDialogText.setBackgroundColor(getResources().getColor(R.color.sb_dialog_bg));
        WindowManager mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT
        );
        mWindowManager.addView(mDialogText, lp);
        sideBar.setTextView(mDialogText);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnLetterChangedListener() {
            @Override
            public void onLetterChanged(String letter) {
                // pos is the adapter's first row for the letter, and the list selects one row
                // above it. When no row matches and the letter contains "#", the list jumps to the
                // top.
                int pos = -1;
                if (letter.length() > 0)
                    pos = adapter.getPositionForLetter(letter.charAt(0));
                if (pos != -1) {
                    listView.setSelection(pos - 1);
                } else {
                    if (letter.contains("#"))
                        listView.setSelection(0);
                }

            }
        });
        contentLayout = findViewById(R.id.content_layout);
        emptyView = findViewById(R.id.no_content_layout);
        // An empty list shows the empty-state layout and hides the content.
        if (personnelList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        }
    }

    static List<String> sideBarLetters = new ArrayList<>();
    TextView mDialogText;

    @Override
    protected void onDestroy() {
        // The letter overlay was added to the window manager in initViews.
        getWindowManager().removeView(mDialogText);
        super.onDestroy();
    }

    private void sortPersonnel() {
        Collections.sort(personnelList, new Comparator<ContactPerson>() {
            @Override
            public int compare(ContactPerson o1, ContactPerson o2) {
                // Initials decide the order. Equal initials return 0, so rows within a letter keep
                // their incoming order because Collections.sort is stable. "@" sorts before every
                // initial and "#" after, so for initials "B" and "#" the result is -1.
                if (!TextUtils.isEmpty(o1.getName()) && !TextUtils.isEmpty(o2.getName())) {
                    if (getInitial(o1.getName()).equals(getInitial(o2.getName())))
                        return 0;
                    else if (getInitial(o1.getName()).equals("@") || getInitial(o2.getName()).equals("#"))
                        return -1;
                    else if (getInitial(o1.getName()).equals("#") || getInitial(o2.getName()).equals("@"))
                        return 1;
                    else {
                        return getInitial(o1.getName()).compareTo(getInitial(o2.getName()));
                    }
                } else {
                    // When a name is empty, that row sorts before every row with a name. Two empty
                    // names compare equal.
                    if (!TextUtils.isEmpty(o1.getName()))
                        return 1;
                    else return TextUtils.isEmpty(o2.getName()) ? 0 : -1;
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screening_layout);
        // The list comes straight from the intent extra.
        personnelList = (List<ContactPerson>) getIntent().getSerializableExtra("per");
        String type = getIntent().getStringExtra("type");
        leadershipTag = getIntent().getStringExtra("ld");
        jsTag = getIntent().getStringExtra("js");
        initViews();
    }

    /**
     * Only the first character is examined, and an empty or null name gives "#".
     */
    public String getInitial(String str) {
        String pinYin = "#";
        if (!TextUtils.isEmpty(str)) {
            char initial = str.charAt(0);
            String[] pinYins = PinyinHelper.toHanyuPinyinStringArray(initial);
            if (pinYins == null) {
                if (initial >= 'a' && initial <= 'z') {
                    // Lowercase ASCII is shifted to uppercase, for example 'b' (98) minus 32 gives
                    // 'B' (66). Anything outside A to Z after that, such as a digit, gives "#".
                    initial -= 32;
                }
                if (initial < 'A' || initial > 'Z') {
                    return pinYin;
                } else {
                    return String.valueOf(initial);
                }
            } else {
                // For a character with pinyin readings, the first reading's first letter is
                // uppercased, so a reading such as "zhang1" gives "Z".
                return String.valueOf((char) (pinYins[0].charAt(0) - 32));
            }
        }
        return pinYin;
    }
}
