/*
 * Lets the signed-in user change their password. The submit button runs local checks on the three
 * inputs, then posts a signed user_change_pwd command carrying the user id and the old and new
 * passwords. A loading dialog is shown before the call and dismissed on every response path,
 * including failure. The server's msg is toasted whenever the reply parses. Only when code is 0 is
 * the new password saved to preferences under a school-specific key and the screen closed.
 */
package xzd.xiaozhida.com.Activity.MainLeftMenu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.dialog.LoadingDialog;
import app.http.ScalarApiClient;
import app.util.ApiRequests;
import app.util.PasswordChecker;
import app.util.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;

/*
 *修改密码
 * */
public class ChangePasswordAct extends BaseActivity {

    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    /**
     * Created anew on each submission and shared with the asynchronous callback, which dismisses
     * it once the request ends.
     */
    LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);
        initViews();
        setTitleText("修改密码");
    }

    /**
     * Must run after setContentView so the ids resolve; binds the three password fields and routes
     * the submit button to validation.
     */
    private void initViews(){
        oldPasswordInput = findViewById(R.id.CP_OldPwdInput);
        newPasswordInput = findViewById(R.id.CP_NewPwdInput);
        confirmPasswordInput = findViewById(R.id.CP_ConPwdInput);

        ((TextView) findViewById(R.id.btnSubmit)).setOnClickListener(this::onSubmitClick);
    }

    private void onSubmitClick(View v) {
        validateAndSubmit();
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast: old password
     * non-empty, new password passing PasswordChecker, then confirmation matching exactly. Inputs
     * are trimmed first, so " abc12345 " and "abc12345" count as equal.
     */
    private void validateAndSubmit() {
        String oldPassword = oldPasswordInput.getText().toString().trim();
        if (TextUtils.isEmpty(oldPassword)) {
            Toast.makeText(this, "请输入旧密码", Toast.LENGTH_SHORT).show();
            return;
        }

        String newPassword = newPasswordInput.getText().toString().trim();
        String confirmPassword = confirmPasswordInput.getText().toString().trim();

        if (!PasswordChecker.isValid(newPassword)) {
            Toast.makeText(this, "请输入8位或以上包含字母数字的新密码", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!newPassword.equals(confirmPassword)) {
            Toast.makeText(this, "新密码不一致,请重新输入!", Toast.LENGTH_SHORT).show();
            return;
        }

        sendChangePassword(oldPassword, newPassword);
    }

    private void sendChangePassword(String oldPassword, String newPassword) {
        loadingDialog = new LoadingDialog(this, "加载中...");
        loadingDialog.show();

        // The request combines the command, a condition object holding user id and both passwords,
        // and fixed paging of limit 100, page 1.
        JSONObject data = ApiRequests.buildCmdRequest("user_change_pwd");
        JSONObject netData = ApiRequests.buildJsonPairs(
                "user_id", application.getUserInfo().getUserId(),
                "old_pwd", oldPassword,
                "new_pwd", newPassword
        );

        JSONObject pageData = new JSONObject();
        try {
            pageData.put("limit", "100");
            pageData.put("pageIdx", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The signature is computed over the same composed request that is then sent as the body,
        // together with the current client time.
        String sign = ApiRequests.buildSignedBody(ApiRequests.addPage(ApiRequests.addCondition(data, netData), pageData));

        Call<String> res = ScalarApiClient.getInstance()
                .getApi()
                .postSigned(
                        ApiRequests.addPage(ApiRequests.addCondition(data, netData), pageData).toString(),
                        ApiRequests.currentDateTime(),
                        sign);
        res.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String rejson = response.body();
                    // Retrofit gives a null body for an unsuccessful HTTP status, so the HTTP
                    // status message is shown instead of parsing.
                    if (rejson == null) {
                        loadingDialog.dismiss();
                        Toast.makeText(ChangePasswordAct.this, response.message(), Toast.LENGTH_LONG).show();
                        return;
                    }
                    JSONObject jsonObj = new JSONObject(rejson);
                    loadingDialog.dismiss();
                    String message = jsonObj.getString("msg");
                    Toast.makeText(ChangePasswordAct.this, message, Toast.LENGTH_LONG).show();

                    // Code 0 means success; the key is "XZD_PWD" followed by the school id, so
                    // each school keeps its own saved password.
                    if (jsonObj.getInt("code") == 0) {
                        String userKey = "XZD_PWD" + application.getSchool().getSchool_id();
                        PrefsHelper.put(userKey, newPassword);
                        finish();
                    }

                } catch (JSONException e) {
                    // A malformed body or a missing msg or code field lands here; the dialog is
                    // dismissed and the parser's message shown, and the screen stays open.
                    e.printStackTrace();
                    loadingDialog.dismiss();
                    Toast.makeText(ChangePasswordAct.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network or conversion failure: nothing is stored and the user can submit again.
                loadingDialog.dismiss();
                Toast.makeText(ChangePasswordAct.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
}
