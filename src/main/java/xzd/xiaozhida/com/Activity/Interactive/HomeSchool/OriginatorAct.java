/*
 * Lets the user pick the sender text that is handed back to FaqiTongzhi: their own name, an
 * office/name entry from a spinner, or free text. onCreate stores the incoming "string" extra,
 * starts loadOffices and then runs init; enqueue returns without waiting, so init builds the
 * adapter over data_list while the request is still pending. The spinner, rl_mc and et_name
 * listeners set originatorSource and swap the xx/xxx backgrounds. A tap on tv_qd returns the
 * matching text as the "string" extra with result code 1.
 */
package xzd.xiaozhida.com.Activity.Interactive.HomeSchool;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import app.util.ApiRequests;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;

public class OriginatorAct extends BaseActivity implements View.OnClickListener {
    TextView tv_qd, tv_mc;
    EditText et_name;
    RelativeLayout rl_mc;
    Spinner spinner;
    ArrayAdapter<String> adapter;
    /**
     * Backs the spinner through the adapter created in init, so entries added here show up after
     * notifyDataSetChanged; index 0 always holds the placeholder added first in loadOffices.
     */
    List<String> data_list = new ArrayList<>();
    String selectedOriginator = "";
    /**
     * Selects which text onClick returns: 1 is the user's name in tv_mc, 2 is the spinner entry
     * held in selectedOriginator, 3 is the text typed into et_name.
     */
    int originatorSource = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_originator);
        // If the caller passed no "string" extra this is null, but it only becomes the result when
        // originatorSource is 2, and the spinner listener assigns it before setting that.
        selectedOriginator = getIntent().getStringExtra("string");
        setTitleText("发起人编辑");

        // loadOffices adds the placeholder to data_list before init wraps the list in the adapter,
        // so the placeholder is the spinner's first entry from the start.
        loadOffices();
        init();
    }

    private void init() {
        tv_qd = (TextView) findViewById(R.id.tv_qd);
        tv_qd.setOnClickListener(this);
        rl_mc = findViewById(R.id.rl_mc);
        tv_mc = findViewById(R.id.tv_mc);
        et_name = findViewById(R.id.et_name);
        // Source 1 returns this text, so the default result is the logged-in user's name.
        tv_mc.setText(application.getUserInfo().getName());
        spinner = findViewById(R.id.spinner);
        adapter = new ArrayAdapter<String>(OriginatorAct.this, R.layout.spinner_item, data_list);
        adapter.setDropDownViewResource(R.layout.spinner_drop_item);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the "部门/姓名" placeholder. Choosing it falls back to the user's name
                // and leaves selectedOriginator unchanged.
                if (position != 0) {
                    originatorSource = 2;
                    // The control that feeds the result gets xx and the other one gets xxx; the
                    // same pairing is used in the else branch, in rl_mc's listener and in
                    // et_name's focus listener.
                    spinner.setBackgroundResource(R.drawable.xx);
                    rl_mc.setBackgroundResource(R.drawable.xxx);
                    selectedOriginator = data_list.get(position);
                } else {
                    originatorSource = 1;
                    rl_mc.setBackgroundResource(R.drawable.xx);
                    spinner.setBackgroundResource(R.drawable.xxx);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Tapping the name row switches back to source 1 without changing the spinner position, so
        // selectedOriginator keeps the last pick.
        rl_mc.setOnClickListener(v -> {
            originatorSource = 1;
            rl_mc.setBackgroundResource(R.drawable.xx);
            spinner.setBackgroundResource(R.drawable.xxx);
        });
        //设置文本框
        et_name.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                et_name.setBackgroundResource(R.drawable.xx);
                spinner.setBackgroundResource(R.drawable.xxx);
                // Focus switches the result to the typed text. Losing focus only restores the
                // background, so originatorSource stays 3 until the spinner or rl_mc is used.
                originatorSource = 3;
            } else {
                et_name.setBackgroundResource(R.drawable.xxx);
            }
        });
    }

    private void loadOffices() {
        data_list.add("部门/姓名");
        //创建一个请求体
        JSONObject body = ApiRequests.buildCmdRequest("teacherId_to_office");//设置命令代码
        // The server looks up offices by the user's teacher_id; the signature is computed over the
        // same cmd plus condition body that is sent.
        JSONObject body_data = ApiRequests.buildJsonPairs("teacher_id", application.getUserInfo().getTeacher_id());//设置数据
        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(body, body_data));//创建sign
        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(
                ApiRequests.addCondition(body, body_data).toString(), ApiRequests.currentDateTime(), sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(OriginatorAct.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String json = response.body();
                    JSONObject object = new JSONObject(json);
                    // A code of "0" marks success; any other code shows the server's msg text and
                    // leaves only the placeholder in the list.
                    if (object.getString("code").equals("0")) {
                        JSONArray array = object.getJSONArray("results");
                        JSONObject data = null;
                        for (int a = 0; a < array.length(); a++) {
                            data = array.getJSONObject(a);
                            String office_name = data.getString("office_name");
                            // Each entry pairs an office with the user's own name, e.g.
                            // office_name "Math" and name "Li" give "Math/Li".
                            data_list.add(office_name + "/" + application.getUserInfo().getName());
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(OriginatorAct.this, object.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(OriginatorAct.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_qd) {
            Intent intent = new Intent(OriginatorAct.this, FaqiTongzhi.class);
            // selectedOriginator starts as the "string" extra, so with originatorSource 2 it holds
            // either that extra or the last spinner pick.
            intent.putExtra("string", originatorSource == 1 ? tv_mc.getText().toString() : originatorSource == 3 ? et_name.getText().toString() : selectedOriginator);
            // Result code 1 tells FaqiTongzhi's onActivityResult that the "string" extra carries
            // the originator.
            setResult(1, intent);
            finish();
        }
    }
}
