/*
 * Binds one student's fields to list_field rows and sends each edit to the hosting activity.
 * setFieldList must supply the list before rows bind, and getItemViewType chooses a holder type
 * per field. onBindViewHolder fills the value, then wires a field with at least two options to
 * choose() and any other field to a TextWatcher. The watchers map records which watcher sits on
 * which edit view, so a recycled row can drop its old one. Every write goes out keyed by
 * studentIndex and the row position.
 */
package app.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xzd.xiaozhida.com.Activity.EducationManage.PhysicalQuality.PhysicalFitnessEditorAct;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Field;

/**
 * One student's row of editable fitness cells: a two-option toggle for a field with options, free
 * text otherwise (the list_field row of BatchFillAdapter, without its title, which the header
 * shows). Every edit goes to setFieldValue(studentIndex, fieldIndex, value), so context must be a
 * PhysicalFitnessEditorAct.
 */
public class FieldEditAdapter extends RecyclerView.Adapter<BatchFillAdapter.FieldViewHolder> {

    private List<Field> fields;
    private final Context context;
    private final int studentIndex;
    /**
     * Keyed by the holder's valueEdit view. An option row removes any old entry but adds none, so
     * only text rows have entries.
     */
    private final Map<View, TextWatcher> watchers = new HashMap<>();

    public FieldEditAdapter(Context context, int studentIndex) {
        this.context = context;
        this.studentIndex = studentIndex;
    }

    public void setFieldList(List<Field> fields) {
        this.fields = fields;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return fields == null ? 0 : fields.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 when the field has options, 1 for free text, as in BatchFillAdapter.
        List<Field.FieldTypeValue> options = fields.get(position).getField_type_value();
        // A field with exactly one option is still type 0, but onBindViewHolder gives it the
        // free-text branch, because that branch needs at least two options.
        return options != null && options.size() > 0 ? 0 : 1;
    }

    @Override
    public BatchFillAdapter.FieldViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_field, parent, false);
        BatchFillAdapter.FieldViewHolder holder = new BatchFillAdapter.FieldViewHolder(view, viewType);
        // The header shows field titles, so the title in each row is hidden.
        holder.titleView.setVisibility(View.GONE);
        return holder;
    }

    @Override
    public void onBindViewHolder(BatchFillAdapter.FieldViewHolder holder, int position) {
        Field field = fields.get(position);
        // The previous watcher is removed first, so setText and later edits report this row only.
        TextWatcher old = watchers.remove(holder.valueEdit);
        if (old != null) {
            holder.valueEdit.removeTextChangedListener(old);
        }
        // This runs while no watcher is attached, so filling in the stored value is not sent back
        // to the activity as an edit.
        holder.valueEdit.setText(field.getValue());
        if (getItemViewType(position) == 0 && field.getField_type_value().size() > 1) {
            Field.FieldTypeValue first = field.getField_type_value().get(0);
            Field.FieldTypeValue second = field.getField_type_value().get(1);
            holder.typeOneText.setText(first.getText());
            holder.typeTwoText.setText(second.getText());
            showChoice(holder, field.getValue(), first.getValue(), second.getValue());
            // Tapping the chosen option clears the value; tapping the other one selects it.
            holder.typeOneLayout.setOnClickListener(v -> choose(holder, position, first.getValue()));
            holder.typeTwoLayout.setOnClickListener(v -> choose(holder, position, second.getValue()));
        } else {
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    ((PhysicalFitnessEditorAct) context).setFieldValue(studentIndex, position, s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            };
            holder.valueEdit.addTextChangedListener(watcher);
            watchers.put(holder.valueEdit, watcher);
        }
    }

    private void choose(BatchFillAdapter.FieldViewHolder holder, int position, String tapped) {
        Field field = fields.get(position);
        // Tapping the option whose value is already stored sends "" to clear it, and any other
        // option sends its own value. With stored "A", tapping "A" gives "", and tapping "B" gives
        // "B".
        String value = tapped.equals(field.getValue()) ? "" : tapped;
        ((PhysicalFitnessEditorAct) context).setFieldValue(studentIndex, position, value);
        // The icons are redrawn from the value just computed rather than read back from the field.
        showChoice(holder, value, field.getField_type_value().get(0).getValue(),
                field.getField_type_value().get(1).getValue());
    }

    /**
     * An option is marked chosen only when its value equals the given value exactly, so with ""
     * neither icon is marked.
     */
    private static void showChoice(BatchFillAdapter.FieldViewHolder holder, String value, String first, String second) {
        holder.typeOneIcon.setImageResource(first.equals(value) ? R.drawable.ic_choice_16_1 : R.drawable.ic_choice_16);
        holder.typeTwoIcon.setImageResource(second.equals(value) ? R.drawable.ic_choice_16_1 : R.drawable.ic_choice_16);
    }
}
