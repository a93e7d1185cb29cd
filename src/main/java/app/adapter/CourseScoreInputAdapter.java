/*
 * Shows a RecyclerView of courses, each with a name and an editable score, and passes every edit
 * to the hosting CourseBatchFillInAct through setCourseScore with the row position. The list
 * starts null and counts as zero items until setCourses supplies one. The context must be that
 * activity, or the cast in the watcher throws ClassCastException on the first keystroke.
 */
package app.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import xzd.xiaozhida.com.Activity.EducationManage.CulturalQuality.CourseBatchFillInAct;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Course;

public class CourseScoreInputAdapter extends RecyclerView.Adapter<CourseScoreInputAdapter.CourseHolder> {

    private List<Course> courses;
    private Context context;

    public CourseScoreInputAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return courses == null ? 0 : courses.size();
    }

    @Override
    public void onBindViewHolder(CourseHolder holder, int position) {
        if (holder.scoreWatcher != null) {
            // a recycled holder must not report the new text for its previous position
            holder.scoreInput.removeTextChangedListener(holder.scoreWatcher);
        }
        holder.courseNameView.setText(courses.get(position).getCourse_name());
        // The stored score is written while no watcher is attached. The new watcher is added only
        // afterwards, so filling in the field does not call setCourseScore back.
        holder.scoreInput.setText(courses.get(position).getScore());
        // The position goes into the EditText's tag, and the watcher reads it from there at typing
        // time.
        holder.scoreInput.setTag(position);
        holder.scoreWatcher = new ScoreWatcher(holder);
        holder.scoreInput.addTextChangedListener(holder.scoreWatcher);
    }

    @Override
    public CourseScoreInputAdapter.CourseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_course_score_input, parent, false);
        return new CourseHolder(v);
    }


    class ScoreWatcher implements TextWatcher {

        private CourseHolder holder;

        public ScoreWatcher(CourseHolder holder) {
            this.holder = holder;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // This runs on every character change with the whole current text. Typing "85" reports
            // "8" and then "85" for the same position.
            int tag = (int) holder.scoreInput.getTag();
            ((CourseBatchFillInAct) context).setCourseScore(tag, s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    static class CourseHolder extends RecyclerView.ViewHolder {

        TextView courseNameView;
        EditText scoreInput;
        ScoreWatcher scoreWatcher;

        public CourseHolder(View v) {
            super(v);
            courseNameView = (TextView) v.findViewById(R.id.course_text);
            scoreInput = (EditText) v.findViewById(R.id.score_input);

        }
    }


    /**
     * Replaces the list reference and redraws every row. Passing null empties the list.
     */
    public void setCourses(List<Course> courses) {
        this.courses = courses;
        notifyDataSetChanged();
    }

}
