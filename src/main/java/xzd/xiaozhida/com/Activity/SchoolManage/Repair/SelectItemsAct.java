/*
 * Lets the user choose the item to repair from a category-and-item list loaded from the server, or
 * choose supervisor assignment or free text instead, and returns the choice to the repair form.
 * The request runs asynchronously and appends to the shared `maintenances` list. `handler`
 * receives both the adapter's item taps (code 0) and the load outcome (codes 2 and 3), and then
 * redraws the list. `selectMode` tracks whether a listed item (0) or the assign/other route (1) is
 * active. The "type" intent extra decides which layouts are shown and which text the other-route
 * result carries. Results go back with result code 4.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.Repair;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import app.adapter.MaintenanceExpandableAdapter;
import app.dialog.CancelDialog;
import app.http.ScalarApiClient;
import app.util.ApiRequests;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.CustomExpandableListView;
import xzd.xiaozhida.com.bean.Items;
import xzd.xiaozhida.com.bean.Maintenance;

/**
 * 选择报修物品
 */
public class SelectItemsAct extends BaseActivity implements View.OnClickListener {

    CustomExpandableListView expandableListView;

    MaintenanceExpandableAdapter adapter;

    /**
     * The same list object is handed to the adapter in initView and filled by the load callback.
     */
    List<Maintenance> maintenances = new ArrayList<>();

    TextView selectedItemText, assignLabel, otherLabel, confirmButton;

    /**
     * Starts as the "selectItems" extra and is replaced by the Items carried in message 0.
     * submitResult returns it unless selectMode is 1. Callers must pass the extra, because
     * loadItemList reads its id.
     */
    Items selectedItem;

    LinearLayout itemsLayout, otherLayout;

    EditText otherInput;

    /**
     * The "type" intent extra. "1" shows the free-text box. submitResult returns the assign
     * label's text only when it is "0".
     */
    String type;

    /**
     * Messages: 0 carries a tapped Items, 2 means the list is loaded, and 3 carries error text.
     * Code 3 shows a toast before the same refresh; unknown codes return before it.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Tapping an item leaves the assign/other route, so both labels go back to
                    // black.
                    assignLabel.setTextColor(Color.BLACK);
                    otherLabel.setTextColor(Color.BLACK);

                    selectMode = 0;

                    selectedItem = (Items) msg.obj;

                    // The tapped item always ends up selected, since there is no toggle: tapping
                    // item "5" twice leaves its flag at "1". Every other item is cleared.
                    for (int i = 0; i < maintenances.size(); i++) {
                        for (int j = 0; j < maintenances.get(i).getmList().size(); j++) {
                            if (selectedItem.getId().equals(maintenances.get(i).getmList().get(j).getId())) {
                                maintenances.get(i).getmList().get(j).setIsSelect("1");

                                // The label shows the item's category name followed by the
                                // repairer's name and mobile number in parentheses, with every
                                // newline removed.
                                selectedItemText.setText((maintenances.get(i).getmList().get(j).getCate_name()
                                        + "(维修人:" + maintenances.get(i).getmList().get(j).getReal_name() + " "
                                        + maintenances.get(i).getmList().get(j).getMobile_number() + ")").replaceAll("\n", ""));
                            } else {
                                maintenances.get(i).getmList().get(j).setIsSelect("0");
                            }
                        }
                    }
                    break;
                case 2:
                    break;
                case 3:
                    String string = (String) msg.obj;
                    Toast.makeText(SelectItemsAct.this, string, Toast.LENGTH_LONG).show();
                    // Still redraws the list, since a failed parse may have added some categories.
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
        setContentView(R.layout.act_select_items);

        // Both extras are read before initView, which chooses the layout from type.
        selectedItem = (Items) getIntent().getSerializableExtra("selectItems");
        type = getIntent().getStringExtra("type");

        initView();
        loadItemList();

        // Accordion behaviour: expanding one category collapses every other category.
        expandableListView.setOnGroupExpandListener(groupPosition -> {
            collapseOtherGroups(groupPosition);
        });
    }

    private void initView() {
        expandableListView = findViewById(R.id.expand_list);
        expandableListView.setGroupIndicator(null);

        // The handler is passed in so item taps arrive as message 0.
        adapter = new MaintenanceExpandableAdapter(SelectItemsAct.this, maintenances, handler);
        expandableListView.setAdapter(adapter);

        selectedItemText = findViewById(R.id.selected_items_place_tv);

        setTitleText("选择物品");

        assignLabel = findViewById(R.id.assign_label);
        assignLabel.setOnClickListener(this);

        confirmButton = findViewById(R.id.add_tv);
        confirmButton.setOnClickListener(this);

        //物品
        itemsLayout = findViewById(R.id.items_layout);

        //其他输入
        otherLayout = findViewById(R.id.other_layout);

        otherInput = findViewById(R.id.other_input);

        otherLabel = findViewById(R.id.other_label);
        otherLabel.setOnClickListener(this);

        // Both types show the item list; type "1" adds the free-text box, and any other type the assign label.
        if (type.equals("1")) {
            // Type "1" hides the item layout and shows the free-text layout and input. Any other
            // type shows the item layout and hides both free-text views.
            itemsLayout.setVisibility(View.GONE);
            otherLayout.setVisibility(View.VISIBLE);
            otherInput.setVisibility(View.VISIBLE);
        } else {
            itemsLayout.setVisibility(View.VISIBLE);
            otherLayout.setVisibility(View.GONE);
            otherInput.setVisibility(View.GONE);
        }

        otherInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The typed text is mirrored into the selected label only while selectMode is 1.
                if (selectMode == 1) {
                    selectedItemText.setText(otherInput.getText().toString());
                }
            }
        });
    }

    /**
     * 获取分类列表
     */
    private void loadItemList() {
        // Asks for the category list with an empty condition object.
        JSONObject jsonObject = ApiRequests.buildCmdRequest("get_item_list");
        JSONObject conditionJsonObject = new JSONObject();

        String uri = ApiRequests.buildSignedBody(ApiRequests.addCondition(jsonObject, conditionJsonObject));

        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(jsonObject, conditionJsonObject).toString(), ApiRequests.currentDateTime(), uri).enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String result = response.body();

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("code").equals("0")) {
                        // 成功

                        JSONArray jsonArray = jsonObject.getJSONArray("results");
                        // Each result becomes a Maintenance category, and each entry of its
                        // subcat[] becomes an Items. Only an item whose id matches the incoming
                        // selectedItem starts with flag "1".
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            Maintenance maintenance = new Maintenance();
                            maintenance.setCate_name(jsonObject1.getString("cate_name"));
                            maintenance.setId(jsonObject1.getString("id"));
                            maintenance.setParent_id(jsonObject1.getString("parent_id"));
                            maintenance.setCate_id(jsonObject1.getString("cate_id"));
                            maintenance.setTeacher_id(jsonObject1.getString("teacher_id"));
                            maintenance.setReal_name(jsonObject1.getString("real_name"));
                            maintenance.setMobile_number(jsonObject1.getString("mobile_number"));

                            //物品
                            JSONArray jsonArray1 = jsonObject1.getJSONArray("subcat");

                            List<Items> items = new ArrayList<>();
                            for (int j = 0; j < jsonArray1.length(); j++) {
                                JSONObject jsonObject2 = jsonArray1.getJSONObject(j);

                                Items items1 = new Items();
                                // The item's item_name comes from the parent category
                                // (jsonObject1), not from the subcat entry.
                                items1.setItem_name(jsonObject1.getString("cate_name"));
                                items1.setCate_name(jsonObject2.getString("cate_name"));
                                items1.setId(jsonObject2.getString("id"));
                                items1.setParent_id(jsonObject2.getString("parent_id"));
                                items1.setCate_id(jsonObject2.getString("cate_id"));
                                items1.setTeacher_id(jsonObject2.getString("teacher_id"));
                                items1.setReal_name(jsonObject2.getString("real_name"));
                                items1.setMobile_number(jsonObject2.getString("mobile_number"));

                                // isEmpty covers both a null id and "". In either case no item is
                                // preselected.
                                if (!TextUtils.isEmpty(selectedItem.getId())) {
                                    if (selectedItem.getId().equals(jsonObject2.getString("id"))) {
                                        items1.setIsSelect("1");
                                    } else {
                                        items1.setIsSelect("0");
                                    }
                                } else {
                                    items1.setIsSelect("0");
                                }

                                items.add(items1);
                            }
                            maintenance.setmList(items);
                            // Categories are appended and the list is never cleared, so each
                            // completed load adds to what is already there.
                            maintenances.add(maintenance);
                        }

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
                    // Any exception while parsing becomes message 3 with the exception's message.
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 3;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Transport failures become the same message-3 toast.
                Message message = new Message();
                message.what = 3;
                message.obj = t.getMessage();
                handler.sendMessage(message);
            }
        });
        // This refresh runs as soon as the request is queued, before any response arrives. The
        // loaded data is drawn later by message 2.
        adapter.notifyDataSetChanged();
    }

    /**
     * selectMode is -1 before any choice, 0 after an item tap, and 1 after the assign label or the
     * dialog's cancel listener. submitResult treats every value other than 1 as item mode.
     */
    int selectMode = -1;

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.other_label:
                //其他
                CancelDialog dialog12 = new CancelDialog(SelectItemsAct.this);
                dialog12.show();

                dialog12.setOnCancelListener(() -> chooseAssign());
                break;
            case R.id.add_tv:
                submitResult();
                break;
            case R.id.assign_label:
                // Switches to the assign route: the label turns blue, selectMode becomes 1, every
                // item flag is cleared, and a fixed label text is shown.
                assignLabel.setTextColor(getResources().getColor(R.color.blue));

                selectMode = 1;
                for (int i = 0; i < maintenances.size(); i++) {
                    for (int j = 0; j < maintenances.get(i).getmList().size(); j++) {
                        maintenances.get(i).getmList().get(j).setIsSelect("0");
                    }
                }
                adapter.notifyDataSetChanged();

                selectedItemText.setText("主管指派");
                break;
        }
    }

    /**
     * Works like the assign label, but colours both labels blue and leaves the selected label text
     * unchanged.
     */
    private void chooseAssign() {
        otherLabel.setTextColor(getResources().getColor(R.color.blue));
        assignLabel.setTextColor(getResources().getColor(R.color.blue));

        selectMode = 1;
        for (int i = 0; i < maintenances.size(); i++) {
            for (int j = 0; j < maintenances.get(i).getmList().size(); j++) {
                maintenances.get(i).getmList().get(j).setIsSelect("0");
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void exitActivity() {
        super.exitActivity();

        Intent intent = new Intent(SelectItemsAct.this, ApplyAct.class);
        intent.putExtra("type", "0");

        setResult(4, intent);
        finish();
    }

    /**
     * Collapses every group except the one just expanded.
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
     * In mode 1 the result is type "1" with "other" set to the assign label's text when type is
     * "0", or otherwise to the typed text, which may be empty. Any other mode returns type "2"
     * with selectedItem, which is the incoming extra if nothing was tapped.
     */
    public void submitResult() {
        if (selectMode == 1) {
            Intent intent = new Intent(SelectItemsAct.this, ApplyAct.class);
            intent.putExtra("type", "1");

            if (type.equals("0")) {
                intent.putExtra("other", assignLabel.getText().toString());
            } else {
                intent.putExtra("other", otherInput.getText().toString());
            }

            setResult(4, intent);
        } else {
            Intent intent = new Intent(SelectItemsAct.this, ApplyAct.class);
            intent.putExtra("type", "2");
            intent.putExtra("selectItems", selectedItem);

            setResult(4, intent);
        }

        // finish runs after setResult, so result code 4 reaches the caller.
        finish();
    }
}
