/*
 * Loads a teaching evaluation's subjective-question feedback for one class and shows it in a list
 * whose groups stay expanded, with a letter side bar for jumping between groups. onCreateView
 * clears the records and starts loadSubjectives, which posts a signed request, parses the table in
 * the reply into Subjective records and sends the handler a message. Message 1 builds one group
 * key per record from its rowno and then calls initViews; message 2 shows the error text as a
 * toast. initViews attaches the adapter and side bar, adds a floating window that shows the letter
 * being touched, and swaps in the empty view when no rows came back. The floating window is
 * removed when the view or the fragment is destroyed.
 */
package app.evaluation;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.adapter.SubjectiveAdapter;
import app.http.ScalarApiClient;
import app.util.ApiRequests;
import app.util.JsonUtil;

import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Activity.StudentManage.ClassLeaderManagement.SideBar;
import xzd.xiaozhida.com.bean.EvaluationTeaching;
import xzd.xiaozhida.com.bean.Subjective;

@SuppressLint("ValidFragment")
public class SubjectiveEvaluationFragment extends Fragment{

    View rootView;
    /**
     * Filled by the network callback and read by the adapter and the handler, so it must be
     * complete before message 1 is sent.
     */
    List<Subjective> subjectives = new ArrayList<>();
    LinearLayout listContainer,emptyView;
    EvaluationTeaching teaching;
    String userId;
    int classIndex;
    ExpandableListView listView;
    SideBar sideBar;
    SubjectiveAdapter adapter;
    /**
     * Created in initViews; the destroy methods use it, together with letterOverlay, to remove the
     * floating window.
     */
    private WindowManager windowManager;// 设置屏幕管理器
    private TextView letterOverlay;// 选择字母显示
    /**
     * Runs parallel to subjectives: entry i is the side bar key of group i.
     */
    List<String> groupTitles = new ArrayList<>();
    /**
     * classIndex picks the class in teaching's class list whose id is sent with the request, so it
     * must be a valid index into that list.
     */
    public SubjectiveEvaluationFragment(EvaluationTeaching teaching,int classIndex,String userId){
        this.teaching = teaching;
        this.classIndex = classIndex;
        this.userId = userId;
    }

    @SuppressLint("HandlerLeak")
    Handler handler =new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {

            switch(msg.what){
                case 1:
                    // The reply can arrive after the fragment is detached or its view is gone;
                    // initViews needs both, so the message is dropped in that case.
                    if (getActivity() == null || getView() == null) break;
                    groupTitles.clear();
                    if(subjectives.size()>0){
                        for(int i=0;i<subjectives.size();i++){
                            // A record with an empty or null rowno gets the key "#" through
                            // toGroupKey.
                            groupTitles.add(toGroupKey(subjectives.get(i).getRowno()));
                        }
                    }
                    initViews(rootView);
                    break;
                case 2:
                    if (getActivity() == null) break;
                    String errMsg = (String)msg.obj;
                    Toast.makeText(getActivity(),errMsg,Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
    /**
     * Always returns true, which consumes the click, so a group can never be collapsed by tapping
     * it.
     */
    private static boolean onGroupClick(final ExpandableListView parent, final View v,
                                        int groupPosition, long id) {
        return true;
    }

    /**
     * Scans every key. With duplicate keys each match calls setSelectedGroup, so the last matching
     * group ends up selected; a letter with no match leaves the list where it is.
     */
    private void scrollToLetter(String name){
        for(int i=0;i<groupTitles.size();i++){
            if(name.equals(groupTitles.get(i))){
                listView.setSelectedGroup(i);
            }
        }
    }
    @SuppressLint("InflateParams")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void initViews(View view) {

        listView = view.findViewById(R.id.id_list_lv);
        listView.setGroupIndicator(null);
        adapter = new SubjectiveAdapter(getActivity(),subjectives);
        listView.setAdapter(adapter);


        // Expands every group at the start; together with onGroupClick this keeps all of them
        // open.
        for (int i = 0; i < subjectives.size(); i++) {
            listView.expandGroup(i);
        }

        listView.setOnGroupClickListener((parent, v, groupPosition, id) -> onGroupClick(parent, v, groupPosition, id));



        sideBar = view.findViewById(R.id.id_sidebar);

        // Gives the side bar the same keys that scrollToLetter searches, so every letter it shows
        // can be found.
        sideBar.setList(groupTitles);

        // Inflated without a parent because it is placed in a window of its own rather than in the
        // fragment's layout.
        letterOverlay = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.list_overlay, null);
        letterOverlay.setVisibility(View.INVISIBLE);
        letterOverlay.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        windowManager = (WindowManager) Objects.requireNonNull(getActivity()).getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // The overlay is a quarter of the screen width, for example 1080 px wide gives 270 px.
        int width = metrics.widthPixels / 4;
        // Not focusable and not touchable, so the overlay never takes input and touches go through
        // to the activity below.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(width, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
        windowManager.addView(letterOverlay, lp);
        sideBar.setTextView(letterOverlay);

        sideBar.invalidate();

        sideBar.setOnTouchingLetterChangedListener(this::scrollToLetter);
        listContainer = view.findViewById(R.id.listcontainer);
        emptyView = view.findViewById(R.id.emptytext);

        // An empty reply or a null table hides the list container and shows the empty view
        // instead.
        if(subjectives.size()==0){
            emptyView.setVisibility(View.VISIBLE);
            listContainer.setVisibility(View.GONE);
        }
    }

    private void loadSubjectives() {

        try{
            JSONObject jsonObject = ApiRequests.buildCmdRequest("teaching_evaluation_subjective");

            JSONObject cond = new JSONObject();
            cond.put("process_id",teaching.getProcess_id());
            // The condition names the evaluation process, the selected class and the user.
            cond.put("class_id",teaching.getmList().get(classIndex).getClass_id());
            cond.put("user_id",userId);
            // The signature is computed over the request built by addCondition, and the body
            // posted on the next line is built by the same call on the same inputs.
            String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(jsonObject, cond));

            Call<String> result = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(jsonObject, cond).toString(),ApiRequests.currentDateTime(),sign);

            result.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    try {
                        // A null body makes the JSONObject constructor throw; the catch below
                        // turns that into a message 2.
                        final String string = response.body();

                        JSONObject json = new JSONObject(string);

                        // Only code "0" counts as success; any other code shows the server's msg
                        // through message 2.
                        if (JsonUtil.optString(json,"code").equals("0")) {
                            HashMap<String, Integer> colIndex = ApiRequests.parseColumnIndexMap(string);

                            // colIndex maps column names to positions, and its size gives the
                            // number of columns used to split the rows.
                            String[][] items = ApiRequests.parseTable(colIndex.size(), string);
                            if (items != null) {
                                for (int i = 0; i < items.length; i++) {
                                    Subjective subjective = new Subjective();
                                    subjective.setWebEvaluateId(ApiRequests.getCell(colIndex,items,i,"webEvaluateId"));
                                    subjective.setClassName(ApiRequests.getCell(colIndex,items,i,"className"));
                                    // The feedback cell holds a JSON array of strings; newlines
                                    // are stripped from each entry, so "a\nb" becomes "ab".
                                    String stu = ApiRequests.getCell(colIndex,items,i,"feedback");
                                    JSONArray jsonArray = new JSONArray(stu);
                                    List<String> list1 = new ArrayList<>();
                                    for(int k=0;k<jsonArray.length();k++){
                                        list1.add(jsonArray.getString(k).replace("\n",""));
                                    }
                                    subjective.setStu_feedback(list1);
                                    subjective.setQuestion(ApiRequests.getCell(colIndex,items,i,"Question"));
                                    subjective.setQID(ApiRequests.getCell(colIndex,items,i,"QID"));
                                    subjective.setRowno(ApiRequests.getCell(colIndex,items,i,"rowno"));
                                    subjectives.add(subjective);
                                }
                            }

                            // Sent even when items is null, so the handler still builds the views
                            // and shows the empty state.
                            Message msg = new Message();
                            msg.what = 1;
                            handler.sendMessage(msg);
                        }else{
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj =JsonUtil.optString(json,"msg");
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = 2;
                        // A parse failure anywhere, including a feedback cell that is not a JSON
                        // array, drops every row of the reply and shows the exception text
                        // instead.
                        msg.obj = e.getMessage();
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = t.getMessage();
                    handler.sendMessage(msg);
                }
            });
        } catch (Exception e) {
            // Errors while building the request are only printed, so no message is sent and no
            // views are built.
            e.printStackTrace();
        }
    }
    /**
     * Maps a null or empty row number to "#" and returns any other value unchanged.
     */
    public String toGroupKey(String item) {
        String key;

        if (TextUtils.isEmpty(item)) {
            key = "#";
        } else {
            key = item;
        }
        return key;
    }
    @SuppressLint("InflateParams")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored because the handler later builds the views inside this root once the data
        // arrives.
        rootView = inflater.inflate(R.layout.subjective,null);

        MyApplication app = (MyApplication) Objects.requireNonNull(getActivity()).getApplicationContext();
        // Clearing before the new load stops rows from a previous load being shown twice when the
        // view is created again.
        subjectives.clear();

        // The request runs asynchronously; the root is returned empty and filled in when the
        // handler receives message 1.
        loadSubjectives();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing at once and clearing the field makes the same check in onDestroy skip a second
        // removal.
        if (windowManager!=null&&letterOverlay!=null){windowManager.removeViewImmediate(letterOverlay);letterOverlay=null;}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Covers the case where the view teardown did not remove the overlay; the null guard makes
        // this a no-op otherwise.
        if (windowManager!=null&&letterOverlay!=null){windowManager.removeViewImmediate(letterOverlay);letterOverlay=null;}
    }
}
