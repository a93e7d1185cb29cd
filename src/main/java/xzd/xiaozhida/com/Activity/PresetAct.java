/*
 * Shows a reservation form for one module, filled from the launching intent's "context",
 * "describe" and "id" extras, and posts the entered demand and phone number to the server.
 * initViews prefills the school, the teacher and a saved phone number. submitReservation validates
 * the input, builds a signed "reservation_module" request and handles the asynchronous reply,
 * closing the screen on success.
 */
package xzd.xiaozhida.com.Activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Objects;

import app.util.ApiRequests;
import app.util.PrefsHelper;

import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Base.BaseActivity;

public class PresetAct extends BaseActivity {

    String moduleName;
    String moduleDescribe;
    String moduleId;

    TextView titleView;
    TextView describeView;
    TextView schoolNameView;
    TextView teacherNameView;
    EditText demandInput;
    EditText phoneInput;
    TextView submitView;

    // ── init ──────────────────────────────────────────────────────────────────

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void initViews() {
        setTitleText("业务预定");

        // moduleName heads the form and is also sent as module_name.
        titleView = (TextView) findViewById(R.id.preset_title);
        titleView.setText(moduleName);

        describeView = (TextView) findViewById(R.id.describe_show);
        // An empty description shows a placeholder; otherwise each '&' becomes a line break, so
        // "a&b" displays on two lines.
        if (moduleDescribe.equals("")) {
            describeView.setText("此功能暂无介绍");
        } else {
            String describe = moduleDescribe.replaceAll("&", "\n");
            describeView.setText(describe);
        }

        schoolNameView = (TextView) findViewById(R.id.publish_school);
        schoolNameView.setText(application.getSchoolOrRedirect().getSchool_name());

        teacherNameView = (TextView) findViewById(R.id.publish_name);
        teacherNameView.setText(application.getUserOrRedirect().getName());

        demandInput = (EditText) findViewById(R.id.preset_input);
        phoneInput = (EditText) findViewById(R.id.demand_phone);
        // Prefilled from the value stored under "XZD_USER" plus the school id, which is empty when
        // nothing is saved; the user can edit it before sending.
        phoneInput.setText(Objects.requireNonNull(PrefsHelper.get("XZD_USER" + application.getSchoolOrRedirect().getSchool_id(), "")).toString());

        submitView = (TextView) findViewById(R.id.make_preset);
        submitView.setOnClickListener(v -> submitReservation(v));
    }

    // ── action ────────────────────────────────────────────────────────────────

    private void submitReservation(View view) {
        // The checks run in order and only the first problem is reported, so an empty demand is
        // reported even when the phone is also empty.
        String errorMessage = "";
        if (TextUtils.isEmpty(demandInput.getText())) {
            errorMessage = "请填写你所要提交的需求";
        } else if (TextUtils.isEmpty(phoneInput.getText())) {
            errorMessage = "请填写你的手机号码";
        } else {
            // The command request is merged with the model fields by addCondition; that merge is
            // passed as text, together with the current date-time and a signed body built from the
            // same merge.
            JSONObject request = ApiRequests.buildCmdRequest("reservation_module");
            JSONObject model = ApiRequests.buildJsonPairs(
                    "demand", demandInput.getText().toString(),
                    "school_id", application.getSchoolOrRedirect().getSchool_id(),
                    "teacher_id", application.getUserOrRedirect().getUserId(),
                    "telephone", phoneInput.getText().toString(),
                    "module_name", moduleName,
                    "module_id", moduleId,
                    "school_name", application.getSchoolOrRedirect().getSchool_name()
            );
            String body = ApiRequests.buildSignedBody(ApiRequests.addCondition(request, model));
            Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(request, model).toString(), ApiRequests.currentDateTime(), body);
            // On Android, Retrofit runs these callbacks on the main thread, so they can show
            // toasts and call finish directly.
            call.enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    t.printStackTrace();
                    Toast.makeText(PresetAct.this, "提交失败", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // A "code" of "0" closes the screen. Any other code shows "msg". A null body,
                    // bad JSON or network failure is printed and shown as a failure toast.
                    try {
                        String bodyString = response.body();
                        JSONObject jsObject = new JSONObject(bodyString);
                        String code = jsObject.getString("code");
                        if (code.equals("0")) {
                            Toast.makeText(PresetAct.this, "提交成功", Toast.LENGTH_LONG).show();
                            PresetAct.this.finish();
                        } else {
                            String msg = jsObject.getString("msg");
                            Toast.makeText(PresetAct.this, msg, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(PresetAct.this, "提交失败", Toast.LENGTH_LONG).show();
                    }
                }
            });
            // Returning here means the toast below runs only when validation failed; the outcome
            // of the request is reported by the callbacks.
            return;
        }
        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
    }

    // ── lifecycle ─────────────────────────────────────────────────────────────

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_mesmake);

        moduleName = getIntent().getStringExtra("context");
        moduleDescribe = getIntent().getStringExtra("describe");
        // A missing "id" extra gives 0, which is sent as the string "0".
        moduleId = String.valueOf(getIntent().getIntExtra("id", 0));

        initViews();
    }
}
