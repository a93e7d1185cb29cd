/*
 * Lets the user pick a bookable place from a building, floor and place tree, then opens one of two
 * calendar screens for that place. loadPlaceList fetches the tree with a signed get_place_list
 * request. It keeps only places whose can_order is "1", drops floors and buildings left empty,
 * then posts message 2 so the handler redraws. The handler is where the shared buildings list and
 * selectedFloor change on picks: message 0 toggles a place and message 1 marks one floor.
 * selectedFloor starts from the caller's "selectFloorInfo" extra and is what both next buttons
 * forward; a local FINISH broadcast closes the screen.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.Venue;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import app.util.ApiRequests;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.View.CustomExpandableListView;
import xzd.xiaozhida.com.bean.Building;
import xzd.xiaozhida.com.bean.BuildingInfo;
import xzd.xiaozhida.com.bean.FloorInfo;
import xzd.xiaozhida.com.bean.Venues;

import app.adapter.BuildingExpandableAdapter;

public class SelectVenuesAdrAct extends BaseActivity implements View.OnClickListener {

    CustomExpandableListView expandableListView;
    BuildingExpandableAdapter adapter;
    /**
     * Passed to the adapter at construction. Here it is only filled or edited in place, never
     * reassigned, and each change is followed by notifyDataSetChanged.
     */
    List<Building> buildings = new ArrayList<>();
    TextView placeNameView;
    TextView nextButton;
    TextView altNextButton;
    /**
     * The current pick, or null for none. Both next buttons refuse to go on while it is null, and
     * it may already hold a value from the intent before the list loads.
     */
    FloorInfo selectedFloor;
    /**
     * Mode given by the caller and forwarded unchanged. When it is "1", venues is also read in
     * onCreate and forwarded.
     */
    String flags;
    Venues venues;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // a place was picked: mark it if it can be booked
                case 0:
                    selectedFloor = (FloorInfo) msg.obj;
                    // A non-bookable pick only shows a toast and clears the selection; the tree is
                    // left as it was and is not redrawn.
                    if (selectedFloor.getCan_order().equals("1")) {
                        // Walks every place under every floor and building, so at most one place
                        // ends up with isSelect "1".
                        boolean marked = false;
                        for (int i = 0; i < buildings.size(); i++) {
                            for (int j = 0; j < buildings.get(i).getmList().size(); j++) {
                                for (int n = 0; n < buildings.get(i).getmList().get(j).getmList().size(); n++) {
                                    // A place is selected only if it matches and was "0"; a match
                                    // that was already "1" falls to the else branch and is
                                    // cleared. Example: tapping unselected place A sets A to "1"
                                    // and shows its name; tapping A again sets A to "0", marked
                                    // stays false, and the selection is cleared.
                                    if (selectedFloor.getTeaching_place_id().equals(buildings.get(i).getmList().get(j).getmList().get(n).getTeaching_place_id())
                                            && buildings.get(i).getmList().get(j).getmList().get(n).getIsSelect().equals("0")) {
                                        buildings.get(i).getmList().get(j).getmList().get(n).setIsSelect("1");
                                        // The label shows the place name with every newline
                                        // removed.
                                        placeNameView.setText(buildings.get(i).getmList().get(j).getmList().get(n).getPlace_name().replace("\n", ""));
                                        marked = true;
                                    } else {
                                        buildings.get(i).getmList().get(j).getmList().get(n).setIsSelect("0");
                                    }
                                }
                            }
                        }
                        // Nothing was marked, because the pick was a deselect or its id was not
                        // found, so the selection and the label are both reset.
                        if (!marked) {
                            selectedFloor = null;
                            placeNameView.setText("");
                        }
                    } else {
                        Toast.makeText(SelectVenuesAdrAct.this, "当前选择位置不可预约,请重选!!", Toast.LENGTH_LONG).show();
                        selectedFloor = null;
                        return;
                    }
                    break;
                // a floor was picked, sent as "buildingIndex&&floorIndex"
                case 1:
                    // Expects two integer indexes. For example, "1&&0" sets building 1 and its
                    // floor 0 to "1" and every other building and floor to "0"; a non-numeric part
                    // makes parseInt throw. Place flags are not touched, so the current place pick
                    // survives.
                    String[] select = ((String) msg.obj).split("&&");
                    for (int i = 0; i < buildings.size(); i++) {
                        if (i == Integer.parseInt(select[0])) {
                            buildings.get(i).setIsSelect("1");
                            for (int j = 0; j < buildings.get(i).getmList().size(); j++) {
                                if (j == Integer.parseInt(select[1])) {
                                    buildings.get(i).getmList().get(j).setIsSelect("1");
                                } else {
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
                // place list loaded
                case 2:
                    // Nothing to change here; this only leads to the redraw after a load, which is
                    // sent on both success and failure.
                    break;
                default:
                    return;
            }
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_venues_adr2);

        // Callers must supply "flags", since it is dereferenced straight away.
        flags = getIntent().getStringExtra("flags");
        // A previously chosen place, or null. loadPlaceList later overwrites its building, floor
        // and name from server data and pre-marks it in the tree.
        selectedFloor = (FloorInfo) getIntent().getSerializableExtra("selectFloorInfo");
        if (flags.equals("1")) {
            venues = (Venues) getIntent().getSerializableExtra("venues");
        }
        initViews();
        loadPlaceList();
        // Expanding a building collapses all the others, so only one is open at a time.
        expandableListView.setOnGroupExpandListener(groupPosition -> collapseOtherGroups(groupPosition));
        // Registered here and unregistered in onDestroy. Any local broadcast with action
        // android.intent.action.FINISH closes this screen.
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, makeFilter());
    }

    private void initViews() {
        expandableListView = findViewById(R.id.custom_expandableListView);
        expandableListView.setGroupIndicator(null);
        // The adapter gets both the handler and the same buildings list that the handler edits.
        adapter = new BuildingExpandableAdapter(this, buildings, handler);
        expandableListView.setAdapter(adapter);
        setTitleText("选择位置");
        placeNameView = findViewById(R.id.placeName);
        nextButton = findViewById(R.id.next);
        nextButton.setOnClickListener(this);
        altNextButton = findViewById(R.id.next2);
        altNextButton.setOnClickListener(this);
    }

    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    private IntentFilter makeFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.FINISH");
        return intentFilter;
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    private void loadPlaceList() {
        // The same command object with an empty condition is used both to compute the signature
        // and as the posted body, sent along with the current date-time.
        JSONObject cmdData = ApiRequests.buildCmdRequest("get_place_list");
        JSONObject condition = new JSONObject();
        String signedBody = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmdData, condition));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(cmdData, condition).toString(),
                ApiRequests.currentDateTime(), signedBody).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body = response.body();
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    if (jsonObject.getString("code").equals("0")) {
                        JSONArray results = jsonObject.getJSONArray("results");
                        for (int i = 0; i < results.length(); i++) {
                            JSONObject buildingJson = results.getJSONObject(i);
                            Building building = new Building();
                            building.setBuilding(buildingJson.getString("building"));
                            building.setIsSelect("0");
                            JSONArray buildingInfos = buildingJson.getJSONArray("building_info");
                            List<BuildingInfo> list = new ArrayList<>();
                            for (int j = 0; j < buildingInfos.length(); j++) {
                                JSONObject floorJson = buildingInfos.getJSONObject(j);
                                BuildingInfo info = new BuildingInfo();
                                info.setFloor(floorJson.getString("floor"));
                                info.setIsSelect("0");
                                JSONArray floorInfos = floorJson.getJSONArray("floor_info");
                                List<FloorInfo> list2 = new ArrayList<>();
                                for (int n = 0; n < floorInfos.length(); n++) {
                                    JSONObject placeJson = floorInfos.getJSONObject(n);
                                    FloorInfo floorInfo = new FloorInfo();
                                    floorInfo.setTeaching_place_id(placeJson.getString("teaching_place_id"));
                                    floorInfo.setPlace_name(placeJson.getString("place_name"));
                                    floorInfo.setBuilding(placeJson.getString("building"));
                                    floorInfo.setFloor(placeJson.getString("floor"));
                                    floorInfo.setCode(placeJson.getString("code"));
                                    floorInfo.setCan_order(placeJson.getString("can_order"));
                                    floorInfo.setPerson_liable(placeJson.getString("person_liable"));

                                    // Matching is by id and happens before the can_order filter.
                                    // When the ids match, the incoming selection's building, floor
                                    // and name are replaced with the server's values.
                                    if (selectedFloor != null && selectedFloor.getTeaching_place_id() != null
                                            && selectedFloor.getTeaching_place_id().equals(placeJson.getString("teaching_place_id"))) {
                                        selectedFloor.setBuilding(floorInfo.getBuilding());
                                        selectedFloor.setFloor(floorInfo.getFloor());
                                        selectedFloor.setPlace_name(floorInfo.getPlace_name());
                                        floorInfo.setIsSelect("1");
                                    } else {
                                        floorInfo.setIsSelect("0");
                                    }

                                    // Only bookable places are kept. For example, a floor whose
                                    // places all have can_order "0" ends with an empty list2 and
                                    // is skipped, and a building with no kept floor is skipped
                                    // too.
                                    if (placeJson.getString("can_order").equals("1")) list2.add(floorInfo);
                                }
                                info.setmList(list2);
                                if (list2.size() > 0) list.add(info);
                            }
                            building.setmList(list);
                            if (list.size() > 0) buildings.add(building);
                        }
                    } else {
                        // A code other than "0" shows the server's msg and adds nothing to the
                        // tree.
                        Toast.makeText(SelectVenuesAdrAct.this,jsonObject.getString("msg"),Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(2);

            }
        });
    }

    /**
     * Collapses every group except groupPosition; groups that are already collapsed stay
     * collapsed.
     */
    private void collapseOtherGroups(int groupPosition) {
        int groupCount = expandableListView.getExpandableListAdapter().getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            if (i != groupPosition) {
                expandableListView.collapseGroup(i);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // next leads to NewCalendarAct and next2 leads to NewCalendarAct1; both carry the same
            // extras.
            case R.id.next:
                openNewCalendar();
                break;
            case R.id.next2:
                openWeekCalendar();
                break;
        }
    }

    /**
     * Forwards selectedFloor and flags, plus venues only when flags is "1", matching what onCreate
     * read. Without a pick it only shows a toast.
     */
    public void openNewCalendar() {
        if (selectedFloor != null) {
            Intent intent = new Intent(this, NewCalendarAct.class);
            intent.putExtra("selectFloorInfo", selectedFloor);

            intent.putExtra("flags", flags);
            if (flags.equals("1")) intent.putExtra("venues", venues);

            startActivity(intent);
        } else {
            Toast.makeText(this, "请选择场地!!!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same checks and extras as openNewCalendar, but this one opens NewCalendarAct1.
     */
    public void openWeekCalendar() {
        if (selectedFloor != null) {
            Intent intent = new Intent(this, NewCalendarAct1.class);
            intent.putExtra("selectFloorInfo", selectedFloor);

            intent.putExtra("flags", flags);
            if (flags.equals("1")) intent.putExtra("venues", venues);

            startActivity(intent);
        } else {
            Toast.makeText(this, "请选择场地!!!", Toast.LENGTH_LONG).show();
        }
    }

}
