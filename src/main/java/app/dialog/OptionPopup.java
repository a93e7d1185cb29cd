/*
 * Shows six checkboxes in a full-width popup and reports their states as a string array of "0" and
 * "1" flags. The constructor inflates the view, ticks each box from the matching array entry and
 * then sets up the window. The finish button writes the box states back into that same array and
 * passes it to OptionListener.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import xzd.xiaozhida.com.R;

public class OptionPopup extends PopupWindow implements View.OnClickListener {

    private View contentView;
    /**
     * Held by reference, so the finish button overwrites the caller's array; it must have at least
     * six non-null entries.
     */
    String[] options;
    private CheckBox optionBox0, optionBox1, optionBox2, optionBox3, optionBox4, optionBox5;

    private OptionListener listener;

    public interface OptionListener {
        void onOptionsChanged(String[] options);
    }

    public void setListener(OptionListener listener) {
        this.listener = listener;
    }

    public OptionPopup(Context context, String[] options, String title) {
        super(context);
        this.options = options;
        inflateView(context, title);
        setUpWindow();
    }

    @SuppressLint("InflateParams")
    private void inflateView(Context context, String title) {
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_option, null);
        ((TextView)contentView.findViewById(R.id.popup_title)).setText(title);
        contentView.findViewById(R.id.finish).setOnClickListener(this);

        optionBox0 = contentView.findViewById(R.id.option_0);
        // Only "0" means unticked; any other value, such as "1" or "2", ticks the box.
        if (options[0].equals("0")) optionBox0.setChecked(false);
        else optionBox0.setChecked(true);

        optionBox1 = contentView.findViewById(R.id.option_1);
        if (options[1].equals("0")) optionBox1.setChecked(false);
        else optionBox1.setChecked(true);

        optionBox2 = contentView.findViewById(R.id.option_2);
        if (options[2].equals("0")) optionBox2.setChecked(false);
        else optionBox2.setChecked(true);

        optionBox3 = contentView.findViewById(R.id.option_3);
        if (options[3].equals("0")) optionBox3.setChecked(false);
        else optionBox3.setChecked(true);

        optionBox4 = contentView.findViewById(R.id.option_4);
        if (options[4].equals("0")) optionBox4.setChecked(false);
        else optionBox4.setChecked(true);

        optionBox5 = contentView.findViewById(R.id.option_5);
        if (options[5].equals("0")) optionBox5.setChecked(false);
        else optionBox5.setChecked(true);
    }

    @SuppressLint({"InlinedApi", "ResourceAsColor"})
    private void setUpWindow() {
        setContentView(contentView);
        // Full width and content height; focusable so the checkboxes and the finish button receive
        // input.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // The background drawable comes from a color resource read through the inflated view's
        // resources.
        setBackgroundDrawable(new ColorDrawable(contentView.getResources().getColor(R.color.popup_window_bg)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finish:
                // Without a listener, the finish tap leaves the array unchanged.
                if (listener != null) {
                    // Example: with only boxes 0 and 3 ticked, the array becomes
                    // {"1","0","0","1","0","0"}.
                    if (optionBox0.isChecked()) options[0] = "1";
                    else options[0] = "0";

                    if (optionBox1.isChecked()) options[1] = "1";
                    else options[1] = "0";

                    if (optionBox2.isChecked()) options[2] = "1";
                    else options[2] = "0";

                    if (optionBox3.isChecked()) options[3] = "1";
                    else options[3] = "0";

                    if (optionBox4.isChecked()) options[4] = "1";
                    else options[4] = "0";

                    if (optionBox5.isChecked()) options[5] = "1";
                    else options[5] = "0";

                    // The popup is not dismissed here; closing is left to the listener or the
                    // user.
                    listener.onOptionsChanged(options);
                }
                break;
        }
    }
}
