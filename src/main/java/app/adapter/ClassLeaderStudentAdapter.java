/*
 * Backs a list of students where each row shows a photo loaded through ImageLoader, the student's
 * name, an optional selection icon and an optional letter header. getSortLetter turns the first
 * character of a name into an uppercase letter, using the pinyin of a Chinese character, or "#".
 * getView shows a header only when a row's letter differs from the previous row's, so the headers
 * group rows correctly only if the list is already ordered by that letter. getSectionPosition uses
 * the same letters to find where a letter's rows begin. filterType, fixed at construction, decides
 * whether the selection icon and the headers appear.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import app.image.ImageLoader;
import app.util.ApiRequests;

import net.sourceforge.pinyin4j.PinyinHelper;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.bean.Student;

public class ClassLeaderStudentAdapter extends BaseAdapter {

    Context context;
    List<Student> students;
    // "0": 显示选择状态；"2": 不显示分类标题
    String filterType;
    private final MyApplication app;

    public ClassLeaderStudentAdapter(Context context, List<Student> students, String filterType) {
        this.context = context;
        this.students = students;
        this.filterType = filterType;
        // The application context must be a MyApplication, otherwise this cast throws
        // ClassCastException and the adapter cannot be built.
        app = (MyApplication) context.getApplicationContext();
    }

    static class StudentViewHolder {
        TextView nameView;
        TextView statusView;
        ImageView avatar;
        TextView sectionHeader;
    }

    /**
     * 获取首字母（大写），非字母返回#
     */
    public String getSortLetter(String str) {
        // A null or empty name falls into the "#" group.
        if (TextUtils.isEmpty(str)) {
            return "#";
        }
        char target = str.charAt(0);
        char upper = target;
        // pinyin4j returns null for a character that is not a Chinese character, which sends Latin
        // letters, digits and symbols to the else branch.
        String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(target);
        if (pinyin != null) {
            // Only the first reading of a character with several readings is used, and its
            // lowercase first letter minus 32 gives the uppercase letter: 'z' (122) becomes 'Z'
            // (90).
            upper = (char) (pinyin[0].charAt(0) - 32);// 取中文字符拼音的首字母并转为大写
        } else {
            if (upper >= 'a' && upper <= 'z') {
                upper = (char) (upper - 32);// 注意这里提取到的字符都是大写
            }
            // 65 to 90 is the range 'A' to 'Z'. Anything outside it goes to "#": for example '3'
            // (51) or '#' itself.
            if (upper < 65 || upper > 90) {
                return "#";
            }
        }

        return String.valueOf(upper);
    }

    /**
     * 根据ASCII码的顺序，获取对应的Item选项的位置
     */
    public int getSectionPosition(int sectionIndex) {
        // Index 33 is handled apart from the scan and always maps to position 0.
        if (sectionIndex == 33) {//！的ASCii码
            return 0;
        }
        // Scans from the top and returns the first matching index plus one, or -1 when no student
        // has that letter. Every step recomputes getSortLetter, so the cost is one pinyin lookup
        // per row passed. Example: for names "Li" and "Wang" the letters are L and W, so index 87
        // ('W') returns 2.
        for (int i = 0; i < getCount(); i++) {
            char sortChar = getSortLetter(students.get(i).getStudent_name())
                    .toUpperCase().charAt(0);
            if (sortChar == sectionIndex) {
                return i + 1;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return students.size();
    }

    @Override
    public Object getItem(int position) {
        return students.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StudentViewHolder studentViewHolder;
        View rootView;

        // The holder is stored in the view's tag, so findViewById runs only when a row view is
        // first inflated and not on reuse.
        if (convertView == null) {// 不存在可复用项
            studentViewHolder = new StudentViewHolder();
            rootView = LayoutInflater.from(context).inflate(
                    R.layout.list_item_student_nsel, null);
            studentViewHolder.nameView = rootView.findViewById(R.id.student_name);
            studentViewHolder.sectionHeader = rootView.findViewById(R.id.section_header);
            studentViewHolder.statusView = rootView.findViewById(R.id.status_view);
            studentViewHolder.avatar = rootView.findViewById(R.id.std_photo);
            rootView.setTag(studentViewHolder);
        } else {
            studentViewHolder = (StudentViewHolder) convertView.getTag();
            rootView = convertView;// 重复利用视图convertView
        }
        // The photo URL is built from the student id. A bitmap from R.drawable.teacher is decoded
        // on every bind and handed to display together with the school id and student id.
        String avatarpath = ApiRequests.studentPhotoUrl(students.get(position).getStudent_id(), app);
        ImageLoader.getInstance().display(context, studentViewHolder.avatar, app.getSchoolOrRedirect().getSchool_id(), students.get(position).getStudent_id(), avatarpath, BitmapFactory.decodeResource(context.getResources(), R.drawable.teacher));
        studentViewHolder.nameView.setText(students.get(position)
                .getStudent_name());

        // Only in mode "0" is the icon shown: a select value of "0" picks icon_school_1_1 and any
        // other value picks icon_school_1. getSelect must not be null.
        if (filterType.equals("0")) {
            if (students.get(position).getSelect().equals("0")) {
                studentViewHolder.statusView
                        .setBackgroundResource(R.drawable.icon_school_1_1);
            } else {
                studentViewHolder.statusView
                        .setBackgroundResource(R.drawable.icon_school_1);
            }
        } else {
            // INVISIBLE keeps the icon's space in the layout. Because filterType never changes for
            // this adapter, a recycled view never needs to be made visible again.
            studentViewHolder.statusView.setVisibility(View.INVISIBLE);
        }
        // 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
        if (!filterType.equals("2")) {
            // The first row always opens a section. For letters A, A, B the headers show at
            // positions 0 and 2 only.
            if (position == 0) {
                studentViewHolder.sectionHeader.setVisibility(View.VISIBLE);
                studentViewHolder.sectionHeader.setText(getSortLetter(students.get(position).getStudent_name()));
            } else {
                String lastCatalog = getSortLetter(students.get(position - 1)
                        .getStudent_name());
                String thisCatalog = getSortLetter(students.get(position)
                        .getStudent_name());
                if (thisCatalog.equals(lastCatalog)) {
                    // Headers must be hidden explicitly here, because a recycled view may still
                    // show the header from the row it last held.
                    studentViewHolder.sectionHeader.setVisibility(View.GONE);
                } else {
                    studentViewHolder.sectionHeader.setVisibility(View.VISIBLE);
                    studentViewHolder.sectionHeader.setText(getSortLetter(students.get(position).getStudent_name()));
                }
            }
        } else {
            studentViewHolder.sectionHeader.setVisibility(View.GONE);
        }

        return rootView;
    }
}
