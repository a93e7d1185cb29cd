/*
 * Shows a teaching evaluation's objective items for one class as an expandable list whose A–D
 * columns can be sorted by tapping their headers. Loading runs as two chained signed requests.
 * onCreateView calls loadFuCode, whose success stores fuCode and posts message 3, and the handler
 * then calls loadObjectives, which needs that fuCode in its condition. loadObjectives turns the
 * returned table into Objective rows in the shared objectives list and posts message 1, so the
 * handler builds rowNos and initViews binds the adapter, side bar and header clicks. Every failure
 * path that posts a message uses message 2, which the handler shows as a long toast.
 */
package app.evaluation;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.Activity.StudentManage.ClassLeaderManagement.SideBar;
import xzd.xiaozhida.com.bean.EvaluationTeaching;
import xzd.xiaozhida.com.bean.Objective;
import xzd.xiaozhida.com.bean.Options;

import app.adapter.ObjectiveExpandableAdapter;
import app.http.ScalarApiClient;
import app.util.ApiRequests;
import app.util.JsonUtil;

/**
 * 教学评价客观题列表，可按 A、B、C、D 列排序
 */
@SuppressLint("ValidFragment")
public class EvaluationObjectiveFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * evaluation, classIndex and userId come only from the constructor; classIndex indexes
	 * evaluation.getmList() to pick the grade_id that loadObjectives sends.
	 */
	EvaluationTeaching evaluation;
	String userId;
	int classIndex;
	LinearLayout listLayout;
	LinearLayout emptyLayout;
	View rootView;
	TextView headerA;
	TextView headerB;
	TextView headerC;
	TextView headerD;
	/**
	 * Set by loadFuCode's response and sent as FUCode by loadObjectives; it stays null until that
	 * first response arrives.
	 */
	String fuCode;
	ExpandableListView listView;
	
	/**
	 * One side-bar label per objective, built from rowno through rowLabel in list order when
	 * message 1 arrives.
	 */
	List<String> rowNos = new ArrayList<>();
	private TextView hintView;
	private WindowManager windowManager;
	SideBar sideBar;
	/**
	 * Shared by the network callback that appends parsed rows, the adapter that displays them and
	 * onClick, which sorts it in place.
	 */
	List<Objective> objectives = new ArrayList<Objective>();
	ObjectiveExpandableAdapter adapter;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A response can arrive after the fragment has left its activity or lost its view;
				// stopping here keeps initViews from touching views that are gone.
				if (getActivity() == null || getView() == null) break;
				rowNos.clear();
				if (objectives.size() > 0){
					for (int i = 0; i < objectives.size(); i++){
						rowNos.add(rowLabel(objectives.get(i).getRowno()));
					}
				}
				initViews(rootView);
				break;
			case 2:	
				if (getActivity() == null) break;
				String msgStr = (String) msg.obj;
				Toast.makeText(getActivity(), msgStr, Toast.LENGTH_LONG).show();
				break;
			case 3:
				loadObjectives();
				break;
			}
		}

	};

	/**
	 * Only stores the arguments; the requests start from onCreateView, so the evaluation must
	 * already hold a list entry at classIndex.
	 */
	public EvaluationObjectiveFragment(EvaluationTeaching evaluation, int classIndex, String userId){
		this.evaluation = evaluation;
		this.classIndex = classIndex;
		this.userId = userId;
	}

	@Override
	@SuppressLint("InflateParams")
	@TargetApi(Build.VERSION_CODES.KITKAT)
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_evaluation_objective, null,
				false);
		
		// requireNonNull throws a NullPointerException if the fragment is not attached when the
		// view is created.
		MyApplication app = (MyApplication) Objects.requireNonNull(getActivity())
				.getApplicationContext();
		objectives.clear();

		// Starts the request chain that ends in initViews, through handler cases 3 and then 1.
		loadFuCode();
		listLayout = rootView.findViewById(R.id.list_layout);
		emptyLayout = rootView.findViewById(R.id.empty_layout);
		// Until that chain finishes, the empty layout shows and the list stays hidden.
		emptyLayout.setVisibility(View.VISIBLE);
		listLayout.setVisibility(View.GONE);
		
		return rootView;
	}

	/**
	 * Runs on message 1, after objectives are filled, and binds everything that depends on them:
	 * header clicks, adapter, expanded groups, side bar and its floating hint.
	 */
	@SuppressLint("InflateParams")
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void initViews(View view) {
		headerA = view.findViewById(R.id.tv_answer_header1);
		headerA.setOnClickListener(this);
		headerB = view.findViewById(R.id.tv_answer_header2);
		headerB.setOnClickListener(this);
		headerC = view.findViewById(R.id.tv_answer_header3);
		headerC.setOnClickListener(this);
		headerD = view.findViewById(R.id.tv_answer_header4);
		headerD.setOnClickListener(this);
		
		listView = view.findViewById(R.id.list);
		listView.setGroupIndicator(null);
		adapter = new ObjectiveExpandableAdapter(getActivity(), objectives);
		listView.setAdapter(adapter);
		
		// Every group is expanded up front so each item's options show without a tap.
		for (int i = 0; i < objectives.size(); i++) {
			listView.expandGroup(i);
		}
		
		// Returning false leaves the click unconsumed, so the list's own expand and collapse
		// behaviour still happens.
		listView.setOnGroupClickListener((arg0, arg1, arg2, arg3) -> false);

		sideBar = view.findViewById(R.id.sideBar);
		sideBar.setList(rowNos);

		hintView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.mylist_position, null);
		hintView.setVisibility(View.INVISIBLE);
		
		hintView.setBackgroundColor(getResources().getColor(R.color.sidebar_bg_color));
		windowManager = (WindowManager) Objects.requireNonNull(getActivity())
				.getSystemService(android.content.Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		
		// The hint overlay spans a quarter of the screen width, e.g. 270 px on a 1080 px wide
		// display; it is neither focusable nor touchable, so touches pass through to the window
		// below.
		int width = dm.widthPixels / 4;
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT
				,WindowManager.LayoutParams.TYPE_APPLICATION,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,PixelFormat.TRANSLUCENT);
		// The overlay is added straight to the window manager, outside the fragment's view
		// hierarchy, which is why onDestroyView has to remove it.
		windowManager.addView(hintView, layoutParams);
		sideBar.setTextView(hintView);
		sideBar.invalidate();
		sideBar.setOnTouchingLetterChangedListener(this::scrollToRow);
		
		listLayout = view.findViewById(R.id.list_layout);
		emptyLayout = view.findViewById(R.id.empty_layout);
		// The list or the empty state is chosen from the final size of objectives.
		if (objectives.size() == 0){
			emptyLayout.setVisibility(View.VISIBLE);
			listLayout.setVisibility(View.GONE);
		}else{
			emptyLayout.setVisibility(View.GONE);
			listLayout.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * Asks the server for teaching_evaluation_objective rows filtered by process, grade, user and
	 * fuCode, and appends one Objective per row to objectives before posting message 1.
	 */
	private void loadObjectives(){
		try {
			JSONObject cmd = ApiRequests.buildCmdRequest("teaching_evaluation_objective");

			JSONObject condition = new JSONObject();
			condition.put("process_id", evaluation.getProcess_id());
			// An out-of-range classIndex throws here and is only printed by the outer catch, so no
			// request is sent and no toast appears.
			condition.put("grade_id", evaluation.getmList().get(classIndex).getGrade_id());
			condition.put("user_id", userId);
			condition.put("FUCode", fuCode);
			// The signature is computed from cmd with the condition added; the body is built the
			// same way again and sent along with the current date-time.
			String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmd, condition));

			ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(cmd, condition).toString(),
                    ApiRequests.currentDateTime(), sign)
					.enqueue(new Callback<String>() {

						@Override
						public void onFailure(Call<String> call, Throwable t) {
							Message msg=new Message();
							msg.what = 2;
							msg.obj = t.getMessage();
							handler.sendMessage(msg);
						}

						@Override
						public void onResponse(Call<String> call, Response<String> response) {
							try {
								String result = response.body();
								JSONObject json = new JSONObject(result);
								String code = JsonUtil.optString(json, "code");

								Message msg;
								// Any code other than "0" shows the server's msg text instead of
								// rows.
								if (code.equals("0")) {
									String data = result;
									HashMap<String, Integer> columnIndexMap = ApiRequests.parseColumnIndexMap(data);
									String[][] table = ApiRequests.parseTable(columnIndexMap.size(), data);

									// A null table adds nothing but still posts message 1, so the
									// empty layout is shown.
									if (table != null){
										for (int i = 0; i < table.length; i++) {
											Objective objective = new Objective();
											objective.setClass_name(ApiRequests.getCell(columnIndexMap, table, i, "class_name"));
											objective.setFICode(ApiRequests.getCell(columnIndexMap, table, i, "FICode"));
											objective.setA(ApiRequests.getCell(columnIndexMap, table, i, "A"));
											objective.setB(ApiRequests.getCell(columnIndexMap, table, i, "B"));
											objective.setC(ApiRequests.getCell(columnIndexMap, table, i, "C"));
											objective.setD(ApiRequests.getCell(columnIndexMap, table, i, "D"));
											objective.setFIName(ApiRequests.getCell(columnIndexMap, table, i, "FIName"));
											objective.setRowno(ApiRequests.getCell(columnIndexMap, table, i, "rowno"));

											String fdesc = ApiRequests.getCell(columnIndexMap, table, i, "FDesc");
											// FDesc is split on runs of whitespace into one option
											// per word, e.g. "good fair poor" gives three options;
											// an empty FDesc still yields a single option with an
											// empty name.
											String[] array = fdesc.split("\\s+");
											List<Options> optionsList = new ArrayList<Options>();
											for (int j = 0; j < array.length; j++){
												Options options = new Options();
												options.setName(array[j]);
												optionsList.add(options);
											}
											objective.setmList(optionsList);

											// replace works on the literal text here, dropping
											// each doubled backslash before the string is parsed
											// as JSON.
											String dataJson = ApiRequests.getCell(columnIndexMap, table, i, "data_json").replace("\\\\","");
											JSONObject jsonObject = new JSONObject(dataJson);
											JSONArray data1 = JsonUtil.optJSONArray(jsonObject, "data");
											// Only the fifth entry of data, itself an array, is
											// read, and from it the third value: a fifth entry of
											// [x, y, 7] stores "7", and any shorter array stores
											// "0".
											if (data1.length() > 4) {
												data1 = data1.getJSONArray(4);
												if (data1.length() > 2){
                                                    objective.setData_json(data1.getString(2));
												}else{
                                                    objective.setData_json("0");
                                                }

                                            }else{
                                                objective.setData_json("0");
                                            }

											objective.setCount(ApiRequests.getCell(columnIndexMap, table, i, "count"));

											// Rows are appended without clearing first; objectives
											// is cleared only in onCreateView.
											objectives.add(objective);
										}
									}
									
			    					msg = new Message();
			    					msg.what = 1;
			    					handler.sendMessage(msg);
									
								} else {
									msg = new Message();
									msg.what = 2;
									msg.obj=JsonUtil.optString(json,"msg");
									handler.sendMessage(msg);
								}
							} catch (Exception e) {
								e.printStackTrace();
								
								// Parse failures, including a body that is not JSON, end here and
								// reach the user as a toast of the exception message.
								Message msg = new Message();
								msg.what = 2;
								msg.obj=e.getMessage();
								handler.sendMessage(msg);
							}

						}
					});
		} catch (Exception e) {
			// Errors while building the request are only printed here, with no toast.
			e.printStackTrace();
		}
	}
	
	/**
	 * Called by the side bar with the touched label; it selects the group whose raw rowno equals
	 * it. The loop does not stop at a match, so with repeated rownos the last one is selected, and
	 * rowLabel's "#" substitution is not applied to the comparison.
	 */
	private void scrollToRow(String firstLetter) {
		for (int i = 0; i < rowNos.size(); i++) {
			if (firstLetter.equals(objectives.get(i).getRowno())){
				listView.setSelectedGroup(i);
			}
		}
	}
	
	/**
	 * This compares using sortOrderA before onClick flips it: 0 sorts ascending and 1 sorts
	 * descending. The values compare as doubles, so 2.5 orders before 2.9. It returns 0 whenever
	 * either value is empty. compareByB, compareByC and compareByD follow the same rules for
	 * their columns.
	 */
	private int compareByA(Objective objective1, Objective objective2) {
        if (!TextUtils.isEmpty(objective1.getA()) && !TextUtils.isEmpty(objective2.getA())) {
            return sortOrderA == 1 ? Double.compare(Double.parseDouble(objective2.getA()), Double.parseDouble(objective1.getA())) : Double.compare(Double.parseDouble(objective1.getA()), Double.parseDouble(objective2.getA()));
        }
		return 0;
	}
	private int compareByB(Objective objective1, Objective objective2) {
        if (!TextUtils.isEmpty(objective1.getB()) && !TextUtils.isEmpty(objective2.getB())) {
            return sortOrderB == 1 ? Double.compare(Double.parseDouble(objective2.getB()), Double.parseDouble(objective1.getB())) : Double.compare(Double.parseDouble(objective1.getB()), Double.parseDouble(objective2.getB()));
        }
		return 0;
	}
	private int compareByC(Objective objective1, Objective objective2) {
        if (!TextUtils.isEmpty(objective1.getC()) && !TextUtils.isEmpty(objective2.getC())) {
            return sortOrderC == 1 ? Double.compare(Double.parseDouble(objective2.getC()), Double.parseDouble(objective1.getC())) : Double.compare(Double.parseDouble(objective1.getC()), Double.parseDouble(objective2.getC()));
        }
		return 0;
	}
	private int compareByD(Objective objective1, Objective objective2) {
        if (!TextUtils.isEmpty(objective1.getD()) && !TextUtils.isEmpty(objective2.getD())) {
            return sortOrderD == 1 ? Double.compare(Double.parseDouble(objective2.getD()), Double.parseDouble(objective1.getD())) : Double.compare(Double.parseDouble(objective1.getD()), Double.parseDouble(objective2.getD()));
        }
		return 0;
	}

	/**
	 * windowManager is set only once initViews has run for this view. Before that there is no
	 * overlay to remove.
	 */
	@Override
	public void onDestroyView() {
		// removeViewImmediate takes the hint out synchronously, and clearing windowManager stops a
		// second removal on a later call.
		super.onDestroyView();
		// 移除侧滑字母提示视图
		if (windowManager != null) {
			windowManager.removeViewImmediate(hintView);
			windowManager = null;
		}
	}

	/**
	 * Per-column toggle: 0 means the next click sorts ascending and 1 means descending. Each
	 * column keeps its own state, so switching columns does not reset the others.
	 */
	int sortOrderA = 0;
	int sortOrderB = 0;
	int sortOrderC = 0;
	int sortOrderD = 0;
	/**
	 * Sorts objectives in place by the tapped column, then flips that column's toggle and icon.
	 * From 0 it sorts ascending and shows down_sort_order, and from 1 it sorts descending and
	 * shows non_sort_order. The other three headers go back to arrow_sort_order and black1, and
	 * the tapped one takes the theme color.
	 */
	@Override
	public void onClick(View v) {
		TextView newHeader = null;
	    
	    switch (v.getId()) {
		case R.id.tv_answer_header1:
			// Collections.sort is stable, so rows whose values compare equal keep their current
			// relative order.
			Collections.sort(objectives, (arg0, arg1) -> compareByA(arg0, arg1));
			if (sortOrderA == 1) {
				Drawable sort = getResources().getDrawable(R.drawable.non_sort_order);
				// setCompoundDrawables draws with the drawable's own bounds, so they are set to
				// its minimum size first or nothing would show.
				sort.setBounds(0, 0, sort.getMinimumWidth(),
						sort.getMinimumHeight());
				headerA.setCompoundDrawables(null, null, sort, null);
				sortOrderA = 0;
			} else {
				Drawable sort = getResources().getDrawable(R.drawable.down_sort_order);
				sort.setBounds(0, 0, sort.getMinimumWidth(),
						sort.getMinimumHeight());
				headerA.setCompoundDrawables(null, null, sort, null);
				sortOrderA = 1;
			}
			// One drawable instance is shared by the three other headers, all drawn with the same
			// bounds.
			Drawable sort1 = getResources().getDrawable(R.drawable.arrow_sort_order);
			sort1.setBounds(0, 0, sort1.getMinimumWidth(), sort1.getMinimumHeight());
			headerB.setCompoundDrawables(null, null, sort1, null);
			headerB.setTextColor(getResources().getColor(R.color.black1));
			headerC.setCompoundDrawables(null, null, sort1, null);
			headerC.setTextColor(getResources().getColor(R.color.black1));
			headerD.setCompoundDrawables(null, null, sort1, null);
			headerD.setTextColor(getResources().getColor(R.color.black1));
			
			newHeader = headerA;
			break;
		case R.id.tv_answer_header2:
			Collections.sort(objectives, (arg0, arg1) -> compareByB(arg0, arg1));
			if (sortOrderB == 1) {
				Drawable sort = getResources().getDrawable(R.drawable.non_sort_order); 
				sort.setBounds(0, 0, sort.getMinimumWidth(),
						sort.getMinimumHeight());
				headerB.setCompoundDrawables(null, null, sort, null);
				sortOrderB = 0;
			} else {
				Drawable sort = getResources().getDrawable(R.drawable.down_sort_order);
				sort.setBounds(0, 0, sort.getMinimumWidth(),
						sort.getMinimumHeight());
				headerB.setCompoundDrawables(null, null, sort, null);
				sortOrderB = 1;
			}
			Drawable sort2 = getResources().getDrawable(R.drawable.arrow_sort_order);
			sort2.setBounds(0, 0, sort2.getMinimumWidth(), sort2.getMinimumHeight());
			headerA.setCompoundDrawables(null, null, sort2, null);
			headerA.setTextColor(getResources().getColor(R.color.black1));
			headerC.setCompoundDrawables(null, null, sort2, null);
			headerC.setTextColor(getResources().getColor(R.color.black1));
			headerD.setCompoundDrawables(null, null, sort2, null);
			headerD.setTextColor(getResources().getColor(R.color.black1));
			
			newHeader = headerB;
			break;
		case R.id.tv_answer_header3:
			Collections.sort(objectives, (arg0, arg1) -> compareByC(arg0, arg1));
			if (sortOrderC == 1) {
				Drawable sort = getResources().getDrawable(R.drawable.non_sort_order); 
				sort.setBounds(0, 0, sort.getMinimumWidth(),
						sort.getMinimumHeight());
				headerC.setCompoundDrawables(null, null, sort, null);
				sortOrderC = 0;
			} else {
				Drawable sort = getResources().getDrawable(R.drawable.down_sort_order);
				sort.setBounds(0, 0, sort.getMinimumWidth(),
						sort.getMinimumHeight());
				headerC.setCompoundDrawables(null, null, sort, null);
				sortOrderC = 1;
			}
			Drawable sort3 = getResources().getDrawable(R.drawable.arrow_sort_order);
			sort3.setBounds(0, 0, sort3.getMinimumWidth(), sort3.getMinimumHeight());
			headerA.setCompoundDrawables(null, null, sort3, null);
			headerA.setTextColor(getResources().getColor(R.color.black1));
			headerB.setCompoundDrawables(null, null, sort3, null);
			headerB.setTextColor(getResources().getColor(R.color.black1));
			headerD.setCompoundDrawables(null, null, sort3, null);
			headerD.setTextColor(getResources().getColor(R.color.black1));
			
			newHeader = headerC;
			break;
		case R.id.tv_answer_header4:
			Collections.sort(objectives, (arg0, arg1) -> compareByD(arg0, arg1));
			if (sortOrderD == 1) {
				Drawable sort = getResources().getDrawable(R.drawable.non_sort_order); 
				sort.setBounds(0, 0, sort.getMinimumWidth(),
						sort.getMinimumHeight());
				headerD.setCompoundDrawables(null, null, sort, null);
				sortOrderD = 0;
			} else {
				Drawable sort = getResources().getDrawable(R.drawable.down_sort_order);
				sort.setBounds(0, 0, sort.getMinimumWidth(),
						sort.getMinimumHeight());
				headerD.setCompoundDrawables(null, null, sort, null);
				sortOrderD = 1;
			}
			Drawable sort4 = getResources().getDrawable(R.drawable.arrow_sort_order);
			sort4.setBounds(0, 0, sort4.getMinimumWidth(), sort4.getMinimumHeight());
			headerA.setCompoundDrawables(null, null, sort4, null);
			headerA.setTextColor(getResources().getColor(R.color.black1));
			headerB.setCompoundDrawables(null, null, sort4, null);
			headerB.setTextColor(getResources().getColor(R.color.black1));
			headerC.setCompoundDrawables(null, null, sort4, null);
			headerC.setTextColor(getResources().getColor(R.color.black1));
			
			newHeader = headerD;
			break;
		default:
			return;
		}
		
		// Every case assigns newHeader, and default returns before this point.
		newHeader.setTextColor(getResources().getColor(R.color.second_theme_color));
		// The adapter holds this same list, so notifying it redraws in the new order; rowNos is
		// not rebuilt, so side-bar labels keep their load-time order.
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Asks for teaching_evaluation_class for this user and process and takes FUCode from the top
	 * level of the response; on code "0" it posts message 3 so loadObjectives runs with fuCode
	 * set.
	 */
	public void loadFuCode(){
		try {
			JSONObject cmd = ApiRequests.buildCmdRequest("teaching_evaluation_class");

			JSONObject condition = new JSONObject();
			condition.put("user_id", userId);
			condition.put("process_id", evaluation.getProcess_id());
			String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmd, condition));

			ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(cmd, condition).toString(),
                    ApiRequests.currentDateTime(), sign)
					.enqueue(new Callback<String>() {

						@Override
						public void onFailure(Call<String> call, Throwable t) {
							Message msg=new Message();
							msg.what = 2;
							msg.obj = t.getMessage();
							handler.sendMessage(msg);
						}

						@Override
						public void onResponse(Call<String> call, Response<String> response) {
							try {
								String result = response.body();
								JSONObject json = new JSONObject(result);
								String code = JsonUtil.optString(json, "code");

								Message msg;
								if (code.equals("0")) {
									fuCode = JsonUtil.optString(json, "FUCode");
									msg = new Message();
									msg.what = 3;
									handler.sendMessage(msg);
								} else {
									msg = new Message();
									msg.what = 2;
									msg.obj=JsonUtil.optString(json,"msg");
									handler.sendMessage(msg);
								}
							} catch (Exception e) {
								e.printStackTrace();

								Message msg = new Message();
								msg.what = 2;
								msg.obj=e.getMessage();
								handler.sendMessage(msg);
							}

						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Maps an empty or null rowno to "#" so every objective gets a side-bar label, e.g. "" becomes
	 * "#" and "3" stays "3".
	 */
	public String rowLabel(String rowno) {
		if (TextUtils.isEmpty(rowno)) rowno = "#";
		return rowno;
	}

}
