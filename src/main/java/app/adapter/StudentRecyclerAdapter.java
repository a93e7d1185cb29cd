/*
 * Binds Student records to RecyclerView rows that show a name, a select mark and a photo. The
 * adapter itself is the click listener for every row. onBindViewHolder stores the bound position
 * in the row's tag. onClick reads that position back and passes it, with the view, to the
 * OnItemClickListener set by the caller, if there is one.
 */
package app.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.image.ImageLoader;
import app.util.ApiRequests;

import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Student;

public class StudentRecyclerAdapter extends RecyclerView.Adapter<StudentRecyclerAdapter.StudentViewHolder> implements View.OnClickListener {
    Context context;
    MyApplication app;
    List<Student> students;
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public StudentRecyclerAdapter(Context c, List<Student> students){
        this.context=c;
        this.students = students;
        // The application context must be a MyApplication, or this cast throws ClassCastException.
        this.app = (MyApplication)c.getApplicationContext();
    }

    @Override
    public int getItemCount() {
        return students.size();
    }

    @Override
    public void onClick(View view) {
        if (mOnItemClickListener != null) {
            // The tag holds the position from the row's last bind, so it matches the list only
            // while the list has not changed without a rebind.
            mOnItemClickListener.onItemClick(view,(int)view.getTag());
        }
    }

    @Override
    public void onBindViewHolder(StudentViewHolder holder, int position) {
        holder.nameView.setText(students.get(position).getStudent_name());

        if (students.get(position).isSelect())
            holder.selectView.setVisibility(View.VISIBLE);
        else
            holder.selectView.setVisibility(View.GONE);

        // Any exception while building the photo URL or starting the load is printed and
        // swallowed, so the name and select mark stay bound. The default icon is decoded from
        // resources on each bind and handed to ImageLoader.
        try {
            String photoUrl = ApiRequests.studentPhotoUrl(students.get(position).getStudent_id(),app);
            ImageLoader.getInstance().display(context,holder.photoView,app.getSchoolOrRedirect().getSchool_id(),students.get(position).getStudent_id(),photoUrl, BitmapFactory.decodeResource(context.getResources(), R.drawable.defaultiocn));
        }catch (Exception e){
            e.printStackTrace();
        }

        holder.itemView.setTag(position);
    }

    @Override
    public StudentViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = View.inflate(viewGroup.getContext(), R.layout.activity_item_student_authority, null);
        // The listener is attached once per created view and is reused across rebinds.
        view.setOnClickListener(this);
        return new StudentViewHolder(view);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.mOnItemClickListener = onItemClickListener;
    }

    public static class StudentViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView photoView;
        ImageView selectView;

        public StudentViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.student_name_view);
            photoView = (ImageView) itemView.findViewById(R.id.student_photo_imageview);
            selectView = (ImageView) itemView.findViewById(R.id.student_select_imageview);
        }
    }
}
