/*
 * Lets the user pick which sender name a campus notice shows, then returns that choice to the
 * calling screen. There are three sources: the user's own name shown by default, an office/name
 * entry from a spinner filled by a signed server request, and free text typed into an input field.
 * Click, selection and focus listeners record the last-touched source in selectionMode and swap
 * the highlighted backgrounds to match. The confirm view reads the value for the current mode,
 * sets it as the result and closes the screen.
 */
package xzd.xiaozhida.com.Activity.Interactive.HomeSchool.SchoolCommunication;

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

public class SchoolCommunicationOriginatorAct extends BaseActivity implements View.OnClickListener {
    Spinner recipientSpinner;
    ArrayAdapter<String> spinnerAdapter;
    /**
     * Spinner items. Index 0 is the placeholder that loadOffices adds first. Each later entry
     * joins an office name to the user's name with a slash, so office "Math" gives "Math/<user
     * name>".
     */
    List<String> officeNames = new ArrayList<>();
    TextView confirmButton;
    RelativeLayout defaultOptionLayout;
    TextView senderNameView;
    EditText customInputField;
    /**
     * Holds the spinner text used in mode 2. onCreate first overwrites it with the caller's
     * "string" extra. Only a non-placeholder spinner selection replaces it after that.
     */
    String selectedName = "";
    int selectionMode = 1; // 1=default, 2=spinner, 3=custom input

    private void initViews() {
        confirmButton = findViewById(R.id.tv_right);
        confirmButton.setOnClickListener(this);

        defaultOptionLayout = findViewById(R.id.rl0);
        senderNameView = findViewById(R.id.et_sender_name);
        customInputField = findViewById(R.id.et_custom_input);

        senderNameView.setText(application.getUserInfo().getName());

        recipientSpinner = findViewById(R.id.spinner_layout);
        spinnerAdapter = new ArrayAdapter<String>(
                this, R.layout.spinner_item, officeNames);
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        recipientSpinner.setAdapter(spinnerAdapter);
        recipientSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position,
                                       long id) {
                // Position 0 is the placeholder, so picking it falls back to the default sender
                // name instead of returning the placeholder text.
                if (position == 0) {
                    selectionMode = 1;
                    defaultOptionLayout.setBackgroundResource(R.drawable.shape_bg_task_note_rl_selected);
                    recipientSpinner.setBackgroundResource(R.drawable.shape_bg_task_note_rl);
                } else {
                    selectionMode = 2;
                    recipientSpinner.setBackgroundResource(R.drawable.shape_bg_task_note_rl_selected);
                    defaultOptionLayout.setBackgroundResource(R.drawable.shape_bg_task_note_rl);
                    // The entry is looked up by position, so officeNames must stay in the same
                    // order the adapter shows.
                    selectedName = officeNames.get(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        defaultOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectionMode = 1;
                defaultOptionLayout.setBackgroundResource(R.drawable.shape_bg_task_note_rl_selected);
                recipientSpinner.setBackgroundResource(R.drawable.shape_bg_task_note_rl);
            }
        });

        // Gaining focus alone selects mode 3. Losing focus only resets this field's background, so
        // mode 3 stays until the default row or a spinner entry is chosen.
        customInputField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    customInputField.setBackgroundResource(R.drawable.shape_bg_task_note_rl_selected);
                    recipientSpinner.setBackgroundResource(R.drawable.shape_bg_task_note_rl);
                    selectionMode = 3;
                } else {
                    customInputField.setBackgroundResource(R.drawable.shape_bg_task_note_rl);
                }
            }
        });
    }

    /**
     * Must run before initViews so the placeholder is already at index 0 when the adapter is
     * built from officeNames.
     */
    private void loadOffices() {
        officeNames.add("部门/姓名");
        // The command and teacher_id condition are built once for signing and again for the body
        // string. The signed object and the posted body therefore come from the same request and
        // params.
        JSONObject jsonReqBody = ApiRequests.buildCmdRequest("teacherId_to_office");
        JSONObject params = ApiRequests.buildJsonPairs("teacher_id", application.getUserInfo().getTeacher_id());
        JSONObject condition = ApiRequests.addCondition(jsonReqBody, params);
        String clientSign = ApiRequests.buildSignedBody(condition);
        Call<String> call = ScalarApiClient.getInstance().getApi()
                .postSigned(ApiRequests.addCondition(jsonReqBody, params).toString(), ApiRequests.currentDateTime(), clientSign);
        // enqueue returns at once, and Retrofit delivers the callback later on the main thread. By
        // then initViews has created spinnerAdapter, which the success branch notifies.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String resultStr = response.body();
                    JSONObject jsonObj = new JSONObject(resultStr);
                    String errorCode = jsonObj.getString("code");
                    // A code of "0" means success. Any other code shows the server's msg, and the
                    // list then holds only the placeholder.
                    if (errorCode.equals("0")) {
                        JSONArray array = jsonObj.getJSONArray("results");
                        for (int index = 0; index < array.length(); index++) {
                            JSONObject obj = array.getJSONObject(index);
                            String officeName = obj.getString("office_name");
                            officeNames.add(officeName + "/" + application.getUserInfo().getName());
                        }
                        spinnerAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(SchoolCommunicationOriginatorAct.this, jsonObj.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    // Parse failures, such as a missing results array or office_name field, are
                    // shown as a toast. Offices parsed before the failure remain in officeNames,
                    // but no notify call is made for them.
                    ex.printStackTrace();
                    Toast.makeText(SchoolCommunicationOriginatorAct.this, ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(SchoolCommunicationOriginatorAct.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_right) {
            Intent intent = new Intent(this, CampusNotificationLaunchAct.class);
            // Picks the value for the last-touched source. Mode 1 returns the sender name view,
            // mode 3 the typed text even when empty, and mode 2 the chosen spinner entry.
            String result = selectionMode == 1
                    ? senderNameView.getText().toString()
                    : selectionMode == 3 ? customInputField.getText().toString() : selectedName;
            intent.putExtra("string", result);
            // The caller receives result code 1 with the "string" extra. The intent's target class
            // is not started here.
            setResult(1, intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_announcement_originator);
        selectedName = getIntent().getStringExtra("string");
        setTitleText("发起人编辑");
        loadOffices();
        initViews();
    }
}
