/*
 * Shows one assessment item's records in a list built in code, with a centred empty-state text.
 * newInstance stores the item in the arguments, onCreate reads it back, and onCreateView builds
 * the list over the fragment's records list and starts the first load. refreshData posts a signed
 * query for the user's current school year and term. On a success code it refills that same list
 * in place and notifies the adapter. Every failure, whether from the network, the server code or
 * the parsing, ends in a long toast through showError.
 */
package selnolin;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.adapter.AssessmentRecordAdapter;
import app.http.ScalarApiClient;
import app.util.ApiRequests;
import app.util.JsonUtil;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.bean.AssessmentBean;
import xzd.xiaozhida.com.bean.ClassDetails;

/**
 * "Records" tab beside SelnoLinFragment: the current term's evaluation records of one assessment
 * item (class, student, seat, item, score), reloaded whenever the tab is shown.
 */
public class AssessmentRecordFragment extends Fragment {

    /**
     * Null when the arguments are missing; refreshData then never sends a request.
     */
    private AssessmentBean.Child assessmentChild;
    /**
     * Owned here and handed to the adapter by reference, so refreshData must clear and refill this
     * instance rather than assign a new list.
     */
    private final List<ClassDetails> records = new ArrayList<>();
    private AssessmentRecordAdapter adapter;
    private TextView emptyView;

    /**
     * The key "child_item" is the same one SelnoLinFragment uses.
     */
    public static AssessmentRecordFragment newInstance(AssessmentBean.Child assessmentChild) {
        AssessmentRecordFragment fragment = new AssessmentRecordFragment();
        Bundle bundle = new Bundle();
        // Read back under the same key in onCreate; a mismatch would leave assessmentChild null
        // and the tab empty with no request sent.
        bundle.putSerializable("child_item", assessmentChild);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            assessmentChild = (AssessmentBean.Child) getArguments().getSerializable("child_item");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        ListView listView = new ListView(inflater.getContext());
        adapter = new AssessmentRecordAdapter(inflater.getContext(), records);
        listView.setAdapter(adapter);
        emptyView = new TextView(inflater.getContext());
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setText("暂无记录");
        // The ListView only toggles the empty view's visibility, so the empty view must also be
        // added to the layout. While records is empty, including before the first reply, the
        // centred text shows instead of the list.
        listView.setEmptyView(emptyView);
        root.addView(listView);
        root.addView(emptyView);
        // Loads here because refreshData returns early until the adapter exists.
        refreshData();
        return root;
    }

    /**
     * Reloads the records. Does nothing before the view exists; onCreateView loads then.
     */
    public void refreshData() {
        if (adapter == null || getActivity() == null || assessmentChild == null) {
            return;
        }
        MyApplication app = (MyApplication) getActivity().getApplication();
        JSONObject cmdObj = ApiRequests.buildCmdRequest("get_eva_current_term");
        JSONObject conditionObj = ApiRequests.buildJsonPairs(
                "school_term", app.getUserInfo().getCur_school_term(),
                "school_year", app.getUserInfo().getCur_school_year(),
                "dsp_id", assessmentChild.getId());
        JSONObject pageObj = new JSONObject();
        try {
            // A single page of at most 100 rows is asked for.
            pageObj.put("limit", "100");
            pageObj.put("pageIdx", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject data = ApiRequests.addPage(ApiRequests.addCondition(cmdObj, conditionObj), pageObj);
        // One timestamp feeds both the signature and the request, so the two agree.
        String requestDateTime = ApiRequests.currentDateTime();
        String formData = ApiRequests.buildSignedBodyAt(requestDateTime, data);
        ScalarApiClient.getInstance().getApi().postSigned(data.toString(), requestDateTime, formData)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        showError(t.getMessage());
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            JSONObject result = new JSONObject(response.body());
                            // On a code other than "0" the server's msg is shown and the old rows
                            // stay.
                            if (!JsonUtil.optString(result, "code").equals("0")) {
                                showError(JsonUtil.optString(result, "msg"));
                                return;
                            }
                            // Cleared only after a success code, so a reload replaces rows instead
                            // of appending. A missing results array leaves the list empty and the
                            // empty text showing.
                            records.clear();
                            JSONArray array = JsonUtil.optJSONArray(result, "results");
                            for (int i = 0; array != null && i < array.length(); i++) {
                                JSONObject item = array.getJSONObject(i);
                                ClassDetails record = new ClassDetails();
                                record.setClass_name(JsonUtil.optString(item, "class_name"));
                                record.setDst_name(JsonUtil.optString(item, "dst_name"));
                                record.setSeat_no(JsonUtil.optString(item, "seat_no"));
                                record.setDspName(JsonUtil.optString(item, "dsp_name"));
                                record.setScore(JsonUtil.optString(item, "score"));
                                records.add(record);
                            }
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            showError(e.getMessage());
                        }
                    }
                });
    }

    /**
     * The reply can arrive after the fragment is detached, when getActivity is null; the toast is
     * then dropped.
     */
    private void showError(String message) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }
}
