/*
 * Binds students to rows that each hold a score EditText, and reports focus and touches to a
 * Handler so the host screen can follow which row is being edited. Text typed into a row is
 * written back into that row's StudentExp, but only for the row last touched, which
 * selectedPosition records. Every getView inflates a new row and attaches new listeners that
 * capture that call's position, and the soft keyboard is suppressed on each field.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.StudentExp;

/**
 * 成绩录入
 */
public class ScoreInputAdapter extends BaseAdapter {
    /**
     * Index of the row last touched. It is -1 until the first touch, and while it stays -1 no
     * typed text is saved to any student.
     */
    private int selectedPosition = -1;// 选中的位置
    private Context context;
    List<StudentExp> students;
    Handler handler;

    public ScoreInputAdapter(Context _context, List<StudentExp> _students,Handler _handler) {
        this.context = _context;
        this.students = _students;
        this.handler = _handler;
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

    @SuppressLint({"ViewHolder", "InflateParams", "ClickableViewAccessibility", "SetTextI18n"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call instead of reusing convertView, so each row's
        // listeners capture only their own position and never fire for another student.
        final ScoreViewHolder holder = new ScoreViewHolder();
        convertView = LayoutInflater.from(context).inflate(R.layout.list_item_score_input_listview, null);
        holder.flagView = (ImageView) convertView.findViewById(R.id.state_flag);
        holder.nameView = (TextView) convertView.findViewById(R.id.student_name);
        holder.seatView = (TextView) convertView.findViewById(R.id.student_num);
        holder.scoreEdit = (EditText) convertView.findViewById(R.id.student_score);

        convertView.setTag(holder);

        final EditText editText = holder.scoreEdit;
        // Calls setShowSoftInputOnFocus(false) through reflection so focusing the field does not
        // raise the system keyboard; any failure is printed and the field keeps its default
        // behaviour.
        try {
            Class<EditText> cls = EditText.class;
            Method setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
            setShowSoftInputOnFocus.setAccessible(true);
            setShowSoftInputOnFocus.invoke(editText, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On gaining focus the row sends what = 1 with its position and turns orange; on losing
        // focus its colours return to black on white.
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                holder.flagView.setVisibility(View.VISIBLE);
                Message message = new Message();
                message.what = 1;
                message.obj = position;
                handler.sendMessage(message);
                editText.setBackgroundResource(R.drawable.selected2_shape);
                editText.setTextColor(0xFFF4A449);
                holder.nameView.setTextColor(0xFFF4A449);
                holder.seatView.setTextColor(0xFFF4A449);
            }else {
                holder.flagView.setVisibility(View.INVISIBLE);
                editText.setBackgroundResource(R.color.white);
                editText.setTextColor(Color.BLACK);
                holder.nameView.setTextColor(Color.BLACK);
                holder.seatView.setTextColor(Color.BLACK);
            }

        });
        // Releasing a touch records this row as selected and sends what = 2 with its position.
        // Returning false leaves the event to the EditText, so it still takes focus and places the
        // cursor.
        editText.setOnTouchListener((v, event) -> {
            if(event.getAction() == MotionEvent.ACTION_UP){
                selectedPosition = position;
                Message message = new Message();
                message.what = 2;
                message.obj = position;
                handler.sendMessage(message);
            }
            return false;
        });
        //为输入框设置监听
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                //监听选中输入框
                if (selectedPosition >= 0) {
                    // Only the selected row writes back. This matters because the setText during
                    // binding below also fires onTextChanged: other rows leave their model alone,
                    // and the selected row rewrites the same score.
                    if (selectedPosition == position) {
                        students.get(position).setScore(s.toString());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int after, int before) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //UI关联
        holder.nameView.setText(students.get(position).getStudent_name());
        holder.seatView.setText(students.get(position).getSeat_no()+"号");
        // Runs after the TextWatcher is attached, so it passes through the position check above.
        holder.scoreEdit.setText(students.get(position).getScore());
        // Focus is cleared and then requested again only for the selected row, so after a rebind
        // the focus, the highlight and the what = 1 message land on the row the user touched.
        editText.clearFocus();
        if (selectedPosition != -1) {
            if (selectedPosition == position) {
                //如果当前的position等于选中的position,就获取焦点
                editText.requestFocus();
            }
        }
        return convertView;
    }
    static class ScoreViewHolder{
        TextView nameView;
        TextView seatView;
        EditText scoreEdit;
        ImageView flagView;
    }
}
