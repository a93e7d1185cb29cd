/*
 * Shows a paged list of teacher file attachments, requested ten per page. onCreate reads a
 * category name from the intent, sets it as the title, builds the list and loads page 1; the
 * prev/next buttons move currentPage and reload. loadPage chooses the public-file or own-file
 * command from the category and posts a signed request through ApiClient. onApiSuccess rebuilds
 * the shared resources list that the adapter reads, then the handler shows the list or the empty
 * view and updates the page label.
 */
package xzd.xiaozhida.com.Activity.SchoolManage;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.xutils.view.annotation.ContentView;

import app.adapter.AttachmentAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.x;

import app.util.ApiClient;
import app.util.ApiRequests;

import org.json.JSONObject;

import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.EduRes;

@ContentView(R.layout.activity_edu)
public class EduAct extends BaseActivity implements ApiClient.ResultCallback, View.OnClickListener {

    ListView listView;
    int currentPage = 1;
    TextView emptyView, pageLabel, prevButton, nextButton;
    AttachmentAdapter adapter;
    String fileType;
    List<EduRes> resources = new ArrayList<>();
    /**
     * Raw table from the last response, null when the response held no table.
     */
    public String[][] rows;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    pageLabel.setText(currentPage + "");
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    Toast.makeText(EduAct.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    break;
            }
        }
    };

    private void initViews() {
        emptyView = findViewById(R.id.empty_text);
        pageLabel = findViewById(R.id.page);
        prevButton = findViewById(R.id.page_prev);
        prevButton.setOnClickListener(this);
        nextButton = findViewById(R.id.page_next);
        nextButton.setOnClickListener(this);
        listView = findViewById(R.id.listview);
        adapter = new AttachmentAdapter(EduAct.this, resources);
        listView.setAdapter(adapter);
    }

    private void loadPage() {
        String action;
        JSONObject data;
        // Only the fixed category name selects the public-file command, filtered by file_name; any
        // other value, including null, lists the user's own files by account token.
        if (fileType != null && fileType.equals("教科网资源")) {
            action = "get_teacher_public_file";
            data = ApiRequests.buildJsonPairs(
                    "begin_time", "",
                    "end_time", "",
                    "pageNumber", "10",
                    "pageNow", currentPage + "",
                    "file_name", "");
        } else {
            action = "get_teacher_self_file";
            data = ApiRequests.buildJsonPairs(
                    "begin_time", "",
                    "end_time", "",
                    "pageNumber", "10",
                    "pageNow", currentPage + "",
                    "account_id", MyApplication.getToken());
        }
        JSONObject requestData = ApiRequests.buildCmdRequest(action);
        requestData = ApiRequests.addCondition(requestData, data);
        String s = ApiRequests.buildSignedBodyWithTime(requestData);
        // Request type 1 is the only type both callbacks act on.
        ApiClient.requestAsyncWithUrl(action, 1, EduAct.this, s, MyApplication.getUrl().getApiUrl() + "/api_abc/api-s1.php");
    }

    @Override
    public void onApiFailure(int requestType, String errorcode) {
        String result;
        if (requestType == 1) {
            if (errorcode.equals("fails")) {
                result = "网络异常,请求超时!";
            } else if (Integer.parseInt(errorcode) == 400) {
                result = "错误码:400\n请求无响应!";
            } else if (Integer.parseInt(errorcode) == 404) {
                result = "错误码:404\n请求无响应!";
            } else if (Integer.parseInt(errorcode) == 500) {
                result = "错误码:500\n请求无响应!";
            } else {
                result = "网络请求失败,请重试!";
            }
            Toast.makeText(EduAct.this, result, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onApiSuccess(int requestType, String result) {
        if(requestType==1) {
            Message msg;
            HashMap<String, Integer> columnNames = ApiRequests.parseColumnIndexMap(result);
            rows = ApiRequests.parseTable(columnNames.size(), result);
            // Null rows means the body was not a table, so the error branch below shows its msg
            // field or a generic text.
            if (rows != null) {
                // Cleared before refilling, so each page replaces the previous one instead of
                // appending.
                if (resources.size() != 0) resources.clear();
                if (rows.length != 0) {
                    EduRes res;
                    for (int i = 0; i < rows.length; i++) {
                        res = new EduRes();
                        res.setATTACHMENT_ID(ApiRequests.getCell(columnNames, rows, i, "ATTACHMENT_ID"));
                        res.setATTACHMENT_NAME(ApiRequests.getCell(columnNames, rows, i, "ATTACHMENT_NAME"));
                        res.setATTACHMENT_File(ApiRequests.getCell(columnNames, rows, i, "ATTACHMENT_File"));
                        res.setATTACHMENT_MD5(ApiRequests.getCell(columnNames, rows, i, "ATTACHMENT_MD5"));
                        res.setFile_Types(ApiRequests.getCell(columnNames, rows, i, "File_Types"));
                        res.setRst_id(ApiRequests.getCell(columnNames, rows, i, "rst_id"));
                        res.setRst_file_char(ApiRequests.getCell(columnNames, rows, i, "rst_file_char"));
                        res.setCreatedata(ApiRequests.getCell(columnNames, rows, i, "createDataUtils"));
                        res.setReal_name(ApiRequests.getCell(columnNames, rows, i, "real_name"));
                        resources.add(res);
                    }
                    msg = new Message();
                    msg.what = 1;

                } else {
                    // An empty page, for example after Next past the last page, shows the empty
                    // view while currentPage keeps its new value.
                    msg = new Message();
                    msg.what = 3;
                }
                handler.sendMessage(msg);
            } else {
                String userInfoString = "";
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    userInfoString = jsonObject.getString("msg");
                } catch (Exception e) {
                    e.printStackTrace();
                    userInfoString = "网络请求失败,请重试!";
                }
                msg = new Message();
                msg.what = 2;
                msg.obj = userInfoString;
                handler.sendMessage(msg);

            }

        }
    }

    @Override
    public void onClick(View view) {

        // Prev stops at page 1; Next has no upper bound and relies on the empty-page handling
        // above.
        switch (view.getId()){
            case R.id.page_prev:
                if (currentPage > 1) {
                    currentPage--;
                    loadPage();
                }
                break;
            case R.id.page_next:
                currentPage++;
                loadPage();
                break;
        }
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injects the layout named in @ContentView; it has to run before initViews looks up views.
        x.view().inject(this);
        getIntent().getStringExtra("Type");
        fileType = getIntent().getStringExtra("name");
        setTitleText(fileType);
        initViews();
        loadPage();
    }

}
