/*
 * Feeds a RecyclerView with one row per Student, showing the student's name, and reports taps on
 * each row's avatar image to one optional listener. Binding stores the row position in the
 * avatar's tag and sets the adapter itself as the avatar's click handler. onClick then reads the
 * tapped position back from that tag and forwards it with the view.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import xzd.xiaozhida.com.bean.Student;
import xzd.xiaozhida.com.R;

/**
 * Adapter for students with item click callback
 */
public class ClickableStudentAdapter extends RecyclerView.Adapter<ClickableStudentAdapter.StudentViewHolder> implements View.OnClickListener {

    /**
     * Held by reference, not copied, so edits the caller makes to this list show up only after the
     * caller notifies the adapter.
     */
    List<Student> students;
    private ItemClickListener clickListener;

    public ClickableStudentAdapter(List<Student> students) {
        this.students = students;
    }

    @Override
    public int getItemCount() {
        return students.size();
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            // The tag holds the position stored during binding. When no listener has been set,
            // taps are dropped.
            clickListener.onItemClick(v, (int) v.getTag());
        }
    }

    @Override
    public void onBindViewHolder(StudentViewHolder holder, int position) {
        holder.nameView.setText(students.get(position).getStudent_name());
        // The tag is rewritten on every bind because a recycled holder moves between positions,
        // and a stale tag would report the wrong row.
        holder.avatarView.setTag(position);
        holder.avatarView.setOnClickListener(this);
    }

    @Override
    public StudentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.item_clickable_student, null);
        return new StudentViewHolder(view);
    }

    public static class StudentViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView avatarView;

        public StudentViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.item_name_text);
            avatarView = (ImageView) itemView.findViewById(R.id.student_avatar_view);
        }
    }

    public interface ItemClickListener {
        void onItemClick(View v, int position);
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
