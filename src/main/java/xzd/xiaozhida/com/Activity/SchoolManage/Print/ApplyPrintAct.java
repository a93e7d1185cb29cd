/*
 * Screen for creating, copying or editing a print request: it loads file types and priorities from
 * the server into two spinners, lets the user set the applicant, applicable object, pages, count,
 * remarks, submission mode and attachments, and then sends add_print, edit_print or del_print. The
 * "type" intent extra picks the mode: "0" is a blank new request, "1" edits an existing Print and
 * shows delete and edit buttons, and "2" starts a new request prefilled from an existing Print.
 * Network callbacks post to messageHandler, which refreshes the spinners and shows error toasts,
 * while actionHandler serves the attachment adapter and window dimming. Local broadcasts from
 * picker screens fill in the applicant and the applicable object, and onActivityResult merges
 * chosen files into selectedFiles, the list that the adapter shows and the upload sends. When the
 * server returns code "0", the screen broadcasts PRINT_REFRESH and closes.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.Print;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import app.adapter.PrintFileAdapter;
import app.contacts.ContactPerson;
import app.file.FileDownloadUtil;
import app.http.ApiClient;
import app.http.ScalarApiClient;
import app.util.ApiRequests;
import app.util.JsonUtil;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import xzd.xiaozhida.com.AddressBookTool.RadioPersonAct;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Utils.File.SelectFileAct;
import xzd.xiaozhida.com.Utils.File.SelectPhotoAct;
import xzd.xiaozhida.com.View.MyListView;
import xzd.xiaozhida.com.bean.FileInfo;
import xzd.xiaozhida.com.bean.FileType;
import xzd.xiaozhida.com.bean.FileType_Result;
import xzd.xiaozhida.com.bean.FilePriority;
import xzd.xiaozhida.com.bean.FilePriority_Result;
import xzd.xiaozhida.com.bean.Print;

/**
 * The activity is its own click listener, and onClick dispatches on view id for the applicant,
 * applicable object, attachment, delete, edit and submit controls.
 */
public class ApplyPrintAct extends BaseActivity implements View.OnClickListener {

    /*布局*/
    //是否是管理员 1：管理员 0：非管理员
    String isManager;
    //申请人
    TextView personView;

    //文件类型
    Spinner fileTypeSpinner;
    /**
     * Backed directly by the fileTypeNames list, so names appended to that list appear only after
     * notifyDataSetChanged runs in messageHandler case 1.
     */
    ArrayAdapter<String> fileTypeAdapter;

    //优先级
    Spinner prioritySpinner;
    /**
     * Backed directly by priorityNames; messageHandler case 2 calls notifyDataSetChanged once the
     * priority request has filled that list.
     */
    ArrayAdapter<String> priorityAdapter;

    //预计取件
    TextView expectTimeView;
    //适用对象
    TextView applicableView;
    //适用页码
    EditText pageNumberEdit;
    //印刷数量
    EditText printCountEdit;
    //印刷要求
    EditText remarkEdit;
    //联网提交
    RadioButton onlineRadio;
    //纸质送印
    RadioButton paperRadio;
    //电子邮件
    RadioButton emailRadio;
    //线下提交
    RadioButton offlineRadio;
    //附件列表
    LinearLayout attachLayout;
    /**
     * Holds the attachment rows; the adapter reads selectedFiles, and the adapter's delete
     * messages reach actionHandler case 2.
     */
    MyListView fileListView;
    /**
     * Single shared attachment list: the adapter displays it, onActivityResult appends to or
     * replaces it, sortFiles reorders it in place, and the online submit uploads every entry by
     * file_path.
     */
    List<FileInfo> selectedFiles = new ArrayList<>();
    PrintFileAdapter fileAdapter;

    //提交
    TextView submitButton;

    //编辑状态下刚好编辑 删除
    LinearLayout editOnlyLayout;
    //删除
    TextView deleteButton;
    //编辑
    TextView editButton;
    //添加附件
    ImageView moreButton;

    //添加附件弹出框
    PopupWindow popupWindow;
    /**
     * Index-aligned with fileTypes: entry i is fileTypes.get(i).getType_name(), so a spinner
     * position is also an index into fileTypes.
     */
    List<String> fileTypeNames=new ArrayList<>();
    List<FileType> fileTypes=new ArrayList<>();

    /**
     * Index-aligned with priorities: entry i is the display label built in loadPriorities, so
     * prioritySpinner positions index into priorities.
     */
    List<String> priorityNames=new ArrayList<>();
    List<FilePriority> priorities=new ArrayList<>();
    /**
     * Passed as the "image" extra when SelectPhotoAct is opened from the attachment popup.
     */
    List<FileInfo> selectedPhotos=new ArrayList<>();
    /*基础变量*/
    //列表类型 0：印刷申请   1：编辑
    String printType;
    /**
     * Set only when the type extra is not "0"; types "1" and "2" read every prefilled field from
     * it, so those modes need a "print" extra.
     */
    Print print;
    //申请人id
    String teacherId;
    /**
     * The applicant's id and name are sent as both the submitter and the taker in add_print and
     * edit_print, and studentReceiver can overwrite them.
     */
    String teacherName;

    /**
     * Receives results of the two asynchronous list loads: what 1 and 2 refresh a spinner and,
     * when editing or copying, select the entry matching the existing Print; what 3 shows msg.obj
     * as a long toast.
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //显示文件类型
                    fileTypeAdapter.notifyDataSetChanged();
                    if (print != null) {
                        // The loop does not break, so if several names match, the last matching
                        // index ends up selected.
                        for (int i = 0; i < fileTypeNames.size(); i++) {
                            if (print.getFile_type().equals(fileTypeNames.get(i))) {
                                fileTypeSpinner.setSelection(i);
                            }
                        }
                    }
                    break;
                case 2:
                    //显示优先级
                    priorityAdapter.notifyDataSetChanged();
                    if (print != null) {
                        // Matches against the raw priority value of each FilePriority, not against
                        // the hour-suffixed label held in priorityNames.
                        for (int i = 0; i < priorities.size(); i++) {
                            if (print.getPriority().equals(priorities.get(i).getPriority())) {
                                prioritySpinner.setSelection(i);
                            }
                        }
                    }
                    break;
                case 3:
                    // Every sender of what 3 must put a String in obj; a null exception message
                    // produces a toast with no text.
                    String str = (String) msg.obj;
                    Toast.makeText(ApplyPrintAct.this, str, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
    /**
     * Given to PrintFileAdapter in initViews: what -1 shows a no-file toast, 0 toasts the "msg"
     * field of a JSON string in obj, 1 applies a Float alpha to the window, and 2 removes the
     * attachment at an Integer position.
     */
    @SuppressLint("HandlerLeak")
    Handler actionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    Toast.makeText(ApplyPrintAct.this, "当前暂无选择文件", Toast.LENGTH_LONG).show();
                    break;
                case 0:
                    //显示选择的信息
                    String result1 = (String) msg.obj;
                    try {
                        JSONObject jsonObject1 = new JSONObject(result1);
                        // getString throws when "msg" is absent or obj is not JSON; the catch only
                        // logs, so no toast appears in that case.
                        String msg1 = jsonObject1.getString("msg");
                        Toast.makeText(ApplyPrintAct.this, msg1, Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    //控制透明度
                    Float f = (Float) msg.obj;
                    setWindowAlpha(f);
                    break;
                case 2:
                    //删除文件
                    int position = (int) msg.obj;
                    selectedFiles.remove(position);
                    fileAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * 切换窗口透明度的方法
     */
    public void setWindowAlpha(float alpha) {
        //设置属性对象的alpha属性值。透明度范围在0（最透明）-1（最不透明）
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applyprint);
        // The "type" extra is required: if it is absent, printType.equals throws here;
        // "is_manager" is likewise required by initViews.
        printType = getIntent().getStringExtra("type");
        isManager = getIntent().getStringExtra("is_manager");
        if (!printType.equals("0")) {
            print = (Print) getIntent().getSerializableExtra("print");
        }
        // initViews must run before the two loads, because their callbacks notify fileTypeAdapter
        // and priorityAdapter, which initViews creates.
        initViews();
        //初始化可选文件类型数据
        loadFileTypes();
        //初始化优先级
        loadPriorities();
        //接收信息
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter useFilter = new IntentFilter();
        useFilter.addAction("com.abc.module.printing.ADDUSE");
        // Registered with LocalBroadcastManager, so only broadcasts sent through the same local
        // manager in this app reach these receivers.
        broadcastManager.registerReceiver(useReceiver, useFilter);

        IntentFilter personFilter = new IntentFilter();
        personFilter.addAction("com.abc.activity.addressbook.RADIOSELECT");
        broadcastManager.registerReceiver(studentReceiver, personFilter);
    }

    @Override
    protected void onDestroy() {
        // Both receivers are unregistered before super.onDestroy(), in the same pair that onCreate
        // registered.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.unregisterReceiver(useReceiver);
        broadcastManager.unregisterReceiver(studentReceiver);
        super.onDestroy();
    }

    /**
     * Receives the applicant chosen in RadioPersonAct, which only managers can open because only
     * they get a click listener on personView.
     */
    BroadcastReceiver studentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Extra "student" carries a ContactPerson whose name and id become the applicant for the
            // following submit or edit.
            ContactPerson contact = (ContactPerson) intent.getSerializableExtra("student");
            teacherName = contact.getName();
            teacherId = contact.getId();
            personView.setText(teacherName);
        }
    };

    BroadcastReceiver useReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The "use" extra becomes the applicable-object text, which both submit paths require
            // to be non-empty.
            if (intent != null) {
                String use = intent.getStringExtra("use");
                applicableView.setText(use);
            }
        }
    };

    /*初始化*/

    /**
     * 初始化控件
     */
    private void initViews() {
        //选择申请人
        personView = findViewById(R.id.applyPerson);
        //文件类型
        fileTypeSpinner = findViewById(R.id.fileType);
        fileTypeAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_selected, fileTypeNames);
        fileTypeAdapter.setDropDownViewResource(R.layout.spinner_item);
        fileTypeSpinner.setAdapter(fileTypeAdapter);
        //优先级
        prioritySpinner = findViewById(R.id.letterPriority);
        priorityAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_selected, priorityNames);
        priorityAdapter.setDropDownViewResource(R.layout.spinner_item);
        prioritySpinner.setAdapter(priorityAdapter);
        //预计取件时间
        expectTimeView = findViewById(R.id.expectTakeTime);
        // Choosing a file type also selects a default priority and recomputes the expected pickup
        // time; the chosen position is kept in fileTypeIndex for the request body.
        fileTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                fileTypeIndex = position;
                if (priorityNames.size() > 0) {
                    for (int i = 0; i < priorityNames.size(); i++) {
                        // Looks for the priority label equal to the type's priority value; on a
                        // match, the priority spinner and priorityIndex move to that entry and the
                        // pickup time is recalculated.
                        if (fileTypes.get(position).getPriority().equals(priorityNames.get(i))) {
                            prioritySpinner.setSelection(i);
                            priorityIndex = i;
                            //计算时间
                            long needTime = Integer.parseInt(priorities.get(i).getExpect_take_hours()) * 60 * 60 * 1000;
                            long realTime = System.currentTimeMillis() + needTime;
                            Date mydate = new Date(realTime);
                            // The format gives minutes precision, and the same yyyy-MM-dd HH:mm
                            // shape is what the edit modes show after trimming the stored time.
                            SimpleDateFormat yyyyall = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            String allDate = yyyyall.format(mydate);
                            expectTimeView.setText(allDate);
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        prioritySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The user's direct choice overrides the default set from the file type;
                // priorityIndex selects the priority and hours sent on submit.
                priorityIndex = position;
                //计算时间
                long needTime = Integer.parseInt(priorities.get(position).getExpect_take_hours()) * 60 * 60 * 1000;
                long realTime = System.currentTimeMillis() + needTime;
                Date mydate = new Date(realTime);
                SimpleDateFormat yyyyall = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String allDate = yyyyall.format(mydate);
                expectTimeView.setText(allDate);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //适用对象
        applicableView = findViewById(R.id.applicableObject);
        applicableView.setOnClickListener(this);
        //适用页码
        pageNumberEdit = findViewById(R.id.letterPageCount);
        //印刷数量
        printCountEdit = findViewById(R.id.letterPrintCount);
        //印刷要求
        remarkEdit = findViewById(R.id.remark);
        //提交方式
        RadioGroup typeGroup = findViewById(R.id.submitType);
        onlineRadio = findViewById(R.id.typeOnline);
        paperRadio = findViewById(R.id.typePaper);
        emailRadio = findViewById(R.id.typeEmail);
        offlineRadio = findViewById(R.id.typeoffline);
        attachLayout = findViewById(R.id.attach);
        // Only the online mode shows the attachment area; the other three radio buttons hide it by
        // unchecking this one, although selectedFiles keeps its entries.
        onlineRadio.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                attachLayout.setVisibility(View.VISIBLE);
            } else {
                attachLayout.setVisibility(View.GONE);
            }
        });
        moreButton = findViewById(R.id.add);
        moreButton.setOnClickListener(this);
        fileListView = findViewById(R.id.attachList);
        // The adapter gets actionHandler so that its row actions reach this activity through
        // messages rather than direct calls.
        fileAdapter = new PrintFileAdapter(ApplyPrintAct.this, selectedFiles, actionHandler);
        fileListView.setAdapter(fileAdapter);
        //编辑状态下显示
        editOnlyLayout = findViewById(R.id.editOnly);
        deleteButton = findViewById(R.id.delete);
        deleteButton.setOnClickListener(this);
        editButton = findViewById(R.id.editSee);
        editButton.setOnClickListener(this);
        submitButton = findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
        titleView = findViewById(R.id.title);
        // Managers may change the applicant (personView is clickable only here); a new request
        // starts with the logged-in user, and both edit and copy start with the original
        // submitter.
        if (isManager.equals("1")) {
            personView.setOnClickListener(this);
            switch (printType) {
                case "0":
                    teacherId = application.getUserInfo().getTeacher_id();
                    teacherName = application.getUserInfo().getName();
                    break;
                case "1":
                case "2":
                    teacherId = print.getSubmit_teacher_id();
                    teacherName = print.getSubmit_person();
                    break;
            }
        } else {
            // Non-managers cannot change the applicant: new and copied requests use the logged-in
            // user, and only editing ("1") keeps the original submitter.
            switch (printType) {
                case "0":
                case "2":
                    teacherId = application.getUserInfo().getTeacher_id();
                    teacherName = application.getUserInfo().getName();
                    break;
                case "1":
                    teacherId = print.getSubmit_teacher_id();
                    teacherName = print.getSubmit_person();
                    break;
            }
        }
        personView.setText(teacherName);
        // Mode "1" hides submit and shows the edit/delete row; modes "0" and "2" show submit and
        // hide that row, and only "1" and "2" prefill from print.
        switch (printType) {
            case "0":
                titleView.setText("印刷申请");
                editOnlyLayout.setVisibility(View.GONE);
                submitButton.setVisibility(View.VISIBLE);
                break;
            case "1":
                titleView.setText("印刷编辑");
                editOnlyLayout.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.GONE);
                //文件类型
                if (fileTypeNames.size() > 0) {
                    for (int i = 0; i < fileTypeNames.size(); i++) {
                        if (print.getFile_type().equals(fileTypeNames.get(i))) {
                            fileTypeSpinner.setSelection(i);
                        }
                    }
                }
                if (priorityNames.size() > 0) {
                    for (int i = 0; i < priorityNames.size(); i++) {
                        if (print.getPriority().equals(priorityNames.get(i))) {
                            prioritySpinner.setSelection(i);
                        }
                    }
                }
                // Removes the last three characters of the stored time; for a stored value of the
                // form yyyy-MM-dd HH:mm:ss, this leaves the yyyy-MM-dd HH:mm form used by the
                // spinner listeners. The value must be at least three characters long.
                expectTimeView.setText(print.getExpect_take_time().substring(0, (print.getExpect_take_time().length() - 3)));
                //适用对象
                applicableView.setText(print.getApplicable_object());
                //适用页码
                pageNumberEdit.setText(print.getPage_number());
                //印刷数量
                printCountEdit.setText(print.getPrint_count());
                //印刷要求
                remarkEdit.setText(print.getRemark());
                // The Chinese submission label picks the radio button; any label other than the
                // three named ones checks the offline option.
                switch (print.getFile_submission()) {
                    case "在线提交":
                        onlineRadio.setChecked(true);
                        for (int i = 0; i < print.getATTACHMENT_File().size(); i++) {
                            // The local file name is the text after the last '/' of the attachment
                            // URL; for example, ".../docs/a.pdf" gives "a.pdf".
                            String fileName = ((String) print.getATTACHMENT_File().get(i)).split("/")[((String) print.getATTACHMENT_File().get(i)).split("/").length - 1];
                            String fileUrl = (String) print.getATTACHMENT_File().get(i);
                            // Each attachment is downloaded into XZDPrint/ on external storage,
                            // and any return other than 2 adds a FileInfo for that local copy to
                            // the attachment list.
                            if (new FileDownloadUtil().downloadFile("XZDPrint/", fileName, fileUrl) != 2) {
                                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                                        + File.separator + "XZDPrint/" + fileName);
                                FileInfo fileInfo = new FileInfo();
                                fileInfo.setFile_name(file.getName());
                                fileInfo.setFile_path(file.getPath());
                                selectedFiles.add(fileInfo);
                            }
                        }
                        fileAdapter.notifyDataSetChanged();
                        break;
                    case "纸质送印":
                        paperRadio.setChecked(true);
                        break;
                    case "电子邮件":
                        emailRadio.setChecked(true);
                        break;
                    default:
                        offlineRadio.setChecked(true);
                        break;
                }
                break;
            // Copy mode prefills every field from print like edit mode, but the submit button
            // sends add_print, so a new request is created instead of changing the old one.
            case "2":
                titleView.setText("印刷申请");
                editOnlyLayout.setVisibility(View.GONE);
                submitButton.setVisibility(View.VISIBLE);
                //文件类型
                if (fileTypeNames.size() > 0) {
                    for (int i = 0; i < fileTypeNames.size(); i++) {
                        if (print.getFile_type().equals(fileTypeNames.get(i))) {
                            fileTypeSpinner.setSelection(i);
                        }
                    }
                }
                if (priorityNames.size() > 0) {
                    for (int i = 0; i < priorityNames.size(); i++) {
                        if (print.getPriority().equals(priorityNames.get(i))) {
                            prioritySpinner.setSelection(i);
                        }
                    }
                }
                expectTimeView.setText(print.getExpect_take_time().substring(0, (print.getExpect_take_time().length() - 3)));
                //适用对象
                applicableView.setText(print.getApplicable_object());
                //适用页码
                pageNumberEdit.setText(print.getPage_number());
                //印刷数量
                printCountEdit.setText(print.getPrint_count());
                //印刷要求
                remarkEdit.setText(print.getRemark());
                switch (print.getFile_submission()) {
                    case "在线提交":
                        onlineRadio.setChecked(true);
                        for (int i = 0; i < print.getATTACHMENT_File().size(); i++) {
                            String fileName = ((String) print.getATTACHMENT_File().get(i)).split("/")[((String) print.getATTACHMENT_File().get(i)).split("/").length - 1];
                            String fileUrl = (String) print.getATTACHMENT_File().get(i);
                            if (new FileDownloadUtil().downloadFile("XZDPrint/", fileName, fileUrl) != 2) {
                                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                                        + File.separator + "XZDPrint/" + fileName);
                                FileInfo fileInfo = new FileInfo();
                                fileInfo.setFile_name(file.getName());
                                fileInfo.setFile_path(file.getPath());
                                selectedFiles.add(fileInfo);
                            }
                        }
                        fileAdapter.notifyDataSetChanged();
                        break;
                    case "纸质送印":
                        paperRadio.setChecked(true);
                        break;
                    case "电子邮件":
                        emailRadio.setChecked(true);
                        break;
                    default:
                        offlineRadio.setChecked(true);
                        break;
                }
                break;
        }
    }

    /**
     * 加载文件类别
     */
    private void loadFileTypes() {
        //构造body
        JSONObject jsonCMD = ApiRequests.buildCmdRequest("get_file_type");
        JSONObject jsonParams = new JSONObject();
        // The secret is derived from the same combined command-and-params object whose string is
        // sent as the body, together with the current date-time.
        String secret = ApiRequests.buildSignedBody(ApiRequests.addCondition(jsonCMD, jsonParams));
        Call<FileType_Result> call = ApiClient.getInstance().getApi().getFileType(ApiRequests.addCondition(jsonCMD, jsonParams).toString(), ApiRequests.currentDateTime(), secret);
        call.enqueue(new Callback<FileType_Result>() {
            @Override
            public void onResponse(Call<FileType_Result> call, Response<FileType_Result> response) {
                try {
                    FileType_Result model = response.body();
                    // A null body or null results list throws into the catch, which only logs;
                    // message 1 is still sent, so the spinner is refreshed with whatever the lists
                    // hold.
                    fileTypes.addAll(model.getResults());
                    for (int i = 0; i < fileTypes.size(); i++) {
                        fileTypeNames.add(fileTypes.get(i).getType_name());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent on every response, so the stored file type is also reselected whenever the
                // names were filled.
                Message msg = new Message();
                msg.what = 1;
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(Call<FileType_Result> call, Throwable t) {
                Message msg = new Message();
                msg.what = 3;
                msg.obj = "文件类型获取失败!";
                messageHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 加载优先级
     */
    private void loadPriorities() {
        //构造body
        JSONObject jsonCMD = ApiRequests.buildCmdRequest("get_file_priority");
        JSONObject jsonParams = new JSONObject();
        String secret = ApiRequests.buildSignedBody(ApiRequests.addCondition(jsonCMD, jsonParams));
        // Requests the "get_file_priority" command through the getLeaveType endpoint method; the
        // result type is FilePriority_Result.
        Call<FilePriority_Result> call = ApiClient.getInstance().getApi().getLeaveType(ApiRequests.addCondition(jsonCMD, jsonParams).toString(), ApiRequests.currentDateTime(), secret);
        call.enqueue(new Callback<FilePriority_Result>() {
            @Override
            public void onResponse(Call<FilePriority_Result> call, Response<FilePriority_Result> response) {
                try {
                    FilePriority_Result model = response.body();
                    priorities.addAll(model.getResults());
                    for (int i = 0; i < priorities.size(); i++) {
                        // The label adds the hours in parentheses; for example, a priority P with
                        // expect_take_hours "24" is shown as "P(24个小时)".
                        priorityNames.add(priorities.get(i).getPriority() + "(" + priorities.get(i).getExpect_take_hours() + "个小时)");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message msg = new Message();
                msg.what = 2;
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(Call<FilePriority_Result> call, Throwable t) {
                Message msg = new Message();
                msg.what = 3;
                msg.obj = "优先级别获取失败!";
                messageHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Both default to 0 and are updated only by the spinner listeners; submit reads fileTypes and
     * priorities at these indexes after checking that both lists are non-empty.
     */
    int fileTypeIndex = 0;
    int priorityIndex = 0;

    @Override
    public void onClick(View v) {
        Intent intent;
        // Cases are chosen by view id; the applicant, applicable-object and picker screens return
        // their results through broadcasts or onActivityResult, not here.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.applyPerson:
                //选择申请人
                intent = new Intent(this, RadioPersonAct.class);
                startActivity(intent);
                break;
            case R.id.applicableObject:
                //选择应用对象
                intent = new Intent(this, AddUseAct.class);
                startActivity(intent);
                break;
            case R.id.add:
                //选择附件
                showPopup(submitButton);
                break;
            case R.id.delete:
                //删除
                //构造body
                JSONObject jsonCMD2 = ApiRequests.buildCmdRequest("del_print");
                // Deletes by print_manage_id alone, so delete requires an existing print, which is
                // available in mode "1" where the button is shown.
                JSONObject jsonParams2 = ApiRequests.buildJsonPairs("print_manage_id", print.getPrint_manage_id());
                String secret2 = ApiRequests.buildSignedBody(ApiRequests.addCondition(jsonCMD2, jsonParams2));
                Call<String> del_call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(jsonCMD2, jsonParams2).toString(), ApiRequests.currentDateTime(), secret2);
                del_call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String result = response.body();
                            JSONObject jsonObject = new JSONObject(result);
                            Toast.makeText(ApplyPrintAct.this, JsonUtil.optString(jsonObject, "msg"), Toast.LENGTH_LONG).show();
                            String code = JsonUtil.optString(jsonObject, "code");
                            // The server's "msg" is toasted for every code; only code "0"
                            // refreshes the list and closes the screen, so other codes keep the
                            // form open.
                            if (code.equals("0")) {
                                //刷新印刷列表
                                Intent intent2 = new Intent("android.intent.action.PRINT_REFRESH");
                                // sendBroadcast goes through the system, not the
                                // LocalBroadcastManager used for the picker results, so a listener
                                // for PRINT_REFRESH must register with a regular receiver.
                                sendBroadcast(intent2);
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Message msg = new Message();
                            msg.what = 3;
                            msg.obj = e.getMessage();
                            messageHandler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Message msg = new Message();
                        msg.what = 3;
                        msg.obj = t.getMessage();
                        messageHandler.sendMessage(msg);
                    }
                });
                break;
            case R.id.editSee:
                //编辑并提交
                if (fileTypes.size() == 0) {
                    Toast.makeText(ApplyPrintAct.this, "暂无文件类型可选择!", Toast.LENGTH_LONG).show();
                    return;
                }
                if (priorities.size() == 0) {
                    Toast.makeText(ApplyPrintAct.this, "暂无优选级别可选择!", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(applicableView.getText().toString())) {
                    Toast.makeText(ApplyPrintAct.this, "请选择适用对象!", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(pageNumberEdit.getText().toString())) {
                    Toast.makeText(ApplyPrintAct.this, "请输入印刷页码!", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(printCountEdit.getText().toString())) {
                    Toast.makeText(ApplyPrintAct.this, "请输入印刷量!", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(remarkEdit.getText().toString())) {
                    Toast.makeText(ApplyPrintAct.this, "请输入印刷要求!", Toast.LENGTH_LONG).show();
                    return;
                }
                // Online mode needs at least one attachment and sends a multipart upload; every
                // other mode sends a plain signed post with no files.
                if (onlineRadio.isChecked()) {
                    //提交
                    if (selectedFiles.size() > 0) {
                        Call<String> call;
                        JSONObject jsonCMD4 = ApiRequests.buildCmdRequest("edit_print");
                        // edit_print carries print_manage_id plus the same fields as add_print;
                        // operator_name is always the logged-in user, even when a manager edits
                        // for someone else.
                        JSONObject jsonParams4 = ApiRequests.buildJsonPairs("print_manage_id",print.getPrint_manage_id(),
                                "submit_teacher_id",teacherId,
                                "operator_name",application.getUserInfo().getName(),
                                "submit_person",teacherName,
                                "take_teacher_id",teacherId,
                                "take_people",teacherName,
                                "file_type",fileTypes.get(fileTypeIndex).getType_name(),
                                "priority",priorities.get(priorityIndex).getPriority(),
                                "expect_take_hours",priorities.get(priorityIndex).getExpect_take_hours(),
                                "expect_take_time",expectTimeView.getText().toString(),
                                "applicable_object",applicableView.getText().toString(),
                                "page_number",pageNumberEdit.getText().toString(),
                                "print_count",printCountEdit.getText().toString(),
                                "remark",remarkEdit.getText().toString(),
                                "file_submission","00");
                        String secret4 = ApiRequests.buildSignedBody(ApiRequests.addCondition(jsonCMD4, jsonParams4));
                        Map<String, RequestBody> fileMap = new HashMap<>();
                        for (int i = 0; i < selectedFiles.size(); i++) {
                            // Each attachment's file is read from its file_path when the request
                            // body is written, so the file must still exist at that path then.
                            RequestBody requestBody = RequestBody.create(MediaType.parse("files"),
                                    new File(selectedFiles.get(i).getFile_path()));
                            // The key closes the quoted part name and appends a filename
                            // attribute; for example, index 0 with "a.pdf" gives
                            // file0";filename="a.pdf, and the index keeps keys distinct when names
                            // repeat.
                            fileMap.put("file" + i + "\";filename=\"" + selectedFiles.get(i).getFile_name(), requestBody);
                        }
                        call = ScalarApiClient.getInstance().getApi().uploadFiles(RequestBody.create(MediaType.parse("text/plain"), ApiRequests.addCondition(jsonCMD4, jsonParams4).toString()),
                                RequestBody.create(MediaType.parse("text/plain"), ApiRequests.currentDateTime()),
                                RequestBody.create(MediaType.parse("text/plain"), secret4),
                                fileMap);
                        call.enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                try {
                                    String result = response.body();
                                    JSONObject jsonObject = new JSONObject(result);
                                    Toast.makeText(ApplyPrintAct.this, JsonUtil.optString(jsonObject, "msg"), Toast.LENGTH_LONG).show();
                                    String code = JsonUtil.optString(jsonObject, "code");
                                    if (code.equals("0")) {
                                        //刷新印刷列表
                                        Intent intent1 = new Intent("android.intent.action.PRINT_REFRESH");
                                        sendBroadcast(intent1);
                                        finish();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Message msg = new Message();
                                    msg.what = 3;
                                    msg.obj = e.getMessage();
                                    messageHandler.sendMessage(msg);
                                }
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                Message msg = new Message();
                                msg.what = 3;
                                msg.obj = t.getMessage();
                                messageHandler.sendMessage(msg);
                            }
                        });
                    } else {
                        Toast.makeText(ApplyPrintAct.this, "请选择提交文件或更换提交文件方式!!!", Toast.LENGTH_LONG).show();
                    }
                } else {
                    //构造body
                    JSONObject jsonCMD4 = ApiRequests.buildCmdRequest("edit_print");
                    JSONObject jsonParams4 = ApiRequests.buildJsonPairs("print_manage_id",print.getPrint_manage_id(),
                            "submit_teacher_id",teacherId,
                            "operator_name",application.getUserInfo().getName(),
                            "submit_person",teacherName,
                            "take_teacher_id",teacherId,
                            "take_people",teacherName,
                            "file_type",fileTypes.get(fileTypeIndex).getType_name(),
                            "priority",priorities.get(priorityIndex).getPriority(),
                            "expect_take_hours",priorities.get(priorityIndex).getExpect_take_hours(),
                            "expect_take_time",expectTimeView.getText().toString(),
                            "applicable_object",applicableView.getText().toString(),
                            "page_number",pageNumberEdit.getText().toString(),
                            "print_count",printCountEdit.getText().toString(),
                            "remark",remarkEdit.getText().toString(),
                            "file_submission",paperRadio.isChecked()?"10":emailRadio.isChecked()?"20":"30");
                    String secret4 = ApiRequests.buildSignedBody(ApiRequests.addCondition(jsonCMD4, jsonParams4));
                    Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(jsonCMD4, jsonParams4).toString(), ApiRequests.currentDateTime(), secret4);
                    call.enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            try {
                                String result = response.body();
                                JSONObject jsonObject = new JSONObject(result);
                                Toast.makeText(ApplyPrintAct.this, JsonUtil.optString(jsonObject, "msg"), Toast.LENGTH_LONG).show();
                                String code = JsonUtil.optString(jsonObject, "code");
                                if (code.equals("0")) {
                                    //刷新印刷列表
                                    Intent intent2 = new Intent("android.intent.action.PRINT_REFRESH");
                                    sendBroadcast(intent2);
                                    finish();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Message msg = new Message();
                                msg.what = 3;
                                msg.obj = e.getMessage();
                                messageHandler.sendMessage(msg);
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            Message msg = new Message();
                            msg.what = 3;
                            msg.obj = t.getMessage();
                            messageHandler.sendMessage(msg);
                        }
                    });
                }
                break;
            case R.id.submit:
                //提交
                if (fileTypes.size() == 0) {
                    Toast.makeText(ApplyPrintAct.this, "暂无文件类型可选择!", Toast.LENGTH_LONG).show();
                    return;
                }
                if (priorities.size() == 0) {
                    Toast.makeText(ApplyPrintAct.this, "暂无优选级别可选择!", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(applicableView.getText().toString())) {
                    Toast.makeText(ApplyPrintAct.this, "请选择适用对象!", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(pageNumberEdit.getText().toString())) {
                    Toast.makeText(ApplyPrintAct.this, "请输入印刷页码!", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(printCountEdit.getText().toString())) {
                    Toast.makeText(ApplyPrintAct.this, "请输入印刷量!", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(remarkEdit.getText().toString())) {
                    Toast.makeText(ApplyPrintAct.this, "请输入印刷要求!", Toast.LENGTH_LONG).show();
                    return;
                }
                if (onlineRadio.isChecked()) {
                    //提交
                    if (selectedFiles.size() > 0) {
                        Call<String> call;
                        // add_print has no print_manage_id, so in copy mode ("2") the server
                        // receives a new request built from the prefilled fields.
                        JSONObject jsonCMD3 = ApiRequests.buildCmdRequest("add_print");
                        JSONObject jsonParams3 = ApiRequests.buildJsonPairs("submit_teacher_id",teacherId,
                                "operator_name",application.getUserInfo().getName(),
                                "submit_person",teacherName,
                                "take_teacher_id",teacherId,
                                "take_people",teacherName,
                                "file_type",fileTypes.get(fileTypeIndex).getType_name(),
                                "priority",priorities.get(priorityIndex).getPriority(),
                                "expect_take_hours",priorities.get(priorityIndex).getExpect_take_hours(),
                                "expect_take_time",expectTimeView.getText().toString(),
                                "applicable_object",applicableView.getText().toString(),
                                "page_number",pageNumberEdit.getText().toString(),
                                "print_count",printCountEdit.getText().toString(),
                                "remark",remarkEdit.getText().toString(),
                                "file_submission","00");
                        String secret3 = ApiRequests.buildSignedBody(ApiRequests.addCondition(jsonCMD3, jsonParams3));
                        Map<String, RequestBody> fileMap = new HashMap<>();
                        for (int i = 0; i < selectedFiles.size(); i++) {
                            RequestBody requestBody = RequestBody.create(MediaType.parse("files"),
                                    new File(selectedFiles.get(i).getFile_path()));
                            fileMap.put("file" + i + "\";filename=\"" + selectedFiles.get(i).getFile_name(), requestBody);
                        }
                        call = ScalarApiClient.getInstance().getApi().uploadFiles(RequestBody.create(MediaType.parse("text/plain"), ApiRequests.addCondition(jsonCMD3, jsonParams3).toString()),
                                RequestBody.create(MediaType.parse("text/plain"), ApiRequests.currentDateTime()),
                                RequestBody.create(MediaType.parse("text/plain"), secret3),
                                fileMap);
                        call.enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                try {
                                    String result = response.body();
                                    JSONObject jsonObject = new JSONObject(result);
                                    Toast.makeText(ApplyPrintAct.this, JsonUtil.optString(jsonObject, "msg"), Toast.LENGTH_LONG).show();
                                    String code = JsonUtil.optString(jsonObject, "code");
                                    if (code.equals("0")) {
                                        //刷新印刷列表
                                        Intent intent1 = new Intent("android.intent.action.PRINT_REFRESH");
                                        sendBroadcast(intent1);
                                        finish();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Message msg = new Message();
                                    msg.what = 3;
                                    msg.obj = e.getMessage();
                                    messageHandler.sendMessage(msg);
                                }
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                Message msg = new Message();
                                msg.what = 3;
                                msg.obj = t.getMessage();
                                messageHandler.sendMessage(msg);
                            }
                        });
                    } else {
                        Toast.makeText(ApplyPrintAct.this, "请选择提交文件或更换提交文件方式!!!", Toast.LENGTH_LONG).show();
                    }
                } else {
                    //构造body
                    JSONObject jsonCMD3 = ApiRequests.buildCmdRequest("add_print");
                    JSONObject jsonParams3 = ApiRequests.buildJsonPairs("submit_teacher_id",teacherId,
                            "operator_name",application.getUserInfo().getName(),
                            "submit_person",teacherName,
                            "take_teacher_id",teacherId,
                            "take_people",teacherName,
                            "file_type",fileTypes.get(fileTypeIndex).getType_name(),
                            "priority",priorities.get(priorityIndex).getPriority(),
                            "expect_take_hours",priorities.get(priorityIndex).getExpect_take_hours(),
                            "expect_take_time",expectTimeView.getText().toString(),
                            "applicable_object",applicableView.getText().toString(),
                            "page_number",pageNumberEdit.getText().toString(),
                            "print_count",printCountEdit.getText().toString(),
                            "remark",remarkEdit.getText().toString(),
                            "file_submission",paperRadio.isChecked()?"10":emailRadio.isChecked()?"20":"30");
                    String secret3 = ApiRequests.buildSignedBody(ApiRequests.addCondition(jsonCMD3, jsonParams3));
                    Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(jsonCMD3, jsonParams3).toString(), ApiRequests.currentDateTime(), secret3);
                    call.enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            try {
                                String result = response.body();
                                JSONObject jsonObject = new JSONObject(result);
                                Toast.makeText(ApplyPrintAct.this, JsonUtil.optString(jsonObject, "msg"), Toast.LENGTH_LONG).show();
                                String code = JsonUtil.optString(jsonObject, "code");
                                if (code.equals("0")) {
                                    //刷新印刷列表
                                    Intent intent2 = new Intent("android.intent.action.PRINT_REFRESH");
                                    sendBroadcast(intent2);
                                    finish();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Message msg = new Message();
                                msg.what = 3;
                                msg.obj = e.getMessage();
                                messageHandler.sendMessage(msg);
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            Message msg = new Message();
                            msg.what = 3;
                            msg.obj = t.getMessage();
                            messageHandler.sendMessage(msg);
                        }
                    });
                }
                break;
        }
    }

    /**
     * 弹出框-上传文件
     *
     * @param view 用于定位弹出框的控件
     */
    @SuppressLint("RtlHardcoded")
    private void showPopup(View view) {
        // Returns early while a popup is showing, so repeated taps do not stack popups.
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(
                R.layout.popupwindow_uploadfile, null);
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置PopupWindow获取焦点
        popupWindow.setFocusable(true);
        // 设置PopupWindow外面可点击
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置PopupWindow出入动画
        popupWindow.setAnimationStyle(R.style.MenuAnimationFade);
        // 显示PopupWindow
        // 获取view在屏幕的位置
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // The y offset is the negative of the anchor's screen y; for an anchor at y = 1500, the
        // call passes -1500 with bottom-left gravity.
        popupWindow.showAtLocation(view, Gravity.LEFT | Gravity.BOTTOM, 0,
                -location[1]);
        bindPopupListeners(layout);
        // 关闭时恢复窗口透明度
        popupWindow.setOnDismissListener(() -> resetWindowAlpha());
        // Dims the screen to 0.7 while the popup is open; the dismiss listener set above restores
        // 1 on every dismissal, including from outside touches.
        setWindowAlpha(0.7f);
    }

    private void resetWindowAlpha() {
        setWindowAlpha(1f);
    }

    private void bindPopupListeners(RelativeLayout layout) {
        TextView tvFile = (TextView) layout.findViewById(R.id.popup_file);
        TextView tvPicture = (TextView) layout.findViewById(R.id.popup_picture);
        TextView tvCancel = (TextView) layout.findViewById(R.id.popup_cancel);
        tvFile.setOnClickListener(v -> chooseFiles(v));
        tvPicture.setOnClickListener(v -> choosePhotos(v));
        tvCancel.setOnClickListener(v -> dismissPopup(v));
    }

    private void chooseFiles(View v) {
        if (popupWindow != null && popupWindow.isShowing()) {
            //选择文件
            Intent intent;
            intent = new Intent(ApplyPrintAct.this, SelectFileAct.class);
            // The current attachment list is passed as the picker's starting selection, and the
            // picker's result (result code 2) replaces the whole list.
            intent.putExtra("file", (Serializable) selectedFiles);
            //跳转区分标志
            intent.putExtra("flag", "1");
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // Opened only when external storage is mounted; in every case the popup is then
                // dismissed, which restores the window alpha.
                startActivityForResult(intent, 2);
            } else {
                Toast.makeText(ApplyPrintAct.this, "请先挂载Sd卡",
                        Toast.LENGTH_SHORT).show();
            }
            popupWindow.dismiss();
        }
    }

    private void choosePhotos(View v) {
        if (popupWindow != null && popupWindow.isShowing()) {
            //选择图片
            Intent intent;
            intent = new Intent(ApplyPrintAct.this, SelectPhotoAct.class);
            // Photo picks come back with result code 1 and are appended to selectedFiles rather
            // than replacing it.
            intent.putExtra("image", (Serializable) selectedPhotos);
            //跳转区分标志
            intent.putExtra("flag", "1");
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // Request code 1 is passed here, but onActivityResult branches on resultCode, so
                // the picker must finish with result code 1 for its photos to be added.
                startActivityForResult(intent, 1);
            } else {
                Toast.makeText(ApplyPrintAct.this, "请先挂载Sd卡", Toast.LENGTH_SHORT).show();
            }
            popupWindow.dismiss();
        }
    }

    private void dismissPopup(View v) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<FileInfo> mSelectedPhotos;
        // Branches on resultCode, not requestCode: 1 appends photos, 2 replaces the list with the
        // file picker's result, and any other code (such as a cancel) leaves the attachments
        // unchanged.
        switch (resultCode) {
            case 1:
                mSelectedPhotos = (List<FileInfo>) data.getSerializableExtra("file");
                selectedFiles.addAll(mSelectedPhotos);
                // Appending can create duplicates, and sortFiles removes them by path: for
                // example, existing /x/a.jpg plus returned /x/a.jpg and /x/b.jpg leaves two
                // entries.
                sortFiles(selectedFiles);
                fileAdapter.notifyDataSetChanged();
                break;
            case 2:
                //提交文件
                List<FileInfo> fileList = (List<FileInfo>) data.getSerializableExtra("file");
                // Cleared first so that the picker's result, which started from the current list,
                // becomes the full attachment set.
                selectedFiles.clear();
                selectedFiles.addAll(fileList);
                sortFiles(selectedFiles);
                fileAdapter.notifyDataSetChanged();
                break;
        }
    }
    // 将文件放入按file_path排序的集合
    private static void sortFiles(List<FileInfo> apkList) {
        // The TreeSet uses the path comparator as its equality rule, so entries with equal
        // file_path collapse to the first one added, and the list is rewritten in ascending path
        // order; every file_path must be non-null.
        TreeSet<FileInfo> apkTreeSet = new TreeSet<>((o1, o2) -> {
            FileInfo f1 = o1;
            FileInfo f2 = o2;
            return compareFilePath(f1,f2);
        });
        apkTreeSet.addAll(apkList);
        apkList.clear();
        apkList.addAll(apkTreeSet);
    }

    /**
     * 根据两个FileInfo中的file_path进行排序
     * @param f1 传递过来的第一个FileInfo
     * @param f2 传递过来的第二个FileInfo
     * @return 两个file_path按字典顺序比较的结果
     */
    private static int compareFilePath(FileInfo f1, FileInfo f2) {
        // Uses String.compareTo, which compares UTF-16 code units and is case-sensitive; for
        // example, "/d/B.pdf" sorts before "/d/a.pdf" because 'B' is lower than 'a'.
        return f1.getFile_path().compareTo(f2.getFile_path());
    }
}
