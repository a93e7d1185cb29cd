/*
 * Binds ContactPerson rows from a list held by reference and reuses holders kept in each view's
 * tag. On each bind, ImageLoader is asked to show the person's photo. It receives a URL that
 * ApiRequests builds from the person's id and the application, the school id, the person id, and a
 * bitmap decoded from R.drawable.teacher. The badge is shown only when selectMode is not "2" and
 * the person's checked flag is not "0".
 */
package app.contacts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import app.image.ImageLoader;

import app.util.ApiRequests;

import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.R;

/**
 * One row per ContactPerson, with photo, name and a "选中" badge.
 */
public class PersonListAdapter extends BaseAdapter {

    List<ContactPerson> items;
    Context context;
    String selectMode;
    private MyApplication app;
    PersonListAdapter(Context context, List<ContactPerson> persons, String select){
        this.context = context;
        this.items = persons;
        this.selectMode = select;
        // The application context must be a MyApplication; getView reads the school from it for
        // every photo.
        this.app = (MyApplication)context.getApplicationContext();
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(final int position, View convertView, ViewGroup parent) {
        final PersonViewHolder holder;
        if (convertView == null){
            holder = new PersonViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_person,null);
            holder.photo = convertView.findViewById(R.id.photo);
            holder.badge = convertView.findViewById(R.id.tv_badge);
            holder.name = convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        }else{
            holder = (PersonViewHolder)convertView.getTag();
        }
        holder.name.setText(items.get(position).getName());
        // 添加图片
        String url = ApiRequests.teacherPhotoUrl(items.get(position).getId(),app);
        // The bitmap from R.drawable.teacher is decoded again on every bind.
        ImageLoader.getInstance().display(context,holder.photo,app.getSchool().getSchool_id(),
                items.get(position).getId(),url,BitmapFactory.decodeResource(context.getResources(),R.drawable.teacher));
        // 设置徽章
        if(selectMode.equals("2") || items.get(position).getChecked().equals("0"))
        {
            // Visibility is set in both branches, so a recycled row never keeps a badge from its
            // previous person.
            holder.badge.setVisibility(View.GONE);
        }
        else
        {
            holder.badge.setVisibility(View.VISIBLE);
            holder.badge.setBackgroundResource(R.color.badge_background);
            holder.badge.setText("选中");
            holder.badge.setTextColor(context.getResources().getColor(R.color.green));
        }
        return convertView;

    }
    /**
     * Static, so holders carry no reference to the adapter.
     */
    static class PersonViewHolder{
        ImageView photo;
        TextView badge;
        TextView name;
    }
}
