/*
 * Lists course names in a RecyclerView, one text row per course. The list is supplied after
 * construction through setCourses, and the adapter shows nothing until then.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Course;

public class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.CourseViewHolder> {

    private Context context;
    private List<Course> courses;

    public CourseAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list reference and rebinds every row. Later edits to that same list are
     * not seen until another notify call.
     */
    public void setCourses(List<Course> courses) {
        this.courses = courses;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CourseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.course_item_layout,parent,false);
        return new CourseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CourseViewHolder holder, int position) {
        holder.nameView.setText(courses.get(position).getCourse_name());
    }

    @Override
    public int getItemCount() {
        // Before setCourses is called, courses is null and the count is zero, so onBindViewHolder
        // is never reached with a null list.
        return courses == null ? 0 : courses.size();
    }

    static class CourseViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        public CourseViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.text_view);
        }
    }
}
