/*
 * Builds a twelve-month calendar for one year, one cell per month, where each cell holds a
 * Monday-first grid of day cells. For each month, getView pads the start and end with blank Date
 * entries and fills the days with matching entries from dates or with fresh ones. It hands that
 * list to a CalendarDayAdapter. Tapping a real day marks it selected and opens SelectTimeAct with
 * the whole month list, the tapped index, the tag and the floor info.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import xzd.xiaozhida.com.Activity.SchoolManage.Venue.SelectTimeAct;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.MyGridView;
import xzd.xiaozhida.com.bean.Date;
import xzd.xiaozhida.com.bean.FloorInfo;

public class CalendarAdapter extends BaseAdapter {
	Context context;
	private int year;
	private String tag;
	private FloorInfo floorInfo;
	List<Date> dates;
	
	public CalendarAdapter(int year, String tag, Context context, FloorInfo floorInfo, List<Date> dates) {
		super();
		this.year = year;
		this.tag = tag;
		this.context = context;
		this.floorInfo = floorInfo;
		this.dates = dates;
	}

	@Override
	public int getCount() {
		// Always twelve, so position 0 to 11 is the month index and position + 1 is the calendar
		// month.
		return 12;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "SetTextI18n", "InflateParams" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MonthHolder monthHolder;
		if (convertView == null) {
			monthHolder = new MonthHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.calendar_gridview, null);
			monthHolder.titleText = (TextView) convertView.findViewById(R.id.month_text);
			monthHolder.gridView = (MyGridView) convertView.findViewById(R.id.item_gridview);
			convertView.setTag(monthHolder);
		} else {
			monthHolder = (MonthHolder) convertView.getTag();
		}
		monthHolder.titleText.setText((position+1)+"月");

		// 获得当前月份的天数
		int dayNumber = daysInMonth(year,position + 1);
		// 当前一号是属于周几
		int weekNumber1 = firstWeekday(year,position + 1,1);
		// Sunday comes back as 0 and is moved to 7, giving Monday 1 through Sunday 7; the else
		// branch recomputes the same value.
		if(weekNumber1==0){
			weekNumber1 = 7;
		}else{
			weekNumber1 = firstWeekday(year,position + 1,1);
		}
		// 最后一天属于周几
		int weekNumber2 = firstWeekday(year,position + 1,dayNumber);
		if(weekNumber2==0){
			weekNumber2 = 7;
		}else{
			weekNumber2 = firstWeekday(year,position + 1,dayNumber);
		}
		// 需要补全前面的数目
		int before = weekNumber1;
		// 需要补全后面的数目
		int after = 7 - weekNumber2;
		// 全数目数组value=""(补齐)
		List<Date> daysList = new ArrayList<>();
		// 填充
		for (int i = 1; i < before + after + dayNumber; i++) {
			Date m;
			// 判断i此时的取值范围
			if (i < before || i > (before + dayNumber - 1)) {
				m = new Date();
				m.setDay("");
				daysList.add(m);
			} else {
				//判断有无数据（取最后一条匹配的数据）
				boolean hasDate = false;
				int temp = -1;
				// Only month and day are compared, with empty strings treated as 0, and the last
				// matching entry is kept. The matched object itself goes into the grid, so later
				// selection changes alter the caller's list.
				for(int j=0;j<dates.size();j++){
					
					int month = Integer.parseInt(TextUtils.isEmpty(dates.get(j).getMonth())? "0" : dates.get(j).getMonth());
					if(month==position+1){
						int day = Integer.parseInt(TextUtils.isEmpty(dates.get(j).getDay())? "0" : dates.get(j).getDay());
						if(day==i-before+1){
							hasDate = true;
							temp = j;
						}
					}
				}
				if(hasDate){
					//有颜色数据
					daysList.add(dates.get(temp));
				}else{
					//无数据
					m = new Date();
					m.setYear(year+"");
					m.setMonth((position+1)+"");
					m.setDay((i - before + 1)+"");
					m.setSelect(false);
					m.setmList(new ArrayList<>());
					daysList.add(m);
				}
				
			}
		}
		

		CalendarDayAdapter monthAdapter = new CalendarDayAdapter(context, daysList);
		monthHolder.gridView.setAdapter(monthAdapter);
		monthHolder.gridView.setOnItemClickListener((parent1, view, position1, id) -> {
			// Blank padding cells have an empty day and are ignored.
			if(!TextUtils.isEmpty(daysList.get(position1).getDay())){
				for(int i=0;i<daysList.size();i++){
					Date date = daysList.get(i);
					if(i == position1){
						date.setSelect(true);
					}else{
						date.setSelect(false);
					}
				}
				
				Intent intent = new Intent(context, SelectTimeAct.class);
				intent.putExtra("month", (Serializable) daysList);
				intent.putExtra("date", position1);
				intent.putExtra("other", tag);
				intent.putExtra("selectFloorInfo", floorInfo);
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}

	class MonthHolder {
		TextView titleText;
		MyGridView gridView;
	}

	/** 
     * 获取指定年月的天数 
     */  
    private static int daysInMonth(int year, int month) {  
        Calendar time = Calendar.getInstance();  
        time.set(Calendar.YEAR, year);  
        time.set(Calendar.MONTH, month - 1);  
        time.set(Calendar.DAY_OF_MONTH, 1);  
        // roll moves the day back from the 1st without changing the month, wrapping to the last
        // day; for February 2024 this gives 29.
        time.roll(Calendar.DATE, -1); 
        int maxDate = time.get(Calendar.DATE);  
        return maxDate;  
    }  
  
    /** 
     * 获取指定年月日是属于周几 
     */  
    private static int firstWeekday(int year, int month ,int day) {  
        Calendar time = Calendar.getInstance();  
        time.set(Calendar.YEAR, year);  
        time.set(Calendar.MONTH, month - 1);  
        time.set(Calendar.DATE, day);  
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the result is 0 to 6.
        int weekday = time.get(Calendar.DAY_OF_WEEK)-1;//美国周日是第一天，所以减一  
        return weekday;  
    } 
    
}
