/*
 * Edits one existing student leave record. onCreate reads a serialized Leave from the intent,
 * pre-fills the form from it, and starts two background requests: one for the school's auto-cancel
 * status and one for the list of attendance states. Network callbacks that must touch views do not
 * update them directly; they post Messages to messageHandler, which opens the pickers, shows
 * errors and refreshes adapters. The semester date range and the list of class periods are fetched
 * only on the first tap that needs them, then kept in fields and reused. On submit the form is
 * checked in one of two modes, by period or by date and time, and the record, its attendance state
 * and all listed pictures go out in one multipart call. A code of "0" in the reply sends a local
 * LEAVE_REFRESH broadcast.
 */
package xzd.xiaozhida.com.Activity.StudentManage.AskLeaveManagement;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.util.ApiRequests;
import app.util.JsonUtil;

import app.adapter.LeaveFileAdapter;
import app.adapter.StateAdapter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import app.image.ImageLoader;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.dialog.BottomMenuPopup;
import app.dialog.CallSmsDialog;
import app.dialog.PermissionSettingsDialog;
import app.dialog.LoadingDialog;
import app.dialog.PeriodPickerDialog;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.Utils.PermissionUtils;
import xzd.xiaozhida.com.Utils.File.PhotoItem;
import xzd.xiaozhida.com.Utils.SelectImage.SelectPhotoAct;
import xzd.xiaozhida.com.View.DateTimePickerDialog;
import xzd.xiaozhida.com.View.MyGridView;
import xzd.xiaozhida.com.View.MyImageView;
import xzd.xiaozhida.com.View.MyListView;
import xzd.xiaozhida.com.bean.BJDDJieciBean;
import xzd.xiaozhida.com.bean.Leave;
import xzd.xiaozhida.com.bean.State;

/**
 * Every clickable view in initViews registers this activity as its listener, so every tap arrives
 * in onClick, which switches on the view id.
 */
public class ModifyAct extends BaseActivity implements View.OnClickListener {
    EditText remarkEdit;
    ImageView addPhotoButton;
    MyListView picListView;
    CheckBox autoCancelCheck;
    TextView submitButton;
    TextView cancelButton;
    LoadingDialog loadingDialog;
    Leave leave;
    MyImageView studentAvatar;
    TextView studentNameText, mobileText;
    MyGridView stateGridView;
    StateAdapter stateAdapter;
    /**
     * The same list object is handed to StateAdapter, so any change here must be followed by
     * notifyDataSetChanged on the main thread. loadAttendanceStates fills it. selectState keeps at
     * most one entry selected, and submitLeave sends the code of that entry.
     */
    List<State> attendanceStates = new ArrayList<>();
    TextView sectionDateText, startPeriodText, endDateText,endPeriodText,dateTabButton;
    LinearLayout sectionLayout,dateLayout;
    TextView sectionTabButton,leaveStartDateText,leaveStartTimeText,leaveEndDateText,leaveEndTimeText;

    //定义正在操作的tab,0:按节次,1:按时间
    int mode=0;
    public static final int LOAD_SEMESTER_TIME=0;               //加载当前学期的时间
    public static final int LOAD_FAILED=1;                      //加载失败
    public static final int LOAD_ATTENDANCE_STATES=2;           //加载考勤状态
    public static final int SEMESTER_TIME_DIALOG=3;             //节次选择弹窗
    public static final int DELETE_CLICK=5;                    //删除图片
    /**
     * Holds both the picture paths copied from the existing leave and the local files made from
     * the camera or the gallery. Each entry is uploaded from its path in submitLeave. The adapter
     * removes entries by posting DELETE_CLICK.
     */
    List<PhotoItem> picFiles = new ArrayList<>();
    LeaveFileAdapter picAdapter;
    /**
     * openCamera sets these two fields before it launches the capture. onActivityResult reads them
     * when request 0 comes back, so they must still hold that same photo when the result arrives.
     */
    File photoFile;
    Uri photoUri;
    SimpleDateFormat dateFormat;
    Date today;                                     //当前日期,Date类型
    String startDate = "", endDate;           //当前日期,String类型
    String leaveStartDate="",leaveEndDate="";
    String nowText;                                 //当前时间
    /**
     * Starts at "0" and changes only inside the loadAutoCancelState callbacks. Until one of those
     * callbacks runs, the checkbox listener treats the status as still loading.
     */
    String autoCancelState="0";                     //自动销假是否开通,0:未知,1:获取失败,2:未开通,3:已开通
    /**
     * Both fields stay empty until loadSemesterDates succeeds. Each date tap in onClick checks
     * them for emptiness to decide between fetching and opening the picker straight away.
     */
    String semesterStart="",semesterEnd="";         //当前学期开始,结束日期
    /**
     * Filled by loadSectionPeriods and kept for the rest of the activity. An empty list makes the
     * next period tap fetch again. The submit step looks up the chosen period names in this list.
     */
    List<BJDDJieciBean> periods2=new ArrayList<>();     //学校统一时间
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The TextView that was tapped travels in msg.obj. This lets one picker case serve
                // the four date views, whether the semester range was already cached or has just
                // been fetched.
                case LOAD_SEMESTER_TIME:
                    TextView button0=(TextView) msg.obj;
                    //如果当前学期开始时间,或结束时间为空
                    if(TextUtils.isEmpty(semesterStart)||TextUtils.isEmpty(semesterEnd)){
                        Toast.makeText(ModifyAct.this,"获取当前学年学期时间失败!",Toast.LENGTH_LONG).show();
                    }else{
                        // The picked text is expected in "yyyy-MM-dd HH:mm" form. The view shows
                        // it as "MM月dd日" through formatDateText, while the matching field keeps
                        // only the first ten characters, the date. Each semester bound loses its
                        // last three characters before being passed as a picker limit.
                        DateTimePickerDialog dateTimePicKDialog = new DateTimePickerDialog(ModifyAct.this, (text)->{
                            button0.setText(formatDateText(text));
                            //如果是开始日期
                            if(button0==sectionDateText){
                                startDate=text.substring(0,10);
                            }else if(button0==endDateText){
                                endDate=text.substring(0,10);
                            }else if(button0==leaveStartDateText){
                                leaveStartDate=text.substring(0,10);
                            }else if(button0==leaveEndDateText){
                                leaveEndDate=text.substring(0,10);
                            }
                        },semesterStart.substring(0,semesterStart.length()-3),semesterEnd.substring(0,semesterEnd.length()-3));
                        // The picker opens at nowText, the current time in the same "yyyy-MM-dd
                        // HH:mm" pattern.
                        dateTimePicKDialog.setShowTime(false);
                        dateTimePicKDialog.setLoop(true);
                        dateTimePicKDialog.show(nowText);
                    }
                    break;
                // Shared by every loader and by the submit path. It dismisses the loading dialog
                // only when that dialog is showing, so this also works when no submit is in
                // progress.
                case LOAD_FAILED:
                    String error=(String)msg.obj;
                    Toast.makeText(ModifyAct.this, error,Toast.LENGTH_LONG).show();
                    if (loadingDialog.isShowing())loadingDialog.dismiss();
                    break;
                // The list was already filled in the callback, so this case only needs to redraw
                // the grid.
                case LOAD_ATTENDANCE_STATES:
                    stateAdapter.notifyDataSetChanged();
                    break;
                case SEMESTER_TIME_DIALOG:
                    // The chosen name is stored only as the view's text. At submit time it is
                    // matched against the names in periods2 to recover the period's code and
                    // times.
                    TextView button3=(TextView) msg.obj;
                    PeriodPickerDialog periodPickerDialog=new PeriodPickerDialog(ModifyAct.this,periods2);
                    periodPickerDialog.show();
                    periodPickerDialog.setOnDateSelected((name)->{
                        button3.setText(name);
                    });
                    break;
                case DELETE_CLICK:
                    // The adapter posts the list position, and remove(int) shifts every later
                    // picture down by one. The position must therefore still be valid when the
                    // message is handled.
                    int position=(int)msg.obj;
                    picFiles.remove(position);
                    picAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * 按规定尺寸压缩图片
     * @param srcPath
     * @return
     */
    public static Bitmap  decodeScaledBitmap(String srcPath) throws IOException {
        //目标最大高度和宽度
        float hh = 800f;
        // Keeps the picture within about 480 px on its long side when landscape, or 800 px when
        // portrait, using whole-number sampling. The result then goes through compressBitmap.
        float ww = 480f;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // 只读边,不读内容
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this first decode only fills outWidth and outHeight and
        // allocates no pixels. The flag is cleared again so the second decode loads the pixels.
        BitmapFactory.decodeFile(srcPath, options);
        options.inJustDecodeBounds = false;

        int w = options.outWidth;
        int h = options.outHeight;

        // For a 4000×3000 landscape photo, 4000/480 is 8.33, which truncates to 8. For a 1080×1920
        // portrait photo, 1920/800 is 2.4, which gives 2. A square image or a small one matches
        // neither branch and keeps 1.
        int  inSampleSize = 1;
        if (w > h && w > ww) {
                inSampleSize = (int) (w/ww);
        } else if (w < h && h > hh) {
            inSampleSize = (int) (h/hh);
        }
        if (inSampleSize <= 0)
                inSampleSize = 1;
        options.inSampleSize = inSampleSize;

        // 重新读入图片，读到内存中
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        // A file that is missing or cannot be decoded gives null here. It becomes an IOException,
        // which both callers in onActivityResult catch.
        if (bitmap == null) {
            throw new IOException("无法解码图片: " + srcPath);
        }
        return compressBitmap(bitmap);
    }

    /**
     * Asks the server whether the school has auto-cancel enabled and records the answer in
     * autoCancelState. The callbacks only write this String and touch no views, which is why no
     * Message is posted. The result is read later by the autoCancelCheck listener.
     */
    public void loadAutoCancelState(){
        JSONObject baseJson= ApiRequests.buildCmdRequest("check_schol_auto_cancle");
        JSONObject paraJson= ApiRequests.buildJsonPairs();
        // The signature is computed over the combined command and parameters. The same combination
        // is built again as the request body and sent with the current time.
        String sign= ApiRequests.buildSignedBody(ApiRequests.addCondition(baseJson,paraJson));
        Call<String> call= ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(baseJson,paraJson).toString(), ApiRequests.currentDateTime(),sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try{
                    String resultData = response.body();
                    JSONObject result = new JSONObject(resultData);

                    String code=JsonUtil.optString(result,"code");
                    // Code "0" with a non-zero rows_affected means enabled ("3"), and code "0"
                    // with zero means not enabled ("2"). Any other code, a parse error or a
                    // transport failure all map to "1".
                    if(code.equals("0")){
                        //获取值成功,判断是否已经开通
                        String rows_Affected= JsonUtil.optString(result,"rows_affected");
                        if(!rows_Affected.equals("0")){
                            //已开通
                            autoCancelState="3";
                        }else{
                            //未开通
                            autoCancelState="2";
                        }
                    }else{
                        //获取值失败
                        autoCancelState="1";
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    autoCancelState="1";
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                autoCancelState="1";
            }
        });
    }

    //加载考勤状态
    public void loadAttendanceStates(){
        // Fetches the list of attendance states and appends each one to attendanceStates. It then
        // posts LOAD_ATTENDANCE_STATES so the grid redraws. Entries are never cleared first, so
        // the list is filled by the single call in onCreate.
        JSONObject baseJson= ApiRequests.buildCmdRequest("get_stu_attendance_state");
        JSONObject paraJson= ApiRequests.buildJsonPairs();
        String sign= ApiRequests.buildSignedBody(ApiRequests.addCondition(baseJson,paraJson));
        Call<String> call= ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(baseJson,paraJson).toString(), ApiRequests.currentDateTime(),sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Message message;
                try{
                    String resultData = response.body();
                    JSONObject result = new JSONObject(resultData);

                    String code=JsonUtil.optString(result,"code");
                    if(code.equals("0")){
                        JSONArray results=JsonUtil.optJSONArray(result,"results");
                        for(int i = 0; i < results.length(); i++) {
                            JSONObject jb = results.getJSONObject(i);
                            // An entry starts selected when its display name equals the leave's
                            // current attendance_state. If no name matches, nothing is selected
                            // and submitLeave sends no attend_state_code.
                            State news=new State();
                            news.setAttendance_state(JsonUtil.optString(jb,"attendance_state"));
                            news.setAttendance_state_code(JsonUtil.optString(jb,"attendance_state_code"));
                            //如果该状态与请假记录上的请假状态一致
                            if(JsonUtil.optString(jb,"attendance_state").equals(leave.getAttendance_state()))
                                news.setSelect(true);
                            else
                                news.setSelect(false);
                            // The list is changed on the callback's thread. The adapter is told
                            // only later, when the handler processes the message.
                            attendanceStates.add(news);
                        }
                        message=new Message();
                        message.what= LOAD_ATTENDANCE_STATES;
                        messageHandler.sendMessage(message);
                    }else{
                        message = new Message();
                        message.what= LOAD_FAILED;
                        // The server's msg text is shown as a toast through LOAD_FAILED.
                        message.obj=JsonUtil.optString(result,"msg");
                        messageHandler.sendMessage(message);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    message = new Message();
                    message.what = LOAD_FAILED;
                    message.obj = e.getMessage();
                    messageHandler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message message = new Message();
                message.what= LOAD_FAILED;
                message.obj = t.getMessage();
                messageHandler.sendMessage(message);
            }
        });
    }

    //查询当前学期日期区间
    public void loadSemesterDates(TextView button){
        // Fetches the current semester's start and end times and then posts LOAD_SEMESTER_TIME
        // with the tapped view. The date picker opens for that view as soon as the range arrives.
        JSONObject baseJson= ApiRequests.buildCmdRequest("get_cur_school_term_date");
        JSONObject paraJson= ApiRequests.buildJsonPairs();
        String sign= ApiRequests.buildSignedBody(ApiRequests.addCondition(baseJson,paraJson));
        Call<String> call= ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(baseJson,paraJson).toString(), ApiRequests.currentDateTime(),sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Message message;
                try{
                    String resultData = response.body();
                    JSONObject result = new JSONObject(resultData);

                    String code=JsonUtil.optString(result,"code");
                    if(code.equals("0")){
                        JSONArray results=JsonUtil.optJSONArray(result,"results");
                        for(int i = 0; i < results.length(); i++) {
                            JSONObject jb = results.getJSONObject(i);
                            //获取当前学期开始结束时间
                            semesterStart=JsonUtil.optString(jb,"start_time");
                            semesterEnd=JsonUtil.optString(jb,"end_time");
                        }
                        message = new Message();
                        message.what= LOAD_SEMESTER_TIME;
                        message.obj=button;
                        messageHandler.sendMessage(message);
                    }else{
                        message = new Message();
                        message.what= LOAD_FAILED;
                        message.obj=JsonUtil.optString(result,"msg");
                        messageHandler.sendMessage(message);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    message = new Message();
                    message.what = LOAD_FAILED;
                    message.obj = e.getMessage();
                    messageHandler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message message = new Message();
                message.what= LOAD_FAILED;
                message.obj = t.getMessage();
                messageHandler.sendMessage(message);
            }
        });
    }

    /**
     * 质量压缩方法,重复压缩,直到小于100K
     *
     * @param bitmap
     * @return
     */
    public static Bitmap compressBitmap(Bitmap bitmap) {
        // Encodes once at quality 100. The loop then re-encodes at falling quality until the size
        // rule passes.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 90;
        // Because of integer division, the loop stops once the data is under 103,424 bytes (101
        // KB) or after quality 0. Quality falls by 10 each pass: 100, then 90, then 80.
        while (baos.toByteArray().length / 1024 > 100 && options >= 0) {  //循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;
        }
        // The returned Bitmap is decoded back from the last JPEG bytes, so it carries that quality
        // loss. The callers then write it to a file again at quality 100.
        ByteArrayInputStream isBm = new ByteArrayInputStream(
                baos.toByteArray());
        Bitmap newBitmap = BitmapFactory
                .decodeStream(isBm, null, null);
        return newBitmap;
    }

    //格式化日期显示字符串,
    public static String formatDateText(String originDate){
        // With a ParsePosition, parse does not throw on text that does not match; it returns null.
        // format(null) then throws, the catch absorbs it, and the input is returned unchanged.
        // Text in "yyyy-MM-dd HH:mm" form comes back as month and day only, in "MM月dd日" form.
        try {
            Date temp=new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(originDate, new ParsePosition(0));
            originDate=new SimpleDateFormat("MM月dd日").format(temp);
        }catch (Exception e){
            e.printStackTrace();
        }
        return originDate;
    }

    //点击考勤状态button时
    private void selectState(AdapterView<?> parent, View view, int position, long id){
        // Tapping the entry that is already selected changes nothing. So once a state is selected,
        // the selection can move to another entry but can never be cleared.
        if(attendanceStates.get(position).isSelect())return;
        for(int i=0;i<attendanceStates.size();i++){
            State news=attendanceStates.get(i);
            if(i==position)
                news.setSelect(true);
            else
                news.setSelect(false);
        }
        stateAdapter.notifyDataSetChanged();
    }

    /**
     * Must run after onCreate has set leave, dateFormat and today, because it reads all three. It
     * binds every view, sets this activity as the click listener and fills the student, remark and
     * date views from the leave.
     */
    private void initViews(){
        setTitleText("请假修改");
        studentAvatar=(MyImageView)findViewById(R.id.studentAvatar);

        String url = ApiRequests.studentPhotoUrl(leave.getStudent_id(), application);
        // The avatar is requested through ImageLoader with the school id and student id. The
        // bundled xzd drawable is passed as the fallback bitmap.
        ImageLoader.getInstance().display(this,studentAvatar,application.getSchoolOrRedirect().getSchool_id(),leave.getStudent_id(),url,BitmapFactory.decodeResource(getResources(),R.drawable.xzd));
        studentNameText=(TextView)findViewById(R.id.studentNameText);
        studentNameText.setText(leave.getStudent_name());

        mobileText=(TextView)findViewById(R.id.mobileText);
        mobileText.setOnClickListener(this);

        stateGridView=(MyGridView)findViewById(R.id.stateGridView);
        stateAdapter=new StateAdapter(this,attendanceStates);
        stateGridView.setAdapter(stateAdapter);
        stateGridView.setOnItemClickListener((parent,view,position,id)->{
            selectState(parent,view,position,id);
        });

        sectionTabButton=(TextView)findViewById(R.id.sectionTabButton);
        sectionTabButton.setOnClickListener(this);
        sectionLayout=(LinearLayout)findViewById(R.id.sectionLayout);
        sectionDateText=(TextView)findViewById(R.id.sectionDateText);
        sectionDateText.setOnClickListener(this);
        // The date views show today's date in "MM月dd日  " form. The request itself uses the
        // separate yyyy-MM-dd fields set in onCreate. At submit, the text shown here is only
        // checked for emptiness.
        sectionDateText.setText(dateFormat.format(today));
        startPeriodText=(TextView)findViewById(R.id.startPeriodText);
        startPeriodText.setOnClickListener(this);
        endDateText=(TextView)findViewById(R.id.endDateText);
        endDateText.setOnClickListener(this);
        endDateText.setText(dateFormat.format(today));
        endPeriodText=(TextView)findViewById(R.id.endPeriodText);
        endPeriodText.setOnClickListener(this);

        dateTabButton=(TextView)findViewById(R.id.dateTabButton);
        dateTabButton.setOnClickListener(this);
        dateLayout=(LinearLayout)findViewById(R.id.dateLayout);
        leaveStartDateText=(TextView)findViewById(R.id.leaveStartDateText);
        leaveStartDateText.setOnClickListener(this);
        leaveStartDateText.setText(dateFormat.format(today));
        leaveStartTimeText=(TextView)findViewById(R.id.leaveStartTimeText);
        leaveStartTimeText.setOnClickListener(this);
        leaveEndDateText=(TextView)findViewById(R.id.leaveEndDateText);
        leaveEndDateText.setOnClickListener(this);
        leaveEndDateText.setText(dateFormat.format(today));
        leaveEndTimeText=(TextView)findViewById(R.id.leaveEndTimeText);
        leaveEndTimeText.setOnClickListener(this);

        submitButton=(TextView)findViewById(R.id.submitButton);
        submitButton.setOnClickListener(this);
        cancelButton=(TextView)findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(this);

        remarkEdit=(EditText)findViewById(R.id.remarkEdit);
        remarkEdit.setText(leave.getRemark());

        addPhotoButton=(ImageView)findViewById(R.id.addPhotoButton);
        addPhotoButton.setOnClickListener(this);

        picListView=(MyListView)findViewById(R.id.picListView);
        // The adapter receives messageHandler so that a delete tap on a row comes back as
        // DELETE_CLICK with that row's position.
        picAdapter=new LeaveFileAdapter(this,picFiles,messageHandler);
        picListView.setAdapter(picAdapter);

        autoCancelCheck=(CheckBox)findViewById(R.id.autoCancelCheck);
        // Only status "3" lets the user's choice stand. Statuses "0" and "1" force the box
        // unchecked and show a toast, and any other value, "2" included, falls to the default
        // branch, which does the same.
        autoCancelCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            switch(autoCancelState){
                case "0":
                    //需要去获取值
                    Toast.makeText(ModifyAct.this,"正在获取学校自动销假开通状态,请稍后选择!",Toast.LENGTH_LONG).show();
                    autoCancelCheck.setChecked(false);
                    return;
                case "1":
                    //获取失败
                    Toast.makeText(ModifyAct.this,"学校自动销假开通状态获取失败!如需重新获取,请退出当前页面重试!",Toast.LENGTH_LONG).show();
                    autoCancelCheck.setChecked(false);
                    return;
                case "3":
                    //已开通
                    autoCancelCheck.setChecked(isChecked);
                    return;
                default:
                    //未开通
                    autoCancelCheck.setChecked(false);
                    Toast.makeText(ModifyAct.this,"学校暂未开通自动销假功能,如需使用请开通!",Toast.LENGTH_LONG).show();
                    return;
            }
        });
    }

    /**
     * Sets up state in an order the rest of the file depends on. The leave is read first, then the
     * date formats and default dates are made, then existing pictures are listed, views are bound,
     * and last the two loaders start.
     */
    @Override
    @SuppressLint("SimpleDateFormat")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leave_modify);
        // leave must be read before initViews and the loaders, because they all dereference it.
        leave=(Leave) getIntent().getSerializableExtra("leave");
        loadingDialog=new LoadingDialog(this,"加载中...");
        // The two trailing spaces are part of the pattern, so they appear in every date view's
        // text.
        dateFormat=new SimpleDateFormat("MM月dd日  ");
        today=new Date(System.currentTimeMillis());
        // nowText is the position the date pickers open at.
        nowText=new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        // startDate, endDate, leaveStartDate and leaveEndDate hold the ten-character date
        // "yyyy-MM-dd" by default. Picking a date replaces the value with the picked date in the
        // same form.
        SimpleDateFormat dateFormat1=new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
        startDate=dateFormat1.format(new Date());
        endDate=dateFormat1.format(new Date());
        leaveStartDate=dateFormat1.format(new Date());
        leaveEndDate=dateFormat1.format(new Date());

        // This one ImageView is never added to the layout. Each existing picture path is handed to
        // ImageLoader as both the key and the URL, drawn into this detached view.
        ImageView imageView=new ImageView(this);
        // The existing pictures go into picFiles under their stored paths, so they are listed next
        // to any newly added photos and are sent again by submitLeave.
        for(int i=0;i<leave.getPicList().size();i++){
            PhotoItem photoItem=new PhotoItem();
            photoItem.setPath(leave.getPicList().get(i));
            picFiles.add(photoItem);
            ImageLoader.getInstance().display(this,imageView,application.getSchoolOrRedirect().getSchool_id(),leave.getPicList().get(i),leave.getPicList().get(i),BitmapFactory.decodeResource(getResources(),R.drawable.xzd));
        }

        // initViews must come before the loaders, because their callbacks end in stateAdapter and
        // autoCancelCheck, which initViews creates.
        initViews();
        loadAutoCancelState();
        loadAttendanceStates();
    }


    /**
     * The time-only picker returns the fixed day prefix plus the time. substring(10) keeps a
     * leading space and the time, for example " 08:30". At submit that space is what separates
     * leaveStartDate from the time.
     */
    private void setLeaveStartTime(String text){
        leaveStartTimeText.setText(text.substring(10));
    }

    /**
     * Same slicing as setLeaveStartTime, so the end time's text also starts with a space.
     */
    private void setLeaveEndTime(String text){
        leaveEndTimeText.setText(text.substring(10));
    }

    /**
     * Each photo gets a new file in the external storage root, named after the current
     * milliseconds. The camera receives a FileProvider content URI for that file. photoUri keeps a
     * file URI for the media scanner broadcast that is sent after the result.
     */
    public void openCamera(){
        if(PermissionUtils.hasCameraPermission()){
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            photoFile=new File(Environment.getExternalStorageDirectory(),System.currentTimeMillis()+".jpg");
            photoUri=Uri.fromFile(photoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(ModifyAct.this,"xzd.xiaozhida.com.provider",photoFile));
            startActivityForResult(intent, 0);
        }else{
            // Without camera permission, a dialog offers either to open the app's settings page or
            // to dismiss.
            PermissionSettingsDialog confirmDialog5=new PermissionSettingsDialog(this,"提示","没相机权限，请到应用程序权限管理开启权限","去设置","取消");
            confirmDialog5.show();
            confirmDialog5.setFirstListener(()->{openPermissionSettings();});
            confirmDialog5.setSecondListener(()->{confirmDialog5.dismiss();});
        }
    }

    private void openPermissionSettings() {
        PermissionUtils.openAppSettings(this);
    }

    //onActivityResult,处理是拍照,还是从图库中选择
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 0 is the camera and request 1 is SelectPhotoAct. Each compressed picture is
        // added to picFiles and the list is redrawn, but only when the result is successful or
        // carries data.
        switch(requestCode){
            case 0:
                if(resultCode==RESULT_OK){
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    intent.setDataAndType(photoUri, "image/*");
                    intent.putExtra("scale", true);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    // Asks the media scanner to index the new photo through its file URI.
                    Intent intentBc = new Intent(
                            "android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                    intentBc.setData(photoUri);
                    this.sendBroadcast(intentBc);
                    try {
                        // The full-size capture is replaced in place by the compressed version. If
                        // decoding or writing throws, the catch only logs, and the uncompressed
                        // file is still added below.
                        Bitmap bt = decodeScaledBitmap(photoFile.getPath());// 压缩原图
                        File file=new File(photoFile.getPath());
                        if(!file.exists())
                            file.createNewFile();
                        FileOutputStream fos = new FileOutputStream(file);
                        bt.compress(Bitmap.CompressFormat.JPEG, 100, fos);// 把数据写入文件
                        fos.flush();
                        fos.close();
                    } catch(IOException e) {
                        e.printStackTrace();
                    }
                    PhotoItem mPhotoItem = new PhotoItem();
                    mPhotoItem.setPath(photoFile.getPath());
                    if(mPhotoItem.getPath() == null)
                        return;
                    picFiles.add(mPhotoItem);
                    picAdapter.notifyDataSetChanged();
                }
                break;
            case 1:
                if(data!=null){
                // If compression fails here, the path is not changed to the cached copy, so the
                // original picked file is listed and uploaded.
                PhotoItem mPhotoItem = (PhotoItem) data.getSerializableExtra("image");
                try {
                    // A gallery pick is compressed into a file of the same name in the cache
                    // directory, which is then uploaded; the original is left as it is.
                    // SelectPhotoAct returns a PhotoItem under "image".
                    Bitmap photo = decodeScaledBitmap(mPhotoItem.getPath());//压缩原图
                    // The cached copy takes the picked file's name. Two picks with the same file
                    // name therefore write to the same cache file.
                    File file=new File(getCacheDir(),new File(mPhotoItem.getPath()).getName());
                    if(!file.exists())
                        file.createNewFile();
                    FileOutputStream fos = new FileOutputStream(file);
                    photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);//把数据写入文件
                    fos.flush();
                    fos.close();
                    mPhotoItem.setPath(file.getPath());
                } catch(IOException e) {
                    e.printStackTrace();
                }
                if(mPhotoItem.getPath() == null)
                    return;
                picFiles.add(mPhotoItem);
                picAdapter.notifyDataSetChanged();
            }
            break;
        }
    }

    /**
     * Shows the camera-or-gallery menu at the bottom of the window. Choice 0 opens the camera, and
     * any other choice starts SelectPhotoAct with type "3" under request code 1.
     */
    void showPhotoSourcePopup(){
        BottomMenuPopup bottomMenuPopup = new BottomMenuPopup(this);
        bottomMenuPopup.setClippingEnabled(false);
        Rect rect=new Rect();
        this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // gap is the part of the decor view below the visible frame, such as a navigation bar or
        // keyboard. For a decor height of 2340 and a visible bottom of 2214, gap is 126 px, and
        // the popup sits that far above the bottom edge.
        int hh=rect.bottom;
        int hh2=this.getWindow().getDecorView().getHeight();
        int gap=hh2-hh;
        bottomMenuPopup.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM, 0,gap);
        bottomMenuPopup.setOnOptionSelectedListener((which)->{
            if(which==0){
                openCamera();
            }else{
                //从相册选择
                Intent intent=new Intent(this, SelectPhotoAct.class);
                intent.putExtra("type","3");
                startActivityForResult(intent,1);
            }
            bottomMenuPopup.dismiss();
        });
    }


    /**
     * Routes every tap by view id. The two tab buttons switch mode and its layouts; the date views
     * use or fetch the semester range; the period views use or fetch periods2; the time views open
     * time-only pickers; submit validates and sends.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.addPhotoButton:                   //添加相片
                showPhotoSourcePopup();
                break;
            case R.id.mobileText:
                CallSmsDialog callSmsDialog=new CallSmsDialog(this,leave.getMobile_number(),leave.getStudent_name());
                callSmsDialog.show();
                break;
            case R.id.sectionTabButton:                     //按节次
                // The tab only restyles and toggles visibility when it is not already the active
                // mode, so a repeated tap does nothing.
                if(mode!=0){
                    sectionTabButton.setBackgroundResource(R.drawable.xml_roundrect_btn_blue5);
                    sectionTabButton.setTextColor(getResources().getColor(R.color.whitesmoke));
                    dateTabButton.setBackgroundResource(R.drawable.xml_roundrect_btn_white5);
                    dateTabButton.setTextColor(getResources().getColor(R.color.dimgray));
                    mode=0;
                    sectionLayout.setVisibility(View.VISIBLE);
                    dateLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.sectionDateText:                      //开始日期
                // With the range cached, the picker is posted straight away. Otherwise the fetch
                // posts the same message when it finishes, so both paths end in the same handler
                // case.
                if(!TextUtils.isEmpty(semesterStart)&&!TextUtils.isEmpty(semesterEnd)){
                    Message message=new Message();
                    message.what=LOAD_SEMESTER_TIME;
                    message.obj=sectionDateText;
                    messageHandler.sendMessage(message);
                }else{
                    //需要去获取当前学期
                    loadSemesterDates(sectionDateText);
                }
                break;
            case R.id.startPeriodText:                      //开始节次
                //判断是否有请求过节次
                if(periods2.size()==0){
                    // The first period tap loads the period list, and the load then opens the
                    // picker for this view. Later taps reuse periods2.
                    loadSectionPeriods(startPeriodText);
                }else{
                    Message message=new Message();
                    message.what=SEMESTER_TIME_DIALOG;
                    message.obj=startPeriodText;
                    messageHandler.sendMessage(message);
                }
                break;
            case R.id.endDateText:                          //结束日期
                if(!TextUtils.isEmpty(semesterStart)&&!TextUtils.isEmpty(semesterEnd)){
                    Message message=new Message();
                    message.what=LOAD_SEMESTER_TIME;
                    message.obj=endDateText;
                    messageHandler.sendMessage(message);
                }else{
                    //需要去获取当前学期
                    loadSemesterDates(endDateText);
                }
                break;
            case R.id.endPeriodText:                        //结束节次
                //判断是否有请求过节次
                if(periods2.size()==0){
                    loadSectionPeriods(endPeriodText);
                }else{
                    Message message=new Message();
                    message.what=SEMESTER_TIME_DIALOG;
                    message.obj=endPeriodText;
                    messageHandler.sendMessage(message);
                }
                break;
            case R.id.dateTabButton:                        //按日期,时间
                if(mode==0){
                    dateTabButton.setBackgroundResource(R.drawable.xml_roundrect_btn_blue5);
                    dateTabButton.setTextColor(getResources().getColor(R.color.whitesmoke));
                    sectionTabButton.setBackgroundResource(R.drawable.xml_roundrect_btn_white5);
                    sectionTabButton.setTextColor(getResources().getColor(R.color.dimgray));
                    mode=1;
                    sectionLayout.setVisibility(View.GONE);
                    dateLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.leaveStartDateText:                   //开始日期
                if(!TextUtils.isEmpty(semesterStart)&&!TextUtils.isEmpty(semesterEnd)){
                    Message message=new Message();
                    message.what= LOAD_SEMESTER_TIME;
                    message.obj=leaveStartDateText;
                    messageHandler.sendMessage(message);
                }else{
                    //需要去获取当前学期
                    loadSemesterDates(leaveStartDateText);
                }
                break;
            case R.id.leaveStartTimeText:                   //开始时间
                // Limited to a one-day span and opened at the time already shown, or at midnight
                // if the view is empty. Since the view text begins with a space, the prefix then
                // contains two spaces.
                DateTimePickerDialog dateTimePickerDialog=new DateTimePickerDialog(this,(text)->{
                    setLeaveStartTime(text);
                },"1900-01-01 00:00","1900-01-02 00:00");
                dateTimePickerDialog.setTimeOnly();
                dateTimePickerDialog.setLoop(true);
                if(leaveStartTimeText.getText().toString().equals(""))
                    dateTimePickerDialog.show("1900-01-01 00:00");
                else
                    dateTimePickerDialog.show("1900-01-01 "+leaveStartTimeText.getText().toString());
                break;
            case R.id.leaveEndDateText:                   //结束日期
                if(!TextUtils.isEmpty(semesterStart)&&!TextUtils.isEmpty(semesterEnd)){
                    Message message=new Message();
                    message.what=LOAD_SEMESTER_TIME;
                    message.obj=leaveEndDateText;
                    messageHandler.sendMessage(message);
                }else{
                    //需要去获取当前学期
                    loadSemesterDates(leaveEndDateText);
                }
                break;
            case R.id.leaveEndTimeText:                   //结束时间
                DateTimePickerDialog dateTimePickerDialog2=new DateTimePickerDialog(this,(text)->{
                    setLeaveEndTime(text);
                },"1900-01-01 00:00","1900-01-02 00:00");
                dateTimePickerDialog2.setTimeOnly();
                dateTimePickerDialog2.setLoop(true);
                if(leaveEndTimeText.getText().toString().equals(""))
                    dateTimePickerDialog2.show("1900-01-01 00:00");
                else
                    dateTimePickerDialog2.show("1900-01-01 "+leaveEndTimeText.getText().toString());
                break;
            case R.id.submitButton:                   //提交
                String startDateTime="",endDateTime="";
                String beginePeriod="",beginePeriodName="",endPeriod="",endPeriodName="";
                if(mode==0){
                    // By-period mode requires all four views to hold text. Each chosen period name
                    // is then resolved to its code and times through periods2.
                    if(TextUtils.isEmpty(sectionDateText.getText().toString())||TextUtils.isEmpty(startPeriodText.getText().toString())||TextUtils.isEmpty(endDateText.getText().toString())||TextUtils.isEmpty(endPeriodText.getText().toString())){
                        Toast.makeText(this,"请选择时间节次!",Toast.LENGTH_LONG).show();
                        return;
                    }else{

                        //获取开始时间
                        StringBuilder leaveStartTimeText2=new StringBuilder();
                        String startPeriod="";
                        // When two periods share a name, the later one in the list wins. The start
                        // uses the begin time of the chosen start period.
                        for(int i=0;i<periods2.size();i++){
                            if(startPeriodText.getText().toString().equals(periods2.get(i).getName())){
                                startPeriod=periods2.get(i).getBegin_time();
                                beginePeriod=periods2.get(i).getCode();
                                beginePeriodName=periods2.get(i).getName();
                            }
                        }
                        // A time of "00:00:00" or an empty one means the period has no time set,
                        // or the name matched nothing. The submit stops here with a toast.
                        if(startPeriod.equals("00:00:00")||TextUtils.isEmpty(startPeriod)){
                            Toast.makeText(this,"开始节次未设置时间,请重新选择!",Toast.LENGTH_LONG).show();
                            return;
                        }

                        //获取结束时间
                        StringBuilder leaveEndTimeText2=new StringBuilder();
                        String endPeriodTime="";
                        for(int i=0;i<periods2.size();i++){
                            if(endPeriodText.getText().toString().equals(periods2.get(i).getName())){
                                endPeriodTime=periods2.get(i).getEnd_time();
                                endPeriod=periods2.get(i).getCode();
                                endPeriodName=periods2.get(i).getName();
                            }
                        }
                        // The end uses the end time of the chosen end period, checked the same
                        // way.
                        if(endPeriodTime.equals("00:00:00")||TextUtils.isEmpty(endPeriodTime)){
                            Toast.makeText(this,"结束节次未设置时间,请重新选择!",Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The date and time are joined by a space. Comparing them as strings
                        // follows time order only while both share one zero-padded layout. For
                        // example, the same date at "08:00:00" sorts before "11:40:00", and equal
                        // strings are rejected.
                        leaveStartTimeText2.append(startDate).append(" ").append(startPeriod);
                        leaveEndTimeText2.append(endDate).append(" ").append(endPeriodTime);
                        if(leaveStartTimeText2.toString().compareTo(leaveEndTimeText2.toString())<0){
                            // A new LoadingDialog is created before each submit. Later dismiss
                            // calls act on whichever dialog this field holds at that moment.
                            loadingDialog=new LoadingDialog(this,"加载中...");
                            loadingDialog.show();
                            startDateTime=leaveStartTimeText2.toString();
                            endDateTime=leaveEndTimeText2.toString();
                        }else{
                            Toast.makeText(this,"请假结束时间必须大于开始时间!",Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                }else{
                    if(TextUtils.isEmpty(leaveStartDateText.getText().toString())||TextUtils.isEmpty(leaveStartTimeText.getText().toString())||TextUtils.isEmpty(leaveEndDateText.getText().toString())||TextUtils.isEmpty(leaveEndTimeText.getText().toString())){
                        Toast.makeText(this,"请选择日期时间!",Toast.LENGTH_LONG).show();
                        return;
                    }else{
                        StringBuilder leaveStartTimeText2=new StringBuilder();
                        // By-date mode joins each yyyy-MM-dd field with the time text, which
                        // already begins with a space, giving "yyyy-MM-dd HH:mm". The four period
                        // values stay empty strings.
                        leaveStartTimeText2.append(leaveStartDate);
                        leaveStartTimeText2.append(leaveStartTimeText.getText().toString());
                        StringBuilder leaveEndTimeText2=new StringBuilder();
                        leaveEndTimeText2.append(leaveEndDate);
                        leaveEndTimeText2.append(leaveEndTimeText.getText().toString());
                        if(leaveStartTimeText2.toString().compareTo(leaveEndTimeText2.toString())<0){
                            loadingDialog=new LoadingDialog(this,"加载中...");
                            loadingDialog.show();
                            startDateTime=leaveStartTimeText2.toString();
                            endDateTime=leaveEndTimeText2.toString();
                        }else{
                            Toast.makeText(this,"请假结束时间必须大于开始时间!",Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                }


                //开始提交
                submitLeave(startDateTime, beginePeriod, beginePeriodName, endDateTime, endPeriod, endPeriodName);
                break;
            case R.id.cancelButton:
                finish();
                break;
        }
    }


    /**
     * Fetches the day's class periods for the user's current school year and term, with week_day
     * "0". It appends them to periods2 and then posts SEMESTER_TIME_DIALOG so the picker opens for
     * the tapped view.
     */
    private void loadSectionPeriods(TextView button){
        JSONObject baseJson= ApiRequests.buildCmdRequest("get_courses_schedule");
        JSONObject paraJson= ApiRequests.buildJsonPairs("school_year",application.getUserOrRedirect().getCur_school_year(),"school_term",application.getUserOrRedirect().getCur_school_term(),"user_id",application.getUserOrRedirect().getUserId(),"week_day","0");
        String sign= ApiRequests.buildSignedBody(ApiRequests.addCondition(baseJson,paraJson));
        Call<String> call= ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(baseJson,paraJson).toString(), ApiRequests.currentDateTime(),sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Message message;
                try{
                    String resultData = response.body();
                    JSONObject result = new JSONObject(resultData);
                    String code= JsonUtil.optString(result,"code");
                    if(code.equals("0")){
                        //表明有值
                        JSONObject ctime= JsonUtil.optJSONObject(result,"ctime");
                        // With a record_count of 0 nothing is parsed and periods2 stays empty, so
                        // the next period tap fetches again.
                        int record_count= JsonUtil.optInt(ctime,"record_count");
                        if(record_count>0){
                            // Cols is a list of column descriptors, and element 3 of each one is
                            // used as the column name. The map from name to index lets each Data
                            // row be read by the names cs, name, bt and et, whatever the column
                            // order.
                            JSONArray cols= JsonUtil.optJSONArray(ctime,"Cols");
                            Map<String,Integer> colMap=new HashMap<>();
                            for(int j = 0; j < cols.length(); j++) {
                                JSONArray col=(JSONArray)cols.opt(j);
                                colMap.put(col.optString(3),j);
                            }

                            JSONArray data= JsonUtil.optJSONArray(ctime,"Data");
                            // The loop runs record_count times, not data.length(). Each row is an
                            // array whose cells are picked by the indexes in colMap.
                            for(int i = 0; i < record_count; i++) {
                                JSONArray jsonObject= (JSONArray)data.opt(i);
                                //封装数据
                                BJDDJieciBean item = new BJDDJieciBean(jsonObject.optString(colMap.get("cs")),jsonObject.optString(colMap.get("name")),jsonObject.optString(colMap.get("bt")),jsonObject.optString(colMap.get("et")));
                                periods2.add(item);
                            }
                        }
                        message = new Message();
                        // The dialog is posted even when record_count is 0, so it opens over an
                        // empty list.
                        message.what= SEMESTER_TIME_DIALOG;
                        message.obj=button;
                        messageHandler.sendMessage(message);
                    }else{
                        message = new Message();
                        message.what= LOAD_FAILED;
                        message.obj= JsonUtil.optString(result,"msg");
                        messageHandler.sendMessage(message);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    message = new Message();
                    message.what= LOAD_FAILED;
                    message.obj= e.getMessage();
                    messageHandler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message message = new Message();
                message.what= LOAD_FAILED;
                message.obj= t.getMessage();
                messageHandler.sendMessage(message);
            }
        });
    }

    //提交请假
    private void submitLeave(String startDateTime,String beginePeriod,String beginePeriodName,String endDateTime,String endPeriod,String endPeriodName){
        // Sends the edited leave: event id, start and end times, period codes and names, remark,
        // student, submitting account and auto-cancel flag. Every picture in picFiles is attached
        // to the same multipart request.
        JSONObject baseJson= ApiRequests.buildCmdRequest("edit_stu_leave_record");
        JSONObject paraJson= ApiRequests.buildJsonPairs("event_id",leave.getEvent_id(),"attend_class_dt_begin",startDateTime,"class_section_begin",beginePeriod,"class_section_text_begin",beginePeriodName,"attend_class_dt_end",endDateTime,"class_section_end",endPeriod,"class_section_text_end",endPeriodName
                ,"remark",remarkEdit.getText().toString(),"grade_student_id",leave.getGrade_student_id(),"submit_account_id",MyApplication.getToken(),"is_auto_cancle",autoCancelCheck.isChecked()?"1":"0");
        // The selected state's code is added before the signature is computed, so the signature
        // covers it. With no selection the key is left out.
        for(int i=0;i<attendanceStates.size();i++){
            if(attendanceStates.get(i).isSelect()){
                try{
                    paraJson.put("attend_state_code",attendanceStates.get(i).getAttendance_state_code());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        String sign= ApiRequests.buildSignedBody(ApiRequests.addCondition(baseJson,paraJson));

        //3.封装媒体
        Map<String,RequestBody> mediaMap = new HashMap<>();
        // Each picture is sent as image/jpeg from its path. If the map is sent as a multipart part
        // map, the key closes the part name and appends a filename, so the parts are named file0,
        // file1 and so on, each with its path as the filename.
        for(int i=0;i<picFiles.size();i++){
            RequestBody imageFile = RequestBody.create(MediaType.parse("image/jpeg"),new File(picFiles.get(i).getPath()));
            mediaMap.put("file"+i+"\";filename=\""+picFiles.get(i).getPath(),imageFile);
        }

        //4.开始访问
        RequestBody cmd=RequestBody.create(MediaType.parse("text/plain"),ApiRequests.addCondition(baseJson,paraJson).toString());
        RequestBody ctime=RequestBody.create(MediaType.parse("text/plain"),ApiRequests.currentDateTime());
        RequestBody authentication=RequestBody.create(MediaType.parse("text/plain"),sign);

        Call<String> call= ScalarApiClient.getInstance().getApi().uploadFiles(cmd,ctime,authentication,mediaMap);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try{
                    String resultData=response.body();
                    JSONObject result=new JSONObject(resultData);

                    //消息反馈
                    Toast.makeText(ModifyAct.this,JsonUtil.optString(result,"msg"),Toast.LENGTH_LONG).show();
                    // The server's msg is shown whatever the code. Only code "0" broadcasts
                    // LEAVE_REFRESH, and the activity stays open either way.
                    String code=JsonUtil.optString(result,"code");
                    if(code.equals("0")){
                        Intent intent=new Intent("android.intent.action.LEAVE_REFRESH");
                        LocalBroadcastManager.getInstance(ModifyAct.this).sendBroadcast(intent);
                    }
                    if(loadingDialog.isShowing())loadingDialog.dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(ModifyAct.this,e.getMessage(),Toast.LENGTH_LONG).show();
                    if(loadingDialog.isShowing())loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(ModifyAct.this,t.getMessage(),Toast.LENGTH_LONG).show();
                if(loadingDialog.isShowing())loadingDialog.dismiss();
            }
        });
    }
}
