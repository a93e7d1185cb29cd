/*
 * Lists TestInformation records, one row per record showing seat layout name, admission number,
 * exam place and seat number, each copied straight into its TextView. Rows reuse a holder kept in
 * the view's tag, so the four views are looked up once per inflated row.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.bean.TestInformation;
import xzd.xiaozhida.com.R;

public class TestInformationAdapter extends BaseAdapter {

    Context context;
    List<TestInformation> informations;

    public TestInformationAdapter(Context context, List<TestInformation> informations) {
        this.context = context;
        this.informations = informations;
    }

    @Override
    public int getCount() {
        return informations.size();
    }

    @Override
    public Object getItem(int position) {
        return informations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is returned as the id, so an id follows the slot, not the record.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InformationViewHolder holder;
        // A new row is inflated with a null parent, so the XML root's layout params are dropped
        // and the list supplies its own.
        if (convertView == null) {
            holder = new InformationViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_test_information, null);
            holder.seatLayoutView = (TextView) convertView.findViewById(R.id.test_seat_layout_view);
            holder.admissionNoView = (TextView) convertView.findViewById(R.id.admission_no_view);
            holder.placeView = (TextView) convertView.findViewById(R.id.test_place_view);
            holder.seatNoView = (TextView) convertView.findViewById(R.id.test_seat_no_view);
            convertView.setTag(holder);
        } else {
            holder = (InformationViewHolder) convertView.getTag();
        }

        // All four fields are set on every call with no branches, so each one overwrites whatever
        // a recycled row showed before.
        holder.seatLayoutView.setText(informations.get(position).getSeat_layout_name());
        holder.admissionNoView.setText(informations.get(position).getExam_admission_no());
        holder.placeView.setText(informations.get(position).getExam_place());
        holder.seatNoView.setText(informations.get(position).getKaoshi_seat_no());

        return convertView;
    }

    static class InformationViewHolder {
        TextView seatLayoutView;
        TextView admissionNoView;
        TextView placeView;
        TextView seatNoView;
    }
}
