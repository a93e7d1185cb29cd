/*
 * Shows the meetings that a get_teacher_meeting request returns for the signed-in user as
 * recorder, in a pull-to-refresh list the user can search, sort by four header columns and open
 * for detail. loadMeetings sends the request, and the reply comes back through onSuccess, which
 * parses a table into one string map per meeting. Each map goes into both allMeetings and
 * shownMeetings, and onSuccess then posts handler messages that stop the spinner and redraw. The
 * list adapter is bound to shownMeetings, so searching and header sorts rewrite that list in place
 * while allMeetings keeps the full load for later searches. Tapping a row opens MeetingToSeeAct in
 * a mode chosen from the meeting status and the user's role, and two broadcasts either reload the
 * list or stop further reloads.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.MeetingManagement;

import base.StatusBarActivity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;

import app.adapter.MeetingAdapter;
import app.http.NetworkRequests;
import app.util.ApiRequests;
import app.util.JsonUtil;

import model.MeetingInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.R;

public class RecordMeetingAct extends StatusBarActivity implements View.OnClickListener, NetworkRequests.ResultCallback {
	SwipeToLoadLayout swipeLayout;
	TextView beginTimeSortView,operatorSortView,statusSortView,createTimeSortView,clearSearchButton;
	EditText searchInput;
	MeetingAdapter adapter;
	/**
	 * Rows the list shows. The MeetingAdapter made in onCreate is bound to this instance, so it
	 * must be cleared and refilled in place and never reassigned, or the adapter would keep
	 * showing the old list.
	 */
	ArrayList<HashMap<String, String>> shownMeetings = new ArrayList<HashMap<String, String>>();
	/**
	 * Every meeting parsed since the last clear, holding the same map objects as shownMeetings;
	 * filterMeetings searches it, and the header sorts never reorder it.
	 */
	ArrayList<HashMap<String, String>> allMeetings = new ArrayList<HashMap<String, String>>();
	ListView listView;
	/**
	 * Each flag sets the direction of the next click on its header. With 1 the comparator puts the
	 * larger value first, with 0 the smaller, and onClick flips the flag after sorting, so
	 * repeated clicks alternate.
	 */
	int beginTimeOrder=1,operatorOrder=1,statusOrder=1,createTimeOrder=1;//排序：0:降序，1：升序
	MyApplication app;
	
	
	/**
	 * Created during activity construction, so it handles messages on that thread and lets network
	 * callbacks touch views. Message 1 ends the refresh and redraws; messages 2 and 3 do only
	 * that.
	 */
	@SuppressLint("HandlerLeak") Handler handler = new Handler(){
		public void handleMessage(Message msg) {
		  	switch (msg.what) {
		  	case 1:
		  		swipeLayout.setRefreshing(false);
		  		adapter.notifyDataSetChanged();
		  		// Each message 1 leaves the begin-time header with the selected icon and highlight
		  		// color, while beginTimeOrder and the other three headers keep their state.
		  		Drawable drawable = getResources().getDrawable(R.drawable.interface_drop_menu_selected_up);
		        drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
		        beginTimeSortView.setCompoundDrawables(null,null,drawable,null);
		        beginTimeSortView.setTextColor(getResources().getColor(R.color.allTextColor_6));
		  		break;
		  		case 2:
		  		case 3:
		  			swipeLayout.setRefreshing(false);
		  		adapter.notifyDataSetChanged();
		  			break;
		  	}
		  }
	};
	/**
	 * Attached to the search box in onCreate.
	 */
	private View.OnKeyListener enterKeyListener = (view, keyCode, event) -> hideKeyboardOnEnter(view, keyCode, event);

	/**
	 * Rebuilds shownMeetings from allMeetings in load order. A null or empty keyword copies every
	 * meeting back; otherwise a row stays when the keyword occurs in its trimmed name, beginTime,
	 * content, operator_name or create_time. Matching is case-sensitive, and the keyword itself is
	 * not trimmed.
	 */
	private void filterMeetings(String keyword) {
		if (TextUtils.isEmpty(keyword)) {
			shownMeetings.clear();
			shownMeetings.addAll(allMeetings);
		} else {
			shownMeetings.clear();
			for (HashMap<String, String> meeting : allMeetings) {
				String name = meeting.get("name");
				String beginTime = meeting.get("beginTime");
				String content = meeting.get("content");
				String operatorName = meeting.get("operator_name");
				String createTime = meeting.get("create_time");
				// Example: keyword "A1" keeps a row named "Hall A1 review" even when no other
				// field contains it, while " A1" with a leading space needs a space before A1
				// inside some field.
				if (name.trim().contains(keyword)
						|| beginTime.trim().contains(keyword)
						|| content.trim().contains(keyword)
						|| operatorName.trim().contains(keyword)
						|| createTime.trim().contains(keyword)) {
					shownMeetings.add(meeting);
				}
			}
		}
		// Nothing is redrawn while the adapter field is still null.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sends get_teacher_meeting with request code 1 and this activity as the callback. It passes
	 * the user id as operator, user_type recorder and version 1, and the reply arrives in
	 * onSuccess or onError. Neither list is touched here, so each caller clears whatever should
	 * not be appended to.
	 */
	private void loadMeetings() {
		NetworkRequests.requestWithAutoLogin(
				"get_teacher_meeting",
				this,
				1,
				this,
				true,
				ApiRequests.buildCmdRequest("get_teacher_meeting"),
				ApiRequests.buildJsonPairs(
						"operator",
						app.getUserOrRedirect().getUserId(),
						"user_type",
						"recorder",
						"version",
						"1"
				)
		);
	}

	/**
	 * Handles every Enter event, press and release alike, because the action is not checked, so
	 * Enter never reaches the search box. Other keys return false and are handled normally. The
	 * keyboard is hidden only while the input method manager reports itself active.
	 */
	private boolean hideKeyboardOnEnter(View view, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_ENTER) {
			return false;
		}
		InputMethodManager inputManager =
				(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (inputManager.isActive()) {
			inputManager.hideSoftInputFromWindow(
					view.getApplicationWindowToken(), 0);
		}
		return true;
	}

	/**
	 * Compares beginTime strings lexically, which matches time order only when all values share
	 * one fixed format. Example: with beginTimeOrder 1, lhs "08:30" and rhs "10:00" give
	 * "10:00".compareTo("08:30") > 0, so "10:00" sorts first.
	 */
	private int compareBeginTime(HashMap<String, String> lhs, HashMap<String, String> rhs) {
		if (beginTimeOrder == 1) {
			return rhs.get("beginTime").compareTo(lhs.get("beginTime"));
		}
		return lhs.get("beginTime").compareTo(rhs.get("beginTime"));
	}

	/**
	 * Sorts by the operator field, the id that onMeetingItemClick compares with the user id, not
	 * by operator_name.
	 */
	private int compareOperator(HashMap<String, String> lhs, HashMap<String, String> rhs) {
		if (operatorOrder == 1) {
			return rhs.get("operator").compareTo(lhs.get("operator"));
		}
		return lhs.get("operator").compareTo(rhs.get("operator"));
	}

	/**
	 * meeting_status must parse as an int or the sort throws NumberFormatException. Example: with
	 * statusOrder 1, lhs "3" and rhs "2" give 2 - 3 = -1, so status 3 comes first.
	 */
	private int compareStatus(HashMap<String, String> lhs, HashMap<String, String> rhs) {
		if (statusOrder == 1) {
			return Integer.parseInt(rhs.get("meeting_status")) - Integer.parseInt(lhs.get("meeting_status"));
		}
		return Integer.parseInt(lhs.get("meeting_status")) - Integer.parseInt(rhs.get("meeting_status"));
	}

	/**
	 * Same lexical rule as compareBeginTime, applied to create_time.
	 */
	private int compareCreateTime(HashMap<String, String> lhs, HashMap<String, String> rhs) {
		if (createTimeOrder == 1) {
			return rhs.get("create_time").compareTo(lhs.get("create_time"));
		}
		return lhs.get("create_time").compareTo(rhs.get("create_time"));
	}

	/**
	 * An empty keyword makes filterMeetings copy every loaded meeting back into view.
	 */
	private void clearSearch(View view) {
		searchInput.setText("");
		filterMeetings(searchInput.getText().toString());
	}

	/**
	 * Clears both lists before the request, so a pull-to-refresh shows an empty list until the
	 * reply arrives.
	 */
	private void reloadMeetings() {
		shownMeetings.clear();
		allMeetings.clear();
		loadMeetings();
	}

	/**
	 * Opens MeetingToSeeAct with act 0 and the row's map wrapped in a MeetingInfo under "meeting".
	 * For status 2 the type is 0 when the user is the operator or a listed recorder, else 1. For
	 * status 3 the type is 2 for everyone. For any other status the same role test gives 3 or 4.
	 */
	private void onMeetingItemClick(AdapterView parent, View view, int position, long id) {
		// The placeholder row from an empty reply has id -999 and opens nothing.
		if (Objects.equals(shownMeetings.get(position).get("meeting_list_id"), "-999")) {
			return;
		}

		// Example: status "2", operator "u7", recorders [{"user_id":"u9"}] and user "u9" make
		// isOperator true through the recorder loop, so type is "0".
		if (Objects.equals(shownMeetings.get(position).get("meeting_status"), "2")) {
			boolean isOperator = Objects.equals(
					shownMeetings.get(position).get("operator"),
					app.getUserOrRedirect().getUserId()
			);
			// recorders holds a JSON array of objects with user_id, and a match there counts the
			// same as being the operator. If parsing fails partway, the catch keeps the operator
			// check and any matches found before the failure.
			String recorders = shownMeetings.get(position).get("recorders");
			try {
				JSONArray jsonArray = new JSONArray(recorders);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					String recorderId = obj.getString("user_id");
					if (recorderId.equals(app.getUserOrRedirect().getUserId())) {
						isOperator = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			Intent intent = new Intent(RecordMeetingAct.this, MeetingToSeeAct.class);
			intent.putExtra("act", "0");
			if (isOperator) {
				intent.putExtra("type", "0");
				MeetingInfo meetingInfo = new MeetingInfo();
				meetingInfo.setData(shownMeetings.get(position));
				Bundle bundle = new Bundle();
				bundle.putSerializable("meeting", meetingInfo);
				intent.putExtras(bundle);
			} else {
				intent.putExtra("type", "1");
				MeetingInfo meetingInfo = new MeetingInfo();
				meetingInfo.setData(shownMeetings.get(position));
				Bundle bundle = new Bundle();
				bundle.putSerializable("meeting", meetingInfo);
				intent.putExtras(bundle);
			}
			startActivity(intent);
		} else if (Objects.equals(shownMeetings.get(position).get("meeting_status"), "3")) {
			Intent intent = new Intent(RecordMeetingAct.this, MeetingToSeeAct.class);
			intent.putExtra("act", "0");
			intent.putExtra("type", "2");
			MeetingInfo meetingInfo = new MeetingInfo();
			meetingInfo.setData(shownMeetings.get(position));
			Bundle bundle = new Bundle();
			bundle.putSerializable("meeting", meetingInfo);
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			boolean isOperator = Objects.equals(
					shownMeetings.get(position).get("operator"),
					app.getUserOrRedirect().getUserId()
			);
			// Same recorder test as the status 2 branch.
			String recorders = shownMeetings.get(position).get("recorders");
			try {
				JSONArray jsonArray = new JSONArray(recorders);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					String recorderId = obj.getString("user_id");
					if (app.getUserOrRedirect().getUserId().equals(recorderId)) {
						isOperator = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent intent = new Intent(RecordMeetingAct.this, MeetingToSeeAct.class);
			intent.putExtra("act", "0");
			if (isOperator) {
				intent.putExtra("type", "3");
				MeetingInfo meetingInfo = new MeetingInfo();
				meetingInfo.setData(shownMeetings.get(position));
				Bundle bundle = new Bundle();
				bundle.putSerializable("meeting", meetingInfo);
				intent.putExtras(bundle);
			} else {
				intent.putExtra("type", "4");
				MeetingInfo meetingInfo = new MeetingInfo();
				meetingInfo.setData(shownMeetings.get(position));
				Bundle bundle = new Bundle();
				bundle.putSerializable("meeting", meetingInfo);
				intent.putExtras(bundle);
			}
			startActivity(intent);
		}
	}

	/**
	 * requestCode is not read, since loadMeetings is the only request this activity sends.
	 */
	@Override
	public void onSuccess(int requestCode, String response) {
		try {
			if (response.length() == 0) {
				Message message = new Message();
				message.obj = "会议信息读取失败!";
				message.what = 2;
				handler.sendMessage(message);
			}
			JSONObject jsonObject = new JSONObject(response);
			// Only code "0" counts as success; any other code stops the refresh and sends the
			// server's msg with message 2.
			if (jsonObject.getString("code").equals("0")) {
				// Only shownMeetings is cleared here; reloadMeetings and the refresh broadcast
				// empty allMeetings before requesting.
				shownMeetings.clear();;
				// record_count is cast to String, so a missing results object or a non-string
				// count throws into the outer catch, which posts messages 1 and 3.
				String record_count = (String) JsonUtil.optJSONObject(jsonObject, "results").opt("record_count");
				HashMap<String, String>  map = new HashMap<>();
				// An empty result becomes one placeholder row with id -999, which
				// onMeetingItemClick ignores. It is added to shownMeetings only, so any later
				// search, which copies from allMeetings, drops it.
				if(record_count.equals("0")){
					map.put("name", "无有效的会议信息");
					map.put("content", "（暂无会议信息）");
					map.put("meeting_list_id", "-999");
					shownMeetings.add(map);
					// This local SimpleAdapter hides the adapter field and replaces the
					// MeetingAdapter on the list, showing the same shownMeetings with only name
					// and content.
					SimpleAdapter adapter = new SimpleAdapter(
							this,
							shownMeetings,
							R.layout.item_general_no_fix,
							new String[]{"name", "content" },
							new int[]{R.id.tv_title,R.id.tv_content}
					);
					listView.setAdapter(adapter);
				}else{
					// Here adapter is the MeetingAdapter field again, put back if an earlier empty
					// reply swapped in the placeholder SimpleAdapter.
					if (listView.getAdapter() != adapter) {
						listView.setAdapter(adapter);
					}
					// indexMap's size is passed to parseTable as the column count, and each cell
					// below is fetched by row index and column name through getCell.
					HashMap<String, Integer> indexMap = ApiRequests.parseColumnIndexMap(response);
					String[][] dataArray = ApiRequests.parseTable(indexMap.size(), response);
					// A null table adds no rows but still reaches the final message 1.
					if(dataArray!=null) {
						for (int i = 0; i < dataArray.length; i++) {
							try {
								map = new HashMap<>();
								map.put("meeting_list_id", ApiRequests.getCell(indexMap, dataArray, i, "meeting_list_id"));
								map.put("name", ApiRequests.getCell(indexMap, dataArray, i, "name"));
								map.put("meeting_date", ApiRequests.getCell(indexMap, dataArray, i, "meeting_date"));
								map.put("beginTime", ApiRequests.getCell(indexMap, dataArray, i, "beginTime"));
								map.put("endTime", ApiRequests.getCell(indexMap, dataArray, i, "endTime"));
								map.put("content", ApiRequests.getCell(indexMap, dataArray, i, "content"));
								map.put("vote_status", ApiRequests.getCell(indexMap, dataArray, i, "vote_status"));
								map.put("meeting_status", ApiRequests.getCell(indexMap, dataArray, i, "meeting_status"));
								map.put("operator", ApiRequests.getCell(indexMap, dataArray, i, "operator"));
								map.put("qr_code", ApiRequests.getCell(indexMap, dataArray, i, "qr_code"));
								map.put("sign_beginTime", ApiRequests.getCell(indexMap, dataArray, i, "sign_beginTime"));
								map.put("sign_endTime", ApiRequests.getCell(indexMap, dataArray, i, "sign_endTime"));
								map.put("create_time", ApiRequests.getCell(indexMap, dataArray, i, "create_time"));
								map.put("meeting_place", ApiRequests.getCell(indexMap, dataArray, i, "meeting_place"));
								map.put("active_flag", ApiRequests.getCell(indexMap, dataArray, i, "active_flag"));
								map.put("operator_name", ApiRequests.getCell(indexMap, dataArray, i, "operator_name"));
								map.put("recorders", ApiRequests.getCell(indexMap, dataArray, i, "recorders"));
								map.put("dept", ApiRequests.getCell(indexMap, dataArray, i, "dept"));
								map.put("points", ApiRequests.getCell(indexMap, dataArray, i, "points"));
								map.put("is_sms", ApiRequests.getCell(indexMap, dataArray, i, "is_sms"));
								// The inner try lets a row keep its earlier fields when either
								// category column fails; a failure on any column above aborts the
								// whole parse.
								try {
									map.put("meeting_category", ApiRequests.getCell(indexMap, dataArray, i, "meeting_category"));
									map.put("meeting_category_id",ApiRequests.getCell(indexMap, dataArray, i, "meeting_category_id"));
								}catch (Exception e){
									e.printStackTrace();
								}

								shownMeetings.add(map);
								allMeetings.add(map);
							} catch (Exception e) {
								// A failed row stops parsing: rows added so far stay in both
								// lists, messages 1 and 3 are posted, and the return skips the
								// final message 1.
								e.printStackTrace();
								Message msg = new Message();
								msg.what = 1;
								handler.sendMessage(msg);
								msg = new Message();
								msg.obj = "会议列表获取失败,请重试或联系维护人员进行反馈!";
								msg.what = 3;
								handler.sendMessage(msg);
								return;
							}
						}
					}
				}

				// Posted once after all rows, so the spinner stops and the list redraws only when
				// parsing is done.
				Message message = new Message();
				message.what=1;
				handler.sendMessage(message);
			}else{
				// Message 1 goes first so the spinner stops even when the server reports an error.
				Message message = new Message();
				message.what=1;
				handler.sendMessage(message);
				message = new Message();
				message.obj = jsonObject.getString("msg");
				message.what = 2;
				handler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();

			// Any other parse failure, including an unparseable reply, stops the refresh and
			// redraws whatever rows were added before it.
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
			msg = new Message();
			msg.obj = "会议列表获取失败,请重试或联系维护人员进行反馈!";
			msg.what = 3;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Failure goes out as message 3, which only stops the refresh and redraws; the error text
	 * travels in obj.
	 */
	@Override
	public void onError(int requestCode, String error) {
		Message message = new Message();
        message.what = 3;
        message.obj = error;
        handler.sendMessage(message);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.tv_orderByBeginTime:
				// Only shownMeetings is sorted, so a later search, which rebuilds it from
				// allMeetings, brings back load order.
				Collections.sort(shownMeetings, (lhs, rhs) -> compareBeginTime(lhs, rhs));
                // The comparator reads the flag before it flips. Example: beginTimeOrder 1 sorts
                // larger first, shows selected_up and sets 0; the next click sorts smaller first,
                // shows black_up and sets 1.
                if(beginTimeOrder==1){
                    Drawable drawable = getResources().getDrawable(R.drawable.interface_drop_menu_selected_up);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
                    beginTimeSortView.setCompoundDrawables(null,null,drawable,null);
                    beginTimeOrder = 0;
                }else{
                    Drawable drawable = getResources().getDrawable(R.drawable.interface_drop_menu_black_up);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
                    beginTimeSortView.setCompoundDrawables(null,null,drawable,null);
                    beginTimeOrder = 1;
                }
                // The other three headers return to the neutral icon and plain color so only the
                // clicked one looks active; their flags keep their values.
                Drawable drawable1 = getResources().getDrawable(R.drawable.interface_drop_menu_up_and_down);
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),drawable1.getMinimumHeight());
                operatorSortView.setCompoundDrawables(null,null,drawable1,null);
                statusSortView.setCompoundDrawables(null,null,drawable1,null);
                createTimeSortView.setCompoundDrawables(null,null,drawable1,null);
                beginTimeSortView.setTextColor(getResources().getColor(R.color.allTextColor_6));
                operatorSortView.setTextColor(getResources().getColor(R.color.allTextColor));
                statusSortView.setTextColor(getResources().getColor(R.color.allTextColor));
                createTimeSortView.setTextColor(getResources().getColor(R.color.allTextColor));
                break;
            case R.id.tv_orderByOperatorName:
				Collections.sort(shownMeetings, (lhs, rhs) -> compareOperator(lhs, rhs));
				if(operatorOrder==1){
                    Drawable drawable = getResources().getDrawable(R.drawable.interface_drop_menu_selected_up);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
                    operatorSortView.setCompoundDrawables(null,null,drawable,null);
                    operatorOrder = 0;
                }else{
                    Drawable drawable = getResources().getDrawable(R.drawable.interface_drop_menu_black_up);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
                    operatorSortView.setCompoundDrawables(null,null,drawable,null);
                    operatorOrder = 1;
                }
                Drawable drawable3 = getResources().getDrawable(R.drawable.interface_drop_menu_up_and_down);
                drawable3.setBounds(0, 0, drawable3.getMinimumWidth(),drawable3.getMinimumHeight());
                beginTimeSortView.setCompoundDrawables(null,null,drawable3,null);
                statusSortView.setCompoundDrawables(null,null,drawable3,null);
                createTimeSortView.setCompoundDrawables(null,null,drawable3,null);
                operatorSortView.setTextColor(getResources().getColor(R.color.allTextColor_6));
                beginTimeSortView.setTextColor(getResources().getColor(R.color.allTextColor));
                statusSortView.setTextColor(getResources().getColor(R.color.allTextColor));
                createTimeSortView.setTextColor(getResources().getColor(R.color.allTextColor));
                break;
			case R.id.tv_orderByStatus:
				Collections.sort(shownMeetings, (lhs, rhs) -> compareStatus(lhs, rhs));
				if(statusOrder==1){
                    Drawable drawable = getResources().getDrawable(R.drawable.interface_drop_menu_selected_up);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
                    statusSortView.setCompoundDrawables(null,null,drawable,null);
                    statusOrder = 0;
                }else{
                    Drawable drawable = getResources().getDrawable(R.drawable.interface_drop_menu_black_up);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
                    statusSortView.setCompoundDrawables(null,null,drawable,null);
                    statusOrder = 1;
                }
                Drawable drawable4 = getResources().getDrawable(R.drawable.interface_drop_menu_up_and_down);
                drawable4.setBounds(0, 0, drawable4.getMinimumWidth(),drawable4.getMinimumHeight());
                operatorSortView.setCompoundDrawables(null,null,drawable4,null);
                beginTimeSortView.setCompoundDrawables(null,null,drawable4,null);
                createTimeSortView.setCompoundDrawables(null,null,drawable4,null);
                statusSortView.setTextColor(getResources().getColor(R.color.allTextColor_6));
                operatorSortView.setTextColor(getResources().getColor(R.color.allTextColor));
                beginTimeSortView.setTextColor(getResources().getColor(R.color.allTextColor));
                createTimeSortView.setTextColor(getResources().getColor(R.color.allTextColor));
				break;
            case R.id.tv_orderByCreateTime:
				Collections.sort(shownMeetings, (lhs, rhs) -> compareCreateTime(lhs, rhs));
				if(createTimeOrder==1){
                    Drawable drawable = getResources().getDrawable(R.drawable.interface_drop_menu_selected_up);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
                    createTimeSortView.setCompoundDrawables(null,null,drawable,null);
                    createTimeOrder = 0;
                }else{
                    Drawable drawable = getResources().getDrawable(R.drawable.interface_drop_menu_black_up);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
                    createTimeSortView.setCompoundDrawables(null,null,drawable,null);
                    createTimeOrder = 1;
                }
                Drawable drawable5 = getResources().getDrawable(R.drawable.interface_drop_menu_up_and_down);
                drawable5.setBounds(0, 0, drawable5.getMinimumWidth(),drawable5.getMinimumHeight());
                operatorSortView.setCompoundDrawables(null,null,drawable5,null);
                statusSortView.setCompoundDrawables(null,null,drawable5,null);
                beginTimeSortView.setCompoundDrawables(null,null,drawable5,null);
                createTimeSortView.setTextColor(getResources().getColor(R.color.allTextColor_6));
                operatorSortView.setTextColor(getResources().getColor(R.color.allTextColor));
                statusSortView.setTextColor(getResources().getColor(R.color.allTextColor));
                beginTimeSortView.setTextColor(getResources().getColor(R.color.allTextColor));
                break;
            // Clicks from any other view leave the list untouched and skip the redraw.
            default:
                return;
        }
		// One redraw covers whichever header was sorted.
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Binds views, listeners and both broadcast receivers. This method sends no request itself, so
	 * rows appear only after a pull-to-refresh or a refresh broadcast calls loadMeetings.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_classexam);
		app = (MyApplication) this.getApplicationContext();
		beginTimeSortView = (TextView) this
				.findViewById(R.id.tv_orderByBeginTime);
		beginTimeSortView.setOnClickListener(this);
		operatorSortView = (TextView) this
				.findViewById(R.id.tv_orderByOperatorName);
		operatorSortView.setOnClickListener(this);
		statusSortView = (TextView) this
				.findViewById(R.id.tv_orderByStatus);
		statusSortView.setOnClickListener(this);
		createTimeSortView = (TextView) this
				.findViewById(R.id.tv_orderByCreateTime);
		createTimeSortView.setOnClickListener(this);
		searchInput = (EditText) this.findViewById(R.id.et_search);
		clearSearchButton = (TextView) this.findViewById(R.id.tv_clearSearch);
		// Each text change toggles the clear button and refilters, so the list follows the search
		// box keystroke by keystroke.
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (searchInput.getText().toString().length() == 0) {
					clearSearchButton.setVisibility(View.GONE);
				} else {
					clearSearchButton.setVisibility(View.VISIBLE);
				}
				filterMeetings(searchInput.getText().toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Enter hides the keyboard instead of reaching the text field.
		searchInput.setOnKeyListener(enterKeyListener);
		clearSearchButton.setOnClickListener(view -> clearSearch(view));
		//初始化下拉刷新
		swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);

		listView = (ListView) findViewById(R.id.swipe_target);
		// Built once over shownMeetings; onSuccess may swap in a SimpleAdapter for an empty reply
		// and restores this one on the next non-empty reply.
		adapter = new MeetingAdapter(RecordMeetingAct.this, shownMeetings);
		// 绑定数据到listView中-------------------
		listView.setAdapter(adapter);

		// A pull-to-refresh empties both lists before it requests.
		swipeLayout.setOnRefreshListener(() -> reloadMeetings());
		// 点击列表项时，按会议状态跳转到“MeetingToSeeAct”
		listView.setOnItemClickListener((parent, view, position, id) -> onMeetingItemClick(parent, view, position, id));
		// 注册更新广播
		IntentFilter filter = new IntentFilter(
				"com.abc.android.OPEN_CLASS_REFRESH");
		// Both receivers registered here stay registered until onDestroy, unless the close
		// broadcast removes refreshReceiver first.
		this.registerReceiver(refreshReceiver, filter);
		// 	注册关闭广播
		IntentFilter filter2 = new IntentFilter(
				"com.abc.android.CLASS_DESTROY");
		this.registerReceiver(closeReceiver, filter2);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// refreshReceiver may already be gone because closeReceiver unregisters it, and
		// unregistering a receiver that is not registered throws IllegalArgumentException, hence
		// the try.
		try {
			unregisterReceiver(refreshReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// closeReceiver is unregistered only here, so it is still registered at this point.
		unregisterReceiver(closeReceiver);
	}
	/**
	 * Stops refresh broadcasts for the rest of the activity's life but leaves the activity open;
	 * the try covers a second close broadcast after the first has already unregistered
	 * refreshReceiver.
	 */
	private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				unregisterReceiver(refreshReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Empties allMeetings, which onSuccess appends to; the shown rows stay until the reply.
			allMeetings.clear();
			// Sends the same request as a pull-to-refresh; onSuccess then clears shownMeetings and
			// refills both lists.
			loadMeetings();
		}
	};
}
