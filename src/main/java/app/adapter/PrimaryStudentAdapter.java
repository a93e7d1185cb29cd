/*
 * Lists students as rows showing the name, the seat number and a check icon that reflects each
 * student's selected flag. The adapter itself is the click listener for every row: the row's tag
 * holds its position, and onClick forwards the view and that position to the registered listener.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Student;

public class PrimaryStudentAdapter extends RecyclerView.Adapter<PrimaryStudentAdapter.StudentViewHolder> implements View.OnClickListener {

    private List<Student> students;

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View v, int pos);
    }

    public PrimaryStudentAdapter(List<Student> students) {
        this.students = students;
    }

    @Override
    public int getItemCount() {
        // students must be non-null; there is no null guard on size.
        return students.size();
    }

    @Override
    public StudentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = View.inflate(parent.getContext(), R.layout.five_item, null);
        // One shared listener serves all rows, so onClick relies on the position tag set in
        // onBindViewHolder to tell rows apart.
        v.setOnClickListener(this);
        return new StudentViewHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(PrimaryStudentAdapter.StudentViewHolder holder, final int pos) {
        // Example: a student with seat number 12 appears as the name, a space, then "12号".
        String text = students.get(pos).getStudent_name()+" "+students.get(pos).getSeat_no() + "号";
        holder.nameView.setText(text);

        // The icon is set in both branches so a recycled row never keeps the previous student's
        // check state.
        if (students.get(pos).isSelect()) {
            holder.checkView.setImageResource(R.mipmap.select3);
        } else {
            holder.checkView.setImageResource(R.mipmap.select2);
        }

        // Refreshed on every bind so a recycled row reports its current position, not the one it
        // first showed.
        holder.itemView.setTag(pos);
    }

    public static class StudentViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView checkView;

        public StudentViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.title);
            checkView = (ImageView) view.findViewById(R.id.student_image_view);
        }
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // With no listener set, taps are silently ignored.
        if (listener != null) {
            listener.onItemClick(view, (Integer) view.getTag());
        }
    }
}
