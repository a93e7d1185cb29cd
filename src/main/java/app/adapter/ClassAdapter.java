/*
 * Binds a list of Classes to grid cells that show the class number followed by 班, and styles each
 * cell by its selection flag. A selected cell gets a highlighted background and white text; any
 * other cell gets the plain background and dark text. Cells are recycled through a holder kept in
 * the view's tag.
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
import xzd.xiaozhida.com.bean.Classes;

public class ClassAdapter extends BaseAdapter {
    Context context;
    List<Classes> classes;

    public ClassAdapter(Context context,List<Classes> classes){
        this.context=context;
        this.classes=classes;
    }

    @Override
    public int getCount() {
        return classes.size();
    }

    @Override
    public Object getItem(int position) {
        return classes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row IDs are positions, so they change whenever the list is reordered.
        return position;
    }

    @SuppressLint({"InflateParams","SetTextI18n"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClassViewHolder classViewHolder;
        // A cell is inflated only when no recycled view is offered; otherwise the holder in the
        // tag saves repeated findViewById lookups.
        if(convertView==null){
            classViewHolder = new ClassViewHolder();
            convertView= LayoutInflater.from(context).inflate(R.layout.item_gv_class,null);
            classViewHolder.nameView=convertView.findViewById(R.id.text_class);
            convertView.setTag(classViewHolder);
        }else{
            classViewHolder=(ClassViewHolder) convertView.getTag();
        }
        classViewHolder.nameView.setText(classes.get(position).getClass_no()+"班");
        // Both branches set background and text color, because a recycled cell may still carry the
        // other state.
        if(classes.get(position).isSelect()){
            classViewHolder.nameView.setBackgroundResource(R.drawable.bg_gv_class2);
            classViewHolder.nameView.setTextColor(context.getResources().getColor(R.color.white));
        }else{
            classViewHolder.nameView.setBackgroundResource(R.drawable.bg_gv_class);
            classViewHolder.nameView.setTextColor(context.getResources().getColor(R.color.black15));
        }
        return convertView;
    }
    class ClassViewHolder{
        TextView nameView;
    }
}
