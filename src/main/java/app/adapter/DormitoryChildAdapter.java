/*
 * Fills a grid of bed cells from Dormitory.Child entries, and each cell shows its bedroom number.
 * The cell's style comes from the entry's status JSON text. Empty text, or text that fails to
 * parse, gives the unchecked style with black text. A parsed object whose keys "0", "2" and "3"
 * all read "0" gives the checked style, and any other parsed object gives the undefined style;
 * both of these use white text.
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

import org.json.JSONException;
import org.json.JSONObject;

import app.util.JsonUtil;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Dormitory;

/**
 * @ClassName DormitoryChildAdapter
 * @Description 寝室适配器
 */
public class DormitoryChildAdapter extends BaseAdapter {

    Context context;
    List<Dormitory.Child> children;

    /**
     * Package-private constructor, so only code in app.adapter can create this adapter. The list
     * is kept by reference.
     */
    DormitoryChildAdapter(Context context, List<Dormitory.Child> children) {
        this.context = context;
        this.children = children;
    }

    @Override
    public int getCount() {
        return children.size();
    }

    @Override
    public Object getItem(int position) {
        return children.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BedHolder holder;
        if (convertView == null) {
            holder = new BedHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview_bedroom, null);
            holder.bedroomView = convertView.findViewById(R.id.bedroom_text);
            convertView.setTag(holder);
        } else {
            holder = (BedHolder) convertView.getTag();
        }
        holder.bedroomView.setText(children.get(position).getBedroomNo());
        holder.bedroomView.setTextColor(R.color.black);

        // getStatusJson must not return null, because isEmpty is called on its result directly.
        if (!children.get(position).getStatusJson().isEmpty())
            try {
                // The status text is parsed again on every getView call, and nothing is cached
                // between rows.
                JSONObject status = new JSONObject(children.get(position).getStatusJson());
                // 状态 "0"、"2"、"3" 的值都为 "0" 时使用选中样式
                if (JsonUtil.optString(status, "0").equals("0") && JsonUtil.optString(status, "2").equals("0") && JsonUtil.optString(status, "3").equals("0")) {
                    holder.bedroomView.setBackgroundResource(R.drawable.selector_checked);
                    holder.bedroomView.setTextColor(context.getResources().getColor(R.color.white));
                } else {
                    holder.bedroomView.setBackgroundResource(R.drawable.selector_undefined);
                    holder.bedroomView.setTextColor(context.getResources().getColor(R.color.white));
                }
            } catch (JSONException e) {
                // Malformed status text falls back to the same unchecked look as empty text, so
                // the cell still renders instead of failing.
                e.printStackTrace();
                holder.bedroomView.setBackgroundResource(R.drawable.selector_unchecked);
                holder.bedroomView.setTextColor(context.getResources().getColor(R.color.black));
            }
        else {
            // Every branch sets both the background and the text color, so a recycled cell never
            // keeps the previous entry's style.
            holder.bedroomView.setBackgroundResource(R.drawable.selector_unchecked);
            holder.bedroomView.setTextColor(context.getResources().getColor(R.color.black));
        }
        return convertView;
    }

    class BedHolder {
        TextView bedroomView;
    }

}
