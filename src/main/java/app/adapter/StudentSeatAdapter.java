/*
 * Lists students as labels made of the name, a dash, the seat number and 号; a seat number of 12
 * appends -12号 to the name. A student whose isSelect() is true gets the ssq_cg background with
 * white text, and any other gets ssq_csq with black text, so the items' flags alone drive
 * selection.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Student;

/**学生座号列表
 */
public class StudentSeatAdapter extends BaseAdapter {
	Context context;
	List<Student> students;

	public StudentSeatAdapter(Context c,List<Student> list){
		this.context =c;
		this.students = list;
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
	@SuppressLint({ "InflateParams", "SetTextI18n" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SeatHolder holder;
		if (convertView == null) {
			// The holder kept in the tag lets recycled rows skip findViewById.
			holder = new SeatHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_seat_sign_student, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.seat_student_name);
			convertView.setTag(holder);
		}else{
			holder = (SeatHolder) convertView.getTag();
		}

		holder.nameView.setText(students.get(position).getStudent_name()+"-"+students.get(position).getSeat_no()+"号");

		// Text colours come from colour resources, resolved through the adapter's context on each
		// bind.
		Resources resources = context.getResources();
		if (students.get(position).isSelect()){
			holder.nameView.setBackgroundResource(R.drawable.ssq_cg);
			holder.nameView.setTextColor(resources.getColor(R.color.white));
		}else{
			holder.nameView.setBackgroundResource(R.drawable.ssq_csq);
			holder.nameView.setTextColor(resources.getColor(R.color.black));
		}

		return convertView;
	}
	
	class SeatHolder{
		TextView nameView;
	}

}
