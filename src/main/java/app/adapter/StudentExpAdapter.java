/*
 * Lists students for score entry, showing comment status, SMS status, name, seat number, score and
 * class rank on each row. Each row has three tap targets. The comment area posts what = 3 and the
 * whole item posts what = 1, both with the position, to the Handler. The comment text opens
 * PreviewAct for that student directly.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.Activity.EducationManage.ScoreRegistration.PreviewAct;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.StudentExp;

public class StudentExpAdapter extends BaseAdapter {
	Context context;
	List<StudentExp> students;
	Handler handler;

	public StudentExpAdapter(Context context, List<StudentExp> students, Handler handler) {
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
		StudentExpHolder holder;
		if (convertView == null) {
			holder = new StudentExpHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.student_exp_ele, null);
			holder.statusIcon = (ImageView) convertView.findViewById(R.id.student_status);
			holder.nameText = (TextView) convertView.findViewById(R.id.student_name);
			holder.seatText = (TextView) convertView.findViewById(R.id.student_seat_no);
			holder.scoreText = (TextView) convertView.findViewById(R.id.student_score);
			holder.rankText = (TextView) convertView.findViewById(R.id.student_rank);
			holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.student_status_ll);
			holder.commentText = (TextView) convertView.findViewById(R.id.comment_detail);
			holder.smsIcon = (ImageView) convertView.findViewById(R.id.es_status_sms);
			holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.es_item_ll);
			convertView.setTag(holder);
		} else {
			holder = (StudentExpHolder) convertView.getTag();
		}

		// An empty comment shows the unwritten icon, and any other text shows the written one.
		if (students.get(position).getComment().equals("")) {
			holder.statusIcon.setBackgroundResource(R.drawable.de_unwrite);
		} else {
			holder.statusIcon.setBackgroundResource(R.drawable.de_write);
		}

		// Only the string "0" gets s_edit_9; every other value, including an empty string, gets
		// s_edit_11.
		if (students.get(position).getIsSMS().equals("0")) {
			holder.smsIcon.setBackgroundResource(R.drawable.s_edit_9);
		} else {
			holder.smsIcon.setBackgroundResource(R.drawable.s_edit_11);
		}
		
		holder.nameText.setText(students.get(position).getStudent_name());
		holder.seatText.setText(students.get(position).getSeat_no());
		holder.scoreText.setText(students.get(position).getScore());
		holder.rankText.setText(students.get(position).getClass_rank());

		// Listeners are reset on each bind so recycled rows report their current position.
		holder.commentLayout.setOnClickListener(v -> onCommentClick(position, v));
		holder.commentText.setOnClickListener(v -> openPreview(position, v));
		holder.itemLayout.setOnClickListener(v -> onSmsToggleClick(position, v));
		return convertView;
	}
	
	/**
	 * The holder is kept in the row's tag so findViewById runs only when a row is first inflated.
	 */
	class StudentExpHolder {
		ImageView statusIcon;
		TextView nameText;
		TextView seatText;
		TextView scoreText;
		TextView rankText;
		LinearLayout commentLayout;
		TextView commentText;
		ImageView smsIcon;
		LinearLayout itemLayout;
	}

	private void onCommentClick(int position, View v) {
		Message message = new Message();
		message.what = 3;
		message.obj = position;
		// obj is the autoboxed row position, an index into students as bound.
		handler.sendMessage(message);
	}

	private void openPreview(int position, View v) {
		Intent intent = new Intent(context, PreviewAct.class);
		// The StudentExp object itself is placed in the extra under "stu", so it must be
		// Serializable or Parcelable for putExtra to accept it.
		intent.putExtra("stu", students.get(position));
		context.startActivity(intent);
	}

	private void onSmsToggleClick(int position, View v) {
		Message message = new Message();
		message.what = 1;
		// The payload is the same as for the comment tap; only what = 1 tells the receiver this
		// came from the item layout.
		message.obj = position;
		handler.sendMessage(message);
	}
}
