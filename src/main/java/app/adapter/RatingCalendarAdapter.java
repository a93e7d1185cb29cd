/*
 * Builds an expandable list in which each group row names a Categories item and its single child
 * row holds a grade picker and a month calendar whose padding assumes weeks that start on Monday.
 * When a child row is bound with its first grade selected and no cells yet, or when an unselected
 * grade is tapped, the calendar is filled with the current month or kept at the month already
 * shown. The year and month buttons and horizontal swipes rebuild the cells through loadMonth.
 * Every fill ends in loadRatings, which fetches that month's rating tasks, tags the matching
 * cells, refreshes the grid, dismisses the loading dialog and sends message 2 to the handler.
 * Cells and the selected date live on each Categories item, but currentYear, currentMonth,
 * dateAdapter, loadingDialog and touchStartX are shared by all groups, so every tap handler calls
 * useGroupCalendar first. Months are stored zero-based, as Calendar.MONTH gives them, and are
 * shown or sent to the server plus one.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.List;

import app.dialog.LoadingDialog;
import app.http.ScalarApiClient;
import app.util.ApiRequests;
import util.DateUtils;
import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.Activity.StudentManage.ClassReview.ComparisonShowsAct;
import xzd.xiaozhida.com.Activity.StudentManage.ClassReview.ProjectSegmentListAct;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.MyGridView;
import xzd.xiaozhida.com.View.MyGridView;
import xzd.xiaozhida.com.bean.Categories;
import xzd.xiaozhida.com.bean.Date;
import xzd.xiaozhida.com.bean.Grade;

/**
 *  班级点评日历适配器
 */
public class RatingCalendarAdapter extends BaseExpandableListAdapter {

    /**
     * Used to inflate rows, build dialogs, show toasts and start the task and description
     * activities.
     */
    Context context;
    /**
     * One entry per group, shared with the caller rather than copied. Each item also holds its
     * grade list, calendar cells, chosen grade and selected year, zero-based month and day, which
     * the handlers below change in place.
     */
    List<Categories> categories;
    /**
     * Supplies the user id sent with the task-id lookup in openRatingTask.
     */
    MyApplication app;

    /**
     * Gets an empty message with what set to 2 after each rating load ends, whether it succeeds or
     * fails, and after each date tap.
     */
    Handler handler;//回调

    /**
     * Holds the dialog shown by the latest load. The rating callbacks dismiss whatever this field
     * holds when the reply arrives, so each load assigns and shows a new dialog before it reaches
     * loadRatings.
     */
    LoadingDialog loadingDialog;

    /**
     * Grid adapter that loadMonth and the rating callbacks notify after they change a date list.
     */
    private DateGridAdapter dateAdapter;
    /**
     * Calendar year being built or navigated, as a decimal string. It is empty until the first
     * calendar load.
     */
    private String currentYear;
    /**
     * Zero-based month as a string, "0" for January through "11" for December. It is empty until
     * the first calendar load.
     */
    private String currentMonth;
    /**
     * Today's day of month, set when a calendar is first filled and used to preselect that cell.
     * It is -1 until then.
     */
    private int todayDay;

    public RatingCalendarAdapter(Context context, List<Categories> categories, Handler handler) {
        this.context = context;
        this.categories = categories;
        this.handler = handler;
        // The application context must be a MyApplication, or this cast throws when the adapter is
        // created.
        this.app = (MyApplication) context.getApplicationContext();
        todayDay = -1;
        currentMonth = "";
        currentYear = "";
    }

    /**
     * 加载某个月的日历信息
     * @param categories    data
     * @param dateList      日期对象
     * @param item_id       项目id
     * @param grade_no      年级号
     */
    private void loadMonth(Categories categories,List<Date> dateList, String item_id, String grade_no){
        // Rebuilds dateList for currentYear and currentMonth. daysInMonth and firstWeekday take a
        // one-based month, so one is added to the stored zero-based month.
        int daysInMonth = daysInMonth(currentYear,(Integer.parseInt(currentMonth)+1)+"");//获取月份多少天
        //获取月份第一天是星期几
        int firstWeekday;
        // Weekdays are renumbered from Monday as 1 to Sunday as 7 by mapping the helper's Sunday
        // value of 0 to 7. Padding is then counted as if each week begins on Monday.
        if(firstWeekday(currentYear,(Integer.parseInt(currentMonth)+1)+"",1)==0){
            firstWeekday = 7;
        }else {
            firstWeekday = firstWeekday(currentYear, (Integer.parseInt(currentMonth) + 1) + "", 1);
        }

        int lastWeekday;
        // The last day's weekday, in the same Monday-based numbering, decides how many blank cells
        // close the final week.
        if(firstWeekday(currentYear,(Integer.parseInt(currentMonth)+1)+"",daysInMonth)==0){
            lastWeekday = 7;
        }else {
            lastWeekday = firstWeekday(currentYear,(Integer.parseInt(currentMonth)+1)+"",daysInMonth);
        }



        Date date;

        // The list is cleared and refilled rather than replaced, so the Categories item keeps the
        // same list object.
        dateList.clear();

        //补全日历格子
        for (int i=1;i<(firstWeekday+7)-(lastWeekday)+daysInMonth;i++){

            // The loop makes firstWeekday-1 leading blanks, then daysInMonth day cells, then
            // 7-lastWeekday trailing blanks. Example: a 30-day month that starts on Wednesday (3)
            // ends on Thursday (4). The bound is 3+7-4+30=36, so i runs from 1 to 35. Cells 3 to
            // 32 hold days 1 to 30, and cells 1-2 and 33-35 are blank, which makes five full
            // weeks.
            if (i>=firstWeekday&&i<=(firstWeekday+daysInMonth)-1){
                date = new Date();
                // The day number is i-firstWeekday+1, so i equal to firstWeekday gives day 1.
                date.setDay((i-(firstWeekday)+1)+"");
                date.setYear(currentYear);
                date.setMonth(currentMonth);
                date.setTag(false);

                // The stored selection is marked only when it falls in the rebuilt month.
                // Otherwise no cell's select flag is set here, and each keeps whatever a new Date
                // starts with.
                if (currentYear.equals(categories.getSelectYear()) && currentMonth.equals(categories.getSelectMonths())){

                    if (categories.getSelectDay().equals((i-(firstWeekday)+1)+"")){
                        date.setSelect(true);
                    }else {
                        date.setSelect(false);
                    }

                }

            }else {
                // Blank padding cells still carry the year and month, which useGroupCalendar
                // relies on when it reads cell 0. Their empty day makes taps and rating matching
                // skip them.
                date = new Date();
                date.setYear(currentYear);
                date.setMonth(currentMonth);
                date.setDay("");
                date.setTag(false);
            }

            dateList.add(date);

        }

        //更新日历
        dateAdapter.notifyDataSetChanged();

        //加载点评任务
        String beginDate = currentYear+"-"+(Integer.parseInt(currentMonth)+1)+"-"+1;
        // The range uses a one-based month and unpadded numbers. For currentMonth "2" in a 31-day
        // month, it runs from year-3-1 to year-3-31.
        String endDate = currentYear+"-"+(Integer.parseInt(currentMonth)+1)+"-"+daysInMonth;

        // loadRatings clears the tags, refreshes this grid and dismisses the dialog that the
        // calling navigation method showed.
        loadRatings(item_id,grade_no,beginDate,endDate,dateList);


    }

    /**
     * 获取月份多少天
     * @param year  年
     * @param month 月
     */
    private static int daysInMonth(String year, String month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, Integer.parseInt(year));
        // The month argument is one-based, so one is subtracted to get Calendar's zero-based
        // MONTH.
        calendar.set(Calendar.MONTH, Integer.parseInt(month) - 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Rolling DAY_OF_MONTH back from day 1 wraps within the same month to its last day without
        // changing the month. For example, month "2" in a leap year gives 29.
        calendar.roll(Calendar.DAY_OF_MONTH, -1); // 当月的最后一天
        return calendar.get(Calendar.DAY_OF_MONTH);

    }

    /**
     * 获取某月某天是星期几（0为星期日）
     */
    private static int firstWeekday(String year, String month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, Integer.parseInt(year));
        calendar.set(Calendar.MONTH, Integer.parseInt(month) - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        // DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7, so this returns 0 for Sunday through
        // 6 for Saturday. Callers turn 0 into 7.
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;

    }

    //获取要打开的点评任务Id
    private void openRatingTask(Categories categories){
        // Asks the server for the task id of the chosen grade on the selected date. getGrade() and
        // the selected year, month and day must already be set, because the month is parsed as a
        // number before anything is sent.
        JSONObject body = ApiRequests.buildCmdRequest("get_class_rating_task_id");
        // eva_date adds one to the month, which gives the same one-based form that loadRatings
        // sends.
        JSONObject condition = ApiRequests.buildJsonPairs(
                "item_id", categories.getItem_id(),
                "grade_no", categories.getGrade().getGrade_no(),
                "eva_date", categories.getSelectYear()+"-"+(Integer.parseInt(categories.getSelectMonths())+1)+"-"+categories.getSelectDay(),
                "user_id", app.getUserOrRedirect().getUserId());
        String rawBody = ApiRequests.buildSignedBody(ApiRequests.addCondition(body,condition));
        // The request JSON and the signed body come from the same command and condition. The
        // current date-time travels with them.
        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(body,condition).toString(),ApiRequests.currentDateTime(),rawBody);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // A non-200 HTTP status shows its message and code instead of parsing the
                    // body.
                    if (response.raw().code() == 200){
                        JSONObject json = new JSONObject(response.body());
                        // A code of "0" opens ProjectSegmentListAct with the Categories item and
                        // the returned task_id. Any other code shows the server's msg.
                        if (JsonUtil.optString(json,"code").equals("0") ){
                            //跳转界面
                            Intent intent = new Intent(context, ProjectSegmentListAct.class);
                            intent.putExtra("categories",categories);
                            intent.putExtra("task_id",JsonUtil.optString(json,"task_id"));
                            context.startActivity(intent);
                        }else {
                            Toast.makeText(context, JsonUtil.optString(json,"msg") , Toast.LENGTH_LONG).show();
                        }
                    }else {
                        Toast.makeText(context, response.raw().message()+":"+response.raw().code() , Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    // A body that is not JSON ends up here and only shows a toast.
                    e.printStackTrace();
                    Toast.makeText(context, e.getMessage() , Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network failure only shows a toast. No loading dialog is opened for this
                // request.
                t.printStackTrace();
                Toast.makeText(context, t.getMessage() , Toast.LENGTH_LONG).show();
            }
        });

    }


    /**
     * 获取某段时间的班级点评任务
     * @param item_id   项目id
     * @param grade_no  年级号
     * @param beginDate 开始时间
     * @param endDate   结束时间
     * @param dateList  日历对象
     */
    private void loadRatings(String item_id, String grade_no, String beginDate, String endDate, List<Date> dateList){

        // Every tag is reset first, so a cell is tagged only if this reply matches it. If the load
        // fails, all tags stay cleared.
        for (int i=0;i<dateList.size();i++){
            dateList.get(i).setTag(false);
        }

        // Asks for the rating tasks of one item and grade between beginDate and endDate.
        JSONObject body = ApiRequests.buildCmdRequest("get_class_rating_task_list");
        JSONObject condition = ApiRequests.buildJsonPairs(
                "item_id", item_id,
                "grade_no", grade_no,
                "begin_date", beginDate,
                "end_date", endDate);
        String rawBody = ApiRequests.buildSignedBody(ApiRequests.addCondition(body,condition));
        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(body,condition).toString(),ApiRequests.currentDateTime(),rawBody);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                try {

                    if (response.raw().code() != 200){
                        throw new Exception(response.raw().message()+":"+response.raw().code());
                    }

                    JSONObject json = new JSONObject(response.body());

                    if (JsonUtil.optString(json,"code").equals("0") ){

                        JSONArray results = JsonUtil.optJSONArray(json,"results");

                        // Each result's eva_data is compared with every non-blank cell, and each
                        // cell is written as year-(month+1)-day to match the server's one-based
                        // form.
                        for (int i=0;i<results.length();i++){
                            String eva_data = JsonUtil.optString(results.getJSONObject(i),"eva_data");

                            //刷新日历
                            for (int j=0;j<dateList.size();j++){

                                if (!TextUtils.isEmpty(dateList.get(j).getDay())){

                                    int compare = DateUtils.compareDays(eva_data,dateList.get(j).getYear()+"-"+(Integer.parseInt(dateList.get(j).getMonth())+1)+"-"+dateList.get(j).getDay());

                                    // Only a compareDays result of 2 tags the cell. Any other
                                    // result leaves the tag cleared.
                                    if (compare == 2){
                                        dateList.get(j).setTag(true);
                                    }

                                }


                            }
                        }

                    }else {
                        // With a nonzero code the tags stay cleared, but the grid is still
                        // refreshed and the dialog dismissed below.
                        Toast.makeText(context, JsonUtil.optString(json,"msg") , Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    // A parse error, a missing results array or a non-200 status all show a message.
                    // The calendar is refreshed and the dialog dismissed either way, so the
                    // loading dialog never stays open.
                    e.printStackTrace();
                    Toast.makeText(context, e.getMessage() , Toast.LENGTH_LONG).show();
                }

                //更新日历
                dateAdapter.notifyDataSetChanged();

                //关闭弹窗
                loadingDialog.dismiss();

                // Sent last on every response, after the grid refresh and the dialog dismissal,
                // whatever the status was.
                handler.sendEmptyMessage(2);

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network failure leaves every tag cleared but ends the same way onResponse
                // does: refresh, dismiss, then message 2.
                t.printStackTrace();
                //更新日历
                dateAdapter.notifyDataSetChanged();

                //关闭弹窗
                loadingDialog.dismiss();

                handler.sendEmptyMessage(2);
            }
        });

    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the whole grade list whatever childPosition is, because each group has at most
        // one child row.
        return categories.get(groupPosition).getGradeList();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n", "InflateParams"})
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean b, View view, ViewGroup viewGroup) {

        // A holder is made once for each inflated row and read back from its tag when the list
        // recycles that row, possibly for another group.
        ChildViewHolder holder;

        if (view == null){
            holder = new ChildViewHolder();

            view = LayoutInflater.from(context).inflate(R.layout.view_rating_calendar,null);

            holder.gridView = view.findViewById(R.id.my_grid_view);//年级
            holder.container = view.findViewById(R.id.container);//总容器
            holder.selectedText = view.findViewById(R.id.selected_text);//选中时间
            holder.monthTitle = view.findViewById(R.id.month_title);//月份
            holder.dateGrid = view.findViewById(R.id.date_grid);//日历
            holder.prevYearButton = view.findViewById(R.id.btn_prev_year);//前一年
            holder.prevMonthButton = view.findViewById(R.id.btn_prev_month);//前一月
            holder.nextMonthButton = view.findViewById(R.id.btn_next_month);//后一月
            holder.nextYearButton = view.findViewById(R.id.btn_next_year);//后一年
            holder.descButton = view.findViewById(R.id.desc_button);//打开点评任务


            view.setTag(holder);
        }else {
            holder = (ChildViewHolder) view.getTag();
        }

        //判断是否已有日历数据
        if (categories.get(groupPosition).getDateList().size()>0){
            holder.container.setVisibility(View.VISIBLE);
            // The row may last have shown another item's calendar: this item's month and selected day.
            holder.monthTitle.setText(categories.get(groupPosition).getDateList().get(0).getYear()+"年"+(Integer.parseInt(categories.get(groupPosition).getDateList().get(0).getMonth())+1)+"月");
            holder.selectedText.setText("当前选中 "+categories.get(groupPosition).getSelectYear()+"年"+(Integer.parseInt(categories.get(groupPosition).getSelectMonths())+1)+"月"+categories.get(groupPosition).getSelectDay()+"日"+ DateUtils.getChineseWeekday(categories.get(groupPosition).getSelectYear()+"-"+(Integer.parseInt(categories.get(groupPosition).getSelectMonths())+1)+"-"+ categories.get(groupPosition).getSelectDay()+" 00:00:00"));
        }else {
            // An empty date list hides the panel. The hidden panel also serves as the test below
            // for a calendar that has not been loaded yet.
            holder.container.setVisibility(View.GONE);
        }

        // A new grade adapter and a new listener are created on every bind, so a recycled row
        // shows and changes this group's grades.
        GradeTagAdapter gridAdapter = new GradeTagAdapter(context,categories.get(groupPosition).getGradeList());
        holder.gridView.setAdapter(gridAdapter);//设置年级点击
        holder.gridView.setOnItemClickListener((parent, view1, position, id) -> onGradeClick(groupPosition,gridAdapter,holder,parent,view1,position,id));
        // dateAdapter is reassigned on every bind and on each tap in a calendar (useGroupCalendar).
        // Later notifications and network callbacks refresh the calendar bound or tapped most recently.
        dateAdapter = new DateGridAdapter(context,categories.get(groupPosition).getDateList());
        holder.dateGrid.setAdapter(dateAdapter);
        // The listener captures this bind's groupPosition and holder, so a tap changes the group
        // that this row shows now.
        holder.dateGrid.setOnItemClickListener((parent, view1, position, id) -> onDateClick(groupPosition,holder,parent,view1,position,id));

        //第一个年级已选中且未加载日历时加载当前月份
        if (categories.get(groupPosition).getGradeList().size()>0 && categories.get(groupPosition).getGradeList().get(0).isSelect() && holder.container.getVisibility()==View.GONE){
            //加载中弹窗
            loadingDialog = new LoadingDialog(context,"加载中");
            // This load runs only for a group with no cells whose first grade is already marked
            // selected. A group whose selection starts on another grade shows no calendar until a
            // grade is tapped.
            loadingDialog.show();

            //获取grade点击选项并刷新
            categories.get(groupPosition).setGrade(categories.get(groupPosition).getGradeList().get(0));

            //加载时间
            Calendar calendar = Calendar.getInstance();
            // The first grade is stored as the chosen one because the month buttons, swipes and
            // openRatingTask all read getGrade(). The calendar then starts from today's year,
            // zero-based month and day.
            currentYear = calendar.get(Calendar.YEAR)+"";
            currentMonth = calendar.get(Calendar.MONTH)+"";
            todayDay = calendar.get(Calendar.DAY_OF_MONTH);

            int daysInMonth;
            if (categories.get(groupPosition).getDateList().size()!=0){

                //设置当前年月
                for (int i=0;i<categories.get(groupPosition).getDateList().size();i++){

                    if (!TextUtils.isEmpty(categories.get(groupPosition).getDateList().get(i).getDay())){
                        currentYear = categories.get(groupPosition).getDateList().get(i).getYear();
                        currentMonth = categories.get(groupPosition).getDateList().get(i).getMonth();
                        break;
                    }

                }

                daysInMonth = daysInMonth(currentYear,(Integer.parseInt(currentMonth)+1)+"");
            }else {
                // Fills the empty list with the current month in the same way as loadMonth. It
                // also selects today's cell and makes that date the group's selected date.
                daysInMonth = daysInMonth(currentYear,(Integer.parseInt(currentMonth)+1)+"");//获取月份多少天
                //获取月份第一天是星期几
                int firstWeekday;
                if (firstWeekday(currentYear,(Integer.parseInt(currentMonth)+1)+"",1)==0){
                    firstWeekday = 7;
                }else {
                    firstWeekday = firstWeekday(currentYear, (Integer.parseInt(currentMonth) + 1) + "", 1);
                }

                int lastWeekday;
                if(firstWeekday(currentYear,(Integer.parseInt(currentMonth)+1)+"",daysInMonth)==0){
                    lastWeekday = 7;
                }else {
                    lastWeekday = firstWeekday(currentYear,(Integer.parseInt(currentMonth)+1)+"",daysInMonth);
                }


                Date date;

                //补全日历格子
                for (int i=1;i<(firstWeekday+7)-(lastWeekday)+daysInMonth;i++){

                    if (i>=firstWeekday&&i<=(firstWeekday+daysInMonth)-1){
                        date = new Date();
                        date.setDay((i-(firstWeekday)+1)+"");
                        date.setYear(currentYear);
                        date.setMonth(currentMonth);
                        date.setTag(false);
                        // todayDay marks a cell only here and in onGradeClick, when a group's
                        // calendar is first filled.
                        if (todayDay == (i-(firstWeekday)+1)){
                            date.setSelect(true);

                            categories.get(groupPosition).setSelectYear(currentYear);
                            categories.get(groupPosition).setSelectMonths(currentMonth);
                            categories.get(groupPosition).setSelectDay(todayDay+"");

                        }else {
                            date.setSelect(false);
                        }

                    }else {
                        date = new Date();
                        date.setYear(currentYear);
                        date.setMonth(currentMonth);
                        date.setTag(false);
                        date.setDay("");
                    }

                    categories.get(groupPosition).getDateList().add(date);

                }


                holder.monthTitle.setText(currentYear+"年"+(Integer.parseInt(currentMonth)+1)+"月");
                holder.selectedText.setText("当前选中 "+currentYear+"年"+(Integer.parseInt(currentMonth)+1)+"月"+todayDay+"日"+ DateUtils.getChineseWeekday(currentYear+"-"+(Integer.parseInt(currentMonth)+1)+"-"+ todayDay +" 00:00:00"));

                //更新日历
                dateAdapter.notifyDataSetChanged();
            }


            //加载点评任务
            String beginDate = currentYear+"-"+(Integer.parseInt(currentMonth)+1)+"-"+"01";
            String endDate = currentYear+"-"+(Integer.parseInt(currentMonth)+1)+"-"+daysInMonth;
            // Ratings load for the first grade's grade_no over the whole shown month, from day 01
            // to the last day.
            loadRatings(categories.get(groupPosition).getItem_id(),categories.get(groupPosition).getGradeList().get(0).getGrade_no(),beginDate,endDate,categories.get(groupPosition).getDateList());

        }

        //设置上一年点击
        holder.prevYearButton.setOnClickListener(v -> prevYear(holder,groupPosition,v));

        //设置上一月点击
        holder.prevMonthButton.setOnClickListener(view1 -> prevMonth(holder,groupPosition,view1));

        //设置下一月点击
        holder.nextMonthButton.setOnClickListener(view12 -> nextMonth(holder,groupPosition,view12));

        //设置下一年点击
        holder.nextYearButton.setOnClickListener(view13 -> nextYear(holder,groupPosition,view13));

        //日历滑动事件
        holder.dateGrid.setOnTouchListener((view14, motionEvent) -> onCalendarSwipe(holder,groupPosition,view14,motionEvent));

        //打开点评任务点击
        holder.descButton.setOnClickListener(v -> onRatingClick(groupPosition,v));

        // The button, swipe and description listeners set above are also rebound on every bind, so
        // they act on the group that the recycled row now shows.
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // A group gets its one child row, the calendar panel, only if it has grades. With none it
        // has no children.
        if (categories.get(groupPosition).getGradeList().size()>0){
            return 1;
        }

        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return categories.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return categories.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(int groupPosition, boolean b, View view, ViewGroup viewGroup) {
        // The group row shows the item name, a button that opens the description, and an arrow
        // that follows the expanded flag b.
        GroupViewHolder holder;
        if (view == null){
            holder = new GroupViewHolder();

            view = LayoutInflater.from(context).inflate(R.layout.view_rating_calendar_group,null);

            holder.nameText = view.findViewById(R.id.name_text);
            holder.detailButton = view.findViewById(R.id.detailed_button);//详细信息
            holder.arrowIcon = view.findViewById(R.id.zhankai);
            view.setTag(holder);

        }else {
            holder = (GroupViewHolder) view.getTag();
        }

        holder.nameText.setText(categories.get(groupPosition).getName());

        //打开描述点击
        holder.detailButton.setOnClickListener(v -> openDescription(groupPosition,v));

        holder.arrowIcon.setImageResource(b?R.mipmap.zhankai:R.mipmap.not_expand);//折叠图标切换

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    //年级选择
    private void onGradeClick(int groupPosition,GradeTagAdapter gridAdapter, ChildViewHolder holder, AdapterView<?> parent, View view, int position, long id) {
        // useGroupCalendar comes first, so the month and the adapter notified below belong to the
        // tapped group.
        useGroupCalendar(holder,groupPosition);
        boolean isSelect = categories.get(groupPosition).getGradeList().get(position).isSelect();
        // Tapping the grade that is already selected does nothing and reloads nothing.
        if (!isSelect){
            //显示加载中弹窗
            loadingDialog = new LoadingDialog(context,"加载中");
            loadingDialog.show();

            // After this loop only the tapped grade is selected, and it becomes the group's chosen
            // grade.
            for (int i=0;i<categories.get(groupPosition).getGradeList().size();i++){
                Grade grade = categories.get(groupPosition).getGradeList().get(i);

                if (position == i){
                    grade.setSelect(true);

                    //获取grade点击选项并刷新
                    categories.get(groupPosition).setGrade(categories.get(groupPosition).getGradeList().get(i));

                }else {
                    grade.setSelect(false);
                }

            }

            gridAdapter.notifyDataSetChanged();//刷新选择状态

            // Today is only the default. If the group already has cells, their year and month
            // replace it below, so changing the grade keeps the shown month and its selection.
            Calendar calendar = Calendar.getInstance();
            currentYear = calendar.get(Calendar.YEAR)+"";
            currentMonth = calendar.get(Calendar.MONTH)+"";
            todayDay = calendar.get(Calendar.DAY_OF_MONTH);


            int daysInMonth;

            if (categories.get(groupPosition).getDateList().size()!=0){

                //设置当前年月
                for (int i=0;i<categories.get(groupPosition).getDateList().size();i++){

                    // Every cell carries the shown month, and the first non-blank one found
                    // supplies it.
                    if (!TextUtils.isEmpty(categories.get(groupPosition).getDateList().get(i).getDay())){
                        currentYear = categories.get(groupPosition).getDateList().get(i).getYear();
                        currentMonth = categories.get(groupPosition).getDateList().get(i).getMonth();
                        break;
                    }

                }

                daysInMonth = daysInMonth(currentYear,(Integer.parseInt(currentMonth)+1)+"");
            }else {
                // Only a group with no cells yet builds the current month here, with today
                // selected, as getChildView does.
                daysInMonth = daysInMonth(currentYear,(Integer.parseInt(currentMonth)+1)+"");//获取月份多少天
                //获取月份第一天是星期几
                int firstWeekday;
                if (firstWeekday(currentYear,(Integer.parseInt(currentMonth)+1)+"",1)==0){
                    firstWeekday = 7;
                }else {
                    firstWeekday = firstWeekday(currentYear, (Integer.parseInt(currentMonth) + 1) + "", 1);
                }

                int lastWeekday;
                if(firstWeekday(currentYear,(Integer.parseInt(currentMonth)+1)+"",daysInMonth)==0){
                    lastWeekday = 7;
                }else {
                    lastWeekday = firstWeekday(currentYear,(Integer.parseInt(currentMonth)+1)+"",daysInMonth);
                }



                Date date;

                //补全日历格子
                for (int i=1;i<(firstWeekday+7)-(lastWeekday)+daysInMonth;i++){

                    if (i>=firstWeekday&&i<=(firstWeekday+daysInMonth)-1){
                        date = new Date();
                        date.setDay((i-(firstWeekday)+1)+"");
                        date.setYear(currentYear);
                        date.setMonth(currentMonth);
                        date.setTag(false);
                        if (todayDay == (i-(firstWeekday)+1)){
                            date.setSelect(true);

                            categories.get(groupPosition).setSelectYear(currentYear);
                            categories.get(groupPosition).setSelectMonths(currentMonth);
                            categories.get(groupPosition).setSelectDay(todayDay+"");
                        }else {
                            date.setSelect(false);
                        }

                    }else {
                        date = new Date();
                        date.setYear(currentYear);
                        date.setMonth(currentMonth);
                        date.setTag(false);
                        date.setDay("");
                    }

                    categories.get(groupPosition).getDateList().add(date);

                }


                holder.monthTitle.setText(currentYear+"年"+(Integer.parseInt(currentMonth)+1)+"月");
                holder.selectedText.setText("当前选中 "+currentYear+"年"+(Integer.parseInt(currentMonth)+1)+"月"+todayDay+"日"+ DateUtils.getChineseWeekday(currentYear+"-"+(Integer.parseInt(currentMonth)+1)+"-"+ todayDay +" 00:00:00"));

                //更新日历
                dateAdapter.notifyDataSetChanged();
            }


            //加载点评任务
            String beginDate = currentYear+"-"+(Integer.parseInt(currentMonth)+1)+"-"+1;
            String endDate = currentYear+"-"+(Integer.parseInt(currentMonth)+1)+"-"+daysInMonth;
            // Ratings reload for the tapped grade over the shown month. The existing cells are
            // kept and only their tags change.
            loadRatings(categories.get(groupPosition).getItem_id(),categories.get(groupPosition).getGradeList().get(position).getGrade_no(),beginDate,endDate,categories.get(groupPosition).getDateList());

        }
    }

    //点击日期
    private void onDateClick(int groupPosition,ChildViewHolder holder, AdapterView<?> parent, View view, int position, long id) {
        // Called first so that currentYear, currentMonth and dateAdapter belong to the tapped
        // group when the text and grid update.
        useGroupCalendar(holder,groupPosition);

        // Single selection: the tapped cell is selected and every other cell is cleared. A blank
        // padding cell is ignored.
        if (TextUtils.isEmpty(categories.get(groupPosition).getDateList().get(position).getDay())){
            return;
        }
        for (int i=0;i<categories.get(groupPosition).getDateList().size();i++){
            Date date = categories.get(groupPosition).getDateList().get(i);

            if (position == i){
                date.setSelect(true);

                // The tapped cell's year, month and day become the group's selected date.
                // openRatingTask and later rebuilds of this month read that date.
                categories.get(groupPosition).setSelectYear(categories.get(groupPosition).getDateList().get(i).getYear());
                categories.get(groupPosition).setSelectMonths(categories.get(groupPosition).getDateList().get(i).getMonth());
                categories.get(groupPosition).setSelectDay(categories.get(groupPosition).getDateList().get(i).getDay());

            }else {
                date.setSelect(false);
            }

        }

        //刷新
        dateAdapter.notifyDataSetChanged();

        // Sent after the grid refresh, the same message that ends each rating load.
        handler.sendEmptyMessage(2);

        // The text uses the currentYear and currentMonth that useGroupCalendar took from this
        // group's cells. A month of "2" shows as 3月, followed by the weekday of the tapped day.
        holder.selectedText.setText(" 当前选中 "+currentYear+"年"+(Integer.parseInt(currentMonth)+1)+"月"+categories.get(groupPosition).getDateList().get(position).getDay()+"日"+ DateUtils.getChineseWeekday(currentYear+"-"+(Integer.parseInt(currentMonth)+1)+"-"+ categories.get(groupPosition).getDateList().get(position).getDay()+" 00:00:00"));

    }


    /**
     * Takes the tapped group's calendar and shown month into dateAdapter, currentYear and
     * currentMonth, which otherwise hold those of the group bound or tapped last. Every cell, a
     * blank one too, carries the shown year and month.
     */
    private void useGroupCalendar(ChildViewHolder holder,int groupPosition) {
        // The adapter is read back from the row's grid, where the row's last bind put it.
        dateAdapter = (DateGridAdapter) holder.dateGrid.getAdapter();
        // An empty list leaves currentYear and currentMonth as they were.
        if (categories.get(groupPosition).getDateList().size()>0){
            currentYear = categories.get(groupPosition).getDateList().get(0).getYear();
            currentMonth = categories.get(groupPosition).getDateList().get(0).getMonth();
        }
    }

    //上一年
    private void prevYear(ChildViewHolder holder,int groupPosition,View v) {
        // loadMonth below reads getGrade(). Both paths in this adapter that fill a date list call
        // setGrade before doing so.
        useGroupCalendar(holder,groupPosition);
        //加载中弹窗
        loadingDialog = new LoadingDialog(context,"加载中");
        // Shown before loadMonth because the loadRatings callback is what dismisses it.
        loadingDialog.show();

        // Only the year changes and the zero-based month stays. Month "1" still shows as 2月, one
        // year earlier.
        currentYear = (Integer.parseInt(currentYear)-1)+"";
        holder.monthTitle.setText(currentYear+"年"+(Integer.parseInt(currentMonth)+1)+"月");

        //加载当前月份日历
        loadMonth(categories.get(groupPosition),categories.get(groupPosition).getDateList(),categories.get(groupPosition).getItem_id(),categories.get(groupPosition).getGrade().getGrade_no());

    }

    //上一月
    private void prevMonth(ChildViewHolder holder,int groupPosition,View view) {
        useGroupCalendar(holder,groupPosition);
        //加载中弹窗
        loadingDialog = new LoadingDialog(context,"加载中");
        loadingDialog.show();

        // January ("0") wraps to December ("11") of the previous year. Any other month steps back
        // by one.
        if (currentMonth.equals("0")){
            currentYear = (Integer.parseInt(currentYear)-1)+"";
            currentMonth = "11";

            holder.monthTitle.setText(currentYear+"年"+(Integer.parseInt(currentMonth)+1)+"月");
        }else {
            currentMonth = (Integer.parseInt(currentMonth)-1)+"";

            holder.monthTitle.setText(currentYear+"年"+(Integer.parseInt(currentMonth)+1)+"月");
        }

        //加载当前月份日历
        loadMonth(categories.get(groupPosition),categories.get(groupPosition).getDateList(),categories.get(groupPosition).getItem_id(),categories.get(groupPosition).getGrade().getGrade_no());

    }

    //下一月
    private void nextMonth(ChildViewHolder holder,int groupPosition,View view) {
        useGroupCalendar(holder,groupPosition);
        //加载中弹窗
        loadingDialog = new LoadingDialog(context,"加载中");
        loadingDialog.show();

        // December ("11") wraps to January ("0") of the next year. Any other month steps forward
        // by one.
        if (currentMonth.equals("11")){
            currentYear = (Integer.parseInt(currentYear)+1)+"";
            currentMonth = "0";
            holder.monthTitle.setText(currentYear+"年"+(Integer.parseInt(currentMonth)+1)+"月");
        }else {
            currentMonth = (Integer.parseInt(currentMonth)+1)+"";
            holder.monthTitle.setText(currentYear+"年"+(Integer.parseInt(currentMonth)+1)+"月");
        }

        //加载当前月份日历
        loadMonth(categories.get(groupPosition),categories.get(groupPosition).getDateList(),categories.get(groupPosition).getItem_id(),categories.get(groupPosition).getGrade().getGrade_no());

    }

    //下一年
    private void nextYear(ChildViewHolder holder,int groupPosition,View view) {
        useGroupCalendar(holder,groupPosition);
        //加载中弹窗
        loadingDialog = new LoadingDialog(context,"加载中");
        loadingDialog.show();

        // Only the year moves forward. The month and the group's stored selection stay, so the
        // selection is marked again only if it falls in the new month.
        currentYear = (Integer.parseInt(currentYear)+1)+"";
        holder.monthTitle.setText(currentYear+"年"+(Integer.parseInt(currentMonth)+1)+"月");

        //加载当前月份日历
        loadMonth(categories.get(groupPosition),categories.get(groupPosition).getDateList(),categories.get(groupPosition).getItem_id(),categories.get(groupPosition).getGrade().getGrade_no());

    }

    //日历左右滑动切换月份
    private boolean onCalendarSwipe(ChildViewHolder holder,int groupPosition,View view, MotionEvent motionEvent) {
        // Runs for every touch event on the grid. Only ACTION_DOWN and ACTION_UP are acted on, and
        // other actions fall through.
        useGroupCalendar(holder,groupPosition);
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The start X goes into the shared touchStartX field and is read at the next
                // ACTION_UP.
                touchStartX = motionEvent.getX();
                break;
            case MotionEvent.ACTION_UP:
                // Moving right by more than 200 pixels goes to the previous month; for example,
                // down at x=100 and up at x=350 gives +250. Moving left by more than 200 goes to
                // the next month. A move of 200 or less changes nothing.
                if ((motionEvent.getX() - touchStartX) > 0 && (Math.abs(motionEvent.getX() - touchStartX) > 200)) {
                    //显示加载中弹窗
                    loadingDialog = new LoadingDialog(context,"加载中");
                    loadingDialog.show();

                    //是否为1月
                    if (currentMonth.equals("0")){
                        // Same wrap as prevMonth: January goes to December of the year before.
                        currentYear = (Integer.parseInt(currentYear)-1)+"";
                        currentMonth = "11";

                        holder.monthTitle.setText(currentYear+"年"+(Integer.parseInt(currentMonth)+1)+"月");
                    }else {
                        currentMonth = (Integer.parseInt(currentMonth)-1)+"";

                        holder.monthTitle.setText(currentYear+"年"+(Integer.parseInt(currentMonth)+1)+"月");
                    }

                    //加载当前月份日历
                    loadMonth(categories.get(groupPosition),categories.get(groupPosition).getDateList(),categories.get(groupPosition).getItem_id(),categories.get(groupPosition).getGrade().getGrade_no());


                } else if ((motionEvent.getX() - touchStartX) < 0 && (Math.abs(motionEvent.getX() - touchStartX) > 200)) {
                    //显示加载中弹窗
                    loadingDialog = new LoadingDialog(context,"加载中");
                    loadingDialog.show();

                    if (currentMonth.equals("11")){
                        // Same wrap as nextMonth: December goes to January of the year after.
                        currentYear = (Integer.parseInt(currentYear)+1)+"";
                        currentMonth = "0";
                        holder.monthTitle.setText(currentYear+"年"+(Integer.parseInt(currentMonth)+1)+"月");
                    }else {
                        currentMonth = (Integer.parseInt(currentMonth)+1)+"";
                        holder.monthTitle.setText(currentYear+"年"+(Integer.parseInt(currentMonth)+1)+"月");
                    }

                    //加载当前月份日历
                    loadMonth(categories.get(groupPosition),categories.get(groupPosition).getDateList(),categories.get(groupPosition).getItem_id(),categories.get(groupPosition).getGrade().getGrade_no());

                }
                break;
        }
        // Returning false leaves the event unconsumed, so the grid still handles its own item
        // taps.
        return false;
    }

    //详情描述
    private void openDescription(int groupPosition,View v) {
        // Passes the item's desc to ComparisonShowsAct as the extra text_str.
        Intent intent = new Intent(context, ComparisonShowsAct.class);
        intent.putExtra("text_str",categories.get(groupPosition).getDesc());
        context.startActivity(intent);
    }

    //打开点评任务
    private void onRatingClick(int groupPosition, View view) {
        // Looks up and opens the task for this group's chosen grade and selected date.
        openRatingTask(categories.get(groupPosition));
    }

    //年月选择
    class ChildViewHolder{
        /**
         * Views of one child row, looked up once when the row is inflated and kept as its tag.
         */
        MyGridView gridView;//年级
        LinearLayout container;//总容器
        TextView selectedText;//选中时间
        TextView monthTitle;//月份
        MyGridView dateGrid;//日历
        ImageView prevYearButton;//前一年
        ImageView prevMonthButton;//前一月
        ImageView nextMonthButton;//后一月
        ImageView nextYearButton;//后一年
        TextView descButton;//打开点评任务
    }

    //详情
    class GroupViewHolder{
        /**
         * Views of one group row, kept as its tag in the same way.
         */
        TextView nameText;
        ImageView detailButton;//详细信息
        ImageView arrowIcon;//折叠图标
    }

    /**
     * X of the latest ACTION_DOWN on any calendar grid, shared by all groups.
     */
    private float touchStartX;

}
