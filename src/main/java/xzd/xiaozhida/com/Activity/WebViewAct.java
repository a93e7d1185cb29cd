/*
 * Shows web pages inside a WebView that sits between a native title bar, a bottom back area and
 * two text buttons plus an icon, all of which the loaded page configures itself. onCreate reads
 * the launch extras "urltype", "appurl" and "appmodulename". Types "2" and "3" turn @-placeholders
 * into query parameters taken from the signed-in user and then load the page. Type "4" opens the
 * QR scanner first and loads a signed login URL from onActivityResult. The page calls back through
 * the JavaScript object "myobj": AppCallBack passes a JSON array to handleJsonCommands, which may
 * ask the server through checkFunctionAuth before showing a button, and every view change is sent
 * to messageHandler as a numbered message. Downloads run in DownloadTask and finish by opening the
 * saved file; page file inputs get a chooser offering the gallery and each camera app.
 */
package xzd.xiaozhida.com.Activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import app.dialog.LoadingDialog;
import app.http.ScalarApiClient;
import app.util.ApiRequests;
import app.util.AppConfig;
import app.util.ResourceStrings;

import org.json.JSONArray;
import org.json.JSONObject;

import com.nostra13.universalimageloader.core.ImageLoader;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.Base.BaseAct;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.zxing.CaptureActivity;

public class WebViewAct extends BaseAct {
    /**
     * Launch extra "urltype". It picks the bottom-bar handler and how the start URL is built: "2"
     * and "3" expand placeholders, "4" scans first. Any other non-empty value only sets the
     * default back handler and loads nothing. It stays null when the extra is absent.
     */
    private String urlType;
    /**
     * Raw start URL from the "appurl" extra. onCreate trims it and expands its placeholders for
     * types "2" and "3". Those types call trim() on it directly, so they need the extra to be
     * present.
     */
    private String appUrl;
    private WebView webView;
    private TextView titleView;
    private LinearLayout bottomLayout;
    private LoadingDialog loadingDialog;
    /**
     * Single-Uri file callback. When filePathCallback is null, the chooser branch of
     * onActivityResult answers it and then clears it, so it is answered at most once.
     */
    private ValueCallback<Uri> fileCallback;
    /**
     * Multi-Uri callback stored by onShowFileChooser. handleFileChooserResult answers it and nulls
     * it, and onActivityResult checks it before fileCallback, so it takes precedence.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Spinner shown while a download runs. Null means none is on screen, and showProgressDialog
     * relies on that to avoid stacking dialogs.
     */
    private ProgressDialog progressDialog;
    /**
     * Output file that every camera intent in openImageChooser is told to write to. Both result
     * handlers return it when RESULT_OK arrives without usable data.
     */
    private Uri cameraImageUri;
    /**
     * Header controls the page drives through JSON commands. filterView takes filter or other
     * plain labels, textAView the review label and textBView the initiate label.
     */
    private TextView textAView, textBView, filterView;
    private ImageView imageView;
    /**
     * Last permission result from checkFunctionAuth: 1 means granted, 0 means no matching records,
     * -1 means an error or failure. A body made only of digits is parsed into it directly.
     */
    private int authState;
    /**
     * Review (textA) and initiate (textB) labels, remembered across commands. Once both are
     * non-null, every later button entry tries to show them together as message 8.
     */
    private String textA, textB;
    /**
     * Module name from "appmodulename". For type "2" it decides whether the refresh button
     * appears, and contains() is called on it directly.
     */
    private String appModuleName;
    /**
     * Runs every view update on the thread that created it, the main thread, because this field is
     * set when the activity is constructed. handleJsonCommands runs on the WebView's JavaScript
     * bridge thread and cannot touch views itself. Each what code is a fixed view action that
     * senders must match.
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages are skipped entirely if the handling thread has been flagged as
            // interrupted.
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    // Shows a new loading dialog only when the current one is not showing.
                    // onCreate creates the first one so that isShowing has an object to check on
                    // the first load.
                    case 0:
                        if (!loadingDialog.isShowing()) {
                            loadingDialog = new LoadingDialog(WebViewAct.this, "页面加载中...");
                            loadingDialog.show();
                        }
                        break;
                    // Hides the loading dialog. It is sent when progress reaches 100 and when a
                    // load error is reported.
                    case 1:
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        break;
                    // Codes 3, 4 and 5 set one label from the "text" key. Code 3 serves both
                    // filter labels and any other plain text label.
                    case 3:
                        filterView.setText(msg.getData().getString("text"));
                        break;
                    case 4:
                        textAView.setText(msg.getData().getString("text"));
                        break;
                    case 5:
                        textBView.setText(msg.getData().getString("text"));
                        break;
                    // Shows the icon, then loads the picture URL carried in msg.obj into it.
                    // msg.obj must be non-null here, as it must for codes 7 and 9.
                    case 6:
                        imageView.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(msg.obj.toString(), imageView);
                        break;
                    // Codes 7 and 9 set one label from "texta" or "textb" and load the icon
                    // picture. Unlike code 6, they leave the icon's visibility unchanged.
                    case 7:
                        textAView.setText(msg.getData().getString("texta"));
                        ImageLoader.getInstance().displayImage(msg.obj.toString(), imageView);
                        break;
                    case 8:
                        textAView.setText(msg.getData().getString("texta"));
                        textBView.setText(msg.getData().getString("textb"));
                        break;
                    case 9:
                        textBView.setText(msg.getData().getString("textb"));
                        ImageLoader.getInstance().displayImage(msg.obj.toString(), imageView);
                        break;
                    // Sent when the page passes an empty command array. It clears both button
                    // labels but leaves the filter text and the icon as they are.
                    case 10:
                        textBView.setText("");
                        textAView.setText("");
                        break;
                    // Sent for each action_back command. It hides the icon but keeps its layout
                    // space (INVISIBLE, not GONE).
                    case 11:
                        imageView.setVisibility(View.INVISIBLE);
                        break;
                }
            }
        }

    };

    /**
     * Hooks WebView downloads into DownloadTask. Without mounted external storage it only shows a
     * toast, and nothing is fetched.
     */
    private class FileDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                String contentDisposition, String mimetype, long contentLength) {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Toast.makeText(WebViewAct.this, "需要SD卡。", Toast.LENGTH_LONG).show();
                return;
            }
            // Creates a new task for each download, because an AsyncTask instance can be executed
            // only once.
            new DownloadTask().execute(url);
        }
    }

    /**
     * onPreExecute shows the spinner, and doInBackground fetches the file and writes it to the
     * root of external storage. It returns only the file name, or null on any failure.
     * onPostExecute then dismisses the spinner and either opens the file or shows an error toast.
     */
    private class DownloadTask extends AsyncTask<String, Void, String> {
        DownloadTask() {
        }

        @Override
        protected String doInBackground(String... params) {
            String urlstr = params[0];
            // Takes the last path segment and URL-decodes it. For example, ".../files/a%20b.pdf"
            // gives "a%20b.pdf" and then "a b.pdf". File.getName keeps only the part after the
            // last separator, so a decoded "dir/x.txt" becomes "x.txt".
            String suffixes = urlstr.substring(urlstr.lastIndexOf("/") + 1);
            String fileName = new File(URLDecoder.decode(suffixes)).getName();
            // A bare "." or ".." is not a file name, so the download is rejected and the user sees
            // the connection-error toast.
            if (fileName.equals(".") || fileName.equals("..")) {
                return null;
            }
            // onPostExecute rebuilds this same path from the returned name, so the two expressions
            // must stay in step.
            String directory = Environment.getExternalStorageDirectory() + "/"
                    + fileName;
            File file = new File(directory);
            HttpURLConnection conn = null;
            try {
                URL url = new URL(urlstr);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                // Sets the read timeout to 5000 ms. A stall longer than that throws, and the catch
                // below turns it into a null result.
                conn.setReadTimeout(5000);
                conn.connect();
                // Only status 200 is saved; any other status returns null, which shows the
                // connection-error toast.
                if (conn.getResponseCode() == 200) {
                    // Deletes an earlier file with the same name so the new download replaces it.
                    if (file.exists()) {
                        file.delete();
                    }
                    InputStream is = conn.getInputStream();
                    // These two checks only log a message; saving goes ahead either way.
                    if (conn.getContentLength() <= 0) {
                        System.out.println("无法获知文件大小 ");
                    }
                    if (is == null) {
                        System.out.println("无法获取文件");
                    }
                    // Closes the stream even when saveToSdcard throws its RuntimeException, which
                    // the outer catch then reports as a null result.
                    try {
                        saveToSdcard(fileName, is);
                    } finally {
                        is.close();
                    }
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace(); // 输出异常信息
                return null;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // Returns just the name, not the full path; onPostExecute puts the path back together.
            return fileName;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dismissProgressDialog();
            if (result == null) {
                Toast toast = Toast.makeText(WebViewAct.this, "连接错误！请稍后再试！", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            String directory = Environment.getExternalStorageDirectory() + "/"
                    + result;
            File f = new File(directory);
            // Opens the saved file with whatever viewer matches the MIME type chosen by
            // getMimeType.
            Intent intent = buildOpenFileIntent(f);
            startActivity(intent);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the spinner on the main thread before the background work starts;
            // onPostExecute removes it on both success and failure.
            showProgressDialog();
        }
    }

    /**
     * Builds a chooser whose main entry picks any image through ACTION_GET_CONTENT. Each camera
     * activity found on the device is added as an extra entry, all of them writing to one new
     * file. Request code 1000 ties the result to the chooser branch of onActivityResult.
     */
    private void openImageChooser() {
        // The target folder is an app-named subfolder of the public Pictures directory, created on
        // first use.
        File imageStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), "xzd.xiaozhida.com");
        if (!imageStorageDir.exists()) {
            imageStorageDir.mkdirs();
        }
        // Names the file from the current time in milliseconds, giving names such as
        // IMG_1700000000000.jpg, so each call gets a new cameraImageUri.
        File file = new File(imageStorageDir + File.separator + "IMG_"
                + System.currentTimeMillis() + ".jpg");
        cameraImageUri = Uri.fromFile(file);
        List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        // Makes one explicit intent per resolved camera activity, so each camera shows up as its
        // own entry in the chooser.
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent i = new Intent(captureIntent);
            i.setComponent(new ComponentName(res.activityInfo.packageName,
                    res.activityInfo.name));
            i.setPackage(packageName);
            i.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            cameraIntents.add(i);
        }
        final Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        galleryIntent.setType("image/*");
        final Intent chooserIntent = Intent.createChooser(galleryIntent, "图片上传");
        // The camera intents go in as EXTRA_INITIAL_INTENTS, so they are listed next to the
        // gallery option.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
        startActivityForResult(chooserIntent, 1000);
    }

    /**
     * Handles two request codes. 306 is the QR scanner started for type "4", and 1000 is the image
     * chooser. Other request codes are passed to the superclass and otherwise ignored.
     */
    @Override
    @SuppressLint("NewApi")
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 接收扫码结果回调
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 306) {
            // Result code 307 means the scan succeeded and the "RESULT" extra holds the scanned
            // text. It becomes the keyword of a login URL built from the address AppConfig.address
            // returns. The URL also carries the school id, the current time, the signature and the
            // device id as key.
            if (resultCode == 307) {
                String schoolName = MyApplication.getSchoolName();
                String deviceId = MyApplication.getDeviceIdString();
                java.text.SimpleDateFormat simpleDateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String date = simpleDateFormat.format(new java.util.Date());
                // The same formatted time string goes into both the time parameter and
                // buildSignParam, so the signature and the time sent with it match.
                String dateParam = "&time=" + URLEncoder.encode(date);
                String mysign = ApiRequests.buildSignParam(schoolName, date);
                String kyword = "&keyword="
                        + URLEncoder.encode(intent.getStringExtra("RESULT"));
                String loadUrl = AppConfig.address("http://m.school.example:8060/Public/login?sid=") +
                        URLEncoder.encode(schoolName)
                        + dateParam + mysign + kyword + "&key=" + URLEncoder.encode(deviceId);
                loadUrlOrDownload(webView, loadUrl);
                // Returns early so the chooser branch below is never reached for a scan result.
                return;
            } else if (resultCode == RESULT_CANCELED) {
                ((RelativeLayout) findViewById(R.id.re_line1)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tv_scan_result)).setText("扫描取消");
                Toast.makeText(this, "扫描取消", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "扫描异常", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 1000) {
            // If no callback is pending, such as for a late or repeated result, there is nothing
            // to answer.
            if (null == fileCallback && null == filePathCallback) {
                return;
            }
            // Null when the user cancelled or the result carries no data; the single-Uri path then
            // falls back below.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            // A pending multi-Uri callback is answered by handleFileChooserResult instead.
            if (null != this.filePathCallback) {
                handleFileChooserResult(requestCode, resultCode, intent);
            } else if (null != this.fileCallback) {
                if (null == result) {
                    // With no data, RESULT_OK means the camera wrote to cameraImageUri, so that
                    // URI is returned. A cancel returns null so the page's file input is released.
                    fileCallback.onReceiveValue(resultCode == RESULT_OK ? cameraImageUri : null);
                } else {
                    fileCallback.onReceiveValue(result);
                }
                fileCallback = null;
            }
        }
    }

    /**
     * Answers filePathCallback once and then clears it. With RESULT_OK and no Intent the result is
     * the camera file; with an Intent it is the clip items, unless getDataString is non-null,
     * which replaces them with that one URI. RESULT_OK with nothing at all also gives the camera
     * file. Any other result code sends null.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(int requestCode, int resultCode,
            Intent intent) {
        if (requestCode == 1000) {
            if (null == filePathCallback) {
                return;
            }
            Uri[] results = null;
            if (resultCode == RESULT_OK) {
                if (null == intent) {
                    results = new Uri[]{cameraImageUri};
                } else {
                    String dataString = intent.getDataString();
                    ClipData clipData = intent.getClipData();
                    if (null != clipData) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }
                    // When both clip data and a data string are present, the data string wins, so
                    // the page gets a single URI.
                    if (null != dataString) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            if (null == results && resultCode == RESULT_OK) {
                results = new Uri[]{cameraImageUri};
            }
            // Null tells the WebView the pick was cancelled. The callback has to be answered, or
            // the page's file input stays waiting.
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        }
    }

    /**
     * Binds the views, picks the bottom-bar handler from urlType, configures the WebView, and then
     * builds and loads the start URL. The clients, download listener and JavaScript object are all
     * set before any load, so the first page already has them.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        textBView = (TextView) findViewById(R.id.tv_text_B);
        imageView = (ImageView) findViewById(R.id.tv_img);
        textAView = (TextView) findViewById(R.id.tv_text_A);
        filterView = (TextView) findViewById(R.id.tv_filter);
        webView = (WebView) findViewById(R.id.webView_al);
        titleView = (TextView) findViewById(R.id.tv_title);
        Button refreshBtn = (Button) findViewById(R.id.btn_refresh);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom_al);
        Button closeBtn = (Button) findViewById(R.id.btn_close_al);
        // Creates the first loading dialog so that messageHandler case 0 can call isShowing on it.
        loadingDialog = new LoadingDialog(this, "页面加载中...");
        if (getIntent() != null) {
            Intent intent = getIntent();
            urlType = intent.getStringExtra("urltype");
            appUrl = intent.getStringExtra("appurl");
            appModuleName = intent.getStringExtra("appmodulename");
        }
        if(!TextUtils.isEmpty(urlType)) {
            switch (urlType) {
                // For type "2" the bottom bar walks back through history. The refresh button
                // appears only when the module name contains "校门口考勤" (school gate attendance), and
                // tapping it calls the page's CanvasShow().
                case "2":
                    bottomLayout.setOnClickListener(this::onBackClick);
                    if (appModuleName.contains("校门口考勤")) {
                        refreshBtn.setVisibility(View.VISIBLE);
                        refreshBtn.setOnClickListener(this::onRefreshClick);
                    }
                    break;
                // Type "4" gets a fixed title, "食堂认证" (canteen authentication). No page is loaded
                // until the scan returns.
                case "4":
                    titleView.setText("食堂认证");
                    bottomLayout.setOnClickListener(this::onBackOrFinishClick);
                    break;
                default:
                    bottomLayout.setOnClickListener(this::onDefaultBackClick);
                    break;
            }
        }else {
            // Without any urltype the bottom bar still walks back, but no URL is loaded in
            // onCreate.
            bottomLayout.setOnClickListener(this::onNoTypeBackClick);
        }
        // The close button always finishes the activity, whatever history the WebView holds.
        closeBtn.setOnClickListener(this::onCloseClick);
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // JavaScript has to be on for the AppReload, CanvasShow and SetDisplay calls and for the
        // "myobj" bridge the page uses to send commands.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        // 8 * 1024 * 1024 = 8,388,608 bytes.
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);// 缓存文件最大值
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
        webSettings.setDatabaseEnabled(true); // 启动数据库
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(true); // 支持缩放
        webSettings.setUseWideViewPort(true); // 将图片调整到适合webview大小
        webSettings.setAllowContentAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings
                .setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSaveFormData(true);
        // On API 21 and later, pages loaded over HTTPS may not load HTTP sub-resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.requestFocus();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webView.loadUrl("javascript:AppReload()");
            }

            @SuppressLint("NewApi")
            @Override
            public void onReceivedError(WebView view,
                    WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // This overload is called on API 23 and later. It hides the loading dialog first,
                // so a failed load does not leave the spinner up, and then shows the error code
                // and description.
                messageHandler.sendEmptyMessage(1);
                Toast.makeText(
                        WebViewAct.this,
                        "加载错误:" + "错误码" + error.getErrorCode() + ",错误信息:"
                                + error.getDescription().toString(),
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void onReceivedSslError(WebView view,
                    SslErrorHandler handler, SslError error) {
                // 默认处理会取消加载
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // The URL is lowercased before matching and is passed to super in lowercase too. A
                // request matching ResourceStrings.containsAnyOfResource gets an empty response
                // with no MIME type, encoding or body, so it is blocked.
                url = url.toLowerCase();
                if (ResourceStrings
                        .containsAnyOfResource(WebViewAct.this, url)) {
                    return new WebResourceResponse(null, null, null);
                } else
                    return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Hands tel: links to the system through ACTION_VIEW instead of loading them in
                // the page.
                if (url.startsWith("tel:")) {
                    Intent callPhone = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(callPhone);
                    return true;
                }
                // When the WebView reports no hit-test result, the URL is loaded in this same
                // view. Otherwise the default is used, and it also keeps navigation inside the
                // WebView.
                WebView.HitTestResult result1 = view.getHitTestResult();
                if (!TextUtils.isEmpty(url) && result1 == null) {
                    view.loadUrl(url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            // Progress 100 sends message 1, which hides the loading dialog shown by
            // loadUrlOrDownload.
            public void onProgressChanged(WebView view, int progress) {
                //进度条
                if (progress == 100) {
                    messageHandler.sendEmptyMessage(1);
                }
                super.onProgressChanged(view, progress);

            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A title containing "Webapp/" leaves the bar blank; any other title is shown as
                // it is.
                if (title.contains("Webapp/")) {
                    titleView.setText("");
                } else {
                    titleView.setText(title);
                }
            }

            //android 5.0+版本调用 文件上传
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                // Saves the callback first so the chooser result can reach it. Returning true
                // promises the WebView that the callback will be answered.
                WebViewAct.this.filePathCallback = filePathCallback;
                openImageChooser();
                return true;
            }

        });
        webView.setDownloadListener(new FileDownloadListener());
        // Exposes this activity to page scripts as "myobj". On API 17 and later only
        // @JavascriptInterface methods, here AppCallBack, can be called.
        webView.addJavascriptInterface(this, "myobj");
        if(!TextUtils.isEmpty(urlType)) {
            switch (urlType) {
                // Type "2" expands placeholders and then appends the signed parameters sid, time,
                // the signature and key.
                case "2": {
                    StringBuilder url = new StringBuilder(appUrl.trim());
                    String schoolName = MyApplication.getSchoolName();
                    String deviceId = MyApplication.getDeviceIdString();
                    java.text.SimpleDateFormat simpleDateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String date = simpleDateFormat.format(new java.util.Date());
                    String dateParam = "&time=" + URLEncoder.encode(date);
                    String mysign = ApiRequests.buildSignParam(schoolName, date);
                    // Each pass replaces the first placeholder in the order listed and loops while
                    // any "@" remains. An "@" that matches no placeholder ends the loop. For
                    // example, "...?a=1@userName@device" first becomes "...?a=1&userName=U@device"
                    // and then "...?a=1&userName=U&device=teacher".
                    while (url.toString().contains("@")) {
                        if (url.toString().contains("@userName")) {
                            int index = 1;
                            String string = url.toString();
                            String[] split = string.split("@userName");
                            // The leftover pieces are appended back with nothing between them.
                            // Only the first occurrence of a placeholder gets the parameter; later
                            // occurrences are simply removed, so "x@userNamey@userNamez" becomes
                            // "x&userName=Uyz".
                            url = new StringBuilder(split[0] + "&userName=" + application.getUserInfo().getUserName());
                            while (index < split.length) {
                                url.append(split[index]);
                                index++;
                            }
                        } else if (url.toString().contains("@teacher_name")) {
                            int index = 1;
                            String string = url.toString();
                            String[] split = string.split("@teacher_name");
                            // In type "2", @teacher_name takes getUserName(), the same value as
                            // @userName. Values are inserted as they are, without URL-encoding.
                            url = new StringBuilder(split[0] + "&teacher_name=" + application.getUserInfo().getUserName());
                            while (index < split.length) {
                                url.append(split[index]);
                                index++;
                            }
                        } else if (url.toString().contains("@school_name")) {
                            int index = 1;
                            String string = url.toString();
                            String[] split = string.split("@school_name");
                            url = new StringBuilder(split[0] + "&school_name=" + application.getSchool().getSchool_name());
                            while (index < split.length) {
                                url.append(split[index]);
                                index++;
                            }
                        } else if (url.toString().contains("@userId")) {
                            int index = 1;
                            String string = url.toString();
                            String[] split = string.split("@userId");
                            url = new StringBuilder(split[0] + "&userId=" + application.getUserInfo().getUserId());
                            while (index < split.length) {
                                url.append(split[index]);
                                index++;
                            }
                        } else if (url.toString().contains("@name")) {
                            int index = 1;
                            String string = url.toString();
                            String[] split = string.split("@name");
                            url = new StringBuilder(split[0] + "&name=" + application.getUserInfo().getName());
                            while (index < split.length) {
                                url.append(split[index]);
                                index++;
                            }
                        } else if (url.toString().contains("@school_type")) {
                            int index = 1;
                            String string = url.toString();
                            String[] split = string.split("@school_type");
                            url = new StringBuilder(split[0] + "&school_type=" + application.getSchoolType());
                            while (index < split.length) {
                                url.append(split[index]);
                                index++;
                            }
                        } else if (url.toString().contains("@cur_school_term")) {
                            int index = 1;
                            String string = url.toString();
                            String[] split = string.split("@cur_school_term");
                            url = new StringBuilder(split[0] + "&cur_school_term=" + application.getUserInfo().getCur_school_term());
                            while (index < split.length) {
                                url.append(split[index]);
                                index++;
                            }
                        } else if (url.toString().contains("@user_type_id")) {
                            int index = 1;
                            String string = url.toString();
                            String[] split = string.split("@user_type_id");
                            url = new StringBuilder(split[0] + "&user_type_id=" + application.getUserInfo().getUser_type_id());
                            while (index < split.length) {
                                url.append(split[index]);
                                index++;
                            }
                        } else if (url.toString().contains("@cur_school_year")) {
                            int index = 1;
                            String string = url.toString();
                            String[] split = string.split("@cur_school_year");
                            url = new StringBuilder(split[0] + "&cur_school_year=" + application.getUserInfo().getCur_school_year());
                            while (index < split.length) {
                                url.append(split[index]);
                                index++;
                            }
                        } else if (url.toString().contains("@mobile_number")) {
                            int index = 1;
                            String string = url.toString();
                            String[] split = string.split("@mobile_number");
                            url = new StringBuilder(split[0] + "&mobile_number=" + application.getUserInfo().getMobile_number());
                            while (index < split.length) {
                                url.append(split[index]);
                                index++;
                            }
                        } else if (url.toString().contains("@teacher_id")) {
                            int index = 1;
                            String string = url.toString();
                            String[] split = string.split("@teacher_id");
                            url = new StringBuilder(split[0] + "&teacher_id=" + application.getUserInfo().getTeacher_id());
                            while (index < split.length) {
                                url.append(split[index]);
                                index++;
                            }
                        } else if (url.toString().contains("@device")) {
                            int index = 1;
                            String string = url.toString();
                            String[] split = string.split("@device");
                            // @device always becomes device=teacher, whoever is signed in.
                            url = new StringBuilder(split[0] + "&device=teacher");
                            while (index < split.length) {
                                url.append(split[index]);
                                index++;
                            }
                        } else {
                            break;
                        }
                    }
                    // The school name and device id are URL-encoded. The signature parameter from
                    // buildSignParam uses the same school name and time string as the time
                    // parameter.
                    url.append("&sid=" + URLEncoder.encode(schoolName) + dateParam + mysign + "&key=" + URLEncoder.encode(deviceId));
                    loadUrlOrDownload(webView, url.toString());
                    break;
                }
                // Type "3" expands placeholders only when the URL already has a query string. It
                // knows just @teacher_name, which takes getName() here, and @school_name, and it
                // adds no signature.
                case "3": {
                    StringBuilder url = new StringBuilder(appUrl.trim());
                    if (url.toString().contains("?")) {
                        while (url.toString().contains("@")) {
                            if (url.toString().contains("@teacher_name")) {
                                int index = 1;
                                String string = url.toString();
                                String[] split = string.split("@teacher_name");
                                url = new StringBuilder(split[0] + "&teacher_name=" + application.getUserInfo().getName());
                                while (index < split.length) {
                                    url.append(split[index]);
                                    index++;
                                }
                            } else if (url.toString().contains("@school_name")) {
                                int index = 1;
                                String string = url.toString();
                                String[] split = string.split("@school_name");
                                url = new StringBuilder(split[0] + "&school_name=" + application.getSchool().getSchool_name());
                                while (index < split.length) {
                                    url.append(split[index]);
                                    index++;
                                }
                            } else {
                                break;
                            }
                        }
                    }
                    loadUrlOrDownload(webView, url.toString());
                    break;
                }
                // Type "4" opens the scanner with request code 306; onActivityResult loads the
                // page once the scan is done.
                case "4":
                    Intent qrCodeIntent = new Intent(this, CaptureActivity.class);
                    qrCodeIntent.putExtra("autoEnlarged", true);
                    qrCodeIntent.putExtra("webappflag", "webappflag");
                    startActivityForResult(qrCodeIntent, 306);
                    break;
            }
        }
    }

    /**
     * Back walks the WebView history before finishing, like the bottom bar. Menu opens
     * NewMainActivity on top of this activity without finishing it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBackOrFinish();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) { //主菜单（menu）
            Intent mainIntent = new Intent();
            mainIntent.setClass(this, NewMainActivity.class);
            startActivity(mainIntent);//跳转到主页面
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * A URL that contains "attach.php" after its first character is sent to openExternalLink. Any
     * other URL shows the loading dialog through message 0 and then loads in the WebView.
     */
    public void loadUrlOrDownload(WebView myWebView, String url) {
        if (url.indexOf("attach.php") > 0 || url.indexOf("attach.php") > 0) {
            openExternalLink(url);
        } else {
            messageHandler.sendEmptyMessage(0);
            myWebView.loadUrl(url);
        }
    }

    /**
     * Called by page script on the WebView's bridge thread, not the main thread. It first removes
     * every double quote and then turns single quotes into double quotes. For example,
     * [{'function_name':'button'}] becomes valid JSON. A double quote inside a value is lost in
     * the process.
     */
    @JavascriptInterface
    public void AppCallBack(String str) {
        String command = str.replace("\"", "");
        command = command.replaceAll("'", "\"");
        handleJsonCommands(command);
    }

    /**
     * Walks back one history entry, or closes the activity when no history is left.
     */
    public void goBackOrFinish() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * Copies the stream to the root of external storage in 2048-byte chunks. FileOutputStream
     * truncates an existing file of the same name. If storage is not mounted it writes nothing and
     * returns normally. A write failure is rethrown as a RuntimeException.
     */
    public void saveToSdcard(String fileName, InputStream inputStream) {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            String directory = Environment.getExternalStorageDirectory() + "/"
                    + fileName;
            System.out.println("directory..." + directory + "..." + "fileName" + fileName);
            File file = new File(directory);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                byte[] buffer = new byte[2048];
                int len = 0;
                while ((len = inputStream.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    public Intent buildOpenFileIntent(File f) {
        Uri uri_path = Uri.fromFile(f);
        String mimeType = getMimeType(f);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri_path, mimeType);
        return intent;
    }

    private String getMimeType(File file) {
        String suffix = "";
        String type = "*/*";
        String fileName = file.getName();
        int dotIndex = fileName.lastIndexOf(".");

        suffix = fileName.substring(dotIndex + 1).toLowerCase();
        System.out.println("end...." + suffix);
        switch (suffix) {
            case "3gp":
            case "mp4":
                type = "video/*";
                break;
            case "m4a":
            case "mp3":
            case "ogg":
            case "wav":
            case "mid":
            case "xmf":
                type = "audio/*";
                break;
            case "jpeg":
            case "bmp":
            case "jpg":
            case "gif":
            case "png":
                type = "image/*";
                break;
            case "apk":
                type = "application/vnd.android.package-archive";
                break;
            case "pdf":
                type = "application/pdf";
                break;
            case "csv":
                type = "text/comma-separated-values";
                break;
            case "xls":
                type = "application/vnd.ms-excel";
                break;
        }
        return type;

    }

    /**
     * Copies the URL to the clipboard, then starts a fixed external package's main activity when
     * it can be resolved. Otherwise it opens the URL with a plain ACTION_VIEW, so the system picks
     * the handler.
     */
    private void openExternalLink(String url) {
        ClipboardManager manager = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setText(url);
        Intent it = new Intent();
        ComponentName cn = new ComponentName("com.xunlei.thunder", "com.xunlei.thunder.Thunder");
        it.setComponent(cn);
        it.setAction("android.intent.action.MAIN");
        if (canResolveIntent(this, it)) {
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            Uri uri = Uri.parse(url);
            it = new Intent(Intent.ACTION_VIEW, uri);
            it.addCategory(Intent.CATEGORY_DEFAULT);
        }
        startActivity(it);
    }

    /**
     * Returns true when at least one activity matches the intent under MATCH_DEFAULT_ONLY, so
     * startActivity will find a target.
     */
    public static boolean canResolveIntent(Context context, Intent intent) {
        List<ResolveInfo> resolveInfo = context.getPackageManager()
                .queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo.size() > 0;
    }

    /**
     * The four back handlers are the same as goBackOrFinish; onCreate binds one of them depending
     * on urlType.
     */
    private void onBackClick(View view) {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * Asks the page to redraw by calling its global CanvasShow().
     */
    private void onRefreshClick(View view) {
        webView.loadUrl("javascript:CanvasShow()");
    }

    private void onBackOrFinishClick(View view) {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    private void onDefaultBackClick(View view) {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    private void onNoTypeBackClick(View view) {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    private void onCloseClick(View view) {
        finish();
    }

    /**
     * Clears the field whenever the spinner closes, including when the user cancels it with back,
     * so showProgressDialog can build a new one.
     */
    private void onProgressDismissed(DialogInterface dialogInterface) {
        progressDialog = null;
    }

    /**
     * Creates and shows a spinner only when none exists, so overlapping downloads share one
     * dialog.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("正在加载 ，请等待...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnDismissListener(this::onProgressDismissed);
            progressDialog.show();
        }
    }

    /**
     * Dismisses the spinner and clears the field, so a later download starts with a new dialog.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Both text buttons load the same link, replacing any earlier listeners, so the last command
     * processed decides where both go. It is called through runOnUiThread.
     */
    private void bindUrlButtons(String link) {
        textAView.setOnClickListener((View view) -> {
            loadUrlOnClickA(link, view);
        });
        textBView.setOnClickListener((View view) -> {
            loadUrlOnClickB(link, view);
        });
    }

    private void loadUrlOnClickA(String link, View view) {
        webView.loadUrl(link);
    }

    private void loadUrlOnClickB(String link, View view) {
        webView.loadUrl(link);
    }

    /**
     * Tapping the icon calls the page's global SetDisplay().
     */
    private void setDisplayOnClick(View view) {
        webView.loadUrl("javascript:SetDisplay()");
    }

    /**
     * Replaces the bottom-bar handler so a tap finishes the activity without walking back through
     * history.
     */
    private void bindCloseAction() {
        bottomLayout.setOnClickListener(this::finishOnClick);
    }

    private void finishOnClick(View view) {
        finish();
    }

    /**
     * Replaces the bottom-bar handler so a tap runs the given link as JavaScript in the page.
     */
    private void bindJsAction(String link) {
        bottomLayout.setOnClickListener((View view) -> {
            runJsOnClick(link, view);
        });
    }

    private void runJsOnClick(String link, View view) {
        webView.loadUrl("javascript:" + link);
    }

    /**
     * Replaces the bottom-bar handler so a tap loads the given link in the WebView.
     */
    private void bindUrlAction(String link) {
        bottomLayout.setOnClickListener((View view) -> {
            loadUrlOnClick(link, view);
        });
    }

    private void loadUrlOnClick(String link, View view) {
        webView.loadUrl(link);
    }

    /**
     * All three header controls run the same link as JavaScript through a "javascript:" URL, so a
     * page can send either a function call or a statement.
     */
    private void bindJsButtons(String link) {
        textAView.setOnClickListener((View view) -> {
            runJsOnTextAClick(link, view);
        });
        textBView.setOnClickListener((View view) -> {
            runJsOnTextBClick(link, view);
        });
        filterView.setOnClickListener((View view) -> {
            runJsOnFilterClick(link, view);
        });
    }

    private void runJsOnTextAClick(String link, View view) {
        webView.loadUrl("javascript:" + link);
    }

    private void runJsOnTextBClick(String link, View view) {
        webView.loadUrl("javascript:" + link);
    }

    private void runJsOnFilterClick(String link, View view) {
        webView.loadUrl("javascript:" + link);
    }

    /**
     * Reads the page's command array on the bridge thread. View changes are posted to
     * messageHandler, and click listeners are rebound through runOnUiThread. An empty array clears
     * the labels with message 10. Each entry whose function_name contains "button" sets labels or
     * the icon and binds clicks; an entry containing "action_back" rebinds the bottom bar.
     */
    public void handleJsonCommands(String json) {
        try {
            JSONArray array = new JSONArray(json);
            if (array.length() == 0) {
                Message message_B = Message.obtain();
                message_B.what = 10;
                messageHandler.sendMessage(message_B);
            } else {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObj = array.getJSONObject(i);
                    String type;
                    String link, text;
                    String functionName = jsonObj.getString("function_name");
                    if (functionName.contains("button")) {
                        type = jsonObj.getString("type");
                        link = jsonObj.getString("link");
                        text = jsonObj.getString("text");
                        // The type routes the entry: "text" without "both" sets a label, "ico"
                        // without "both" sets the icon, and "both" sets a label and the icon
                        // together. The checks use contains, so "textico" counts as text.
                        if (type.contains("text") && !type.contains("both")) {
                            // Text-only entries are sorted by their label: filter ("筛选") and
                            // unmatched text go to filterView, review ("审核") to textAView, and
                            // initiate ("发起") to textBView.
                            if (text.contains("筛选")) {  //筛选
                                Message message_B = Message.obtain();
                                message_B.what = 3;
                                Bundle data_B = new Bundle();
                                data_B.putString("text", jsonObj.getString("text"));
                                message_B.setData(data_B);
                                messageHandler.sendMessage(message_B);
                            } else if (text.contains("审核")) { //审核
                                // With an auth_code, the label is stored now but shown only when
                                // checkFunctionAuth reports a grant. Without one it is shown at
                                // once. An auth_code that is not an integer throws, and the catch
                                // at the end stops processing the rest of the array.
                                if (jsonObj.has("auth_code")) {
                                    String auth_code = jsonObj.getString("auth_code");
                                    textA = jsonObj.getString("text");
                                    int authCode = Integer.parseInt(auth_code);
                                    checkFunctionAuth("", 4, authCode);
                                } else {
                                    textA = jsonObj.getString("text");
                                    Message message_B = Message.obtain();
                                    message_B.what = 4;
                                    Bundle data_B = new Bundle();
                                    data_B.putString("text", textA);
                                    message_B.setData(data_B);
                                    messageHandler.sendMessage(message_B);
                                }
                            } else if (text.contains("发起")) {  //发起
                                if (jsonObj.has("auth_code")) {
                                    String auth_code = jsonObj.getString("auth_code");
                                    textB = jsonObj.getString("text");
                                    int authCode = Integer.parseInt(auth_code);
                                    checkFunctionAuth("", 5, authCode);
                                } else {
                                    // Without an auth_code the initiate label is always "发起",
                                    // whatever text the page sent.
                                    textB = "发起";
                                    Message message_B = Message.obtain();
                                    message_B.what = 5;
                                    Bundle data_B = new Bundle();
                                    data_B.putString("text", textB);
                                    message_B.setData(data_B);
                                    messageHandler.sendMessage(message_B);
                                }
                            } else {  //other
                                Message message_B = Message.obtain();
                                message_B.what = 3;
                                Bundle data_B = new Bundle();
                                data_B.putString("text", jsonObj.getString("text"));
                                message_B.setData(data_B);
                                messageHandler.sendMessage(message_B);
                            }
                        } else if (type.contains("ico") && !type.contains("both")) {
                            // getString throws when "pic" is absent, and the catch ends the whole
                            // command. Without an auth_code, the icon tap is bound to
                            // SetDisplay().
                            if (jsonObj.getString("pic") != null) {
                                String pic = jsonObj.getString("pic");
                                if (jsonObj.has("auth_code")) {
                                    checkFunctionAuth(pic, 6, Integer.parseInt(jsonObj.getString("auth_code")));
                                } else {
                                    Message message_B = Message.obtain();
                                    message_B.what = 6;
                                    message_B.obj = pic;
                                    messageHandler.sendMessage(message_B);
                                    imageView.setOnClickListener(WebViewAct.this::setDisplayOnClick);
                                }
                            }
                        } else if (type.contains("both")) {
                            // "both" entries choose by their link rather than their label:
                            // "examine" feeds the review label with code 7 and "initiate" feeds
                            // the initiate label with code 9. Each also requires a "pic" value.
                            String pic = jsonObj.getString("pic");
                            String auth_code;
                            int authCode;
                            if (type.contains("text")) {
                                if (link.contains("examine")) { //审核
                                    if (jsonObj.has("auth_code")) {
                                        auth_code = jsonObj.getString("auth_code");
                                        textA = jsonObj.getString("text");
                                        authCode = Integer.parseInt(auth_code);
                                        checkFunctionAuth(pic, 7, authCode);
                                    } else {
                                        textA = "审核";
                                        Message message_B = Message.obtain();
                                        message_B.what = 7;
                                        message_B.obj = pic;
                                        Bundle data_B = new Bundle();
                                        data_B.putString("texta", textA);
                                        message_B.setData(data_B);
                                        messageHandler.sendMessage(message_B);
                                    }
                                } else if (link.contains("initiate")) { //发起
                                    if (jsonObj.has("auth_code")) {
                                        auth_code = jsonObj.getString("auth_code");
                                        textB = jsonObj.getString("text");
                                        authCode = Integer.parseInt(auth_code);
                                        checkFunctionAuth(pic, 9, authCode);
                                    } else {
                                        textB = "发起";
                                        Message message_B = Message.obtain();
                                        message_B.what = 9;
                                        message_B.obj = pic;
                                        Bundle data_B = new Bundle();
                                        data_B.putString("textb", textB);
                                        message_B.setData(data_B);
                                        messageHandler.sendMessage(message_B);
                                    }
                                }
                            }
                        }
                        // After every button entry, once both labels are known, they are shown
                        // together with message 8. The entry's auth_code gates this through code
                        // 110, which checkFunctionAuth turns into 8.
                        if (jsonObj.has("auth_code")) {
                            String auth_code = jsonObj.getString("auth_code");
                            int authCode = Integer.parseInt(auth_code);
                            if (textA != null && textB != null) {
                                checkFunctionAuth("", 110, authCode);
                            }
                        } else {
                            if (textA != null && textB != null) {
                                Message message_B = Message.obtain();
                                message_B.what = 8;
                                Bundle data_B = new Bundle();
                                data_B.putString("texta", textA);
                                data_B.putString("textb", textB);
                                message_B.setData(data_B);
                                messageHandler.sendMessage(message_B);
                            }
                        }
                        // "link_type" is required for every button entry. "url" makes the text
                        // buttons load the link, and "js" runs it as script in the page.
                        String linkType = jsonObj.getString("link_type");
                        if (linkType.contains("url")) {
                            runOnUiThread(() -> {
                                bindUrlButtons(link);
                            });
                        } else if (linkType.contains("js")) {
                            runOnUiThread(() -> {
                                bindJsButtons(link);
                            });
                        }
                    } else if (functionName.contains("action_back")) {
                        // Each action_back entry hides the icon before rebinding the bottom bar by
                        // its type: url, js or close. Any other type leaves the current handler in
                        // place.
                        Message message_B = Message.obtain();
                        message_B.what = 11;
                        messageHandler.sendMessage(message_B);
                        type = jsonObj.getString("type");
                        if (type.contains("url")) {
                            link = jsonObj.getString("link");
                            runOnUiThread(() -> {
                                bindUrlAction(link);
                            });
                        } else if (type.contains("js")) {
                            link = jsonObj.getString("link");
                            runOnUiThread(() -> {
                                bindJsAction(link);
                            });
                        } else if (type.contains("close")) {
                            runOnUiThread(() -> {
                                bindCloseAction();
                            });
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server whether the user (identified by user name) holds function_id. It builds a
     * signed getData request on get_user_function that asks for function_type_id and user_id, and
     * the signature is computed from the same time string sent with it. On a grant it sends
     * message num with the matching label or picture; for any other result it sends nothing.
     */
    private void checkFunctionAuth(String pic, final int num, int function_id) {
        List<String> toColumnNames = new ArrayList<>();
        toColumnNames.add("function_type_id");
        toColumnNames.add("user_id");
        JSONObject group1 = ApiRequests.buildBasicTableRequest("getData", "get_user_function", "m");
        JSONObject group2 = ApiRequests.buildJsonPairs(
                "user_id", application.getUserInfo().getUserName(),
                "function_id", String.valueOf(function_id)
        );
        String dataTime = ApiRequests.currentDateTime();
        JSONObject group3 = ApiRequests.attachRowData(ApiRequests.addCondition(group1, group2), toColumnNames);
        String sign = ApiRequests.buildSignedBodyAt(dataTime, group3);
        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.attachRowData(ApiRequests.addCondition(group1, group2), toColumnNames).toString(), dataTime, sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String result = response.body();
                    // A body of digits only is used directly, so "1" grants. A null body, or an
                    // empty one (which passes isDigitsOnly but fails parseInt), ends in the catch
                    // with -1.
                    if (TextUtils.isDigitsOnly(result)) {
                        authState = Integer.parseInt(result);
                    } else if (!result.equals("")) {
                        JSONObject resultObj = new JSONObject(result);
                        int code = resultObj.getInt("code");
                        // Code 0 with records above 0 grants (1); records of 0 or below give 0;
                        // any other code gives -1.
                        if (code == 0) {
                            if (resultObj.getInt("records") == 0) {
                                authState = 0;
                            } else if (resultObj.getInt("records") > 0) {
                                authState = 1;
                            } else {
                                authState = 0;
                            }
                        } else {
                            authState = -1;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    authState = -1;
                }
                if (authState == 1) {
                    Message message_B = Message.obtain();
                    message_B.what = num;
                    Bundle data_B = new Bundle();
                    // The labels are read when the response arrives, so a command handled in the
                    // meantime may already have changed textA or textB.
                    switch (num) {
                        case 4:
                            data_B.putString("text", textA);
                            break;
                        case 5:
                            data_B.putString("text", textB);
                            break;
                        case 7:
                            message_B.obj = pic;
                            data_B.putString("texta", textA);
                            break;
                        case 9:
                            message_B.obj = pic;
                            data_B.putString("textb", textB);
                            break;
                        case 6:
                            message_B.obj = pic;
                            break;
                        // Code 110 is not a handler case; it is sent as 8 so both labels are set
                        // together.
                        case 110:
                            message_B.what = 8;
                            data_B.putString("texta", textA);
                            data_B.putString("textb", textB);
                            break;
                    }
                    message_B.setData(data_B);
                    messageHandler.sendMessage(message_B);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                authState = -1;
            }
        });

    }

}
