/*
 * Fills one row per ThreeRate record with course and teacher, number of examinees, class average,
 * and the counts and rates for excellent, passing and struggling students. The list and context go
 * to BaseListAdapter and are also kept here for getView. getView inflates rows and caches their
 * ten text views in a holder stored in each view's tag.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.ThreeRate;

/**
 * 学生考试三率适配器
 */
public class ThreeRateAdapter extends BaseListAdapter {
    /**
     * The same list object is passed to the superclass, so both refer to the same data.
     */
    List<ThreeRate> rates;
    Context context;

    public ThreeRateAdapter(Context context, List<ThreeRate> rates) {
        super(context, rates);
        this.context = context;
        this.rates = rates;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ThreeRateViewHolder holder = null;

        // New row: inflate three_rate_item and find all ten fields once. Recycled row: reuse its
        // holder.
        if (view == null) {
            holder = new ThreeRateViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.three_rate_item, null);
            holder.courseName = view.findViewById(R.id.course_name);
            holder.teacherName = view.findViewById(R.id.teacher_name);
            holder.examCount = view.findViewById(R.id.exam_count);
            holder.averageScore = view.findViewById(R.id.average_score);
            holder.excellentCount = view.findViewById(R.id.excellent_count);
            holder.excellentRate = view.findViewById(R.id.excellent_rate);
            holder.passCount = view.findViewById(R.id.pass_count);
            holder.passRate = view.findViewById(R.id.pass_rate);
            holder.weakCount = view.findViewById(R.id.weak_count);
            holder.weakRate = view.findViewById(R.id.weak_rate);
            view.setTag(holder);
        } else {
            holder = (ThreeRateViewHolder) view.getTag();
        }

        /**
         课程名称、任课老师
         参加考试人数、班级平均分
         优秀人数、优秀率%
         合格人数、合格率%
         学困生人数、比例%
         */
        holder.courseName.setText(rates.get(i).getCourse_name());
        // Each value is shown exactly as the record returns it. Nothing is computed or formatted
        // here, so averages and rates appear in whatever form the data holds.
        holder.teacherName.setText(rates.get(i).getTeacher_name());
        holder.examCount.setText(rates.get(i).getJoin_Exam_people());
        holder.averageScore.setText(rates.get(i).getAverage());
        holder.excellentCount.setText(rates.get(i).getYouxiulv_people());
        holder.excellentRate.setText(rates.get(i).getYouxiulv());
        holder.passCount.setText(rates.get(i).getHegelv_people());
        holder.passRate.setText(rates.get(i).getHegelv());
        holder.weakCount.setText(rates.get(i).getXuekunshenglv_people());
        holder.weakRate.setText(rates.get(i).getXuekunshenglv());

        return view;
    }

    /**
     * The fields pair up as count and rate in the same order as the list in the comment above the
     * setters.
     */
    class ThreeRateViewHolder {
        TextView courseName, teacherName, examCount, averageScore, excellentCount, excellentRate, passCount, passRate, weakCount, weakRate;
    }
}
