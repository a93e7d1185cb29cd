/*
 * Lists schools in a RecyclerView and lets each row either report its school or remove it. A
 * select action passes the School to the select listener. A remove action deletes the entry from
 * the dialog's list, refreshes the adapter and passes the shortened list to the list listener. The
 * outside area and the confirm view both simply dismiss.
 */
package app.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Objects;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.School;

import app.adapter.SchoolAdapter;

public class SchoolPickerDialog extends Dialog implements View.OnClickListener{

    private Context context;
    TextView confirmView;
    /**
     * The list given to the constructor and to the adapter. onItemAction removes from it in place
     * and passes this same reference to listListener.
     */
    private List<School> schools;
    RecyclerView recyclerView;
    private OnSchoolListChangedListener listListener;
    private OnSchoolSelectedListener selectListener;

    public SchoolPickerDialog(Context context, List<School> schools) {
        super(context, R.style.DialogTransparent);
        this.context = context;
        this.schools = schools;
    }

    public void setListListener(OnSchoolListChangedListener listener){
        this.listListener = listener;
    }

    public void setSelectListener(OnSchoolSelectedListener listener){
        this.selectListener = listener;
    }

    /**
     * Only the outside area and the confirm view are registered, and both just close the dialog.
     * Row actions don't dismiss, so selecting a school leaves the dialog open unless the listener
     * closes it.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_school);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            //透明状态栏
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //添加Flag把状态栏设为可绘制模式
            window.setStatusBarColor(Color.TRANSPARENT);
            //设置状态栏颜色为透明
        } else {
            Objects.requireNonNull(getWindow()).addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        View switchSchoolView = findViewById(R.id.view_outside);
        switchSchoolView.setOnClickListener(this);
        confirmView = findViewById(R.id.school_picker_confirm);
        confirmView.setOnClickListener(this);

        recyclerView =  findViewById(R.id.rv_school);
        // A vertical linear layout gives one school per row.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        SchoolAdapter adapter = new SchoolAdapter(context, schools);
        recyclerView.setAdapter(adapter);
        // The adapter is handed to onItemAction so a removal can refresh the same adapter the list
        // is shown in.
        adapter.setListener((view,position)-> onItemAction(adapter, view, position));
    }

    /**
     * The action depends on which of the row's two action views (SchoolAdapter) was tapped: the
     * first selects the school, the second removes it. Neither listener is null-checked, so both
     * setters must be called before rows can be tapped.
     */
    private void onItemAction(SchoolAdapter adapterTemp, View view, int position){
        int id = view.getId();
        if(id == R.id.first_action_text_view){
            selectListener.onSchoolSelected(schools.get(position));
        }else if(id == R.id.second_action_text_view){
            // Removal happens before notifyDataSetChanged so the refresh redraws from the
            // shortened list. position must still index the current list.
            schools.remove(position);
            adapterTemp.notifyDataSetChanged();
            listListener.onSchoolListChanged(schools);
        }
    }

    /**
     * Called with the School in the tapped row.
     */
    public interface OnSchoolSelectedListener{
        void onSchoolSelected(School selectedSchool);
    }

    /**
     * Called after each removal with the list that remains.
     */
    public interface OnSchoolListChangedListener{
        void onSchoolListChanged(List<School> schools);
    }
}
