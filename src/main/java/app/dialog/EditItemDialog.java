/*
 * Collects an item name and an SMS choice and returns them through ConfirmListener when the
 * confirm button is tapped. The clear checkbox and the text field keep each other consistent:
 * checking the box empties the field, and typing unticks the box. The SMS checkbox can stay ticked
 * only when the smsEnabled flag passed to the constructor is true. Otherwise it is reset, and a
 * toast explains that SMS is not enabled.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import xzd.xiaozhida.com.R;

public class EditItemDialog extends Dialog implements View.OnClickListener {


    Context context;

    EditText inputField;
    CheckBox clearCheckBox, smsCheckBox;
    TextView cancelButton, confirmButton;
    /**
     * Fixed at construction; decides whether the SMS box may stay checked.
     */
    boolean smsEnabled;

    public interface ConfirmListener {
        void onConfirm(String itemName, boolean sms);
    }

    private ConfirmListener listener;

    public EditItemDialog(Context context, boolean smsEnabled) {
        super(context, R.style.fullscreen_dialog_theme);
        this.context = context;
        this.smsEnabled = smsEnabled;
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit_item);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0 全透明实现
            Window window = getWindow();
            // Translucent status bar
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        inputField = findViewById(R.id.input_box);
        clearCheckBox = findViewById(R.id.clear);
        smsCheckBox = findViewById(R.id.sms);
        cancelButton = findViewById(R.id.edit_cancel);
        cancelButton.setOnClickListener(this);
        confirmButton = findViewById(R.id.edit_confirm);
        confirmButton.setOnClickListener(this);
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }


            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text unticks the clear box; emptying the field through the box
                // leaves the length at zero, so the box stays checked.
                if (inputField.getText().length() > 0) clearCheckBox.setChecked(false);
            }
        });
        clearCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onClearChecked(buttonView, isChecked));
        smsCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onSmsChecked(buttonView, isChecked));
    }

    private void onClearChecked(CompoundButton buttonView, boolean isChecked) {
        // Setting empty text also fires the watcher above, which sees length zero and does not
        // untick the box.
        if (isChecked) inputField.setText("");
    }

    private void onSmsChecked(CompoundButton buttonView, boolean isChecked) {
        // Setting the box to its current value does not notify the listener again, so the enabled
        // branch ends here.
        if (smsEnabled) smsCheckBox.setChecked(isChecked);
        else {
            // Forces the box back off whenever SMS is disabled, then shows the notice.
            smsCheckBox.setChecked(false);
            Toast.makeText(context,"学校暂未开通短信功能,如需使用请开通!", Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_cancel:

                break;
            case R.id.edit_confirm:
                if (listener != null) {
                    // An empty field sends a fixed placeholder text instead of an empty string,
                    // together with the current SMS box state.
                    if (TextUtils.isEmpty(inputField.getText())) listener.onConfirm("无更换/添加物品", smsCheckBox.isChecked());
                    else listener.onConfirm(inputField.getText().toString(), smsCheckBox.isChecked());
                }
                break;
        }
        // Both buttons close the dialog; cancel does nothing else.
        dismiss();
    }
}
