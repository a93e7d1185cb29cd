package xzd.xiaozhida.com.Face;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import face.FaceStatistics;
import facecapture.FaceBaseActivity;
import xzd.xiaozhida.com.Activity.StudentManage.AccountManagement.StudentAccountDetailAct;
import xzd.xiaozhida.com.AppTestBase;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.zxing.CaptureActivity;
import xzd.xiaozhida.com.bean.Student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The face screens against the face SDK's stand-in, whose licence check always refuses: frames
 * are never checked, so each one only hints, and the capture ends with its timeout.
 */
public class FaceCaptureTest extends AppTestBase {

    @Before
    public void grantCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // not the screens under test
        }
    }

    private static String text(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** One camera frame, then the capture's whole time: the screen hints, ends in the timeout dialog, which is confirmed. */
    private static void frameThenTimeout(FaceBaseActivity face) {
        Camera camera = ReflectionHelpers.getField(face, "camera");
        shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        assertTrue(text(face.getWindow().getDecorView()).contains("请把脸移入取景框内"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FaceStatistics.maxDurationMs + 1));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("采集超时", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    /** Job 44: the 德育 scanner's face button opens face identification, which ends without a student. */
    @Test
    public void faceIdentificationEndsAtTheLicenceRefusal() {
        login("zhangwei", "Teach2024");
        CaptureActivity scanner = launch(CaptureActivity.class, new Intent().putExtra("name", "德育考核"));
        scanner.findViewById(R.id.faceRecogLayout).performClick();
        FaceRecognitionAct face = next(scanner, FaceRecognitionAct.class);
        frameThenTimeout(face);
        assertTrue(face.isFinishing());
    }

    /** Job 45: the account screen's face button opens the capture, which hands no photo back. */
    @Test
    public void facePhotoCaptureHandsNothingBackWithoutALicence() {
        login("zhangwei", "Teach2024");
        Student student = new Student();
        student.setUser_id("40002");
        student.setStudent_id("9002");
        student.setSchool_no("A2024002");
        student.setIs_lock("1");
        student.setTwo_dimensional_code("QR9002");
        StudentAccountDetailAct account = launch(StudentAccountDetailAct.class, new Intent().putExtra("student", student));
        account.findViewById(R.id.cameraLayout).performClick();
        FaceDetectExpActivity face = next(account, FaceDetectExpActivity.class);
        frameThenTimeout(face);
        assertFalse(face.isFinishing());
        assertEquals(null, shadowOf(face).getResultIntent());
    }

    /** The system's answer to the face demo's camera request, as the activity receives it. */
    private static void answerCamera(MainActivity demo, int result) {
        shadowOf(demo).internalCallDispatchActivityResult("@android:requestPermissions:", 99, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }

    /** The face demo asks again for a camera the user refused, but not for one refused for good. */
    @Test
    public void faceDemoStopsAskingForACameraRefusedForGood() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        MainActivity demo = launch(MainActivity.class, new Intent());
        ShadowActivity.PermissionsRequest asked = shadowOf(demo).getLastRequestedPermission();
        assertEquals(99, asked.requestCode);
        shadowOf(demo.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        answerCamera(demo, PackageManager.PERMISSION_DENIED);
        ShadowActivity.PermissionsRequest again = shadowOf(demo).getLastRequestedPermission();
        assertNotSame(asked, again);
        shadowOf(demo.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        answerCamera(demo, PackageManager.PERMISSION_DENIED);
        assertSame(again, shadowOf(demo).getLastRequestedPermission());
    }
}
