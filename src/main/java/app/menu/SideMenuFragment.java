/*
 * Side-menu fragment that shows a fixed list of account actions and runs the chosen one: opening
 * screens, clearing cache, checking for and installing an update, refreshing modules, logging out,
 * or switching school. A school switch is a chain of asynchronous requests that all report back
 * through onSuccess and onError by request type: 1 gets the school's URL set, 2 logs in again, 10
 * loads classes, 6 loads user types and 7 loads modules. The last step hands the session to the
 * application object and restarts the main screen. The update path runs from checkVersion through
 * handler messages, download and signature check to the installer.
 */
package app.menu;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import app.http.ApiClient;
import app.http.ApiService;
import app.http.NetworkRequests;
import app.http.ScalarApiClient;

import app.util.ApiRequests;
import app.util.AppConfig;
import app.util.CacheUtil;
import app.util.DrawableUtil;
import app.util.JsonUtil;
import app.util.PrefsHelper;
import app.util.ResIdResolver;
import app.util.TokenHasher;

import app.dialog.VersionUpdateDialog;
import app.dialog.LoadingDialog;
import app.dialog.MessageDialog;
import app.dialog.TwoButtonMessageDialog;
import app.dialog.ProgressConfirmDialog;
import app.dialog.SchoolPickerDialog;
import app.dialog.TipDialog;

import app.adapter.MainMenuAdapter;
import app.database.DatabaseManager;

import com.google.gson.Gson;
import androidx.core.app.ActivityCompat;
import com.google.gson.reflect.TypeToken;
import org.xutils.x;
import org.xutils.common.Callback.ProgressCallback;
import org.xutils.common.Callback.CancelledException;
import event.ActionDispatcher;
import org.xutils.http.RequestParams;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Activity.LoginAct;
import xzd.xiaozhida.com.Activity.MainLeftMenu.AboutUsAct;
import xzd.xiaozhida.com.Activity.MainLeftMenu.ChangePasswordAct;
import xzd.xiaozhida.com.Activity.MainLeftMenu.PerInfActivity;
import xzd.xiaozhida.com.Activity.NewMainActivity;
import xzd.xiaozhida.com.Activity.PreviewFontAct;
import xzd.xiaozhida.com.Activity.WebviewActivity;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.View.MyListView;
import xzd.xiaozhida.com.bean.Classes;
import xzd.xiaozhida.com.bean.MainLeftMenu;
import xzd.xiaozhida.com.bean.Mouble;
import xzd.xiaozhida.com.bean.School;
import xzd.xiaozhida.com.bean.URL;
import xzd.xiaozhida.com.bean.User;

/**
 * Every NetworkRequests call here passes this fragment as its callback, so one onSuccess/onError
 * pair serves all flows and the int request type tells them apart; types 1, 2, 4, 6, 7 and 10 are
 * in use.
 */
public class SideMenuFragment extends Fragment implements NetworkRequests.ResultCallback {

    /**
     * Filled by buildMenuItems, one entry per title, and handed to the list adapter in initView.
     */
    List<MainLeftMenu> menuItems;// 主布局的数据
    String updateMsg;// 升级信息
    /**
     * Package in which resourceHelper looks up the module id, logo and class arrays during
     * parseModuleList.
     */
    public static String packageName = "xzd.xiaozhida.com";// app包名

    MyApplication app;

    /**
     * Created anew by each downloadApk call; onResume checks whether it is showing, so a download
     * in progress does not trigger another version check.
     */
    ProgressDialog downloadDialog;// 下载apk对话框

    /**
     * Built in onActivityResult when the install permission is still off after the settings screen
     * returns; its button closes it through dismissInstallDialog.
     */
    MessageDialog installDialog;

    /**
     * Shared by every step of the switch chain and by refresh and version check; steps create it
     * only if null and show it only if hidden, so a chain of requests keeps one dialog on screen
     * until the last step or onError closes it.
     */
    LoadingDialog loadingDialog;

    /**
     * Confirmation dialog for clearing cache; handler message 1 closes it once clearCache has run.
     */
    ProgressConfirmDialog cacheDialog;

    /**
     * Inflated once by initView and returned again on later onCreateView calls, so the menu and
     * its click listener are not rebuilt.
     */
    private View rootView;

    /**
     * Together with key, read from MyApplication before the new session overwrites it, and written
     * back to PrefsHelper and MyApplication by the failure paths of a school switch.
     */
    String sid;// 切换前的sid

    String key;// 切换前的key

    /**
     * Taken from account_id in the login response and passed to app.setToken at the end of
     * parseModuleList; if the response lacks it, a toast is shown and the previous value stays.
     */
    String accountId;

    /**
     * Asks for the install-unknown-apps permission; its buttons call openUnknownSourceSettings or
     * dismissPermissionDialog.
     */
    TwoButtonMessageDialog permissionDialog;// 安装权限对话框

    /**
     * Read with getInt from school_type of the login response; a value that is not an integer
     * throws into the login catch block, which restores the old URL set.
     */
    int schoolType;

    String latestVerName;// 最新版本名称

    /**
     * Set from verCode of the first entry in the version response; handler message 2 compares the
     * installed version code against it.
     */
    int latestVerCode = 0;// 最新版本号

    /**
     * Replaced by a new User on each successful relogin, then extended with the class list (type
     * 10) and a user type name (type 6) before parseModuleList hands it to the application.
     */
    User currentUser;// 用户

    /**
     * Set first by switchSchool; every cache key in the switch chain (get_api_url,
     * get_module_list, XZD_USER, XZD_PWD, isOpenSms) is suffixed with its school id.
     */
    School currentSchool;// 当前学校

    /**
     * Schools shown by the picker, kept as JSON under XZD_SCHOOL_LIST; parseModuleList appends the
     * school just switched to when its id is not yet listed.
     */
    List<School> schoolList;// 所有学校的集合

    URL apiUrls;

    /**
     * Order matters: onMenuItemClick branches on the list position, 0 for the first title through
     * 9 for logout; the last two entries have no branch, so tapping them does nothing.
     */
    private final List<String> menuTitles = Arrays.asList("个人信息", "修改密码", "清除缓存", "用户反馈", "字体大小", "版本检测",
            "关于我们", "切换学校", "刷新模块", "退出登录", "不良信息举报电话\n000-00000000", "不良信息举报邮箱\nreport@mail.example");

    /**
     * Paired with menuTitles by index in buildMenuItems, so it needs at least as many entries;
     * both hold twelve.
     */
    List<Integer> menuIcons = Arrays.asList(R.drawable.menu_ic_profile, R.drawable.menu_ic_change_password, R.drawable.menu_ic_clear_cache, R.drawable.menu_ic_feedback, R.drawable.menu_ic_font_size, R.drawable.menu_ic_version_check, R.drawable.menu_ic_about
            , R.drawable.menu_ic_switch_school
            , R.drawable.menu_ic_refresh_modules, R.drawable.menu_ic_logout, R.drawable.menu_ic_report_phone, R.drawable.menu_ic_report_email);

    /**
     * Set true when a newer version is found and never cleared here, so each later onResume
     * repeats the version check unless a download dialog is showing.
     */
    boolean needUpdate = false;// 是否更新

    /**
     * Moves results onto the handler's thread: what 1 follows clearCache, 2 follows a parsed
     * version response, 3 follows any version-check failure.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {// 消息处理

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:// 清除缓存完成
                    try {

                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    cacheDialog.dismiss();

                    break;
                case 2:
                    // requireNonNull throws if the fragment was detached before the version
                    // response arrived.
                    int versionCode = AppConfig.getVersionCode(Objects.requireNonNull(getActivity()));// 当前版本代码
                    String versionName = AppConfig.getVersionName(getActivity());// 当前版本名称
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    // Example: installed code 41 against latestVerCode 42 takes the update branch;
                    // 42 against 42, or 43 against 42, shows the up-to-date tip with the installed
                    // version name.
                    if (versionCode < latestVerCode) {// 更新


                        // Marks the update as pending so onResume checks again after the user
                        // leaves the screen and returns.
                        needUpdate = true;
                        showUpdateDialog();

                    } else {// 不更新
                        new TipDialog(getActivity(), "您当前学堂APP为最新版本(" + versionName + "),不需要更新。").show();


                    }
                    break;
                case 3:
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.dismiss();

                    new TipDialog(getActivity(), "版本获取失败!").show();

                    break;


            }

        }
    };

    int permissionRequestCode = 1;// 申请权限请求码

    String[] storagePermissions = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};// 申请存储权限

    /**
     * Set in onCreateView to the app's internal files path ending in a separator, so appFilesDir +
     * apkFileName is the full APK path used by download, install and the permission return.
     */
    private String appFilesDir = "";// 内存中app存放地址路径

    private String apkFileName = "xzdihere.apk";// apk文件名

    /**
     * When the user-type result has several rows, the last row's account_id is kept; it keeps its
     * previous value if the result is empty or fails to parse.
     */
    String roleAccountId = "";// 当前角色的account_id

    /**
     * Holds the four groups in a fixed order, administration, teaching, student, interaction, and
     * is passed to app.setMoubleLists.
     */
    List<List<Mouble>> moduleGroups = new ArrayList<>();// 所有模块集合的集合

    List<Mouble> adminModules = new ArrayList<>();// 校务管理集合

    List<Mouble> teachingModules = new ArrayList<>();// 教务管理集合

    List<Mouble> studentModules = new ArrayList<>();// 学生管理集合

    List<Mouble> interactModules = new ArrayList<>();// 互动平台集合

    /**
     * Reused in two stages of parseModuleList: first the kept native modules, then those with a
     * local resource match plus all web modules.
     */
    List<Mouble> allModules = new ArrayList<>();// 全部模块集合(分组)

    /**
     * Web modules from the module list; they skip the local resource match and are appended after
     * native modules.
     */
    List<Mouble> webModules = new ArrayList<>();// web模块集合

    private ResIdResolver resourceHelper = ResIdResolver.getInstance();


    /**
     * Maps each column name, taken from element 3 of a Cols entry, to its position; cleared at the
     * start of each parseApiUrl.
     */
    private HashMap<String, Integer> schoolColumnIndex = new HashMap<>();// 列名对应的索引

    /**
     * One row per record returned by get_api_url, cells in Cols order; applySchoolUrls reads them
     * through ApiRequests.getCell by column name.
     */
    public String[][] schoolInfoRows;// 数据集

    /**
     * Start empty and are sent as they are in the relogin request.
     */
    String imei = "", imsi = "", iccid = "";

    /**
     * User-type rows from request type 6, read by column name through userTypeColumnIndex.
     */
    public String[][] userTypeRows;// 数据集

    private HashMap<String, Integer> userTypeColumnIndex = new HashMap<>();// 列名对应的索引


    /**
     * Fetches the latest version info and reports through the handler: message 2 after
     * latestVerName, latestVerCode and updateMsg are set, message 3 for an empty list, a read or
     * parse error, or a failed call.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void checkVersion() {

        AppConfig.init(getActivity());
        // Retrofit rejects a base URL that does not end in a slash, hence the appended separator.
        String updateUrl = AppConfig.serverUrl + "/";
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(updateUrl)
                .build();


        ApiService apiService = retrofit.create(ApiService.class);

        Call<ResponseBody> call = apiService.getAppInfo();
        //异步请求
        call.enqueue(new Callback<ResponseBody>() {
            //请求成功调用此方法
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {

                    // Retrofit gives a null body for a non-2xx response; the resulting exception
                    // lands in the catch and sends message 3, like any read or JSON error.
                    InputStream is = response.body().byteStream();
                    StringBuilder stringBuilder = new StringBuilder();
                    BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8), 8 * 1024);
                    String line;
                    while ((line = br.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }
                    br.close();
                    String str = stringBuilder.toString();

                    // The response must be a top-level JSON array; only its first object is read.
                    JSONArray jsonArray = new JSONArray(str);
                    if (jsonArray.length() > 0) {
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        latestVerName = JsonUtil.optString(jsonObject, "verName");
                        latestVerCode = JsonUtil.optInt(jsonObject, "verCode");
                        updateMsg = JsonUtil.optString(jsonObject, "msg");
                        handler.sendEmptyMessage(2);

                    } else {
                        handler.sendEmptyMessage(3);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(3);
                }
            }

            //请求失败调用此方法
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                throwable.printStackTrace();

                handler.sendEmptyMessage(3);

            }
        });
    }

    /**
     * Return from the unknown-sources settings screen: if the permission is now granted, the
     * downloaded APK is checked and handed to the installer as installApk would; otherwise a
     * message dialog asks the user to set it by hand.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.O)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 17654 is the code openUnknownSourceSettings starts the settings screen with; other codes
        // are ignored here.
        if (requestCode == 17654) {
            Context mContext = getActivity();
            Objects.requireNonNull(mContext);
            // Android O API, matching this method's annotation; the request code is only issued
            // through permissionDialog, which installApk creates in its O-and-later branch.
            boolean haveInstallPermission = mContext.getPackageManager().canRequestPackageInstalls();
            if (haveInstallPermission) {
                File file = new File(appFilesDir + apkFileName);
                // A missing file ends here without any message.
                if (!file.exists()) {
                    return;
                }
                // Same signature check as installApk; a failing package is deleted and the user is
                // asked to download again.
                if (!hasMatchingSignature(file)) {
                    file.delete();
                    Toast.makeText(getActivity(), "安装包校验失败,请重新下载!", Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // A content URI through the FileProvider authority, with read permission granted,
                // lets the installer open a file in the app's private directory.
                intent.setDataAndType(FileProvider.getUriForFile(app, "xzd.xiaozhida.com.myfileProvider", file), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            } else {
                installDialog = new MessageDialog.DialogBuilder(getActivity())
                        .setTitle("权限设置")
                        .setMessage("安装权限设置失败,请手动设置后更新!")
                        .setCancelable(false)
                        .setConfirmButton("确定", this::dismissInstallDialog)
                        .create();
                installDialog.show();
            }
        }
    }


    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates; later calls reuse rootView.
        if (rootView == null) {
            initView(inflater, container);
        }

        // Recomputed on each call; download and install paths depend on it, so they cannot run
        // before the view is created.
        appFilesDir = Objects.requireNonNull(getActivity()).getFilesDir().getPath() + File.separator;

        // 取得全局变量
        app = (MyApplication) Objects.requireNonNull(getActivity()).getApplicationContext();

        return rootView;
    }

    /**
     * Dispatches on request type. The school-switch chain runs 1, 2, 10, 6, 7: each branch here
     * either starts the next request or, when data is cached, parses it directly. Type 4 is the
     * menu's module refresh.
     */
    @Override
    public void onSuccess(int requestType, String result) {
        if (requestType == 1) {
            // The raw response is cached under the school id before parsing; parseApiUrl clears
            // that cache again on any error, so a bad answer is not reused by the next switch.
            String apiUrl = result;

            // 保存到本地
            PrefsHelper.put("get_api_url" + currentSchool.getSchool_id(), apiUrl);

            // 解析接口地址

            parseApiUrl(apiUrl);

        } else if (requestType == 2) {// 登录返回
            try {

                JSONObject obj = new JSONObject(result);

                // code 0 means success; any other value restores the previous URL set and reports
                // the server msg through onError(2).
                if (obj.getInt("code") == 0) {

                    User mUser = new User();
                    mUser.setChkStr(obj.getString("chkStr"));
                    mUser.setEncryptPwd(obj.getString("encryptPwd"));
                    mUser.setUserName(obj.getString("userName"));
                    mUser.setUserId(obj.getString("userId"));
                    mUser.setTeacher_id(obj.getString("teacher_id"));
                    mUser.setKey(obj.getString("key"));
                    mUser.setSid(obj.getString("sid"));
                    mUser.setName(obj.getString("name"));
                    mUser.setPwd(obj.getString("pwd"));
                    mUser.setCur_school_year(obj.getString("cur_school_year"));
                    mUser.setCur_school_term(obj.getString("cur_school_term"));
                    mUser.setSchool_name(obj.getString("school_name"));
                    mUser.setSchool_type(obj.getString("school_type"));
                    mUser.setUser_type_id(obj.getString("user_type_id"));
                    mUser.setMobile_number(obj.getString("mobile_number"));

                    currentUser = mUser;

                    // Same values applySchoolUrls already saved; read again here before the new
                    // session overwrites them just below.
                    sid = MyApplication.getSchoolName();// 全局变量
                    key = MyApplication.getDeviceIdString();// 全局变量

                    // The new session is stored both in preferences and in MyApplication; the
                    // failure paths of types 7 and 1 write the old sid and key back to both
                    // places.
                    PrefsHelper.put("sid", obj.getString("sid"));
                    PrefsHelper.put("key", obj.getString("key"));
                    MyApplication.setSchoolName(obj.getString("sid"));
                    MyApplication.setDeviceId(obj.getString("key"));


                    schoolType = obj.getInt("school_type");

                    // 更新接口

                    ScalarApiClient.instance = null;
                    // Both client singletons are cleared after the new sid and key are in place;
                    // checkSmsStatus right below goes through ScalarApiClient.getInstance().
                    ApiClient.instance = null;

                    // Runs on its own and only records the SMS state in preferences; the chain
                    // continues with loginByUserId without waiting for it.
                    checkSmsStatus();

                    // A missing account_id only warns; the switch still continues.
                    if (TextUtils.isEmpty(JsonUtil.optString(obj, "account_id"))) {
                        Toast.makeText(getActivity(), "家校账号不存在!", Toast.LENGTH_LONG).show();
                    } else {
                        accountId = JsonUtil.optString(obj, "account_id");
                    }

                    loginByUserId();

                } else {// 登录失败
                    // onError(2) restores the URL set again, then closes the loading dialog and
                    // shows the message.
                    app.setUrl(apiUrls);
                    onError(2, obj.getString("msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                app.setUrl(apiUrls);
                onError(2, "result:" + result + "错误信息：" + e.getMessage());
            }

        } else if (requestType == 4) {// 获取模块清单
            // Refresh from the menu: the module list is cached under the current school, the
            // cached URL set is emptied, the same tuichu flag as logout is set, and the app
            // returns to the login screen with the task cleared.
            PrefsHelper.put("get_module_list" + app.getSchoolOrRedirect().getSchool_id(), result);
            PrefsHelper.put("tuichu", "1");
            PrefsHelper.put("get_api_url" + app.getSchoolOrRedirect().getSchool_id(), "");
            Intent intent = new Intent(getActivity(), LoginAct.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            Objects.requireNonNull(getActivity()).finish();

            loadingDialog.dismiss();
        } else if (requestType == 6) {// 获取用户的身份类型
            // Parse errors are swallowed, so userTypeRows may be null or left from an earlier
            // parse; the chain always continues to loadModuleList.
            parseUserTypes(result);

            if (userTypeRows != null) {
                for (int i = 0; i < userTypeRows.length; i++) {
                    // Each row overwrites both values, so with several rows the last one wins;
                    // rows with account ids 5 and 9 leave roleAccountId at 9.
                    roleAccountId = ApiRequests.getCell(userTypeColumnIndex, userTypeRows, i, "account_id");
                    currentUser.setUserTypeName(ApiRequests.getCell(userTypeColumnIndex, userTypeRows, i, "UserTypeName"));
                }
            }
            loadModuleList();// 获取模块清单
        } else if (requestType == 7) {
            // Cached so the next switch to this school skips the request; parseModuleList clears
            // this cache if the data turns out invalid.
            PrefsHelper.put("get_module_list" + currentSchool.getSchool_id(), result);

            PrefsHelper.put("version", AppConfig.getVersionName(getActivity()));

            parseModuleList(result);

        } else if (requestType == 10) {
            try {

                // An exception anywhere in this block is only logged; the user's class list then
                // stays as it was and the chain still moves on.
                JSONObject obj = new JSONObject(result);

                JSONArray results = JsonUtil.optJSONArray(obj, "results");
                if (results.length() > 0) {
                    List<Classes> classlist = new ArrayList<>();
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject oj = (JSONObject) results.get(i);
                        Classes aClass = new Classes();
                        aClass.setClass_id(oj.getString("class_id"));
                        aClass.setClass_name(oj.getString("class_name"));
                        aClass.setGrade_type(oj.getString("grade_type"));

                        classlist.add(aClass);
                    }

                    // A non-empty list lets class-teacher toolbox modules through in
                    // parseModuleList.
                    currentUser.setmClass(classlist);

                } else {
                    // An empty result sets an empty list, which parseModuleList treats as having
                    // no class and so hides the class-teacher toolbox group.
                    currentUser.setmClass(new ArrayList<>());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // 是否显示班主任工具箱

            loadTeacherInfo();// 获取教师信息

        }
    }

    /**
     * Type 2 restores the URL set; type 7 restores URL set, sid and key; types 10 and 6 are not
     * fatal and move the chain on to its next step without a message. Every other type, and 2 and
     * 7 after restoring, closes the loading dialog and shows the message as a toast.
     */
    @Override
    public void onError(int requestType, String message) {
        if (requestType == 2) {

            app.setUrl(apiUrls);
        } else if (requestType == 7) {

            app.setUrl(apiUrls);
            PrefsHelper.put("sid", sid);
            PrefsHelper.put("key", key);
            MyApplication.setSchoolName(sid);
            MyApplication.setDeviceId(key);

        } else if (requestType == 10) {

            loadTeacherInfo();
            return;
        } else if (requestType == 6) {

            loadModuleList();
            return;
        }

        try {
            // The try also covers a loadingDialog that was never created, as when a cached URL set
            // fails to parse before any step showed one.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Builds a URL object from each parsed row and applies it to the application, drops both
     * client singletons, then logs in again with the credentials stored for the new school.
     */
    private void applySchoolUrls() {
        if (schoolInfoRows != null) {
            // apiUrls holds the URL set that was active before the switch. The failure paths put
            // it back.
            apiUrls = MyApplication.getUrl();
            URL url;
            for (int i = 0; i < schoolInfoRows.length; i++) {
                // Fields are looked up by column name rather than position, so the order of Cols
                // does not matter.
                url = new URL();
                url.setSchool_url_id(ApiRequests.getCell(schoolColumnIndex, schoolInfoRows, i, "school_url_id"));
                url.setSchool_id(ApiRequests.getCell(schoolColumnIndex, schoolInfoRows, i, "school_id"));
                url.setRemark(ApiRequests.getCell(schoolColumnIndex, schoolInfoRows, i, "remark"));
                url.setBaseUrl(ApiRequests.getCell(schoolColumnIndex, schoolInfoRows, i, "baseUrl"));
                url.setPicHead(ApiRequests.getCell(schoolColumnIndex, schoolInfoRows, i, "picHead"));
                url.setPicsUrl(ApiRequests.getCell(schoolColumnIndex, schoolInfoRows, i, "picsUrl"));
                url.setPicsQryUrl(ApiRequests.getCell(schoolColumnIndex, schoolInfoRows, i, "picsQryUrl"));
                url.setLoginUrl(ApiRequests.getCell(schoolColumnIndex, schoolInfoRows, i, "loginUrl"));
                url.setDaiBanGongWenUrl(ApiRequests.getCell(schoolColumnIndex, schoolInfoRows, i, "daiBanGongWenUrl"));
                url.setGonggaotongzhiUrl(ApiRequests.getCell(schoolColumnIndex, schoolInfoRows, i, "gonggaotongzhiUrl"));
                url.setApiUrl(ApiRequests.getCell(schoolColumnIndex, schoolInfoRows, i, "apiUrl"));
                url.setStuPicsUrl(ApiRequests.getCell(schoolColumnIndex, schoolInfoRows, i, "stuPicsUrl"));
                url.setChartPicsUrl(ApiRequests.getCell(schoolColumnIndex, schoolInfoRows, i, "chartPicsUrl"));
                url.setWebEvaluateUrl(ApiRequests.getCell(schoolColumnIndex, schoolInfoRows, i, "webEvaluateUrl"));
                url.setPaiKiUrl(ApiRequests.getCell(schoolColumnIndex, schoolInfoRows, i, "paiKiUrl"));
                url.setKaoPingQueryUrl(ApiRequests.getCell(schoolColumnIndex, schoolInfoRows, i, "kaoPingQueryUrl"));
                url.setAttendQueryUrl(ApiRequests.getCell(schoolColumnIndex, schoolInfoRows, i, "attendQueryUrl"));
                url.setQingJiaPiJiaUrl(ApiRequests.getCell(schoolColumnIndex, schoolInfoRows, i, "qingJiaPiJiaUrl"));
                url.setSchoolCalenda(ApiRequests.getCell(schoolColumnIndex, schoolInfoRows, i, "schoolCalenda"));
                url.setSmsUrl(ApiRequests.getCell(schoolColumnIndex, schoolInfoRows, i, "smsUrl"));
                url.setUpdateServerUrl(ApiRequests.getCell(schoolColumnIndex, schoolInfoRows, i, "updateServerUrl"));
                url.setFavourUrl(ApiRequests.getCell(schoolColumnIndex, schoolInfoRows, i, "favourUrl"));
                url.setPicKaoDscUrl(ApiRequests.getCell(schoolColumnIndex, schoolInfoRows, i, "picKaoDscUrl"));
                url.setFamschinterUrl(ApiRequests.getCell(schoolColumnIndex, schoolInfoRows, i, "famschinterUrl"));
                url.setOaUrl(ApiRequests.getCell(schoolColumnIndex, schoolInfoRows, i, "oaUrl"));
                url.setScoreUrl(ApiRequests.getCell(schoolColumnIndex, schoolInfoRows, i, "scoreUrl"));
                url.setAttachmentUrl(ApiRequests.getCell(schoolColumnIndex, schoolInfoRows, i, "attachmentUrl"));

                // When there are several rows, the last one is the one left applied.
                // The session before the switch, which the failure paths restore.
                sid = MyApplication.getSchoolName();
                key = MyApplication.getDeviceIdString();

                app.setUrl(url);

            }

            ScalarApiClient.instance = null;
            ApiClient.instance = null;

            // The old URL set stays in apiUrls, so every failure from here on can put it back.
            reloginWithStoredAccount();
        } else {
            onError(1, "学校网络请求地址获取失败！");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (needUpdate) {// 需要更新同时apk没有在下载
            // A showing download dialog means the update is already being fetched, so no new check
            // is started.
            if (downloadDialog == null || !downloadDialog.isShowing()) {
                checkVersion();// 检测版本
            }
        }
    }

    // 删除旧的apk并下载
    private void deleteOldApk() {

        // 判断是否是AndroidM以及更高的版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The APK is saved in the app's own files directory, which needs no storage
            // permission. The previous APK at the same path is removed first, so a stale package
            // is never installed.
            File oldFile = new File(appFilesDir + apkFileName);
            if (oldFile.exists()) {
                oldFile.delete();
            }
            // The download starts only after the old file is removed, so installApk reads the
            // newly written file.
            downloadApk();
        } else {
            File oldFile = new File(appFilesDir + apkFileName);
            if (oldFile.exists()) {
                oldFile.delete();
            }
            downloadApk();
        }
    }

    /**
     * Sends the check_class_teacher query for the new user as request type 10; its answer fills
     * the user's class list before the user types are loaded.
     */
    private void loginByUserId() {
        if (loadingDialog == null) {

            loadingDialog = new LoadingDialog(getActivity(), "加载中...");
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        JSONObject loginParam = ApiRequests.buildJsonPairs("user_id", currentUser.getUserId());
        JSONObject request = ApiRequests.buildTableRequest("check_class_teacher", "dy_jiaxiao_login", null, loginParam);

        NetworkRequests.requestWithAutoLogin("dy_jiaxiao_login", getActivity(), 10, this, false, request, loginParam);
    }

    @SuppressLint("HardwareIds")
    public static String getMacAddress(Context context) {// 去掉冒号的mac地址，获取失败时为12个0
        String macAddress = "000000000000";
        try {

            WifiManager wifiMan = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = (wifiMan == null) ? null : wifiMan.getConnectionInfo();
            if (null != wifiInfo) {

                if (!TextUtils.isEmpty(wifiInfo.getMacAddress())) {
                    // Example: aa:bb:cc:dd:ee:ff becomes aabbccddeeff; a null manager, null info,
                    // empty address or any exception leaves the default.
                    macAddress = wifiInfo.getMacAddress().replace(":", "");
                }
            }

        } catch (Exception e) {


        }
        return macAddress;
    }

    /**
     * Uses the module list cached for the current school when present, otherwise requests it as
     * type 7; both ways end in parseModuleList, the network one through onSuccess.
     */
    private void loadModuleList() {

        Object obj = PrefsHelper.get("get_module_list" + currentSchool.getSchool_id(), "");
        if (Objects.requireNonNull(obj).toString().isEmpty()) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(getActivity(), "加载中...");
            }

            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }

            JSONObject request = ApiRequests.buildCmdRequest("get_module_list");
            JSONObject param = ApiRequests.buildJsonPairs("flag", "1", "school_id", currentSchool.getSchool_id());
            NetworkRequests.postCenter("get_module_list", 7, this, request, param);

        } else {
            Object obj1 = PrefsHelper.get("get_module_list" + currentSchool.getSchool_id(), "");
            parseModuleList(Objects.requireNonNull(obj1).toString());
        }
    }

    // 解析模块清单
    @SuppressLint("Recycle")
    private void parseModuleList(String result) {
        // Turns a module-list response into module groups, seeds default favourites the first time
        // per school and user, records the school, hands the session to the application and opens
        // the main screen. Any failure, a nonzero code included, restores the previous URL set,
        // sid and key, clears this school's cached module list and reports type 7.
        try {
            JSONObject obj = new JSONObject(result);
            if (obj.getInt("code") != 0) {// 获取失败，恢复切换前的地址和登录信息
                app.setUrl(apiUrls);
                PrefsHelper.put("sid", sid);
                PrefsHelper.put("key", key);
                MyApplication.setSchoolName(sid);
                MyApplication.setDeviceId(key);
                String msg = obj.getString("msg");
                // The cached list is cleared so a bad response is fetched again rather than
                // reused.
                PrefsHelper.put("get_module_list" + currentSchool.getSchool_id(), "");
                onError(7, msg);
                return;
            }

            allModules.clear();
            JSONArray results = obj.getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                // Reset per item: function_type_id is kept only when is_judge_auth is not "0";
                // otherwise the module gets "0".
                String functionTypeId = "0";
                JSONObject item = (JSONObject) results.opt(i);
                // Any moduleType other than web counts as native; in both kinds a status of 0
                // drops the item.
                if (!JsonUtil.optString(item, "moduleType").equals("web")) {// 原生模块
                    if (item.getInt("status") != 0) {
                        Mouble mouble = new Mouble();
                        mouble.setId(JsonUtil.optInt(item, "id"));
                        mouble.setPlatform(JsonUtil.optInt(item, "platform"));
                        mouble.setModule_name(JsonUtil.optString(item, "module_name"));
                        mouble.setModule_logo(JsonUtil.optString(item, "module_logo"));
                        if (!JsonUtil.optString(item, "is_judge_auth").equals("0")) {
                            functionTypeId = JsonUtil.optString(item, "function_type_id");
                        }
                        mouble.setFunction_type_id(functionTypeId);
                        mouble.setDisplay_module(JsonUtil.optString(item, "display_module"));
                        // An empty display_group falls back to the group 其它.
                        mouble.setDisplay_group(TextUtils.isEmpty(JsonUtil.optString(item, "display_group"))
                                ? "其它" : JsonUtil.optString(item, "display_group"));
                        mouble.setStatus(JsonUtil.optInt(item, "status"));
                        mouble.setSummary(JsonUtil.optString(item, "summary"));
                        // 没有班级的用户不显示班主任工具箱
                        if (currentUser.getmClass() == null) {
                            // Class-teacher toolbox modules are kept only when the user has at
                            // least one class; a null or empty class list drops them, while every
                            // other group is kept.
                            if (!mouble.getDisplay_group().equals("班主任工具箱")) {
                                allModules.add(mouble);
                            }
                        } else if (currentUser.getmClass().size() != 0
                                || !mouble.getDisplay_group().equals("班主任工具箱")) {
                            allModules.add(mouble);
                        }
                    }
                } else if (item.getInt("status") != 0) {// web模块
                    Mouble mouble = new Mouble();
                    mouble.setId(JsonUtil.optInt(item, "id"));
                    mouble.setPlatform(JsonUtil.optInt(item, "platform"));
                    mouble.setModule_name(JsonUtil.optString(item, "module_name"));
                    mouble.setModule_logo(JsonUtil.optString(item, "module_logo"));
                    mouble.setModule_url(JsonUtil.optString(item, "module_url"));
                    if (!JsonUtil.optString(item, "is_judge_auth").equals("0")) {
                        functionTypeId = JsonUtil.optString(item, "function_type_id");
                    }
                    mouble.setFunction_type_id(functionTypeId);
                    mouble.setDisplay_module(JsonUtil.optString(item, "display_module"));
                    mouble.setDisplay_group(TextUtils.isEmpty(JsonUtil.optString(item, "display_group"))
                            ? "其它" : JsonUtil.optString(item, "display_group"));
                    mouble.setStatus(JsonUtil.optInt(item, "status"));
                    // Web modules get a default summary text when none is sent.
                    mouble.setSummary(TextUtils.isEmpty(JsonUtil.optString(item, "summary"))
                            ? "暂无此功能描述" : JsonUtil.optString(item, "summary"));
                    mouble.setModule_type("web");
                    webModules.add(mouble);
                }
            }

            // 本地资源中的模块id、图标和对应页面
            int[] moduleIds = getResources().getIntArray(resourceHelper.findArrayId(packageName, "mouble_id"));
            TypedArray logos = getResources().obtainTypedArray(resourceHelper.findArrayId(packageName, "mouble_logo"));
            TypedArray grayLogos = getResources().obtainTypedArray(resourceHelper.findArrayId(packageName, "mouble_logo_gray"));
            String[] actions = getResources().getStringArray(resourceHelper.findArrayId(packageName, "mouble_class"));
            // Keeps only native modules whose id appears in the local mouble_id array; index j
            // ties the id to the logo, gray logo and activity class at the same index in the other
            // three arrays, so those arrays must stay aligned. Native modules without a match are
            // dropped.
            List<Mouble> nativeModules = new ArrayList<>();
            for (int i = 0; i < allModules.size(); i++) {
                for (int j = 0; j < moduleIds.length; j++) {
                    if (allModules.get(i).getId() == moduleIds[j]) {
                        Mouble module = allModules.get(i);
                        module.setPicture(DrawableUtil.encode(logos.getDrawable(j)));
                        module.setPictures(DrawableUtil.encode(grayLogos.getDrawable(j)));
                        module.setAction(actions[j]);
                        module.setModule_type("android");
                        // The FirstAdd flag is keyed by school and user, so school 12 and user 7
                        // give m12mouble7FirstAdd; while it is "0", the three default modules
                        // named below are written to the favourites table.
                        Object firstAdd = PrefsHelper.get("m" + currentSchool.getSchool_id() + "mouble" + currentUser.getUserId()
                                + "FirstAdd", "0");
                        Objects.requireNonNull(firstAdd);
                        // 首次加载时默认收藏常用模块
                        if (firstAdd.toString().equals("0") && (module.getModule_name().equals("课程表")
                                || module.getModule_name().equals("校内沟通")
                                || module.getModule_name().equals("校园通讯录"))) {
                            // upsertTable takes column names and values in matching order; these
                            // modules have type android, so the logo column gets the encoded
                            // picture and appwebUrl stays empty.
                            DatabaseManager.getInstance(getActivity())
                                    .upsertTable("xzdCollectionModule",
                                            new String[]{"school_id", "module_id", "type", "platform",
                                                    "module_name", "function_type_id", "display_module",
                                                    "display_group", "summary", "module_logo", "m_action", "appwebUrl",
                                                    "status"},
                                            new String[]{app.getSchoolOrRedirect().getSchool_id(),
                                                    String.valueOf(module.getId()), module.getModule_type(),
                                                    String.valueOf(module.getPlatform()),
                                                    module.getModule_name(), module.getFunction_type_id(),
                                                    module.getDisplay_module(), module.getDisplay_group(),
                                                    module.getSummary(),
                                                    module.getModule_type().equals("web")
                                                            ? module.getModule_logo() : module.getPicture(),
                                                    module.getAction(),
                                                    module.getModule_type().equals("web")
                                                            ? module.getModule_url() : "",
                                                    String.valueOf(module.getStatus())});
                        }
                        nativeModules.add(module);
                    }
                }
            }
            // Set to "1" after the loop, so defaults are seeded only on the first successful load
            // for this school and user, even when none of the three modules matched.
            PrefsHelper.put("m" + currentSchool.getSchool_id() + "mouble" + currentUser.getUserId() + "FirstAdd", "1");
            allModules.clear();
            allModules.addAll(nativeModules);
            // Order in the result: matched native modules first, then web modules.
            allModules.addAll(webModules);

            // 按显示模块分组
            for (int i = 0; i < allModules.size(); i++) {
                // Each module has a single display_module, so it lands in at most one group;
                // modules with any other display_module are in no group.
                if (allModules.get(i).getDisplay_module().equals("校务管理")) {
                    adminModules.add(allModules.get(i));
                }
                if (allModules.get(i).getDisplay_module().equals("教务管理")) {
                    teachingModules.add(allModules.get(i));
                }
                if (allModules.get(i).getDisplay_module().equals("学生管理")) {
                    studentModules.add(allModules.get(i));
                }
                if (allModules.get(i).getDisplay_module().equals("互动平台")) {
                    interactModules.add(allModules.get(i));
                }
            }
            moduleGroups.add(adminModules);
            moduleGroups.add(teachingModules);
            moduleGroups.add(studentModules);
            moduleGroups.add(interactModules);
            app.setMoubleLists(moduleGroups);

            Object tag = PrefsHelper.get("mouble_tag", "");
            Objects.requireNonNull(tag);
            // When the school and user differ from the last recorded pair, mouble_app is reset to
            // "0"; school 12 and user 7 give the tag 127.
            if (!tag.toString().equals(currentSchool.getSchool_id() + currentUser.getUserId())) {
                PrefsHelper.put("mouble_tag", currentSchool.getSchool_id() + currentUser.getUserId());
                PrefsHelper.put("mouble_app", "0");
            }

            // 把当前学校加入学校列表
            String schools = (String) PrefsHelper.get("XZD_SCHOOL_LIST", "");
            Gson gson = new Gson();
            // The first run creates the list with just this school; later runs append it only when
            // its school id is not yet present, so ids stay unique.
            if (schools.isEmpty()) {
                schoolList = new ArrayList<>();
                schoolList.add(currentSchool);
                PrefsHelper.put("XZD_SCHOOL_LIST", gson.toJson(schoolList, new TypeToken<List<School>>() {}.getType()));
            } else {
                schoolList = (List<School>) gson.fromJson(schools, new TypeToken<List<School>>() {}.getType());
                boolean isNewSchool = true;
                for (int i = 0; i < schoolList.size(); i++) {
                    if (schoolList.get(i).getSchool_id().equals(currentSchool.getSchool_id())) {
                        isNewSchool = false;
                    }
                }
                if (isNewSchool) {
                    schoolList.add(currentSchool);
                    PrefsHelper.put("XZD_SCHOOL_LIST", gson.toJson(schoolList, new TypeToken<List<School>>() {}.getType()));
                }
            }

            // The application object takes over the whole new session before the main screen is
            // opened and this activity is finished.
            app.setRoleAccountId(roleAccountId);
            app.setToken(accountId);
            app.setSchool(currentSchool);
            app.setUser(currentUser);
            app.setSchoolType(schoolType);
            startActivity(new Intent(getActivity(), NewMainActivity.class));
            Activity activity = getActivity();
            Objects.requireNonNull(activity);
            activity.finish();
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
            app.setUrl(apiUrls);
            PrefsHelper.put("sid", sid);
            PrefsHelper.put("key", key);
            MyApplication.setSchoolName(sid);
            MyApplication.setDeviceId(key);
            PrefsHelper.put("get_module_list" + currentSchool.getSchool_id(), "");
            onError(7, "模块获取失败,请重新登录!");
        }
    }

    /**
     * Parses a get_api_url response laid out as Cols (column descriptors) and Data (rows of cells)
     * into schoolColumnIndex and schoolInfoRows, then calls applySchoolUrls. A nonzero code, zero
     * records or any exception clears the cached response for this school and reports type 1.
     */
    private void parseApiUrl(String result) {
        try {
            schoolColumnIndex.clear();
            JSONObject obj = new JSONObject(result);

            if (obj.getString("code").equals("0")) {// 有返回值
                JSONObject results = obj.getJSONObject("results");
                int recordCount = results.getInt("record_count");
                if (recordCount > 0) {// 数据不为空
                    JSONArray data = results.getJSONArray("Data");

                    JSONArray header = results.getJSONArray("Cols");
                    for (int i = 0; i < header.length(); i++) {
                        JSONArray temp = (JSONArray) header.opt(i);
                        // Example: Cols entries whose element 3 are baseUrl and apiUrl give
                        // baseUrl to 0 and apiUrl to 1; a repeated name keeps only its last index.
                        schoolColumnIndex.put(temp.optString(3), i);// 前端列的英文名为key，索引为value
                    }

                    // Row width is the number of distinct names, and rows are read by
                    // record_count, not by the length of Data.
                    schoolInfoRows = new String[recordCount][schoolColumnIndex.size()];
                    for (int i = 0; i < recordCount; i++) {
                        JSONArray rowData = (JSONArray) data.opt(i);
                        for (int j = 0; j < schoolColumnIndex.size(); j++) {
                            schoolInfoRows[i][j] = rowData.optString(j);
                        }
                    }

                    applySchoolUrls();
                } else {
                    PrefsHelper.put("get_api_url" + currentSchool.getSchool_id(), "");

                    onError(1, "接口：get_api_url,返回数据长度为空！");
                }
            } else {// 异常情况
                PrefsHelper.put("get_api_url" + currentSchool.getSchool_id(), "");

                onError(1, "接口：get_api_url,错误信息：" + JsonUtil.optString(obj, "msg") + ",返回值：" + result);
            }
        } catch (Exception e) {
            e.printStackTrace();

            PrefsHelper.put("get_api_url" + currentSchool.getSchool_id(), "");

            onError(1, result.isEmpty() ? "接口：get_api_url,返回值:空" : "接口：get_api_url,返回值:" + result + ",错误信息:" + e.getMessage());
        }
    }

    /**
     * Same Cols/Data layout as parseApiUrl, filling userTypeColumnIndex and userTypeRows; a
     * nonzero code, no records or an exception leaves the previous rows in place and reports
     * nothing.
     */
    private void parseUserTypes(String result) {
        try {
            JSONObject obj = new JSONObject(result);

            if (obj.getString("code").equals("0")) {// 有返回值
                JSONObject results = obj.getJSONObject("results");
                int recordCount = results.getInt("record_count");
                if (recordCount > 0) {
                    JSONArray data = results.getJSONArray("Data");

                    JSONArray header = results.getJSONArray("Cols");
                    for (int i = 0; i < header.length(); i++) {
                        JSONArray temp = (JSONArray) header.opt(i);
                        userTypeColumnIndex.put(temp.optString(3), i);// 前端列的英文名为key，索引为value
                    }

                    userTypeRows = new String[recordCount][userTypeColumnIndex.size()];
                    for (int i = 0; i < recordCount; i++) {
                        JSONArray rowData = (JSONArray) data.opt(i);
                        for (int j = 0; j < userTypeColumnIndex.size(); j++) {
                            userTypeRows[i][j] = rowData.optString(j);
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the menu layout, fills it from buildMenuItems and routes clicks by position to
     * onMenuItemClick.
     */
    private void initView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_side_menu, container, false);

        MyListView layoutMainLeftMenuListView = rootView.findViewById(R.id.layout_main_left_menu_list_view);
        buildMenuItems();

        layoutMainLeftMenuListView.setAdapter(new MainMenuAdapter(getActivity(), menuItems));


        // ListView 点击事件
        layoutMainLeftMenuListView.setOnItemClickListener((parent, view, position, id) -> {
            onMenuItemClick(parent, view, position, id);
        });
    }

    // 安装包的包名和签名须与当前应用一致
    @SuppressWarnings("deprecation")
    private boolean hasMatchingSignature(File file) {
        // Accepts the APK only if it can be parsed, has signatures, declares this app's package
        // name, and its signature set equals the installed app's; a detached fragment or any
        // exception gives false.
        Context context = getActivity();
        if (context == null) {
            return false;
        }
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Compared as sets, so the order and repeats of signatures do not matter.
            return installed.signatures != null
                    && new HashSet<>(Arrays.asList(installed.signatures)).equals(new HashSet<>(Arrays.asList(archive.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Installs the downloaded APK after the signature check. On Android O and later it first needs
     * the install-unknown-apps permission and otherwise shows permissionDialog, resuming in
     * onActivityResult. From N on the file goes out as a FileProvider content URI with read
     * access; before N a plain file URI is used.
     */
    private void installApk() {
        File file = new File(appFilesDir + apkFileName);
        if (!file.exists()) {
            return;
        }
        if (!hasMatchingSignature(file)) {
            // A package that fails the check is deleted, so the next attempt must download again.
            file.delete();
            Toast.makeText(getActivity(), "安装包校验失败,请重新下载!", Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // 版本兼容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean haveInstallPermission = Objects.requireNonNull(getActivity()).getPackageManager().canRequestPackageInstalls();
            if (!haveInstallPermission) {
                permissionDialog = new TwoButtonMessageDialog.Builder(getActivity())
                        .setTitle("安装权限")
                        .setMessage("安装应用需要打开安装应用权限，请去设置中开启权限")
                        .setCancelable(false)
                        .setPositiveButton("去设置", this::openUnknownSourceSettings)
                        .setNegativeButton("取消", this::dismissPermissionDialog)
                        .create();
                permissionDialog.show();
                return;
            }
            Uri contentUri = FileProvider.getUriForFile(app, "xzd.xiaozhida.com.myfileProvider", file);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri contentUri = FileProvider.getUriForFile(app, "xzd.xiaozhida.com.myfileProvider", file);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
        }
        startActivity(intent);
    }

    /**
     * Closes the update dialog, dispatches event 2 through ActionDispatcher, then removes any old
     * APK and starts the download.
     */
    private void confirmUpdate(VersionUpdateDialog dialog) {// 确认升级
        dialog.dismiss();
        // 通知
        ActionDispatcher.getInstance().dispatch(2);
        // 开始下载
        deleteOldApk();// 删除原有的apk文件并下载新的apk文件
    }

    /**
     * Runs when the cache dialog is confirmed; clears the cache and two per-school preference
     * entries, then sends handler message 1 even if clearing threw, so the dialog still gets
     * closed.
     */
    private void clearCache() {// 清除缓存

        Message msg = new Message();
        try {
            CacheUtil.clear(Objects.requireNonNull(getActivity()));
            PrefsHelper.remove(getActivity(), "xzd" + app.getSchoolOrRedirect().getSchool_id() + "dykhxm");
            PrefsHelper.remove(getActivity(), "xzd" + app.getSchoolOrRedirect().getSchool_id() + "dykhStudent");
        } catch (Exception e) {
            e.printStackTrace();
        }
        msg.what = 1;
        handler.sendMessage(msg);
    }

    /**
     * Called by the picker with the edited list; replaces schoolList and stores it as JSON.
     */
    private void saveSchoolList(Gson gson, List _list) {// 保存学校列表集合

        schoolList = _list;
        PrefsHelper.put("XZD_SCHOOL_LIST", gson.toJson(schoolList, new TypeToken<List<School>>() {}.getType()));// 保存一遍集合
    }

    /**
     * Starts a school switch: uses this school's cached get_api_url response when one exists,
     * otherwise requests it as type 1. The picker is closed right after, before any result
     * arrives.
     */
    private void switchSchool(SchoolPickerDialog picker, School selected) {
        currentSchool = selected;

        Object obj = PrefsHelper.get("get_api_url" + currentSchool.getSchool_id(), "");
        if (Objects.requireNonNull(obj).toString().isEmpty()) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(getActivity(), "加载中...");
            }

            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }

            JSONObject apiParam = ApiRequests.buildCmdRequest("get_api_url");
            JSONObject apiForm = ApiRequests.buildJsonPairs("school_id", currentSchool.getSchool_id());
            NetworkRequests.postCenter("get_api_url", 1, this, apiParam, apiForm);
        } else {
            Object obj1 = PrefsHelper.get("get_api_url" + currentSchool.getSchool_id(), "");
            parseApiUrl(Objects.requireNonNull(obj1).toString());
        }

        picker.dismiss();
    }

    /**
     * Positions follow menuTitles. Branches that only open a screen set intent and fall through to
     * startActivity; the others show a dialog, start a request or leave, and return early.
     */
    private void onMenuItemClick(AdapterView parent, View view, int position, long id) {
        Intent intent = null;
        if (position == 0) {// 个人信息
            intent = new Intent(getActivity(), PerInfActivity.class);
        } else if (position == 1) {// 修改密码
            intent = new Intent(getActivity(), ChangePasswordAct.class);
        } else if (position == 2) {// 清除缓存
            // The listener runs clearCache once the user confirms.
            cacheDialog = new ProgressConfirmDialog(getActivity(), "确定清楚缓存吗？");
            cacheDialog.show();
            cacheDialog.setListener(this::clearCache);
            return;
        } else if (position == 3) {// 用户反馈

            intent = new Intent(getActivity(), WebviewActivity.class);
            intent.putExtra("name", "userwebview");
            intent.putExtra("schoolnamea", app.getSchoolOrRedirect().getSchool_name());
            intent.putExtra("username", app.getUserOrRedirect().getUserName());
            intent.putExtra("userid", app.getUserOrRedirect().getUserId());
            intent.putExtra("mobile", app.getUserOrRedirect().getMobile_number());
        } else if (position == 4) {// 字体大小
            intent = new Intent(getActivity(), PreviewFontAct.class);
        } else if (position == 5) {// 版本检测
            // A new dialog replaces loadingDialog here; the handler closes it on message 2 or 3.
            loadingDialog = new LoadingDialog(getActivity(), "检测中...");
            loadingDialog.show();
            checkVersion();
            return;
        } else if (position == 6) {// 关于我们
            intent = new Intent(getActivity(), AboutUsAct.class);
        } else if (position == 7) {// 切换学校

            Object obj = PrefsHelper.get("XZD_SCHOOL_LIST", "");
            Gson gson = new Gson();
            // Without a stored list the picker starts with the current school only, and that list
            // is saved at once.
            if (((String) obj).isEmpty()) {
                schoolList = new ArrayList<>();

                schoolList.add(app.getSchoolOrRedirect());

                PrefsHelper.put("XZD_SCHOOL_LIST", gson.toJson(schoolList, new TypeToken<List<School>>() {}.getType()));
            } else {
                schoolList = (List<School>) gson.fromJson((String) obj, new TypeToken<List<School>>() {}.getType());

            }

            SchoolPickerDialog dialog = new SchoolPickerDialog(getActivity(), schoolList);

            dialog.show();
            // Edits in the picker are saved through saveSchoolList; picking a school starts
            // switchSchool.
            dialog.setListListener(_list -> saveSchoolList(gson, _list));
            dialog.setSelectListener(selected -> switchSchool(dialog, selected));
            return;
        } else if (position == 8) {// 刷新
            loadingDialog = new LoadingDialog(getActivity(), "加载中...");
            loadingDialog.show();

            // Refresh asks for the module list as type 4, whose success branch caches it and
            // returns to the login screen.
            JSONObject paramsRoot = ApiRequests.buildCmdRequest("get_module_list");
            JSONObject requestParams = ApiRequests.buildJsonPairs("flag", "1", "school_id", app.getSchoolOrRedirect().getSchool_id());
            NetworkRequests.postCenter("get_module_list", 4, this, paramsRoot, requestParams);
            return;
        } else if (position == 9) {// 退出登录
            // Logout stores tuichu as "1" and opens the login screen with the task cleared.
            PrefsHelper.put("tuichu", "1");
            intent = new Intent(getActivity(), LoginAct.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            Objects.requireNonNull(getActivity()).finish();
            return;
        }
        // Positions 10 and 11 set no intent and end here.
        if (intent == null) return;
        startActivity(intent);
    }

    /**
     * Opens the per-app install-unknown-apps settings for this package; the result comes back to
     * onActivityResult with code 17654.
     */
    private void openUnknownSourceSettings(View listener) {
        permissionDialog.dismiss();
        Intent intent = new Intent();
        intent.setData(Uri.parse("package:xzd.xiaozhida.com"));
        intent.setAction("android.settings.MANAGE_UNKNOWN_APP_SOURCES");
        startActivityForResult(intent, 17654);
    }

    private void dismissPermissionDialog(View listener) {
        permissionDialog.dismiss();
    }

    private void dismissInstallDialog(View listener) {
        installDialog.dismiss();
    }

    /**
     * Logs in to the newly applied school with the username and password stored for it, sending
     * the password through TokenHasher, as request type 2. Without stored credentials it puts back
     * the old URL set, sid and key and reports type 1.
     */
    private void reloginWithStoredAccount() {// 重新登录
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity(), "加载中...");
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        String username = Objects.requireNonNull(PrefsHelper.get("XZD_USER" + currentSchool.getSchool_id(), "")).toString();
        String password = Objects.requireNonNull(PrefsHelper.get("XZD_PWD" + currentSchool.getSchool_id(), "")).toString();

        if (!username.isEmpty() && !password.isEmpty()) {

            PrefsHelper.put("login_tag", "xzd");
            // 提交用户名密码
            JSONObject root = ApiRequests.buildSingleParam("request_type", "mobile_login_v2");
            JSONObject loginParams = ApiRequests.buildJsonPairs(
                    "USERNAME", username,
                    "PASSWORD", TokenHasher.hashToken(password),
                    "imei", imei,
                    "imsi", imsi,
                    "iccid", iccid,
                    "mac", getMacAddress(getActivity())
            );
            NetworkRequests.postRaw("mobile_login_v2", 2, this, root, loginParams);

        } else {// 用户名或密码为空，恢复切换前的信息

            app.setUrl(apiUrls);
            PrefsHelper.put("sid", sid);
            PrefsHelper.put("key", key);
            MyApplication.setSchoolName(sid);
            MyApplication.setDeviceId(key);
            onError(1, "切换学校用户名或密码为空!");
        }
    }

    /**
     * Asks for the user's types as type 6, first page of ten rows, with the new user's name,
     * password and user type id as auto-login data; its answer sets roleAccountId before modules
     * load.
     */
    private void loadTeacherInfo() {
        // 提交用户名密码

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity(), "加载中...");
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        JSONObject loginParam = ApiRequests.buildJsonPairs("userID", currentUser.getUserName(), "userPassWord", currentUser.getPwd(), "userType", currentUser.getUser_type_id());
        JSONObject pageParams = new JSONObject();
        try {
            pageParams.put("pageIdx", 1);
            pageParams.put("limit", 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject queryParams = ApiRequests.buildLoginTableRequest("getData", "dy_jiaxiao_login", null, pageParams);

        NetworkRequests.requestWithAutoLogin("dy_jiaxiao_login", getActivity(), 6, this, false, queryParams, loginParam);
    }

    /**
     * Offers the update only when external storage is mounted, otherwise shows a toast. The
     * listener set by setCancelListener starts the update through confirmUpdate, while the one set
     * by setConfirmListener only closes the dialog.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void showUpdateDialog() {
        // 判断SD卡是否存在
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            Context mContext = getActivity();
            Objects.requireNonNull(mContext);
            String versionName = AppConfig.getVersionName(mContext);

            VersionUpdateDialog dialog = new VersionUpdateDialog(getActivity(), "当前版本:" + versionName + "不是最新版本,请更新版本！", "温馨提示");
            dialog.show();
            dialog.setCancelListener(() -> confirmUpdate(dialog));
            dialog.setConfirmListener(dialog::dismiss);
        } else {
            Toast.makeText(getActivity(), "未检测到SD卡,升级任务失败!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 构建菜单数据
     */
    public void buildMenuItems() {
        // Builds a fresh list on each call, pairing each title with the icon at the same index; an
        // icon list shorter than the titles would throw IndexOutOfBoundsException.
        menuItems = new ArrayList<>();

        for (int i = 0; i < menuTitles.size(); i++) {
            MainLeftMenu item = new MainLeftMenu();
            item.setName(menuTitles.get(i));
            item.setImage(menuIcons.get(i));
            menuItems.add(item);
        }
    }

    // 检查是否已开通短信服务(id)
    public void checkSmsStatus() {
        // Asks whether SMS service is open for the current school and stores the answer under
        // isOpenSms plus the school id: "3" when flag is 1, "2" for any other flag, and "1" for a
        // nonzero code, a parse error or a failed call.
        JSONObject param1 = ApiRequests.buildCmdRequest("check_school_sms_work");
        JSONObject param2 = ApiRequests.buildJsonPairs("center_school_id", currentSchool.getSchool_id(), "center_school_name", currentSchool.getSchool_name());
        // The signature is built from the combined parameters, and the same combination is sent as
        // the request body.
        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(param1, param2));
        ScalarApiClient.getInstance()
                .getApi()
                .postSigned(ApiRequests.addCondition(param1, param2).toString(), ApiRequests.currentDateTime(), sign)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable throwable) {// 请求失败
                        throwable.printStackTrace();
                        PrefsHelper.put("isOpenSms" + currentSchool.getSchool_id(), "1");
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String returnValue = response.body();
                            JSONObject object = new JSONObject(returnValue);
                            if (object.getString("code").equals("0")) {// 获取成功
                                if (object.getString("flag").equals("1")) {// 开通
                                    PrefsHelper.put("isOpenSms" + currentSchool.getSchool_id(), "3");// 开通
                                } else {// 未开通
                                    PrefsHelper.put("isOpenSms" + currentSchool.getSchool_id(), "2");
                                }
                            } else {
                                PrefsHelper.put("isOpenSms" + currentSchool.getSchool_id(), "1");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            PrefsHelper.put("isOpenSms" + currentSchool.getSchool_id(), "1");
                        }
                    }
                });
    }

    // 下载apk

    public void downloadApk() {

        // Downloads the APK into the app files directory behind a non-cancelable progress dialog
        // and calls installApk on success; a failed download shows the error and exits the app.
        String savePath = appFilesDir + apkFileName;
        downloadDialog = new ProgressDialog(getActivity());
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadDialog.setCancelable(false);
        downloadDialog.show();
        RequestParams request = new RequestParams(AppConfig.address("http://apk.example/apk/xzdihere.apk"));
        request.setSaveFilePath(savePath);
        x.http().get(request, new ProgressCallback<File>() {

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public void onError(Throwable ex, boolean isCallbackError) {
                Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                app.exitApp();
                Objects.requireNonNull(getActivity()).finish();
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Multiplied as long before dividing, so current 3,000,000 of total 12,000,000
                // gives 25.
                downloadDialog.setProgress((int) ((current * 100) / total));
            }

            @Override
            public void onCancelled(CancelledException task) {
            }

            @Override
            public void onSuccess(File result) {
                downloadDialog.dismiss();
                // installApk verifies the signature before the installer opens.
                installApk();
            }

        });

    }


}
