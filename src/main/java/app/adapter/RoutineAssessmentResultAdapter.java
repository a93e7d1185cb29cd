/*
 * Shows ClassDetails records in a RecyclerView, each with a student name, a display name and a
 * creation time formatted by DateUtils. Every row inflates the same layout. The view type is 0
 * when the record has a student name and 1 when it does not, and the holder's constructor uses it
 * to show either the normal content or a loading progress bar. Because that choice is made once,
 * at creation, RecyclerView only reuses a holder for records of the same type.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import util.DateUtils;

import xzd.xiaozhida.com.bean.ClassDetails;
import xzd.xiaozhida.com.R;

/**
 * Adapter for class details with progress bar support
 */
public class RoutineAssessmentResultAdapter extends RecyclerView.Adapter<RoutineAssessmentResultAdapter.ClassViewHolder> {

    List<ClassDetails> classes;

    public RoutineAssessmentResultAdapter(List<ClassDetails> classes) {
        this.classes = classes;
    }

    @Override
    public int getItemCount() {
        return classes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only a null student name selects type 1, the progress row. Any non-null name, even an
        // empty one, selects type 0.
        if (classes.get(position).getStudent_name() != null) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(ClassViewHolder holder, int position) {
        // Binding does not branch on the type. Which part of the row is visible was fixed when the
        // holder was created.
        holder.nameView.setText(classes.get(position).getStudent_name());
        holder.dspNameView.setText(classes.get(position).getDspName());
        holder.timeView.setText(DateUtils.formatDateFromMinute(classes.get(position).getCrtdate()));
        holder.itemView.setTag(position);
    }

    @Override
    public ClassViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the row does not get the RecyclerView's layout params
        // from the XML root.
        View view = View.inflate(parent.getContext(), R.layout.item_class_detail, null);
        return new ClassViewHolder(view, viewType);
    }

    public static class ClassViewHolder extends RecyclerView.ViewHolder {
        int viewType;
        TextView nameView;
        TextView dspNameView;
        TextView timeView;
        LinearLayout normalLayout;
        ContentLoadingProgressBar progressBar;

        /**
         * Takes the view type from onCreateViewHolder: 0 for a student row, 1 for the progress row.
         */
        public ClassViewHolder(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;
            nameView = (TextView) itemView.findViewById(R.id.student_name_view);
            dspNameView = (TextView) itemView.findViewById(R.id.dsp_name_view);
            timeView = (TextView) itemView.findViewById(R.id.item_time_text);
            normalLayout = (LinearLayout) itemView.findViewById(R.id.normal_layout);
            progressBar = (ContentLoadingProgressBar) itemView.findViewById(R.id.loading_progress_bar);

            // Visibility is set only here, never in onBindViewHolder. This works because
            // RecyclerView pools holders by view type.
            if (viewType == 0) {
                normalLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            } else {
                normalLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }
}
