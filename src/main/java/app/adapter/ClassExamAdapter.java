/*
 * Shows exam groups in an expandable list, where each group header is one exam and its single
 * child row holds a nested list of that exam's classes. Headers whose remark is 未完成 get two live
 * controls: the left one opens a confirm dialog and then posts a signed delete_exam request, and
 * the right one opens CreatTestScoreAct for that group. Tapping a class in the nested list opens
 * EntryReleaseAct with the group, the class and a Course built from the group. Delete outcomes
 * reach the shared handler as what=1 on success or what=2 on failure, with a message text in obj.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import app.dialog.DeleteExamDialog;
import app.http.ScalarApiClient;
import app.util.ApiRequests;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Activity.EducationManage.ScoreRegistration.CreatTestScoreAct;
import xzd.xiaozhida.com.Activity.EducationManage.ScoreRegistration.EntryReleaseAct;
import xzd.xiaozhida.com.View.MyListView;
import xzd.xiaozhida.com.bean.AddClass;
import xzd.xiaozhida.com.bean.Course;

public class ClassExamAdapter extends BaseExpandableListAdapter {
    Context context;
    /**
     * Groups in display order. getGroupCount treats null as zero groups, but the other methods
     * index this list with no null check.
     */
    List<AddClass> items;

    /**
     * Receives delete results only: what=1 when the server code is "0", and what=2 for any other
     * code, a parse error or a network failure.
     */
    Handler handler;

    public ClassExamAdapter(Context context, List<AddClass> items, Handler handler) {
        this.context = context;
        this.items = items;
        this.handler = handler;
    }

    /**
     * position indexes the inner class list, not the groups.
     */
    private void onChildItemClick(int groupPosition, AdapterView<?> parent, View v, int position, long id) {
        // The target screen receives the course as its own extra, so it is copied out of the
        // group's course id and name rather than passed as the whole group.
        Course course = new Course();
        course.setCourse_id(items.get(groupPosition).getCourse_id());
        course.setCourse_name(items.get(groupPosition).getCourse_name());
        Intent intent = new Intent(context, EntryReleaseAct.class);
        intent.putExtra("addClass", items.get(groupPosition));
        // position indexes the same getmList list that backs this group's nested
        // ExamClassStatusAdapter, so the tapped row and the class sent always match.
        intent.putExtra("banji", items.get(groupPosition).getmList().get(position));
        intent.putExtra("course", course);
        context.startActivity(intent);
    }

    /**
     * Builds a delete_exam command with stu_exam_id as its condition, signs the combined request,
     * and posts it asynchronously. The result only comes back through the handler, never as a
     * return value.
     */
    private void deleteExam(int position) {
        JSONObject jb = ApiRequests.buildCmdRequest("delete_exam");
        JSONObject jb2 = ApiRequests.buildJsonPairs("stu_exam_id", items.get(position).getStu_exam_id());
        // The signature is computed over the same combined condition JSON that is sent as the form
        // body, alongside the current date-time string.
        String enKey = ApiRequests.buildSignedBody(ApiRequests.addCondition(jb, jb2));
        // 使用Retrofit 发送表单信息
        ScalarApiClient.getInstance().getApi()
                .postSigned(ApiRequests.addCondition(jb, jb2).toString(), ApiRequests.currentDateTime(), enKey)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // Any exception while reading the body, including a body that is not JSON
                        // or lacks the code or msg keys, falls to the catch and is reported as
                        // what=2.
                        try {
                            String str = response.body();
                            JSONObject result = new JSONObject(str);
                            // Only the string "0" counts as success. Both branches forward the
                            // server's msg text so the handler can show it.
                            if(result.getString("code").equals("0")){
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = result.getString("msg");
                                handler.sendMessage(msg);
                            } else {
                                Message msg = new Message();
                                msg.what = 2;
                                msg.obj = result.getString("msg");
                                handler.sendMessage(msg);
                            }

                        } catch (Exception e){
                            e.printStackTrace();

                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = e.getMessage();
                            handler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = t.getMessage();
                        handler.sendMessage(msg);
                    }
                });
    }

    /**
     * The dialog is shown before its listener is set, and the delete request is only sent when
     * that listener fires. Dismissing the dialog without confirming sends nothing.
     */
    private void showDeleteDialog(int position, View vvv) {
        DeleteExamDialog confirmDialog3 = new DeleteExamDialog(context);
        confirmDialog3.show();
        confirmDialog3.setListener(() -> {
                deleteExam(position);
        });
    }

    /**
     * The group goes under the key "AddClass", while onChildItemClick uses "addClass", so each
     * receiving screen must read its own spelling.
     */
    private void openCreateScore(int position, View v) {
        Intent intent = new Intent(context, CreatTestScoreAct.class);
        intent.putExtra("type", "1");
        intent.putExtra("AddClass", items.get(position));
        context.startActivity(intent);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return items.get(groupPosition).getmList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions and hasStableIds returns false, so the list does not rely on ids
        // surviving data changes.
        return childPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup viewGroup) {
        ClassListHolder viewholder;
        if (convertView == null) {
            viewholder = new ClassListHolder();
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.class_exam_listview_item, null);
            viewholder.listView = convertView.findViewById(R.id.listview);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ClassListHolder) convertView.getTag();
        }

        // Rebuilt on every bind. The item listener is reattached too, so taps use the current
        // group and not a recycled one.
        ExamClassStatusAdapter adapter = new ExamClassStatusAdapter(items.get(groupPosition).getmList(), context);
        viewholder.listView.setAdapter(adapter);
        viewholder.listView.setOnItemClickListener((parent, v, pos, id) -> {
                onChildItemClick(groupPosition, parent, v, pos, id);
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has exactly one child, the row hosting the nested class list, regardless of
        // how many classes the group has.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // A null list yields zero groups, so the list shows empty instead of calling size on null.
        if(items!=null){
            return items.size();
        }
        return 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupviewHolder holder;
        if (convertView == null) {
            holder = new GroupviewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_class_exam, null);
            holder.card = convertView.findViewById(R.id.card);
            holder.image = convertView.findViewById(R.id.image);
            holder.arrow = convertView.findViewById(R.id.arrow);
            holder.title = convertView.findViewById(R.id.title);
            holder.time = convertView.findViewById(R.id.time);
            holder.state = convertView.findViewById(R.id.state);
            holder.subject = convertView.findViewById(R.id.subject);
            holder.llLeft = convertView.findViewById(R.id.left);
            holder.flRight = convertView.findViewById(R.id.right);
            convertView.setTag(holder);
        } else {
            holder = (GroupviewHolder) convertView.getTag();
        }

        // Expanded groups get a different card background.
        if (isExpanded) {
            holder.card.setBackgroundResource(R.mipmap.card_3);
        } else {
            holder.card.setBackgroundResource(R.mipmap.card_bg_1);
        }
        // Example: a begin date of 2024-05-01 is shown as "考试时间:2024-05-01".
        holder.time.setText("考试时间:" + items.get(groupPosition).getBegin_date());
        holder.title.setText(items.get(groupPosition).getStu_exam_name());
        holder.state.setText(items.get(groupPosition).getRemark());
        holder.subject.setText(items.get(groupPosition).getCourse_name());

        // Views are recycled across groups, so both branches must set every color, icon and
        // listener. Otherwise a header could keep the state of the group it showed before.
        if(items.get(groupPosition).getRemark().equals("未完成")){

            if(items.get(groupPosition).getRemark().equals("未完成")){
                holder.state.setTextColor(Color.parseColor("#FE3E3E"));
            } else {
                holder.state.setTextColor(Color.parseColor("#F2952B"));
            }
            holder.image.setBackgroundResource(R.mipmap.enter);
            holder.arrow.setBackgroundResource(R.mipmap.enter1);
            holder.llLeft.setOnClickListener((v) -> {
                showDeleteDialog(groupPosition, v);
            });
            holder.flRight.setOnClickListener((v) -> {
                openCreateScore(groupPosition, v);
            });
        } else {
            holder.state.setTextColor(Color.parseColor("#9ED05B"));
            holder.image.setBackgroundResource(R.mipmap.enter0);
            holder.arrow.setBackgroundResource(R.mipmap.enter2);
            // Listeners are cleared and clickability turned off so that a recycled header from an
            // unfinished exam cannot still delete or open this one.
            holder.llLeft.setOnClickListener(null);
            holder.llLeft.setClickable(false);
            holder.flRight.setOnClickListener(null);
            holder.flRight.setClickable(false);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are not selectable themselves; taps are handled by the nested list's own item
        // listener set in getChildView.
        return false;
    }

    class GroupviewHolder {
        ImageView card;
        ImageView image;
        ImageView arrow;
        TextView title;
        TextView time;
        TextView state;
        TextView subject;
        LinearLayout llLeft;
        LinearLayout flRight;
    }

    class ClassListHolder {
        MyListView listView;
    }
}
