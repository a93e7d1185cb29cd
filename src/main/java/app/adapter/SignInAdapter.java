/*
 * Shows teachers' sign-in status in one of two layouts held in the same row, a summary layout or a
 * detail layout. The flag given at construction chooses the layout for the whole adapter. Each row
 * is a map read by key: "teacher_name" fills both name views, and "sign_in_status" picks a label
 * and colours that go to both status views. Either layout is therefore ready, whichever one is
 * visible. Rows are recycled through a holder kept in the view's tag.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import xzd.xiaozhida.com.R;

//签到信息
public class SignInAdapter extends BaseAdapter {
    Context context;
    /**
     * Each map is expected to hold "teacher_name" and "sign_in_status". A missing status key makes
     * getView throw, while a missing name only shows empty text.
     */
    private ArrayList<HashMap<String, String>> signInList;
    /**
     * True shows the summary layout on every row; false shows the detail layout.
     */
    boolean is_summary;

    public SignInAdapter(Context context, ArrayList<HashMap<String, String>> signInList, boolean is_summary) {
        this.context = context;
        this.signInList = signInList;
        this.is_summary = is_summary;
    }

    class SignInHolder {
        LinearLayout summaryLayout; //签到汇总信息
        TextView nameView; //教师名称
        TextView statusView; //签到状态
        LinearLayout detailLayout; //签到详情信息
        TextView detailStatusView; //签到状态
        TextView detailNameView; //教师名称
    }

    @Override
    public int getCount() {
        return signInList.size();
    }

    @Override
    public Object getItem(int position) {
        return signInList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressLint( "InflateParams")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public View getView(final int position, View convertView, ViewGroup parent) {
        SignInHolder holder;
        if (null == convertView) {
            holder = new SignInHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.sign_in_item, null);
            holder.summaryLayout = (LinearLayout) convertView.findViewById(R.id.summary);
            holder.detailLayout = (LinearLayout) convertView.findViewById(R.id.detail);
            ImageView ivHeadDetail = (ImageView) convertView.findViewById(R.id.ivHeadDetail);
            holder.nameView = convertView.findViewById(R.id.tv_name);
            holder.statusView = convertView.findViewById(R.id.status);
            holder.detailStatusView = convertView.findViewById(R.id.status_content);
            holder.detailNameView = convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (SignInHolder) convertView.getTag();
        }
        // Both branches set both layouts, since a recycled row keeps whatever visibility it had
        // before.
        if (is_summary) {
            holder.summaryLayout.setVisibility(View.VISIBLE);
            holder.detailLayout.setVisibility(View.GONE);
        } else {
            holder.summaryLayout.setVisibility(View.GONE);
            holder.detailLayout.setVisibility(View.VISIBLE);
        }
        // The name goes into both layouts' views whichever one is shown.
        holder.nameView.setText(signInList.get(position).get("teacher_name"));
        holder.detailNameView.setText(signInList.get(position).get("teacher_name"));



        // requireNonNull turns a missing status into a NullPointerException here. The codes map to
        // these labels: "1" signed in, "5" on leave, "2" late, "3" left early, "4" absent from the
        // meeting, "0" not signed in. Each case writes the same text and colours to both the
        // summary and the detail status view.
        switch (Objects.requireNonNull(signInList.get(position).get("sign_in_status"))) {
            case "1":
                holder.statusView.setText("已签到");
                // The colours are written on every bind, so a recycled row whose status matches a
                // case always gets that case's own style.
                holder.statusView.setBackgroundColor(Color.parseColor("#8CC43D"));
                holder.statusView.setTextColor(Color.parseColor("#ffffff"));
                holder.detailStatusView.setText("已签到");
                holder.detailStatusView.setBackgroundColor(Color.parseColor("#8CC43D"));
                holder.detailStatusView.setTextColor(Color.parseColor("#ffffff"));
                break;
            case "5":
                holder.statusView.setText("请假");
                holder.statusView.setBackgroundColor(Color.parseColor("#F2952B"));
                holder.statusView.setTextColor(Color.parseColor("#ffffff"));
                holder.detailStatusView.setText("请假");
                holder.detailStatusView.setBackgroundColor(Color.parseColor("#F2952B"));
                holder.detailStatusView.setTextColor(Color.parseColor("#ffffff"));
                break;
            // Codes "2", "3" and "4" share one background colour string and differ only in their
            // label.
            case "2":
                holder.statusView.setText("迟到");
                holder.statusView.setBackgroundColor(Color.parseColor("#EE2020"));
                holder.statusView.setTextColor(Color.parseColor("#ffffff"));
                holder.detailStatusView.setText("迟到");
                holder.detailStatusView.setBackgroundColor(Color.parseColor("#EE2020"));
                holder.detailStatusView.setTextColor(Color.parseColor("#ffffff"));
                break;
            case "3":
                holder.statusView.setText("早退");
                holder.statusView.setBackgroundColor(Color.parseColor("#EE2020"));
                holder.statusView.setTextColor(Color.parseColor("#ffffff"));
                holder.detailStatusView.setText("早退");
                holder.detailStatusView.setBackgroundColor(Color.parseColor("#EE2020"));
                holder.detailStatusView.setTextColor(Color.parseColor("#ffffff"));
                break;
            case "4":
                holder.statusView.setText("旷会");
                holder.statusView.setBackgroundColor(Color.parseColor("#EE2020"));
                holder.statusView.setTextColor(Color.parseColor("#ffffff"));
                holder.detailStatusView.setText("旷会");
                holder.detailStatusView.setBackgroundColor(Color.parseColor("#EE2020"));
                holder.detailStatusView.setTextColor(Color.parseColor("#ffffff"));
                break;
            // "0" uses a different background and a different text colour from every other case.
            case "0":
                holder.statusView.setText("未签到");
                holder.statusView.setBackgroundColor(Color.parseColor("#EDEDED"));
                holder.statusView.setTextColor(Color.parseColor("#000000"));
                holder.detailStatusView.setText("未签到");
                holder.detailStatusView.setBackgroundColor(Color.parseColor("#EDEDED"));
                holder.detailStatusView.setTextColor(Color.parseColor("#000000"));
                break;
        }
        return convertView;
    }
}
