/*
 * Shows a class's physical-quality scores as a table under a horizontally scrolling header. Each
 * load is a two-step chain. loadFields fetches the column definitions into fieldList, and its
 * success message makes the handler fill the header and call loadQualities. loadQualities then
 * fills the table with one row per student. The network callbacks only build data and post
 * messages to the handler (0 fields ready, 1 error text, 2 rows ready), and the handler does all
 * view and dialog work. The chain runs on every resume and every pull-to-refresh, and horizontal
 * scrolling is mirrored between the header and every held row.
 */
package xzd.xiaozhida.com.Activity.EducationManage.PhysicalQuality;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.FieldAdapter;
import app.adapter.FieldListAdapter;
import app.dialog.LoadingDialog;
import app.http.ScalarApiClient;
import app.util.ApiRequests;
import app.util.JsonUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.View.CustomHorizontalScrollView;
import xzd.xiaozhida.com.bean.Classes;
import xzd.xiaozhida.com.bean.Field;
import xzd.xiaozhida.com.bean.PhysicalQuality;

/**
 * Acts as its own click, row-scroll and refresh listener; all three are wired up in initViews.
 */
public class PhysicalQualityAct extends BaseActivity implements View.OnClickListener, FieldListAdapter.OnScrollChangedListener, SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView headerRecyclerView, tableRecyclerView;
    private CustomHorizontalScrollView horizontalScrollView;
    private SwipeRefreshLayout refreshLayout;

    FieldAdapter headerAdapter;
    FieldListAdapter tableAdapter;
    /**
     * Column definitions from the last successful field request. The list is cleared and refilled
     * in place, and each student row gets its own copy of it.
     */
    List<Field> fieldList = new ArrayList<>();
    /**
     * Table rows, cleared and rebuilt by each successful quality response before handler case 2
     * hands them to tableAdapter.
     */
    List<PhysicalQuality> qualityList = new ArrayList<>();
    /**
     * Set once in onCreate from the "classModel" extra. loadQualities sends its class_id, and
     * onClick forwards it to the editor.
     */
    Classes classes;
    /**
     * Created lazily and then reused. Both requests show it, but only messages 1 and 2 dismiss it,
     * so it stays up across the chained field and quality requests.
     */
    LoadingDialog loadingDialog;
    /**
     * The requests in flight, kept so a new load can cancel the previous one and onDestroy can
     * cancel both.
     */
    Call<String> fieldsCall, qualitiesCall;

    private void initViews() {
        headerRecyclerView = findViewById(R.id.headerRecyclerView);
        headerRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        headerAdapter = new FieldAdapter(this);
        headerRecyclerView.setAdapter(headerAdapter);

        horizontalScrollView = findViewById(R.id.horizontalScrollView);

        tableRecyclerView = findViewById(R.id.tableRecyclerView);

        refreshLayout = findViewById(R.id.refreshLayout);
        TextView submit = findViewById(R.id.submit);
        submit.setOnClickListener(this);

        tableRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Declares that the list's own size does not change with adapter contents, so data changes
        // do not force a re-measure of its bounds.
        tableRecyclerView.setHasFixedSize(true);
        tableAdapter = new FieldListAdapter(this);
        tableRecyclerView.setAdapter(tableAdapter);
        // The adapter reports a row's horizontal scroll back through onScrollPositionChanged, so
        // the header can follow it.
        tableAdapter.setScrollListener(this);

        // Rows bound during vertical scrolling come in at their own horizontal position. After
        // every vertical move, each held row is therefore pushed back to the adapter's last
        // recorded x offset.
        tableRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                List<FieldListAdapter.ViewHolder> viewHolders = tableAdapter.getViewHolders();
                if (viewHolders != null) {
                    int count = viewHolders.size();
                    for (int i = 0; i < count; i++) {
                        viewHolders.get(i).scrollView.scrollTo(tableAdapter.getScrollX(), 0);
                    }
                }
            }
        });

        // Dragging the header moves every held row to the same x, the reverse of
        // onScrollPositionChanged.
        horizontalScrollView.setOnCustomScrollChangeListener((scrollView, x, y, oldX, oldY) -> syncScroll(scrollView, x, y, oldX, oldY));
        refreshLayout.setOnRefreshListener(this);
    }

    /**
     * Deep-copies a list by writing it to a byte array with Java serialization and reading it
     * back, so each element and everything it references must be Serializable. Any failure is
     * printed and yields a new empty list; for a field list, that means a student row gets no
     * fields. Example: copying two Field objects gives two new Field objects, and setValue on them
     * leaves the originals untouched.
     */
    public static <E> List<E> deepCopy(List<E> dst) {
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(byteOut);
            out.writeObject(dst);
            ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
            ObjectInputStream in = new ObjectInputStream(byteIn);
            @SuppressWarnings("unchecked")
            List<E> dest = (List<E>) in.readObject();
            return dest;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Created as a field initializer while the activity is constructed on the main thread, so
     * messages are handled on the main looper, where views may be touched.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Fields are ready. The header gets them first, then loadQualities copies
                // fieldList into each student row. The dialog stays showing for the second
                // request.
                case 0:
                    headerAdapter.setFields(fieldList);
                    loadQualities();
                    break;
                // Error from either request: ends the refresh spinner, hides the dialog and shows
                // the error text.
                case 1:
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    if (loadingDialog != null) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                    Toast.makeText(PhysicalQualityAct.this, (String)msg.obj, Toast.LENGTH_LONG).show();
                    break;
                // Rows are ready. The server's msg text is shown as a toast even on success.
                case 2:
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    tableAdapter.setPhysicalQualities(qualityList);
                    if (loadingDialog != null) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                    Toast.makeText(PhysicalQualityAct.this, (String)msg.obj, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Fetches the quality values for the current school year, term and selected class, and builds
     * one PhysicalQuality per result entry. It must run after fieldList is filled, because each
     * row's columns and their order come from it.
     */
    private void loadQualities() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, "加载中...");
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        JSONObject cmdJsonObject = ApiRequests.buildCmdRequest("getPrimarySchoolQualityBody");
        JSONObject conditionJsonObject = ApiRequests.buildJsonPairs(
                "school_year", application.getUserInfo().getCur_school_year(),
                "school_term", application.getUserInfo().getCur_school_term(),
                "class_id", classes.getClass_id());
        // The signature is computed from addCondition over the same two objects that build the
        // posted body.
        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmdJsonObject, conditionJsonObject));
        // Cancels a quality request still in flight, so an older response cannot overwrite a newer
        // one.
        if (qualitiesCall != null) {
            qualitiesCall.cancel();
        }
        qualitiesCall = ScalarApiClient.getInstance().getApi().postSigned(
                ApiRequests.addCondition(cmdJsonObject, conditionJsonObject).toString(), ApiRequests.currentDateTime(), sign);
        qualitiesCall.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A cancel here is deliberate (a new load or onDestroy), so no error is reported.
                if (call.isCanceled()) {
                    return;
                }
                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String body = response.body();
                    // A null body or malformed JSON throws into the catch below and is reported as
                    // message 1.
                    JSONObject resultObject = new JSONObject(body);
                    Message msg;
                    // Only code "0" counts as success; any other code shows the server's msg
                    // through message 1.
                    if (JsonUtil.optString(resultObject, "code").equals("0")) {
                        qualityList.clear();
                        JSONArray resultsArray = JsonUtil.optJSONArray(resultObject, "results");
                        for (int index = 0; index < resultsArray.length(); index++) {
                            JSONObject count = resultsArray.getJSONObject(index);
                            PhysicalQuality quality = new PhysicalQuality();
                            quality.setStudent_id(JsonUtil.optString(count, "student_id"));
                            quality.setStudent_name(JsonUtil.optString(count, "student_name"));
                            // Each student needs its own Field objects because setValue mutates
                            // them; with one shared list, every row would show the last student's
                            // values. Example: with fields named height and weight, a student's
                            // entry supplies the values stored under the keys height and weight,
                            // in fieldList order.
                            List<Field> fields = new ArrayList<>(deepCopy(fieldList));
                            for (int j = 0; j < fields.size(); j++) {
                                fields.get(j).setValue(JsonUtil.optString(count, fields.get(j).getField_name()));
                            }
                            quality.setFieldList(fields);
                            qualityList.add(quality);
                        }
                        msg = new Message();
                        msg.what = 2;
                        msg.obj = JsonUtil.optString(resultObject, "msg");
                        handler.sendMessage(msg);
                    }else{
                        msg = new Message();
                        msg.what = 1;
                        msg.obj = JsonUtil.optString(resultObject, "msg");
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
        });
    }

    /**
     * Fetches the column definitions, each with a name, label, type and a list of text/value
     * options, and starts the chain that ends in loadQualities. Called from onResume and
     * onRefresh.
     */
    private void loadFields() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, "加载中...");
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        JSONObject cmdJsonObject = ApiRequests.buildCmdRequest("getPrimarySchoolQualityBodyField");
        JSONObject conditionJsonObject = new JSONObject();
        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmdJsonObject, conditionJsonObject));
        // Cancelling the previous call means only the newest field request can go on to start
        // loadQualities when a resume and a refresh overlap.
        if (fieldsCall != null) {
            fieldsCall.cancel();
        }
        fieldsCall = ScalarApiClient.getInstance().getApi().postSigned(
                ApiRequests.addCondition(cmdJsonObject, conditionJsonObject).toString(), ApiRequests.currentDateTime(), sign);
        fieldsCall.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (call.isCanceled()) {
                    return;
                }
                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String body = response.body();
                    JSONObject resultObject = new JSONObject(body);
                    Message msg;
                    if (JsonUtil.optString(resultObject, "code").equals("0")) {
                        // Cleared before refilling, so repeated loads do not pile up duplicate
                        // columns.
                        fieldList.clear();
                        JSONArray fieldArray = JsonUtil.optJSONArray(resultObject, "field");
                        for (int m = 0; m < fieldArray.length(); m++) {
                            JSONObject getField = fieldArray.getJSONObject(m);
                            Field field = new Field();
                            field.setField_name(JsonUtil.optString(getField, "field_name"));
                            field.setField_text(JsonUtil.optString(getField, "field_text"));
                            field.setField_type(JsonUtil.optString(getField, "field_type"));
                            // Starts empty; the real value is set later on each student's copy in
                            // loadQualities.
                            field.setValue("");
                            JSONArray fieldTypeArray = JsonUtil.optJSONArray(getField, "field_type_value");
                            List<Field.FieldTypeValue> fieldTypeValueList = new ArrayList<>();
                            for (int n = 0; n < fieldTypeArray.length(); n++) {
                                JSONObject singleFieldTypeValue = fieldTypeArray.getJSONObject(n);
                                Field.FieldTypeValue fieldTypeValue = new Field.FieldTypeValue();
                                fieldTypeValue.setText(JsonUtil.optString(singleFieldTypeValue, "text"));
                                fieldTypeValue.setValue(JsonUtil.optString(singleFieldTypeValue, "value"));
                                fieldTypeValueList.add(fieldTypeValue);
                            }
                            field.setField_type_value(fieldTypeValueList);
                            fieldList.add(field);
                        }
                        // Carries no text; message 0 only triggers the header update and the next
                        // request.
                        msg = new Message();
                        msg.what = 0;
                        handler.sendMessage(msg);
                    } else {
                        msg = new Message();
                        msg.what = 1;
                        msg.obj = JsonUtil.optString(resultObject, "msg");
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
        });
    }

    /**
     * Called with the header's new scroll position. Only the x offset l is used, and every held
     * row is moved to it; t, oldl and oldt are ignored.
     */
    private void syncScroll(CustomHorizontalScrollView scrollView, int l, int t, int oldl, int oldt) {
        List<FieldListAdapter.ViewHolder> viewHolders = tableAdapter.getViewHolders();
        if (viewHolders != null) {
            int count = viewHolders.size();
            for (int i = 0; i < count; i++) {
                viewHolders.get(i).scrollView.scrollTo(l, 0);
            }
        }
    }

    /**
     * Receives the x offset reported by tableAdapter. Only the horizontal axis is synced, and y is
     * always passed as 0.
     */
    @Override
    public void onScrollPositionChanged(int scrolledX) {
        // 滑动表格时，同步头部表头的滑动
        if (horizontalScrollView != null) {
            horizontalScrollView.scrollTo(scrolledX, 0);
        }
    }

    /**
     * Pull-to-refresh reruns the whole chain; handler case 1 or 2 stops the spinner.
     */
    @Override
    public void onRefresh() {
        loadFields();
    }

    /**
     * Opens the editor for the same class, passing it under the "classes" key.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.submit) {
            Intent intent = new Intent(this, PhysicalFitnessEditorAct.class);
            intent.putExtra("classes", classes);
            startActivity(intent);
        }
    }

    /**
     * The selected class must arrive under "classModel". Loading is left to onResume, so it also
     * reruns on return from the editor.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.physical_quality_act);
        classes = (Classes) getIntent().getSerializableExtra("classModel");
        setTitleText("身体素质");
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        loadFields();
    }

    /**
     * Cancels both requests, whose onFailure then returns early. It also drops queued handler
     * messages, so no view or toast work runs after destruction, and dismisses the dialog before
     * its window goes away.
     */
    @Override
    protected void onDestroy() {
        if (fieldsCall != null) {
            fieldsCall.cancel();
        }
        if (qualitiesCall != null) {
            qualitiesCall.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
