/*
 * Shows a RecyclerView list of courses, each with its name and an icon chosen by the course's
 * isSelect flag. The adapter itself is the click listener for every row: binding stores the row
 * position in the view's tag, and onClick reads it back and passes it to the registered
 * CourseClickListener. The adapter never changes the flag. Rows appear only after setCourses
 * supplies a list.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Course;

public class CourseMultiSelectAdapter extends RecyclerView.Adapter<CourseMultiSelectAdapter.CourseViewHolder> implements View.OnClickListener {

    private CourseClickListener listener;
    private List<Course> courses;
    private Context context;

    public void setOnItemClickListener(CourseClickListener listener) {
        this.listener = listener;
    }

    public interface CourseClickListener {
        void onItemClick(View view, int position);
    }

    public CourseMultiSelectAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // Before setCourses is called, or after it is called with null, the list shows no rows.
        return courses == null ? 0 : courses.size();
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The tag holds the Integer stored at the last bind, and the cast unboxes it. The
            // position is correct only while the list is refreshed through setCourses.
            listener.onItemClick(v, (int) v.getTag());
        }
    }

    @Override
    public void onBindViewHolder(CourseViewHolder holder, int position) {
        holder.nameText.setText(courses.get(position).getCourse_name());
        if (courses.get(position).isSelect()) {
            holder.selectIcon.setImageResource(R.drawable.new_icon_2);
        } else {
            holder.selectIcon.setImageResource(R.drawable.new_icon_1);
        }


        //将viewHolder和position绑定
        holder.itemView.setTag(position);
    }

    @Override
    public CourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(context).inflate(R.layout.listitem_course_select,
                parent, false);
        // A single listener instance serves every row. The row is told apart only by the tag.
        layout.setOnClickListener(this);
        return new CourseViewHolder(layout);
    }

    public void setCourses(List<Course> courses) {
        this.courses = courses;
        // The whole list is redrawn, so selection icons changed in the Course objects show after
        // this call.
        notifyDataSetChanged();
    }

    static class CourseViewHolder extends RecyclerView.ViewHolder {
        ImageView selectIcon;
        TextView nameText;

        public CourseViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.course_name);
            selectIcon = itemView.findViewById(R.id.select_icon);
        }
    }
}
