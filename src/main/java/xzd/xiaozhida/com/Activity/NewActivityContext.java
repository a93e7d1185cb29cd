/*
 * Shows a module list grouped by display group, built from the serializable "mouble" list and the
 * "id" and "flag" extras. buildGroups turns the flat list into Moubles groups and tags each module
 * with the id, and the adapter draws the groups using flag and id. A registered broadcast receiver
 * replaces flag, and through handler message 1 it puts a new adapter over the same groups. The
 * handler also shows or hides a loading dialog and shows a no-permission toast for other message
 * codes. The back key goes to the home screen instead of closing.
 */
package xzd.xiaozhida.com.Activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import app.adapter.MoubleAdapter;
import app.dialog.LoadingDialog;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Base.BaseAct;
import xzd.xiaozhida.com.bean.Mouble;
import xzd.xiaozhida.com.bean.Moubles;

public class NewActivityContext extends BaseAct {
    private ListView listView;
    private MoubleAdapter adapter;
    public LoadingDialog loadingDialog;
    /**
     * moubleId picks the grouping branch in buildGroups and is passed to the adapter; flag also
     * goes to the adapter and can change on a broadcast.
     */
    private String moubleId, flag;
    List<String> groupNames = new ArrayList<>();
    List<Mouble> moubles = new ArrayList<>();
    List<Moubles> groups = new ArrayList<>();
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The adapter swap is sent through the handler, which was created with the activity
            // and so runs on its thread.
            flag = intent.getStringExtra("flag");
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    };

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A new adapter with the updated flag is set over the existing groups; groups
                    // are not rebuilt.
                    adapter = new MoubleAdapter(flag, groups, NewActivityContext.this, moubleId);
                    listView.setAdapter(adapter);
                    break;
                // 15 creates and shows a fresh dialog; 16 and 27 need a 15 to have come first,
                // since loadingDialog is null until then.
                case 15:
                    loadingDialog = new LoadingDialog(NewActivityContext.this, "数据加载中...");
                    loadingDialog.show();
                    break;
                case 16:
                case 27:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 17:
                    Toast.makeText(NewActivityContext.this, "没有权限", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Both lists are cleared first, so a repeat call does not duplicate groups. Groups follow
     * order of first appearance: modules in groups A, B, A give [A, B], with A holding the first
     * and third. An id with no case leaves groups empty.
     */
    private void buildGroups() {
        groups.clear();
        groupNames.clear();
        switch (moubleId) {
            case "three":
                for (int i = 0; i < moubles.size(); i++) {
                    // groupNames records which display groups already have an entry, so each group
                    // is created once.
                    if (!groupNames.contains(moubles.get(i).getDisplay_group())) {
                        groupNames.add(moubles.get(i).getDisplay_group());
                        Moubles g = new Moubles();
                        g.setDisgroup(moubles.get(i).getDisplay_group());
                        g.setmList(new ArrayList<>());
                        groups.add(g);
                    }
                }
                for (int i = 0; i < moubles.size(); i++) {
                    for (int m = 0; m < groups.size(); m++) {
                        if (moubles.get(i).getDisplay_group().equals(groups.get(m).getDisgroup())) {
                            Mouble mouble = moubles.get(i);
                            // The module object itself is tagged with the id and added; no copy is
                            // made.
                            mouble.setMouble_id(moubleId);
                            groups.get(m).getmList().add(mouble);
                        }
                    }

                }
                // 将班主任工具箱中 id 为 51 的模块移到首位
                findPersonModule:
                for (int i = 0; i < groups.size(); i++) {
                    if (groups.get(i).getDisgroup().equals("班主任工具箱")) {
                        for (int j = 0; j < groups.get(i).getmList().size(); j++) {
                            if (groups.get(i).getmList().get(j).getId() == 51) {
                                Mouble mm = groups.get(i).getmList().get(j);
                                groups.get(i).getmList().remove(j);
                                groups.get(i).getmList().add(0, mm);
                                break findPersonModule;
                            }
                        }
                    }
                }
                break;
            // These ids use the same grouping as "three" but without the reordering.
            case "four":
            case "first":
            case "second":
                for (int i = 0; i < moubles.size(); i++) {
                    if (!groupNames.contains(moubles.get(i).getDisplay_group())) {
                        groupNames.add(moubles.get(i).getDisplay_group());
                        Moubles g = new Moubles();
                        g.setDisgroup(moubles.get(i).getDisplay_group());
                        g.setmList(new ArrayList<>());
                        groups.add(g);
                    }
                }
                for (int i = 0; i < moubles.size(); i++) {
                    for (int m = 0; m < groups.size(); m++) {
                        if (moubles.get(i).getDisplay_group().equals(groups.get(m).getDisgroup())) {
                            Mouble mouble = moubles.get(i);
                            mouble.setMouble_id(moubleId);
                            groups.get(m).getmList().add(mouble);
                        }
                    }

                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xzd_xiaozhida_com_mouble_view);
        moubleId = getIntent().getStringExtra("id");
        flag = getIntent().getStringExtra("flag");
        moubles = (List<Mouble>) getIntent().getSerializableExtra("mouble");
        listView = (ListView) findViewById(R.id.mouble_listView_content);
        buildGroups();
        adapter = new MoubleAdapter(flag, groups, this, moubleId);
        listView.setAdapter(adapter);
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        IntentFilter filter = new IntentFilter("com.abc.android.ACTIVITY_CONTENT_TYPE");
        registerReceiver(refreshReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back starts the home screen in a new task and returns true, so this key does not
            // finish the activity.
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
