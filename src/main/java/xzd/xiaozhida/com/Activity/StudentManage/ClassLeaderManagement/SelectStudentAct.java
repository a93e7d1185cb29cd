/*
 * Loads the students of one class from the server and shows them deduplicated by student id and
 * sorted by name initial, with a search box and a letter side bar. The chosen students live in the
 * static students list. Handler message 0 adds or removes one student by id, whether the tap came
 * from this list or, through the REFRESH broadcast, from SeeSelectAct. The network callback posts
 * message 1 on success or 2 on failure to the same handler, which then builds the letter index and
 * adapter or shows the error. Confirm broadcasts the selection on the SELECT action, and a FINISH
 * broadcast closes this screen.
 */
package xzd.xiaozhida.com.Activity.StudentManage.ClassLeaderManagement;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import app.util.ApiRequests;
import app.util.JsonUtil;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.dialog.LoadingDialog;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Position;
import xzd.xiaozhida.com.bean.Student;

import app.adapter.ClassLeaderStudentAdapter;

public class SelectStudentAct extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Every student parsed from the response, possibly with repeated ids; displayedStudents is
	 * always rebuilt from it.
	 */
	List<Student>allStudents=new ArrayList<>();
	/**
	 * What the adapter shows: the deduplicated, sorted list, narrowed by any search text. It holds
	 * the same Student objects as allStudents, so a flag set on a row survives a rebuild.
	 */
	List<Student>displayedStudents=new ArrayList<>();
	
	ClassLeaderStudentAdapter adapter;
	
	ListView listView;
	
	SideBar sideBar;
	
	TextView titleView;
	
	LoadingDialog dialog;
	
	
	Position person;
	
	
	TextView countSelect,countTotal,see,confirmButton;
	EditText edit;
	
	
	/**
	 * Static, so the selection outlives this instance; onCreate replaces it with the "mList"
	 * extra, and handler message 0 keeps at most one entry per student id.
	 */
	static List<Student>students=new ArrayList<>();
	
	
	
	MyApplication app;
	static List<String>letters=new ArrayList<String>();
	TextView overlayView;
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
		@SuppressLint("SetTextI18n")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				
				case 0:{
					Student student= (Student) msg.obj;
					
					// "0" means the student was just deselected, so entries with that id are
					// removed; otherwise the student is added only if no entry already has its id.
					if(student.getSelect().equals("0")){
						
						for(int i=0;i<students.size();i++){
							if(student.getStudent_id().equals(students.get(i).getStudent_id())){
								students.remove(i);
							}
						}
						
					}else {
						
						boolean flag=false;
						
						for(int i=0;i<students.size();i++){
							if(student.getStudent_id().equals(students.get(i).getStudent_id())){
								flag=true;
							}
						}
						
						if(!flag){
							students.add(student);
						}
						
					}
					
					countSelect.setText("选"+students.size()+"人");
					
				}
				
				break;
				case 1 : {
					
					letters.clear();
					if(allStudents.size()>0){
						// dedupeById returns students ordered by id; the stable sort by initial
						// then keeps that id order inside each letter group.
						displayedStudents =  dedupeById(allStudents);
						sortDisplayed();
						
						for (int i = 0; i < displayedStudents.size(); i++) {
							String firstLetter =getPinyinInitial(displayedStudents.get(i).getStudent_name());
							letters.add(firstLetter);
						}
						HashSet<String> set = new HashSet<String>(letters);
						letters.clear();
						letters.addAll(set);
						Collections.sort(letters);//排序
					}
					sideBar.setList(letters);
					// Built once loading ends and kept in overlayView so onDestroy can remove the
					// window.
					TextView overlay = (TextView) LayoutInflater.from(SelectStudentAct.this).inflate(R.layout.list_position, null);
					overlay.setVisibility(View.INVISIBLE);
					overlay.setBackgroundColor(getResources().getColor(R.color.bottommenu));
					WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
							WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
							WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
									| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
							PixelFormat.TRANSLUCENT);
					WindowManager windowManager = (WindowManager) SelectStudentAct.this.getSystemService(WINDOW_SERVICE);
					windowManager.addView(overlay, lp);
					overlayView = overlay;
					sideBar.setTextView(overlay);
					sideBar.invalidate();
					
					countTotal.setText("总"+displayedStudents.size()+"人");
					countSelect.setText("选"+students.size()+"人");
					
					
					// The adapter holds this list object; afterwards the search handler changes it
					// only with clear and addAll, so the adapter keeps seeing the current rows.
					adapter=new ClassLeaderStudentAdapter(SelectStudentAct.this,displayedStudents,"0");
					listView.setAdapter(adapter);
					
					if(dialog.isShowing()){
						dialog.dismiss();
					}
					
					
				}
				
				break;
				case 2 : {
					if(dialog.isShowing()){
						dialog.dismiss();
					}
					
					// The text is the server's "msg" field or an exception message from
					// loadStudents.
					String response= (String) msg.obj;
					
					Toast.makeText(SelectStudentAct.this,
							response, Toast.LENGTH_LONG).show();
				}
				
				break;
			}
		}
	};
	
	private void sortDisplayed() {
		Collections.sort(displayedStudents, (o1, o2) -> compareStudents(o1,o2));
	}
	
	/**
	 * Flips the tapped row's flag, redraws, then lets handler message 0 add or remove the student
	 * from the selection by id.
	 */
	private void toggleSelection(AdapterView<?> parent, View view, int position, long id) {
		if (displayedStudents.get(position).getSelect().equals("0")) {
			displayedStudents.get(position).setSelect("1");
		} else {
			displayedStudents.get(position).setSelect("0");
		}
		
		adapter.notifyDataSetChanged();
		Message msg = new Message();
		msg.what = 0;
		msg.obj = displayedStudents.get(position);
		handler.sendMessage(msg);
	}
	
	/**
	 * -1 from getSectionPosition means no row starts with that letter; then only "#" jumps to the
	 * top, and other letters leave the list where it is.
	 */
	private void scrollToLetter(String letter) {
		int position1 = -1;
		if (letter.length() > 0) {
			position1 = adapter.getSectionPosition(letter.charAt(0));
		}
		
		if (position1 != -1) {
			listView.setSelection(position1 - 1);
		} else if(letter.contains("#")) {
			listView.setSelection(0);
		}
		
	}
	/**
	 * Orders by initial alone: equal initials give 0, "#" goes after any letter (e.g. "#" vs "A"
	 * returns 1), and other initials compare alphabetically.
	 */
	private int compareStudents(Student o1, Student o2) {
		if (getPinyinInitial(o1.getStudent_name()).equals(getPinyinInitial(o2.getStudent_name()))) {
			return 0;
		} else if (getPinyinInitial(o1.getStudent_name()).equals("@")
				|| getPinyinInitial(o2.getStudent_name()).equals("#")) {
			return -1;
		} else if (getPinyinInitial(o1.getStudent_name()).equals("#")
				|| getPinyinInitial(o2.getStudent_name()).equals("@")) {
			return 1;
		} else {
			return getPinyinInitial(o1.getStudent_name()).compareTo(getPinyinInitial(o2.getStudent_name()));
		}
	}

	/**
	 * Plain String order on ids, so "10" sorts before "9".
	 */
	private static int compareById(Student a, Student b) {
		return a.getStudent_id().compareTo(b.getStudent_id());
	}
	
	/**
	 * The TreeSet treats equal ids as one element and keeps the first one added, e.g. ids 7, 3, 7
	 * give [3, 7] with the first 7.
	 */
	private static ArrayList<Student> dedupeById(List<Student> list) {
		Set<Student> set = new TreeSet<Student>((o1, o2) -> compareById(o1, o2));
		set.addAll(list);
		return new ArrayList<Student>(set);
	}
	
	/**
	 * Searches only displayedStudents, which afterTextChanged has just reset to the full list, so
	 * each keystroke filters the whole class rather than the previous result.
	 */
	private List<Student> filterStudents(String input) {
		List<Student>result=new ArrayList<>();
		// 以数字或+、/开头
		if(input.matches("^([0-9]|[/+]).*")){
			String numeric;
			// Input starting with a digit, '/' or '+' is matched against names both as typed and
			// with hyphens and whitespace removed, e.g. "12-3 4" also tries "1234".
			numeric = input.replaceAll("-|\\s", "");
			for (Student value : displayedStudents) {
				if (value.getStudent_name() != null &&
						(value.getStudent_name().contains(numeric)||value.getStudent_name().contains(input)) &&
						!result.contains(value)) {
					result.add(value);
				}
			}
		} else {
			// 汉字 字母
			for (Student value : displayedStudents) {
				// Otherwise a name matches when it contains the input ignoring case, or when its
				// one-letter initial contains it; so "z" matches every name with initial Z, while
				// longer input matches only by name.
				if (value.getStudent_name() != null && getPinyinInitial(value.getStudent_name()) != null &&
						(value.getStudent_name().toLowerCase(Locale.CHINESE).contains(input.toLowerCase(Locale.CHINESE)) ||
								getPinyinInitial(value.getStudent_name()).toLowerCase(Locale.CHINESE).replace(" ", "")
										.contains(input.toLowerCase(Locale.CHINESE))||
								getPinyinInitial(value.getStudent_name()).toLowerCase(Locale.CHINESE)
										.contains(input.toLowerCase(Locale.CHINESE)))) {
					if (!result.contains(value)) {
						result.add(value);
					}
					
				}
			}
		}
		
		return result;
		
	}
	
	private void initViews(){
		
		titleView= (TextView) findViewById(R.id.itme_text);
		titleView.setText(person.getClass_name());
		
		edit= (EditText) findViewById(R.id.search_layout);
		
		// 按输入内容过滤列表
		edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String user_name=edit.getText().toString();
				// The full deduped, sorted list is rebuilt; non-empty input then filters it.
				if(user_name.length()>0){
					displayedStudents.clear();
					displayedStudents.addAll(dedupeById(allStudents));
					sortDisplayed();
					List<Student>result=filterStudents(user_name);
					displayedStudents.clear();
					displayedStudents.addAll(result);
				}else {
					displayedStudents.clear();
					displayedStudents.addAll(dedupeById(allStudents));
					sortDisplayed();
				}
				
				// adapter is set only once handler message 1 has run; setSelection(0) brings the
				// list back to the top after each change.
				adapter.notifyDataSetChanged();
				listView.setSelection(0);
			}
		});
		
		listView = (ListView) findViewById(R.id.userManager_lv);
		listView.setOnItemClickListener((adView, view, position, id) ->
				toggleSelection(adView, view, position, id));

		sideBar = (SideBar) findViewById(R.id.sb_sidebar);
		sideBar.setOnTouchingLetterChangedListener((letter) -> scrollToLetter(letter));

		countSelect= (TextView) findViewById(R.id.sever_select);
		countTotal= (TextView) findViewById(R.id.edit_counter);
		see= (TextView) findViewById(R.id.sever_see);
		see.setOnClickListener(this);
		confirmButton= (TextView) findViewById(R.id.sever_confirm);
		confirmButton.setOnClickListener(this);
		
	}
	
	/**
	 * Builds a "get_parents_by_class" command with the user's current school year and term and
	 * this class id, signs it, and enqueues the POST. Each callback outcome reaches the handler as
	 * message 1 or 2, while exceptions raised while building the request are only printed.
	 */
	private void loadStudents(){
		try {
			
			JSONObject object= ApiRequests.buildCmdRequest("get_parents_by_class");
			JSONObject body=new JSONObject();
			
			body.put("school_year", app.getUserOrRedirect().getCur_school_year());
			body.put("school_term", app.getUserOrRedirect().getCur_school_term());
			body.put("class_id", person.getClassid());
			
			// The signature is taken over addCondition(object, body), and the posted text is built
			// again from the same two objects.
			String sign= ApiRequests.buildSignedBody(ApiRequests.addCondition(object,body));
			
			Call<String> call= ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(object, body).toString(),
					ApiRequests.currentDateTime(), sign);
			
			call.enqueue(new Callback<String>() {
				
				@Override
				public void onFailure(Call<String> call, Throwable t) {
					Message msg2=new Message();
					msg2.what=2;
					msg2.obj= t.getMessage();
					handler.sendMessage(msg2);
				}
				
				@Override
				public void onResponse(Call<String> call, Response<String> response) {
					try {
						// A null body makes the JSONObject constructor throw, which lands in the
						// catch below and is shown through message 2.
						String result=response.body();


						JSONObject res=new JSONObject(result);

						// code "0" means success; any other code forwards the server's "msg" text.
						if(JsonUtil.optString(res,"code").equals("0")){
							JSONArray results= JsonUtil.optJSONArray(res,"results");

							for(int i=0;i<results.length();i++){
								JSONObject data= results.getJSONObject(i);
								Student student=new Student();
								student.setStudent_id( JsonUtil.optString(data,"student_id"));
								student.setStudent_name(JsonUtil.optString(data,"student_name"));
								student.setUser_id(JsonUtil.optString(data,"user_id"));
								student.setAccount_id(JsonUtil.optString(data,"account_id"));
								
								// A student already in the static selection arrives pre-ticked, so
								// reopening the screen shows earlier choices.
								boolean flag=false;
								
								for(int j=0;j<students.size();j++){
									if(students.get(j).getStudent_id().equals(JsonUtil.optString(data,"student_id"))){
										flag=true;
									}
								}
								
								if(flag){
									student.setSelect("1");
								}else {
									student.setSelect("0");
								}
								
								// allStudents is only appended to here and loadStudents runs once
								// from onCreate, so it is filled once per instance.
								allStudents.add(student);
							}


							Message msg2=new Message();
							msg2.what=1;
							handler.sendMessage(msg2);
						}else {

                        
							Message msg2=new Message();
							msg2.what=2;
							msg2.obj= JsonUtil.optString(res,"msg");
							handler.sendMessage(msg2);
						}

                    
					}catch (Exception e){
						e.printStackTrace();

						Message msg2=new Message();
						msg2.what=2;
						msg2.obj= e.getMessage();
						handler.sendMessage(msg2);

					}
					
				}
			});
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		app= (MyApplication) getApplicationContext();
		person= (Position) getIntent().getSerializableExtra("person");
		// Later code calls students.size() with no null check, so this extra must be present.
		students= (List<Student>) getIntent().getSerializableExtra("mList");
		
		setContentView(R.layout.dynamic_my_temps);
		
		initViews();
		
		dialog = new LoadingDialog(SelectStudentAct.this, "数据加载中...");
		dialog.show();
		// Runs loadStudents off the main thread; handler message 1 or 2 dismisses the dialog.
		new Thread(new LoadStudentsThread()).start();
	
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.abc.mouble.classmanagement.action.REFRESH");
		// REFRESH comes from SeeSelectAct when a row is toggled there, and FINISH comes from its
		// confirm button; onDestroy unregisters both receivers.
		broadcastManager.registerReceiver(refreshreceiver,intentFilter);

		IntentFilter intentFilterb = new IntentFilter();
		intentFilterb.addAction("com.abc.mouble.classmanagement.FINISH");
		broadcastManager.registerReceiver(finishreceiver,intentFilterb);
		
	}
	
	
	BroadcastReceiver refreshreceiver = new BroadcastReceiver(){
		
		
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			
			
			// Only rows currently in displayedStudents get the new flag; the selection itself is
			// updated through message 0 either way.
			Student data = (Student) arg1.getSerializableExtra("student");
			for(int i=0;i<displayedStudents.size();i++){
				if(data.getStudent_id().equals(displayedStudents.get(i).getStudent_id())){
					displayedStudents.get(i).setSelect(data.getSelect());
				}
			}
			
			adapter.notifyDataSetChanged();
			
			Message msg = new Message();
			msg.what = 0;
			msg.obj = data;
			handler.sendMessage(msg);
		}
		
	};

	BroadcastReceiver finishreceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			finish();
		}

	};
	
	@Override
	protected void onDestroy() {
		if (overlayView != null) {
			((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(overlayView);
			overlayView = null;
		}
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
		broadcastManager.unregisterReceiver(refreshreceiver);
		broadcastManager.unregisterReceiver(finishreceiver);
		super.onDestroy();
	}
	
	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// No break: after the selection is broadcast on SELECT, control falls through to
			// finish().
			case R.id.sever_confirm:
				Intent intent =new Intent("com.abc.mouble.classmanagement.action.SELECT");
				
				intent.putExtra("student",(Serializable)students);
				
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			case R.id.back_layout:
				finish();
				break;
			case R.id.sever_see:{
				Intent intenta =new Intent(SelectStudentAct.this,SeeSelectAct.class);
				// Passes the current selection; SeeSelectAct reports each toggle back through the
				// REFRESH broadcast.
				intenta.putExtra("select",(Serializable)students);
				startActivity(intenta);
			}
			
			break;
			default:
				break;
		}
	}
	
	
	
	/**
	 * run only calls loadStudents; onCreate hands an instance to a new Thread as its Runnable.
	 */
	public class LoadStudentsThread extends Thread{
		@Override
		public void run() {
			loadStudents();
		}
	}
	
	
	/**
	 * 取名字首字的拼音首字母，英文字母转为大写，其他字符返回#
	 *
	 * @param chines 名字
	 * @return 大写首字母或#
	 */
	public String getPinyinInitial(String chines) {
		char initial = chines.charAt(0);
		String[] strings = PinyinHelper.toHanyuPinyinStringArray(initial);
		// An empty name throws at charAt. A char with no pinyin is handled as Latin: 'a' to 'z'
		// shift down by 32 to uppercase, and anything outside 'A' to 'Z' returns "#"; for a
		// Chinese char, the lowercase first reading's first letter is uppercased the same way.
		if (strings == null) {
			if (initial >= 'a' && initial <= 'z') {
				initial = (char) (initial - 32);
			}
			if (initial < 'A' || initial > 'Z') {
				return "#";
			}
		} else {
			initial = (char) (strings[0].charAt(0) - 32);
		}
		return String.valueOf(initial);
	}
}
