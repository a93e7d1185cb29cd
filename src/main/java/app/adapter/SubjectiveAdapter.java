/*
 * Shows survey questions in an expandable list. Each header shows the question's row number, its
 * text and a count of its feedback entries. Each group has one child row hosting a nested list of
 * that question's feedback, built with StringListAdapter from the same getStu_feedback list the
 * count is taken from.
 */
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

public class SubjectiveAdapter extends BaseExpandableListAdapter {

    Context context;
    List<Subjective> subjectives;

    public SubjectiveAdapter(Context context, List<Subjective> subjectives) {
        this.context = context;
        this.subjectives = subjectives;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Indexes the feedback list by childPosition, although getChildrenCount always reports one
        // child; childPosition 0 returns the first feedback entry.
        return subjectives.get(groupPosition).getStu_feedback().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        FeedbackHolder viewholder = null;
        if (convertView == null) {
            viewholder = new FeedbackHolder();
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.teacher_survey_feedback_item, null);
            viewholder.listView = convertView.findViewById(R.id.feedback_listview);
            convertView.setTag(viewholder);
        } else {
            viewholder = (FeedbackHolder) convertView.getTag();
        }

        // Rebuilt on every bind so a recycled child view shows this group's feedback.
        StringListAdapter adapter = new StringListAdapter(context, subjectives.get(groupPosition).getStu_feedback());
        viewholder.listView.setAdapter(adapter);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // One child per group; all feedback entries of a question are shown inside that single
        // nested list row.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return subjectives.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // subjectives must be non-null; size is called without a guard.
        return subjectives.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Subjectiveholder viewholder;
        if (convertView == null) {
            viewholder = new Subjectiveholder();
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.teacher_survey_statistics_item, null);
            viewholder.bianhao = convertView.findViewById(R.id.bianhao);
            viewholder.title = convertView.findViewById(R.id.question_title);
            convertView.setTag(viewholder);
        } else {
            viewholder = (Subjectiveholder) convertView.getTag();
        }

        // Example: row number 3 is shown as "3、".
        viewholder.bianhao.setText(subjectives.get(groupPosition).getRowno() + "、");
        // The question text is concatenated into HTML, so any markup it contains is rendered. The
        // feedback count is appended in a colored font tag; for example, 5 entries give "(共5人)".
        viewholder.title.setText(Html.fromHtml(subjectives.get(groupPosition).getQuestion()
                + "<font color='#F49C3A'>(共" + subjectives.get(groupPosition).
                getStu_feedback().size() + "人)</font>"));
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are not selectable here; the nested list inside the child row handles its own
        // display.
        return false;
    }

    class Subjectiveholder {
        TextView bianhao, title;
    }

    class FeedbackHolder {
        MyListView listView;
    }

}
