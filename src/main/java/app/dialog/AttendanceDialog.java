/*
 * Shows a student's name, optionally the teacher who took the roll, and a grid of attendance
 * states to pick from. The grid's adapter reads the same pointStates list the dialog was built
 * with, so a tapped grid position indexes straight into that list. onItemSelected then passes that
 * entry's state string to the StateSelectListener. Tapping the outside layout dismisses without a
 * selection.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Objects;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.PointState;
import xzd.xiaozhida.com.bean.Student;

public class AttendanceDialog extends Dialog implements View.OnClickListener {

    Context context;
    GridView gridView;
    AttendanceAdapter adapter;

    private Student student;

    /**
     * Backs both the grid cells and the selection lookup; its order fixes which state each grid
     * position stands for.
     */
    List<PointState> pointStates;

    private StateSelectListener listener;

    public interface StateSelectListener {
        void onSelect(String state);
    }

    public AttendanceDialog(Context context, Student student, List<PointState> pointStates) {
        super(context, R.style.StatusBarThemeInApp);
        this.context = context;
        this.student = student;
        this.pointStates = pointStates;
    }

    /**
     * Dismisses only when a listener is set; with none, tapping a state leaves the dialog open.
     */
    private void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            listener.onSelect(pointStates.get(position).getAttendance_state());
            dismiss();
        }
    }

    public void setListener(StateSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.outside_layout) {
            dismiss();
        }
    }

    /**
     * Adapts pointStates to the grid, one cell per entry, using the position as the item id.
     */
    class AttendanceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return pointStates.size();
        }

        @Override
        public Object getItem(int i) {
            return pointStates.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // Inflates a cell only when the grid offers no recycled view, and caches its TextView
            // in the tag so later binds skip findViewById.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.dialog_attendance_item, null);
                viewHolder.stateText = convertView.findViewById(R.id.state_text);

                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Runs for fresh and recycled cells alike, so a reused cell never keeps the previous
            // entry's text.
            viewHolder.stateText.setText(pointStates.get(i).getAttendance_state());
            return convertView;
        }

        class ViewHolder {
            TextView stateText;
        }
    }

    @SuppressLint("SetTextI18n")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_attendance);

        // From Lollipop on, content is laid out behind a transparent status bar; older versions
        // use the translucent status flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            Objects.requireNonNull(getWindow()).addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        TextView nameText = findViewById(R.id.attendance_name_text);
        nameText.setText(student.getStudent_name());

        LinearLayout outside = findViewById(R.id.outside_layout);
        outside.setOnClickListener(this);

        TextView teacherText = findViewById(R.id.dialog_teacher_text);
        // The teacher line is hidden for a null or empty name and shown with a prefix otherwise.
        // Visibility is set in both branches, so the view never relies on its layout default.
        if (student.getTeacher_name() == null || student.getTeacher_name().isEmpty()) {
            teacherText.setVisibility(View.GONE);
        } else {
            teacherText.setVisibility(View.VISIBLE);
            teacherText.setText("点名人:" + student.getTeacher_name());
        }
        gridView = findViewById(R.id.attendance_grid);
        adapter = new AttendanceAdapter();
        gridView.setAdapter(adapter);
        // Forwards the click to onItemSelected, where position selects the pointStates entry.
        gridView.setOnItemClickListener((parent, view, position, id) -> onItemSelected(parent, view, position, id));

    }
}
