/*
 * Shows a list of Student records as name cells, each with an icon whose taps go to the caller's
 * Handler rather than being handled here. getView reuses recycled cells through a StudentHolder
 * kept in the view tag, then rebinds the name and the icon listener. The owner of the Handler
 * receives what = 1 with the row position and looks the student up itself.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Student;

public class AddPositionStudentAdapter extends BaseAdapter {
	Context context;
	List<Student> students;
	private Handler handler;

	public AddPositionStudentAdapter(Context context, List<Student> students, Handler handler) {
		super();
		this.context = context;
		this.students = students;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return students.size();
	}

	@Override
	public Object getItem(int position) {
		return students.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		StudentHolder holder;
		if (convertView == null) {
			holder = new StudentHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.student_grid_ele, null);
			holder.nameText = (TextView) convertView.findViewById(R.id.student_name);
			holder.actionIcon = (ImageView) convertView.findViewById(R.id.report_icon);
			convertView.setTag(holder);
		} else {
			holder = (StudentHolder) convertView.getTag();
		}

		holder.nameText.setText(students.get(position).getStudent_name());
		// The listener is set on every bind so a recycled cell does not keep the position of the
		// row it showed before.
		holder.actionIcon.setOnClickListener(v -> sendPhotoClick(position, v));

		return convertView;
	}

	class StudentHolder {
		TextView nameText;
		ImageView actionIcon;
	}


	private void sendPhotoClick(int position, View v) {
		Message message = new Message();
		message.what = 1;
		// The position is autoboxed to an Integer, so receivers cast obj to Integer to index
		// students.
		message.obj = position;
		handler.sendMessage(message);
	}
}
