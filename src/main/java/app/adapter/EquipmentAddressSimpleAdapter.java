/*
 * Shows a plain list of EquipmentAddress place names with no checked styling. It uses its own row
 * layout and view id, and reuses rows through a holder kept in the view's tag.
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

import xzd.xiaozhida.com.bean.EquipmentAddress;
import xzd.xiaozhida.com.R;

public class EquipmentAddressSimpleAdapter extends BaseAdapter {

    Context context;
    List<EquipmentAddress> addresses;

    public EquipmentAddressSimpleAdapter(Context context, List<EquipmentAddress> addresses) {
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
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        AddressViewHolder holder;
        // Only a new row is inflated and has its name TextView looked up. A recycled row gets its
        // holder back from the tag.
        if (view == null) {
            holder = new AddressViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_equipment_address_simple, null);
            holder.placeView = (TextView) view.findViewById(R.id.place_name_view);
            view.setTag(holder);
        } else {
            holder = (AddressViewHolder) view.getTag();
        }
        // Only the text differs between rows, so a reused view needs nothing else reset.
        holder.placeView.setText(addresses.get(i).getPlace_name());
        return view;
    }

    class AddressViewHolder {
        TextView placeView;
    }
}
