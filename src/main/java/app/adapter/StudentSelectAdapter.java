/*
 * Lists students by seat number followed directly by name, and picks each row's background from
 * the item's is_select string.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Student;

/**学生选择列表，未选中与已选中显示不同背景
 */
public class StudentSelectAdapter extends BaseAdapter {
	Context context;
	List<Student> students;
	
	public StudentSelectAdapter(Context c,List<Student> s){
		this.context = c;
		this.students = s;
	}
	
	@Override
	public int getCount() {
		return students.size();
	}

	@Override
	public Object getItem(int i) {
		return students.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@SuppressLint({"SetTextI18n", "InflateParams"})
	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		SelectHolder holder;
		// A null view means a new row is inflated; otherwise the holder saved in its tag is
		// reused.
		if (view == null){
			holder = new SelectHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_student_select, null);
			holder.nameView = (TextView) view.findViewById(R.id.student_name);
			view.setTag(holder);
		}else{
			holder = (SelectHolder) view.getTag();
		}
		// No separator is inserted, so seat "3" and name "Li" show as 3Li.
		holder.nameView.setText(students.get(i).getSeat_no()+students.get(i).getStudent_name());

		// Only the exact string "0" gives round_gray, and any other value gives round_red; a null
		// value makes equals throw NullPointerException.
		if (students.get(i).getIs_select().equals("0"))
			holder.nameView.setBackgroundResource(R.drawable.round_gray);
		else
			holder.nameView.setBackgroundResource(R.drawable.round_red);

		return view;
	}
	
	class SelectHolder{
		TextView nameView;
	}

}
