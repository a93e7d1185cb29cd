/*
 * Runs a meeting's QR-code sign-in screen, showing a sequence of QR codes only while the server's
 * current time is inside the meeting's sign-in window. onCreate turns the passed meeting into a
 * string map and calls checkSignStatus, which compares the server time with that window and posts
 * the result to messageHandler. If sign-in is open, loadQrStrings fetches a list of strings into
 * qrStrings and posts a message that starts one Timer. Every 29 seconds the timer's ticks make
 * showNextQrCode draw the next string as a QR bitmap, and the list is fetched again after its last
 * entry. Network and timer results all reach the views as messages to messageHandler.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.MeetingManagement;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;

import app.util.ApiRequests;
import app.util.JsonUtil;

import com.google.zxing.common.BitMatrix;

import model.MeetingInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;

public class MeetingSignQRCodeAct extends BaseActivity {
    TextView timeText;
    TextView hintText;
    ImageView qrCodeView;

    /**
     * Map form of the passed MeetingInfo; this screen reads beginTime, sign_beginTime,
     * sign_endTime and meeting_list_id from it.
     */
    HashMap<String, String> meetingData;

    // single timer that cycles the QR codes, kept across reloads of the list
    Timer refreshTimer;

    /**
     * Created on the thread that builds the activity, so view updates queued from network
     * callbacks and the timer thread run on that thread's looper. Codes: 2 carries the sign-in
     * status, 3 means a QR list has loaded, 1 is a timer tick.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        @SuppressLint("SetTextI18n")
        @TargetApi(Build.VERSION_CODES.KITKAT)
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case 2:
                    // obj holds the status set in checkSignStatus: 0 before the window, 1 after
                    // it, 2 inside it.
                    if((int)msg.obj == 0) { //未开始
                        timeText.setVisibility(View.GONE);
                        hintText.setVisibility(View.GONE);
                        qrCodeView.setBackgroundResource(R.drawable.meeting_qr_not_started);
                    }
                    else if((int)msg.obj == 1) { //已结束
                        timeText.setVisibility(View.GONE);
                        hintText.setVisibility(View.GONE);
                        qrCodeView.setBackgroundResource(R.drawable.meeting_qr_ended);
                    }
                    else if((int)msg.obj == 2) { //进行中
                        // The QR list is requested only while sign-in is open; the other two
                        // states just show a fixed image.
                        loadQrStrings();
                    }
                    break;

                case 3:
                    // Drops the last three characters of each sign time, so "08:30:00" and
                    // "09:00:00" appear as "08:30-09:00". This text is written again after each
                    // list reload.
                    timeText.setText(meetingData.get("sign_beginTime").substring(0, meetingData.get("sign_beginTime").length() - 3) + "-" + meetingData.get("sign_endTime").substring(0, meetingData.get("sign_endTime").length() - 3));
                    // The null check keeps a single timer running when later list reloads post
                    // this message again.
                    if (refreshTimer == null) {
                        refreshTimer = new Timer();
                        QrRefreshTask task = new QrRefreshTask();
                        // The first tick comes 1 ms after scheduling, so a code appears at once;
                        // each later tick comes 29000 ms after the one before.
                        refreshTimer.scheduleAtFixedRate(task, 1, 29000);
                    }
                    break;

                case 1:
                    // This needs qrStrings to hold at least one entry.
                    showNextQrCode();
                    break;
            }
        }
    };

    private void checkSignStatus()
    {
        JSONObject cmd = ApiRequests.buildCmdRequest("get_serverTime");
        JSONObject cond = new JSONObject();
        // The signature is built from the same command-plus-condition body that is sent as the
        // request text.
        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmd, cond));
        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(cmd, cond).toString(), ApiRequests.currentDateTime(), sign);
        call.enqueue(new Callback<String>()
        {
            @Override
            @TargetApi(Build.VERSION_CODES.KITKAT)
            public void onResponse(Call<String> call, Response<String> response)
            {
                String res = response.body();
                try
                {
                    JSONObject jsonObj = new JSONObject(res);
                    long serverTime = JsonUtil.optLong(jsonObj, "results");
                    // Builds "yyyy-MM-dd HH:mm" from the first 11 characters of beginTime (date
                    // plus space) and the sign time without seconds. The millisecond result is
                    // divided by 1000 before it is compared with the server's results value.
                    long beginTime = parseDateTime(meetingData.get("beginTime").substring(0, 11) + meetingData.get("sign_beginTime").substring(0, meetingData.get("sign_beginTime").length() - 3)) / 1000;
                    long endTime = parseDateTime(meetingData.get("beginTime").substring(0, 11) + meetingData.get("sign_endTime").substring(0, meetingData.get("sign_endTime").length() - 3)) / 1000;

                    Message msg = new Message();
                    msg.what = 2;
                    // A server time exactly equal to the start or the end counts as in progress.
                    if(serverTime < beginTime) { //未开始
                        msg.obj = 0;
                    }
                    else if(serverTime > endTime) { //已结束
                        msg.obj = 1;
                    }
                    else { //进行中
                        msg.obj = 2;
                    }
                    // Sent only if the response parses; on any exception or network failure the
                    // screen keeps its layout defaults.
                    messageHandler.sendMessage(msg);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t)
            {
                t.printStackTrace();
            }
        });
    }

    private void loadQrStrings()
    {
        JSONObject cmd = ApiRequests.buildCmdRequest("create_scan_qrcode");
        JSONObject cond = ApiRequests.buildJsonPairs("meeting_list_id", meetingData.get("meeting_list_id"),"user_id", application.getUserInfo().getUserId());
        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmd, cond));
        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(cmd, cond).toString(), ApiRequests.currentDateTime(), sign);
        call.enqueue(new Callback<String>()
        {
            @Override
            public void onResponse(Call<String> call, Response<String> response)
            {
                String res = response.body();
                try
                {
                    JSONObject jsonObj = new JSONObject(res);
                    JSONArray strArray = JsonUtil.optJSONArray(jsonObj, "strs");

                    // The old list is replaced, not appended to, so a reload swaps in a new set of
                    // strings.
                    qrStrings.clear();
                    for(int i = 0; i < strArray.length(); i++)
                        qrStrings.add(strArray.getString(i));

                    Message msg = new Message();
                    // Posted even when the array is empty, which still starts the timer.
                    msg.what = 3;
                    messageHandler.sendMessage(msg);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t)
            {

            }
        });
    }

    /**
     * Runs on the Timer's own thread, so it only posts code 1 and leaves the drawing to
     * messageHandler.
     */
    private class QrRefreshTask extends TimerTask {
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = 1;
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * If the text does not parse, the exception is printed and the current device time is returned
     * instead.
     */
    public static long parseDateTime(String dateTimeString) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = new Date();
        try {
            date = dateFormat.parse(dateTimeString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date.getTime();
    }

    /**
     * qrIndex is the position of the next string to draw. It wraps to 0 after the last one.
     */
    int qrIndex = 0;
    List<String> qrStrings = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meeting_sign_qrcode_act);

        Bundle bundle = getIntent().getExtras();
        // Expects a MeetingInfo under the "meeting" extra; the rest of the screen depends on the
        // map built from it.
        MeetingInfo meeting = (MeetingInfo) bundle.get("meeting");
        meetingData = meeting.toMap();

        setTitleText("二维码签到");

        timeText = (TextView)findViewById(R.id.time_text);
        hintText = (TextView)findViewById(R.id.hint_text);
        qrCodeView = (ImageView)findViewById(R.id.qr_code);

        // Everything else on this screen follows from this one server-time request.
        checkSignStatus();
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled before queued messages are removed, so no new tick can be posted
        // after the clear.
        if (refreshTimer != null)
            refreshTimer.cancel();
        messageHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public Bitmap encodeQrCode(String contents)
            throws WriterException {
        BitMatrix bitMatrix = new MultiFormatWriter().encode(contents,
                BarcodeFormat.QR_CODE, 300, 300);
        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();
        // Pixels left at 0 are fully transparent in ARGB_8888. Only set modules become opaque
        // black, so the view's background shows between them.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (bitMatrix.get(x, y))
                    pixels[y * width + x] = 0xff000000;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    public void showNextQrCode()
    {
        // Draws the string at qrIndex before moving the index on, so a failed encode still
        // advances to the next string.
        String str = qrStrings.get(qrIndex);
        try
        {
            Bitmap bmp = encodeQrCode(str);
            qrCodeView.setImageBitmap(bmp);
        }
        catch (WriterException e)
        {
            e.printStackTrace();
        }

        // With three strings the ticks draw indexes 0, 1 and 2. After drawing 2 the index resets
        // to 0 and a fresh list is requested.
        if(qrIndex != qrStrings.size() - 1)
            qrIndex++;
        else {
            qrIndex = 0;

            // Until that reload finishes, the next tick draws index 0 of the current list.
            loadQrStrings();
        }
    }
}
