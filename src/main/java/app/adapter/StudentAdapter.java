/*
 * Lists students by name, one TextView cell each, reusing inflated cells through a holder kept in
 * the view's tag; item ids are the positions.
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

public class StudentAdapter extends BaseAdapter {
    Context context;
    List<Student> students;

    public StudentAdapter(Context context,List<Student> students){
        this.context=context;
        this.students=students;
    }
    @Override
    public int getCount() {
        // students must be non-null; an empty list gives an empty grid.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        NameViewHolder nameViewHolder;
        // Only a missing convertView triggers inflation and view lookup, and the name is set on
        // every call so a recycled cell never shows a stale name.
        if(convertView==null){
            nameViewHolder = new NameViewHolder();
            convertView= LayoutInflater.from(context).inflate(R.layout.item_gv_student_name,null);
            nameViewHolder.nameView=convertView.findViewById(R.id.text_name);
            convertView.setTag(nameViewHolder);
        }else{
            nameViewHolder=(NameViewHolder)convertView.getTag();
        }
        nameViewHolder.nameView.setText(students.get(position).getStudent_name());
        return convertView;
    }

    class NameViewHolder{
        TextView nameView;
    }
}
