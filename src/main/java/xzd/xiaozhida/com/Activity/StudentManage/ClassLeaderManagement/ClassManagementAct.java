/*
 * Shows one class's student jobs, grouped by category, in an expandable list, and lets the column
 * headers re-sort them. The class name and id come from the launching intent. On the first resume,
 * the grade id is looked up from the user's class list. After that, every resume fetches the
 * grade's cadre data, and so does every refresh broadcast whose code is "0". Network callbacks
 * only mutate classes and gradeId and post numbered messages to handler, which expands groups,
 * shows toasts or starts the next load. The classes list is shared by reference with the adapter,
 * so loads and sorts change it in place and then notify the adapter.
 */
package xzd.xiaozhida.com.Activity.StudentManage.ClassLeaderManagement;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.util.JsonUtil;
import app.util.ApiRequests;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.bean.JobClassification;
import xzd.xiaozhida.com.bean.Position;

import app.adapter.JobClassificationAdapter;

import api.ApiPaths;

/**
 * Implements OnClickListener itself so that every sortable header TextView routes its clicks into
 * onClick.
 */
public class ClassManagementAct extends BaseActivity implements View.OnClickListener
{
	/**
	 * Supplies the current user's school year, term and user id for both requests.
	 */
	MyApplication app;
	ExpandableListView classList;
  JobClassificationAdapter adapter;
  /**
   * This is the same list instance handed to the adapter in initViews. Each successful load clears
   * and refills it rather than replacing it, so the adapter keeps seeing current data.
   */
  List<JobClassification> classes = new ArrayList<>();
  /**
   * gradeId stays null until the class-list lookup finds the matching row, and being null is what
   * makes onResume run that lookup.
   */
  String classId,className,gradeId;
	/**
	 * Column headers used as sort toggles. The active column shows an up or down arrow and
	 * highlighted text; the others show the neutral arrow and grey text.
	 */
	TextView nameButton,jobButton,peoplesButton,vacancyButton,studentButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_classmanagement);

		app = (MyApplication) this.getApplicationContext();
		className =  getIntent().getStringExtra("class_name");
		// There is no default. If the classid extra is absent, classId stays null and no
		// class-list row can match it in onResume.
		classId =  getIntent().getStringExtra("classid");
		initViews();

		// The receiver stays registered until onDestroy, so a REFRESH broadcast is handled even
		// while this screen is in the background.
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("xzd.xiaozhida.com.Activity.StudentManage.ClassLeaderManagement.REFRESH");
		localBroadcastManager.registerReceiver(refreshReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; without it the receiver would keep referring to
		// this destroyed activity and could start loads for it.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Runs on first show and on every return to the screen, so the list is refetched each
		// time. Only passes where gradeId is still null go through the class-list lookup.
		super.onResume();
		if (gradeId==null) {
			// The grade id is looked up from the user's classes before the cadres can be loaded
			try {
				// The three params ask for the current user's classes in the current school year
				// and term.
				JSONObject header = ApiRequests.buildCmdRequest(ApiPaths.USER_CLASS_LIST);
				JSONObject params = new JSONObject();
				params.put("school_year", app.getUserOrRedirect().getCur_school_year());
				params.put("school_term", app.getUserOrRedirect().getCur_school_term());
				params.put("user_id", app.getUserOrRedirect().getUserId());
				// The token is built from the combined header and params, then sent together with
				// the combined request string and the current time.
				String token = ApiRequests.buildSignedBody(ApiRequests.addCondition(header, params));
				Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(header, params).toString(), ApiRequests.currentDateTime(), token);
				call.enqueue(new Callback<String>() {
					@Override
					public void onResponse(Call<String> call, Response<String> response) {
						try {
							String res = response.body();
							JSONObject data = new JSONObject(res);
							String code = JsonUtil.optString(data, "code");
							Message message;
              if(code.equals("0")) {
	              // The response is tabular. parseColumnIndexMap maps column names to indexes and
	              // parseTable yields rows of that width, so cells are read by column name through
	              // getCell.
	              HashMap<String, Integer> columns = ApiRequests.parseColumnIndexMap(res);
	              String str[][] = ApiRequests.parseTable(columns.size(), res);
	              // Stops at the first row whose class_id equals classId. If none matches, gradeId
	              // stays null and the next resume repeats the lookup.
	              for (int i=0;str!=null&&i<str.length;i++) {
		              if (ApiRequests.getCell(columns, str,i, "class_id").equals(classId)) {
		                gradeId = ApiRequests.getCell(columns,str, i, "grade_id");
		                break;
                  }
                }
                // Message 3 is sent whether or not a row matched, so the cadre load runs with
                // whatever gradeId holds.
                message = new Message();
                message.what = 3;
              }else{
                message = new Message();
                message.what = 2;
                message.obj = JsonUtil.optString(data, "msg");
              }
              handler.sendMessage(message);
            }catch (Exception e){
              e.printStackTrace();
              Message message = new Message();
              message.what = 2;
              message.obj = e.getMessage();
              handler.sendMessage(message);
            }
          }

          @Override
          public void onFailure(Call<String> call, Throwable t) {
            Message message = new Message();
            message.what = 2;
            message.obj = t.getMessage();
            handler.sendMessage(message);
          }
        });
      } catch (Exception e) {
        // Errors while building the request are only logged, so no toast appears and no load
        // starts.
        e.printStackTrace();
      }
    }else
      new Thread(new LoadClassesThread()).start();
  }

	/**
	 * Created as an activity field on the main thread, so handleMessage runs there. Codes: 1 means
	 * data loaded, 2 means show obj as a toast, 3 means the grade lookup finished and loading
	 * should start.
	 */
	@SuppressLint("HandlerLeak")
  Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg .what) {
        case 1:
          // Every group is expanded after each load so positions are visible without tapping a
          // group.
          for (int i = 0; i < classes.size(); i++) {
            classList.expandGroup(i);
          }
          adapter.notifyDataSetChanged();
          break;
        case 2:
          // obj holds the server's msg field, an exception message or a failure message.
          String str = (String) msg.obj;
          Toast.makeText(ClassManagementAct.this,str,Toast.LENGTH_LONG).show();
          break;
        case 3:
          new Thread(new LoadClassesThread()).start();
          break;
      }
		}
  };

  /**
   * Shows the broadcast's msg extra first, then reloads only when its code extra is "0". A
   * broadcast is expected to carry both extras.
   */
  BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent != null) {
        Toast.makeText(ClassManagementAct.this,intent.getStringExtra("msg"),Toast.LENGTH_LONG).show();
        if (intent.getStringExtra("code").equals("0")) {
          new Thread(new LoadClassesThread()).start();
        }
      }
    }
  };

  /**
   * The thread only issues loadClasses. That method just enqueues an asynchronous call, so the
   * thread ends right after building the request and the result arrives through the Retrofit
   * callback.
   */
  public class LoadClassesThread extends Thread {
    @Override
    public void run() {
      loadClasses();
    }
  }

	/**
	 * Fetches all cadre positions for the grade in the current year and term and rebuilds classes
	 * from them. Each result becomes one group named by its name field, holding one Position per
	 * entry of its data array. Success posts message 1; a server error, parse error or transport
	 * failure posts message 2 with a text.
	 */
	public void loadClasses()
  {
    try {
      JSONObject header = ApiRequests.buildCmdRequest("get_new_class_cadres");
      JSONObject params = new JSONObject();
      params.put("school_year",app.getUserOrRedirect().getCur_school_year());
      params.put("school_term",app.getUserOrRedirect().getCur_school_term());
      // gradeId comes from the lookup in onResume, so the grade is set only when that lookup has
      // found the class.
      params.put("grade_id",gradeId);
      String token = ApiRequests.buildSignedBody(ApiRequests.addCondition(header, params));
      Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(header, params).toString(), ApiRequests.currentDateTime(), token);
      call.enqueue(new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
          try {
            String res = response.body();
            JSONObject data = new JSONObject(res);
            String code = JsonUtil.optString(data, "code");
            Message message;
            if(code.equals("0")){
              // classes is cleared only after a "0" code, so a failed reload leaves the previous
              // list on screen. A parse error after this point leaves only the groups built so
              // far.
              classes.clear();
              JSONArray results = JsonUtil.optJSONArray(data, "results");
              for (int i=0;i<results.length();i++){
                JobClassification classification = new JobClassification();
                JSONObject obj = results.getJSONObject(i);
                classification.setName(JsonUtil.optString(obj, "name"));
                // Every field is copied as a string. The peoples and vacancy sorts need peoples to
                // hold an integer, and the student sort needs students to hold a JSON array.
                JSONArray job_data = JsonUtil.optJSONArray(obj, "data");
                List<Position> list = new ArrayList<>();
                for (int j=0;j<job_data.length();j++){
                  JSONObject item = job_data.getJSONObject(j);
                  Position position = new Position();
                  position.setJob_name(JsonUtil.optString(item, "job_name"));
                  position.setJob_id(JsonUtil.optString(item, "job_id"));
                  position.setStu_job_id(JsonUtil.optString(item, "stu_job_id"));
                  // Class name, class id and grade id come from this screen's state, not from the
                  // response item.
                  position.setClass_name(className);
                  position.setClassid(classId);
                  position.setStudent_name(JsonUtil.optString(item, "student_name"));
                  position.setStatus(JsonUtil.optString(item, "status"));
                  position.setReal_name(JsonUtil.optString(item, "real_name"));
                  position.setRemark(JsonUtil.optString(item, "remark"));
                  position.setScore(JsonUtil.optString(item, "score"));
                  position.setInsert_time(JsonUtil.optString(item, "insert_time"));
                  position.setSchool_year(JsonUtil.optString(item, "school_year"));
                  position.setSchool_term(JsonUtil.optString(item, "school_term"));
                  position.setGrade_id(gradeId);
                  position.setGrade_student_id(JsonUtil.optString(item, "grade_student_id"));
                  position.setStudent_id(JsonUtil.optString(item, "student_id"));
                  position.setLeave_time(JsonUtil.optString(item, "leave_time"));
                  position.setJob_type_name(JsonUtil.optString(item, "job_type_name"));
                  position.setJob_type_id(JsonUtil.optString(item, "job_type_id"));
                  position.setPeoples(JsonUtil.optString(item, "peoples"));
                  // students is kept as raw JSON text; the student sort parses it and writes it
                  // back.
                  position.setStudents(JsonUtil.optString(item, "students"));
                  list.add(position);
                }
                classification.setmList(list);
                classes.add(classification);
              }
              message = new Message();
              message.what = 1;
            }else{
              message = new Message();
              message.what = 2;
              message.obj = JsonUtil.optString(data, "msg");
            }
            handler.sendMessage(message);
          }catch (Exception e){
            e.printStackTrace();
            Message message = new Message();
            message.what = 2;
            message.obj = e.getMessage();
            handler.sendMessage(message);
          }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
          Message message = new Message();
          message.what = 2;
          message.obj = t.getMessage();
          handler.sendMessage(message);
        }
      });
    }catch (Exception e){
      e.printStackTrace();
      // Failures while building the request, such as a JSON put error, are also shown as a toast.
      Message message = new Message();
      message.what = 2;
      message.obj = e.getMessage();
      handler.sendMessage(message);
    }
  }

	/**
	 * Binds the list and the five sort headers. The adapter receives the classes list itself,
	 * which later loads and sorts change in place.
	 */
	private void initViews(){
		titleView.setText("学生承担工作");
    classList = findViewById(R.id.job_class_list);
    // Passing null removes the list's default group expand indicator.
    classList.setGroupIndicator(null);
    adapter = new JobClassificationAdapter(ClassManagementAct.this,classes);
    classList.setAdapter(adapter);

		nameButton = findViewById(R.id.classmanagement_class_name);
		nameButton.setOnClickListener(ClassManagementAct.this);
		jobButton = findViewById(R.id.classmanagement_job_name);
		jobButton.setOnClickListener(ClassManagementAct.this);
		peoplesButton = findViewById(R.id.classmanagement_peoples);
		peoplesButton.setOnClickListener(ClassManagementAct.this);
		vacancyButton = findViewById(R.id.classmanagement_vacancy);
		vacancyButton.setOnClickListener(ClassManagementAct.this);
		studentButton = findViewById(R.id.classmanagement_student);
		studentButton.setOnClickListener(ClassManagementAct.this);
	}

  /**
   * Sort-direction flags, one per column. With 0 the next click sorts ascending (for vacancies,
   * empty positions first); with 1 it sorts descending. A flag toggles only when its own column is
   * clicked and is not reset when another column becomes active.
   */
  int nameOrder = 0;
  int jobOrder = 0;
	int peoplesOrder = 0;
	int vacancyOrder = 0;
	int studentOrder = 0;

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.classmanagement_back:
				finish();
				// Returns instead of breaking, so notifyDataSetChanged below is skipped.
				return;
			case R.id.classmanagement_class_name:
				// Only the group order changes here; positions inside each group keep their order.
				Collections.sort(classes,(JobClassification p1, JobClassification p2) -> (compareClassNames(p1,p2)));
				if(nameOrder == 1){
					Drawable drawable1 = getResources().getDrawable(R.drawable.up_arrow);
					// setCompoundDrawables draws with the drawable's own bounds, so the bounds
					// must be set first or the arrow would not appear.
					drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),drawable1.getMinimumHeight());
					nameButton.setCompoundDrawables(null, null, drawable1, null);
					nameOrder = 0;
				}else{
					Drawable drawable1 = getResources().getDrawable(R.drawable.down_arrow);
					drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),drawable1.getMinimumHeight());
					nameButton.setCompoundDrawables(null, null, drawable1, null);
					nameOrder = 1;
				}
				// One neutral-arrow instance is shared by the four inactive headers.
				Drawable drawable1 = getResources().getDrawable(R.drawable.middle_arrow);
				drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),drawable1.getMinimumHeight());
				jobButton.setCompoundDrawables(null, null, drawable1, null);
				peoplesButton.setCompoundDrawables(null, null, drawable1, null);
				vacancyButton.setCompoundDrawables(null, null, drawable1, null);
				studentButton.setCompoundDrawables(null, null, drawable1, null);
				nameButton.setTextColor(getResources().getColor(R.color.colorMainItem));
				jobButton.setTextColor(getResources().getColor(R.color.lightgray));
				peoplesButton.setTextColor(getResources().getColor(R.color.lightgray));
				vacancyButton.setTextColor(getResources().getColor(R.color.lightgray));
				studentButton.setTextColor(getResources().getColor(R.color.lightgray));
                break;
			case R.id.classmanagement_job_name:
				// Positions are sorted in place within each group; the groups themselves are not
				// reordered.
				for (int i=0;i<classes.size();i++){
					List<Position> list = classes.get(i).getmList();
					Collections.sort(list,(Position p1, Position p2) -> (compareJobNames(p1,p2)));
					classes.get(i).setmList(list);
				}
				if(jobOrder == 1){
					Drawable drawable2 = getResources().getDrawable(R.drawable.up_arrow);
					drawable2.setBounds(0, 0, drawable2.getMinimumWidth(),drawable2.getMinimumHeight());
					jobButton.setCompoundDrawables(null, null, drawable2, null);
					jobOrder = 0;
				}else{
					Drawable drawable2 = getResources().getDrawable(R.drawable.down_arrow);
					drawable2.setBounds(0, 0, drawable2.getMinimumWidth(),drawable2.getMinimumHeight());
					jobButton.setCompoundDrawables(null, null, drawable2, null);
					jobOrder = 1;
				}
				Drawable drawable2 = getResources().getDrawable(R.drawable.middle_arrow);
				drawable2.setBounds(0, 0, drawable2.getMinimumWidth(),drawable2.getMinimumHeight());
				nameButton.setCompoundDrawables(null, null, drawable2, null);
				peoplesButton.setCompoundDrawables(null, null, drawable2, null);
				vacancyButton.setCompoundDrawables(null, null, drawable2, null);
				studentButton.setCompoundDrawables(null, null, drawable2, null);
				jobButton.setTextColor(getResources().getColor(R.color.colorMainItem));
				nameButton.setTextColor(getResources().getColor(R.color.lightgray));
				peoplesButton.setTextColor(getResources().getColor(R.color.lightgray));
				vacancyButton.setTextColor(getResources().getColor(R.color.lightgray));
				studentButton.setTextColor(getResources().getColor(R.color.lightgray));
                break;
			case R.id.classmanagement_peoples:
				for (int i=0;i<classes.size();i++){
					List<Position> list = classes.get(i).getmList();
					// peoples strings are parsed as integers. For example, ascending with "3" and
					// "1" gives 3 - 1 = 2, which places "1" first.
					Collections.sort(list,(Position p1, Position p2) -> (comparePeoples(p1,p2)));
					classes.get(i).setmList(list);
				}
				if(peoplesOrder == 1){
					Drawable drawable3 = getResources().getDrawable(R.drawable.up_arrow);
					drawable3.setBounds(0, 0, drawable3.getMinimumWidth(),drawable3.getMinimumHeight());
					peoplesButton.setCompoundDrawables(null, null, drawable3, null);
					peoplesOrder = 0;
				}else{
					Drawable drawable3 = getResources().getDrawable(R.drawable.down_arrow);
					drawable3.setBounds(0, 0, drawable3.getMinimumWidth(),drawable3.getMinimumHeight());
					peoplesButton.setCompoundDrawables(null, null, drawable3, null);
					peoplesOrder = 1;
				}
				Drawable drawable3 = getResources().getDrawable(R.drawable.middle_arrow);
				drawable3.setBounds(0, 0, drawable3.getMinimumWidth(),drawable3.getMinimumHeight());
				nameButton.setCompoundDrawables(null, null, drawable3, null);
				jobButton.setCompoundDrawables(null, null, drawable3, null);
				vacancyButton.setCompoundDrawables(null, null, drawable3, null);
				studentButton.setCompoundDrawables(null, null, drawable3, null);
				peoplesButton.setTextColor(getResources().getColor(R.color.colorMainItem));
				nameButton.setTextColor(getResources().getColor(R.color.lightgray));
				jobButton.setTextColor(getResources().getColor(R.color.lightgray));
				vacancyButton.setTextColor(getResources().getColor(R.color.lightgray));
				studentButton.setTextColor(getResources().getColor(R.color.lightgray));
                break;
			case R.id.classmanagement_vacancy:
				for (int i=0;i<classes.size();i++){
					List<Position> list = classes.get(i).getmList();
					// With vacancyOrder 0, positions whose peoples is 0 come first; with 1, filled
					// positions come first.
					Collections.sort(list,(Position p1, Position p2) -> (compareVacancies(p1,p2)));
					classes.get(i).setmList(list);
				}
				if(vacancyOrder == 1){
					Drawable drawable4 = getResources().getDrawable(R.drawable.up_arrow);
					drawable4.setBounds(0, 0, drawable4.getMinimumWidth(),drawable4.getMinimumHeight());
					vacancyButton.setCompoundDrawables(null, null, drawable4, null);
					vacancyOrder = 0;
				}else{
					Drawable drawable4 = getResources().getDrawable(R.drawable.down_arrow);
					drawable4.setBounds(0, 0, drawable4.getMinimumWidth(),drawable4.getMinimumHeight());
					vacancyButton.setCompoundDrawables(null, null, drawable4, null);
					vacancyOrder = 1;
				}
				Drawable drawable4 = getResources().getDrawable(R.drawable.middle_arrow);
				drawable4.setBounds(0, 0, drawable4.getMinimumWidth(),drawable4.getMinimumHeight());
				nameButton.setCompoundDrawables(null, null, drawable4, null);
				jobButton.setCompoundDrawables(null, null, drawable4, null);
				peoplesButton.setCompoundDrawables(null, null, drawable4, null);
				studentButton.setCompoundDrawables(null, null, drawable4, null);
				vacancyButton.setTextColor(getResources().getColor(R.color.colorMainItem));
				nameButton.setTextColor(getResources().getColor(R.color.lightgray));
				jobButton.setTextColor(getResources().getColor(R.color.lightgray));
				peoplesButton.setTextColor(getResources().getColor(R.color.lightgray));
				studentButton.setTextColor(getResources().getColor(R.color.lightgray));
                break;
			case R.id.classmanagement_student:
				// Students of each position are stored as a JSON string, so they are parsed, sorted and written back
				for (int i=0;i<classes.size();i++){
					// Positions keep their order; only the student list inside each one is
					// reordered.
					for (int j=0;j<classes.get(i).getmList().size();j++){
						List<Position> list = new ArrayList<>();
						try {
							JSONArray data = new JSONArray(classes.get(i).getmList().get(j).getStudents());
							for (int k=0;k<data.length();k++){
								JSONObject itemObject = data.getJSONObject(k);
								// A Position is reused as a holder for one student and fills only
								// the five student fields.
								Position student = new Position();
                student.setStudent_name(JsonUtil.optString(itemObject, "student_name"));
                student.setStudent_id(JsonUtil.optString(itemObject, "student_id"));
                student.setStatus(JsonUtil.optString(itemObject, "status"));
                student.setStu_job_id(JsonUtil.optString(itemObject, "stu_job_id"));
                student.setLeave_time(JsonUtil.optString(itemObject, "leave_time"));
								list.add(student);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						Collections.sort(list,(Position p1, Position p2) -> (compareStudentNames(p1,p2)));
						// Only the five fields copied above are written back, so any other keys in
						// a student object are dropped.
						JSONArray data = new JSONArray();
						for(int k=0;k<list.size();k++){
							JSONObject itemObject = new JSONObject();
							try {
                itemObject.put("student_name",list.get(k).getStudent_name());
                itemObject.put("student_id",list.get(k).getStudent_id());
                itemObject.put("status",list.get(k).getStatus());
                itemObject.put("stu_job_id",list.get(k).getStu_job_id());
                itemObject.put("leave_time",list.get(k).getLeave_time());
              } catch (Exception e) {
                e.printStackTrace();
              }
              data.put(itemObject);
            }
						classes.get(i).getmList().get(j).setStudents(data.toString());
          }
        }
        // Same toggle as the other columns: the arrow reflects the direction just used, and the
        // flag flips for the next click.
        if(studentOrder == 1){
          Drawable studentDrawable = getResources().getDrawable(R.drawable.up_arrow);
          studentDrawable.setBounds(0, 0, studentDrawable.getMinimumWidth(),studentDrawable.getMinimumHeight());
          studentButton.setCompoundDrawables(null, null, studentDrawable, null);
          studentOrder = 0;
        }else{
          Drawable studentDrawable = getResources().getDrawable(R.drawable.down_arrow);
          studentDrawable.setBounds(0, 0, studentDrawable.getMinimumWidth(),studentDrawable.getMinimumHeight());
          studentButton.setCompoundDrawables(null, null, studentDrawable, null);
          studentOrder = 1;
        }
        Drawable otherDrawable = getResources().getDrawable(R.drawable.middle_arrow);
        otherDrawable.setBounds(0, 0, otherDrawable.getMinimumWidth(),otherDrawable.getMinimumHeight());
        jobButton.setCompoundDrawables(null, null, otherDrawable, null);
        peoplesButton.setCompoundDrawables(null, null, otherDrawable, null);
        vacancyButton.setCompoundDrawables(null, null, otherDrawable, null);
        nameButton.setCompoundDrawables(null, null, otherDrawable, null);
        studentButton.setTextColor(getResources().getColor(R.color.colorMainItem));
        jobButton.setTextColor(getResources().getColor(R.color.lightgray));
        peoplesButton.setTextColor(getResources().getColor(R.color.lightgray));
        vacancyButton.setTextColor(getResources().getColor(R.color.lightgray));
        nameButton.setTextColor(getResources().getColor(R.color.lightgray));
        break;
      // Views without a case return early and skip the adapter refresh.
      default:
        return;
    }
    // Every sort case reaches this line. Sorting changes the shared data in place, so the adapter
    // must be told to redraw.
    adapter.notifyDataSetChanged();
  }

  /**
   * Reads nameOrder at sort time: 1 gives Z to A, anything else A to Z. String.compareTo orders by
   * character code, not by locale rules.
   */
  private int compareClassNames(JobClassification c1, JobClassification c2){
    if(nameOrder == 1){
      return c2.getName().compareTo(c1.getName());
    }else{
      return c1.getName().compareTo(c2.getName());
    }
  }

  /**
   * Same scheme as compareClassNames, applied to job names and driven by jobOrder.
   */
  private int compareJobNames(Position p1, Position p2){
    if(jobOrder == 1){
      return p2.getJob_name().compareTo(p1.getJob_name());
    }else{
      return p1.getJob_name().compareTo(p2.getJob_name());
    }
  }

  /**
   * Subtracting the parsed counts gives the order. Text that is not an integer throws
   * NumberFormatException out of the sort.
   */
  private int comparePeoples(Position p1, Position p2){
    if(peoplesOrder == 1){
      return Integer.parseInt(p2.getPeoples()) - Integer.parseInt(p1.getPeoples());
    }else{
      return Integer.parseInt(p1.getPeoples()) - Integer.parseInt(p2.getPeoples());
    }
  }

  // Only separates filled positions from empty ones; order within each group is kept
  private int compareVacancies(Position p1, Position p2){
    // Trace with vacancyOrder 1: p1 peoples "0" and p2 "2" return 1, so the empty p1 moves after
    // p2. With vacancyOrder 0 the same pair returns -1 and p1 goes first. A negative count matches
    // no branch and compares equal.
    if(vacancyOrder == 1){
      if(Integer.parseInt(p2.getPeoples()) > 0 && Integer.parseInt(p1.getPeoples()) > 0){
        return 0;
      }else if(Integer.parseInt(p2.getPeoples()) > 0 && Integer.parseInt(p1.getPeoples()) == 0){
        return 1;
      }else if(Integer.parseInt(p2.getPeoples()) == 0 && Integer.parseInt(p1.getPeoples()) > 0){
        return -1;
      }else{
        return 0;
      }
    }else{
      if(Integer.parseInt(p2.getPeoples()) > 0 && Integer.parseInt(p1.getPeoples()) > 0){
        return 0;
      }else if(Integer.parseInt(p2.getPeoples()) > 0 && Integer.parseInt(p1.getPeoples()) == 0){
        return -1;
      }else if(Integer.parseInt(p2.getPeoples()) == 0 && Integer.parseInt(p1.getPeoples()) > 0){
        return 1;
      }else {
        return 0;
      }
    }
  }

  /**
   * Orders student holders by student_name, with the direction from studentOrder. The student case
   * applies it separately inside each position's list.
   */
  private int compareStudentNames(Position s1,Position s2){
    if(studentOrder == 1){
      return s2.getStudent_name().compareTo(s1.getStudent_name());
    }else{
      return s1.getStudent_name().compareTo(s2.getStudent_name());
    }
  }
}
