/*
 * Shows roll-call names as an expandable list: each group header gives a title and a head count,
 * and each non-empty group opens to a single child holding a nested list or grid of all its
 * members. Type 0 titles three groups (unread, read without a remark, read with a remark); any
 * other type titles sign-in, not signed in, leave, late and absent. The group at index 2 for type
 * 0, or index 0 otherwise, is bound to a MeetingReceiptAdapter and its header arrow is hidden;
 * every other group binds a ContactAdapter to a grid.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.MyGridView;
import xzd.xiaozhida.com.View.MyListView;

public class RollCallAdapter extends BaseExpandableListAdapter {
    Context context;
    /**
     * Each inner list is one group and each map one person; the inner lists are handed whole to
     * the nested adapters.
     */
    List<List<HashMap<String,String>>> groups;
    /**
     * Only the value 0 selects the three-title layout; any other value selects the five-title one.
     */
    String type;

    public RollCallAdapter(Context context, List<List<HashMap<String, String>>> groups,String type) {
        this.context=context;
        this.groups=groups;
        this.type=type;
    }

    @Override
    public Object getChild(int i, int i1) {
        return groups.get(i).get(i1);
    }

    @Override
    public long getChildId(int i, int i1) {
        return i1;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int i, int i1, boolean b, View view, ViewGroup group) {
        // Each branch below sets exactly one of these, and the binding branch further down must
        // take the same path or it dereferences a null holder.
        ChildHolder holder=null;
        GridHolder holder2=null;
        // The child layout depends on the group, so a new view is inflated every time
        if(type.equals("0")){
            // For type 0, group 2 gets the list layout and the other groups the grid layout.
            if(i==2){
                holder=new ChildHolder();
                view= LayoutInflater.from(context).inflate(R.layout.item_roll_call_list2,null);
                holder.listView=view.findViewById(R.id.mlv);
                view.setTag(holder);
            }else {
                holder2=new GridHolder();
                view= LayoutInflater.from(context).inflate(R.layout.item_roll_call_grid,null);
                holder2.gridView=view.findViewById(R.id.mgv);
                view.setTag(holder2);
            }
        }else {
            if(i==0){
                holder=new ChildHolder();
                view= LayoutInflater.from(context).inflate(R.layout.item_roll_call_list1,null);
                // This layout's widget is a MyGridView, so it goes into ChildHolder.gridView while
                // listView stays null.
                holder.gridView=view.findViewById(R.id.mgv_list1);
                view.setTag(holder);
            }else {
                holder2=new GridHolder();
                view= LayoutInflater.from(context).inflate(R.layout.item_roll_call_grid,null);
                holder2.gridView=view.findViewById(R.id.mgv);
                view.setTag(holder2);
            }
        }

        if(type.equals("0")){
            if(i==2){
                // The nested adapter receives the whole group together with the type.
                MeetingReceiptAdapter listAdapter=new MeetingReceiptAdapter(context,groups.get(i),type);
                holder.listView.setAdapter(listAdapter);
            }else {
                ContactAdapter contactAdapter=new ContactAdapter(context,groups.get(i));
                holder2.gridView.setAdapter(contactAdapter);
            }
        }else {
            if(i==0){
                MeetingReceiptAdapter listAdapter=new MeetingReceiptAdapter(context,groups.get(i),type);
                holder.gridView.setAdapter(listAdapter);
            }else {
                ContactAdapter contactAdapter=new ContactAdapter(context,groups.get(i));
                holder2.gridView.setAdapter(contactAdapter);
            }
        }

        return view;
    }

    @Override
    public int getChildrenCount(int i) {
        // A non-empty group always has exactly one child, the nested view carrying every member,
        // so 12 names give one child and an empty group gives none.
        if(groups.get(i).size()==0){
            return 0;
        }
        return 1;
    }

    @Override
    public Object getGroup(int i) {
        return groups.get(i);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup group) {
        GroupHolder holder=null;
        // Headers reuse recycled views through the holder in the tag, unlike child views.
        if(view==null){
            holder=new GroupHolder();
            view= LayoutInflater.from(context).inflate(R.layout.item_roll_call_group,null);
            holder.titleView=view.findViewById(R.id.tv);
            holder.arrowView=view.findViewById(R.id.iv_arrow);
            view.setTag(holder);
        }else {
            holder= (GroupHolder) view.getTag();
        }
        if(type.equals("0")){
            if(i==2){
                holder.arrowView.setVisibility(View.INVISIBLE);
            }else {
                holder.arrowView.setVisibility(View.VISIBLE);
                // b is the expanded flag: a down arrow when expanded, a right arrow when
                // collapsed.
                if(b){
                    holder.arrowView.setBackgroundResource(R.drawable.arrow_bottom);
                }else {
                    holder.arrowView.setBackgroundResource(R.drawable.arrow_right);
                }
            }
            if(i==0){
                // The count is the group's size, so five entries in group 0 read 未读名单5人.
                holder.titleView.setText("未读名单"+groups.get(i).size()+"人");
            }else if(i==1){
                holder.titleView.setText("已读名单(未备注)"+groups.get(i).size()+"人");
            }else {
                holder.titleView.setText("已读名单(有备注)"+groups.get(i).size()+"人");
            }
        }else {
            if(i==0){
                holder.arrowView.setVisibility(View.INVISIBLE);
            }else {
                holder.arrowView.setVisibility(View.VISIBLE);
                if(b){
                    holder.arrowView.setBackgroundResource(R.drawable.arrow_bottom);
                }else {
                    holder.arrowView.setBackgroundResource(R.drawable.arrow_right);
                }
            }

            if(i==0){
                holder.titleView.setText("签到名单"+groups.get(i).size()+"人");
            }else if(i==1){
                holder.titleView.setText("未签到名单"+groups.get(i).size()+"人");
            }else if(i==2){
                holder.titleView.setText("请假名单"+groups.get(i).size()+"人");
            }else if(i==3){
                holder.titleView.setText("迟到名单"+groups.get(i).size()+"人");
            }else {
                holder.titleView.setText("旷会名单"+groups.get(i).size()+"人");
            }
        }

        return view;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they are reported as not stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Child rows are not selectable, so the expandable list reports no child clicks for them.
        return false;
    }


    /**
     * Only one field is set per view: listView for the type 0 list layout, gridView for the other
     * types' first group.
     */
    static class ChildHolder{
        MyGridView gridView;
        MyListView listView;
    }
    static class GridHolder{
        MyGridView gridView;
    }
    static class GroupHolder{
        TextView titleView;
        ImageView arrowView;
    }
}
