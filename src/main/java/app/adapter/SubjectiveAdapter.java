package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.MyListView;
import xzd.xiaozhida.com.bean.Subjective;

/**
 * Expandable list of subjective survey questions, each with exactly one child: a list of all its
 * feedback texts.
 */
public class SubjectiveAdapter extends BaseExpandableListAdapter {

    Context context;
    List<Subjective> subjectives;

    public SubjectiveAdapter(Context context, List<Subjective> subjectives) {
        this.context = context;
        this.subjectives = subjectives;
    }

    @Override
    public Object getChild(int arg0, int arg1) {
        return subjectives.get(arg0).getStu_feedback().get(arg1);
    }

    @Override
    public long getChildId(int arg0, int arg1) {
        return arg1;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int arg0, int arg1, boolean arg2, View arg3, ViewGroup arg4) {
        Colleageholder viewholder = null;
        if (arg3 == null) {
            viewholder = new Colleageholder();
            arg3 = LayoutInflater.from(context)
                    .inflate(R.layout.teacher_survey_feedback_item, null);
            viewholder.listView = arg3.findViewById(R.id.feedback_listview);
            arg3.setTag(viewholder);
        } else {
            viewholder = (Colleageholder) arg3.getTag();
        }

        // Rebuilt on every bind so a recycled child view shows the feedback of group arg0.
        StringListAdapter adapter = new StringListAdapter(context, subjectives.get(arg0).getStu_feedback());
        viewholder.listView.setAdapter(adapter);

        return arg3;
    }

    @Override
    public int getChildrenCount(int arg0) {
        // Always one child, because that one child holds the full feedback list.
        return 1;
    }

    @Override
    public Object getGroup(int arg0) {
        return subjectives.get(arg0);
    }

    @Override
    public int getGroupCount() {
        return subjectives.size();
    }

    @Override
    public long getGroupId(int arg0) {
        return arg0;
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    @Override
    public View getGroupView(int arg0, boolean arg1, View arg2, ViewGroup arg3) {
        Subjectiveholder viewholder;
        if (arg2 == null) {
            viewholder = new Subjectiveholder();
            arg2 = LayoutInflater.from(context)
                    .inflate(R.layout.teacher_survey_statistics_item, null);
            viewholder.bianhao = arg2.findViewById(R.id.bianhao);
            viewholder.title = arg2.findViewById(R.id.question_title);
            arg2.setTag(viewholder);
        } else {
            viewholder = (Subjectiveholder) arg2.getTag();
        }

        // A question with row number 3 shows "3、".
        viewholder.bianhao.setText(subjectives.get(arg0).getRowno() + "、");
        // The question is parsed as HTML, so markup inside it is rendered. The feedback count is
        // appended in orange. For 4 feedback entries the suffix is "(共4人)". A null feedback list
        // throws on size().
        viewholder.title.setText(Html.fromHtml(subjectives.get(arg0).getQuestion()
                + "<font color='#F49C3A'>(共" + subjectives.get(arg0).
                getStu_feedback().size() + "人)</font>"));
        return arg2;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return false;
    }

    class Subjectiveholder {
        TextView bianhao, title;
    }

    class Colleageholder {
        MyListView listView;
    }

}
