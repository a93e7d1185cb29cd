/*
 * Lets the user tick one or more meeting devices in a grid and hands the ticked ones back to the
 * screen that opened it. The current selection arrives as the serializable extra
 * "equipmentAddressList" and is held in selectedList. The grid is filled from the shared cache
 * AllDataBean.equipmentAddressList when it has entries; otherwise it comes from the
 * get_meeting_device_list request, whose rows go into both the cache and the grid. Taps flip each
 * entry's check flag and keep selectedList in step, and confirm returns selectedList.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.MeetingManagement;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.EquipmentAddressAdapter;
import app.dialog.LoadingDialog;
import app.http.NetworkRequests;
import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONObject;

import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.AllDataBean;
import xzd.xiaozhida.com.bean.EquipmentAddress;

public class SelectEquipmentAddressAct extends BaseActivity implements View.OnClickListener, NetworkRequests.ResultCallback {
    EquipmentAddressAdapter adapter;
    Button btnCancel;
    Button btnConfirm;
    GridView gridView;
    LoadingDialog loadingDialog;

    /**
     * Ticked entries. They are matched to grid entries by machine number rather than by object
     * identity, because objects read back from an Intent extra are deserialized copies. onCreate
     * replaces this initial empty list with the list from the intent.
     */
    List<EquipmentAddress> selectedList=new ArrayList<>();

    private void initView() {
        gridView=findViewById(R.id.gridView);
        // The adapter keeps this very addressList instance, so the list is changed in place and
        // the grid only shows changes after notifyDataSetChanged.
        adapter=new EquipmentAddressAdapter(this,addressList);
        gridView.setAdapter(adapter);
        // Unticking removes every selectedList entry with the tapped machine number. Ticking
        // appends the tapped grid object itself.
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            if(addressList.get(position).isCheck()){
                addressList.get(position).setCheck(false);
                for (int i = 0; i < selectedList.size(); i++) {
                    if(addressList.get(position).getMachine_no().equals(selectedList.get(i).getMachine_no())){
                        selectedList.remove(i);
                    }
                }
            }else{
                addressList.get(position).setCheck(true);
                selectedList.add(addressList.get(position));
            }
            // Redraw so the cell shows the flag it just got.
            adapter.notifyDataSetChanged();
        });
        btnCancel=findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);
        btnConfirm=findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);

    }
    /**
     * Backing list of the grid. It is filled with clear/addAll or add, never reassigned, since the
     * adapter holds this instance.
     */
    List<EquipmentAddress> addressList=new ArrayList<>();
    @SuppressLint("HandlerLeak")
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    adapter.notifyDataSetChanged();
                    if(loadingDialog != null &&loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    break;
            }

        }
    };

    /**
     * Sends the command with empty condition pairs and request flag 1; the reply comes back
     * through onSuccess or onError of this activity.
     */
    private void requestDeviceList(){
        String cmd = "get_meeting_device_list";
        JSONObject cReq = ApiRequests.buildCmdRequest(cmd);
        JSONObject pairs = new JSONObject();
        NetworkRequests.requestWithAutoLogin(cmd,this,1,this,true,cReq,pairs);
    }
    @Override
    public void onSuccess(int flag,String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A "code" of "0" means success; rows are then read by column name from the parsed
            // table.
            if(JsonUtil.optString(jsonObject,"code").equals("0")){
                HashMap<String, Integer> columnIndexMap = ApiRequests.parseColumnIndexMap(response);
                String[][] table = ApiRequests.parseTable(columnIndexMap.size(), response);
                if (table != null) {
                    for (int i = 0; i < table.length; i++) {
                        EquipmentAddress address = new EquipmentAddress();
                        address.setMachine_no(ApiRequests.getCell(columnIndexMap, table, i, "machine_no"));
                        address.setPlace_name(ApiRequests.getCell(columnIndexMap, table, i, "place_name"));
                        address.setCheck(false);
                        // The same object also goes into addressList below, so its check flag is
                        // shared with the cache; that is why onCreate clears cached flags before
                        // reuse.
                        AllDataBean.equipmentAddressList.add(address);
                        // Pre-ticks a row whose machine number is in the incoming selection, e.g.
                        // a selection holding machine "A1" ticks the new "A1" row.
                        boolean isAdd=false;
                        for (int j = 0; j < selectedList.size(); j++) {
                            if(selectedList.get(j).getMachine_no().equals(address.getMachine_no())){
                                isAdd=true;
                                break;
                            }
                        }
                        address.setCheck(isAdd);
                        addressList.add(address);
                    }
                    handler.sendEmptyMessage(0);
                } else {
                    if(loadingDialog != null &&loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(this, JsonUtil.optString(jsonObject,"msg")+"" +
                            ",暂无数据!", Toast.LENGTH_LONG).show();
                }
            }else {
                if(loadingDialog != null &&loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                Toast.makeText(this,JsonUtil.optString(jsonObject,"msg"),Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(loadingDialog != null &&loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onError(int flag,String msg) {
        if(loadingDialog != null &&loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_confirm:
                Intent intent = new Intent(SelectEquipmentAddressAct.this, InitMeetingAct.class);
                intent.putExtra("equipmentAddressList", (Serializable) selectedList);
                // Returns result code 1000 with the selection under the same key onCreate reads it
                // from.
                setResult(1000, intent);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_equipment_address);
        selectedList= (List<EquipmentAddress>) getIntent().getSerializableExtra("equipmentAddressList");
        setTitleText("数据来源");
        // The dialog opens before either fill path; each path closes it through the handler or a
        // callback.
        loadingDialog=new LoadingDialog(this,"加载中...");
        loadingDialog.show();
        // Builds the adapter over addressList before the fill starts.
        initView();
        if (AllDataBean.equipmentAddressList.size() > 0) {
            // Cached objects may still carry check flags from an earlier visit, so all flags are
            // cleared and then set again only from the incoming selection.
            addressList.clear();
            for (int j = 0; j < AllDataBean.equipmentAddressList.size(); j++) {
                AllDataBean.equipmentAddressList.get(j).setCheck(false);
            }
            addressList.addAll(AllDataBean.equipmentAddressList);
            for (int i = 0; i < selectedList.size(); i++) {
                for (int j = 0; j < addressList.size(); j++) {
                    if(addressList.get(j).getMachine_no().equals(selectedList.get(i).getMachine_no())){
                        addressList.get(j).setCheck(true);
                    }
                }
            }
            handler.sendEmptyMessage(0);
        } else {
            requestDeviceList();
        }
    }
}
