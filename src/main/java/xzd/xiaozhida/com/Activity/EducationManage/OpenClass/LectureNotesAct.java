/*
 * Shows the lecture-note files of one open class in a grid and opens a full-screen preview when an
 * item is tapped. onCreate takes the OpenClass from the Intent and builds the grid, then
 * loadLectureNotes requests the evaluation details for that class's code with type "2". Each
 * returned record adds a PhotoItem to fileList for the grid and its URL to urlList for the
 * preview, at the same index. Results and errors reach the UI through the Handler: 0 refreshes the
 * grid and 1 shows a toast.
 */
package xzd.xiaozhida.com.Activity.EducationManage.OpenClass;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Utils.File.PhotoItem;
import xzd.xiaozhida.com.Utils.image.PreviewPictureAct;
import xzd.xiaozhida.com.bean.OpenClass;

import app.adapter.PhotoAdapter;

public class LectureNotesAct extends BaseActivity {
    PhotoAdapter adapter;
    /**
     * Backing list of the grid adapter; entries are only appended, never cleared, so each load
     * call adds to what is already there.
     */
    List<PhotoItem> fileList = new ArrayList<>();
    /**
     * Kept in step with fileList, so grid position i and urlList index i refer to the same file.
     */
    List<String> urlList = new ArrayList<>();
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    String errMsg = (String) msg.obj;
                    Toast.makeText(LectureNotesAct.this, errMsg, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
    OpenClass openClass;

    private void initViews() {
        GridView fileGv = findViewById(R.id.open_class_lecture_notes_gv);
        adapter = new PhotoAdapter(this, fileList);
        fileGv.setAdapter(adapter);
        fileGv.setOnItemClickListener((parent, view, position, id) -> onPreviewItemClick(parent, view, position, id));
    }

    private void onPreviewItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, PreviewPictureAct.class);
        // The tapped position doubles as the start index in the URL list, which is valid only
        // because both lists are filled in the same loop.
        intent.putExtra("image_index", position);
        intent.putExtra("image_urls", (Serializable) urlList);
        startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lecture_notes);
        // Must be set before loadLectureNotes, which reads its code for the request.
        openClass = (OpenClass) getIntent().getSerializableExtra("openclass");
        setTitleText("听课笔记");
        initViews();
        loadLectureNotes();
    }

    /**
     * Combines the user id, type "2" and the open class code into one signed request. There is no
     * loading dialog, so the grid stays empty until message 0 arrives or an error toast is shown.
     */
    public void loadLectureNotes() {
        JSONObject cmdJson = ApiRequests.buildCmdRequest("get_open_class_evaluate_detail");
        JSONObject conditionJson = ApiRequests.buildJsonPairs(
                "user_id", application.getUserInfo().getUserId(),
                "type", "2",
                "code", openClass.getCode()
        );
        String body = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmdJson, conditionJson));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(cmdJson, conditionJson).toString(), ApiRequests.currentDateTime(), body).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String result = response.body();
                try {
                    JSONObject json = new JSONObject(result);
                    Message msg;
                    if (JsonUtil.optString(json, "code").equals("0")) {
                        JSONArray array = JsonUtil.optJSONArray(json, "results");
                        // File URL, name and type are copied per record; the URL goes into both
                        // lists so the grid and the preview share the same source.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            PhotoItem item = new PhotoItem();
                            item.setPath(JsonUtil.optString(obj, "file_url"));
                            item.setTitle(JsonUtil.optString(obj, "file_name"));
                            item.setMimeType(JsonUtil.optString(obj, "file_type"));
                            fileList.add(item);
                            urlList.add(JsonUtil.optString(obj, "file_url"));
                        }
                        msg = new Message();
                        msg.what = 0;
                        handler.sendMessage(msg);
                    } else {
                        msg = new Message();
                        msg.what = 1;
                        msg.obj = JsonUtil.optString(json, "msg");
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }
        });
    }
}
