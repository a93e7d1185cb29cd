/*
 * Lists teaching places by name, styling each row by its isSelect() flag. Selected rows use the
 * simpletextitem4_9 background with the contactary colour; the others use the white background
 * with the contactsecondary colour. The selection lives in the TeachingPlace objects and the
 * adapter only reads it, so code that toggles a flag must notify the adapter for the row to
 * restyle.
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
import xzd.xiaozhida.com.bean.TeachingPlace;

public class TeachingPlaceAdapter extends BaseAdapter {

    Context context;
    List<TeachingPlace> places;

    public TeachingPlaceAdapter(Context context, List<TeachingPlace> places) {
        this.context = context;
        this.places = places;
    }

    @Override
    public int getCount() {
        return places.size();
    }

    @Override
    public Object getItem(int position) {
        return places.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        PlaceHolder holder = null;
        if (view == null) {
            holder = new PlaceHolder();
            // Inflated with no parent, so the layout's root params are not applied from the list.
            view = LayoutInflater.from(context).inflate(R.layout.simple_text_item_3, null);
            holder.nameView = view.findViewById(R.id.simple_text_item_3_name);
            view.setTag(holder);
        } else {
            holder = (PlaceHolder) view.getTag();
        }

        holder.nameView.setText(places.get(position).getPlace_name());
        // Both branches set the background and the text colour, because a recycled row may still
        // carry the other state's style.
        if (places.get(position).isSelect()) {
            holder.nameView.setBackgroundResource(R.drawable.simpletextitem4_9);
            holder.nameView.setTextColor(context.getResources().getColor(
                    R.color.contactary));
        } else {
            holder.nameView.setBackgroundResource(R.drawable.simpletextitem4_9_white);
            holder.nameView.setTextColor(context.getResources().getColor(
                    R.color.contactsecondary));
        }

        return view;
    }

    class PlaceHolder {
        TextView nameView;
    }
}
