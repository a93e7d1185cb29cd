/*
 * RecyclerView adapter that gives each Course an EditText so physical-fitness scores can be edited
 * in place. Each holder owns one ScoreTextWatcher. Binding detaches it, loads the stored score,
 * tags the field with its position and reattaches it. Every edit goes straight to the host
 * CoursePhysicalFitnessEditorAct via updateCourseScore, keyed by the constructor's course index
 * and the row position.
 */
package app.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import xzd.xiaozhida.com.Activity.EducationManage.CulturalQuality.CoursePhysicalFitnessEditorAct;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Course;

/**
 * 体质测试成绩编辑适配器
 */
public class ScoreEditAdapter extends RecyclerView.Adapter<ScoreEditAdapter.ScoreViewHolder> {
    private List<Course> courses;
    private Context context;
    /**
     * Passed unchanged as the first argument of updateCourseScore.
     */
    int courseIndex;

    public ScoreEditAdapter(Context context, int courseIndex) {
        this.context = context;
        this.courseIndex = courseIndex;
    }

    /**
     * Replaces the list by reference and redraws every row; before the first call the adapter
     * reports zero items.
     */
    public void setCourses(List<Course> courses) {
        this.courses = courses;
        notifyDataSetChanged();
    }

    @Override
    public ScoreViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.score_item, viewGroup, false);
        ScoreViewHolder holder = new ScoreViewHolder(view);
        // One watcher per holder, created once, so binding can remove and re-add the same instance
        // instead of stacking watchers.
        holder.watcher = new ScoreTextWatcher(holder);
        return holder;
    }

    //设置position对应的内容
    @Override
    public void onBindViewHolder(ScoreEditAdapter.ScoreViewHolder holder, int position) {
        // Detaching first stops setText from firing onTextChanged, which would write the loaded
        // score back to the activity, possibly under a stale position tag.
        holder.scoreInput.removeTextChangedListener(holder.watcher);
        holder.scoreInput.setText(courses.get(position).getScore());
        //将adapterid也就是每一个item布局的位置信息传递给控件
        holder.scoreInput.setTag(position);
        holder.scoreInput.addTextChangedListener(holder.watcher);
    }

    //设置view的holder
    static class ScoreViewHolder extends RecyclerView.ViewHolder {
        EditText scoreInput;
        TextWatcher watcher;

        public ScoreViewHolder(View itemView) {
            super(itemView);
            scoreInput = itemView.findViewById(R.id.score_input);
        }
    }

    /**
     * Reads the position from the field's tag when text changes, not at creation, so a recycled
     * holder updates the row it shows now. The context must be a CoursePhysicalFitnessEditorAct,
     * or the cast throws ClassCastException.
     */
    class ScoreTextWatcher implements TextWatcher {

        private ScoreViewHolder holder;

        public ScoreTextWatcher(ScoreViewHolder holder) {
            this.holder = holder;
        }

        //输入文本之前回调
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        //文本改变时回调
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            //获取position
            int position = (Integer) holder.scoreInput.getTag();
            //改变课程分数
            ((CoursePhysicalFitnessEditorAct) context).updateCourseScore(courseIndex, position, charSequence.toString());
        }

        //输入文本之后回调
        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    //返回size大小
    @Override
    public int getItemCount() {
        return courses == null ? 0 : courses.size();
    }
}
