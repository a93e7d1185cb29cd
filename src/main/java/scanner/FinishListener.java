/*
 * Ends the scanner activity from both dialog callbacks, so pressing any button or cancelling the
 * dialog leaves no path that keeps the activity open.
 */
package scanner;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Closes the scanner when its error dialog is confirmed or cancelled.
 */
public final class FinishListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

    private final Activity activity;

    public FinishListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        activity.finish();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The which argument is ignored, so every button finishes the activity.
        activity.finish();
    }
}
