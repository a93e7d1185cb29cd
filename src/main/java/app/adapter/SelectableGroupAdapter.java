/*
 * Lists ClassItem groups for picking contacts and reports selection state and picks to a shared
 * Handler. In mode "0", each row's badge sums up how many of the group's students are checked and
 * posts that state on every bind. A badge tap posts either the whole group or the checked
 * students, and a name tap opens a PersonSelectPopup. In any other mode a row tap opens the popup.
 * People chosen in the popup are posted one by one as message 4, and examId and subjectId are just
 * passed to the popup.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.contacts.ClassItem;
import app.contacts.ContactPerson;
import app.dialog.PersonSelectPopup;
import xzd.xiaozhida.com.R;

/**
 * 班级列表，人员列表适配器
 */
public class SelectableGroupAdapter extends BaseAdapter {

    List<ClassItem> groups;
    Context context;
    /**
     * Message codes sent: 0 whole group from the badge, 1 checked-student list, 4 one chosen
     * person, 5 group fully checked, 6 group partly checked or unchecked.
     */
    private Handler handler;
    /**
     * "0" turns on the badge behaviour; any other value uses the row tap instead.
     */
    String mode;
    private String examId;
    private String subjectId;

    SelectableGroupAdapter(Context context, List<ClassItem> groups, Handler handler, String mode, String examId, String subjectId) {
        this.context = context;
        this.groups = groups;
        this.handler = handler;
        this.mode = mode;
        this.examId = examId;
        this.subjectId = subjectId;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int i) {
        return groups.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        GroupViewHolder holder = null;
        if (view == null) {
            holder = new GroupViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.selctable_group_item, null);
            holder.nameText = view.findViewById(R.id.name_text);
            holder.countBadge = view.findViewById(R.id.count_badge);
            holder.selectRow = view.findViewById(R.id.select_row);
            view.setTag(holder);
        } else {
            holder = (GroupViewHolder) view.getTag();
        }
        holder.nameText.setText(groups.get(i).getTitle());

        if (mode.equals("0")) {
            // Only students whose checked value is exactly "1" count. For a group of 3, two
            // checked shows "2" and posts 6, three checked shows "全" and posts 5, and none leaves
            // the badge blank and posts 6.
            final List<ContactPerson> selected = new ArrayList<ContactPerson>();
            for (int j = 0; j < groups.get(i).getStudents().size(); j++) {
                if (groups.get(i).getStudents().get(j).getChecked().equals("1")) {
                    selected.add(groups.get(i).getStudents().get(j));
                }
            }
            // The size test stops an empty group counting as fully selected, since 0 of 0 would
            // otherwise match.
            if (selected.size() == groups.get(i).getStudents().size() && groups.get(i).getStudents().size() != 0) {
                holder.countBadge.setBackgroundResource(R.mipmap.check_bg);
                holder.countBadge.setText("全");
                // These state messages go out on each getView call, so the handler gets an update
                // whenever a row is drawn or redrawn, not just when the selection changes.
                Message message = new Message();
                message.what = 5;
                message.obj = groups.get(i);
                handler.sendMessage(message);
            } else if (selected.size() != 0) {
                Message message = new Message();
                message.what = 6;
                message.obj = groups.get(i);
                handler.sendMessage(message);
                holder.countBadge.setBackgroundResource(R.mipmap.check_bg);
                holder.countBadge.setText("" + selected.size());
            } else {
                holder.countBadge.setBackgroundResource(R.mipmap.uncheck_bg);
                holder.countBadge.setText("");
                Message message = new Message();
                message.what = 6;
                message.obj = groups.get(i);
                handler.sendMessage(message);
            }

            // The selected list is captured when the row is bound, so a tap posts the state as of
            // the last bind.
            holder.countBadge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message message;
                    if (selected.size() == 0) {
                        // 如果选中的学生为0就添加全部
                        message = new Message();
                        message.what = 0;
                        message.obj = groups.get(i);
                    } else {
                        message = new Message();
                        message.what = 1;
                        message.obj = selected;
                    }
                    handler.sendMessage(message);
                }
            });
            holder.nameText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showPopup(groups.get(i));
                }
            });
        } else {
            holder.selectRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPopup(groups.get(i));
                }
            });
        }
        return view;
    }

    class GroupViewHolder {
        TextView nameText, countBadge;
        LinearLayout selectRow;
    }

    /**
     * 弹出人员选择
     */
    private void showPopup(ClassItem classItem) {
        // The context must be an Activity containing a view with id layout_root, because the popup
        // is anchored to it.
        PersonSelectPopup personSelectPopup = new PersonSelectPopup(context, classItem, mode, examId, subjectId);
        // 允许弹窗超出屏幕边界
        personSelectPopup.setClippingEnabled(false);
        // 显示在根布局底部居中
        personSelectPopup.showAtLocation((View) ((Activity) context).findViewById(R.id.layout_root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // 设置关闭按钮的监听器
        personSelectPopup.setOnCloseListener(new PersonSelectPopup.OnCloseListener() {
            @Override
            public void onClose() {
                personSelectPopup.dismiss();
            }
        });
        // 设置弹出框里新增按钮的监听器
        personSelectPopup.setOnSelectListener(new PersonSelectPopup.OnSelectListener() {
            @Override
            public void onSelect(List<ContactPerson> selected) {
                // Each chosen person is sent as its own message 4. An empty selection sends
                // nothing and just closes the popup.
                for (int j = 0; j < selected.size(); j++) {
                    Message message = new Message();
                    message.what = 4;
                    message.obj = selected.get(j);
                    handler.sendMessage(message);
                }
                personSelectPopup.dismiss();
            }
        });
    }
}
