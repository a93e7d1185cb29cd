/*
 * Lets the user pick grades or classes for the caller that owns parentHandler. It first loads
 * grades with a signed table request, then loads classes with a signed command and places each
 * class under the grade whose id matches. Network callbacks post to messageHandler: what=1 after
 * grades refreshes the grid and starts the class load, and what=2 refreshes the expandable list.
 * Both adapters and the handler share gradeList. Selection changes go to parentHandler: what=1 for
 * a grade, what=2 for each changed class, and what=4 with 0 or 1 for a tab switch.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import app.http.ScalarApiClient;
import app.util.ApiRequests;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Activity.SchoolManage.Print.AddUseAct;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.bean.SelectClass;
import xzd.xiaozhida.com.bean.SelectObject;

import app.adapter.SelectExpandableAdapter;
import app.adapter.SelectObjectAdapter;

/**
 * 选择班级
 */
@SuppressLint("ValidFragment")
public class ClassSelectFragment extends Fragment implements View.OnClickListener {

	TextView gradeTab,classTab;
	GridView gridView;
	ExpandableListView expandableListView;
	List<SelectObject> gradeList;//班级列表[年级[班级]]
	MyApplication app;//全局变量

	/**
	 * Both adapters wrap the same gradeList, so after it changes, notifying each adapter redraws
	 * both views from one model.
	 */
	SelectObjectAdapter gridAdapter;
	SelectExpandableAdapter expandableAdapter;

    @SuppressLint("HandlerLeak")
	Handler messageHandler = new Handler() {
        public void handleMessage(Message msg){
            switch(msg.what){
                case 0://错误提示
                    String errstr = (String) msg.obj;
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), errstr, Toast.LENGTH_LONG).show();
                    }
                    break;
				// Grades must be in gradeList before classes load, because each class is attached
				// by matching its grade number to a loaded grade id; classes with no matching
				// grade are dropped.
				case 1:
					//刷新列表
					gridAdapter.notifyDataSetChanged();
					loadClasses();//加载班级
					break;
				case 2:
					expandableAdapter.notifyDataSetChanged();
					break;
				// Every class whose id matches is toggled. If the same class object sits under two
				// grades, it is flipped twice and reported twice.
				case 3://修改班级选择状态
					SelectClass class1=(SelectClass)msg.obj;
					for(int i=0;i<gradeList.size();i++) {
						for (int j = 0; j < gradeList.get(i).getmList().size(); j++) {
							if(class1.getClass_id().equals(gradeList.get(i).getmList().get(j).getClass_id())){
								if(gradeList.get(i).getmList().get(j).isSelect()){
									gradeList.get(i).getmList().get(j).setSelect(false);
								}else{
									gradeList.get(i).getmList().get(j).setSelect(true);
								}
								Message message = new Message();
								message.what = 2;
								message.obj=gradeList.get(i).getmList().get(j);
								parentHandler.sendMessage(message);//通知上级界面选择状态改变了
							}
						}
					}
					expandableAdapter.notifyDataSetChanged();
					break;
				// msg.obj is the grade's index in gradeList. Each class is reported with what=2,
				// including classes that were already selected.
				case 4://全选某个年级的班级
					int position = (int) msg.obj;
					for (int j = 0; j < gradeList.get(position).getmList().size(); j++) {
						gradeList.get(position).getmList().get(j).setSelect(true);
						Message message = new Message();
						message.what = 2;
						message.obj = gradeList.get(position).getmList().get(j);
						parentHandler.sendMessage(message);//通知上级界面选择状态改变了
					}
					expandableAdapter.notifyDataSetChanged();
					break;
				// Inverts each class in the grade one by one. For example, classes [selected,
				// unselected] become [unselected, selected], and two what=2 messages are sent.
				case 5://反选某个年级的班级
					int togglePosition = (int) msg.obj;
					for (int j = 0; j < gradeList.get(togglePosition).getmList().size(); j++) {
						if(gradeList.get(togglePosition).getmList().get(j).isSelect()){
							gradeList.get(togglePosition).getmList().get(j).setSelect(false);
						}else{
							gradeList.get(togglePosition).getmList().get(j).setSelect(true);
						}
						Message message = new Message();
						message.what = 2;
						message.obj=gradeList.get(togglePosition).getmList().get(j);
						parentHandler.sendMessage(message);//通知上级界面选择状态改变了
					}
					expandableAdapter.notifyDataSetChanged();
					break;
            }
        }
	};

	/**
	 * Receives selection and tab messages. It is set by the constructor, or taken from the host
	 * activity in onCreateView if still null.
	 */
	Handler parentHandler;

	/**
	 * Used when the system recreates the fragment, so parentHandler stays null until onCreateView
	 * fills it in.
	 */
	public ClassSelectFragment(){
		this(null);
	}

	public ClassSelectFragment(Handler handler){
		gradeList=new ArrayList<>();
		parentHandler=handler;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.select_class_fragment, null);
		app = (MyApplication) getActivity().getApplication();
		// After system recreation the handler comes from the host, so the host must be an
		// AddUseAct or this cast throws.
		if(parentHandler==null)parentHandler=((AddUseAct)getActivity()).selectHandler;//recreated by the system
		//切换标签页
		gradeTab=v.findViewById(R.id.grade_tab);
		gradeTab.setOnClickListener(this);
		classTab=v.findViewById(R.id.class_tab);
		classTab.setOnClickListener(this);
		//年级列表
		gridView=v.findViewById(R.id.gridview2);
		gridAdapter=new SelectObjectAdapter(getActivity(),gradeList);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener((parent, view, position, id) -> onGradeItemClick(parent,view,position,id));
		//年级班级列表
		expandableListView=v.findViewById(R.id.expandableListView);
		expandableListView.setGroupIndicator(null);
		expandableAdapter=new SelectExpandableAdapter(getActivity(),gradeList,messageHandler);
		expandableListView.setAdapter(expandableAdapter);
		//加载初始数据
		if(gradeList.size()==0) {
			// GradeLoadThread is itself a Thread used here as a Runnable. Its run only queues an
			// asynchronous request and returns.
			Thread thread = new Thread(new GradeLoadThread());
			thread.start();
		}
		return v;
	}

	/**
	 * Shows the grid for the grade tab or the expandable list for the class tab, then tells the
	 * parent which mode is active (0 for grade, 1 for class).
	 */
	@Override
	public void onClick(View v){
		switch (v.getId()){
			case R.id.grade_tab:
				gradeTab.setTextColor(getResources().getColor(R.color.white));
				gradeTab.setBackgroundResource(R.drawable.btn_shape);
				classTab.setTextColor(getResources().getColor(R.color.text_lightblue));
				classTab.setBackgroundResource(R.drawable.btn_shape2);
				gridView.setVisibility(View.VISIBLE);
				expandableListView.setVisibility(View.GONE);
				Message message0=new Message();
				message0.what=4;
				message0.obj=0;
				parentHandler.sendMessage(message0);
				break;
			case R.id.class_tab:
				classTab.setTextColor(getResources().getColor(R.color.white));
				classTab.setBackgroundResource(R.drawable.btn_shape);
				gradeTab.setTextColor(getResources().getColor(R.color.text_lightblue));
				gradeTab.setBackgroundResource(R.drawable.btn_shape2);
				gridView.setVisibility(View.GONE);
				expandableListView.setVisibility(View.VISIBLE);
				Message message1=new Message();
				message1.what=4;
				message1.obj=1;
				parentHandler.sendMessage(message1);
				break;
		}
	}
	//选中或取消选中年级
	private void onGradeItemClick(AdapterView parent,View view,int position,long id) {
		if(gradeList.get(position).isSelect()){
			gradeList.get(position).setSelect(false);
		}else{
			gradeList.get(position).setSelect(true);
		}
		//向调用界面发送消息
		Message message=new Message();
		message.what=1;
		message.obj=gradeList.get(position);
		parentHandler.sendMessage(message);
		gridAdapter.notifyDataSetChanged();
	}
	public class GradeLoadThread extends Thread{
		public void run(){
			loadGrades();
		}
	}

	//加载年级列表
	private void loadGrades(){
		// Asks for the rows of the grade table with an empty condition. The signature uses the
		// same timestamp that is sent with the body.
		JSONObject data = ApiRequests.buildDefaultTableRequest("getData", "grade", null, new JSONObject());
		String timestamp = ApiRequests.currentDateTime();
		String sign = ApiRequests.buildSignedBodyAt(timestamp, data);
		ScalarApiClient.getInstance().getApi().postSigned(data.toString(), timestamp, sign).enqueue(new Callback<String>() {
			@Override
			public void onFailure(Call<String> call, Throwable t) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = t.getMessage();
				messageHandler.sendMessage(msg);
			}
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				try {
					String results = response.body();
					// Column names map to indexes, the table is parsed with that column count, and
					// getCell reads each field by column name.
					HashMap<String,Integer> indexmap = ApiRequests.parseColumnIndexMap(results);
					String[][] table = ApiRequests.parseTable(indexmap.size(), results);
					// A null table adds nothing and sends no what=1, so the class load is never
					// started.
					if (table != null) {
						for(int i=0;i<table.length;i++){
							String grade_name=ApiRequests.getCell(indexmap, table, i, "grade_name");
							String grade_id=ApiRequests.getCell(indexmap, table, i, "grade_id");
							SelectObject grade=new SelectObject();
							grade.setName(grade_name);
							grade.setGrade_id(grade_id);
							grade.setSelect(false);
							// Each grade gets an empty class list up front so loadClasses can
							// append to it.
							grade.setmList(new ArrayList<>());//先新建班级列表
							gradeList.add(grade);
						}
						Message msg = new Message();
						msg.what = 1;
						messageHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.obj = e.getMessage();
					msg.what = 0;
					messageHandler.sendMessage(msg);
				}
			}
		});
	}
	//加载班级列表
	private void loadClasses(){
		JSONObject cmdJson = ApiRequests.buildCmdRequest("get_user_class");
		// Filters the request by the current user's school year, term and user id.
		JSONObject data = ApiRequests.buildJsonPairs("school_year", app.getUserOrRedirect().getCur_school_year(),
				"school_term", app.getUserOrRedirect().getCur_school_term(),
				"user_id", app.getUserOrRedirect().getUserId());
		String timestamp = ApiRequests.currentDateTime();
		// The signature and the sent body are both built from cmdJson combined with data, under
		// one timestamp.
		String sign=ApiRequests.buildSignedBodyAt(timestamp, ApiRequests.addCondition(cmdJson, data));
		ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(cmdJson,data).toString(), timestamp, sign).enqueue(new Callback<String>() {
			@Override
			public void onFailure(Call<String> call, Throwable t) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = t.getMessage();
				messageHandler.sendMessage(msg);
			}
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				try {
					String results = response.body();
					HashMap<String,Integer> indexmap = ApiRequests.parseColumnIndexMap(results);
					String[][] table = ApiRequests.parseTable(indexmap.size(), results);
					if (table != null) {
						for(int i=0;i<table.length;i++){
							String class_name=ApiRequests.getCell(indexmap, table, i, "class_name");
							String class_id=ApiRequests.getCell(indexmap, table, i, "class_id");
							// A class is matched by its grade_no column against each grade's id.
							// It is added once for every grade that matches.
							String grade_id=ApiRequests.getCell(indexmap, table, i, "grade_no");
							SelectClass class1=new SelectClass();
							class1.setClass_name(class_name);
							class1.setClass_id(class_id);
							class1.setSelect(false);
							for(int k=0;k<gradeList.size();k++){
								if(gradeList.get(k).getGrade_id().equals(grade_id)){
									gradeList.get(k).getmList().add(class1);//在对应的年级下添加班级
								}
							}
						}
						Message msg = new Message();
						msg.what = 2;
						messageHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 0;
					msg.obj = e.getMessage();
					messageHandler.sendMessage(msg);
				}
			}
		});
	}
}
