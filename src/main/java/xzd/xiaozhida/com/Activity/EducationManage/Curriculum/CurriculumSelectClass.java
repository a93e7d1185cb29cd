/*
 * Lists the signed-in user's classes for the current school term and year in a grid. Tapping one
 * opens NewCurriculumAct with the chosen Classes under "classModel". onCreate sets the layout and
 * title, initGrid attaches CurriculumClassAdapter over classList, and then loadClasses posts a
 * signed get_user_class request. Its callback appends one Classes per returned row and signals
 * messageHandler, which dismisses the loading dialog and either refreshes the grid or shows a
 * toast.
 */
package xzd.xiaozhida.com.Activity.EducationManage.Curriculum;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.dialog.LoadingDialog;

import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Classes;

import app.adapter.CurriculumClassAdapter;

public class CurriculumSelectClass extends BaseActivity {
    CurriculumClassAdapter classAdapter;
    /**
     * Shared with the adapter. It is only appended to, and grid click positions are used directly
     * as indexes into it.
     */
    private List<Classes> classList=new ArrayList<Classes>();
    LoadingDialog loadingDialog;

    /**
     * Must run before loadClasses, because messageHandler refreshes classAdapter when the data
     * arrives.
     */
    private void initGrid() {
        GridView gv = findViewById(R.id.gridview);
        classAdapter = new CurriculumClassAdapter(this, classList);
        gv.setAdapter(classAdapter);

        gv.setOnItemClickListener((parent, view, position, id) ->
                onClassItemClick(parent, view, position, id));
    }


    // 2) 拉取班级
    private void loadClasses() {
        loadingDialog = new LoadingDialog(this, "数据加载中...");
        loadingDialog.show();

        // 1) cmdField
        JSONObject cmd = ApiRequests.buildCmdRequest("get_user_class");
        // 2) condition
        JSONObject cond = ApiRequests.buildJsonPairs(
                "user_id", application.getUserInfo().getUserId(),
                "school_term", application.getUserInfo().getCur_school_term(),
                "school_year", application.getUserInfo().getCur_school_year()
        );
        // 3) paging
        JSONObject page = new JSONObject();
        try {
            // Only the first page of at most 100 classes is fetched.
            page.put("limit", "100");
            page.put("pageIdx", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 4) body
        String jsonBody = ApiRequests.buildSignedBody(ApiRequests.addPage(ApiRequests.addCondition(cmd, cond), page));

        // Sends the plain request JSON, the current date-time and the signed body built from the
        // same command, condition and page.
        ScalarApiClient.getInstance()
                .getApi()
                .postSigned(
                        ApiRequests.addPage(ApiRequests.addCondition(cmd, cond), page).toString(),
                        ApiRequests.currentDateTime(),
                        jsonBody
                )
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Message m = new Message();
                        m.what = 1;
                        m.obj = t.getMessage();
                        messageHandler.sendMessage(m);
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String json_string = response.body();
                            JSONObject json = new JSONObject(json_string);
                            Message m;
                            // A code of "0" is success. Otherwise the server's "msg" becomes the
                            // toast text.
                            if (JsonUtil.optString(json, "code").equals("0")) {
                                //获取表格数组
                                HashMap<String, Integer> index = ApiRequests.parseColumnIndexMap(json_string);
                                String[][] Data = ApiRequests.parseTable(index.size(), json_string);
                                //解析数据到表格数组
                                if (Data != null) {
                                    // Each row is read by column name through index, so the
                                    // server's column order does not matter.
                                    for (int i = 0; i < Data.length; i++) {
                                        //补全表格头属性,并添加到列表中
                                        Classes item = new Classes();
                                        item.setGrade_id(ApiRequests.getCell(index, Data, i, "grade_id"));
                                        item.setClass_id(ApiRequests.getCell(index, Data, i, "class_id"));
                                        item.setClass_name(ApiRequests.getCell(index, Data, i, "class_name"));
                                        item.setClass_no(ApiRequests.getCell(index, Data, i, "class_no"));
                                        item.setGrade_no(ApiRequests.getCell(index, Data, i, "grade_no"));
                                        item.setGrade_type(ApiRequests.getCell(index, Data, i, "grade_type"));
                                        classList.add(item);
                                    }

                                    // An empty table reports "no data" through what=1 instead of
                                    // refreshing the grid.
                                    if (Data.length == 0) {
                                        m = new Message();
                                        m.what = 1;
                                        m.obj = "没有数据";
                                        messageHandler.sendMessage(m);
                                    } else {
                                        m = new Message();
                                        m.what = 0;
                                        messageHandler.sendMessage(m);
                                    }
                                } else {
                                    m = new Message();
                                    m.what = 1;
                                    m.obj = "没有数据";
                                    messageHandler.sendMessage(m);
                                }
                            } else {
                                m = new Message();
                                m.what = 1;
                                m.obj = JsonUtil.optString(json, "msg");
                                messageHandler.sendMessage(m);
                            }
                        } catch (Exception e) {
                            // Any parse error, including a null body, is reported as a toast with
                            // the exception message.
                            e.printStackTrace();
                            Message m = new Message();
                            m.what = 1;
                            m.obj = e.getMessage();
                            messageHandler.sendMessage(m);
                        }
                    }
                });
    }



    // 3) 点击跳转
    private void onClassItemClick(AdapterView<?> parent,
                                  View view,
                                  int position,
                                  long id) {
        // The tapped Classes travels as a Serializable extra under "classModel", the key the
        // timetable screen reads.
        Intent i = new Intent();
        i.setClass(CurriculumSelectClass.this, NewCurriculumAct.class);
        i.putExtra("classModel", classList.get(position));
        startActivity(i);
    }

    /**
     * Runs on the main thread because it is created during construction. what=0 refreshes the grid
     * and what=1 toasts msg.obj.
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            switch (msg.what) {
                case 0:
                    classAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    String hint = (String) msg.obj;
                    Toast.makeText(CurriculumSelectClass.this, hint, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Binds the grid before starting the request, so the adapter exists when results arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_class);
        setTitleText("班级选择");

        initGrid();
        loadClasses();
    }

}
