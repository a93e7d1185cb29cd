/*
 * Lets the user score a student through two lists: first a category, then a number inside that
 * category's score range, and uploads the result. The top list starts with the BanGui items passed
 * in. The first tap on any row loads that row's detail categories from the server into the same
 * list and sets loaded. Later taps highlight a category and fill the lower list with every score
 * from its Minscore to Maxscore, and a tap there submits that score. Network callbacks post
 * numbered messages to handler, which changes state on the thread that built the dialog.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import app.adapter.BanGuiAdapter;
import app.http.ScalarApiClient;
import app.util.ApiRequests;
import app.util.JsonUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.BanGui;
import xzd.xiaozhida.com.bean.Student;

public class ScoreSelectDialog extends Dialog {
    /**
     * Refers to the lower score list (listview2) assigned in onCreate; the top list is held only
     * by a local variable there.
     */
    private ListView listView;
    private Context context;
    /**
     * A copy of the constructor's list; it is later replaced in place by the loaded detail rows,
     * and adapter shows it.
     */
    private List<BanGui> items = new ArrayList<>();
    /**
     * Score choices for the chosen category, rebuilt by buildDetailItems and shown by
     * detailAdapter.
     */
    private List<BanGui> detailItems = new ArrayList<>();
    private BanGuiAdapter adapter;
    private BanGuiAdapter detailAdapter;

    private Student student;
    private ScoreListener listener;
    /**
     * Created only in submitScore; handler closes it on any message if it is still showing.
     */
    private LoadingDialog loadingDialog;
    protected MyApplication app;

    public ScoreSelectDialog(Context context, List<BanGui> items, MyApplication application, Student student) {
        super(context, R.style.fullscreen_dialog_theme);
        this.context = context;
        this.student = student;
        this.items.addAll(items);
        this.app = application;
    }

    public interface ScoreListener {
        void onScoreSubmitted();
    }

    private void loadDetails(String parentId) {
        // Asks for the detail rows under the tapped item's id, at most 100 rows from page 1.
        final JSONObject jo0 = ApiRequests.buildJsonPairs("bangui_id", parentId);
        JSONObject jo1 = new JSONObject();
        try {
            jo1.put("limit", "100");
            jo1.put("pageIdx", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The request is signed with buildSignedBody and sent with the current date-time and the
        // signature; the body is built again from the same arguments.
        JSONObject jo = ApiRequests.buildTablePageRequestWithPage("getData", "get_bangui_detail", null, jo0, jo1);
        String sign = ApiRequests.buildSignedBody(jo);
        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(
                ApiRequests.buildTablePageRequestWithPage("getData", "get_bangui_detail", null, jo0, jo1).toString(),
                ApiRequests.currentDateTime(), sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Message m = new Message();
                m.what = 1;
                m.obj = t.getMessage();
                handler.sendMessage(m);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String rs = response.body();
                    // Any failure here, such as a missing body or malformed JSON, lands in the
                    // catch and becomes message 1 with the exception text.
                    JSONObject result = new JSONObject(rs);
                    String code = JsonUtil.optString(result, "code");
                    // A code of "0" means success; any other code sends the server's msg text as
                    // message 1.
                    if (code.equals("0")) {
                        HashMap<String, Integer> idx = ApiRequests.parseColumnIndexMap(rs);
                        String[][] table = ApiRequests.parseTable(idx.size(), rs);

                        if (table != null) {
                            // items is cleared only when rows came back, so an empty or missing
                            // table keeps the current list and reports no data.
                            if (table.length > 0) {
                                items.clear();
                            }
                            for (int i = 0; i < table.length; i++) {
                                BanGui b = new BanGui();
                                // Each cell is looked up by column name through the index map
                                // built from the same response, so the column order of the reply
                                // does not matter.
                                b.setID(ApiRequests.getCell(idx, table, i, "id"));
                                b.setMinscore(ApiRequests.getCell(idx, table, i, "Minscore"));
                                b.setMaxscore(ApiRequests.getCell(idx, table, i, "Maxscore"));
                                b.setDspName(ApiRequests.getCell(idx, table, i, "dspName"));
                                items.add(b);
                            }
                            if (table.length == 0) {
                                Message m = new Message();
                                m.what = 1;
                                m.obj = "没有数据";
                                handler.sendMessage(m);
                            } else {
                                Message m = new Message();
                                m.what = 0;
                                handler.sendMessage(m);
                            }
                        } else {
                            Message m = new Message();
                            m.what = 1;
                            m.obj = "没有数据";
                            handler.sendMessage(m);
                        }
                    } else {
                        Message m = new Message();
                        m.what = 1;
                        m.obj = JsonUtil.optString(result, "msg");
                        handler.sendMessage(m);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message m = new Message();
                    m.what = 1;
                    m.obj = e.getMessage();
                    handler.sendMessage(m);
                }
            }
        });
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    /**
     * Before the load, any row just triggers loadDetails, and a tap while a request is still
     * running starts another one. After the load, the tapped row is highlighted and its score
     * range fills and reveals the lower list.
     */
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!loaded) {
            loadDetails(items.get(position).getID());
        } else {
            adapter.setSelectedPosition(loaded, position);
            buildDetailItems(items.get(position));
            listView.setVisibility(View.VISIBLE);
        }
    }

    private void onDetailItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes detailItems, the list the lower list's adapter shows.
        submitScore(detailItems.get(position));
    }

    private void submitScore(BanGui bangui) {
        // A new loading dialog is made on each call, and the field keeps the latest one so handler
        // can close it.
        loadingDialog = new LoadingDialog(context, "数据加载中...");
        loadingDialog.show();

        // Sends the user name from the application, an empty class id, the chosen score text, the
        // student's school number, and the category id as dsp_id.
        JSONObject jo0 = ApiRequests.buildJsonPairs("user_name", app.getUserOrRedirect().getUserName(),
                "class_id", "", "score", bangui.getTitle(), "stu_no", student.getSchool_no(), "dsp_id", bangui.getID());

        JSONObject jo1 = new JSONObject();

        JSONObject jo = ApiRequests.buildTablePageRequestWithPage("appendData", "upload_eva_data_m", null, jo0, jo1);
        String sign = ApiRequests.buildSignedBody(jo);
        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(
                ApiRequests.buildTablePageRequestWithPage("appendData", "upload_eva_data_m", null, jo0, jo1).toString(),
                ApiRequests.currentDateTime(), sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Message m = new Message();
                m.what = 1;
                m.obj = t.getMessage();
                handler.sendMessage(m);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String rs = response.body();
                    JSONObject result = new JSONObject(rs);
                    String code = JsonUtil.optString(result, "code");
                    // Success becomes message 3, which notifies the listener and closes this
                    // dialog.
                    if (code.equals("0")) {
                        Message m = new Message();
                        m.what = 3;
                        m.obj = JsonUtil.optString(result, "msg");
                        handler.sendMessage(m);
                    } else {
                        Message m = new Message();
                        m.what = 1;
                        m.obj = JsonUtil.optString(result, "msg");
                        handler.sendMessage(m);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message m = new Message();
                    m.what = 1;
                    m.obj = e.getMessage();
                    handler.sendMessage(m);
                }
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            super.handleMessage(m);
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // Codes are 0 for detail rows loaded, 1 for an error text to show as a toast, and 3
            // for a submitted score; any other code only closes the loading dialog.
            switch (m.what) {
                case 0:
                    // loaded is set before the adapter is told, so the next row tap takes the
                    // detail branch of onItemClick.
                    loaded = true;
                    adapter.setSelectedPosition(loaded, -1);
                    break;
                case 1:
                    String msg = (String) m.obj;
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    if (listener != null) {
                        listener.onScoreSubmitted();
                    }
                    dismiss();
                    break;
            }
        }
    };

    private void buildDetailItems(BanGui item) {
        detailItems.clear();
        // Bounds are parsed from the strings the server sent; a non-numeric value throws
        // NumberFormatException, and this method does not catch it. For min 1 and max 3 the loop
        // adds "1", "2" and "3", and a min above max adds nothing.
        if (Integer.parseInt(item.getMinscore()) == Integer.parseInt(item.getMaxscore())) {
            BanGui b = new BanGui();
            b.setTitle(item.getMinscore());
            b.setID(item.getID());
            detailItems.add(b);
        } else {
            for (int i = Integer.parseInt(item.getMinscore()); i <= Integer.parseInt(item.getMaxscore()); i++) {
                BanGui b = new BanGui();
                b.setTitle(i + "");
                // Every entry carries the category id, which submitScore sends as dsp_id.
                b.setID(item.getID());
                detailItems.add(b);
            }
        }
        // Only the lower list is refreshed here; onItemClick makes it visible.
        detailAdapter.notifyDataSetChanged();
    }

    public void setListener(ScoreListener listener) {
        this.listener = listener;
    }

    /**
     * Reset in onCreate and set by handler's code 0; it picks the branch taken in onItemClick.
     */
    boolean loaded;

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_score_select);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        loaded = false;

        TextView tvCancel = findViewById(R.id.tv_close);
        tvCancel.setOnClickListener(v -> onCancelClick(v));

        // This local shadows the listView field: it holds the top category list, while the field
        // is set below to the score list.
        ListView listView = findViewById(R.id.listview);
        adapter = new BanGuiAdapter(context, items, app, false, true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));


        this.listView = findViewById(R.id.listview2);
        // Hidden until a category is tapped after the detail load.
        this.listView.setVisibility(View.GONE);
        this.detailAdapter = new BanGuiAdapter(context, detailItems, app, false, false);
        this.listView.setAdapter(detailAdapter);
        this.listView.setOnItemClickListener((parent, view, position, id) -> onDetailItemClick(parent, view, position, id));
    }
}
