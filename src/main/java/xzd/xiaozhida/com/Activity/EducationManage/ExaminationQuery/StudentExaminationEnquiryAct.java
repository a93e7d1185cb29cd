/*
 * Looks up a student's exam arrangements and shows them as a photo, name, class, school number and
 * a list of exam entries, starting from a Student passed in the launching intent. A new lookup
 * starts in one of two ways: typing a school number and pressing the search action queries the
 * seat layout directly, or scanning a code through CaptureActivity first resolves the scanned
 * keyword to a student and then chains that student's school number into the same seat-layout
 * query. Both requests are asynchronous Retrofit callbacks; a successful seat-layout reply
 * overwrites the shared student object and ends in showStudentInfo, which copies it into the views
 * and refills the list behind the adapter. Request failures, non-zero codes, empty results and
 * parse exceptions all post a message with what 101 to the handler, which closes any loading
 * dialog and toasts the text.
 */
package xzd.xiaozhida.com.Activity.EducationManage.ExaminationQuery;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONObject;

import app.image.ImageLoader;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.dialog.LoadingDialog;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.Utils.PermissionUtils;
import xzd.xiaozhida.com.View.MyListView;
import xzd.xiaozhida.com.View.zxing.CaptureActivity;
import xzd.xiaozhida.com.bean.Student;
import xzd.xiaozhida.com.bean.TestInformation;

import app.adapter.TestInformationAdapter;

/**
 * 学生考试查询
 */

 public class StudentExaminationEnquiryAct extends BaseActivity implements View.OnClickListener {

    /**
     * View references are bound only in initViews, so they stay null until onCreate has called it.
     */
    ImageView scanButton; // 扫描
    EditText searchInput; // 搜索输入
    ImageView photoView; // 头像
    TextView nameView; // 姓名
    TextView classView; // 班级
    TextView schoolNoView; //学号
    MyListView testList; //考试列表
    /**
     * Backing list handed to the adapter; showStudentInfo clears and refills this same instance so
     * the adapter keeps pointing at live data.
     */
    List<TestInformation> testInformations = new ArrayList<>();
    TestInformationAdapter adapter;
    /**
     * Read from the intent extra "student" in onCreate; loadExamSeatLayout later overwrites its
     * name, id, school number, class and exam list in place.
     */
    Student student;
    /**
     * Created only by searchStudentByKeyword, so the typed-search path leaves it null or holding
     * an older dialog, which is why every dismiss checks null and isShowing first.
     */
    LoadingDialog loadingDialog;

    //回车监听
    private final View.OnKeyListener keyListener = (v, keyCode, event) -> {
            // ENTER is consumed, and the soft keyboard hidden, by returning true; every other key
            // returns false and goes on to the EditText's normal handling.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hiding is attempted only while the input method is active.
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                return true;
            }
            return false;
        };

      /**
       * 显示
       */
      private void showStudentInfo(){
          // The photo URL is built from the student id, and ImageLoader also receives the school
          // id, the student id and a decoded bitmap of ic_avatar_logo as its final argument.
          String url = ApiRequests.studentPhotoUrl(student.getStudent_id(), application);
          ImageLoader.getInstance().display(this, photoView, application.getSchool().getSchool_id(),
                  student.getStudent_id(), url,
                  BitmapFactory.decodeResource(getResources(), R.drawable.ic_avatar_logo));
          nameView.setText(student.getStudent_name());
          classView.setText(student.getClass_name());
          schoolNoView.setText(student.getSchool_no());
          // Clear before addAll so no entries carry over: a student with 3 exams leaves exactly 3
          // rows, whatever was shown before, and notifyDataSetChanged then redraws them.
          testInformations.clear();
          testInformations.addAll(student.getTest_information_list());
          adapter.notifyDataSetChanged();
          // The scan path arrives here with its loading dialog still open, so it is closed once
          // the data is on screen.
          if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
      }

      /**
       * 初始化视图
       */
      private void initViews(){
          searchInput = findViewById(R.id.edit_search);// 搜索输入
          searchInput.setOnEditorActionListener((v, actionId, event) -> {

              // Only the search action with non-empty text queries; any other action id, or empty
              // text, toasts instead, so pressing Done with "2019001" also shows the prompt.
              if (actionId == EditorInfo.IME_ACTION_SEARCH && !TextUtils.isEmpty(searchInput.getText())){
                  loadExamSeatLayout(searchInput.getText().toString());

              }else{
                  Toast.makeText(this, "请输入搜索学号!", Toast.LENGTH_LONG).show();
              }
              // Returning false leaves the editor action to the default handling as well.
              return false;
          });
          // 回车
          searchInput.setOnKeyListener(keyListener);
          scanButton = findViewById(R.id.btn_scan); // 扫描
          scanButton.setOnClickListener(this); // 扫描
          photoView = findViewById(R.id.iv_student); // 头像
          nameView = findViewById(R.id.tv_name); // 姓名
          classView = findViewById(R.id.tv_class); // 班级
          schoolNoView = findViewById(R.id.tv_schoolnum); //学号
          testList = findViewById(R.id.lv_test_list); //考试列表
          // The adapter wraps testInformations itself, which is why showStudentInfo mutates that
          // list rather than assigning a new one.
          adapter = new TestInformationAdapter(this, testInformations);
          testList.setAdapter(adapter);
      }
      /**
       * Kept in a field so the two button handlers below can cancel it; assigned in onClick.
       */
      AlertDialog permissionDialog;
      //6.0 CAMERA 权限动态获取
      private void requestCameraPermission(DialogInterface dialogInterface, int i) {
          permissionDialog.cancel();
          ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
      }
      /**
       * Only closes the dialog; no permission is requested.
       */
      private void onCancelPermission(DialogInterface dialog, int which) {
          permissionDialog.cancel();
      }
      @Override
      protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.student_examination_enquiry_act);
          //设置标题
          setTitleText("学生考试查询");
          // initViews must run before showStudentInfo, because showStudentInfo writes to the views
          // and calls notifyDataSetChanged on the adapter that initViews creates.
          student = (Student)getIntent().getSerializableExtra("student");
          initViews();
          showStudentInfo();
      }

     /**
      * 页面跳转
      */
     @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
         super.onActivityResult(requestCode, resultCode, intent);
         // Accepts only a reply to the scanner launch (request 306) that returned result code 307;
         // the "RESULT" string is then used as a search keyword, not as a school number.
         if (requestCode == 306 && resultCode == 307 ) {
             String stringExtra = intent.getStringExtra("RESULT");
             searchStudentByKeyword(stringExtra);
         }
     }

      @Override
      public void onClick(View v) {
          // Only scanButton registers this listener, so every click is a scan request; the scanner
          // gets the same two extras as in onRequestPermissionsResult.
          if(PermissionUtils.hasCameraPermission()){
              Intent intent = new Intent(this, CaptureActivity.class);
              intent.putExtra("autoEnlarged", true);
              intent.putExtra("name","学生考务");
              startActivityForResult(intent, 306);
          }else {
              // Without camera permission a dialog offers to request it; the positive button leads
              // to the system prompt, the negative one just closes.
              permissionDialog = new android.app.AlertDialog.Builder(this, R.style.AlertDialogCustom)
                      .setTitle("权限不可用")
                      .setMessage("当前操作需要使用相机，请授权示例应用使用相机权限！")
                      .setPositiveButton("授权", (dialog, which) -> requestCameraPermission(dialog, which))
                      .setNegativeButton("取消", (dialog, which) -> onCancelPermission(dialog, which))
                      .create();
              permissionDialog.show();
          }
      }
      @Override
      public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
          // Below API level M the grant is not examined and only super runs.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
              // An empty grantResults array, as from an interrupted request, counts as a refusal;
              // only the first entry is checked since one permission was asked for.
              if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                  Toast.makeText(this, "权限获取失败!", Toast.LENGTH_SHORT).show();
              } else {
                  // Opens the scanner with request code 306 so onActivityResult will accept its
                  // reply.
                  if (requestCode == 1) {
                      Intent intent = new Intent(this, CaptureActivity.class);
                      intent.putExtra("autoEnlarged", true);
                      intent.putExtra("name", "学生考务");
                      startActivityForResult(intent, 306);
                  }
              }
          }
          // super runs after the local handling for every request code.
          super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }

      /**
       * 根据学号查询考务经信息
       *
       * @param schoolNo 学号
       */
      public void loadExamSeatLayout(String schoolNo) {
          // Builds a "get_seat_layout_kaoshi_stu" data request whose only condition is school_no,
          // then signs the combined JSON as the body.
          JSONObject dy = ApiRequests.buildDyRequest("getData", "get_seat_layout_kaoshi_stu");
          JSONObject conditions = ApiRequests.buildJsonPairs(
                  "school_no", schoolNo);
          JSONObject root = ApiRequests.addCondition(dy, conditions);
          String body = ApiRequests.buildSignedBody(root);

          // The condition JSON is rebuilt and sent as the first argument, alongside the current
          // date-time and the signed body.
          ScalarApiClient.getInstance().getApi()
                  .postSigned(ApiRequests.addCondition(dy, conditions).toString(), ApiRequests.currentDateTime(), body)
                  .enqueue(new Callback<String>() {
                      @Override
                      public void onFailure(Call<String> call, Throwable th) {
                          th.printStackTrace();
                          //显示后台错误
                          Message msg = new Message();
                          msg.what = 101;
                          msg.obj = th.getMessage();
                          handler.sendMessage(msg);
                      }

                      @Override
                      public void onResponse(Call<String> arg0, Response<String> response) {
                          try {
                              String strRet = response.body();
                              JSONObject root = new JSONObject(strRet);
                              // 首先判断是否出现错误
                              String code = JsonUtil.optString(root, "code");
                              // A code of "0" marks success; any other code toasts the server's
                              // "msg" field.
                              if (code.equals("0")) {
                                  // 查看是否有数据返回
                                  JSONObject objResults = JsonUtil.optJSONObject(root, "results");

                                  String count = JsonUtil.optString(objResults, "record_count");
                                  // A record_count of "0" toasts "无效的二维码" whichever path started
                                  // the lookup, including a typed school number.
                                  if (count.equals("0")) {
                                      //显示后台错误
                                      Message msg = new Message();
                                      msg.what = 101;
                                      msg.obj = "无效的二维码";
                                      handler.sendMessage(msg);
                                      return;
                                  }
                                  // 解析
                                  HashMap<String, Integer> map = ApiRequests
                                          .parseColumnIndexMap(strRet);
                                  // parseColumnIndexMap maps column names to positions, parseTable
                                  // returns rows with that many columns, and getCell reads a row's
                                  // value by column name.
                                  String[][] data = ApiRequests.parseTable(map.size(), strRet);
                                  // A null or empty table shows nothing and posts no message, so a
                                  // loading dialog from the scan path would stay open.
                                  if (data != null && data.length > 0) {

                                      // Identity fields come from row 0 only, while every row
                                      // becomes one exam entry: 3 rows give one name and 3
                                      // TestInformation items.
                                      student.setStudent_name(ApiRequests
                                              .getCell(map, data, 0, "student_name"));
                                      student.setStudent_id(ApiRequests.getCell(map, data, 0, "student_id"));
                                      student.setSchool_no(ApiRequests.getCell(map, data, 0, "school_no"));
                                      student.setClass_name(ApiRequests.getCell(map, data, 0, "class_name"));
                                      List<TestInformation> infos = new ArrayList<>();
                                      for (int i = 0; i < data.length; i++) {
                                          TestInformation information = new TestInformation();
                                          information.setSeat_layout_name(ApiRequests.getCell(map, data, i, "seat_layout_name"));
                                          information.setKaoshi_name(ApiRequests.getCell(map, data, i, "kaoshi_name"));
                                          information.setExam_place(ApiRequests.getCell(map, data, i, "exam_place"));
                                          information.setKaoshi_seat_no(ApiRequests.getCell(map, data, i, "kaoshi_seat_no"));
                                          information.setExam_admission_no(ApiRequests.getCell(map, data, i, "exam_admission_no"));
                                          infos.add(information);
                                      }
                                      student.setTest_information_list(infos);
                                      // Called from the response callback so the updated student
                                      // reaches the views and the adapter.
                                      showStudentInfo();
                                  }
                              } else {
                                  //显示后台错误
                                  Message msg = new Message();
                                  msg.what = 101;
                                  msg.obj = JsonUtil.optString(root, "msg");
                                  handler.sendMessage(msg);
                              }
                          } catch (Exception e) {
                              e.printStackTrace();
                              //显示后台错误
                              Message msg = new Message();
                              msg.what = 101;
                              msg.obj = e.getMessage();
                              handler.sendMessage(msg);
                          }
                      }

                  });
      }

      /**
       * 根据关键字查询学生信息
       *
       * @param ketWord 二维码学号
       */
      public void searchStudentByKeyword(String ketWord) {
          //显示进度
          loadingDialog = new LoadingDialog(this, "数据加载中...");
          loadingDialog.show();
          JSONObject dy = ApiRequests.buildDyRequest("getData", "student_inside");
          // The keyword is filtered by the user's current school year and term, both read from
          // application.getUserInfo().
          JSONObject conditions = ApiRequests.buildJsonPairs("school_year",
                  application.getUserInfo().getCur_school_year(), "school_term",
                  application.getUserInfo().getCur_school_term(), "key_word", ketWord);
          JSONObject root = ApiRequests.addCondition(dy, conditions);

          String body = ApiRequests.buildSignedBody(root);

          ScalarApiClient.getInstance().getApi()
                  .postSigned(ApiRequests.addCondition(dy, conditions).toString(), ApiRequests.currentDateTime(), body)
                  .enqueue(new Callback<String>() {
                      @Override
                      public void onFailure(Call<String> call, Throwable th) {
                          th.printStackTrace();
                          //显示后台错误
                          Message msg = new Message();
                          msg.what = 101;
                          msg.obj = th.getMessage();
                          handler.sendMessage(msg);
                      }

                      @Override
                      public void onResponse(Call<String> arg0, Response<String> response) {
                          try {
                              String strRet = response.body();
                              JSONObject root = new JSONObject(strRet);
                              // 首先判断是否出现错误
                              String code = JsonUtil.optString(root, "code");
                              if (code.equals("0")) {
                                  // 查看是否有数据返回
                                  JSONObject objResults = JsonUtil.optJSONObject(root, "results");

                                  String count = JsonUtil.optString(objResults, "record_count");
                                  if (count.equals("0")) {
                                      //显示后台错误
                                      Message msg = new Message();
                                      msg.what = 101;
                                      msg.obj = "无效的二维码";
                                      handler.sendMessage(msg);
                                      return;
                                  }
                                  // 解析
                                  HashMap<String, Integer> map = ApiRequests
                                          .parseColumnIndexMap(strRet);
                                  String[][] data = ApiRequests.parseTable(map.size(), strRet);
                                  if (data != null && data.length > 0) {
                                      // Only the first matching row's school_no is used, so a scan
                                      // costs two requests: this one, then loadExamSeatLayout.
                                      String school_no = ApiRequests
                                              .getCell(map, data, 0, "school_no");
                                      loadExamSeatLayout(school_no);
                                  }
                              } else {
                                  //显示后台错误
                                  Message msg = new Message();
                                  msg.what = 101;
                                  msg.obj = JsonUtil.optString(root, "msg");
                                  handler.sendMessage(msg);
                              }
                          } catch (Exception e) {
                              e.printStackTrace();
                              //显示后台错误
                              Message msg = new Message();
                              msg.what = 101;
                              msg.obj = e.getMessage();
                              handler.sendMessage(msg);
                          }
                      }
                  });
      }

      @SuppressLint("HandlerLeak")
      Handler handler = new Handler() {
          @Override
          public void handleMessage(Message msg) {
              super.handleMessage(msg);
              // 隐藏进度条
              if (loadingDialog != null && loadingDialog.isShowing()) {
                  loadingDialog.dismiss();
              }
              switch (msg.what) {
                  case 101:
                      // msg.obj is cast to String, matching the throwable message, server msg or
                      // fixed text that each sender stores.
                      String error = (String) msg.obj;
                      Toast.makeText(StudentExaminationEnquiryAct.this, error, Toast.LENGTH_SHORT).show();
                      break;
              }
          }
      };
  }
