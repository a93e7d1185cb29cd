package xzd.xiaozhida.com.View.zxing;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import xzd.xiaozhida.com.Activity.EducationManage.OpenClass.OpenClassDetailsAct;
import xzd.xiaozhida.com.Activity.SchoolManage.MeetingManagement.MeetingSignQRCodeAct;
import xzd.xiaozhida.com.Activity.SchoolManage.MeetingManagement.MeetingToSeeAct;
import xzd.xiaozhida.com.Activity.StudentManage.AccountManagement.StudentAccountDetailAct;
import xzd.xiaozhida.com.Activity.StudentManage.AccountManagement.StudentListAct;
import xzd.xiaozhida.com.Activity.WebViewAct;
import xzd.xiaozhida.com.AppTestBase;
import xzd.xiaozhida.com.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The QR scanner: pictures chosen from the album are decoded for real, and each opening screen gets its own outcome. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureActivityTest extends AppTestBase {

    @Before
    public void grantCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        atMidday(); // meeting 3's sign-in runs from 00:00 to 23:59 of the seed's day
        stopServer();
        startServer();
    }

    /** All text the view shows. */
    private static String text(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    private static String lastDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : text(dialog.getWindow().getDecorView());
    }

    /** A photo of the code on a white page, where the album hands it over. */
    private static Uri photo(Bitmap code) throws Exception {
        Bitmap page = Bitmap.createBitmap(code.getWidth() + 80, code.getHeight() + 80, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(code, 40, 40, null);
        File file = File.createTempFile("album", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            page.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** The album button, and the picture the user picks there. */
    private static void pick(CaptureActivity scanner, Uri picture) {
        scanner.findViewById(R.id.albumLayout).performClick();
        Intent album = shadowOf(scanner).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        shadowOf(scanner).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picture));
    }

    /** The code that a meeting recorder's sign-in screen shows for today's meeting 3, photographed. */
    private Uri recordersCode() throws Exception {
        login("zhangwei", "Teach2024");
        MeetingToSeeAct meeting = launch(MeetingToSeeAct.class, new Intent().putExtra("act", "1").putExtra("meeting_list_id", "3"));
        await(() -> text(meeting.getWindow().getDecorView()).contains("安全工作例会"));
        meeting.findViewById(R.id.btn_qr_code_sign).performClick();
        ImageView code = next(meeting, MeetingSignQRCodeAct.class).findViewById(R.id.qr_code);
        await(() -> code.getDrawable() != null);
        Uri photo = photo(((BitmapDrawable) code.getDrawable()).getBitmap());
        drainStarted();
        return photo;
    }

    /** Forgets the screens that earlier steps started. */
    private static void drainStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // not the ones under test
        }
    }

    /** Job 24: the main screen's scan button; a meeting's sign-in code picked from the album signs the participant in. */
    @Test
    @Config(qualifiers = PHONE)
    public void homeScanOfAMeetingCodeFromTheAlbumSignsIn() throws Exception {
        Uri code = recordersCode();
        Activity main = login("liming", "123456");
        main.findViewById(R.id.header_scan).performClick();
        CaptureActivity scanner = next(main, CaptureActivity.class);
        // The scan frame is drawn over the camera's picture, and 相册 stands in the row at its foot.
        View preview = scanner.findViewById(R.id.surfaceView), finder = scanner.findViewById(R.id.viewFinderView), album = scanner.findViewById(R.id.albumLayout);
        assertOnScreen(preview);
        assertOnScreen(finder);
        assertOnScreen(album);
        int[] at = new int[2], of = new int[2], foot = new int[2];
        preview.getLocationOnScreen(at);
        finder.getLocationOnScreen(of);
        album.getLocationOnScreen(foot);
        assertTrue(at[1] == of[1] && preview.getHeight() == finder.getHeight());
        assertEquals(at[1] + preview.getHeight(), foot[1] + album.getHeight());
        pick(scanner, code);
        await(() -> lastDialog().contains("成功"));
    }

    /** Job 43: the meeting's own scan signs in with the meeting's current code only, not with an old or hand-made one. */
    @Test
    public void meetingScreenScanSignsInWithTheMeetingsCode() throws Exception {
        Uri code = recordersCode();
        login("chenjing", "Chen2024");
        MeetingToSeeAct meeting = launch(MeetingToSeeAct.class, new Intent().putExtra("act", "1").putExtra("meeting_list_id", "3"));
        await(() -> text(meeting.getWindow().getDecorView()).contains("安全工作例会"));
        meeting.findViewById(R.id.btn_scene_sign).performClick();
        CaptureActivity scanner = next(meeting, CaptureActivity.class);
        scanner.handleDecode(new Result("A2024001", null, null, BarcodeFormat.QR_CODE));
        assertTrue(lastDialog().contains("无效的二维码!"));
        long anHourAgo = System.currentTimeMillis() / 1000 - 3600;
        scanner.handleDecode(new Result("mb=20001&json={\"meeting_list_id\":\"3\",\"time\":\"" + anHourAgo + "\"}&flag=meeting_sign", null, null, BarcodeFormat.QR_CODE));
        await(() -> lastDialog().contains("无效的签到码"));
        scanner.handleDecode(new Result("flag=meeting_sign", null, null, BarcodeFormat.QR_CODE));
        assertTrue(lastDialog().contains("无效的二维码!"));
        pick(scanner, code);
        await(() -> lastDialog().contains("成功"));
    }

    /** Job 42: a tool scan hands the number read from a student's card back to the screen that opened it. */
    @Test
    public void toolScanReturnsTheCardsNumberToItsOpener() throws Exception {
        login("zhangwei", "Teach2024");
        drainStarted();
        StudentListAct list = launch(StudentListAct.class, new Intent(StudentListAct.class.getName()));
        list.findViewById(R.id.iv_scan).performClick();
        Intent scan = shadowOf(list).getNextStartedActivity();
        CaptureActivity scanner = launch(CaptureActivity.class, scan);
        // "QR9002@s@1001@9002" in version A3: each byte XOR "xiaozhidaA3" in turn, as hex ('Q' 0x51 ^ 'x' 0x78 = 0x29).
        String card = "A3293b585f4a5a2917217003485821564a585b";
        pick(scanner, photo(Robolectric.buildActivity(MeetingSignQRCodeAct.class).get().encodeQrCode(card)));
        assertTrue(scanner.isFinishing());
        assertEquals("QR9002", shadowOf(scanner).getResultIntent().getStringExtra("RESULT"));
        shadowOf(list).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        StudentAccountDetailAct detail = next(list, StudentAccountDetailAct.class);
        await(() -> text(detail.getWindow().getDecorView()).contains("A2024002"));
    }

    private static CaptureActivity scanner(String name) {
        return launch(CaptureActivity.class, new Intent().putExtra("name", name));
    }

    /** The number each kind of code gives the screens that take a scan as input (result 307). */
    private static String numberFor(String name, String contents) {
        CaptureActivity scanner = scanner(name);
        scanner.handleDecode(new Result(contents, null, null, BarcodeFormat.QR_CODE));
        assertEquals(307, shadowOf(scanner).getResultCode());
        return shadowOf(scanner).getResultIntent().getStringExtra("RESULT");
    }

    @Test
    public void codesGiveTheSchoolNumber() throws Exception {
        login("zhangwei", "Teach2024");
        // "QR9001@s@1001@9001" in version B1 (key "xiaozhidaB1").
        assertEquals("QR9001", numberFor("德育考核", "B1293b585f4a592917217301485821564a5858"));
        assertEquals("15A60010", numberFor("学生考务", "A5 not readable"));
        assertEquals("20240101234", numberFor("扫码", "A1abcdefgh20240101234xy"));
        assertEquals("other", numberFor("扫码", "A12024001"));
        assertEquals("S2024", numberFor("公开课", "S2024-07.png"));
        assertEquals("other", numberFor("班级德育考核", "hello"));
        assertEquals(View.VISIBLE, scanner("班级德育考核").findViewById(R.id.faceRecogLayout).getVisibility());
        assertEquals(View.GONE, scanner("扫码").findViewById(R.id.faceRecogLayout).getVisibility());
    }

    /** The home scan opens an open class of the user's own school natively, another school's on the web, and shows any other text. */
    @Test
    public void homeScanRoutesOpenClassCodes() {
        login("zhangwei", "Teach2024");
        drainStarted();
        CaptureActivity home = scanner("扫一扫");
        home.handleDecode(new Result("http://m.example/oc?flag=openClass&code=42&school_id=1001", null, null, BarcodeFormat.QR_CODE));
        Intent own = shadowOf(home).getNextStartedActivity();
        assertEquals(OpenClassDetailsAct.class.getName(), own.getComponent().getClassName());
        assertEquals("42", own.getStringExtra("codes"));
        home.handleDecode(new Result("http://m.example/oc?flag=openClass&code=7&school_id=2002", null, null, BarcodeFormat.QR_CODE));
        Intent other = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewAct.class.getName(), other.getComponent().getClassName());
        assertEquals("3", other.getStringExtra("urltype"));
        home.handleDecode(new Result("http://m.example/oc?flag=openClass&school_id=1001&code=42", null, null, BarcodeFormat.QR_CODE));
        assertEquals("42", shadowOf(home).getNextStartedActivity().getStringExtra("codes"));
        home.handleDecode(new Result("just text", null, null, BarcodeFormat.QR_CODE));
        assertTrue(lastDialog().contains("just text"));
    }
}
