/*
 * Backs a list of EquipmentAddress entries, showing each place name and styling it as checked or
 * unchecked from the entry's isCheck flag. Row views are reused through a holder kept in the
 * view's tag.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.bean.EquipmentAddress;
import xzd.xiaozhida.com.R;

public class EquipmentAddressAdapter extends BaseAdapter {

    Context context;
    List<EquipmentAddress> addresses;

    public EquipmentAddressAdapter(Context context, List<EquipmentAddress> addresses) {
        this.context = context;
        this.addresses = addresses;
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int i) {
        return addresses.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an entry's id changes whenever the list is reordered
        // or edited.
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        AddressViewHolder holder;
        // A row is inflated only when no recycled view is offered. The holder caches the TextView
        // so later calls skip findViewById.
        if (view == null) {
            holder = new AddressViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_equipment_address, null);
            holder.placeView = (TextView) view.findViewById(R.id.item_name_text);
            view.setTag(holder);
        } else {
            holder = (AddressViewHolder) view.getTag();
        }
        holder.placeView.setText(addresses.get(i).getPlace_name());
        // Both branches set the background and the text colour because a recycled view may still
        // carry the other state's styling.
        if (addresses.get(i).isCheck()) {
            holder.placeView.setBackgroundResource(R.drawable.address_item_bg_checked);
            holder.placeView.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            holder.placeView.setBackgroundResource(R.drawable.address_item_bg_normal);
            holder.placeView.setTextColor(Color.parseColor("#000000"));
        }
        return view;
    }

    class AddressViewHolder {
        TextView placeView;
    }
}
