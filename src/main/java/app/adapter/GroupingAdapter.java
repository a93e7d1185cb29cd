/*
 * Binds grouped module entries to rows that show a title, content, a relative date and an unread
 * dot. This class overrides only getView and hands the same list to BaseListAdapter's constructor.
 * The unread dot depends on the adapter-wide hide flag: "1" hides it on every row. Otherwise the
 * dot shows only for items whose read flag is exactly "0".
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

import util.DateUtils;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.GroupingModule;

// 列表适配器 - 用于显示分群模块列表
public class GroupingAdapter extends BaseListAdapter {
    // 上下文环境
    Context context;
    // 分群模块数据列表
    List<GroupingModule> list;
    // 是否隐藏未读标记
    String isHidden;

    // 构造函数
    public GroupingAdapter(Context context, List<GroupingModule> list, String isHidden) {
        // The superclass gets the same list object that this class keeps in its own field.
        super(context, list);
        this.context = context;
        this.list = list;
        // Compared with "1" in getView, so it must not be null.
        this.isHidden = isHidden;
    }

    // ViewHolder模式 - 用于缓存视图组件以提高性能
    class GroupingHolder {
        TextView titleView;    // 标题
        TextView contentView;  // 内容
        TextView dateView;     // 日期
        ImageView unReadView; // 未读标记
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(final int position, View convertView, ViewGroup parent) {
        GroupingHolder holder;
        // 复用convertView以提高ListView滚动性能
        if (null == convertView) {
            holder = new GroupingHolder();
            // With a null parent, the inflated root gets no layout params from a parent.
            convertView = LayoutInflater.from(context).inflate(R.layout.grouping_module_item, null);

            // 初始化视图组件
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.contentView = (TextView) convertView.findViewById(R.id.content);
            holder.dateView = (TextView) convertView.findViewById(R.id.date);
            holder.unReadView = (ImageView) convertView.findViewById(R.id.unRead);

            // 将ViewHolder存入convertView的tag中
            convertView.setTag(holder);
        } else {
            // 复用已有的ViewHolder
            holder = (GroupingHolder) convertView.getTag();
        }

        // 设置数据显示
        holder.titleView.setText(list.get(position).getTitle());      // 设置标题
        holder.contentView.setText(list.get(position).getContent());  // 设置内容
        // The raw creation date is never shown; it always goes through DateUtils.formatRelativeDay
        // first.
        holder.dateView.setText(DateUtils.formatRelativeDay(list.get(position).getCreatedate()));  // 设置格式化后的日期关系

        // 处理未读标记的显示逻辑
        if (isHidden.equals("1")) {
            // 如果配置为隐藏未读标记，则不显示
            holder.unReadView.setVisibility(View.INVISIBLE);
        } else if (!list.get(position).getIsRead().equals("0")) {
            // 如果已读，则不显示未读标记
            holder.unReadView.setVisibility(View.INVISIBLE);
        } else {
            // 未读状态，显示未读标记
            holder.unReadView.setVisibility(View.VISIBLE);
        }
        // Every branch above sets the dot's visibility, which a recycled row needs. INVISIBLE
        // rather than GONE keeps the dot's space, so titles line up whether or not a dot is shown.
        return convertView;
    }
}
