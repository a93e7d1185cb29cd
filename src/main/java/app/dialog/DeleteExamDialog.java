/*
 * Asks the user to confirm a delete in a transparent, full-screen dialog and calls
 * OnConfirmListener.onConfirmed when confirm is tapped. Confirm, close and the outside area all
 * dismiss, but only confirm notifies the listener; taps on the content panel are ignored.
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
import android.widget.TextView;

import androidx.annotation.NonNull;

import xzd.xiaozhida.com.R;

public class DeleteExamDialog extends Dialog implements View.OnClickListener{

    private View cancelView;
    private View outsideView;
    private TextView confirmView;
    private TextView closeView;

    /**
     * Optional; when null, confirm just dismisses.
     */
    private OnConfirmListener listener;

    public DeleteExamDialog(@NonNull Context context) {
        super(context, R.style.DialogTransparent);
    }

    public void setListener(OnConfirmListener listener){
        this.listener = listener;
    }
    @Override
    public void onClick(View v) {
        // Confirm notifies and then falls through to dismiss. The content-panel branch returns so
        // inner taps keep the dialog open. Close and outside dismiss silently.
        if (v == confirmView) {
            if (listener != null) {
                listener.onConfirmed();
            }
        } else if (v == cancelView) {
            //点击内容区域不关闭
            return;
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_dialog3);
        // Lollipop+ draws under a transparent status bar; older versions use the translucent
        // status flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            //透明状态栏
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //添加Flag把状态栏设为可绘制模式
            window.setStatusBarColor(Color.TRANSPARENT);
            //设置状态栏颜色为透明
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // confirm_dialog3 must provide these ids; a missing view would be null and the next
        // setOnClickListener calls would throw.
        outsideView = findViewById(R.id.view_outside);
        cancelView = findViewById(R.id.ll_switch_school);
        confirmView = findViewById(R.id.tv_confirm);
        closeView = findViewById(R.id.tv_close);

        outsideView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    public interface OnConfirmListener{
        void onConfirmed();
    }
}
