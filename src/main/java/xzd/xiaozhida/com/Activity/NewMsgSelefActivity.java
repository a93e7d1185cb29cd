/*
 * Drives a message-center page that shows a list of favourite modules above a message list split
 * into a recent section and an older-than-two-weeks section. A reload runs in this order:
 * refreshReceiver clears the lists, loadMessages reads stored rows on a worker thread, and
 * fetchMessagesFromServer appends rows newer than a saved cursor and stores them. The handler then
 * requests module groups through fetchSingleMessageModules and finally groups, sorts and splits
 * everything into classifications, which GroupedMessageAdapter displays. The read and top
 * receivers change the database rows and the same in-memory lists, then re-sort them. msgList,
 * groupingModules and classifications are shared by every step and by the adapter, so each change
 * must end with notifyDataSetChanged.
 */
package xzd.xiaozhida.com.Activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.adapter.GroupedMessageAdapter;
import app.database.DatabaseManager;
import app.dialog.LoadingDialog;
import app.http.ScalarApiClient;
import app.util.ApiRequests;
import util.DateUtils;
import app.util.JsonUtil;
import app.util.PrefsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.Base.BaseFontNoTitleAct;
import xzd.xiaozhida.com.View.CustomExpandListview;
import xzd.xiaozhida.com.bean.ClassificationMessageTimes;
import xzd.xiaozhida.com.bean.GroupingModule;
import xzd.xiaozhida.com.bean.Mouble;
import xzd.xiaozhida.com.bean.Msg;

/**
 * Activity whose adapter, handler and broadcast receivers all work on the same field lists; the
 * lists are only refilled or cleared, never replaced, because the adapter holds references to them
 * from onCreate.
 */
public class NewMsgSelefActivity extends BaseFontNoTitleAct  {

    /**
     * Receives the tab titles, moubleList, groupedMoubles, classifications and the handler in
     * onCreate, so it reads those lists directly and needs notifyDataSetChanged after each change
     * to them.
     */
    GroupedMessageAdapter msgAdapter;

    /**
     * Created in onCreate and shown by refreshReceiver. While it is showing, refreshReceiver
     * ignores further refresh broadcasts, so each load path must end by dismissing it.
     */
    LoadingDialog loadingDialog;

    /**
     * Local broadcast actions registered in onCreate: this one starts a full reload, the Read
     * action marks one message read, and the Top action pins, unpins or deletes.
     */
    String msgCenterAction = "xzd.xiaozhida.com.Activity.Interactive.HomeSchool.MsgCenter";
    String msgReadAction = "xzd.xiaozhida.com.Activity.Interactive.HomeSchool.MsgCenter.Read";
    String msgTopAction = "xzd.xiaozhida.com.Activity.Interactive.HomeSchool.MsgCenter.Top";
    /**
     * Obtained in onCreate and used to register the three local receivers, then to unregister them
     * again in onDestroy.
     */
    androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcastManager;

    /**
     * Also sets how many groups onCreate expands in the list, so both title rows start open.
     */
    private final String[] tabTitles = { "常用收藏","消息记录"};

    /**
     * Favourite modules for the current school, read from the xzdCollectionModule table. The list
     * is refilled in place so the adapter keeps a valid reference.
     */
    List<Mouble> moubleList = new ArrayList<>();

    /**
     * Replaced in onCreate by the "mouble" intent extra, so this initial empty list is only a
     * placeholder until then.
     */
    List<List<Mouble>> groupedMoubles = new ArrayList<>();

    /**
     * Raw messages: stored rows first, then rows newly fetched from the server. Handler step 2
     * removes each message that matches a group module, and the messages left over become
     * standalone entries.
     */
    List<Msg> msgList = new ArrayList<>();

    /**
     * Rows of the message list before they are split into sections. Group modules from the server
     * have is_group_module "1" and hold their messages in mMsgList; single messages have "0".
     */
    List<GroupingModule> groupingModules = new ArrayList<>();

    /**
     * Cursor sent to the server as last_id. It is read from preferences with a default of "0" and
     * replaced by the last_id the server returns.
     */
    String lastMsgId = "0";

    /**
     * Size of msgList when loadMessages starts. After a refresh broadcast it is 0, because
     * refreshReceiver has just cleared msgList.
     */
    int previousMsgCount = 0;

    /**
     * Exactly two sections, created in onCreate: index 0 holds pinned entries and entries newer
     * than two weeks, index 1 holds unpinned older ones. The code indexes 0 and 1 directly, so
     * both must exist before any load or broadcast.
     */
    List<ClassificationMessageTimes> classifications = new ArrayList<>();

    /**
     * Runs from onCreate and from menuReceiver. It refills the favourites for the current school,
     * sends a page broadcast with page 2 through the application context (a system-wide broadcast,
     * not a local one), then asks the handler to refresh.
     */
    private void loadCollectionModules() {
        moubleList.clear();
        moubleList.addAll(DatabaseManager.getInstance(this).queryModules(
                "xzdCollectionModule",
                new String[]{"school_id"},
                new String[]{application.getSchoolOrRedirect().getSchool_id()}
        ));
        // This is a normal broadcast sent through the application, so receivers outside the local
        // manager can get it.
        Intent intent = new Intent("com.abc.android.PAGE_ACTION");
        intent.putExtra("page", 2);
        application.sendBroadcast(intent);
        // Message 0 refreshes the adapter on the looper the handler was created on and dismisses
        // the loading dialog if it is showing.
        handler.sendEmptyMessage(0);
    }


    // 0: refresh the list; 1: messages loaded; 2: modules loaded, group the messages
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        // Runs on the looper the handler was created on. Network callbacks and the worker thread
        // hand their results here by message code, so all list merging and adapter refreshes go
        // through this method.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    msgAdapter.notifyDataSetChanged();
                    if (loadingDialog.isShowing()) loadingDialog.dismiss();
                    break;
                // Example: after a refresh, previousMsgCount is 0. Five stored rows plus two
                // fetched rows make 7, which is greater than 0, so module groups are fetched next.
                // If both sources are empty, 0 > 0 is false, so the list is only refreshed and the
                // dialog closed.
                case 1:
                    if (msgList.size() > previousMsgCount) {
                        fetchSingleMessageModules();
                    }else {
                        msgAdapter.notifyDataSetChanged();
                        if (loadingDialog.isShowing()) loadingDialog.dismiss();
                    }
                    break;
                // Runs after the module request in every outcome. Each of the four steps below has
                // its own try block, so an exception in one step dismisses the dialog but the
                // later steps still run.
                case 2:
                    try {
                        // Step 1 moves each message into the group with the same module_id. The
                        // j-- keeps the index on the element that shifted into slot j. Example:
                        // msgList [a(m1), b(m1), c(m2)] with group m1 moves a, then b (now at
                        // index 0), and leaves c behind.
                        for (int i = 0; i < groupingModules.size(); i++) {
                            for (int j = 0; j < msgList.size(); j++) {
                                if (groupingModules.get(i).getModule_id().equals(msgList.get(j).getModule_id())) {
                                    groupingModules.get(i).getmMsgList().add(msgList.get(j));
                                    msgList.remove(j);
                                    j--;
                                }
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        if (loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                        }
                    }
                    try {
                        // Step 2 drops groups that got no messages; the i-- is needed because
                        // removal shifts the next group into slot i.
                        for (int i = 0; i < groupingModules.size(); i++) {
                            if (groupingModules.get(i).getmMsgList().size() == 0) {
                                groupingModules.remove(i);
                                i--;
                            } else {
                                // Orders a group's messages newest first. createdate values are
                                // compared as text, so the order is by string and only matches
                                // time order when the values have the same fixed-width format.
                                Collections.sort(groupingModules.get(i).getmMsgList(), (msg1, msg2) -> {
                                    return msg2.getCreatedate().compareTo(msg1.getCreatedate());
                                });
                                // After the sort, index 0 is the newest message, so the group row
                                // takes its id, text, read state, pin state and times from that
                                // message.
                                groupingModules.get(i).setMessage_id(groupingModules.get(i).getmMsgList().get(0).getMessage_id());
                                groupingModules.get(i).setTitle(groupingModules.get(i).getmMsgList().get(0).getTitle());
                                groupingModules.get(i).setContent(groupingModules.get(i).getmMsgList().get(0).getContent());
                                groupingModules.get(i).setDatetime(groupingModules.get(i).getmMsgList().get(0).getDatetime());
                                groupingModules.get(i).setCreatedate(groupingModules.get(i).getmMsgList().get(0).getCreatedate());
                                groupingModules.get(i).setReal_name(groupingModules.get(i).getmMsgList().get(0).getReal_name());
                                groupingModules.get(i).setIsRead(groupingModules.get(i).getmMsgList().get(0).getIsRead());
                                groupingModules.get(i).setModule_id(groupingModules.get(i).getmMsgList().get(0).getModule_id());
                                groupingModules.get(i).setPlatform_extend(groupingModules.get(i).getmMsgList().get(0).getPlatform_extend());
                                groupingModules.get(i).setTop(groupingModules.get(i).getmMsgList().get(0).getTop());
                                groupingModules.get(i).setTop_time(groupingModules.get(i).getmMsgList().get(0).getTop_time());
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        msgAdapter.notifyDataSetChanged();
                        if (loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                        }
                    }
                    try {
                        // Step 3 turns each message that matched no group into its own entry with
                        // is_group_module "0". At this point msgList holds only those leftover
                        // messages.
                        for (int i = 0; i < msgList.size(); i++) {
                            GroupingModule module = new GroupingModule();
                            module.setMessage_id(msgList.get(i).getMessage_id());
                            module.setTitle(msgList.get(i).getTitle());
                            module.setContent(msgList.get(i).getContent());
                            module.setDatetime(msgList.get(i).getDatetime());
                            module.setCreatedate(msgList.get(i).getCreatedate());
                            module.setReal_name(msgList.get(i).getReal_name());
                            module.setIsRead(msgList.get(i).getIsRead());
                            module.setModule_id(msgList.get(i).getModule_id());
                            module.setPlatform_extend(msgList.get(i).getPlatform_extend());
                            module.setTop(msgList.get(i).getTop());
                            module.setTop_time(msgList.get(i).getTop_time());
                            module.setIs_group_module("0");
                            groupingModules.add(module);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        msgAdapter.notifyDataSetChanged();
                        if (loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                        }
                    }
                    try {
                        // Step 4 splits entries by top: "0" means unpinned, any other value means
                        // pinned. Unpinned entries are sorted by createdate newest first, pinned
                        // ones by top_time newest first.
                        List<GroupingModule> listWithTimeCondition = new ArrayList<>();
                        List<GroupingModule> listWithTopCondition = new ArrayList<>();
                        for (GroupingModule module : groupingModules) {
                            if (module.getTop().equals("0")) {
                                listWithTimeCondition.add(module);
                            } else {
                                listWithTopCondition.add(module);
                            }
                        }
                        // Both comparators reverse their arguments (second compared to first),
                        // which gives descending order.
                        Collections.sort(listWithTimeCondition, (groupingModule1, groupingModule2) ->
                                groupingModule2.getCreatedate().compareTo(groupingModule1.getCreatedate())
                        );
                        // top_time holds epoch seconds as text. Strings of equal length compare
                        // like numbers: "1234567890" sorts after "1234567800".
                        Collections.sort(listWithTopCondition, (groupingModule1, groupingModule2) ->
                                groupingModule2.getTop_time().compareTo(groupingModule1.getTop_time())
                        );
                        // Pinned entries go first and always into section 0, whatever their age.
                        // This step appends without clearing, so the sections must already be
                        // empty, as refreshReceiver makes them before loading.
                        classifications.get(0).getmList().addAll(listWithTopCondition);
                        for (int i=0;i<listWithTimeCondition.size();i++) {
                            // Unpinned entries for which DateUtils.isOlderThanTwoWeeks returns
                            // true go to section 1; the rest follow the pinned ones in section 0
                            // in createdate order.
                            if(DateUtils.isOlderThanTwoWeeks(listWithTimeCondition.get(i).getCreatedate())){
                                classifications.get(1).getmList().add(listWithTimeCondition.get(i));
                            }else {
                                classifications.get(0).getmList().add(listWithTimeCondition.get(i));
                            }
                        }
                        msgAdapter.notifyDataSetChanged();
                        if (loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        msgAdapter.notifyDataSetChanged();
                        if (loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Registered in onCreate for the MENU_ACTION system broadcast; each time it arrives, the
     * favourites are reloaded.
     */
    private BroadcastReceiver menuReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadCollectionModules();
        }
    };

    /**
     * Registered locally for msgCenterAction. Each broadcast starts a full reload, unless one is
     * already running.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        private void loadInBackground() {
            loadMessages();
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // onCreate already sets loadingDialog, so this branch only runs if the field is
                // null; getParent() gives the hosting activity for the dialog.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(getParent(), "");
                }
                // A showing dialog means a load is in progress, so broadcasts that arrive
                // meanwhile are dropped. The lists are cleared here on the receiving thread,
                // before the worker starts, so the load and the handler steps start from empty
                // lists.
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                    msgList.clear();
                    groupingModules.clear();
                    for (int i = 0; i < classifications.size(); i++) {
                        classifications.get(i).getmList().clear();
                    }
                    // loadMessages reads the database, so it runs on a new thread; its results
                    // come back through the handler.
                    new Thread(() -> {
                        loadInBackground();
                    }).start();
                }
            }catch (Exception e){
                e.printStackTrace();
                if (loadingDialog != null){
                    if (loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                }
            }
        }


    };
    // tag "1" pins, tag "0" unpins, any other tag deletes
    BroadcastReceiver topReceiver = new BroadcastReceiver() {
        // is_group_module "1" means the broadcast names a whole module by module_id; any other
        // value means a single message named by msg_id. Both branches read the tag extra to choose
        // an action.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null){
                if(intent.getStringExtra("is_group_module").equals("1")){
                    String module_id = intent.getStringExtra("module_id");
                    // The default label comes first, but Java still only takes it when the tag is
                    // neither "1" nor "0".
                    switch (intent.getStringExtra("tag")) {
                        default:
                            // Scans both sections. In each group entry it deletes the stored row
                            // of every message with this module_id and removes that message; k--
                            // and j-- keep the indices in line after each removal, and an emptied
                            // group is dropped.
                            for(int i=0;i<classifications.size();i++){
                                for(int j=0;j<classifications.get(i).getmList().size();j++){
                                    if(classifications.get(i).getmList().get(j).getIs_group_module().equals("1")){
                                        for(int k=0;k<classifications.get(i).getmList().get(j).getmMsgList().size();k++){
                                            if(classifications.get(i).getmList().get(j).getmMsgList().get(k).getModule_id().equals(module_id)){
                                                DatabaseManager.getInstance(NewMsgSelefActivity.this).deleteMessage(
                                                        new String[]{"schoolId", "userId", "message_id"},
                                                        new String[]{application.getSchoolOrRedirect().getSchool_id(), application.getUserOrRedirect().getUserId(), classifications.get(i).getmList().get(j).getmMsgList().get(k).getMessage_id()});
                                                classifications.get(i).getmList().get(j).getmMsgList().remove(k);
                                                k--;
                                            }
                                        }
                                        if(classifications.get(i).getmList().get(j).getmMsgList().size() == 0){
                                            classifications.get(i).getmList().remove(j);
                                            j--;
                                        }
                                    }
                                }
                            }
                            // The delete branch refreshes here and returns, so it skips the
                            // refresh at the end of the receiver and does not re-sort the
                            // sections.
                            msgAdapter.notifyDataSetChanged();
                            // Called only after the local rows and entries are gone. Its response
                            // is not read, so the local deletion stays whatever the server
                            // answers.
                            deleteMessageRemote("module_id",module_id);
                            return;
                        case "1":
                            // Current time in epoch seconds as text, for example 1234567890123 ms
                            // becomes "1234567890". The same value goes to the database and the
                            // in-memory messages, so both sort the same way.
                            String dateStr = System.currentTimeMillis() / 1000 + "";
                            boolean isRemote = false;
                            for(int i=0;i<classifications.size();i++){
                                for(int j=0;j<classifications.get(i).getmList().size();j++){
                                    if(classifications.get(i).getmList().get(j).getIs_group_module().equals("1")){
                                        // Reset for each group entry, so it records whether this
                                        // entry had any message with the given module_id.
                                        isRemote = false;
                                        for(int k=0;k<classifications.get(i).getmList().get(j).getmMsgList().size();k++){
                                            if(classifications.get(i).getmList().get(j).getmMsgList().get(k).getModule_id().equals(module_id)) {
                                                ContentValues msgInfo = new ContentValues();
                                                msgInfo.put("top", "1");
                                                msgInfo.put("top_time", dateStr);
                                                DatabaseManager.getInstance(NewMsgSelefActivity.this).updateMessage(
                                                        msgInfo,
                                                        new String[]{"schoolId", "userId", "message_id"},
                                                        new String[]{application.getSchoolOrRedirect().getSchool_id(), application.getUserOrRedirect().getUserId(), classifications.get(i).getmList().get(j).getmMsgList().get(k).getMessage_id()}
                                                );
                                                // Memory is updated to the same top and top_time
                                                // just written to the database row.
                                                classifications.get(i).getmList().get(j).getmMsgList().get(k).setTop("1");
                                                classifications.get(i).getmList().get(j).getmMsgList().get(k).setTop_time(dateStr);
                                                isRemote = true;
                                            }
                                        }
                                        // When a message in the group matched, the group row
                                        // copies its fields from its first message again, so its
                                        // top and top_time follow the messages that were just
                                        // pinned.
                                        if (isRemote){
                                            classifications.get(i).getmList().get(j).setTitle(classifications.get(i).getmList().get(j).getmMsgList().get(0).getTitle());
                                            classifications.get(i).getmList().get(j).setContent(classifications.get(i).getmList().get(j).getmMsgList().get(0).getContent());
                                            classifications.get(i).getmList().get(j).setDatetime(classifications.get(i).getmList().get(j).getmMsgList().get(0).getDatetime());
                                            classifications.get(i).getmList().get(j).setCreatedate(classifications.get(i).getmList().get(j).getmMsgList().get(0).getCreatedate());
                                            classifications.get(i).getmList().get(j).setModule_id(classifications.get(i).getmList().get(j).getmMsgList().get(0).getModule_id());
                                            classifications.get(i).getmList().get(j).setTop(classifications.get(i).getmList().get(j).getmMsgList().get(0).getTop());
                                            classifications.get(i).getmList().get(j).setTop_time(classifications.get(i).getmList().get(j).getmMsgList().get(0).getTop_time());
                                        }
                                    }
                                }
                            }
                            // Flattens both sections into pinned and unpinned lists and clears
                            // them. It then rebuilds them with the same sort and split as handler
                            // step 4, so a newly pinned entry moves to the head of section 0 even
                            // if it is older than two weeks.
                            List<GroupingModule> listWithTimeCondition1 = new ArrayList<>();
                            List<GroupingModule> listWithTopCondition1 = new ArrayList<>();
                            for(int i=0;i<classifications.size();i++){
                                for(int j=0;j<classifications.get(i).getmList().size();j++){
                                    if (classifications.get(i).getmList().get(j).getTop().equals("0")) {
                                        listWithTimeCondition1.add(classifications.get(i).getmList().get(j));
                                    } else {
                                        listWithTopCondition1.add(classifications.get(i).getmList().get(j));
                                    }
                                }
                                classifications.get(i).getmList().clear();
                            }
                            Collections.sort(listWithTimeCondition1, (groupingModule1, groupingModule2) ->
                                    groupingModule2.getCreatedate().compareTo(groupingModule1.getCreatedate())
                            );
                            Collections.sort(listWithTopCondition1, (groupingModule1, groupingModule2) ->
                                    groupingModule2.getTop_time().compareTo(groupingModule1.getTop_time())
                            );
                            classifications.get(0).getmList().addAll(listWithTopCondition1);
                            for (int i=0;i<listWithTimeCondition1.size();i++) {
                                if(DateUtils.isOlderThanTwoWeeks(listWithTimeCondition1.get(i).getCreatedate())){
                                    classifications.get(1).getmList().add(listWithTimeCondition1.get(i));
                                }else {
                                    classifications.get(0).getmList().add(listWithTimeCondition1.get(i));
                                }
                            }
                            // Leaves the switch; the pin and unpin branches refresh through the
                            // adapter call at the end of the receiver.
                            break;
                        case "0":
                            // isRemote is declared in the case "1" block, but Java switch scoping
                            // makes it visible here, and it is assigned before each read.
                            for(int i=0;i<classifications.size();i++){
                                for(int j=0;j<classifications.get(i).getmList().size();j++){
                                    if(classifications.get(i).getmList().get(j).getIs_group_module().equals("1")){
                                        isRemote = false;
                                        for(int k=0;k<classifications.get(i).getmList().get(j).getmMsgList().size();k++){
                                            // Matching messages get top "0" and top_time "0" both
                                            // in their database rows and in memory.
                                            if(classifications.get(i).getmList().get(j).getmMsgList().get(k).getModule_id().equals(module_id)) {
                                                ContentValues msgInfo = new ContentValues();
                                                msgInfo.put("message_id", classifications.get(i).getmList().get(j).getmMsgList().get(k).getMessage_id());
                                                msgInfo.put("top", "0");
                                                msgInfo.put("top_time", "0");
                                                DatabaseManager.getInstance(NewMsgSelefActivity.this).updateMessage(
                                                        msgInfo,
                                                        new String[]{"schoolId", "userId", "message_id"},
                                                        new String[]{application.getSchoolOrRedirect().getSchool_id(), application.getUserOrRedirect().getUserId(), classifications.get(i).getmList().get(j).getmMsgList().get(k).getMessage_id()}
                                                );
                                                classifications.get(i).getmList().get(j).getmMsgList().get(k).setTop("0");
                                                classifications.get(i).getmList().get(j).getmMsgList().get(k).setTop_time("0");
                                                isRemote = true;
                                            }
                                        }
                                        // As with pinning, the group row copies its fields from
                                        // its first message again once any message in it changed.
                                        if (isRemote){
                                            classifications.get(i).getmList().get(j).setTitle(classifications.get(i).getmList().get(j).getmMsgList().get(0).getTitle());
                                            classifications.get(i).getmList().get(j).setContent(classifications.get(i).getmList().get(j).getmMsgList().get(0).getContent());
                                            classifications.get(i).getmList().get(j).setDatetime(classifications.get(i).getmList().get(j).getmMsgList().get(0).getDatetime());
                                            classifications.get(i).getmList().get(j).setCreatedate(classifications.get(i).getmList().get(j).getmMsgList().get(0).getCreatedate());
                                            classifications.get(i).getmList().get(j).setModule_id(classifications.get(i).getmList().get(j).getmMsgList().get(0).getModule_id());
                                            classifications.get(i).getmList().get(j).setTop(classifications.get(i).getmList().get(j).getmMsgList().get(0).getTop());
                                            classifications.get(i).getmList().get(j).setTop_time(classifications.get(i).getmList().get(j).getmMsgList().get(0).getTop_time());
                                        }
                                    }
                                }
                            }
                            // Rebuilds the sections after unpinning. An entry that is no longer
                            // pinned is sorted by createdate again and moves to section 1 if it is
                            // older than two weeks.
                            List<GroupingModule> listWithTimeCondition = new ArrayList<>();
                            List<GroupingModule> listWithTopCondition = new ArrayList<>();
                            for(int i=0;i<classifications.size();i++){
                                for(int j=0;j<classifications.get(i).getmList().size();j++){
                                    if (classifications.get(i).getmList().get(j).getTop().equals("0")) {
                                        listWithTimeCondition.add(classifications.get(i).getmList().get(j));
                                    } else {
                                        listWithTopCondition.add(classifications.get(i).getmList().get(j));
                                    }
                                }
                                classifications.get(i).getmList().clear();
                            }
                            Collections.sort(listWithTimeCondition, (groupingModule1, groupingModule2) ->
                                    groupingModule2.getCreatedate().compareTo(groupingModule1.getCreatedate())
                            );
                            Collections.sort(listWithTopCondition, (groupingModule1, groupingModule2) ->
                                    groupingModule2.getTop_time().compareTo(groupingModule1.getTop_time())
                            );
                            classifications.get(0).getmList().addAll(listWithTopCondition);
                            for (int i=0;i<listWithTimeCondition.size();i++) {
                                if(DateUtils.isOlderThanTwoWeeks(listWithTimeCondition.get(i).getCreatedate())){
                                    classifications.get(1).getmList().add(listWithTimeCondition.get(i));
                                }else {
                                    classifications.get(0).getmList().add(listWithTimeCondition.get(i));
                                }
                            }
                            break;
                    }
                }else {
                    // Single-message path: entries are matched by their own message_id, not by
                    // module.
                    String msgId = intent.getStringExtra("msg_id");
                    switch (intent.getStringExtra("tag")) {
                        default:
                            // Deletes the stored row and removes the first entry with this id in
                            // each section; the break stops the scan of that section at the first
                            // match.
                            for(int i = 0; i< classifications.size(); i++){
                                for(int j = 0; j< classifications.get(i).getmList().size(); j++){
                                    if(classifications.get(i).getmList().get(j).getMessage_id().equals(msgId)){
                                        ContentValues isRead = new ContentValues();
                                        isRead.put("top",intent.getStringExtra("tag"));
                                        isRead.put("top_time","0");
                                        DatabaseManager.getInstance(NewMsgSelefActivity.this).deleteMessage(new String[]{"schoolId", "userId", "message_id"},
                                                new String[]{application.getSchoolOrRedirect().getSchool_id(), application.getUserOrRedirect().getUserId(), msgId});
                                        classifications.get(i).getmList().remove(j);
                                        break;
                                    }
                                }
                            }
                            msgAdapter.notifyDataSetChanged();
                            // Asks the server to delete this message_id; as with modules, the
                            // response is ignored.
                            deleteMessageRemote("message_id",msgId);
                            return;
                        case "1":
                            // Pins the first entry with this id in each section, giving the row
                            // and the entry the same epoch-second top_time.
                            for(int i = 0; i< classifications.size(); i++){
                                for(int j = 0; j< classifications.get(i).getmList().size(); j++){
                                    if(classifications.get(i).getmList().get(j).getMessage_id().equals(msgId)){
                                        String dateStr = System.currentTimeMillis() / 1000 + "";
                                        ContentValues isRead = new ContentValues();
                                        isRead.put("top",intent.getStringExtra("tag"));
                                        isRead.put("top_time",dateStr);
                                        DatabaseManager.getInstance(NewMsgSelefActivity.this).updateMessage(isRead,
                                                new String[]{"schoolId", "userId", "message_id"},
                                                new String[]{application.getSchoolOrRedirect().getSchool_id(), application.getUserOrRedirect().getUserId(), msgId});
                                        classifications.get(i).getmList().get(j).setTop("1");
                                        classifications.get(i).getmList().get(j).setTop_time(dateStr);
                                        break;
                                    }
                                }
                            }
                            // Same rebuild as after pinning a module: the pinned entry moves to
                            // the head of section 0, ordered among other pinned entries by
                            // top_time.
                            List<GroupingModule> listWithTimeCondition1 = new ArrayList<>();
                            List<GroupingModule> listWithTopCondition1 = new ArrayList<>();
                            for(int i=0;i<classifications.size();i++){
                                for(int j=0;j<classifications.get(i).getmList().size();j++){
                                    if (classifications.get(i).getmList().get(j).getTop().equals("0")) {
                                        listWithTimeCondition1.add(classifications.get(i).getmList().get(j));
                                    } else {
                                        listWithTopCondition1.add(classifications.get(i).getmList().get(j));
                                    }
                                }
                                classifications.get(i).getmList().clear();
                            }
                            Collections.sort(listWithTimeCondition1, (groupingModule1, groupingModule2) ->
                                    groupingModule2.getCreatedate().compareTo(groupingModule1.getCreatedate())
                            );
                            Collections.sort(listWithTopCondition1, (groupingModule1, groupingModule2) ->
                                    groupingModule2.getTop_time().compareTo(groupingModule1.getTop_time())
                            );
                            classifications.get(0).getmList().addAll(listWithTopCondition1);
                            for (int i=0;i<listWithTimeCondition1.size();i++) {
                                if(DateUtils.isOlderThanTwoWeeks(listWithTimeCondition1.get(i).getCreatedate())){
                                    classifications.get(1).getmList().add(listWithTimeCondition1.get(i));
                                }else {
                                    classifications.get(0).getmList().add(listWithTimeCondition1.get(i));
                                }
                            }
                            break;
                        case "0":
                            // Unpins the first entry with this id in each section: the stored row
                            // gets top "0", and in memory both top and top_time become "0".
                            for(int i = 0; i< classifications.size(); i++){
                                for(int j = 0; j< classifications.get(i).getmList().size(); j++){
                                    if(classifications.get(i).getmList().get(j).getMessage_id().equals(msgId)){
                                        ContentValues isRead = new ContentValues();
                                        isRead.put("top",intent.getStringExtra("tag"));
                                        isRead.put("top_time",System.currentTimeMillis() / 1000 + "");
                                        DatabaseManager.getInstance(NewMsgSelefActivity.this).updateMessage(isRead,
                                                new String[]{"schoolId", "userId", "message_id"},
                                                new String[]{application.getSchoolOrRedirect().getSchool_id(), application.getUserOrRedirect().getUserId(), msgId});
                                        // Only top decides the partition below, so once top is "0"
                                        // the entry is placed by createdate and age.
                                        classifications.get(i).getmList().get(j).setTop("0");
                                        classifications.get(i).getmList().get(j).setTop_time("0");
                                        break;
                                    }
                                }
                            }
                            // Rebuilds the sections the same way as the pinning branches.
                            List<GroupingModule> listWithTimeCondition = new ArrayList<>();
                            List<GroupingModule> listWithTopCondition = new ArrayList<>();
                            for(int i=0;i<classifications.size();i++){
                                for(int j=0;j<classifications.get(i).getmList().size();j++){
                                    if (classifications.get(i).getmList().get(j).getTop().equals("0")) {
                                        listWithTimeCondition.add(classifications.get(i).getmList().get(j));
                                    } else {
                                        listWithTopCondition.add(classifications.get(i).getmList().get(j));
                                    }
                                }
                                classifications.get(i).getmList().clear();
                            }
                            Collections.sort(listWithTimeCondition, (groupingModule1, groupingModule2) ->
                                    groupingModule2.getCreatedate().compareTo(groupingModule1.getCreatedate())
                            );
                            Collections.sort(listWithTopCondition, (groupingModule1, groupingModule2) ->
                                    groupingModule2.getTop_time().compareTo(groupingModule1.getTop_time())
                            );
                            classifications.get(0).getmList().addAll(listWithTopCondition);
                            for (int i=0;i<listWithTimeCondition.size();i++) {
                                if(DateUtils.isOlderThanTwoWeeks(listWithTimeCondition.get(i).getCreatedate())){
                                    classifications.get(1).getmList().add(listWithTimeCondition.get(i));
                                }else {
                                    classifications.get(0).getmList().add(listWithTimeCondition.get(i));
                                }
                            }
                            break;
                    }
                }
                // Refresh for the pin and unpin branches and for a group broadcast with an unknown
                // tag action; the delete branches returned earlier.
                msgAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Registered locally for msgReadAction. It marks the message named by msg_id as read, both in
     * its database row and in memory, then stops at the first entry that matched.
     */
    BroadcastReceiver readReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                for(int i = 0; i< classifications.size(); i++){
                    for(int j = 0; j< classifications.get(i).getmList().size(); j++){
                        if(classifications.get(i).getmList().get(j).getIs_group_module().equals("1")){
                            // k is declared outside the loop so its value afterwards shows whether
                            // a message matched: k below the list size means the loop left through
                            // the break.
                            int k = 0;
                            for(;k<classifications.get(i).getmList().get(j).getmMsgList().size();k++){
                                if(intent.getStringExtra("msg_id").equals(classifications.get(i).getmList().get(j).getmMsgList().get(k).getMessage_id())){
                                    ContentValues isRead = new ContentValues();
                                    isRead.put("isRead","1");
                                    DatabaseManager.getInstance(NewMsgSelefActivity.this).updateMessage(isRead,
                                            new String[] { "schoolId", "userId", "message_id" },
                                            new String[] { application.getSchoolOrRedirect().getSchool_id(), application.getUserOrRedirect().getUserId(),intent.getStringExtra("msg_id") });
                                    // The message inside the group is marked read; the group row's
                                    // own isRead field is left as it is.
                                    classifications.get(i).getmList().get(j).getmMsgList().get(k).setIsRead("1");
                                    break;
                                }
                            }
                            // no message of this group matched, look at the next entry
                            if (k >= classifications.get(i).getmList().get(j).getmMsgList().size()) {
                                continue;
                            }
                        }else {
                            // A standalone entry matches when its own message_id equals msg_id.
                            if(!intent.getStringExtra("msg_id").equals(classifications.get(i).getmList().get(j).getMessage_id())){
                                continue;
                            }
                            classifications.get(i).getmList().get(j).setIsRead("1");
                            ContentValues isRead = new ContentValues();
                            isRead.put("isRead","1");
                            DatabaseManager.getInstance(NewMsgSelefActivity.this).updateMessage(isRead,
                                    new String[] { "schoolId", "userId", "message_id" },
                                    new String[] { application.getSchoolOrRedirect().getSchool_id(), application.getUserOrRedirect().getUserId(),intent.getStringExtra("msg_id") });
                        }
                        // Reached only after a match, so the refresh and return happen once; any
                        // later entry with the same id is not updated.
                        msgAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    };



    /**
     * Posts the get_single_message_center_index_module command with an empty condition, signed
     * with the current time. Every outcome, whether success, a non-zero code, a parse error or a
     * network failure, ends in handler message 2, so grouping and dialog dismissal always follow.
     */
    private void fetchSingleMessageModules() {
        JSONObject cmd = ApiRequests.buildCmdRequest("get_single_message_center_index_module");
        JSONObject content = new JSONObject();
        String bodyString = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmd, content));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(cmd, content).toString(),ApiRequests.currentDateTime(),bodyString).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String result = response.body();
                    JSONObject object = new JSONObject(result);
                    if (JsonUtil.optString(object,"code").equals("0")){
                        JSONArray results = JsonUtil.optJSONArray(object,"result");
                        // Each result becomes a group module with an empty message list and
                        // is_group_module "1", ready for handler step 1 to fill.
                        for(int i=0;i<results.length();i++){
                            JSONObject obj = results.getJSONObject(i);
                            GroupingModule groupingModule = new GroupingModule();
                            groupingModule.setModule_id(JsonUtil.optString(obj,"module_id"));
                            groupingModule.setModule_name(JsonUtil.optString(obj,"module_name"));
                            groupingModule.setmMsgList(new ArrayList<>());
                            groupingModule.setIs_group_module("1");
                            // Only adds a module_id not already present. Example: if
                            // groupingModules holds m1 and the result lists m1 and m2, only m2 is
                            // added.
                            if(groupingModules.size() != 0){
                                boolean is = true;
                                for (int j = 0; j < groupingModules.size(); j++) {
                                    if (JsonUtil.optString(obj,"module_id").equals(groupingModules.get(j).getModule_id())) {
                                        is = false;
                                        break;
                                    }
                                }
                                if(is){
                                    groupingModules.add(groupingModule);
                                }
                            }else {
                                groupingModules.add(groupingModule);
                            }
                        }
                    }
                    // Sent even when code is not "0", so the handler still groups messages against
                    // whatever groups already exist.
                    handler.sendEmptyMessage(2);
                }catch (Exception e){
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                handler.sendEmptyMessage(2);
            }
        });
    }

    /**
     * Runs on the worker thread started by refreshReceiver. It records the old list size, reads
     * the cursor, loads the stored rows for this school and user into msgList, then starts the
     * server fetch, whose callback continues the chain.
     */
    private void loadMessages() {
        try {
            previousMsgCount = msgList.size();
            // The preference key joins "m", the school id, "MSG" and the user id; for example
            // school "12" and user "34" give "m12MSG34". requireNonNull throws if the lookup
            // returns null, and the catch below handles it.
            lastMsgId = Objects.requireNonNull(PrefsHelper.get("m" + application.getSchoolOrRedirect().getSchool_id() + "MSG" + application.getUserOrRedirect().getUserId(), "0")).toString();
            msgList.clear();
            msgList.addAll(DatabaseManager.getInstance(this).queryMessages(
                    "xzdMessage",
                    new String[]{"schoolId", "userId"},
                    new String[]{application.getSchoolOrRedirect().getSchool_id(), application.getUserOrRedirect().getUserId()}
            ));
            // Must come after the stored rows are loaded, because the fetched rows are appended to
            // msgList and handler message 1 compares its size.
            fetchMessagesFromServer();
        }catch (Exception e){
            // This path sends no handler message, so the grouping steps do not run after a failure
            // here; only the dialog is dismissed.
            e.printStackTrace();
            if (loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Sends del_single_message_center_index with the account token and one key/value pair naming
     * what to delete, for example ("message_id", id) or ("module_id", id). Both callbacks ignore
     * the result beyond printing a failure.
     */
    public void deleteMessageRemote(String param,String paramKey){
        JSONObject cmd = ApiRequests.buildCmdRequest("del_single_message_center_index");
        String token = MyApplication.getToken();
        JSONObject content = ApiRequests.buildJsonPairs(
                "account_id",token,
                param,paramKey);
        String bodyString = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmd, content));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(cmd, content).toString(),ApiRequests.currentDateTime(),bodyString).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Requests messages after lastMsgId. On code "0" it moves the cursor, then appends each result
     * to msgList and inserts it as a database row. Every outcome posts handler message 1.
     */
    public void fetchMessagesFromServer() {
        JSONObject cmd = ApiRequests.buildCmdRequest("single_message_center_index");
        String token = MyApplication.getToken();
        JSONObject content = ApiRequests.buildJsonPairs(
                "account_id",token,
                "last_id",lastMsgId);
        String bodyString = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmd, content));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(cmd, content).toString(),ApiRequests.currentDateTime(),bodyString).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String result = response.body();
                    JSONObject object = new JSONObject(result);
                    if (JsonUtil.optString(object,"code").equals("0")){
                        // The new cursor is saved in memory and preferences as soon as the code is
                        // "0", before the rows in this batch are parsed and inserted.
                        lastMsgId = JsonUtil.optString(object,"last_id");
                        PrefsHelper.put("m" + application.getSchoolOrRedirect().getSchool_id() + "MSG" + application.getUserOrRedirect().getUserId(), lastMsgId);
                        JSONArray results = JsonUtil.optJSONArray(object,"results");
                        for(int i=0;i<results.length();i++){
                            JSONObject obj = results.getJSONObject(i);
                            Msg msg = new Msg();
                            msg.setMessage_id(JsonUtil.optString(obj,"message_id"));
                            msg.setTitle(JsonUtil.optString(obj,"title"));
                            msg.setContent(JsonUtil.optString(obj,"content"));
                            msg.setCreatedate(JsonUtil.optString(obj,"createdate"));
                            msg.setReal_name(JsonUtil.optString(obj,"real_name"));
                            msg.setIsRead(JsonUtil.optString(obj,"isRead"));
                            msg.setDatetime(JsonUtil.optString(obj,"datetime"));
                            // New messages always start unpinned, with top and top_time both "0",
                            // the values the partition code treats as unpinned.
                            msg.setTop("0");
                            msg.setTop_time("0");
                            msg.setPlatform_extend(JsonUtil.optString(obj,"platform_extend"));
                            // platform_extend is itself JSON text holding module_id. If it does
                            // not parse, module_id stays unset, no group matches the message, and
                            // handler step 3 lists it as a standalone entry.
                            try {
                                JSONObject object1 = new JSONObject(JsonUtil.optString(obj,"platform_extend"));
                                msg.setModule_id(JsonUtil.optString(object1,"module_id"));
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            msgList.add(msg);
                            ContentValues msgInfo = new ContentValues();
                            msgInfo.put("schoolId", application.getSchoolOrRedirect().getSchool_id());
                            msgInfo.put("userId", application.getUserOrRedirect().getUserId());
                            msgInfo.put("message_id", msg.getMessage_id());
                            msgInfo.put("title", msg.getTitle());
                            msgInfo.put("content", msg.getContent());
                            msgInfo.put("datetime",msg.getDatetime());
                            msgInfo.put("createdate", msg.getCreatedate());
                            msgInfo.put("real_name", msg.getReal_name());
                            msgInfo.put("isRead", msg.getIsRead());
                            // module_id is stored only when message_id is non-empty; otherwise the
                            // column gets an empty string.
                            msgInfo.put("module_id",TextUtils.isEmpty(msg.getMessage_id()) ? "" : msg.getModule_id());
                            msgInfo.put("platform_extend", msg.getPlatform_extend());
                            msgInfo.put("top", "0");
                            msgInfo.put("top_time", "0");
                            DatabaseManager.getInstance(NewMsgSelefActivity.this).insertMessage(msgInfo);
                        }
                    }
                    // Message 1 is sent on success, on a non-zero code and on any exception, so
                    // the handler always goes on to the next step.
                    Message message = new Message ();
                    message.what = 1;
                    handler.sendMessage(message);
                }catch (Exception e){
                    e.printStackTrace();
                    Message message = new Message ();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message message = new Message ();
                message.what = 1;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Order matters: the dialog and both sections must exist before the adapter and the receivers
     * can touch them, and the receivers are registered before the favourites load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_msg_sefl_layout);
        loadingDialog = new LoadingDialog(this,"");
        // Unchecked cast of the serialized "mouble" extra; the result is null when the extra is
        // absent.
        groupedMoubles = (List<List<Mouble>>)getIntent().getSerializableExtra("mouble");
        CustomExpandListview listView = findViewById(R.id.newmsg_elv);
        // Section 0 is the latest-messages section, which also holds pinned entries.
        ClassificationMessageTimes classificationMessageTimes = new ClassificationMessageTimes();
        classificationMessageTimes.setTitle("最新消息");
        classificationMessageTimes.setmList(new ArrayList<>());
        classifications.add(classificationMessageTimes);
        // Section 1 is the older-messages section, which only ever gets unpinned entries.
        ClassificationMessageTimes classificationMessageTimes1 = new ClassificationMessageTimes();
        classificationMessageTimes1.setTitle("两周前消息");
        classificationMessageTimes1.setmList(new ArrayList<>());
        classifications.add(classificationMessageTimes1);
        // The handler is passed to the adapter as well, so the adapter shares the same message
        // codes.
        msgAdapter = new GroupedMessageAdapter(this, listView, tabTitles,
                moubleList, groupedMoubles, classifications,handler);
        listView.setAdapter(msgAdapter);
        // 添加头部视图
        listView.setHeaderView(getLayoutInflater()
                .inflate(R.layout.item_list_header_layout, listView, false));
        // Expands one group per tab title, so both title rows start open.
        for (int i = 0; i < tabTitles.length; i++) {
            listView.expandGroup(i);

        }
        // menuReceiver listens for a system broadcast through registerReceiver; the other three
        // receivers use the local manager below.
        IntentFilter filter = new IntentFilter("com.abc.android.MENU_ACTION");
        registerReceiver(menuReceiver, filter);

        localBroadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter(msgCenterAction);
        localBroadcastManager.registerReceiver(refreshReceiver, intentFilter);


        IntentFilter intentFilter1 = new IntentFilter(msgReadAction);
        localBroadcastManager.registerReceiver(readReceiver, intentFilter1);

        IntentFilter intentFilter2 = new IntentFilter(msgTopAction);
        localBroadcastManager.registerReceiver(topReceiver, intentFilter2);


        // Loads the favourites now; message 0 from it dismisses the dialog if it is showing.
        loadCollectionModules();
        // Messages load through refreshReceiver only: NewMainActivity selects this page when it
        // builds its pages, and that refresh is the first load. A second load started here would
        // run on the same lists at the same time and list every message twice.

    }

    @Override
    protected void onDestroy() {
        // Unregisters each receiver registered in onCreate: the system one through the activity,
        // the three local ones through the local manager.
        unregisterReceiver(menuReceiver);
        localBroadcastManager.unregisterReceiver(refreshReceiver);
        localBroadcastManager.unregisterReceiver(readReceiver);
        localBroadcastManager.unregisterReceiver(topReceiver);
        super.onDestroy();
    }




}
