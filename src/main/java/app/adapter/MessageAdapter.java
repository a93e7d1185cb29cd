/*
 * Displays CamPus messages as rows with content, sending department and send time, reusing rows
 * through a holder kept in each view's tag.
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

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.CamPus;

/**
 * 校园消息适配器
 */
public class MessageAdapter extends BaseAdapter{

    /**
     * Held by reference; the caller refreshes the list with notifyDataSetChanged after changing
     * it.
     */
    List<CamPus> messages;

    Context context;

    /**
     * The argument order is list first, then context, unlike the other adapters in this package.
     */
    public MessageAdapter(List<CamPus> messages, Context context) {
        this.messages = messages;

        this.context = context;
    }


    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int i) {
        return messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        MessageViewHolder holder = null;

        // Inflate message_item and look up its three text views only when no recycled row is
        // given.
        if (view == null) {
            holder = new MessageViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.message_item, null);
            holder.sendTimeText = view.findViewById(R.id.send_time_text);
            holder.deptNameText = view.findViewById(R.id.dept_name_text);
            holder.contentText = view.findViewById(R.id.content_text);
            view.setTag(holder);
        } else {
            holder = (MessageViewHolder) view.getTag();
        }

        //消息内容
        holder.contentText.setText(messages.get(i).getMsg());
        //机构名称
        holder.deptNameText.setText(messages.get(i).getDept_name());
        //发送时间
        holder.sendTimeText.setText(messages.get(i).getSend_time());

        return view;
    }

    /**
     * Public holder for the row's text views. The send time is shown as the raw string from the
     * record, with no reformatting.
     */
    public class MessageViewHolder {
        public TextView sendTimeText;
        public TextView deptNameText;
        public TextView contentText;
    }
}
