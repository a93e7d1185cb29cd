/*
 * Shows a grid of answer options from Extend entries. Each option is labeled with its text and its
 * score truncated to an int. The entry's select flag decides the look: selected options get red_bg
 * with white text, and the rest get grey_bg with black text. The adapter only reads that flag and
 * never changes it.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;

import xzd.xiaozhida.com.R;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.bean.Extend;

/**
 * @ClassName OptionAdapter
 * @Description 题目选择
 */
public class OptionAdapter extends BaseAdapter {

    Context context;
    List<Extend> options;

    /**
     * Package-private, so only code in app.adapter can create it. The list is kept by reference.
     */
    OptionAdapter(Context context, List<Extend> options) {
        this.context = context;
        this.options = options;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"ResourceAsColor", "InflateParams", "SetTextI18n"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OptionHolder holder;
        if (convertView == null) {
            holder = new OptionHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gridv_option, null);
            holder.optionView = convertView.findViewById(R.id.option);
            convertView.setTag(holder);
        } else {
            holder = (OptionHolder) convertView.getTag();
        }

        // getScore must return a parseable float string, or parseFloat throws. The int cast drops
        // the fraction toward zero. Example: text A with score "2.5" shows "A(2)", and "-1.7"
        // shows as -1.
        holder.optionView.setText(options.get(position).getOption_text() + "(" + ((int) Float.parseFloat(options.get(position).getScore())) + ")");
        // Both branches set the background and the text color, so a recycled cell never keeps
        // another option's selection look.
        if (options.get(position).isSelect()) {
            holder.optionView.setBackgroundResource(R.drawable.red_bg);
            holder.optionView.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            holder.optionView.setBackgroundResource(R.drawable.grey_bg);
            holder.optionView.setTextColor(Color.parseColor("#000000"));
        }

        return convertView;
    }

    class OptionHolder {
        TextView optionView;
    }

}
