/*
 * Shows statuses in a grid and returns the one the user marks. Tapping a cell marks that Status,
 * unmarks all others in the shared list and refreshes the adapter. The confirm button hands the
 * first marked Status to StatusListener and closes the dialog.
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
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.List;
import java.util.Objects;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.MyGridView;
import xzd.xiaozhida.com.bean.Status;

import app.adapter.StatusAdapter;

public class StatusPickerDialog extends Dialog {


    private Context context;
    TextView cancelButton;
    /**
     * Shared with the adapter and the caller, so the isSelect flags set here remain on these
     * objects.
     */
    private List<Status> statuses;
    private StatusAdapter adapter;
    private StatusListener listener;

    public interface StatusListener {
        void onStatusSelected(Status status);
    }

    public StatusPickerDialog(Context context, List<Status> statuses) {
        super(context, R.style.picker_dialog_theme);
        this.context = context;
        this.statuses = statuses;
    }

    public void setListener(StatusListener listener) {
        this.listener = listener;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_status_picker);
        // Lollipop and later lay the window out under a transparent status bar; older versions use
        // the translucent-status flag.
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
        cancelButton = findViewById(R.id.cancel_button);
        TextView confirmButton = findViewById(R.id.status_confirm);
        MyGridView gridView = findViewById(R.id.grid_view);
        adapter = new StatusAdapter(context, statuses);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener((parent, view, position, id) -> selectStatus(parent, view, position, id));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the confirm button neither reports nor closes.
                if (listener != null) {
                    // Stays null when nothing is marked, and the listener then receives null.
                    Status status = null;
                    // selectStatus keeps at most one entry marked, so the first marked entry is
                    // normally the only one; a list passed in with several marks yields the lowest
                    // marked index.
                    for (int i = 0; i < statuses.size(); i++) {
                        if (statuses.get(i).isSelect()) {
                            status = statuses.get(i);
                            break;
                        }
                    }
                    listener.onStatusSelected(status);
                    dismiss();
                }
            }
        });
    }

    private void selectStatus(AdapterView parent, View view, int position, long id) {
        // Example: with three statuses and position 1 tapped, the flags become false, true, false.
        for (int i = 0; i < statuses.size(); i++) {
            Status status = statuses.get(i);
            if (position == i) status.setSelect(true);
            else status.setSelect(false);
        }
        // The adapter was built on this same list, so a change notification is enough to redraw
        // the marks.
        adapter.notifyDataSetChanged();
    }
}
