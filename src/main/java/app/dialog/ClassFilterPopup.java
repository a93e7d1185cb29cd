/*
 * A pop-up filter panel with a reviewer text field and a list of classes; only the first row of
 * the list shows all three check boxes. The three flags live in selectedFlags, which the popup
 * shares with its inner adapter. The row-0 check boxes write "1" or "0" into it, and both action
 * buttons pass that same array, together with the current reviewer text, to their listener. The
 * constructor builds the views from the given list and reviewer, then configures the window.
 * Listeners are optional and are set afterwards.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.YuLanClass;

public class ClassFilterPopup extends PopupWindow implements View.OnClickListener{

    private View contentView;
    private OnConfirmListener confirmListener;
    private OnFilterListener filterListener;
    /**
     * Indexes 0, 1 and 2 follow the first, second and third check box of row 0. Every flag starts
     * as "1", so a tap on an action button before any toggle reports all three as on. Listeners
     * receive this array itself, so later toggles show up in any reference they keep.
     */
    private final String[] selectedFlags = {"1","1","1"};

    private EditText inputText;
    List<YuLanClass> classes;

    public interface OnFilterListener{
        void onFilter(String[] flags, String reviewer);
    }

    public interface OnConfirmListener{
        void onConfirm(String[] flags, String reviewer);
    }

    public ClassFilterPopup(Context context, List<YuLanClass> source, String reviewer) {
        super(context);
        classes = source;
        // The views must exist before setupPopup, because it installs contentView as the popup's
        // content.
        initViews(context, reviewer);
        setupPopup();
    }

    @SuppressLint("InflateParams")
    private void initViews(Context context, String reviewer) {
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.yulan_filter_popup, null);

        inputText = contentView.findViewById(R.id.filter_reviewer_text);
        inputText.setText(reviewer);
        TextView confirmView = contentView.findViewById(R.id.yulan_filter_confirm);
        confirmView.setOnClickListener(this);
        TextView filterView = contentView.findViewById(R.id.yulan_filter_text);
        filterView.setOnClickListener(this);

        ListView list = contentView.findViewById(R.id.yulan_filter_list);
        ClassCheckAdapter adapter = new ClassCheckAdapter(context, classes);
        list.setAdapter(adapter);

    }

    /**
     * The popup is full width and as tall as its content. It is focusable so the reviewer field
     * can take keyboard input, and its background is a transparent colour drawable.
     */
    @SuppressLint({"InlinedApi", "ResourceAsColor"})
    private void setupPopup() {
        this.setContentView(contentView);
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(
                contentView.getContext().getResources().getColor(R.color.colorTransparent));
        this.setBackgroundDrawable(dw);
    }

    public void setFilterListener(OnFilterListener listener) {
        this.filterListener = listener;
    }

    public void setConfirmListener(OnConfirmListener listener) {
        this.confirmListener = listener;
    }

    /**
     * Both buttons read the reviewer text at the moment of the click. With no listener set the
     * click does nothing, and neither path dismisses the popup.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.yulan_filter_confirm) {
            if(confirmListener == null) return;
            confirmListener.onConfirm(selectedFlags, inputText.getText().toString());
        }
        else if (view.getId() == R.id.yulan_filter_text) {
            if (filterListener == null) return;
            filterListener.onFilter(selectedFlags, inputText.getText().toString());
        }
    }

    public class ClassCheckAdapter extends BaseAdapter {
        Context context;
        List<YuLanClass> classList;

        public ClassCheckAdapter(Context context, List<YuLanClass> source) {
            super();
            this.context = context;
            classList = source;
        }

        /**
         * Each setFlag method maps one check box state to "1" (checked) or "0" (unchecked) at a
         * fixed index of selectedFlags. The button argument is not read.
         */
        private void setFlagFirst(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                selectedFlags[0] = "1";
            } else {
                selectedFlags[0] = "0";
            }
        }

        private void setFlagSecond(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                selectedFlags[1] = "1";
            } else {
                selectedFlags[1] = "0";
            }
        }

        private void setFlagThird(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                selectedFlags[2] = "1";
            } else {
                selectedFlags[2] = "0";
            }
        }

        @Override
        public int getCount() {
            return classList.size();
        }

        @Override
        public Object getItem(int position) {
            return classList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through the ViewHolder kept in the view tag, so the binding below sets
         * text, check state and visibility on every call, not only after a fresh inflate.
         */
        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.yulan_class_filter_layout, null);

                LinearLayout layout1 = view.findViewById(R.id.yulan_check_layout1);
                holder.layoutFirst = view.findViewById(R.id.yulan_check_layout2);
                holder.layoutSecond = view.findViewById(R.id.yulan_check_layout3);
                holder.checkFirst = view.findViewById(R.id.yulan_check_first);
                holder.checkSecond = view.findViewById(R.id.yulan_check_second);
                holder.checkThird = view.findViewById(R.id.yulan_check_third);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The first check box of every row shows the class's getKemu text and is forced
            // checked and not clickable, so the user cannot untick it.
            holder.checkFirst.setText(classList.get(position).getKemu());
            holder.checkFirst.setChecked(true);
            holder.checkFirst.setClickable(false);
            // Rows after the first hide the layouts holding the second and third boxes with
            // INVISIBLE, which keeps their space so the columns stay aligned. Only row 0 gets
            // change listeners that write to selectedFlags.
            if (position != 0) {
                holder.layoutFirst.setVisibility(View.INVISIBLE);
                holder.layoutSecond.setVisibility(View.INVISIBLE);
            } else {
                holder.layoutFirst.setVisibility(View.VISIBLE);
                holder.layoutSecond.setVisibility(View.VISIBLE);
                holder.checkFirst.setOnCheckedChangeListener(
                        (buttonView, isChecked) -> setFlagFirst(buttonView, isChecked));
                holder.checkSecond.setOnCheckedChangeListener(
                        (buttonView, isChecked) -> setFlagSecond(buttonView, isChecked));
                holder.checkThird.setOnCheckedChangeListener(
                        (buttonView, isChecked)->setFlagThird(buttonView, isChecked));
            }
            return view;
        }

        class ViewHolder {
            LinearLayout layoutFirst;
            LinearLayout layoutSecond;
            CheckBox checkFirst;
            CheckBox checkSecond;
            CheckBox checkThird;
        }
    }
}
