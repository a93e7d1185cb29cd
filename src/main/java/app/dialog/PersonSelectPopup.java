/*
 * A pop-up grid of a class's people that works in one of two modes, chosen by the mode string. In
 * mode "0" a tap toggles a person's checked flag, the select-all, clear and reset controls rewrite
 * every flag, and a count line shows the total and the selected people. Confirm passes the whole
 * list, flags included, to the select listener. In mode "1" the bottom bar and the bulk controls
 * are hidden, and a tap opens the password reset screen for that person. Every branch that changes
 * flags also updates selectedCount, so it matches the number of "1" flags.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import app.adapter.ChoiceAdapter;
import app.contacts.ClassItem;
import app.contacts.ContactPerson;
import xzd.xiaozhida.com.Activity.SchoolManage.TeacherManagement.ResetPasswordAct;
import xzd.xiaozhida.com.R;

public class PersonSelectPopup extends PopupWindow implements View.OnClickListener{

    View contentView;
    LinearLayout closeLayout;
    LinearLayout bottomLayout;

    TextView selectAllText;
    TextView clearText;
    TextView resetText;
    TextView countText;
    TextView confirmText;
    /**
     * The number of people whose flag is "1". It is counted from the data in initViews, then kept
     * by increments, decrements or direct assignment.
     */
    int selectedCount = 0;
    GridView personGrid;

    ChoiceAdapter gridAdapter;
    ClassItem dataSource;
    String mode;
    String ldCode;
    String jsCode;

    List<ContactPerson> people;

    private OnCloseListener closeListener;
    private OnSelectListener selectListener;

    /**
     * mode is compared with equals, so it must not be null. ld and js are only forwarded as intent
     * extras when a tap opens the reset screen.
     */
    public PersonSelectPopup(Context context, ClassItem source, String modeFlag
            , String ld, String js) {
        super(context);
        dataSource = source;
        mode = modeFlag;
        ldCode = ld;
        jsCode = js;
        initViews(context);
        setupPopup();
    }

    private void initViews(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.popup_person_select, null);

        closeLayout = contentView.findViewById(R.id.close_popup_layout);
        closeLayout.setOnClickListener(this);
        confirmText = contentView.findViewById(R.id.to_select_confirm);
        confirmText.setOnClickListener(this);
        resetText = contentView.findViewById(R.id.reset_pwd_text);
        resetText.setOnClickListener(this);
        selectAllText = contentView.findViewById(R.id.select_all_text);
        selectAllText.setOnClickListener(this);
        clearText = contentView.findViewById(R.id.select_clear_text);
        clearText.setOnClickListener(this);
        countText = contentView.findViewById(R.id.person_count_text);
        bottomLayout = contentView.findViewById(R.id.bottom_layout3);

        personGrid = contentView.findViewById(R.id.person_choice_grid);
        // Selection is stored on the ContactPerson objects themselves as "1"/"0", and the count starts
        // from those already marked "1". getChecked() must not return null.
        people = dataSource.getStudents();
        for (int i = 0; i < people.size(); i++) {
            if (people.get(i).getChecked().equals("1")) ++selectedCount;
        }

        gridAdapter = new ChoiceAdapter(context, people);
        personGrid.setAdapter(gridAdapter);
        personGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Any mode other than "0" takes the reset path, while the layout branch below
                // checks for "1". A value such as "2" therefore keeps the bulk controls visible
                // and still opens the reset screen on tap.
                if (mode.equals("0")) {
                    if (people.get(i).getChecked().equals("0")) {
                        people.get(i).setChecked("1");
                        ++selectedCount;
                    } else {
                        people.get(i).setChecked("0");
                        --selectedCount;
                    }
                    gridAdapter.notifyDataSetChanged();
                    // Example: a title "Class A" with 30 people and 5 selected gives "Class A
                    // (总30人  选5人)".
                    countText.setText(dataSource.getTitle() + "  (总" + people.size()
                            + "人  选" + selectedCount + "人)");
                } else {
                    // ContactPerson is passed as an intent extra together with the ld and js codes. The
                    // popup closes right after the activity is started.
                    Intent intent = new Intent(context, ResetPasswordAct.class);
                    intent.putExtra("personnel", people.get(i));
                    intent.putExtra("ld", ldCode);
                    intent.putExtra("js", jsCode);
                    context.startActivity(intent);
                    dismiss();
                }
            }
        });

        // Mode "1" removes the bottom bar with GONE, which frees its space, but makes the bulk
        // controls INVISIBLE, which keeps the header layout. The count line shows only the title.
        if (mode.equals("1")) {
            bottomLayout.setVisibility(View.GONE);
            selectAllText.setVisibility(View.INVISIBLE);
            clearText.setVisibility(View.INVISIBLE);
            countText.setText(dataSource.getTitle());

        } else countText.setText(dataSource.getTitle() + "  (总" + people.size()
                + "人  选" + selectedCount + "人)");
    }

    @SuppressLint("InlinedApi")
    private void setupPopup() {
        this.setContentView(contentView);
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(contentView.getResources().getColor(R.color.colorTransparent));
        this.setBackgroundDrawable(dw);

        // Every touch on the content view is consumed. Lifting a finger at a y smaller than the
        // top edge of person_select_layout1 dismisses the popup, so tapping the area above that
        // layout closes it.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View inScroll = contentView.findViewById(R.id.person_select_layout1);
                int scroll_top = inScroll.getTop();
                int touch_y = (int)event.getY();
                if(event.getAction() == MotionEvent.ACTION_UP){
                    if(touch_y < scroll_top)dismiss();
                }
                return true;
            }
        });
    }

    public void setOnSelectListener(OnSelectListener listener) {
        selectListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The close control only notifies its listener and does not dismiss the popup itself.
        // Confirm hands over the live list of everyone, not only the checked people, so the
        // receiver must filter on getChecked.
        switch (v.getId()) {
            case R.id.close_popup_layout:
                if(closeListener == null) break;
                closeListener.onClose();
                break;
            case R.id.select_all_text:
                for (int i = 0; i < people.size(); i++) {
                    people.get(i).setChecked("1");
                }
                gridAdapter.notifyDataSetChanged();
                selectedCount = people.size();
                countText.setText(dataSource.getTitle() + "  (总" + people.size()
                        + "人  选" + selectedCount + "人)");
                break;
            case R.id.select_clear_text:
                for (int i = 0; i < people.size(); i++) {
                    people.get(i).setChecked("0");
                }
                gridAdapter.notifyDataSetChanged();
                selectedCount = 0;
                countText.setText(dataSource.getTitle() + "  (总" + people.size()
                        + "人  选" + selectedCount + "人)");
                break;
            case R.id.to_select_confirm:
                if(selectListener == null) break;
                selectListener.onSelect(people);
                break;
            // Reset clears every flag and the count in the same way as the clear control.
            case R.id.reset_pwd_text:
                for (int i = 0; i < people.size(); i++) {
                    people.get(i).setChecked("0");
                }
                gridAdapter.notifyDataSetChanged();
                selectedCount = 0;
                countText.setText(dataSource.getTitle() + "  (总" + people.size()
                        + "人  选" + selectedCount + "人)");
                break;

        }
    }

    public interface OnCloseListener{
        void onClose();
    }

    public interface OnSelectListener{
        void onSelect(List<ContactPerson> source);
    }
}
