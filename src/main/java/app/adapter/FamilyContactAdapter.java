/*
 * Lists family contacts, one row per String[] that shows element 0, each with an edit icon.
 * Tapping the icon opens an AccountDialog built with element 0. When the dialog's listener
 * supplies an account_id, a signed "reset_family_info" request is posted for that row, and the
 * server's msg is shown as a toast. The dialog is dismissed whether the call fails or returns.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import app.util.ApiRequests;

import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Application.MyApplication;
import app.dialog.AccountDialog;

/**
 * Each row is a String[] where index 0 is displayed and sent as parent_mobile_number, and index 1
 * is sent as account_id.
 */
public class FamilyContactAdapter extends BaseAdapter {

    Context context;

    /**
     * Each element must have at least two entries; index 1 is read when the reset request is
     * built.
     */
    List<String[]> rows;

    public FamilyContactAdapter(Context context, List arrays) {
        this.context = context;
        this.rows = arrays;
        MyApplication app = (MyApplication) context.getApplicationContext();
    }

    /**
     * Conditions sent: "mobile_number" gets the value from the dialog, "account_id" gets row[1]
     * and "parent_mobile_number" gets row[0]. The body that is signed and the body that is posted
     * are both built from addCondition(request, conditions).
     */
    private void resetFamilyInfo(int position, AccountDialog dialog, String account_id) {
        JSONObject request = ApiRequests.buildCmdRequest("reset_family_info");
        JSONObject conditions = ApiRequests.buildJsonPairs("mobile_number", account_id,"account_id", rows.get(position)[1],"parent_mobile_number", rows.get(position)[0]);
        String token = ApiRequests.buildSignedBody(ApiRequests.addCondition(request, conditions));
        Call<String> call_send = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(request,conditions).toString(),ApiRequests.currentDateTime(), token);
        call_send.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(context, t.getMessage(), Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }

            @Override
            public void onResponse(Call<String> call,
                                   Response<String> response) {
                // A null body, a non-JSON body or a reply with no "msg" throws here. The stack
                // trace is printed, no toast appears, and the dialog is still dismissed below.
                try {
                    String responseStr = response.body();
                    JSONObject obj = new JSONObject(responseStr);
                    Toast.makeText(context, obj.getString("msg"),
                            Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Kept outside the try so the dialog closes even when the reply cannot be parsed.
                dialog.dismiss();
            }
        });
    }

    private void showEditDialog(int position, View view) {
        // The dialog shows element 0 of the row. The listener captures both the position and this
        // dialog, so the network callback closes the same dialog that started the request.
        AccountDialog dialog = new AccountDialog(context, rows.get(position)[0]);
        dialog.show();
        dialog.setListener(account_id -> resetFamilyInfo(position, dialog, account_id));
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, final ViewGroup parent) {
        ContactHolder holder = null;
        if (view == null) {
            holder = new ContactHolder();
            view = LayoutInflater.from(context).inflate(R.layout.contact_list_item_2, null);
            holder.nameView = view.findViewById(R.id.contact_list_item_2_name);
            holder.editButton = view.findViewById(R.id.contact_list_item_2_edit);
            view.setTag(holder);
        } else {
            holder = (ContactHolder) view.getTag();
        }

        // 姓名
        holder.nameView.setText(rows.get(position)[0]);
        // 编辑
        holder.editButton.setOnClickListener(v -> showEditDialog(position, v));

        return view;
    }

    /**
     * Holds the row's name view and edit icon, found once per inflated row and kept in the view's
     * tag.
     */
    class ContactHolder {
        TextView nameView;
        ImageView editButton;
    }
}
