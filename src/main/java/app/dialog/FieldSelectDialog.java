/*
 * Lets the user tick or untick entries of a Field list in a bottom-styled dialog and hands the
 * list back on confirm. The list given to the constructor is shown through FieldCheckAdapter. Each
 * row click flips that Field's select flag in place and pushes the same list to the adapter again
 * so the rows redraw. Confirm passes that same list object to the listener and leaves the dialog
 * open, so the selection is read from each Field's flag. Cancel and the close area dismiss the
 * dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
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
import xzd.xiaozhida.com.bean.Field;

import app.adapter.FieldCheckAdapter;

public class FieldSelectDialog extends Dialog  implements android.view.View.OnClickListener{
    private Context context;
    private OnFieldsConfirmedListener listener;

    public interface OnFieldsConfirmedListener {
        void onFieldsConfirmed(List<Field> fields);
    }

    public void setOnFieldsConfirmedListener(OnFieldsConfirmedListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the list reference as given. onCreate binds it to the adapter, so it must be set to a
     * real list by the time the dialog is shown.
     */
    public FieldSelectDialog(Context context, List<Field> fields) {
        super(context, R.style.MyDialog_bottom);
        this.context = context;
        this.fields = fields;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_cancel||view.getId() == R.id.layout_close_in_half_dlg) {
            dismiss();
        } else if(view.getId() == R.id.btn_confirm){
            // Confirm does not dismiss. The listener receives the list whose flags were flipped by
            // row clicks, and the dialog stays open unless the listener closes it.
            if (listener != null) {
                listener.onFieldsConfirmed(fields);
            }
        }
    }

    RecyclerView fieldList;
    LinearLayout extraLayout;
    LinearLayout closeLayout;
    TextView confirmButton;
    TextView cancelButton;
    FieldCheckAdapter fieldAdapter;
    List<Field> fields ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_field_select);
        // On Lollipop and later the content is laid out behind a transparent status bar. Older
        // releases fall back to a translucent status bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            int option =  View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            Objects.requireNonNull(getWindow()).addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        fieldList = findViewById(R.id.recyclerview_in_dlg_half_field_select);
        fieldList.setLayoutManager(new LinearLayoutManager(context));
        fieldAdapter = new FieldCheckAdapter(context);
        fieldList.setAdapter(fieldAdapter);
        fieldAdapter.setFields(fields);

        // Row clicks arrive with the adapter position, which indexes fields directly because the
        // adapter was given this same list.
        fieldAdapter.setClickListener(this::onFieldToggled);


        cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        confirmButton = findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
        closeLayout = findViewById(R.id.layout_close_in_half_dlg);
        closeLayout.setOnClickListener(this);
        // The extra area gets this listener, but its id matches no branch in onClick, so its
        // clicks do nothing.
        extraLayout = findViewById(R.id.layout_extra_in_dlg);
        extraLayout.setOnClickListener(this);

    }
    private void onFieldToggled(View view, int position) {
        // Toggles the flag on the shared Field object, so the caller's list changes at once, even
        // if the dialog is later cancelled. Passing the list to the adapter again afterwards
        // refreshes the rows.
        fields.get(position).setSelect(!fields.get(position).isSelect());
        fieldAdapter.setFields(fields);
    }
}
