/*
 * Lets the user tick several courses from a list and hands the result back through
 * CoursesListener. Tapping a row flips the isSelect flag on the shared Course object and passes
 * the list to the adapter again. The same List instance given to the constructor therefore carries
 * the selection, and it is what the listener receives on confirm.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Objects;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Course;

import app.adapter.CourseMultiSelectAdapter;

public class CourseMultiSelectDialog extends Dialog implements View.OnClickListener {

    /**
     * 上下文
     */
    private Context context;

    /**
     * Shared with the caller and changed in place, so selections remain after the dialog closes.
     */
    List<Course> courses;

    RecyclerView recyclerView;

    CourseMultiSelectAdapter adapter;


    TextView cancelButton;

    TextView confirmButton;

    LinearLayout firstLayout;

    LinearLayout secondLayout;


    public interface CoursesListener {
        void onCoursesConfirmed(List<Course> courses);
    }

    /**
     * Optional; without it the confirm button has no effect.
     */
    private CoursesListener listener;

    public void setListener(CoursesListener listener) {
        this.listener = listener;
    }

    public CourseMultiSelectDialog(Context context, List<Course> courses) {
        super(context, R.style.picker_dialog_theme);
        this.context = context;
        this.courses = courses;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_course_select2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0 全透明实现
            Window window = getWindow();
            // Translucent status bar
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            Objects.requireNonNull(getWindow()).addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new CourseMultiSelectAdapter(context);
        recyclerView.setAdapter(adapter);
        // Positions reported by the adapter's item clicks index straight into this list.
        adapter.setCourses(courses);
        adapter.setOnItemClickListener((view, position) -> toggleCourse(view, position));
        cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(this);
        confirmButton = findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(this);
        firstLayout = findViewById(R.id.all_layout);
        firstLayout.setOnClickListener(this);
        secondLayout = findViewById(R.id.all_cancel_layout);
        secondLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The cancel button and the all_layout area close the dialog without calling the listener;
        // all_cancel_layout matches neither branch.
        if (v.getId() == R.id.cancel_button || v.getId() == R.id.all_layout) {
            dismiss();
        }else if (v.getId() == R.id.confirm_button) {
            if (listener != null) {
                listener.onCoursesConfirmed(courses);
            }
        }
    }

    /**
     * Example: a row at position 2 with isSelect false becomes true, and a second tap turns it
     * back to false. Setting the same list again makes the adapter redraw the new state.
     */
    private void toggleCourse(View view, int position) {
        boolean choose = !courses.get(position).isSelect();
        courses.get(position).setSelect(choose);
        adapter.setCourses(courses);
    }
}
