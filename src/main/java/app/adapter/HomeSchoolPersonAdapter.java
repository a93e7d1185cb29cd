/*
 * Binds HomeSchoolPerson entries to school_home_student_item rows, showing only each person's
 * student name, with the name cell cached in the row tag for reuse.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.HomeSchoolPerson;

/**
 *
 * 此类是：家校通的adapter
 */
public class HomeSchoolPersonAdapter extends BaseListAdapter {
    Context context;
    List<HomeSchoolPerson> persons;

    /**
     * The list goes to the superclass and is also stored here, because getView indexes this field
     * by position.
     */
    public HomeSchoolPersonAdapter(Context context, List<HomeSchoolPerson> persons) {
        super(context, persons);
        this.context = context;
        this.persons = persons;

    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.school_home_student_item, null);
            viewHolder.nameView = convertView.findViewById(R.id.person_name_tv);
            ImageView imageView = convertView.findViewById(R.id.image_iv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Only the name cell is rewritten on each bind. Other views in the row keep what the
        // layout file gives them.
        viewHolder.nameView.setText(persons.get(position).getStudent_name());
        return convertView;
    }

    class ViewHolder {
        TextView nameView;
    }

}
