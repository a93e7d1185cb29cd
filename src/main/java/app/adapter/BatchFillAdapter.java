/*
 * Shows a RecyclerView of form fields, each either a free-text box or a pair of options, and sends
 * every edit back to the hosting BatchFillInAct through setFieldValue(position, value).
 * getItemViewType picks the row kind and onCreateViewHolder passes that kind to FieldViewHolder,
 * which hides whichever input the row does not use. onBindViewHolder then fills the row and wires
 * its listeners. In the shown code the adapter only reads the field list; new values reach the
 * activity by position, so the context must be a BatchFillInAct and setFields must run before any
 * rows appear.
 */
package app.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Activity.EducationManage.PhysicalQuality.BatchFillInAct;
import xzd.xiaozhida.com.bean.Field;

public class BatchFillAdapter extends RecyclerView.Adapter<BatchFillAdapter.FieldViewHolder> {

    /**
     * Null until setFields is called; getItemCount reports 0 meanwhile, so no bind or view-type
     * call reaches it.
     */
    private List<Field> fields;
    private Context context;

    public BatchFillAdapter(Context context) {
        this.context = context;
    }

    @Override
    public FieldViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_field, parent, false);
        //使用自定义的ViewHolder
        return new FieldViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(final FieldViewHolder holder, final int position) {

        holder.titleView.setText(fields.get(position).getField_text());
        // The watcher is detached before setText because the EditText tag still holds the position
        // this recycled holder was last bound to; otherwise the setText below would fire
        // onTextChanged and write this row's value into that old position.
        if (holder.textWatcher != null) {
            holder.valueEdit.removeTextChangedListener(holder.textWatcher);
        }
        holder.valueEdit.setText(fields.get(position).getValue());
        // Reads the first two options. For text rows, which have no options, or fields with fewer
        // than two options, get throws and the catch logs it, so option texts and icons keep
        // whatever the recycled holder showed.
        try {
            holder.typeOneText.setText(fields.get(position).getField_type_value().get(0).getText());
            holder.typeTwoText.setText(fields.get(position).getField_type_value().get(1).getText());

            // The option whose value equals the field's current value gets ic_choice_16_1 and the
            // other gets ic_choice_16; a value matching neither clears both. E.g. options "A"/"B"
            // with value "B" mark the second.
            if (fields.get(position).getValue().equals(fields.get(position).getField_type_value().get(0).getValue())) {
                holder.typeOneIcon.setImageResource(R.drawable.ic_choice_16_1);
                holder.typeTwoIcon.setImageResource(R.drawable.ic_choice_16);
            } else if (fields.get(position).getValue().equals(fields.get(position).getField_type_value().get(1).getValue())) {
                holder.typeOneIcon.setImageResource(R.drawable.ic_choice_16);
                holder.typeTwoIcon.setImageResource(R.drawable.ic_choice_16_1);
            } else {
                holder.typeOneIcon.setImageResource(R.drawable.ic_choice_16);
                holder.typeTwoIcon.setImageResource(R.drawable.ic_choice_16);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The tag is set only after setText, so from here on the watcher and click handlers see
        // the new position.
        holder.valueEdit.setTag(position);
        // One watcher per holder, created on first bind and reattached on each bind; it reads the
        // position from the tag when text changes, so it never needs rebuilding for a new row.
        if (holder.textWatcher == null) {
            holder.textWatcher = new FieldTextWatcher(holder);
        }
        holder.valueEdit.addTextChangedListener(holder.textWatcher);


        try {
            holder.typeOneLayout.setTag(position);
            holder.typeOneLayout.setOnClickListener(v -> selectFirstOption(holder, position, v));

            holder.typeTwoLayout.setTag(position);
            holder.typeTwoLayout.setOnClickListener(v -> selectSecondOption(holder, position, v));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tapping the first option toggles it: if it is already the field's value, its icon is cleared
     * and an empty value is sent; otherwise it is marked, the second is cleared and its value is
     * sent. The position comes from the layout tag, and the adapter's own list is not changed
     * here, so the next tap compares against whatever value the field then holds.
     */
    private void selectFirstOption(FieldViewHolder holder, int position, View v) {
        int id = (int) holder.typeOneLayout.getTag();
        if (fields.get(position).getValue().equals(fields.get(position).getField_type_value().get(0).getValue())) {
            holder.typeOneIcon.setImageResource(R.drawable.ic_choice_16);
            ((BatchFillInAct) context).setFieldValue(id, "");
        } else {
            holder.typeOneIcon.setImageResource(R.drawable.ic_choice_16_1);
            holder.typeTwoIcon.setImageResource(R.drawable.ic_choice_16);
            ((BatchFillInAct) context).setFieldValue(id, fields.get(position).getField_type_value().get(0).getValue());
        }
    }

    /**
     * Mirror of selectFirstOption for the option at index 1.
     */
    private void selectSecondOption(FieldViewHolder holder, int position, View v) {
        int id = (int) holder.typeTwoLayout.getTag();
        if (fields.get(position).getValue().equals(fields.get(position).getField_type_value().get(1).getValue())) {
            holder.typeTwoIcon.setImageResource(R.drawable.ic_choice_16);
            ((BatchFillInAct) context).setFieldValue(id, "");
        } else {
            holder.typeOneIcon.setImageResource(R.drawable.ic_choice_16);
            holder.typeTwoIcon.setImageResource(R.drawable.ic_choice_16_1);
            ((BatchFillInAct) context).setFieldValue(id, fields.get(position).getField_type_value().get(1).getValue());
        }
    }

    /**
     * Built with the view type rather than an adapter position: type 0 shows the option container
     * and hides the EditText, type 1 does the reverse. Because RecyclerView reuses holders only
     * for rows of the same type, a holder keeps its row kind for life.
     */
    static class FieldViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TextView titleView;
        EditText valueEdit;
        LinearLayout typeOneLayout;
        LinearLayout typeTwoLayout;
        ImageView typeOneIcon, typeTwoIcon;
        TextView typeOneText, typeTwoText;
        /**
         * Holds the view type passed to the constructor.
         */
        int position;
        BatchFillAdapter.FieldTextWatcher textWatcher;

        public FieldViewHolder(View itemView, int position) {
            super(itemView);
            this.position = position;
            titleView = itemView.findViewById(R.id.title);
            valueEdit = itemView.findViewById(R.id.value);

            typeOneText = itemView.findViewById(R.id.type_one);
            typeOneIcon = itemView.findViewById(R.id.type_one_icon);
            typeOneLayout = itemView.findViewById(R.id.type_one_layout);

            typeTwoText = itemView.findViewById(R.id.type_two);
            typeTwoIcon = itemView.findViewById(R.id.type_two_icon);
            typeTwoLayout = itemView.findViewById(R.id.type_two_layout);

            container = itemView.findViewById(R.id.container);

            if (this.position == 0) {
                container.setVisibility(View.VISIBLE);
                valueEdit.setVisibility(View.GONE);

            } else {
                container.setVisibility(View.GONE);
                valueEdit.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Stores the list reference as given and redraws every row.
     */
    public void setFields(List<Field> fields) {
        this.fields = fields;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return fields == null ? 0 : fields.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 (option row) when the field has any option values, otherwise type 1 (text row); a
        // field with exactly one option still becomes type 0.
        return (fields.get(position).getField_type_value().size() > 0) ? 0 : 1;
    }

    class FieldTextWatcher implements TextWatcher {

        private BatchFillAdapter.FieldViewHolder holder;

        public FieldTextWatcher(BatchFillAdapter.FieldViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each change sends the whole current text for the position held in the EditText tag.
            int position = (int) holder.valueEdit.getTag();
            ((BatchFillInAct) context).setFieldValue(position, s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

}
