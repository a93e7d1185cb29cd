/*
 * Runs the school login screen. It restores saved credentials for each school, looks up that
 * school's service URLs, and signs the user in, either by password or through a third-party web
 * login. It then loads class and module data before opening NewMainActivity. Every network reply
 * comes back through onSuccess or onError, keyed by a request code: 1 for the URL table, 2 for
 * either kind of login, 21 for the third-party provider list, 10 for the class check, 4 for the
 * module list and 6 for the user type table. One LoadingDialog, the hasPwd and isLogining flags,
 * and PrefsHelper keys suffixed with the school id are shared by every step; the "tuichu" key
 * decides whether doLogin signs in without a button press.
 */
package xzd.xiaozhida.com.Activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import com.google.gson.reflect.TypeToken;

import app.adapter.ThreePartyLoginAdapter;
import app.database.DatabaseManager;
import app.dialog.LoadingDialog;
import app.dialog.SchoolPickerDialog;
import app.dialog.TimedPopup;
import app.http.ApiClient;
import app.http.NetworkRequests;
import app.http.ScalarApiClient;
import app.image.ImageLoader;
import app.util.ApiRequests;
import app.util.AppConfig;
import app.util.DrawableUtil;
import app.util.JsonUtil;
import app.util.PrefsHelper;
import app.util.ResIdResolver;
import app.util.TokenHasher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.bean.Classes;
import xzd.xiaozhida.com.bean.Mouble;
import xzd.xiaozhida.com.bean.School;
import xzd.xiaozhida.com.bean.ThreeLogin;
import xzd.xiaozhida.com.bean.URL;
import xzd.xiaozhida.com.bean.User;

/**
 * 登录界面
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class LoginAct extends BaseActivity implements View.OnClickListener, NetworkRequests.ResultCallback {

    /**
     * Package name passed to resIdResolver when parseModuleList looks up the module id, logo, grey
     * logo and class arrays by name.
     */
    public static String resPackage = "xzd.xiaozhida.com";

    /**
     * Rows of the user type reply, one String per column, read through userTypeColumnIndex; filled
     * by parseUserTypes and read for request code 6.
     */
    public String[][] userTypeTable;
    /**
     * Rows of the get_api_url reply, laid out by urlColumnIndex; stays null until parseApiUrls
     * sees at least one record, and cacheSchoolUrls treats null as failure.
     */
    public String[][] urlTable;
    /**
     * Mirrors the remember-password checkbox; saved under "isPwd" only when the login button is
     * pressed, and initLoginForm reads it back to decide whether to refill the password field.
     */
    private boolean rememberPwd = false;
    /**
     * Backs the third-party login grid; parseThirdLogin refills it and onThirdLoginItemClick
     * indexes it by grid position, so both must see the same list instance the adapter was built
     * with.
     */
    List<ThreeLogin> threeLoginList = new ArrayList<ThreeLogin>();
    /**
     * Set only by the login button, so doLogin can tell a user-started login from an automatic
     * one; cleared once the code 2 reply or error arrives.
     */
    boolean hasPwd = false;
    /**
     * Guards the login button against a second press while a login request is in flight; reset in
     * the same places as hasPwd.
     */
    boolean isLogining = false;
    /**
     * Created lazily by whichever step first needs it and reused by all later steps, so every show
     * is preceded by a null check and every dismiss by an isShowing check.
     */
    LoadingDialog loadingDialog;

    // 缓存索引值
    private HashMap<String, Integer> urlColumnIndex = new HashMap<>();
    /**
     * Outer list of the four grouped module lists, in the fixed order school affairs, education,
     * students, interactive, handed to the application by parseModuleList.
     */
    List<List<Mouble>> moubleList = new ArrayList<>();
    List<Mouble> educationModules = new ArrayList<>();
    List<Mouble> schoolAffairsModules = new ArrayList<>();
    List<Mouble> studentModules = new ArrayList<>();
    List<Mouble> interactiveModules = new ArrayList<>();
    /**
     * Work list in parseModuleList: first the native candidates, then, after filtering, the
     * matched native modules followed by every web module.
     */
    List<Mouble> modules = new ArrayList<>();
    /**
     * Web-type modules with non-zero status; kept apart because they are not matched against the
     * local resource arrays and are appended after the native ones.
     */
    List<Mouble> webModules = new ArrayList<>();
    /**
     * Schools the user has logged into, persisted as JSON under "XZD_SCHOOL_LIST" and shown by the
     * school picker.
     */
    List<School> schoolList;
    private ImageView logo;
    private TextView schoolName;
    private EditText user;
    private EditText pwd;
    private CheckBox rememberPass;
    TextView version;
    LinearLayout itemlayout;
    GridView gridView;
    ThreePartyLoginAdapter adapter;
    ImageView deluser, delpwd;
    TextView msub;
    private ResIdResolver resIdResolver = ResIdResolver.getInstance();
    /**
     * Maps a column name to its position in userTypeTable.
     */
    private HashMap<String, Integer> userTypeColumnIndex = new HashMap<>();

    /**
     * Copies each row of urlTable into a URL bean and hands it to the application. Each row calls
     * setUrl, so with several rows the last one is the one left in place. A null table means the
     * reply carried no records, and the flow stops with a code 1 error instead of logging in.
     */
    private void cacheSchoolUrls() {
        if (urlTable != null) {
            for (int i = 0; i < urlTable.length; i++) {
                URL url = new URL();
                // ApiRequests.getCell looks up the named column in urlColumnIndex and reads row i
                // of urlTable, so the order of these setters does not matter, only the column
                // names.
                url.setSchool_url_id(ApiRequests.getCell(urlColumnIndex, urlTable, i, "school_url_id"));
                url.setSchool_id(ApiRequests.getCell(urlColumnIndex, urlTable, i, "school_id"));
                url.setRemark(ApiRequests.getCell(urlColumnIndex, urlTable, i, "remark"));
                url.setBaseUrl(ApiRequests.getCell(urlColumnIndex, urlTable, i, "baseUrl"));
                url.setPicHead(ApiRequests.getCell(urlColumnIndex, urlTable, i, "picHead"));
                url.setPicsUrl(ApiRequests.getCell(urlColumnIndex, urlTable, i, "picsUrl"));
                url.setPicsQryUrl(ApiRequests.getCell(urlColumnIndex, urlTable, i, "picsQryUrl"));
                url.setLoginUrl(ApiRequests.getCell(urlColumnIndex, urlTable, i, "loginUrl"));
                url.setDaiBanGongWenUrl(ApiRequests.getCell(urlColumnIndex, urlTable, i, "daiBanGongWenUrl"));
                url.setGonggaotongzhiUrl(ApiRequests.getCell(urlColumnIndex, urlTable, i, "gonggaotongzhiUrl"));
                url.setApiUrl(ApiRequests.getCell(urlColumnIndex, urlTable, i, "apiUrl"));
                url.setStuPicsUrl(ApiRequests.getCell(urlColumnIndex, urlTable, i, "stuPicsUrl"));
                url.setChartPicsUrl(ApiRequests.getCell(urlColumnIndex, urlTable, i, "chartPicsUrl"));
                url.setWebEvaluateUrl(ApiRequests.getCell(urlColumnIndex, urlTable, i, "webEvaluateUrl"));
                url.setPaiKiUrl(ApiRequests.getCell(urlColumnIndex, urlTable, i, "paiKiUrl"));
                url.setKaoPingQueryUrl(ApiRequests.getCell(urlColumnIndex, urlTable, i, "kaoPingQueryUrl"));
                url.setAttendQueryUrl(ApiRequests.getCell(urlColumnIndex, urlTable, i, "attendQueryUrl"));
                url.setQingJiaPiJiaUrl(ApiRequests.getCell(urlColumnIndex, urlTable, i, "qingJiaPiJiaUrl"));
                url.setSchoolCalenda(ApiRequests.getCell(urlColumnIndex, urlTable, i, "schoolCalenda"));
                url.setSmsUrl(ApiRequests.getCell(urlColumnIndex, urlTable, i, "smsUrl"));
                url.setUpdateServerUrl(ApiRequests.getCell(urlColumnIndex, urlTable, i, "updateServerUrl"));
                url.setFavourUrl(ApiRequests.getCell(urlColumnIndex, urlTable, i, "favourUrl"));
                url.setPicKaoDscUrl(ApiRequests.getCell(urlColumnIndex, urlTable, i, "picKaoDscUrl"));
                url.setFamschinterUrl(ApiRequests.getCell(urlColumnIndex, urlTable, i, "famschinterUrl"));
                url.setOaUrl(ApiRequests.getCell(urlColumnIndex, urlTable, i, "oaUrl"));
                url.setScoreUrl(ApiRequests.getCell(urlColumnIndex, urlTable, i, "scoreUrl"));
                url.setAttachmentUrl(ApiRequests.getCell(urlColumnIndex, urlTable, i, "attachmentUrl"));
                application.setUrl(url);
            }
            // Both static client instances are dropped after the URL is replaced and before
            // doLogin, so the login request is the first one issued after the change.
            ScalarApiClient.instance = null;
            ApiClient.instance = null;

            // The URL table is the precondition for logging in; doLogin is only reached from here,
            // after a usable table.
            doLogin();
        } else {
            onError(1, "学校网络请求地址获取失败！");
        }


    }

    // 验证是否有班级和教师权限
    private void checkClassTeacher(){
        // Shows the shared loading dialog, since this request runs as a step between login and
        // module loading.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, "加载中...");
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        // The query is keyed by the user id that the code 2 handler stored just before calling
        // this method.
        JSONObject where = ApiRequests.buildJsonPairs("user_id", application.getUserInfo().getUserId());
        JSONObject request = ApiRequests.buildTableRequest("check_class_teacher", "dy_jiaxiao_login", null, where);
        // The reply arrives as request code 10, which records the user's classes and then moves on
        // to loadModules and loadClassList; onError(10) moves on in the same way, so a failed
        // check never blocks the login.
        NetworkRequests.requestWithAutoLogin("dy_jiaxiao_login", this, 10, this, false, request, where);
    }

    /**
     * Fills the form for the current application school and starts the URL lookup. It is called
     * from onCreate and again after a school is picked, so every key it reads is suffixed with
     * that school's id.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void initLoginForm() {

        School school = application.getSchool();
        schoolName.setText(school.getSchool_name());
        try {
            // The logo file name is the configured logo address plus school id plus ".png"; for
            // school id 1001 that is prefix + "1001.png". Any failure is swallowed so the form
            // still loads, and the default logo bitmap is given to the loader as a fallback.
            String s = AppConfig.address(getString(R.string.logo));
            String logo_fileName = s + school.getSchool_id() + ".png";
            ImageLoader.getInstance().display(this, logo, application.getSchool().getSchool_id(), logo_fileName, logo_fileName, BitmapFactory.decodeResource(getResources(), R.drawable.logo_default));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When the school-scoped user key is empty, the unscoped "user" key is used instead,
        // copied to the school key and removed. Later reads therefore only see the scoped value.
        String user_name = PrefsHelper.get("XZD_USER" + application.getSchool().getSchool_id(), "").toString();
        if (user_name.isEmpty()) {
            user_name = PrefsHelper.get("user", "").toString();
            PrefsHelper.put("XZD_USER" + application.getSchool().getSchool_id(), user_name);
            PrefsHelper.remove(this, "user");
        }
        user.setText(user_name);

        // The password is only restored when "isPwd" is true. It gets the same fallback from the
        // unscoped "pwd" key, but only when the scoped key is empty.
        rememberPwd = (boolean) PrefsHelper.get("isPwd", false);
        if (rememberPwd) {
            String pwd_pwd = PrefsHelper.get("XZD_PWD" + application.getSchool().getSchool_id(), "").toString();
            if (pwd_pwd.isEmpty()) {
                PrefsHelper.put("XZD_PWD" + application.getSchool().getSchool_id(), PrefsHelper.get("pwd", "").toString());
                PrefsHelper.remove(this, "pwd");
            }
            pwd.setText(PrefsHelper.get("XZD_PWD" + application.getSchool().getSchool_id(), "").toString());
            rememberPass.setChecked(true);
        }

        rememberPass.setOnCheckedChangeListener((buttonView, isChecked) -> onRememberChecked(buttonView, isChecked));


        // A cached get_api_url reply is reused as is. An empty value means there is no cache, or a
        // previous parse failed and cleared it, so the request is sent again and its reply comes
        // back as code 1.
        String api = PrefsHelper.get("get_api_url" + application.getSchool().getSchool_id(), "").toString();
        if (api.isEmpty()) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this, "加载中...");
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            NetworkRequests.postCenter("get_api_url", 1, this,
                    ApiRequests.buildCmdRequest("get_api_url"),
                    ApiRequests.buildJsonPairs("school_id", application.getSchool().getSchool_id()));
        } else {
            // Parsing the cached reply runs synchronously into cacheSchoolUrls and doLogin, so an
            // automatic login can start while the form is still being set up.
            parseApiUrls(PrefsHelper.get("get_api_url" + application.getSchool().getSchool_id(), "").toString());
        }

        // actionView is the title-bar button labelled in onCreate; it leads to the full school
        // selection screen, while the moreschool layout opens the in-place picker.
        actionView.setOnClickListener(v -> onSwitchSchoolClick(v));
    }

    /**
     * Returns the Wi-Fi MAC address without colons, or twelve zeros when Wi-Fi is unavailable, has
     * no connection info, reports an empty address or throws. For "01:23:45:67:89:ab" the result
     * is "0123456789ab". Both login requests send this value as "mac".
     */
    @SuppressLint("HardwareIds")
    public static String getMacAddress(Context con) {

        String mac = "000000000000";
        try{
            WifiManager wifiManager = (WifiManager) con.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
            if (info != null && !TextUtils.isEmpty(info.getMacAddress())) {
                mac = info.getMacAddress().replace(":", "");
            }
        }catch (Exception e){
        }

        return mac;
    }

    /**
     * Uses the module list cached for this school when present; otherwise fetches it as request
     * code 4, whose handler caches the reply before parsing. Either way parseModuleList ends the
     * screen on success.
     */
    private void loadModules() {
        String m_version = PrefsHelper.get("get_module_list" + application.getSchool().getSchool_id(), "").toString();
        if (m_version.isEmpty()) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this, "加载中...");
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            NetworkRequests.postCenter("get_module_list", 4, this, ApiRequests.buildCmdRequest("get_module_list"),
                    ApiRequests.buildJsonPairs("flag", "1", "school_id", application.getSchool().getSchool_id()));
        } else {
            // Reads the same key a second time; the value is the one just tested for emptiness.
            m_version = PrefsHelper.get("get_module_list" + application.getSchool().getSchool_id(), "").toString();
            parseModuleList(m_version);
        }
    }

    /**
     * Turns the module list reply into the grouped lists used by the main screen, then opens
     * NewMainActivity and finishes this one. Native entries are kept only if their id appears in
     * the local mouble_id array, which supplies their icons and target class; web entries are kept
     * as sent. Any non-zero code or exception clears the cached reply, so the next attempt fetches
     * it again.
     */
    @SuppressLint("Recycle")
    private void parseModuleList(String result) {
        try {
            JSONObject json = new JSONObject(result);

            // A non-zero code skips everything below and goes to the branch that clears the cache
            // and shows the server message.
            if (json.getInt("code") == 0) {
                modules.clear();
                webModules.clear();
                schoolAffairsModules.clear();
                educationModules.clear();
                studentModules.clear();
                interactiveModules.clear();
                moubleList.clear();
                JSONArray jsonArray = json.getJSONArray("results");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                    // An entry with status 0 is dropped in both branches.
                    if (JsonUtil.optString(jsonObject, "moduleType").equals("web")) {
                        if (jsonObject.getInt("status") != 0) {
                            Mouble mouble = new Mouble();
                            mouble.setId(JsonUtil.optInt(jsonObject, "id"));
                            mouble.setPlatform(JsonUtil.optInt(jsonObject, "platform"));
                            mouble.setModule_name(JsonUtil.optString(jsonObject, "module_name"));
                            mouble.setModule_logo(JsonUtil.optString(jsonObject, "module_logo"));
                            mouble.setModule_url(JsonUtil.optString(jsonObject, "module_url"));
                            String is_judge_auth=JsonUtil.optString(jsonObject, "is_judge_auth");
                            // When is_judge_auth is "0", the function type is forced to "0"
                            // whatever the reply says for function_type_id.
                            if (is_judge_auth.equals("0")){
                                mouble.setFunction_type_id("0");
                            }else {
                                mouble.setFunction_type_id(JsonUtil.optString(jsonObject, "function_type_id"));
                            }
                            mouble.setDisplay_module(JsonUtil.optString(jsonObject, "display_module"));
                            // An empty display group falls back to a fixed default group name, and
                            // for web modules an empty summary falls back to a fixed default text;
                            // native modules keep the summary as sent.
                            mouble.setDisplay_group(TextUtils.isEmpty(JsonUtil.optString(jsonObject, "display_group"))? "其它" : JsonUtil.optString(jsonObject, "display_group"));
                            mouble.setStatus(JsonUtil.optInt(jsonObject, "status"));
                            mouble.setSummary(TextUtils.isEmpty(JsonUtil.optString(jsonObject, "summary"))? "暂无此功能描述" : JsonUtil.optString(jsonObject, "summary"));
                            mouble.setModule_type("web");
                            webModules.add(mouble);
                        }
                    } else {
                        if (jsonObject.getInt("status") != 0) {
                            Mouble mouble = new Mouble();
                            mouble.setId(JsonUtil.optInt(jsonObject, "id"));
                            mouble.setPlatform(JsonUtil.optInt(jsonObject, "platform"));
                            mouble.setModule_name(JsonUtil.optString(jsonObject, "module_name"));
                            mouble.setModule_logo(JsonUtil.optString(jsonObject, "module_logo"));
                            String is_judge_auth=JsonUtil.optString(jsonObject, "is_judge_auth");
                            if (is_judge_auth.equals("0")){
                                mouble.setFunction_type_id("0");
                            }else {
                                mouble.setFunction_type_id(JsonUtil.optString(jsonObject, "function_type_id"));
                            }
                            mouble.setDisplay_module(JsonUtil.optString(jsonObject, "display_module"));
                            mouble.setDisplay_group(TextUtils.isEmpty(JsonUtil.optString(jsonObject, "display_group"))? "其它" : JsonUtil.optString(jsonObject, "display_group"));
                            mouble.setStatus(JsonUtil.optInt(jsonObject, "status"));
                            mouble.setSummary(JsonUtil.optString(jsonObject, "summary"));
                            // Entries in the group named here are kept only for users who have
                            // classes. With mClass null the first test excludes them. With an
                            // empty list the second test is false for that group. With one class,
                            // size != 0 lets them through.
                            if (application.getUserInfo().getmClass() == null) {
                                if (!mouble.getDisplay_group().equals("班主任工具箱")) {
                                    modules.add(mouble);
                                }
                            } else if (application.getUserInfo().getmClass().size() != 0 || !mouble.getDisplay_group().equals("班主任工具箱")) {
                                modules.add(mouble);
                            }
                        }
                    }
                }

                // The four resource arrays are parallel by index: position j of each holds the id,
                // normal logo, grey logo and target class of one native module. A server module
                // whose id is not in mouble_id never reaches mouble_j and is dropped.
                int[] id = getResources().getIntArray(resIdResolver.findArrayId(resPackage, "mouble_id"));
                TypedArray logo = getResources().obtainTypedArray(resIdResolver.findArrayId(resPackage, "mouble_logo"));
                TypedArray logo_gray = getResources().obtainTypedArray(resIdResolver.findArrayId(resPackage, "mouble_logo_gray"));
                String[] action = getResources().getStringArray(resIdResolver.findArrayId(resPackage, "mouble_class"));
                List<Mouble> mouble_j = new ArrayList<>();
                for (int i = 0; i < modules.size(); i++) {
                    for (int j = 0; j < id.length; j++) {
                        if (modules.get(i).getId() == (id[j])) {
                            // Both drawables are stored as encoded strings through DrawableUtil,
                            // and module_type is set to "android" before the collection row below
                            // reads it.
                            modules.get(i).setPicture(DrawableUtil.encode(logo.getDrawable(j)));
                            modules.get(i).setPictures(DrawableUtil.encode(logo_gray.getDrawable(j)));
                            modules.get(i).setAction(action[j]);
                            modules.get(i).setModule_type("android");
                            // The FirstAdd flag is keyed by school id and user id. While it is
                            // "0", the three modules named below are upserted into the
                            // xzdCollectionModule table as default collections. It is set to "1"
                            // after the loop, so this happens only on the first successful parse
                            // for that school and user.
                            String fristadd = PrefsHelper.get("m" + application.getSchool().getSchool_id() + "mouble" + application.getUserInfo().getUserId() + "FirstAdd", "0").toString();
                            if (fristadd.equals("0")) {
                                if (modules.get(i).getModule_name().equals("课程表") || modules.get(i).getModule_name().equals("校内沟通") || modules.get(i).getModule_name().equals("校园通讯录")) {
                                    DatabaseManager.getInstance(this).upsertTable("xzdCollectionModule",
                                            new String[]{"school_id", "module_id", "type", "platform", "module_name", "function_type_id", "display_module", "display_group", "summary", "module_logo", "m_action", "appwebUrl", "status"},
                                            new String[]{application.getSchool().getSchool_id(), String.valueOf(modules.get(i).getId()), modules.get(i).getModule_type(), String.valueOf(modules.get(i).getPlatform()),
                                                    modules.get(i).getModule_name(), modules.get(i).getFunction_type_id(),
                                                    modules.get(i).getDisplay_module(), modules.get(i).getDisplay_group(), modules.get(i).getSummary(), modules.get(i).getPicture(),
                                                    modules.get(i).getAction(), modules.get(i).getModule_type().equals("web") ? modules.get(i).getModule_url() : "", String.valueOf(modules.get(i).getStatus())});
                                }
                            }
                            mouble_j.add(modules.get(i));
                        }
                    }
                }
                // Written even when none of the three default modules matched, so defaults are
                // never re-added on later logins.
                PrefsHelper.put("m" + application.getSchool().getSchool_id() + "mouble" + application.getUserInfo().getUserId() + "FirstAdd", "1");
                modules.clear();
                // The order is native matched modules first, then web modules; the grouping below
                // keeps that order inside each group.
                modules.addAll(mouble_j);
                modules.addAll(webModules);
                // Each module goes into at most one group, since the four labels differ. A module
                // whose display_module matches none of them stays in modules but is not part of
                // moubleList.
                for (int i2 = 0; i2 < modules.size(); i2++) {
                    if (modules.get(i2).getDisplay_module().equals("校务管理")) {
                        schoolAffairsModules.add(modules.get(i2));
                    }
                    if (modules.get(i2).getDisplay_module().equals("教务管理")) {
                        educationModules.add(modules.get(i2));
                    }
                    if (modules.get(i2).getDisplay_module().equals("学生管理")) {
                        studentModules.add(modules.get(i2));
                    }
                    if (modules.get(i2).getDisplay_module().equals("互动平台")) {
                        interactiveModules.add(modules.get(i2));
                    }
                }
                moubleList.add(schoolAffairsModules);
                moubleList.add(educationModules);
                moubleList.add(studentModules);
                moubleList.add(interactiveModules);
                application.setMoubleLists(moubleList);
                // mouble_tag holds school id and user id concatenated, for example "1001" + "u7" =
                // "1001u7". When a different school or user logs in, the tag is replaced and
                // "mouble_app" is reset to "0".
                String m_tag = PrefsHelper.get("mouble_tag", "").toString();
                if (!m_tag.equals(application.getSchool().getSchool_id() + application.getUserInfo().getUserId())) {
                    PrefsHelper.put("mouble_tag", application.getSchool().getSchool_id() + application.getUserInfo().getUserId());
                    PrefsHelper.put("mouble_app", "0");
                }

                // Adds the current school to the saved school list unless a school with the same
                // id is already there; an empty preference starts a new list holding just the
                // current school.
                String school = (String) PrefsHelper.get("XZD_SCHOOL_LIST", "");
                Gson gsonHelper = new Gson();
                if (school.isEmpty()) {
                    schoolList = new ArrayList<>();
                    schoolList.add(application.getSchool());
                    school = gsonHelper.toJson(schoolList, new TypeToken<List<School>>() {
                    }.getType());
                    PrefsHelper.put("XZD_SCHOOL_LIST", school);
                } else {
                    schoolList = gsonHelper.fromJson(school, new TypeToken<List<School>>() {
                    }.getType());
                    boolean isXunNei = true;
                    for (int i = 0; i < schoolList.size(); i++) {
                        if (schoolList.get(i).getSchool_id().equals(application.getSchool().getSchool_id())) {
                            isXunNei = false;
                        }
                    }
                    if (isXunNei) {
                        schoolList.add(application.getSchool());
                        school = gsonHelper.toJson(schoolList, new TypeToken<List<School>>() {
                        }.getType());
                        PrefsHelper.put("XZD_SCHOOL_LIST", school);
                    }
                }
                // Navigation happens before the dialog is dismissed; finish only schedules the
                // activity's end, so dismissing here still runs on the live dialog.
                startActivity(new Intent(this, NewMainActivity.class));
                finish();

                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } else {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                PrefsHelper.put("get_module_list" + application.getSchool().getSchool_id(), "");
                String err_msg = json.getString("msg");
                // Error popups are shown only while this activity heads a running task, so a reply
                // that arrives after the screen has been left stays silent.
                if (isLoginActivityForeground()) {
                    TimedPopup tp = new TimedPopup(this);
                    tp.showMessage(err_msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            PrefsHelper.put("get_module_list" + application.getSchool().getSchool_id(), "");
            if (isLoginActivityForeground()) {
                TimedPopup tp = new TimedPopup(this);
                tp.showMessage("模块获取失败,请重新登录!");
            }
        }
    }

    /**
     * 解析 api urls
     */
    private void parseApiUrls(String result) {
        try {
            // The column map is cleared on every parse because a cached reply and a fresh one can
            // list different columns.
            urlColumnIndex.clear();
            JSONObject json = new JSONObject(result);
            // The reply must carry code "0", results.record_count above zero, a Cols array whose
            // entries are arrays with the column name at index 3, and a Data array of rows whose
            // cells are in column order.
            if (json.getString("code").equals("0")) {
                JSONObject java07 = json.getJSONObject("results");
                int record_count = java07.getInt("record_count");
                if (record_count > 0) {
                    JSONArray java03 = java07.getJSONArray("Data");
                    JSONArray cols = java07.getJSONArray("Cols");
                    for (int j = 0; j < cols.length(); j++) {
                        JSONArray json2 = (JSONArray) cols.opt(j);
                        urlColumnIndex.put(json2.optString(3), j);
                    }
                    // The width is the number of distinct names, so if two columns shared a name
                    // the later index would win and fewer cells would be copied.
                    urlTable = new String[record_count][urlColumnIndex.size()];
                    for (int i = 0; i < record_count; i++) {
                        JSONArray json3 = (JSONArray) java03.opt(i);
                        for (int k = 0; k < urlColumnIndex.size(); k++) {
                            // optString turns numbers into text and returns an empty string for a
                            // missing cell, so short rows do not throw.
                            urlTable[i][k] = json3.optString(k);
                        }
                    }
                    cacheSchoolUrls();
                } else {
                    // Every failure path clears the cached reply, so initLoginForm and the login
                    // button fetch it again instead of reusing a bad value, and then reports
                    // through onError with code 1.
                    PrefsHelper.put("get_api_url" + application.getSchool().getSchool_id(), "");
                    onError(1, "接口：get_api_url,返回数据长度为空！");
                }
            } else {
                PrefsHelper.put("get_api_url" + application.getSchool().getSchool_id(), "");
                onError(1, "接口：get_api_url,错误信息：" + JsonUtil.optString(json, "msg") + ",返回值：" + result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            PrefsHelper.put("get_api_url" + application.getSchool().getSchool_id(), "");
            // An empty reply gets its own message, because an empty string fails parsing with an
            // exception message that says little.
            onError(1, result.isEmpty() ? "接口：get_api_url,返回值:空" : "接口：get_api_url,返回值:" + result + ",错误信息:" + e.getMessage());
        }
    }

    /**
     * 解析用户类型数据
     */
    private void parseUserTypes(String result) {
        // Same Cols/Data layout as parseApiUrls. Unlike that method, failures are only logged, and
        // userTypeTable keeps its previous value when the code is not "0" or there are no records.
        try {
            JSONObject json = new JSONObject(result);
            if (json.getString("code").equals("0")) {
                JSONObject java07 = json.getJSONObject("results");
                int record_count = java07.getInt("record_count");
                if (record_count > 0) {
                    JSONArray java03 = java07.getJSONArray("Data");
                    JSONArray cols = java07.getJSONArray("Cols");
                    for (int j = 0; j < cols.length(); j++) {
                        JSONArray json2 = (JSONArray) cols.opt(j);
                        // userTypeColumnIndex is not cleared first, so names from earlier replies
                        // stay in the map and count toward the table width.
                        userTypeColumnIndex.put(json2.optString(3), j);
                    }
                    userTypeTable = new String[record_count][userTypeColumnIndex.size()];
                    for (int i = 0; i < record_count; i++) {
                        JSONArray json3 = (JSONArray) java03.opt(i);
                        for (int k = 0; k < userTypeColumnIndex.size(); k++) {
                            userTypeTable[i][k] = json3.optString(k);
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断当前是否显示
     */
    private boolean isLoginActivityForeground() {
        // Resolves this activity's component and scans up to ten running tasks for one whose base
        // activity is this component. It checks the task's base, not its top, so it can also be
        // true while another activity is shown above this one in the same task. On newer Android
        // releases getRunningTasks only reports the caller's own tasks.
        Intent intent = new Intent(this, LoginAct.class);
        ComponentName cn = intent.resolveActivity(getPackageManager());
        if (cn != null) {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> infos = am.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo info : infos) {
                if (info.baseActivity.equals(cn)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only updates the field; the choice is saved under "isPwd" when the login button is pressed.
     */
    private void onRememberChecked(CompoundButton buttonView, boolean isChecked) {
        rememberPwd = isChecked;
    }

    /**
     * Setting "tuichu" to "1" stops doLogin from logging in automatically afterwards. The cached
     * third-party provider list for the current school is cleared. The typed account name goes to
     * the selection screen, and this screen finishes.
     */
    private void onSwitchSchoolClick(View v) {
        PrefsHelper.put("tuichu", "1");
        PrefsHelper.put("get_third_login_url_v2_" + application.getSchool().getSchool_id(), "");
        Intent intent = new Intent(LoginAct.this, SeletSchoolActivity.class);
        intent.putExtra("user", user.getText().toString());
        intent.putExtra("type", "1");
        startActivity(intent);
        finish();
    }

    /**
     * Opens the provider's web login for the tapped provider, with request code 21;
     * onActivityResult turns the returned code into a third_login request. "tuichu" is set to "1"
     * first so no automatic password login follows.
     */
    private void onThirdLoginItemClick(AdapterView<?> parent, View view, int position, long id) {
        PrefsHelper.put("tuichu", "1");
        Intent intent = new Intent(LoginAct.this, LoginWebAct.class);
        intent.putExtra("name", threeLoginList.get(position).getName());
        intent.putExtra("url", threeLoginList.get(position).getUrl());
        intent.putExtra("platform", threeLoginList.get(position).getPlatform());
        startActivityForResult(intent, 21);
    }

    private void clearAccount(View v) {
        user.setText("");
    }

    private void clearPassword(View v) {
        pwd.setText("");
    }

    /**
     * Switches the application to the picked school and sets "tuichu" to "0" before initLoginForm.
     * That way, when the new school's URLs are parsed, doLogin logs in automatically with the
     * account and password refilled for that school.
     */
    private void onSchoolSelected(SchoolPickerDialog dialog, School school) {
        application.setSchool(school);
        PrefsHelper.put("tuichu", "0");
        initLoginForm();
        dialog.dismiss();
    }

    /**
     * The picker is built from schoolList as it stands at click time. Edits to the list are
     * persisted through onSchoolsChanged, and a selection goes to onSchoolSelected.
     */
    private void showSchoolPicker(Gson gsonHelper, View v) {
        SchoolPickerDialog sp = new SchoolPickerDialog(this, schoolList);
        sp.show();
        sp.setListListener(list -> this.onSchoolsChanged(gsonHelper, list));
        sp.setSelectListener(school -> this.onSchoolSelected(sp, school));
    }

    // 登录逻辑
    private void doLogin() {
        if (hasPwd) {
            isLogining = true;
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this, "加载中...");
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            // "login_tag" records which path the login took: "xzd" here, and "sfdl" in
            // onActivityResult for the third-party path.
            PrefsHelper.put("login_tag", "xzd");
            JSONObject request = ApiRequests.buildSingleParam("request_type", "mobile_login_v2");
            // The password is hashed by TokenHasher before sending; the reply comes back as
            // request code 2.
            JSONObject where = ApiRequests.buildJsonPairs("USERNAME", user.getText().toString(), "PASSWORD", TokenHasher.hashToken(pwd.getText().toString()), "mac", getMacAddress(this));
            NetworkRequests.postRaw("mobile_login_v2", 2, this, request, where);
        } else {
            // "tuichu" defaults to "1", so without a stored "0" nothing is sent here and the
            // screen waits for the button.
            String tuichu = PrefsHelper.get("tuichu", "1").toString();
            if (tuichu.equals("0")) {
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(this, "加载中...");
                }
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
                isLogining = true;
                PrefsHelper.put("login_tag", "xzd");
                JSONObject request = ApiRequests.buildSingleParam("request_type", "mobile_login_v2");
                JSONObject where = ApiRequests.buildJsonPairs("USERNAME", user.getText().toString(), "PASSWORD", TokenHasher.hashToken(pwd.getText().toString()), "mac", getMacAddress(this));
                NetworkRequests.postRaw("mobile_login_v2", 2, this, request, where);
            }
        }
        // Runs after both branches, so the dialog is shown even when no login was sent. The
        // third-party list reply (code 21) dismisses it.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, "加载中...");
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        JSONObject request = ApiRequests.buildSingleParam("request_type", "get_third_login_url_v2");
        JSONObject where = new JSONObject();
        NetworkRequests.postRaw("get_third_login_url_v2", 21, this, request, where);
    }

    /**
     * Queries the user type table with the stored account, password and user type; the reply comes
     * back as request code 6 and sets the type account id and type name. It is sent right after
     * loadModules, which may already have finished the activity when the module list came from
     * cache.
     */
    private void loadClassList() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, "加载中...");
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        JSONObject where = ApiRequests.buildJsonPairs("userID", application.getUserInfo().getUserName(), "userPassWord", application.getUserInfo().getPwd(), "userType", application.getUserInfo().getUser_type_id());
        JSONObject params = new JSONObject();
        try {
            // Requests the first page with a limit of ten rows.
            params.put("pageIdx", 1);
            params.put("limit", 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject request = ApiRequests.buildLoginTableRequest("getData", "dy_jiaxiao_login", null, params);
        NetworkRequests.requestWithAutoLogin("dy_jiaxiao_login", this, 6, this, false, request, where);
    }

    /**
     * 设置textview中的超文本能够被点击
     */
    private void makeLinksClickable(TextView textView) {
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = textView.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) text;
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();
            for (URLSpan url : urls) {

                // The activity is passed as the context so the ACTION_VIEW intent starts without
                // needing a new-task flag.
                LinkSpan linkSpan = new LinkSpan(url.getURL(), this);
                style.setSpan(linkSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            textView.setText(style);
        }

    }

    /**
     * 设置消息超链接
     */
    private static class LinkSpan extends ClickableSpan {
        private final Context context;
        private final String url;

        LinkSpan(String url, Context context) {
            this.context = context;
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Called after super so this colour replaces the default link colour that super sets.
            ds.setColor(Color.parseColor("#F7963F"));
        }
    };


    @SuppressLint("SetTextI18n")
    private void initViews() {
        version = (TextView) findViewById(R.id.login_versions);//版本号
        try {
            version.setText("V" + AppConfig.getVersionName(this));// 版本号
        } catch (Exception e) {
            e.printStackTrace();
        }

        msub = (TextView) findViewById(R.id.msub);
        // Html.fromHtml yields a Spanned with a URLSpan for the anchor, which makeLinksClickable
        // then swaps for a LinkSpan.
        msub.setText(Html.fromHtml("<a href='http://www.portal.example/publish/html/privacy.html'>《隐私政策》</a>"));
        makeLinksClickable(msub);

        logo = (ImageView) findViewById(R.id.login_imagelogo);
        schoolName = (TextView) findViewById(R.id.login_schoolname);
        user = (EditText) findViewById(R.id.login_user);
        pwd = (EditText) findViewById(R.id.login_pwd);
        Button login = (Button) findViewById(R.id.login_login);
        TextView forget_password = (TextView) findViewById(R.id.forget_password);
        forget_password.setOnClickListener(this);
        rememberPass = (CheckBox) findViewById(R.id.login_remember);
        login.setOnClickListener(this);

        // 第三方登录
        itemlayout = (LinearLayout) findViewById(R.id.item);
        gridView = (GridView) findViewById(R.id.GridView1);
        // The adapter keeps the threeLoginList instance, so parseThirdLogin changes that list in
        // place and calls notifyDataSetChanged instead of creating a new one.
        adapter = new ThreePartyLoginAdapter(this, threeLoginList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener((parent, view, position, id) -> onThirdLoginItemClick(parent, view, position, id));

        deluser = (ImageView) findViewById(R.id.deluser);
        deluser.setOnClickListener(this::clearAccount);
        user.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while the field has text; the password field
                // below does the same with delpwd.
                if (user.getText().toString().length() > 0) {
                    deluser.setVisibility(View.VISIBLE);
                } else {
                    deluser.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        delpwd = (ImageView) findViewById(R.id.delpwd);
        delpwd.setOnClickListener(this::clearPassword);

        pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (pwd.getText().toString().length() > 0) {
                    delpwd.setVisibility(View.VISIBLE);
                } else {
                    delpwd.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // 切换学校
        String school = (String) PrefsHelper.get("XZD_SCHOOL_LIST", "");
        Gson gsonHelper = new Gson();
        // Only seeds the preference when it is empty; adding schools not yet in the list happens
        // in parseModuleList after a successful login.
        if (school.isEmpty()) {
            schoolList = new ArrayList<>();
            schoolList.add(application.getSchool());
            school = gsonHelper.toJson(schoolList, new TypeToken<List<School>>() {
            }.getType());
            PrefsHelper.put("XZD_SCHOOL_LIST", school);
        } else {
            schoolList = gsonHelper.fromJson(school, new TypeToken<List<School>>() {
            }.getType());
        }
        LinearLayout m = (LinearLayout) findViewById(R.id.moreschool);
        // gsonHelper is captured so the picker's list callback can serialize the edited list with
        // the same Gson instance.
        m.setOnClickListener(v -> showSchoolPicker(gsonHelper, v));
    }



    // 短信接口验证
    public void checkSmsService() {
        JSONObject cmd = ApiRequests.buildCmdRequest("check_school_sms_work");
        JSONObject where = ApiRequests.buildJsonPairs("center_school_id", application.getSchool().getSchool_id(), "center_school_name", application.getSchool().getSchool_name());

        JSONObject request = ApiRequests.addCondition(cmd, where);
        // The signature is computed over the combined request; the body is posted with the current
        // date-time and that signature.
        String sign = ApiRequests.buildSignedBody(request);

        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(cmd, where).toString(), ApiRequests.currentDateTime(), sign).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String result = response.body();
                    JSONObject java = new JSONObject(result);
                    if (java.getString("code").equals("0")) {
                        if (java.getString("flag").equals("1")) {
                            PrefsHelper.put("isOpenSms" + application.getSchool().getSchool_id(), "3");
                        } else {
                            PrefsHelper.put("isOpenSms" + application.getSchool().getSchool_id(), "2");
                        }
                    } else {
                        PrefsHelper.put("isOpenSms" + application.getSchool().getSchool_id(), "1");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    PrefsHelper.put("isOpenSms" + application.getSchool().getSchool_id(), "1");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                PrefsHelper.put("isOpenSms" + application.getSchool().getSchool_id(), "1");
            }
        });
    }

    /**
     * Keeps only providers with a non-empty url, refreshes the grid, and shows the provider row
     * only when at least one remains. The loading dialog is dismissed whether or not parsing
     * succeeded, which makes this the usual end of the dialog shown by doLogin.
     */
    public void parseThirdLogin(String result) {
        try {
            JSONObject json = new JSONObject(result);
            JSONArray data = JsonUtil.optJSONArray(json, "data");
            threeLoginList.clear();
            for (int i = 0; i < data.length(); i++) {
                if (!JsonUtil.optString(data.getJSONObject(i), "url").isEmpty()) {
                    ThreeLogin threelogin = new ThreeLogin();
                    threelogin.setIcon(JsonUtil.optString(data.getJSONObject(i), "icon"));
                    threelogin.setName(JsonUtil.optString(data.getJSONObject(i), "name"));
                    threelogin.setPlatform(JsonUtil.optString(data.getJSONObject(i), "platform"));
                    threelogin.setUrl(JsonUtil.optString(data.getJSONObject(i), "url"));
                    threeLoginList.add(threelogin);
                }
            }

            adapter.notifyDataSetChanged();
            if (threeLoginList.size() > 0) {
                itemlayout.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE, so the row still takes up its space in the layout.
                itemlayout.setVisibility(View.INVISIBLE);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    @SuppressLint("Recycle")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onSuccess(int requestCode, String result) {
        if (requestCode == 1) {
            // The raw reply is cached before parsing; parseApiUrls clears it again if it turns out
            // to be unusable.
            PrefsHelper.put("get_api_url" + application.getSchool().getSchool_id(), result);
            parseApiUrls(result);
        } else if (requestCode == 21) {
            try {
                JSONObject self = new JSONObject(result);
                if (self.getInt("code") == 0) {
                    // Cached only when code is 0. Nothing in this class reads this key back;
                    // onCreate and onSwitchSchoolClick only clear it.
                    PrefsHelper.put("get_third_login_url_v2_" + application.getSchool().getSchool_id(), result);
                    parseThirdLogin(result);
                } else {
                    itemlayout.setVisibility(View.INVISIBLE);
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    String err_msg = self.getString("msg");
                    if (isLoginActivityForeground()) {
                        TimedPopup tp = new TimedPopup(this);
                        tp.showMessage(err_msg);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                itemlayout.setVisibility(View.INVISIBLE);

                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                if (isLoginActivityForeground()) {
                    TimedPopup tp = new TimedPopup(this);
                    tp.showMessage("接口返回值:" + result + "错误信息：" + e.getMessage());
                }
            }

        } else if (requestCode == 2) {
            // Handles both password and third-party logins. getString throws when any listed field
            // is missing, which sends the reply to the catch branch and its popup instead of a
            // half-filled user.
            try {
                JSONObject java = new JSONObject(result);
                if (java.getInt("code") == 0) {
                    User fUser = new User();
                    fUser.setChkStr(java.getString("chkStr"));
                    fUser.setEncryptPwd(java.getString("encryptPwd"));
                    fUser.setUserName(java.getString("userName"));
                    fUser.setUserId(java.getString("userId"));
                    fUser.setTeacher_id(java.getString("teacher_id"));
                    fUser.setKey(java.getString("key"));
                    fUser.setSid(java.getString("sid"));
                    fUser.setName(java.getString("name"));
                    fUser.setPwd(java.getString("pwd"));
                    fUser.setCur_school_year(java.getString("cur_school_year"));
                    fUser.setCur_school_term(java.getString("cur_school_term"));
                    fUser.setSchool_name(java.getString("school_name"));
                    fUser.setSchool_type(java.getString("school_type"));
                    fUser.setUser_type_id(java.getString("user_type_id"));
                    fUser.setMobile_number(java.getString("mobile_number"));

                    application.setUser(fUser);
                    // sid and key are saved both in preferences and in MyApplication's static
                    // setters.
                    PrefsHelper.put("sid", java.getString("sid"));
                    PrefsHelper.put("key", java.getString("key"));

                    MyApplication.setSchoolName(java.getString("sid"));
                    MyApplication.setDeviceId(java.getString("key"));

                    application.setSchoolType(java.getInt("school_type"));

                    // Saves the typed account and password under the school-scoped keys that
                    // initLoginForm reads back; the password is only refilled there when "isPwd"
                    // is true.
                    PrefsHelper.put("XZD_USER" + application.getSchool().getSchool_id(), user.getText().toString());
                    PrefsHelper.put("XZD_PWD" + application.getSchool().getSchool_id(), pwd.getText().toString());

                    // The client instances are cleared again now that sid and key are set, before
                    // checkSmsService and checkClassTeacher send their requests.
                    ScalarApiClient.instance = null;
                    ApiClient.instance = null;
                    checkSmsService();
                    // A missing account_id only shows a toast; the flow still continues to
                    // checkClassTeacher with no token set.
                    if (!TextUtils.isEmpty(JsonUtil.optString(java, "account_id"))) {
                        application.setToken(JsonUtil.optString(java, "account_id"));
                    } else {
                        Toast.makeText(this, "家校账号不存在!", Toast.LENGTH_LONG).show();
                    }
                    checkClassTeacher();

                } else {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    String err_msg = java.getString("msg");
                    if (isLoginActivityForeground()) {
                        TimedPopup tp = new TimedPopup(this);
                        tp.showMessage(err_msg);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                if (isLoginActivityForeground()) {
                    TimedPopup tp = new TimedPopup(this);
                    tp.showMessage("result:" + result + "错误信息：" + e.getMessage());
                }
            }
            // Both flags are reset after success and failure alike, so the button works again and
            // a later doLogin is not treated as a button press.
            isLogining = false;
            hasPwd = false;
        } else if (requestCode == 4) {
            // The reply and the current app version are cached before parsing; onCreate drops the
            // cached module list when the stored version differs from the running one.
            PrefsHelper.put("get_module_list" + application.getSchool().getSchool_id(), result);
            PrefsHelper.put("version", AppConfig.getVersionName(this));

            parseModuleList(result);

        } else if (requestCode == 6) {
            parseUserTypes(result);

            // Every row overwrites the same two values, so the last row is the one kept.
            if (userTypeTable != null) {
                for (int i = 0; i < userTypeTable.length; i++) {
                    application.setTypeAccountId(ApiRequests.getCell(userTypeColumnIndex, userTypeTable, i, "account_id"));
                    application.getUserInfo().setUserTypeName(ApiRequests.getCell(userTypeColumnIndex, userTypeTable, i, "UserTypeName"));
                }
            }
        } else if (requestCode == 10) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONArray json_results = JsonUtil.optJSONArray(jsonObject, "results");
                // An empty results array still sets an empty class list, which parseModuleList
                // treats like having no classes. A parse failure leaves mClass unchanged.
                if (json_results.length() > 0) {
                    List<Classes> list = new ArrayList<>();
                    for (int i = 0; i < json_results.length(); i++) {
                        JSONObject json = (JSONObject) json_results.get(i);
                        Classes classes = new Classes();
                        classes.setClass_id(json.getString("class_id"));
                        classes.setClass_name(json.getString("class_name"));
                        classes.setGrade_type(json.getString("grade_type"));
                        list.add(classes);
                    }
                    application.getUserInfo().setmClass(list);
                } else {
                    application.getUserInfo().setmClass(new ArrayList<>());
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // Runs whether or not the class list parsed, matching the code 10 path in onError.
            loadModules();
            loadClassList();
        }
    }

    @Override
    public void onError(int requestCode, String error) {
        if (requestCode == 10){
            loadModules();
            loadClassList();
            return;
        }
        if (requestCode == 2) {
            isLogining = false;
            hasPwd = false;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (isLoginActivityForeground()) {
            TimedPopup tp = new TimedPopup(this);
            tp.showMessage(error);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 21 && data != null) {  // <21>用来标志请求的是那个Activity
            if (loadingDialog != null) {
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            } else {
                loadingDialog = new LoadingDialog(this, "加载中...");
                loadingDialog.show();
            }
            // The third-party reply goes to the same code 2 handler as the password login.
            PrefsHelper.put("login_tag", "sfdl");
            String code = data.getStringExtra("code");
            String platform = data.getStringExtra("platform");
            JSONObject request = ApiRequests.buildSingleParam("request_type", "third_login");
            // The name of the field carrying the returned code depends on the platform: "tianyu"
            // sends it as personId, "wanglong" as code, and every other platform as accessToken.
            JSONObject where = ApiRequests.buildJsonPairs("platform", platform, platform.equals("tianyu") ? "personId" : platform.equals("wanglong") ? "code" : "accessToken", code, "mac", getMacAddress(this));
            NetworkRequests.postRaw("third_login", 2, this, request, where);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forget_password:
                Intent intenta;
                // A non-null token, set by an earlier code 2 login in this process, lets the web
                // page be opened with the current user's name, id and mobile number; otherwise
                // those extras are empty strings.
                if (application.getToken() != null) {
                    intenta = new Intent(LoginAct.this, WebviewActivity.class);
                    intenta.putExtra("name", "userwebview");
                    intenta.putExtra("schoolnamea", application.getSchool().getSchool_name());
                    intenta.putExtra("username", application.getUserInfo().getUserName());
                    intenta.putExtra("userid", application.getUserInfo().getUserId());
                    intenta.putExtra("mobile", application.getUserInfo().getMobile_number());
                } else {
                    intenta = new Intent(LoginAct.this, WebviewActivity.class);
                    intenta.putExtra("name", "userwebview");
                    intenta.putExtra("schoolnamea", application.getSchool().getSchool_name());
                    intenta.putExtra("username", "");
                    intenta.putExtra("userid", "");
                    intenta.putExtra("mobile", "");
                }
                startActivity(intenta);
                break;
            case R.id.login_login:
                // 账号密码登录
                if (!isLogining) {
                    if (!user.getText().toString().equals("")) {
                        if (!pwd.getText().toString().equals("")) {
                            if (loadingDialog == null) {
                                loadingDialog = new LoadingDialog(this, "加载中...");
                            }
                            if (!loadingDialog.isShowing()) {
                                loadingDialog.show();
                            }

                            // Set before the URL step so that doLogin, reached through
                            // parseApiUrls, sends the password login no matter what "tuichu"
                            // holds.
                            hasPwd = true;


                            PrefsHelper.put("isPwd", rememberPwd);
                            String api = PrefsHelper.get("get_api_url" + application.getSchool().getSchool_id(), "").toString();
                            if (api.isEmpty()) {
                                NetworkRequests.postCenter("get_api_url", 1, this,
                                        ApiRequests.buildCmdRequest("get_api_url"),
                                        ApiRequests.buildJsonPairs("school_id", application.getSchool().getSchool_id()));
                            } else {
                                // With a cached reply this runs synchronously through to doLogin,
                                // so the login request has already been sent by the time the next
                                // line runs.
                                parseApiUrls(PrefsHelper.get("get_api_url" + application.getSchool().getSchool_id(), "").toString());
                            }

                            // Stores "0" so that later visits to this screen log in automatically;
                            // switching school or choosing a third-party login sets it back to
                            // "1".
                            PrefsHelper.put("tuichu", "0");

                        } else {
                            TimedPopup tp = new TimedPopup(this);
                            tp.showMessage("请输入密码");
                        }
                    } else {
                        TimedPopup tp = new TimedPopup(this);
                        tp.showMessage("请输入账号");
                    }
                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        // When the stored version differs from the running app's, the cached module list and
        // third-party list for the current school are removed so they are fetched again; the
        // stored version is updated only when a module list is next received.
        String version = PrefsHelper.get("version", "1.0.0").toString();
        if (!version.equals(AppConfig.getVersionName(this))) {
            PrefsHelper.remove(this, "get_module_list" + application.getSchool().getSchool_id());
            PrefsHelper.remove(this, "get_third_login_url_v2_" + application.getSchool().getSchool_id());
        }

        initViews();
        titleView.setVisibility(View.INVISIBLE);
        backLayout.setVisibility(View.INVISIBLE);
        actionView.setVisibility(View.VISIBLE);
        actionView.setText("切换学校");
        Drawable drawable = getResources().getDrawable(R.drawable.qiehuandrawable);
        // setCompoundDrawables needs explicit bounds, so the icon is sized to its own minimum size
        // before being placed left of the text.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        actionView.setCompoundDrawables(drawable, null, null, null);

        initLoginForm();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared dialog is dismissed here because it belongs to this activity's window and
        // must not outlive it.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Keeps the field and the stored JSON in step, so later pickers and parseModuleList see the
     * edited list.
     */
    private void onSchoolsChanged(Gson gsonHelper, List<School> list) {
        this.schoolList = list;
        PrefsHelper.put("XZD_SCHOOL_LIST", gsonHelper.toJson(list, new TypeToken<List<School>>() {
        }.getType()));
    }
}
