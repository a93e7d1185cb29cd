/*
 * Shows print records in three tabbed list pages that share one search box, after first asking the
 * server whether the current user is a print manager. onCreate sets the layout and calls
 * loadPrintAuth. The answer, or a failure, reaches handler, and only then does initViews build the
 * pages, because each PrintListFragment takes isManager when it is created. The search box sends
 * its text to every page on the IME search action, and the submit button opens ApplyPrintAct with
 * the same isManager value.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.Print;

import base.ToolbarActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.fragment.PrintListFragment;

import java.util.ArrayList;
import java.util.List;

import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.R;

import app.contacts.FragmentTabAdapter;

public class PrintAct extends ToolbarActivity implements View.OnClickListener {

    TextView firstTab, secondTab, thirdTab, applyButton, clearButton;
    View firstIndicator, secondIndicator, thirdIndicator;
    EditText searchInput;
    ViewPager pager;
    List<Fragment> fragments = new ArrayList<>();
    FragmentTabAdapter pagerAdapter;
    /**
     * Defaults to "0" and is replaced from is_manager only when the auth call returns code 0, so a
     * failure leaves "0" for the pages and for the apply screen.
     */
    String isManager = "0";

    private void initViews() {
        firstTab = findViewById(R.id.id_one);
        firstTab.setOnClickListener(this);
        firstIndicator = findViewById(R.id.id_line);
        secondTab = findViewById(R.id.id_two);
        secondTab.setOnClickListener(this);
        secondIndicator = findViewById(R.id.id_line1);
        thirdTab = findViewById(R.id.id_three);
        thirdTab.setOnClickListener(this);
        thirdIndicator = findViewById(R.id.id_line2);
        searchInput = findViewById(R.id.id_list_search);
        clearButton = findViewById(R.id.id_search_clear);
        pager = findViewById(R.id.id_viewpager);
        pager.setOffscreenPageLimit(1);
        //添加Fragment到集合
        fragments.add(new PrintListFragment("0", isManager));
        fragments.add(new PrintListFragment("1", isManager));
        fragments.add(new PrintListFragment("2", isManager));
        //设置fragment适配器
        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(), fragments);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(0);
        //添加页面切换事件
        pager.setOnPageChangeListener(pageListener);
        // The clear button is shown only while the box holds text.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                clearButton.setVisibility(searchInput.getText().toString().length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        clearButton.setOnClickListener((View v) -> clearSearch(v));
        // The editor action runs the search, while the key listener below separately hides the
        // keyboard on Enter.
        searchInput.setOnEditorActionListener((TextView v, int p, KeyEvent key) -> onSearchAction(v, p, key));
        searchInput.setOnKeyListener(keyListener);
        applyButton = findViewById(R.id.id_submit);
        applyButton.setOnClickListener(this);
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    initViews();
                    break;
                case 1:
                    // obj holds the failure text, taken from the exception or from the server's
                    // msg field.
                    String errorMsg = (String) msg.obj;
                    Toast.makeText(PrintAct.this, errorMsg, Toast.LENGTH_LONG).show();
                    initViews();
                    break;
            }
        }

    };

    /**
     * 获取是否为印刷管理员
     */
    private void loadPrintAuth() {
        JSONObject cmdObj = ApiRequests.buildCmdRequest("print_auth");
        // Queries print_auth with the signed-in user's id; the body and its signature are both
        // built from the same command and condition objects.
        JSONObject conditionObj = ApiRequests.buildJsonPairs("user_id", app.getUserOrRedirect().getUserId());
        String paramStr = ApiRequests.addCondition(cmdObj, conditionObj).toString();
        String timeStamp = ApiRequests.currentDateTime();
        String md5String = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmdObj, conditionObj));
        ScalarApiClient.getInstance().getApi().postSigned(paramStr, timeStamp, md5String).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                //请求失败,提示
                Message message = new Message();
                message.what = 1;
                message.obj = t.getMessage();
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String json = response.body();
                    JSONObject jsonObject = new JSONObject(json);
                    String code = JsonUtil.optString(jsonObject, "code");
                    // Only code "0" is success; any other code reports msg and keeps the default
                    // isManager.
                    if (code.equals("0")) {
                        isManager = JsonUtil.optString(jsonObject, "is_manager");
                        Message message = new Message();
                        message.what = 0;
                        handler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = 1;
                        String massage = JsonUtil.optString(jsonObject, "msg");
                        message.obj = massage;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 1;
                    String massage = e.getMessage();
                    message.obj = massage;
                    handler.sendMessage(message);
                }

            }
        });
    }

    /**
     * 页面切换事件 - ViewPager
     */
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            //执行页面切换效果
            selectTab(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * Clearing does not run a search, so the pages keep their last searched content until the next
     * search action.
     */
    private void clearSearch(View view) {
        searchInput.setText("");
        clearButton.setVisibility(View.GONE);
    }

    private boolean onSearchAction(TextView view, int position, KeyEvent keyEvent) {
        // The second argument is the editor action id. Only the search action sends the text to
        // every page: typing "abc" and pressing search calls search("abc") on all three.
        if (position == EditorInfo.IME_ACTION_SEARCH) {
            for (int i = 0; i < fragments.size(); i++) {
                PrintListFragment fragment = (PrintListFragment) fragments.get(i);
                fragment.search(searchInput.getText().toString());
            }
        }
        // Returning false leaves the action unconsumed, so the system's default handling still
        // runs.
        return false;
    }

    private View.OnKeyListener keyListener = (View v, int keyCode, KeyEvent event) -> onSearchKey(v, keyCode, event);

    private boolean onSearchKey(View view, int keyCode, KeyEvent keyEvent) {
        // Enter hides the soft keyboard and returns true to consume the key; any other key returns
        // false and passes through.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }
            return true;
        }
        return false;
    }

    /**
     * Gives the chosen label and indicator the accent colour and the other two the hint and line
     * colours, then moves the pager to that page.
     */
    public void selectTab(int tab) {
        switch (tab) {
            case 0:
                firstTab.setTextColor(getResources().getColor(R.color.colorAccent));
                secondTab.setTextColor(getResources().getColor(R.color.color_font_hint));
                thirdTab.setTextColor(getResources().getColor(R.color.color_font_hint));
                firstIndicator.setBackgroundResource(R.color.colorAccent);
                secondIndicator.setBackgroundResource(R.color.color_line);
                thirdIndicator.setBackgroundResource(R.color.color_line);
                break;
            case 1:
                firstTab.setTextColor(getResources().getColor(R.color.color_font_hint));
                secondTab.setTextColor(getResources().getColor(R.color.colorAccent));
                thirdTab.setTextColor(getResources().getColor(R.color.color_font_hint));
                firstIndicator.setBackgroundResource(R.color.color_line);
                secondIndicator.setBackgroundResource(R.color.colorAccent);
                thirdIndicator.setBackgroundResource(R.color.color_line);
                break;
            case 2:
                firstTab.setTextColor(getResources().getColor(R.color.color_font_hint));
                secondTab.setTextColor(getResources().getColor(R.color.color_font_hint));
                thirdTab.setTextColor(getResources().getColor(R.color.colorAccent));
                firstIndicator.setBackgroundResource(R.color.color_line);
                secondIndicator.setBackgroundResource(R.color.color_line);
                thirdIndicator.setBackgroundResource(R.color.colorAccent);
                break;
        }
        pager.setCurrentItem(tab);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_one:
                selectTab(0);
                break;
            case R.id.id_two:
                selectTab(1);
                break;
            case R.id.id_three:
                selectTab(2);
                break;
            case R.id.id_submit:
                // type is fixed to "0"; is_manager passes the value from the auth call, or "0" if
                // that call failed.
                Intent intent = new Intent(PrintAct.this, ApplyPrintAct.class);
                intent.putExtra("type", "0");
                intent.putExtra("is_manager", isManager);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print);
        // app must be set before loadPrintAuth, which reads the user from it.
        app = (MyApplication) getApplicationContext();
        setTitleText("印刷管理");
        // Views are not set up here; initViews runs from handler once this call answers.
        loadPrintAuth();
    }
}
