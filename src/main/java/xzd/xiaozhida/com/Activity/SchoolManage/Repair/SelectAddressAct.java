/*
 * Lets the user choose a location, either a teaching place from a building, floor and place tree
 * loaded from the server, or a free-text "other" entry, and hands the choice back to the screen
 * that opened it. The list request runs asynchronously, and its callback appends to the shared
 * `buildings` list and then posts to `handler`. The adapter's taps also reach the activity through
 * `handler`, which updates the "0"/"1" isSelect flags and redraws the list. `selectType` records
 * whether the tree or the "other" option was chosen last. Confirm and back both finish with result
 * code 3, using an intent for ApplyAct when the "source" extra is "0" and for
 * OpenCourseApplicationAct otherwise.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.Repair;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import app.adapter.BuildingExpandableAdapter;
import app.http.ScalarApiClient;
import app.util.ApiRequests;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import xzd.xiaozhida.com.Activity.EducationManage.OpenClass.OpenCourseApplicationAct;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.CustomExpandableListView;
import xzd.xiaozhida.com.bean.Building;
import xzd.xiaozhida.com.bean.BuildingInfo;
import xzd.xiaozhida.com.bean.FloorInfo;

/**
 * 选择位置
 */
public class SelectAddressAct extends BaseActivity implements View.OnClickListener {

    CustomExpandableListView expandableListView;

    BuildingExpandableAdapter adapter;

    /**
     * The same list object is handed to the adapter in initView. The load callback appends to it,
     * and the handler's notifyDataSetChanged then redraws it.
     */
    List<Building> buildings = new ArrayList<>();

    EditText otherInput;

    TextView placeText, otherLabel, confirmButton;

    /**
     * Starts as the "selectFloorInfo" intent extra and is replaced by the FloorInfo carried in
     * message 0. submitResult returns it whenever selectType is not 1, so with no tap the caller
     * gets back the floor it passed in.
     */
    FloorInfo selectedFloor;

    /**
     * Messages from the adapter and the load callback: 0 carries a tapped FloorInfo, 1 carries
     * "building&&floor" indices, 2 means the list is loaded, and 3 carries error text. Cases 0 to
     * 2 end in one adapter refresh, and 3 shows a toast before the same refresh.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // 教学场所
                    selectedFloor = (FloorInfo) msg.obj;

                    // Leaving "other" mode: the label loses the blue it was given in onClick.
                    otherLabel.setTextColor(getResources().getColor(R.color.color_3C));

                    // Visits every place at all three levels. Only a place whose id matches the
                    // tapped one and whose flag is "0" becomes selected, and every other place is
                    // cleared. Tapping place A selects it, and tapping A again finds its flag at
                    // "1" and resets it to "0", so a second tap toggles it off.
                    for (int i = 0; i < buildings.size(); i++) {
                        for (int j = 0; j < buildings.get(i).getmList().size(); j++) {
                            for (int m = 0; m < buildings.get(i).getmList().get(j).getmList().size(); m++) {
                                if (selectedFloor.getTeaching_place_id().equals(buildings.get(i).getmList().get(j).getmList().get(m).getTeaching_place_id())
                                        && buildings.get(i).getmList().get(j).getmList().get(m).getIsSelect().equals("0")) {
                                    // selectType has to change before otherInput is cleared two
                                    // lines below. The clear fires afterTextChanged, which would
                                    // copy "" into placeText if selectType were still 1.
                                    selectType = 0;
                                    buildings.get(i).getmList().get(j).getmList().get(m).setIsSelect("1");
                                    // Line breaks are stripped from the place name before it goes
                                    // into the single label.
                                    placeText.setText(buildings.get(i).getmList().get(j).getmList().get(m).getPlace_name().replace("\n", ""));
                                    otherInput.setText("");
                                } else {
                                    buildings.get(i).getmList().get(j).getmList().get(m).setIsSelect("0");
                                }
                            }
                        }
                    }
                    break;
                case 1:
                    // 标签
                    String[] mark = ((String) msg.obj).split("&&");
                    for (int i = 0; i < buildings.size(); i++) {
                        if (i == Integer.parseInt(mark[0])) {
                            buildings.get(i).setIsSelect("1");

                            for (int j = 0; j < buildings.get(i).getmList().size(); j++) {
                                if (j == Integer.parseInt(mark[1])) {
                                    // 选中
                                    buildings.get(i).getmList().get(j).setIsSelect("1");
                                } else {
                                    // 未选中
                                    buildings.get(i).getmList().get(j).setIsSelect("0");
                                }
                            }
                        } else {
                            buildings.get(i).setIsSelect("0");

                            for (int j = 0; j < buildings.get(i).getmList().size(); j++) {
                                buildings.get(i).getmList().get(j).setIsSelect("0");
                            }
                        }
                    }
                    break;
                // The callback has already appended the data, so this case only needs the shared
                // refresh below.
                case 2:
                    break;

                case 3:
                    String string = (String) msg.obj;
                    Toast.makeText(SelectAddressAct.this, string, Toast.LENGTH_LONG).show();
                    // Still redraws the list, since a failed parse may have added some buildings.
                    break;
                default:
                    // Unknown codes return here and never reach the refresh.
                    return;
            }
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select_address);

        // Callers must pass this extra, because loadPlaceList reads its teaching place id for each
        // parsed place.
        selectedFloor = (FloorInfo) getIntent().getSerializableExtra("selectFloorInfo");

        initView();
        // Runs after initView because the response path ends in handler calls to
        // adapter.notifyDataSetChanged, which needs the adapter to exist.
        loadPlaceList();

        // Accordion behaviour: expanding one building collapses every other building.
        expandableListView.setOnGroupExpandListener(groupPosition -> {
            collapseOtherGroups(groupPosition);
        });
    }

    private void initView() {
        expandableListView = findViewById(R.id.expand_list);
        // A null indicator removes the list's default expand arrow.
        expandableListView.setGroupIndicator(null);

        // The handler is passed in so the adapter's taps arrive as messages 0 and 1.
        adapter = new BuildingExpandableAdapter(SelectAddressAct.this, buildings, handler);
        expandableListView.setAdapter(adapter);

        setTitleText("选择位置");

        otherInput = findViewById(R.id.other_layout);

        placeText = findViewById(R.id.address_text);

        otherLabel = findViewById(R.id.other_label);
        // Clicking the "other" label switches to free-text mode in onClick.
        otherLabel.setOnClickListener(this);

        confirmButton = findViewById(R.id.add_tv);
        confirmButton.setOnClickListener(this);

        otherInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The typed text is mirrored into placeText only in "other" mode. In tree mode,
                // edits, including the clear done in message 0, leave the shown place name alone.
                if (selectType == 1) {
                    placeText.setText(otherInput.getText().toString());
                }
            }
        });
    }

    /**
     * 获取场所列表
     */
    private void loadPlaceList() {
        // Asks for the place list with an empty condition object, so no filter is sent.
        JSONObject jsonObject = ApiRequests.buildCmdRequest("get_place_list");
        JSONObject conditionJsonObject = new JSONObject();

        // This value is built from the request plus the empty condition. The post below rebuilds
        // the same combination as its body and passes this value together with the current
        // date-time.
        String uri = ApiRequests.buildSignedBody(ApiRequests.addCondition(jsonObject, conditionJsonObject));

        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(jsonObject, conditionJsonObject).toString(), ApiRequests.currentDateTime(), uri).enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String result = response.body();

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A code of "0" means success. Any other code sends the server's "msg" text to
                    // the handler as message 3.
                    if (jsonObject.getString("code").equals("0")) {
                        // 成功

                        JSONArray jsonArray = jsonObject.getJSONArray("results");
                        // Parses results[] into Buildings, each one's building_info[] into floors,
                        // and each floor's floor_info[] into places. Every node starts with flag
                        // "0", except a place whose id matches the incoming selectedFloor.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            Building building = new Building();
                            building.setBuilding(jsonObject1.getString("building"));
                            building.setIsSelect("0");

                            //楼层
                            JSONArray jsonArray1 = jsonObject1.getJSONArray("building_info");

                            List<BuildingInfo> buildingInfos = new ArrayList<>();
                            for (int j = 0; j < jsonArray1.length(); j++) {
                                JSONObject jsonObject2 = jsonArray1.getJSONObject(j);

                                BuildingInfo buildingInfo = new BuildingInfo();
                                buildingInfo.setFloor(jsonObject2.getString("floor"));
                                buildingInfo.setIsSelect("0");

                                //教学场所
                                JSONArray jsonArray2 = jsonObject2.getJSONArray("floor_info");

                                List<FloorInfo> floorInfoList = new ArrayList<>();
                                for (int m = 0; m < jsonArray2.length(); m++) {
                                    JSONObject jsonObject3 = jsonArray2.getJSONObject(m);

                                    FloorInfo floorInfo = new FloorInfo();
                                    floorInfo.setTeaching_place_id(jsonObject3.getString("teaching_place_id"));
                                    floorInfo.setPlace_name(jsonObject3.getString("place_name"));
                                    floorInfo.setBuilding(jsonObject3.getString("building"));
                                    floorInfo.setFloor(jsonObject3.getString("floor"));
                                    floorInfo.setCode(jsonObject3.getString("code"));
                                    floorInfo.setCan_order(jsonObject3.getString("can_order"));

                                    // If the incoming selectedFloor has id "12", the place with
                                    // teaching_place_id "12" starts with flag "1" and every other
                                    // place starts with "0". A null id leaves all places
                                    // unselected.
                                    if (selectedFloor.getTeaching_place_id() != null) {
                                        if (selectedFloor.getTeaching_place_id().equals(jsonObject3.getString("teaching_place_id"))) {
                                            floorInfo.setIsSelect("1");
                                        } else {
                                            floorInfo.setIsSelect("0");
                                        }
                                    } else {
                                        floorInfo.setIsSelect("0");
                                    }

                                    floorInfoList.add(floorInfo);
                                }
                                buildingInfo.setmList(floorInfoList);
                                buildingInfos.add(buildingInfo);
                            }
                            building.setmList(buildingInfos);
                            // Buildings are appended one at a time and the list is never cleared,
                            // so each completed load adds to what is already there.
                            buildings.add(building);
                        }

                        // Message 2 carries no data. It only makes the handler redraw the list
                        // from the filled list.
                        Message message = new Message();
                        message.what = 2;
                        handler.sendMessage(message);
                    } else {
                        // 失败
                        Message message = new Message();
                        message.what = 3;
                        message.obj = jsonObject.getString("msg");
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    // Any exception while parsing, including a missing key, ends here and becomes
                    // message 3 with the exception's message.
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 3;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Transport failures become the same message-3 toast as server and parse errors.
                Message message = new Message();
                message.what = 3;
                message.obj = t.getMessage();
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Collapses every group except the one just expanded. The group count is read from the adapter
     * now set on the list.
     */
    private void collapseOtherGroups(int groupPosition) {
        ExpandableListAdapter adapter = expandableListView.getExpandableListAdapter();
        int groupCount = adapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            if (i != groupPosition) {
                expandableListView.collapseGroup(i);
            }
        }
    }

    /**
     * selectType is -1 before any choice, 0 after a place is tapped, and 1 after the "other" label
     * is clicked. submitResult treats -1 the same as 0.
     */
    int selectType = -1;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.other_label:
                //其他
                otherLabel.setTextColor(getResources().getColor(R.color.blue));
                selectType = 1;

                // Clears the flags at all three levels so no building, floor or place stays
                // highlighted while "other" is active.
                for (int i = 0; i < buildings.size(); i++) {
                    buildings.get(i).setIsSelect("0");
                    for (int j = 0; j < buildings.get(i).getmList().size(); j++) {
                        buildings.get(i).getmList().get(j).setIsSelect("0");
                        for (int m = 0; m < buildings.get(i).getmList().get(j).getmList().size(); m++) {
                            buildings.get(i).getmList().get(j).getmList().get(m).setIsSelect("0");
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.add_tv:
                submitResult();
                break;
            case R.id.left_tv:
                // Back returns type "0" with result code 3 and no location. The "source" extra
                // must be present, because equals is called on it directly.
                if (getIntent().getStringExtra("source").equals("0")) {
                    Intent intent = new Intent(SelectAddressAct.this, ApplyAct.class);
                    intent.putExtra("type", "0");
                    setResult(3, intent);
                } else {
                    Intent intent = new Intent(SelectAddressAct.this, OpenCourseApplicationAct.class);
                    intent.putExtra("type", "0");
                    setResult(3, intent);
                }
                finish();
                break;
        }
    }

    /**
     * In tree mode, meaning selectType 0 or -1, this returns type "2" with selectedFloor. In
     * "other" mode it returns type "1" with the typed text as "other", or the fixed fallback
     * string when the box is empty. For example, "other" mode with "Gym" typed returns type "1"
     * and other "Gym". Both sources use result code 3.
     */
    public void submitResult() {
        if (getIntent().getStringExtra("source").equals("0")) {
            //报修
            if (selectType != 1) {
                Intent intent = new Intent(SelectAddressAct.this, ApplyAct.class);
                intent.putExtra("type", "2");
                intent.putExtra("selectFloorInfo", selectedFloor);

                setResult(3, intent);
            } else {
                if (TextUtils.isEmpty(otherInput.getText().toString())) {
                    Intent intent = new Intent(SelectAddressAct.this, ApplyAct.class);
                    intent.putExtra("type", "1");
                    intent.putExtra("other", "其他");

                    setResult(3, intent);
                } else {
                    Intent intent = new Intent(SelectAddressAct.this, ApplyAct.class);
                    intent.putExtra("type", "1");
                    intent.putExtra("other", otherInput.getText().toString());

                    setResult(3, intent);
                }
            }
        } else {
            //开课申请
            if (selectType != 1) {
                Intent intent = new Intent(SelectAddressAct.this, OpenCourseApplicationAct.class);
                intent.putExtra("type", "2");
                intent.putExtra("selectFloorInfo", selectedFloor);

                setResult(3, intent);
            } else {
                if (TextUtils.isEmpty(otherInput.getText().toString())) {
                    Intent intent = new Intent(SelectAddressAct.this, OpenCourseApplicationAct.class);
                    intent.putExtra("type", "1");
                    intent.putExtra("other", "其他");

                    setResult(3, intent);
                } else {
                    Intent intent = new Intent(SelectAddressAct.this, OpenCourseApplicationAct.class);
                    intent.putExtra("type", "1");
                    intent.putExtra("other", otherInput.getText().toString());

                    setResult(3, intent);
                }
            }
        }

        // finish runs after setResult, so the chosen result is what the caller receives.
        finish();
    }
}
