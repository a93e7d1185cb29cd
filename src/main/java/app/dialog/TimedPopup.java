/*
 * Shows a message in a centred popup one second after showMessage is called, and dims the activity
 * window straight away. The delayed show is skipped if the activity is finishing or destroyed by
 * then. The dismiss listener restores full window alpha when the popup is closed by its button or
 * by a touch outside. Any exception while building the popup is printed and swallowed.
 */
package app.dialog;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import xzd.xiaozhida.com.R;

public class TimedPopup {
    private Activity activity;

    public TimedPopup(Activity activity1){
        activity = activity1;
    }

    private static void dismissWindow(PopupWindow window, View view){
        window.dismiss();
    }

    private static void showWindow(PopupWindow window, View view){
        window.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    private void restoreWindowAlpha(){
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 1.0f;
        activity.getWindow().setAttributes(lp);
    }

    public void showMessage(String message){
        try {
            LayoutInflater inflater = LayoutInflater.from(activity);
            View view = inflater.inflate(R.layout.show_message_layout, null);

            TextView confirmText = view.findViewById(R.id.dismiss_button);
            TextView messageView = view.findViewById(R.id.dismiss_message_text);
            messageView.setText(message);

            PopupWindow window = new PopupWindow(view,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    true);

            // Dismissing through the button also triggers restoreWindowAlpha, through the dismiss
            // listener set below.
            confirmText.setOnClickListener(v ->dismissWindow(window, v));

            // Outside touches dismiss the popup; a non-null background drawable is set along with
            // this.
            window.setOutsideTouchable(true);
            window.setBackgroundDrawable(new BitmapDrawable());

            // The no-argument Handler binds to the calling thread's Looper, so showMessage must
            // run on a thread that has one, normally the main thread.
            Handler mhandler = new Handler();
            mhandler.postDelayed(() -> {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                showWindow(window,view);
            }, 1000);

            // The dim to 0.7 applies at once, during the one-second wait before the popup appears.
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.alpha = 0.7f;
            activity.getWindow().setAttributes(lp);

            window.setOnDismissListener(this::restoreWindowAlpha);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
