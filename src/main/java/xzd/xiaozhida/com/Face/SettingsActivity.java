/*
 * Lets the user pick which face actions capture requires and whether their order is shuffled.
 * Checking or unchecking an action box updates selectedActions, which keeps actions in the order
 * they were checked, and refreshes the label. On create the boxes are pre-checked from the shared
 * FaceApplication.tasks. On finish the selection and the shuffle box state are written back to
 * FaceApplication, where MainActivity reads them when it configures the face SDK before the next
 * launch.
 */
package xzd.xiaozhida.com.Face;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.core.FaceApplication;

import face.FaceAction;

import java.util.ArrayList;
import java.util.List;

import xzd.xiaozhida.com.Base.BaseAct;
import xzd.xiaozhida.com.R;

public class SettingsActivity extends BaseAct implements CompoundButton.OnCheckedChangeListener {

    private CheckBox shuffleBox;
    private CheckBox eyeBox;
    private CheckBox mouthBox;
    private CheckBox headUpBox;
    private CheckBox headDownBox;
    private CheckBox headLeftBox;
    private CheckBox headRightBox;
    private CheckBox headLeftOrRightBox;
    private TextView selectedText;
    //选择的动作
    private List<FaceAction> selectedActions = new ArrayList<>();
    //组合涉及到的动作的名称
    private StringBuilder selectedNames = new StringBuilder();

    /**
     * Rebuilds the label from the list with a space after each name, so [Eye, Mouth] shows "Eye
     * Mouth ".
     */
    private void updateSelectedText() {
        selectedNames.setLength(0);
        for (FaceAction action : selectedActions) {
            selectedNames.append(action.name() + " ");
        }
        selectedText.setText(selectedNames.toString());
    }

    @Override
    public void finish() {
        super.finish();
        //设置采集功能
        FaceApplication.tasks.clear();
        // From here the shared list is this activity's own list object, not a copy.
        FaceApplication.tasks = selectedActions;
        //设置随机功能
        FaceApplication.shuffleActions = this.shuffleBox.isChecked();
    }

    /**
     * 用户点击了告诉手机的返回键执行的方法
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Only the seven action boxes carry a FaceAction tag and this listener; the shuffle box
        // has neither.
        FaceAction action = (FaceAction) compoundButton.getTag();
        if (checked) {
            // The contains check prevents duplicates, and the list keeps the order of checking,
            // e.g. Mouth then Eye gives [Mouth, Eye].
            if (!selectedActions.contains(action)) {
                selectedActions.add(action);
            }
        } else {
            selectedActions.remove(action);
        }
        updateSelectedText();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        selectedText = findViewById(R.id.sel_actions);
        this.shuffleBox = findViewById(R.id.checkBox_random);
        this.eyeBox = findViewById(R.id.checkBox_eye);
        this.mouthBox = findViewById(R.id.checkBox_mouth);
        this.headUpBox = findViewById(R.id.checkBox_head_up);
        this.headDownBox = findViewById(R.id.checkBox_head_down);
        this.headLeftBox = findViewById(R.id.checkBox_head_left);
        this.headRightBox = findViewById(R.id.checkBox_head_right);
        this.headLeftOrRightBox = findViewById(R.id.checkBox_head_left_or_right);
        // Shuffle always starts unchecked, so leaving this screen without rechecking it turns
        // shuffling off.
        this.shuffleBox.setChecked(false);
        this.eyeBox.setTag(FaceAction.Eye);
        this.mouthBox.setTag(FaceAction.Mouth);
        this.headUpBox.setTag(FaceAction.HeadUp);
        this.headDownBox.setTag(FaceAction.HeadDown);
        this.headLeftBox.setTag(FaceAction.HeadLeft);
        this.headRightBox.setTag(FaceAction.HeadRight);
        this.headLeftOrRightBox.setTag(FaceAction.HeadLeftOrRight);
        // Listeners are attached before the pre-check loop, so each setChecked(true) there already
        // fires onCheckedChanged, which adds the action; the loop's own add is then skipped by its
        // contains check.
        this.eyeBox.setOnCheckedChangeListener(this);
        this.mouthBox.setOnCheckedChangeListener(this);
        this.headUpBox.setOnCheckedChangeListener(this);
        this.headDownBox.setOnCheckedChangeListener(this);
        this.headLeftBox.setOnCheckedChangeListener(this);
        this.headRightBox.setOnCheckedChangeListener(this);
        this.headLeftOrRightBox.setOnCheckedChangeListener(this);

        List<FaceAction> actions = FaceApplication.tasks;
        // With null tasks every box stays unchecked and the label keeps its layout text.
        if (actions != null) {
            for (int i = 0; i < actions.size(); i++) {
                if (actions.get(i) == FaceAction.Eye) {
                    this.eyeBox.setChecked(true);
                    selectedNames.append(FaceAction.Eye.name());
                    if (!selectedActions.contains(FaceAction.Eye)) {
                        selectedActions.add(FaceAction.Eye);
                    }
                }
                if (actions.get(i) == FaceAction.Mouth) {
                    this.mouthBox.setChecked(true);
                    selectedNames.append(FaceAction.Mouth.name());
                    if (!selectedActions.contains(FaceAction.Mouth)) {
                        selectedActions.add(FaceAction.Mouth);
                    }
                }
                if (actions.get(i) == FaceAction.HeadUp) {
                    this.headUpBox.setChecked(true);
                    selectedNames.append(FaceAction.HeadUp.name());
                    if (!selectedActions.contains(FaceAction.HeadUp)) {
                        selectedActions.add(FaceAction.HeadUp);
                    }
                }
                if (actions.get(i) == FaceAction.HeadDown) {
                    this.headDownBox.setChecked(true);
                    selectedNames.append(FaceAction.HeadDown.name());
                    if (!selectedActions.contains(FaceAction.HeadDown)) {
                        selectedActions.add(FaceAction.HeadDown);
                    }
                }
                if (actions.get(i) == FaceAction.HeadLeft) {
                    this.headLeftBox.setChecked(true);
                    selectedNames.append(FaceAction.HeadLeft.name());
                    if (!selectedActions.contains(FaceAction.HeadLeft)) {
                        selectedActions.add(FaceAction.HeadLeft);
                    }
                }
                if (actions.get(i) == FaceAction.HeadRight) {
                    this.headRightBox.setChecked(true);
                    selectedNames.append(FaceAction.HeadRight.name());
                    if (!selectedActions.contains(FaceAction.HeadRight)) {
                        selectedActions.add(FaceAction.HeadRight);
                    }
                }
                if (actions.get(i) == FaceAction.HeadLeftOrRight) {
                    this.headLeftOrRightBox.setChecked(true);
                    selectedNames.append(FaceAction.HeadLeftOrRight.name());
                    if (!selectedActions.contains(FaceAction.HeadLeftOrRight)) {
                        selectedActions.add(FaceAction.HeadLeftOrRight);
                    }
                }
            }
            // Clears the names appended in the loop without separators and rewrites the label from
            // selectedActions.
            updateSelectedText();
        }
    }
}
