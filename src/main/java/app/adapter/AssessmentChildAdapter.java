/*
 * Feeds a list view with one row per child of an assessment, showing each child's display name. A
 * row is inflated only when no recycled view is passed in, and the holder kept in the view's tag
 * lets later calls just rebind the text.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.AssessmentBean;

//孩儿列表
public class AssessmentChildAdapter extends BaseAdapter {
    Context context;
    /**
     * The caller's list is kept by reference, so edits to it show once the list view is told the
     * data changed.
     */
    List<AssessmentBean.Child> list;

    public AssessmentChildAdapter(Context context, List<AssessmentBean.Child> list) {
        this.context = context;
        this.list = list;
    }

    class AssessmentHolder {
        TextView nameView; //名称
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AssessmentHolder holder;
        if (null == convertView) {
            holder = new AssessmentHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.assessment_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (AssessmentHolder) convertView.getTag();
        }
        // The text is set on every call, for new and recycled rows alike, so a reused row never
        // keeps an earlier child's name.
        holder.nameView.setText(list.get(position).getDspName());
        return convertView;
    }
}
