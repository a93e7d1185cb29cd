/*
 * Runs the face capture provided by the base activity and shows a result dialog when capture ends.
 * A successful capture reads "采集成功". On confirm it closes the screen, and when it was launched
 * with flag "student_add_face" it first returns the captured image map to the caller. Detection,
 * liveness and general timeouts read "采集超时", and confirming them only closes the dialog so the
 * screen stays open. Any other result shows nothing.
 */
package xzd.xiaozhida.com.Face;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import face.FaceResult;

import facecapture.FaceBaseActivity;

import java.util.HashMap;

import android.app.AlertDialog;

import xzd.xiaozhida.com.Activity.StudentManage.AccountManagement.StudentAccountDetailAct;

public class FaceDetectExpActivity extends FaceBaseActivity {

    private AlertDialog dialog;
    /**
     * Read from the launching intent's "flag" extra in onCreate and may be null, which is why it
     * is compared with the literal on the left.
     */
    String flag;

    private void onConfirm(String msg, HashMap<String, String> map, DialogInterface dialog, int which) {
        if (msg.equals("采集成功")) {
            if ("student_add_face".equals(flag)) {
                Intent intent = new Intent(FaceDetectExpActivity.this, StudentAccountDetailAct.class);
                intent.putExtra("image", map);
                // The caller receives the capture map under the "image" extra with result code
                // RESULT_FIRST_USER.
                setResult(FaceDetectExpActivity.RESULT_FIRST_USER, intent);
            }
            this.dialog.dismiss();
            //结束当前页面
            this.finish();
            return;
        }
        this.dialog.dismiss();
    }

    private void showResultDialog(String msg, HashMap<String, String> map) {
        // The dialog is built once and reused, so the message and button set here only serve the
        // first call.
        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("人脸图像采集").setMessage(msg)
                    .setPositiveButton("确认", (dialog, which) -> onConfirm(msg, map, dialog, which));
            dialog = builder.create();
            dialog.setCancelable(true);
        }
        dialog.setMessage(msg);
        // Rebinding the positive button replaces the listener built above, so onConfirm sees this
        // call's msg and map rather than the ones captured when the dialog was first created.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确认", (dialog, which) -> onConfirm(msg, map, dialog, which));
        dialog.dismiss();
        dialog.show();
    }

    @Override
    public void onCaptureCompleted(FaceResult result, String msg, HashMap<String, String> map) {
        super.onCaptureCompleted(result, msg, map);
        String dialogMsg;
        // Success needs both OK and the inherited captureCompleted flag; errors other than the
        // three timeouts return without any dialog.
        if (result == FaceResult.OK && captureCompleted) {
            dialogMsg = "采集成功";
        } else if (result == FaceResult.Error_DetectTimeout
                || result == FaceResult.Error_LivenessTimeout
                || result == FaceResult.Error_Timeout) {
            dialogMsg = "采集超时";
        } else {
            return;
        }
        showResultDialog(dialogMsg, map);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flag = getIntent().getStringExtra("flag");
    }
}
