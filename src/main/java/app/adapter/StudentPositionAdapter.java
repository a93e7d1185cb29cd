/*
 * Lists class-cadre positions as rows showing the student name with the status in parentheses,
 * with edit and delete buttons visible when editable is 0. Edit opens StateEditAct with the
 * Position as the person extra. Delete posts a signed del_class_cadres_status command for the
 * row's stu_job_id through ScalarApiClient. A reply code of "0" sends a local REFRESH broadcast so
 * a listener can reload; other outcomes show a toast. Rows are never enabled as list items.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.text.TextUtils;

import java.util.List;

import app.http.ScalarApiClient;
import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.Activity.StudentManage.ClassLeaderManagement.StateEditAct;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Position;

public class StudentPositionAdapter extends BaseAdapter {
    Context context;

    private List<Position> positions;

    /**
     * 0 shows the edit and delete buttons; any other value hides both.
     */
    int editable;

    /**
     * Package-private constructor, so instances can be created only from classes in the
     * app.adapter package.
     */
    StudentPositionAdapter(Context context, List<Position> positions, int editable) {
        this.context = context;
        this.positions = positions;
        this.editable = editable;
        MyApplication myApplication = (MyApplication) context.getApplicationContext();
    }

    @Override
    public int getCount() {
        return positions.size();
    }

    @Override
    public Object getItem(int position) {
        return positions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"SetTextI18n", "InflateParams"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StudentViewHolder studentViewHolder;
        if (convertView == null) {
            studentViewHolder = new StudentViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_student_used_item_manage, null);
            studentViewHolder.nameView = convertView.findViewById(R.id.name);
            studentViewHolder.editButton = convertView.findViewById(R.id.student_edit);
            studentViewHolder.deleteButton = convertView.findViewById(R.id.student_delete);
            convertView.setTag(studentViewHolder);
        } else {
            studentViewHolder = (StudentViewHolder) convertView.getTag();
        }
        studentViewHolder.nameView.setText(positions.get(position).getStudent_name() +
                "(" + positions.get(position).getStatus() + ")");
        // Buttons are hidden with INVISIBLE rather than GONE, so the row keeps the same layout in
        // both modes. In the editable branch the listeners are set on every bind, so the lambdas
        // capture the position of the row now shown.
        if (editable == 0) {
            studentViewHolder.editButton.setVisibility(View.VISIBLE);
            studentViewHolder.deleteButton.setVisibility(View.VISIBLE);
            studentViewHolder.editButton.setOnClickListener(v -> openEditAct(position, v));
            studentViewHolder.deleteButton.setOnClickListener(v -> deleteCadre(position, v));
        } else {
            studentViewHolder.editButton.setVisibility(View.INVISIBLE);
            studentViewHolder.deleteButton.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    class StudentViewHolder {
        TextView nameView;
        ImageView editButton, deleteButton;
    }

    /**
     *  跳转状态编辑页面
     */
    private void openEditAct(int position, View view) {
        Intent intent = new Intent(context, StateEditAct.class);
        // The Position is passed as an extra, so it has to be Serializable or Parcelable for a
        // putExtra overload to accept it.
        intent.putExtra("person", positions.get(position));
        context.startActivity(intent);
    }

    /**
     * 删除岗位人员， 成功后发送刷新广播
     */
    private void deleteCadre(int position, View view) {
        try {
            // The signature is computed from addCondition(request, condition), and the posted body
            // comes from the same call; the current date-time is sent as a separate argument.
            JSONObject request = ApiRequests.buildCmdRequest("del_class_cadres_status");
            JSONObject condition = ApiRequests.buildJsonPairs("stu_job_id", positions.get(position).getStu_job_id());
            String generateSign = ApiRequests.buildSignedBody(ApiRequests.addCondition(request, condition));
            // enqueue runs the call asynchronously; the row's stu_job_id is read when the request
            // is built, so the record deleted is the one shown when the button was tapped.
            ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(request, condition).toString(), ApiRequests.currentDateTime(), generateSign).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    try {
                        String body = response.body();
                        JSONObject jsonObject = new JSONObject(body);
                        String code = JsonUtil.optString(jsonObject,"code");
                        // Only code "0" sends the refresh intent, which carries the reply's code
                        // and msg. Other codes, a null or non-JSON body and network failures show
                        // a toast instead.
                        if (code.equals("0")) {
                            // The action string has to match the filter registered by the
                            // receiver, and LocalBroadcastManager delivers the intent only within
                            // this app's process.
                            androidx.localbroadcastmanager.content.LocalBroadcastManager mLocalBroadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
                            Intent intent = new Intent("xzd.xiaozhida.com.Activity.StudentManage.ClassLeaderManagement.REFRESH");
                            intent.putExtra("code", JsonUtil.optString(jsonObject,"code"));
                            intent.putExtra("msg", JsonUtil.optString(jsonObject,"msg"));
                            mLocalBroadcastManager.sendBroadcast(intent);
                        } else {
                            String msg = JsonUtil.optString(jsonObject,"msg");
                            Toast.makeText(context, TextUtils.isEmpty(msg) ? "删除失败" : msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception ex) {
            // Errors while building or queuing the request are only printed; no toast is shown in
            // that case.
            ex.printStackTrace();
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Together with isEnabled returning false, rows are not clickable or selectable as list
        // items; only the inner buttons respond to taps.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }
}
