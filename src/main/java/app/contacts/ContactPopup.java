/*
 * Shows a bottom popup listing one ClassItem's people in a grid, working in one of two modes
 * chosen by the mode string. With mode "2", a tap opens a detail strip with call and SMS buttons
 * for that person; with any other mode, a tap toggles the person's checked value between "0" and
 * "1" and the header count follows. The constructor first inflates and wires the views, then
 * configures the window. The students list is the ClassItem's own list, shared with the grid
 * adapter, so every toggle changes the caller's data directly. OK hands that whole list to a
 * SelectionListener, and the cancel row defers to a DismissCallback.
 */
package app.contacts;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import java.util.List;

import xzd.xiaozhida.com.Activity.SendSmsAct;
import xzd.xiaozhida.com.R;

public class ContactPopup extends PopupWindow implements View.OnClickListener {

    private View contentView;
    private TextView countText, nameText, phoneText;
    private ImageView callButton, smsButton;
    private PersonListAdapter adapter;
    private RelativeLayout detailLayout;
    private GridView gridView;
    /**
     * Running number of people whose checked value is "1". It is seeded in initView and kept in
     * step by each toggle and by the select-all, clear and reset buttons.
     */
    private int selectedCount = 0;
    private final ClassItem group;
    /**
     * Person whose detail strip is open in mode "2", or null while the strip is hidden. It is
     * compared by id to decide whether a tap closes the strip or switches it.
     */
    private ContactPerson selectedStudent;
    List<ContactPerson> students;
    private SelectionListener selectionListener;
    private DismissCallback dismissListener;
    String mode;

    ContactPopup(Context context, ClassItem group, String mode) {
        super(context);
        this.group = group;
        this.mode = mode;
        // initView must run first, because setupPopup hands contentView to the window and attaches
        // the touch listener to it.
        initView(context);
        setupPopup();


    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    private void initView(Context context) {

        contentView = LayoutInflater.from(context).inflate(R.layout.popup_contact_group, null);

        LinearLayout cancelFaButton = contentView.findViewById(R.id.cancel_layout);
        cancelFaButton.setOnClickListener(this);
        TextView okButton = contentView.findViewById(R.id.button_ok);
        okButton.setOnClickListener(this);
        TextView resetButton = contentView.findViewById(R.id.button_reset);
        resetButton.setOnClickListener(this);
        TextView selectAllButton = contentView.findViewById(R.id.button_select_all);
        selectAllButton.setOnClickListener(this);

        TextView clearButton = contentView.findViewById(R.id.button_clear);
        clearButton.setOnClickListener(this);
        countText = contentView.findViewById(R.id.text_total_count);
        LinearLayout bottomLayout = contentView.findViewById(R.id.bottom_layout);

        gridView = contentView.findViewById(R.id.grid_view);

        detailLayout = contentView.findViewById(R.id.detail_layout);
        nameText = contentView.findViewById(R.id.share_class_name);
        phoneText = contentView.findViewById(R.id.class_name);
        callButton = contentView.findViewById(R.id.teacher_phone);
        smsButton = contentView.findViewById(R.id.teacher_message);

        // Same list object the ClassItem holds, not a copy, so checks made here are seen by
        // GroupItemAdapter when it rebinds.
        students = group.getStudents();

        // Counts people already checked before the popup opens, so reopening a class shows earlier
        // choices. Every person's checked value must be non-null here.
        for (int i = 0; i < students.size(); i++) {
            if (students.get(i).getChecked().equals("1")) {
                selectedCount++;
            }
        }
        adapter = new PersonListAdapter(context, students, mode);
        gridView.setAdapter(adapter);

        // Mode "2" is browse-only: the selection controls and bottom bar are hidden and the header
        // shows just the title. Otherwise the header reads, for example, "Class A  (总30人  选5人)"
        // for 30 people of whom 5 are checked.
        if (mode.equals("2")) {
            selectAllButton.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            countText.setText(group.getTitle());
        } else {
            selectAllButton.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            countText.setText(group.getTitle() + "  (总" + students.size() + "人  选" + selectedCount + "人)");
        }

        // The lambda captures context so the call and SMS actions can later check permissions and
        // start activities.
        gridView.setOnItemClickListener((parent, view, position, id) -> onItemClick(context, parent, view, position, id));

    }

    /**
     * Opens the system app-details screen for this package, so the user can grant the call
     * permission by hand.
     */
    private static void openAppSettings(Context context, DialogInterface dialog, int w) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * The rationale dialog's negative button closes the whole popup, not only the dialog.
     */
    private void onCancelDialog(DialogInterface dialog, int w) {
        dismiss();
    }

    /**
     * Casts context to Activity for the permission calls, so the popup must be built from an
     * Activity. Without permission, it either shows the rationale dialog (when Android says one is
     * due) or requests CALL_PHONE with request code 1. In both cases no call is placed now, and
     * the user must tap again once permission is granted.
     */
    private void callStudent(Context context, int position, View view) {
        // 检查权限
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // 检查是否需要显示理由
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.CALL_PHONE)) {
                // 显示对话框，引导用户手动开启权限
                new AlertDialog.Builder(context)
                        .setTitle("提示")
                        .setMessage("当前应用无拨打电话权限\n您将无法正常拨打电话！")
                        .setPositiveButton("立即开启", (dialog, which) -> openAppSettings(context, dialog, which))
                        .setNegativeButton("取消", (dialog, which) -> onCancelDialog(dialog, which))
                        .setCancelable(false)
                        .show();
            } else {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE}, 1);
            }
        } else {

            // The number is the person's getDepartment value, the same text shown in the detail
            // strip, looked up by the position captured when the cell was tapped.
            Intent myIntentDial = new Intent("android.intent.action.CALL", Uri.parse(
                    "tel:" + group.getStudents().get(position).getDepartment()));
            context.startActivity(myIntentDial);
        }
    }

    /**
     * Hands the person's id and name to SendSmsAct with a fixed type tag and empty content. Unlike
     * calling, no permission check comes first.
     */
    private void sendSms(Context context, int position, View view) {
        Intent intent = new Intent(context, SendSmsAct.class);
        intent.putExtra("teacher_id", group.getStudents().get(position).getId());
        intent.putExtra("teacher_name", group.getStudents().get(position).getName());
        intent.putExtra("type", "xytxl");
        intent.putExtra("content", "");
        context.startActivity(intent);
    }

    private void onItemClick(Context context, AdapterView parent, View view, int position, long id) {
        // Mode "2" has three cases. With no strip open, the strip opens with a slide-in. When the
        // same person is tapped again (matched by id), the strip hides with a slide-out and
        // selectedStudent is cleared. When a different person is tapped, the strip switches
        // without animation. Both opening cases scroll the tapped cell to 10 px from the top.
        if (mode.equals("2")) {

            if (selectedStudent != null) {
                if (group.getStudents().get(position).getId().equals(selectedStudent.getId())) {
                    detailLayout.setVisibility(View.GONE);
                    detailLayout.setAnimation(slideOutAnimation());
                    selectedStudent = null;
                } else {
                    selectedStudent = group.getStudents().get(position);
                    detailLayout.setVisibility(View.VISIBLE);
                    gridView.smoothScrollToPositionFromTop(position, 10);
                }
            } else {
                selectedStudent = group.getStudents().get(position);
                detailLayout.setVisibility(View.VISIBLE);
                detailLayout.setAnimation(slideInAnimation());
                gridView.smoothScrollToPositionFromTop(position, 10);
            }
            // The texts are refreshed even when the strip is being closed, while it is hidden.
            nameText.setText(group.getStudents().get(position).getName());
            phoneText.setText(group.getStudents().get(position).getDepartment());
            // Call and SMS are enabled only when the number is non-empty. Otherwise greyed icons
            // are shown and the old listeners are removed, so a stale position cannot be used.
            if (!TextUtils.isEmpty(group.getStudents().get(position).getDepartment())) {
                callButton.setImageResource(R.mipmap.call);
                smsButton.setImageResource(R.mipmap.sms);
                callButton.setOnClickListener(view1 -> callStudent(context, position, view1));
                smsButton.setOnClickListener(view1 -> sendSms(context, position, view1));
            } else {
                callButton.setImageResource(R.mipmap.noncall);
                smsButton.setImageResource(R.mipmap.nonsms);
                callButton.setOnClickListener(null);
                smsButton.setOnClickListener(null);
            }

        } else {
            // In selection mode the strip stays hidden. Any checked value other than "0" counts as
            // checked, so it becomes "0" and the count drops by one.
            detailLayout.setVisibility(View.GONE);
            if (students.get(position).getChecked().equals("0")) {
                students.get(position).setChecked("1");
                selectedCount++;
            } else {
                students.get(position).setChecked("0");
                selectedCount--;
            }
            // Redraws the grid so the cell shows its new value, then rewrites the header; for
            // example, 5 of 30 checked becomes 6 after one more check.
            adapter.notifyDataSetChanged();
            countText.setText(group.getTitle() + "  (总" + students.size() + "人  选" + selectedCount + "人)");
        }
    }

    /**
     * The top of wrap_layout, in contentView coordinates, marks where the visible panel begins;
     * releasing a touch above it dismisses the popup. Returning true consumes every touch event
     * that reaches contentView.
     */
    private boolean onTouchOutside(View view, MotionEvent event) {
        int height = contentView.findViewById(R.id.wrap_layout).getTop();
        int y = (int) event.getY();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (y < height) {
                dismiss();
            }
        }
        return true;
    }

    /**
     * Moves the view down from its place by its own full height over 500 ms.
     */
    private static TranslateAnimation slideOutAnimation() {
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        translateAnimation.setDuration(500L);
        return translateAnimation;
    }

    /**
     * Reverse of slideOutAnimation: starts one own height below its place and rises into it over
     * 500 ms.
     */
    private static TranslateAnimation slideInAnimation() {
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f    , Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        translateAnimation.setDuration(500L);
        return translateAnimation;
    }

    @SuppressLint({"InlinedApi", "ResourceAsColor", "ClickableViewAccessibility"})
    private void setupPopup() {
        setContentView(contentView);
        // Full width and content height; focusable so the popup takes key and touch focus, with
        // the translucent colour set as the window background.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(contentView.getContext(), R.color.colorTransparentPopup)));
        contentView.setOnTouchListener((view, event) -> onTouchOutside(view, event));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {

        // Dispatches by the clicked view's id; all five buttons wired in initView share this
        // listener.
        switch (v.getId()) {
            case R.id.cancel_layout:
                // The popup does not dismiss itself here; closing is left to the callback, which
                // GroupItemAdapter sets to dismiss.
                if (dismissListener!=null){
                    dismissListener.onDismiss();
                }
                break;
            case R.id.button_ok:
                // Passes the full list, checked and unchecked alike; filtering by checked value
                // and dismissing are left to the listener.
                if (selectionListener != null) {
                    selectionListener.onSelected(students);
                }
                break;
            case R.id.button_select_all:
                // Marks every person checked, so the count equals the list size, for example 30 of
                // 30.
                for (int i = 0; i < students.size(); i++) {
                    students.get(i).setChecked("1");
                }
                adapter.notifyDataSetChanged();
                selectedCount = students.size();
                countText.setText(group.getTitle() + "  (总" + students.size() + "人  选" + selectedCount + "人)");
                break;
            case R.id.button_clear:
                // Clear and reset both uncheck everyone and zero the count; their effects are
                // identical.
                for (int i = 0; i < students.size(); i++) {
                    students.get(i).setChecked("0");
                }
                adapter.notifyDataSetChanged();
                selectedCount = 0;
                countText.setText(group.getTitle() + "  (总" + students.size() + "人  选" + selectedCount + "人)");
                break;
            case R.id.button_reset:
                for (int i = 0; i < students.size(); i++) {
                    students.get(i).setChecked("0");
                }
                adapter.notifyDataSetChanged();
                selectedCount = 0;
                countText.setText(group.getTitle() + "  (总" + students.size() + "人  选" + selectedCount + "人)");
                break;
        }
    }

    /**
     * Listeners may be set after the popup is shown, since they are read only when a button is
     * clicked.
     */
    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    void setDismissListener(DismissCallback listener) {
        this.dismissListener = listener;
    }


    /**
     * Receives the shared students list when OK is pressed.
     */
    public interface SelectionListener {
        void onSelected(List<ContactPerson> students);
    }


    /**
     * Called when the cancel row is tapped.
     */
    public interface DismissCallback {
        void onDismiss();
    }

}
