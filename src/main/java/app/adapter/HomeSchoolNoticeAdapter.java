/*
 * Binds a list of home-school notice beans to recycled list rows and lets each row reopen its
 * notice in the notice-sending screen. The items list is shared by the count, lookup, row-binding
 * and click paths, so it must be non-null before the list first asks for a count. Each row shows
 * the send time as month and day with a weekday, a truncated date, title, message, read and unread
 * counts, and office plus sender. The first row is drawn differently from the rest.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import util.DateUtils;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Activity.Interactive.HomeSchool.FaqiTongzhi;
import xzd.xiaozhida.com.bean.HomeSchoolBean;
import xzd.xiaozhida.com.bean.SearchViewOfficeBean;

/**
 * 家校通知的adapter
 */

public class HomeSchoolNoticeAdapter extends BaseAdapter {

    private Context context;
    private List<HomeSchoolBean> items;

    /**
     * Replaces the list reference rather than copying it, then asks the attached list to rebind
     * every visible row.
     */
    public void setItems(List<HomeSchoolBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * 家校通知的adapter
     * @param context 上下文
     * @param items 数据集合
     */
    public HomeSchoolNoticeAdapter(Context context, List<HomeSchoolBean> items)
    {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // No null check here or in the constructor, so a null items list fails as soon as the list
        // measures itself.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever items are inserted or removed.
        return position;
    }

    @SuppressLint({"InflateParams", "SimpleDateFormat", "SetTextI18n"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A view is inflated and its holder built only once; recycled views reuse the holder
        // stored in their tag, which saves repeated findViewById calls.
        if (convertView == null){

            convertView = LayoutInflater.from(context).inflate(R.layout.item_home_school_notice, null);
            holder = new ViewHolder();
            LinearLayout layout = convertView.findViewById(R.id.notice_item_layout);
            holder.iconImage = convertView.findViewById(R.id.item_home_school_confirmed_icon_png);
            holder.indicatorLine = convertView.findViewById(R.id.item_home_school_confirmed_vertical_line_png);
            holder.detailButton = convertView.findViewById(R.id.item_home_school_confirmed_detail_btn);
            holder.titleText = convertView.findViewById(R.id.item_home_school_confirmed_title_txt);
            holder.contentText = convertView.findViewById(R.id.item_home_school_confirmed_content_txt);
            holder.readNumText = convertView.findViewById(R.id.item_home_school_confirmed_readed_num_txt);
            holder.extraText = convertView.findViewById(R.id.item_home_school_confirmed_extra_txt);
            holder.noReadNumText = convertView.findViewById(R.id.item_home_school_confirmed_unread_num_txt);
            holder.dateText = convertView.findViewById(R.id.item_home_school_confirmed_date_txt);
            holder.shortDateText = convertView.findViewById(R.id.item_home_school_confirmed_short_date_txt);
            holder.officeText = convertView.findViewById(R.id.item_home_school_confirmed_sender_txt);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The listener is set on every bind, not only at inflation, because a recycled view may
        // previously have shown another position; the lambda captures the current position.
        holder.detailButton.setOnClickListener((v) -> openDetail(position, v));

        // The first row gets the blue dot and a hidden line. The else branch must reset both, or a
        // recycled first-row view would keep that look at another position.
        if (position == 0){
            holder.iconImage.setBackgroundResource(R.mipmap.official_dot_blue_png);
            holder.indicatorLine.setVisibility(View.INVISIBLE);
        }
        else{
            holder.iconImage.setBackgroundResource(R.mipmap.official_dot_png);
            holder.indicatorLine.setVisibility(View.VISIBLE);
        }

        // With no send time, strTime stays empty and only the weekday part, if any, is shown.
        String strTime="";
        if (!TextUtils.isEmpty(items.get(position).getSend_time()))
        {
            strTime=items.get(position).getSend_time();
            // Parses the full yyyy-MM-dd HH:mm:ss form and reformats it to the MM月dd日 pattern,
            // which keeps only month and day.
            SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date date=null;
                date=simpleDateFormat.parse(strTime);
                simpleDateFormat=new SimpleDateFormat("MM月dd日");
                strTime=simpleDateFormat.format(date);
            } catch (ParseException e) {
                // On a parse failure strTime keeps the raw send time, so the unformatted string is
                // shown instead.
                e.printStackTrace();
            }
        }
        // This view is hidden on every bind, including on recycled views.
        holder.extraText.setVisibility(View.GONE);
        //日期和星期
        holder.dateText.setText(strTime+" "+(items.get(position).getSend_time()==null?"":DateUtils.getChineseWeekday(items.get(position).getSend_time())));
        // Keeps the first 11 characters, which for the yyyy-MM-dd HH:mm:ss form is the date plus
        // its trailing space. Null or shorter values are passed through unchanged.
        if(items.get(position).getSend_time()!=null&&items.get(position).getSend_time().length()>11)
        {
            String time=items.get(position).getSend_time().substring(0,11);
            holder.shortDateText.setText(time);
        }
        else
        {
            holder.shortDateText.setText(items.get(position).getSend_time());
        }
        holder.titleText.setText(items.get(position).getMsg_title());
        holder.contentText.setText(items.get(position).getMsg());
        holder.readNumText.setText(items.get(position).getReadNum());
        holder.noReadNumText.setText(items.get(position).getNoReadNum());
        // Only the first office in the list is used. When the list is null or empty, or the first
        // office name is empty, the text is a space followed by the sender name.
        if(items.get(position).getSearchViewOfficeBeanList()!=null&&items.get(position).getSearchViewOfficeBeanList().size()>0)
        {
            if(TextUtils.isEmpty(items.get(position).getSearchViewOfficeBeanList().get(0).getOffice_name()))
                holder.officeText.setText(" "+items.get(position).getuName());
            else
                holder.officeText.setText(items.get(position).getSearchViewOfficeBeanList().get(0).getOffice_name()+" "+items.get(position).getuName());
        }
        else
        {
            holder.officeText.setText(" "+items.get(position).getuName());
        }

        return convertView;

    }

    /**
     * 复用列表项中的控件
     */
    class ViewHolder{

        // 按钮
        ImageView detailButton;

        // 图标
        ImageView iconImage;

        // 分隔线
        ImageView indicatorLine;

        // 发布日期条目
        TextView dateText;

        // 标题条目
        TextView titleText;

        // 内容条目
        TextView contentText;

        // 已读人数条目
        TextView readNumText;

        // 不显示的条目
        TextView extraText;

        //未读人数
        TextView noReadNumText;
        //日期
        TextView shortDateText;
        //部门和发送人
        TextView officeText;
    }

    /**
     * 打开发起通知页面，并带上该条通知的标题和内容
     * @param position 被点击的列表项的位置
     * @param view 被点击的按钮
     */
    private void openDetail(int position, View view){

        // Reopens the sending screen with flag "0", prefilled with the clicked notice's title
        // under "biaoti" and its message under "content".
        Intent intent = new Intent(context, FaqiTongzhi.class);
        intent.putExtra("flag", "0");
        intent.putExtra("biaoti",items.get(position).getMsg_title());
        intent.putExtra("content",items.get(position).getMsg());
        context.startActivity(intent);
    }
}
