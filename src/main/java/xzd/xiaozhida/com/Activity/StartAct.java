/*
 * Runs the startup screen: it gates on a privacy agreement, checks the server for a newer build,
 * and then either downloads and installs an APK or restores the saved school setup and goes on to
 * login or account entry. onResume shows the privacy dialog or calls checkVersion. checkVersion
 * posts message 0 or 1 to handler, which leads to showVersionDialog or checkSchoolAndNavigate.
 * checkSchoolAndNavigate rebuilds URL config through cacheApiUrls and fillUrlConfig and may call
 * requestAppModules to show ad images with a countdown. columnIndex and dataRows are shared by
 * both table parses, and updateMode decides whether an update failure resumes startup or exits.
 */
package xzd.xiaozhida.com.Activity;

import base.StatusBarActivity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import org.xutils.view.annotation.ViewInject;
import org.xutils.view.annotation.ContentView;
import app.dialog.VersionUpdateDialog;
import app.dialog.MessageDialog;
import app.dialog.TwoButtonMessageDialog;
import app.dialog.PrivacyDialog;
import app.http.ApiService;
import app.image.ImageLoader;
import app.util.ApiRequests;
import app.util.AppConfig;
import app.util.JsonUtil;
import app.util.PrefsHelper;
import app.util.StatusBarUtil;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import org.xutils.x;
import org.xutils.common.Callback.ProgressCallback;
import org.xutils.common.Callback.CancelledException;
import event.ActionDispatcher;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import org.xutils.http.RequestParams;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.bean.AdvertisingPage;
import xzd.xiaozhida.com.bean.School;
import xzd.xiaozhida.com.bean.URL;

/**
 * xUtils injects the layout and the ViewInject fields in onCreate through x.view().inject, so
 * those views are null until that call.
 */
@ContentView(R.layout.activity_start)
public class StartAct extends StatusBarActivity {
    /**
     * Shown in place of splashImage only when the module response holds more than one ad.
     */
    @ViewInject(R.id.ads_pager)
    private ViewPager adsPager;
    ModulePagerAdapter adsAdapter;
    MyApplication app;
    /**
     * updateNeeded is set when the server version code is higher than the installed one, and it
     * makes checkSchoolAndNavigate wipe the cached module and API URL entries. versionChecked is
     * set at the start of checkVersion so later onResume calls do not check again.
     */
    boolean updateNeeded = false, versionChecked = false;
    /**
     * Gets startup step results on the main thread. Message 0 means version info was parsed and
     * must be compared. Messages 1 and 2 both continue startup without updating.
     */
    Handler delayHandler, handler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Example: installed code 12 and server code 13 opens the update dialog. A
                    // server code of 12 or lower goes straight to the school check.
                    int currentVersion = AppConfig.getVersionCode(StartAct.this);
                    if (currentVersion < newVersionCode) {
                        updateNeeded = true;
                        showVersionDialog();
                    } else {
                        checkSchoolAndNavigate();
                    }
                    break;
                case 1:
                    checkSchoolAndNavigate();
                    break;
                case 2:
                    checkSchoolAndNavigate();
                    break;
            }
        }
    };

    /**
     * packageName builds the package: URI that opens this app's install-sources settings page.
     */
    String updateMsg, packageName = "xzd.xiaozhida.com", newVersionName;
    int newVersionCode;
    /**
     * pagerAtLast means the selected page is the last ad. pagerIdle holds whether the last scroll
     * state was 1, which is ViewPager's dragging state. autoJump is cleared before the first
     * automatic navigation, so the pager swipe and the countdown runnable cannot both navigate.
     */
    private boolean pagerAtLast = false,pagerIdle=false,autoJump = true;
    VersionUpdateDialog updateDialog;
    TwoButtonMessageDialog permissionDialog;
    @ViewInject(R.id.splash_image)
    private ImageView splashImage;
    /**
     * Row-by-column string table from the most recent tabular response. cacheApiUrls and
     * requestAppModules both overwrite it.
     */
    public String[][] dataRows;
    @ViewInject(R.id.countdown_text)
    private TextView countdownText;
    /**
     * updateMode is 0 before any dialog, 1 for an optional update (a failure resumes startup
     * through message 1) and 2 for a forced update (a failure exits). permRequestCode ties the
     * storage permission request to onRequestPermissionsResult.
     */
    int updateMode = 0, permRequestCode = 1;
    String[] permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    MessageDialog settingsDialog;

    /**
     * 判断存储权限
     */
    private void checkAndDownloadApk() {
        File file;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, permRequestCode);
                return;
            } else {
                file = new File(apkDir + apkFileName);
                if (file.exists()) file.delete();
            }
        } else {
            file = new File(apkDir + apkFileName);
            if (file.exists()) file.delete();
        }
        downloadApk();   //升级APP
    }

    /**
     * Logo URLs in the same order as advertisingPages, so a pager position indexes both lists.
     */
    ArrayList<String> logoUrls = new ArrayList<>();

    /**
     * 获取APP模块列表
     */
    private void requestAppModules(String apiUrl, String sid, String key) {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(apiUrl + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        ApiService service = retrofit.create(ApiService.class);
        JSONObject jsonObject = ApiRequests.buildSessionRequest("get_appModule", sid, key);
        JSONObject job = ApiRequests.buildJsonPairs("client", "ADTEACHER");
        // The signature is computed over the session request with the client condition added, and
        // the body sent is built the same way.
        String sigin = ApiRequests.buildSignedBody(ApiRequests.addCondition(jsonObject, job));
        service.postMessage(ApiRequests.addCondition(jsonObject, job).toString(), ApiRequests.currentDateTime(), sigin).enqueue(new Callback<String>() {
            //请求成功时回调
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String responseMsg = response.body();
                    JSONObject jsonObject = new JSONObject(responseMsg);
                    if (jsonObject.getString("code").equals("0")) {
                        JSONObject results = jsonObject.getJSONObject("results");
                        int rowCount = results.getInt("record_count");
                        if (rowCount != 0) {
                            JSONArray dataArray = results.getJSONArray("Data");
                            JSONArray columnArray = results.getJSONArray("Cols");
                            //存在表头的情况
                            for (int i = 0; i < columnArray.length(); i++) {
                                JSONArray json = (JSONArray) (columnArray.opt(i));
                                // Each Cols entry is an array whose element at index 3 is taken as
                                // the column name and mapped to that column's position.
                                columnIndex.put(json.optString(3), i);
                            }
                            // Example: record_count 2 with 5 named columns gives a 2×5 array.
                            // optString fills cells missing from a data row with an empty string.
                            dataRows = (String[][]) Array.newInstance(String.class, new int[]{rowCount, columnIndex.size()});
                            for (int j = 0; j < rowCount; j++) {
                                JSONArray dataA = (JSONArray) dataArray.opt(j);
                                for (int k = 0; k < columnIndex.size(); k++) {
                                    dataRows[j][k] = dataA.optString(k);
                                }
                            }
                            if (dataRows != null) {
                                for (int i = 0; i < dataRows.length; i++) {
                                    AdvertisingPage page = new AdvertisingPage();
                                    page.setModule_name(ApiRequests.getCell(columnIndex, dataRows, i, "module_name"));
                                    page.setModule_type(ApiRequests.getCell(columnIndex, dataRows, i, "module_type"));
                                    page.setModule_logo(ApiRequests.getCell(columnIndex, dataRows, i, "module_logo"));
                                    page.setModule_url(ApiRequests.getCell(columnIndex, dataRows, i, "module_url"));
                                    page.setModule_object(ApiRequests.getCell(columnIndex, dataRows, i, "module_object"));
                                    advertisingPages.add(page);
                                }
                                if (advertisingPages.size() != 0) {
                                    // Single ad: it stays on splashImage, and module_object is
                                    // read as a countdown in seconds. For "5", the label shows 5,
                                    // ticks down once a second, and navigation is posted for 5000
                                    // ms. An empty value gives 0 and a clickable skip label. A
                                    // non-numeric value throws and is caught below, which leads to
                                    // login.
                                    if (advertisingPages.size() == 1) {
                                        countdownText.setVisibility(View.VISIBLE);
                                        countdown = TextUtils.isEmpty(advertisingPages.get(0).getModule_object()) ? 0 : Integer.parseInt(advertisingPages.get(0).getModule_object());
                                        if (countdown > 0) {
                                            countdownText.setText(countdown + "");
                                            // The universal image loader is initialised with
                                            // default settings here, right before its first
                                            // display call.
                                            com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(StartAct.this));
                                            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(advertisingPages.get(0).getModule_logo(), splashImage, app.displayOptions);
                                            timer.schedule(countdownTask, 1000, 1000);
                                            delayHandler = new Handler();
                                            delayRunnable = () -> navigateToLogin();
                                            delayHandler.postDelayed(delayRunnable, countdown * 1000);
                                        } else {
                                            countdownText.setText("跳过");
                                            countdownText.setOnClickListener(v -> navigateToLogin());
                                        }
                                    } else {
                                        // Several ads: the pager replaces the splash image, and
                                        // the countdown comes from the first module only. The
                                        // delayed navigation checks and clears autoJump, the same
                                        // flag the pager's last-page swipe uses, so only one of
                                        // them navigates.
                                        countdownText.setVisibility(View.VISIBLE);
                                        splashImage.setVisibility(View.GONE);
                                        adsPager.setVisibility(View.VISIBLE);
                                        for (int k = 0; k < advertisingPages.size(); k++) {
                                            logoUrls.add(advertisingPages.get(k).getModule_logo());
                                        }
                                        adsAdapter = new ModulePagerAdapter(logoUrls, adsPager);
                                        adsPager.setAdapter(adsAdapter);// 轮播图片适配器
                                        adsPager.setCurrentItem(0);
                                        countdown = TextUtils.isEmpty(advertisingPages.get(0).getModule_object()) ? 0 : Integer.parseInt(advertisingPages.get(0).getModule_object());
                                        if (countdown > 0) {
                                            countdownText.setText(countdown + "");
                                            com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(StartAct.this));
                                            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(advertisingPages.get(0).getModule_logo(), splashImage, app.displayOptions);
                                            timer.schedule(countdownTask, 1000, 1000);
                                            delayHandler = new Handler();
                                            delayRunnable = () -> {
                                                if (autoJump) {
                                                    autoJump = false;
                                                    navigateToLogin();
                                                }
                                            };
                                            delayHandler.postDelayed(delayRunnable, countdown * 1000);
                                        } else {
                                            // With a zero countdown and several pages this label
                                            // gets no click listener, so leaving depends on the
                                            // last-page drag handled in onCreate.
                                            countdownText.setText("跳过");
                                        }
                                    }
                                } else {
                                    navigateToLogin();
                                }
                            } else {
                                navigateToLogin();
                            }
                        } else {
                            navigateToLogin();
                        }
                    } else {
                        navigateToLogin();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    navigateToLogin();
                }
            }

            //请求失败时回调
            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                throwable.printStackTrace();
                navigateToLogin();
            }
        });
    }

    /**
     * apkDir is set in onCreate to the app's internal files directory. Download, install and
     * deletion all use apkDir plus apkFileName.
     */
    String apkDir = "", apkFileName = "xzdihere.apk";

    /**
     * 跳转到登录界面
     */
    public void navigateToLogin() {
        new Thread(this::goToLoginActivity).start();
    }

    /**
     * 下载新版本APK并且进行安装
     */
    public void downloadApk() {
        ProgressDialog progressDialog = new ProgressDialog(this, R.style.download_progress_dialog);
        progressDialog.setProgressStyle(1);
        progressDialog.setCancelable(false);
        progressDialog.show();
        String downloadUrl = AppConfig.serverUrl + "apk/xzdjsjsb.apk?VER=" + new Date().getTime();
        RequestParams request = new RequestParams(downloadUrl);
        request.setSaveFilePath(apkDir + apkFileName);
        request.setLoadingUpdateMaxTimeSpan(0);
        // Auto-rename is off so the file keeps the exact name installApk and onActivityResult look
        // for.
        request.setAutoRename(false);
        x.http().get(request, new ProgressCallback<File>() {
            @Override
            public void onFinished() {
                Log.e("onFinished", "onFinished");
            }

            @Override
            public void onStarted() {
                Log.e("onStarted", "onStarted");
            }

            @Override
            public void onError(Throwable ex, boolean b) {
                progressDialog.dismiss();
                Toast.makeText(StartAct.this, "更新失败:" + ex.getMessage(), Toast.LENGTH_SHORT).show();
                {
                    // Optional update: startup continues. Forced update: the whole app exits
                    // because the old version cannot be used.
                    if (updateMode == 1) {
                        handler.sendEmptyMessage(1);
                    } else {
                        app.exitApp();
                        finish();
                    }
                }
            }

            @Override
            public void onWaiting() {
                Log.e("onWaiting", "onWaiting");
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Percent done, e.g. 5,000,000 of 20,000,000 bytes gives 25.
                progressDialog.setProgress((int) (current * 100 / total));
            }

            @Override
            public void onCancelled(CancelledException task) {
                Log.e("onCancelled", "onCancelled");
            }

            @Override
            public void onSuccess(File result) {
                progressDialog.dismiss();
                installApk();
            }
        });
    }

    /**
     * 安装应用程序
     */
    private void installApk() {
        File file = new File(apkDir + apkFileName);
        if (!file.exists()) {
            return;
        }
        Intent intent = new Intent("android.intent.action.VIEW");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PackageManager packageManager = getPackageManager();
            if (!packageManager.canRequestPackageInstalls()) {
                permissionDialog = new TwoButtonMessageDialog.Builder(this)
                        .setTitle("安装权限")
                        .setMessage("安装应用需要打开安装应用权限，请去设置中开启权限")
                        .setCancelable(false)
                        .setNegativeButton("去设置", this::openUnknownSourceSettings)
                        .setPositiveButton("取消",v-> onPermissionDenied(v))
                        .create();
                permissionDialog.show();
                return;
            } else {
                // The authority string must match the FileProvider declared for the app, or
                // getUriForFile throws.
                Uri uri = FileProvider.getUriForFile(this.app, "xzd.xiaozhida.com.myfileProvider", file);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        } else {
            Uri uri = FileProvider.getUriForFile(this.app, "xzd.xiaozhida.com.myfileProvider", file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivity(intent);
    }

    /**
     * 查询 school是否存在，若已存在，查询API_URl
     */
    @TargetApi(19)
    private void checkSchoolAndNavigate() {
        String schoolData = PrefsHelper.get("school", "").toString();
        if (!TextUtils.isEmpty(schoolData)) {
            if (!schoolData.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(schoolData);
                    School school = new School();
                    school.setSchool_id(jsonObject.getString("school_id"));
                    school.setSchool_name(jsonObject.getString("school_name"));
                    school.setUser_type_id(jsonObject.getString("user_type_id"));
                    school.setSchool_type(jsonObject.getString("school_type"));
                    school.setWelcom_logo(jsonObject.getString("welcom_logo"));
                    school.setAbout_logo(jsonObject.getString("about_logo"));
                    school.setCopy_right(jsonObject.getString("copy_right"));
                    school.setAbout_content(jsonObject.getString("about_content"));
                    app.setSchool(school);
                    // After a detected update, the per-school cached module list and API URL
                    // response are blanked so old data is not reused.
                    if (updateNeeded) {
                        PrefsHelper.put("get_module_list" + app.getSchoolOrRedirect().getSchool_id(), "");
                        PrefsHelper.put("get_api_url" + app.getSchoolOrRedirect().getSchool_id(), "");
                    }
                    if (!TextUtils.isEmpty(PrefsHelper.get("get_api_url" + app.getSchoolOrRedirect().getSchool_id(), "").toString())) {
                        cacheApiUrls(PrefsHelper.get("get_api_url" + app.getSchoolOrRedirect().getSchool_id(), "").toString());
                    }
                    if (MyApplication.getUrl() != null) {
                        // The mouble_app counter limits module requests to early launches. A
                        // stored "0" requests modules and stores "1", and "1" requests and stores
                        // "2". At "2" or more the request is skipped and login follows after 2 s.
                        // Without a URL config the counter is not touched.
                        int boot = Integer.parseInt(PrefsHelper.get("mouble_app", "0").toString());
                        if (boot < 2) {
                            int appCount = Integer.parseInt(PrefsHelper.get("mouble_app", "0").toString());
                            PrefsHelper.put("mouble_app", "" + (appCount + 1));
                            String sid = PrefsHelper.get("sid", "").toString();
                            String key = PrefsHelper.get("key", "").toString();
                            requestAppModules(MyApplication.getUrl().getApiUrl(), sid, key);
                        } else {
                            x.task().postDelayed(this::navigateToLogin, 2000);
                        }
                    } else {
                        x.task().postDelayed(this::navigateToLogin, 2000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    x.task().postDelayed(this::goToEnterAccountAfterError, 2000);
                }
            } else {
                x.task().postDelayed(this::goToEnterAccount, 2000);
            }
        } else {
            x.task().postDelayed(this::goToEnterAccountFallback, 2000);
        }
    }

    /**
     * Parses a cached API URL response in the same Cols/Data table format as the module reply and
     * passes the rows to fillUrlConfig. A non-zero code, zero records or any exception blanks the
     * cached entry for the current school, so a bad cache is not retried on the next start.
     */
    private void cacheApiUrls(String responseData) {
        try {
            // columnIndex is shared with requestAppModules, so it is emptied before this table's
            // columns are mapped.
            columnIndex.clear();
            JSONObject jsonObject = new JSONObject(responseData);
            if (jsonObject.getString("code").equals("0")) {
                JSONObject resultsObj = jsonObject.getJSONObject("results");
                int recordCount = resultsObj.getInt("record_count");
                if (recordCount > 0) {
                    JSONArray dataArray = resultsObj.getJSONArray("Data");
                    JSONArray colsMeta = resultsObj.getJSONArray("Cols");
                    for (int i = 0; i < colsMeta.length(); i++) {
                        JSONArray colInfo = (JSONArray) colsMeta.opt(i);
                        columnIndex.put(colInfo.optString(3), i);
                    }
                    dataRows = (String[][]) Array.newInstance(String.class, new int[]{recordCount, columnIndex.size()});
                    for (int i = 0; i < recordCount; i++) {
                        JSONArray rowData = (JSONArray) dataArray.opt(i);
                        for (int j = 0; j < columnIndex.size(); j++) {
                            dataRows[i][j] = rowData.optString(j);
                        }
                    }
                    fillUrlConfig();
                } else {
                    PrefsHelper.put("get_api_url" + app.getSchoolOrRedirect().getSchool_id(), "");
                }
            } else {
                PrefsHelper.put("get_api_url" + app.getSchoolOrRedirect().getSchool_id(), "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            PrefsHelper.put("get_api_url" + app.getSchoolOrRedirect().getSchool_id(), "");
        }
    }

    /**
     * 字段索引
     */
    private HashMap<String, Integer> columnIndex = new HashMap<>();


    /**
     * 填充URL配置项
     */
    private void fillUrlConfig() {

        if (dataRows != null) {
            for (int i = 0; i < dataRows.length; i++) {
                URL url = new URL();
                url.setSchool_url_id(ApiRequests.getCell(columnIndex, this.dataRows, i, "school_url_id"));
                url.setSchool_id(ApiRequests.getCell(columnIndex, this.dataRows, i, "school_id"));
                url.setRemark(ApiRequests.getCell(columnIndex, this.dataRows, i, "remark"));
                url.setBaseUrl(ApiRequests.getCell(columnIndex, this.dataRows, i, "baseUrl"));
                url.setPicHead(ApiRequests.getCell(columnIndex, this.dataRows, i, "picHead"));
                url.setPicsUrl(ApiRequests.getCell(columnIndex, this.dataRows, i, "picsUrl"));
                url.setPicsQryUrl(ApiRequests.getCell(columnIndex, this.dataRows, i, "picsQryUrl"));
                url.setLoginUrl(ApiRequests.getCell(columnIndex, this.dataRows, i, "loginUrl"));
                url.setDaiBanGongWenUrl(ApiRequests.getCell(columnIndex, this.dataRows, i, "daiBanGongWenUrl"));
                url.setGonggaotongzhiUrl(ApiRequests.getCell(columnIndex, this.dataRows, i, "gonggaotongzhiUrl"));
                url.setApiUrl(ApiRequests.getCell(columnIndex, this.dataRows, i, "apiUrl"));
                url.setStuPicsUrl(ApiRequests.getCell(columnIndex, this.dataRows, i, "stuPicsUrl"));
                url.setChartPicsUrl(ApiRequests.getCell(columnIndex, this.dataRows, i, "chartPicsUrl"));
                url.setWebEvaluateUrl(ApiRequests.getCell(columnIndex, this.dataRows, i, "webEvaluateUrl"));
                url.setPaiKiUrl(ApiRequests.getCell(columnIndex, this.dataRows, i, "paiKiUrl"));
                url.setKaoPingQueryUrl(ApiRequests.getCell(columnIndex, this.dataRows, i, "kaoPingQueryUrl"));
                url.setAttendQueryUrl(ApiRequests.getCell(columnIndex, this.dataRows, i, "attendQueryUrl"));
                url.setQingJiaPiJiaUrl(ApiRequests.getCell(columnIndex, this.dataRows, i, "qingJiaPiJiaUrl"));
                url.setSchoolCalenda(ApiRequests.getCell(columnIndex, this.dataRows, i, "schoolCalenda"));
                url.setSmsUrl(ApiRequests.getCell(columnIndex, this.dataRows, i, "smsUrl"));
                url.setUpdateServerUrl(ApiRequests.getCell(columnIndex, this.dataRows, i, "updateServerUrl"));
                url.setFavourUrl(ApiRequests.getCell(columnIndex, this.dataRows, i, "favourUrl"));
                url.setPicKaoDscUrl(ApiRequests.getCell(columnIndex, this.dataRows, i, "picKaoDscUrl"));
                url.setFamschinterUrl(ApiRequests.getCell(columnIndex, this.dataRows, i, "famschinterUrl"));
                url.setOaUrl(ApiRequests.getCell(columnIndex, this.dataRows, i, "oaUrl"));
                url.setScoreUrl(ApiRequests.getCell(columnIndex, this.dataRows, i, "scoreUrl"));
                url.setAttachmentUrl(ApiRequests.getCell(columnIndex, this.dataRows, i, "attachmentUrl"));
                app.setUrl(url);
            }
        }
    }

    /**
     * Seconds left on the ad countdown. It is set from module_object and decremented by
     * countdownTask.
     */
    int countdown = 0; // 定时器向下减数
    // 定时器
    TimerTask countdownTask = new TimerTask() {
        @Override
        @SuppressLint("SetTextI18n")
        public void run() {
            runOnUiThread(() -> {
                countdown--;
                countdownText.setText(countdown + "");
                if (countdown <= 0) {
                    timer.cancel();
                    countdownText.setVisibility(View.GONE);
                }
            });
        }
    };
    /**
     * Cancelled when the count reaches zero and in onDestroy. A cancelled java.util.Timer rejects
     * further scheduling.
     */
    Timer timer = new Timer();

    /**
     * 查看APP版本，若APP版本有新版本，下载
     */
    private void checkVersion() {
        versionChecked = true;
        AppConfig.init(this);
        String baseUrl = AppConfig.serverUrl;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl + "/")
                .build();
        // 创建接口服务对象
        ApiService apiService = retrofit.create(ApiService.class);
        // 调用接口中的方法并获取 Call 对象
        Call<ResponseBody> call = apiService.getAppInfo();
        // 发起异步请求
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // 请求成功的处理逻辑
                try {
                    // Retrofit gives a null body for non-2xx replies, and the exception that
                    // follows is caught and treated like a failure.
                    InputStream in = response.body().byteStream();
                    StringBuilder out = new StringBuilder();
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(in, StandardCharsets.UTF_8));
                    for (String line; (line = reader.readLine()) != null; ) {
                        out.append(line);
                        out.append("\n");
                    }
                    reader.close();
                    JSONArray jsonArray = new JSONArray(out.toString());
                    if (jsonArray.length() > 0) {
                        JSONObject info = jsonArray.getJSONObject(0);
                        newVersionName = JsonUtil.optString(info, "verName");
                        newVersionCode = JsonUtil.optInt(info, "verCode");
                        updateMsg = JsonUtil.optString(info, "msg");
                        handler.sendEmptyMessage(0);
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // 请求失败的处理逻辑
                t.printStackTrace();
                handler.sendEmptyMessage(1);
            }
        });
    }


    /**
     * Forced-mode handlers: the cancel slot starts the update after dispatching event 2, and the
     * confirm slot exits the app.
     */
    VersionUpdateDialog.ConfirmListener onForcedUpdateClickListener = () -> {
        updateDialog.dismiss();
        ActionDispatcher.getInstance().dispatch(2);
        checkAndDownloadApk();   //升级APP
    },
            onExitClickListener = () -> {
                updateDialog.dismiss();
                app.exitApp();
                finish();
            },
            onOptionalUpdateClickListener = () -> {
                updateDialog.dismiss();
                checkAndDownloadApk();    //升级APP
            },
            onRetryClickListener = () -> {
                updateDialog.dismiss();
                handler.sendEmptyMessage(1);
            };

    //跳转到登录界面并finish启动页
    private void goToLoginActivity() {
        Intent intent = new Intent(StartAct.this,LoginAct.class);
        startActivity(intent);
        finish();
    }

    /**
     * Opens the system page for allowing installs from this package. The result comes back to
     * onActivityResult under request code 2.
     */
    private void openUnknownSourceSettings(View view){
        permissionDialog.dismiss();
        Intent intent = new Intent();
        intent.setData(Uri.parse("package:" + packageName));
        intent.setAction("android.settings.MANAGE_UNKNOWN_APP_SOURCES");
        startActivityForResult(intent, 2);
    }

    /**
     * Cancel button of the install-permission dialog. An optional update resumes startup, and a
     * forced one exits the app.
     */
    private void onPermissionDenied(View view) {
        permissionDialog.dismiss();
        if (this.updateMode == 1) {
            Toast.makeText(this, "SD卡权限获取失败,升级任务失败!", Toast.LENGTH_LONG).show();
            this.handler.sendEmptyMessage(1);
        } else {
            this.app.exitApp();
            this.finish();
        }
    }

    /**
     * Opens account entry and closes the splash. It is used when no school has been saved.
     */
    private void goToEnterAccount() {
        Intent academ = new Intent(StartAct.this, EnterAccountActivity.class);
        startActivity(academ);
        finish();
    }

    /**
     * Same destination as goToEnterAccount, used when the saved school JSON cannot be parsed.
     */
    private void goToEnterAccountAfterError() {
        Intent academ = new Intent(StartAct.this, EnterAccountActivity.class);
        startActivity(academ);
        finish();
    }

    /**
     * Same destination again, used when the stored school value is empty.
     */
    private void goToEnterAccountFallback() {
        Intent academ = new Intent(StartAct.this, EnterAccountActivity.class);
        startActivity(academ);
        finish();
    }
    /**
     * Called after storage or install permission cannot be obtained. An optional update resumes
     * startup. Otherwise only this activity finishes, without the exitApp call used on other exit
     * paths.
     */
    private void onSettingsDismissed(View view) {
        if (this.updateMode == 1) {
            Toast.makeText(this, "SD卡权限获取失败,升级任务失败!", Toast.LENGTH_LONG).show();
            this.handler.sendEmptyMessage(1);
        } else {  //结束程序
            this.finish();
            return;
        }

    }
    // 拒绝隐私协议
    private void onAgreementDeclined(PrivacyDialog dialog) {
        dialog.dismiss();
        app.exitApp();
        finish();
    }

    /**
     * 同意隐私协议
     */
    private void onAgreementAccepted(PrivacyDialog dialog) {
        PrefsHelper.put("agreement", "0");
        dialog.dismiss();
        if (updateDialog == null) {
            checkVersion();
        }
    }

    /**
     * 初始化沉浸式栏
     */
    @Override
    protected  void initStatusBar() {
        StatusBarUtil.setImmersiveBar(this, findViewById(R.id.videoCont));

    }


    /**
     * 显示版本更新弹窗
     */
    public void showVersionDialog() {
        String state = Environment.getExternalStorageState();
        if (!"mounted".equals(state)) {// 判断SD卡是否插入
            Toast.makeText(this, "未检测到SD卡,升级任务失败!", Toast.LENGTH_LONG).show();
            this.handler.sendEmptyMessage(1);
        } else {
            String currentVersionName = AppConfig.getVersionName(this);
            String[] versionNames = this.newVersionName.split("\\.");
            if ("9".equals(versionNames[versionNames.length - 1])) {
                updateMode = 2;
                updateDialog = new VersionUpdateDialog(this, "当前版本:" + currentVersionName + "\n发现新版本:" + newVersionName + "\n" + updateMsg, "版本更新");
                updateDialog.show();
                updateDialog.setCancelListener(onForcedUpdateClickListener::onConfirm);
                updateDialog.setConfirmListener(onExitClickListener);
            } else {
                updateMode = 1;
                updateDialog = new VersionUpdateDialog(this, "当前版本:" + currentVersionName + "\n发现新版本:" + newVersionName + "\n" + updateMsg, "版本更新");
                updateDialog.show();
                updateDialog.setCancelListener(onOptionalUpdateClickListener::onConfirm);
                updateDialog.setConfirmListener(onRetryClickListener);
            }
        }
    }

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);


        if ((this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // 如果Activity已经存在，直接kill掉这个新的重复启动的Activity
            this.finish();
            return;
        }
        x.view().inject(this);
        apkDir = this.getFilesDir().getPath() + File.separator; //程序存放路径

        app = (MyApplication) this.getApplicationContext();

        splashImage.setImageResource(R.mipmap.welcome);

        adsPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float offsetPx, int offsetPy) {
                            // Navigates once when the user drags on the last page and the page
                            // cannot move, which shows as a zero pixel offset. Example: with 3 ads
                            // on position 2, a further swipe reports offset 0 and goes to login.
                            // autoJump stops repeat calls from later scroll events.
                            if (pagerAtLast && pagerIdle && offsetPy == 0) {
                                if (autoJump) {
                                    autoJump = false;
                                    navigateToLogin();
                                }
                            }
                        }
                        @Override
                        public void onPageSelected(int position) {
                            pagerAtLast = position == advertisingPages.size() - 1;
                        }
                        @Override
                        public void onPageScrollStateChanged(int state) {
                            pagerIdle = state == 1;
                        }
                    });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permRequestCode) {
            File file;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (shouldShowRequestPermissionRationale(this.permissions[1])) {
                        if (this.updateMode == 1) {
                            Toast.makeText(this, "SD卡权限获取失败,升级任务失败!", Toast.LENGTH_LONG).show();
                            this.handler.sendEmptyMessage(1);
                        } else {
                            this.finish();
                        }
                        return;
                    }
                    onSettingsDismissed(null);
                    return;
                }
                file = new File(apkDir + apkFileName);
                if (file.exists()) file.delete();
            } else {
                file = new File(apkDir + apkFileName);
                if (file.exists()) file.delete();
            }
            this.downloadApk();   //升级APP
        }
    }

    /**
     * 广告轮播适配器
     */
    private class ModulePagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        ArrayList<String> logoList;
        ViewPager adsPager;
        ModulePagerAdapter(ArrayList<String> logoUrls, ViewPager pager) {
            this.logoList = logoUrls;
            this.adsPager = pager;
        }

        @Override
        public int getCount() {

            return logoList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Creates one ImageView per page and loads the logo with the launcher icon as
            // fallback. Loading errors are only logged, so the page is still added. A click opens
            // that position's module URL.
            ImageView imageView = new ImageView(StartAct.this);
            try {
                ImageLoader.getInstance().display(StartAct.this, imageView, app.getSchoolOrRedirect().getSchool_id(), logoList.get(position), logoList.get(position),
                        BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
            }catch (Exception e) {
                e.printStackTrace();
            }

            imageView.setOnClickListener(v -> {
                openModuleUrl(position, v);
            });
            adsPager.addView(imageView);// 将view添加到viewpager
            return imageView;
        }

        // 点击广告图片时打开其链接
        private void openModuleUrl(int position, View v) {
            // Does nothing when the module has no URL. Otherwise it sends a VIEW intent for the
            // URL to whatever app handles it.
            if (!TextUtils.isEmpty(advertisingPages.get(position).getModule_url())) {
                Intent intent = new Intent();
                intent.setData(Uri.parse(advertisingPages.get(position).getModule_url()));
                intent.setAction(Intent.ACTION_VIEW);
                startActivity(intent);
            }
        }
    }
    /**
     * Pending delayed navigation, removed in onDestroy.
     */
    Runnable delayRunnable;

    /**
     * 广告图片
     */
    List<AdvertisingPage> advertisingPages = new ArrayList<>();


    @Override
    protected void onResume() {
        super.onResume();
        if (Objects.equals(PrefsHelper.get("agreement", "1"), "1")) {
            // 隐私协议弹窗
            PrivacyDialog dialog = new PrivacyDialog(this);
            dialog.setCancelable(false);
            dialog.show();
            dialog.setOnAgreeListener(() -> onAgreementAccepted(dialog));
            dialog.setOnRefuseListener(() -> onAgreementDeclined(dialog));
        } else if (updateDialog == null && !versionChecked) {
            this.checkVersion();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
        if (delayHandler != null) delayHandler.removeCallbacks(delayRunnable);
    }

    @TargetApi(Build.VERSION_CODES.O)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this, this.permissions[1]) != PackageManager.PERMISSION_GRANTED) {
                    if (this.updateMode == 1) {
                        Toast.makeText(this, "SD卡权限获取失败,升级任务失败!", Toast.LENGTH_LONG).show();
                        this.handler.sendEmptyMessage(1);
                    } else {
                        this.finish();
                    }
                } else {
                    this.downloadApk();
                    return;
                }
            }
        } else if (requestCode == 2) {
            PackageManager packageManager = getPackageManager();
            if (packageManager.canRequestPackageInstalls()) {
                File file = new File(apkDir + apkFileName);
                if (!file.exists()) {
                    return;
                }
                Intent intent = new Intent("android.intent.action.VIEW");
                Uri uri = FileProvider.getUriForFile(this.app, "xzd.xiaozhida.com.myfileProvider", file);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            } else {
                settingsDialog = new MessageDialog.DialogBuilder(this)
                        .setTitle("权限设置")
                        .setMessage("安装权限设置失败,请手动设置后更新安装!")
                        .setCancelable(false)
                        .setConfirmButton("确定", v -> onSettingsDismissed(v))
                        .create();
                settingsDialog.show();
                return;
            }
        } else {
            return;
        }
    }
}
