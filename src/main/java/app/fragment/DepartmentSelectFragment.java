/*
 * Loads the current term's departments, groups them by tag, and shows each tag as a group in an
 * expandable list. Every group is kept expanded. The adapter posts toggles to handler, which flips
 * the matching departments and forwards each one to parentHandler as what=3. Loading runs only
 * when no groups exist yet.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.ScalarApiClient;
import app.util.ApiRequests;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Activity.SchoolManage.Print.AddUseAct;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.bean.PrintAdmin;
import xzd.xiaozhida.com.bean.SelectDepartment;

import app.adapter.PrintAdminAdapter;

/**
 * 选择部门
 */
@SuppressLint("ValidFragment")
public class DepartmentSelectFragment extends Fragment {
	ExpandableListView expandableListView;
	List<PrintAdmin> groups=new ArrayList<>();
	/**
	 * A HashMap, so groups appear in the map's iteration order rather than the order the server
	 * returned.
	 */
	Map<String,List<SelectDepartment>>departmentsByTag=new HashMap<>();
	PrintAdminAdapter adapter;

	MyApplication app;//全局变量

	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what) {
				case 0://错误提示
					String errstr = (String) msg.obj;
					if (getActivity() != null) {
						Toast.makeText(getActivity(), errstr, Toast.LENGTH_LONG).show();
					}
					break;
				// Every group is expanded after a refresh. Together with the consumed group
				// clicks, this means no group can be collapsed.
				case 1:
					//刷新列表
					adapter.notifyDataSetChanged();
					for(int i = 0; i < groups.size(); i++)
					{
						expandableListView.expandGroup(i);
					}
					break;
				// Matches by dept_id, so every copy with that id is flipped and reported to the
				// parent.
				case 2://修改选择状态
					SelectDepartment department=(SelectDepartment)msg.obj;
					for(int i=0;i<groups.size();i++){
						for(int j=0;j<groups.get(i).getmList().size();j++){
							if(department.getDept_id().equals(groups.get(i).getmList().get(j).getDept_id())){
								groups.get(i).getmList().get(j).setSelect(!groups.get(i).getmList().get(j).isSelect());
								Message message=new Message();
								message.what=3;
								message.obj=groups.get(i).getmList().get(j);
								parentHandler.sendMessage(message);
							}
						}
					}
					adapter.notifyDataSetChanged();
					break;
			}
		}
	};

	Handler parentHandler;

	/**
	 * Used when the system recreates the fragment. parentHandler is then taken from the host in
	 * onCreateView.
	 */
	public DepartmentSelectFragment(){
	}

	public DepartmentSelectFragment(Handler handler){
		parentHandler=handler;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.select_department_fragment, null);
		app = (MyApplication) getActivity().getApplicationContext();
		// The host must be an AddUseAct when parentHandler is null, or this cast throws.
		if(parentHandler==null)parentHandler=((AddUseAct)getActivity()).selectHandler;//recreated by the system
		expandableListView=v.findViewById(R.id.expandableListView);
		expandableListView.setGroupIndicator(null);
		adapter=new PrintAdminAdapter(getActivity(),groups,handler);
		expandableListView.setAdapter(adapter);
		//点击分组时不收缩
		expandableListView.setOnGroupClickListener((parent, v1, groupPosition, id) -> onGroupClick(parent,v1,groupPosition,id));
		if(groups.size()==0) {//加载初始数据
			Thread thread = new Thread(new DepartmentLoadThread());
			thread.start();
		}
		return v;
	}
	/**
	 * Returning true marks the click as handled, so the list's default expand or collapse never
	 * runs.
	 */
	private static boolean onGroupClick(ExpandableListView parent,View v,int groupPosition,long id) {
		return true;
	}
	public class DepartmentLoadThread extends Thread{
		public void run(){
			loadDepartments();
		}
	}

	//加载列表
	public void loadDepartments(){
		JSONObject cmdJson = ApiRequests.buildCmdRequest("get_dept_list_user");
		JSONObject data = ApiRequests.buildJsonPairs("school_year", app.getUserOrRedirect().getCur_school_year(),
				"school_term", app.getUserOrRedirect().getCur_school_term());
		String sign=ApiRequests.buildSignedBody(ApiRequests.addCondition(cmdJson, data));
		ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(cmdJson,data).toString(), ApiRequests.currentDateTime(), sign).enqueue(new Callback<String>() {
			@Override
			public void onFailure(Call<String> call, Throwable t) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = t.getMessage();
				handler.sendMessage(msg);
			}
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				try {
					String results = response.body();
					JSONObject resultData = new JSONObject(results);
					// Any code other than "0" adds nothing and sends no message, so the list stays
					// empty without a toast.
					if (resultData.getString("code").equals("0")) {
						JSONArray json_departments = JsonUtil.optJSONArray(resultData, "results");
						List<SelectDepartment> list=new ArrayList<SelectDepartment>();
						for(int i = 0; i < json_departments.length(); i++)
						{
							JSONObject json_department = json_departments.getJSONObject(i);
							SelectDepartment department=new SelectDepartment();
							department.setDept_id((String)json_department.opt("dept_id"));
							department.setDept_name((String)json_department.opt("dept_name"));
							// A department with an empty tag is put under the class-management
							// tag.
							if(json_department.getString("dept_tag").equals("")) {
								department.setDept_tag("年段班级管理");
							}else{
								department.setDept_tag(json_department.getString("dept_tag"));
							}
							department.setSelect(false);
							list.add(department);
						}

						//是否有其他标签
						boolean hasOtherTag=false;
						//是否有年段班级管理标签
						boolean hasClassTag=false;
						// If departments carry the class-management tag and none carry "其他", they
						// are all moved to "其他". For example, tags ["教务", ""] become ["教务",
						// "年段班级管理"] and then ["教务", "其他"].
						for(int i=0;i<list.size();i++){
							if(list.get(i).getDept_tag().equals("其他"))hasOtherTag=true;
							if(list.get(i).getDept_tag().equals("年段班级管理"))hasClassTag=true;
						}
						if(hasClassTag&&!hasOtherTag){
							for(int i=0;i<list.size();i++){
								if(list.get(i).getDept_tag().equals("年段班级管理")) {
									list.get(i).setDept_tag("其他");
								}
							}
						}

						// Builds one list per tag, creating the list the first time a tag is seen.
						for(SelectDepartment department:list){
							List<SelectDepartment>list1=departmentsByTag.get(department.getDept_tag());
							if(list1==null){
								list1=new ArrayList<>();
								departmentsByTag.put(department.getDept_tag(), list1);
							}
							list1.add(department);
						}

						// Appends one group per tag to groups. Neither the map nor the list is
						// cleared here, so this relies on loading only when groups is empty.
						for(String tag:departmentsByTag.keySet()){
							PrintAdmin group=new PrintAdmin();
							group.setDept_tag(tag);
							group.setmList(departmentsByTag.get(tag));
							groups.add(group);
						}
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 0;
					msg.obj = e.getMessage();
					handler.sendMessage(msg);
				}
			}
		});
	}
}
