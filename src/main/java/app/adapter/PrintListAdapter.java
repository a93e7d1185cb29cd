/*
 * Shows print requests as rows with file type, submitter, expected finish time, status and
 * response quality, and colors the status and quality text by value. Both row buttons open
 * ApplyPrintAct with the request and isManager as extras. The edit button sends type "1" and is
 * active only for the current teacher's own unaccepted request, while the detail button sends type
 * "2" on every row. Rows are reused through PrintViewHolder, so each bind resets the text, icon
 * and listeners it depends on.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.Activity.SchoolManage.Print.ApplyPrintAct;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Print;

public class PrintListAdapter extends BaseAdapter {

    Context context;
    List<Print> prints;
    MyApplication app;
    /**
     * isManager is not read here; both click handlers forward it unchanged to ApplyPrintAct.
     */
    private String isManager;

    public PrintListAdapter(List<Print> prints, String isManager, Context context){
        this.prints = prints;
        this.isManager = isManager;
        this.context = context;
        this.app = (MyApplication) context.getApplicationContext();
    }

    @Override
    public int getCount() {
        return prints.size();
    }

    @Override
    public Object getItem(int position) {
        return prints.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PrintViewHolder holder = null;
        if (convertView == null) {
            holder = new PrintViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.view_print_item, null);

            holder.fileType = convertView.findViewById(R.id.tv_file_type);
            holder.statusView = convertView.findViewById(R.id.tv_status);
            holder.submitter = convertView.findViewById(R.id.tv_submitter);
            holder.responseView = convertView.findViewById(R.id.tv_response_quality);
            holder.expectTime = convertView.findViewById(R.id.tv_expect_take_time);

            holder.editButton = convertView.findViewById(R.id.edit);
            holder.detailButton = convertView.findViewById(R.id.detail);

            convertView.setTag(holder);
        } else {
            holder = (PrintViewHolder) convertView.getTag();
        }

        holder.fileType.setText(prints.get(position).getFile_type());
        holder.submitter.setText("申请人:"+prints.get(position).getSubmit_person());
        holder.expectTime.setText("预计完成时间:"+prints.get(position).getExpect_take_time());
        holder.statusView.setText(prints.get(position).getStatus());
        // Accepted, finished and collected statuses turn green, and unaccepted and terminated ones
        // turn red. Any other status sets no color, so the row keeps the color it already had.
        switch (prints.get(position).getStatus()){
            case "已受理":
            case "已完成":
            case "已取件":
                holder.statusView.setTextColor(Color.parseColor("#BAD996"));
                break;
            case "未受理":
            case "已终止":
                holder.statusView.setTextColor(Color.parseColor("#FE0001"));
                break;
        }
        // The three named outcomes show a colored quality label. Any other value is treated as a
        // remaining-time countdown and shown in orange under a countdown label.
        switch (prints.get(position).getResponse_quality()){
            case "尚未完成":
                holder.responseView.setText(Html.fromHtml("响应质量:<font color='#FE0001'>" + prints.get(position).getResponse_quality() + "</font>"));
                break;
            case "提前完成":
                holder.responseView.setText(Html.fromHtml("响应质量:<font color='#BAD996'>" + prints.get(position).getResponse_quality() + "</font>"));
                break;
            case "逾期完成":
                holder.responseView.setText(Html.fromHtml("响应质量:<font color='#BAD996'>" + prints.get(position).getResponse_quality() + "</font>"));
                break;
            default:
                holder.responseView.setText(Html.fromHtml("完成时间倒计时:<font color='#F39B37'>" + prints.get(position).getResponse_quality() + "</font>"));
                break;

            //文件打印响应质量：尚未完成，逾期完成，提前完成
        }
        // Comparing with the logged-in teacher's id from getUserOrRedirect limits editing to the
        // submitter. getSubmit_teacher_id must not return null, because equals is called on it.
        if (prints.get(position).getSubmit_teacher_id().equals(app.getUserOrRedirect().getTeacher_id())
                && prints.get(position).getStatus().equals("未受理")) {//申请人&&未受理，显示编辑按钮
            holder.editButton.setImageResource(R.mipmap.edit);
            holder.editButton.setOnClickListener(v -> onApplyClick(position, v));
        } else {
            holder.editButton.setImageResource(R.mipmap.null_edit);
            // The listener must be cleared because a recycled row may still hold the edit listener
            // of an editable request.
            holder.editButton.setOnClickListener(null);
        }
        // The detail listener is replaced on every bind so that it refers to this row's position.
        holder.detailButton.setOnClickListener(v -> onViewClick(position, v));
        return convertView;
    }

    private void onApplyClick(int position, View v) {
        Intent intent = new Intent(context, ApplyPrintAct.class);
        // Type "1" marks the edit-button path and "2" the detail-button path; apart from that, the
        // two intents carry the same extras.
        intent.putExtra("type","1");
        intent.putExtra("is_manager",isManager);
        intent.putExtra("print",prints.get(position));
        context.startActivity(intent);
    }

    private void onViewClick(int position, View v) {
        Intent intent = new Intent(context, ApplyPrintAct.class);
        intent.putExtra("type","2");
        intent.putExtra("is_manager",isManager);
        intent.putExtra("print",prints.get(position));
        context.startActivity(intent);
    }

    public class PrintViewHolder {
        TextView fileType,statusView,submitter,responseView,expectTime;
        ImageView editButton,detailButton;
    }
}
