/*
 * Hosts a web document-handling page in a WebView and lets that page drive the native header
 * controls. The page is opened with the user's name and encrypted password in the query string.
 * After every finished load, the activity runs the page's AppReload() script. The page can answer
 * through the "myobj" bridge method AppCallBack with a JSON action list. applyPageActions turns
 * that list into texts, an icon and click behaviour for two text views and the back area, asking
 * the server first (checkPermissionThenSend) for entries that carry an auth_code. All header and
 * dialog changes go through the shared handler by message code, and page file inputs are served by
 * an image chooser whose result returns in onActivityResult.
 */
package xzd.xiaozhida.com.Activity.SchoolManage;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.util.ApiRequests;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Response;

import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.Base.BaseAct;
import xzd.xiaozhida.com.R;

/**
 * Extends BaseAct, from which the application field used for user data and the activity list is
 * inherited.
 */
public class DocProAct extends BaseAct {

    private TextView titleView,textViewA,textViewB;
    LinearLayout backLayout;
    Button backButton;
    private WebView webView;
    private ValueCallback<Uri>fileCallback; //5.0之前的回调
    private ValueCallback<Uri[]> fileCallbackLollipop; //5.0以后的回调
    /**
     * Result of the latest permission query: 1 granted, 0 no matching records, -1 error or failed
     * request. Every pending check writes this one field and reads it back in its own callback.
     */
    private int authState;
    /**
     * Filled by applyPageActions: firstLink and secondLink are the click targets of the two text
     * views, backLink is the back-area target, and authCode keeps the last auth_code seen.
     * authCode is parsed with Integer.parseInt wherever it is used, so it must be numeric.
     */
    private String firstLink,secondLink,textA,textB,authCode,backLink;
    private ImageView imageView;
    ProgressDialog progressDialog;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    case 0:
                        progressDialog.show();
                        break;
                    case 1:
                        progressDialog.hide();
                        break;
                    case 4:
                        textViewA.setText(msg.getData().getString("text"));
                        textViewB.setVisibility(View.GONE);
                        break;
                    case 5:
                        textViewB.setText(msg.getData().getString("text"));
                        textViewA.setVisibility(View.GONE);
                        break;
                    case 6:
                        textViewA.setVisibility(View.GONE);
                        textViewB.setVisibility(View.GONE);
                        // msg.obj must be a non-null URL string here, otherwise toString() throws;
                        // senders of code 6 put the pic value in it.
                        ImageLoader.getInstance().displayImage(msg.obj.toString(), imageView);
                        break;
                    case 7:
                        textViewB.setVisibility(View.GONE);
                        textViewA.setText(msg.getData().getString("texta"));
                        ImageLoader.getInstance().displayImage(msg.obj.toString(), imageView);
                        break;
                    case 8:
                        textViewB.setVisibility(View.GONE);
                        textViewA.setText(msg.getData().getString("texta"));
                        textViewB.setText(msg.getData().getString("textb"));
                        break;
                    case 9:
                        textViewA.setVisibility(View.GONE);
                        textViewB.setText(msg.getData().getString("textb"));
                        // msg.obj must be a Bitmap for this case, or the cast throws
                        // ClassCastException.
                        imageView.setImageBitmap((Bitmap) msg.obj);
                        break;
                    case 10:
                        textViewB.setText("");
                        textViewA.setText("");
                        break;

                }
            }
        }
    };
    /**
     * 用迅雷打开
     */
    private void openInThunder(String url) {
        // The URL reaches the external app only through the clipboard, because the ACTION_MAIN
        // intent built below carries no data.
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setText(url);

        Intent intent = new Intent();
        ComponentName component = new ComponentName("com.xunlei.thunder", "com.xunlei.thunder.Thunder");
        intent.setComponent(component);
        intent.setAction(Intent.ACTION_MAIN);
        // If the fixed component resolves, it is launched in a new task; otherwise the code falls
        // back to a plain ACTION_VIEW intent on the URL, which the system routes to any matching
        // viewer. startActivity throws ActivityNotFoundException if neither resolves.
        if (isIntentResolvable(this, intent)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            Uri uri = Uri.parse(url);
            intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
        }
        startActivity(intent);
    }

    /**
     * True when at least one activity matches with MATCH_DEFAULT_ONLY; for an intent with an
     * explicit component this amounts to checking that the component is installed.
     */
    public static boolean isIntentResolvable(Context context, Intent intent) {
        List<ResolveInfo> list = context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }
    private static class JsBridge{
        JsBridge(Context c){

        }
    }
    /**
     * Initial listener of the back area, replaced when the page sends an action_back entry. It
     * walks WebView history first and finishes the activity only on the first page. In both cases
     * it queues code 10, so texts set for the page being left are cleared.
     */
    private void onBackLayoutClick(View v){
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }

        Message clearmsg=Message.obtain();
        clearmsg.what = 10;
        handler.sendMessage(clearmsg);

    }
    /**
     * Same behaviour for the back button, whose listener applyPageActions never replaces.
     */
    private void onBackButtonClick(View v){
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }

        Message clearmsg=Message.obtain();
        clearmsg.what = 10;
        handler.sendMessage(clearmsg);
    }
    /**
     * With a known auth code, a permission check with type 110 is fired first. 110 matches no case
     * in the response switch, so a grant only posts a message the handler ignores. The load itself
     * does not wait for the check.
     */
    private void openFirstLink(View v){
        if(authCode!=null){
            checkPermissionThenSend("",110,Integer.parseInt(authCode));
        }

        webView.loadUrl(firstLink);
    }
    private void openSecondLink(View v){
        if(authCode!=null){
            checkPermissionThenSend("",110,Integer.parseInt(authCode));
        }

        webView.loadUrl(secondLink);
    }
    private void runFirstScript(View v){
        if(authCode!=null){
            checkPermissionThenSend("",110,Integer.parseInt(authCode));
        }

        // A js-type link such as doIt(abc) runs as javascript:doIt("abc"); see buildJsCall.
        String script=buildJsCall(firstLink);
        webView.loadUrl("javascript:"+script);
    }
    private void runSecondScript(View v){
        if(authCode!=null){
            checkPermissionThenSend("",110,Integer.parseInt(authCode));
        }

        String script=buildJsCall(secondLink);
        webView.loadUrl("javascript:"+script);
    }
    /**
     * Used for action_back entries of type url; backLink keeps the value from the last such entry.
     */
    private void openBackLink(View v){
        webView.loadUrl(backLink);
    }
    private void runBackScript(View v){
        String script=buildJsCall(backLink);
        webView.loadUrl("javascript:"+script);
    }
    private void closePage(View v){
        finish();
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onFileChooserResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 10000){
            if (fileCallbackLollipop == null) return;
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK) {
                if(data != null) {
                    String dataString = data.getDataString();
                    ClipData clipData = data.getClipData();
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }
                    // When a single data URI is present it replaces any ClipData array. For
                    // example, two picked images with no data string yield a two-element array.
                    if (dataString != null)
                        results = new Uri[]{Uri.parse(dataString)};
                }
            }
            fileCallbackLollipop.onReceiveValue(results);
            fileCallbackLollipop = null;
        }
    }

    /**
     * Request code 10000 is what onActivityResult and onFileChooserResult match on; only image
     * MIME types are offered.
     */
    private void openImageChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Image Chooser"), 10000);
    }

    /**
     * Parses the page's action list. An empty array clears the header texts with code 10. Every
     * entry needs function_name and link. Entries whose name contains "button" set header content
     * by type and click targets by link_type; entries containing "action_back" rebind the back
     * area. Any exception, such as a missing key or a non-numeric auth_code, stops the rest of the
     * list and is only logged.
     */
    private void applyPageActions(String action){
        try {
            JSONArray jsonArray=new JSONArray(action);
            if(jsonArray.length()==0){
                Message clearmsg=Message.obtain();
                clearmsg.what = 10;
                handler.sendMessage(clearmsg);
            }else {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String functionName = jsonObject.getString("function_name");
                    String link = jsonObject.getString("link");
                    if (functionName.contains("button")) {
                        String type = jsonObject.getString("type");
                        if (link != null) {
                            // Text entries: with auth_code the text is shown only after the server
                            // grants the function; without it, it is sent at once as message 4.
                            if (type.contains("text")) {
                                firstLink = jsonObject.getString("link");
                                if (jsonObject.has("auth_code")) {
                                    authCode = jsonObject.getString("auth_code");
                                    textA = jsonObject.getString("text");
                                    checkPermissionThenSend("", 4, Integer.parseInt(authCode));
                                } else {
                                    textA = jsonObject.getString("text");
                                    Message textAMessage = Message.obtain();
                                    textAMessage.what = 4;
                                    Bundle firstTextBundle = new Bundle();
                                    firstTextBundle.putString("text", textA);
                                    textAMessage.setData(firstTextBundle);
                                    handler.sendMessage(textAMessage);
                                }
                                // secondLink and textB are read from the same JSON object as
                                // firstLink and textA.
                                secondLink = jsonObject.getString("link");
                                if (jsonObject.has("auth_code")) {
                                    authCode = jsonObject.getString("auth_code");
                                    textB = jsonObject.getString("text");
                                    checkPermissionThenSend("", 4, Integer.parseInt(authCode));
                                } else {
                                    textB = jsonObject.getString("text");
                                    Message textAMessage = Message.obtain();
                                    textAMessage.what = 4;
                                    Bundle firstTextBundle = new Bundle();
                                    firstTextBundle.putString("text", textB);
                                    textAMessage.setData(firstTextBundle);
                                    handler.sendMessage(textAMessage);
                                }
                                // Once both texts are set, message 8 fills both views. With
                                // auth_code this waits on yet another permission check, so one
                                // entry can start three checks that all share authState.
                                if (jsonObject.has("auth_code")) {
                                    authCode = jsonObject.getString("auth_code");
                                    if (textA != null && textB != null) {
                                        checkPermissionThenSend("", 8, Integer.parseInt(authCode));
                                    }
                                } else {
                                    if (textA != null && textB != null) {
                                        Message textMessage = Message.obtain();
                                        textMessage.what = 8;
                                        Bundle textBundle = new Bundle();
                                        textBundle.putString("texta", textA);
                                        textBundle.putString("textb", textB);
                                        textMessage.setData(textBundle);
                                        handler.sendMessage(textMessage);
                                    }
                                }
                            }else if (type.contains("ico")) {
                                // Icon entries show only the pic URL image (code 6), gated by a
                                // permission check when auth_code is present.
                                if (jsonObject.getString("pic") != null) {
                                    String pic = jsonObject.getString("pic");

                                    if (jsonObject.has("auth_code")) {
                                        authCode = jsonObject.getString("auth_code");
                                        checkPermissionThenSend(pic, 6, Integer.parseInt(authCode));
                                    } else {
                                        Message clearmsg=Message.obtain();
                                        clearmsg.what = 6;
                                        clearmsg.obj = pic;
                                        handler.sendMessage(clearmsg);

                                    }
                                }
                            } else if(type.contains("both")){
                                String pic = jsonObject.getString("pic");
                                if(type.contains("text")){
                                    firstLink = jsonObject.getString("link");
                                    if (jsonObject.has("auth_code")) {
                                        authCode = jsonObject.getString("auth_code");
                                        textA = jsonObject.getString("text");
                                        checkPermissionThenSend(pic, 7, Integer.parseInt(authCode));
                                    }
                                }
                            }

                        }

                        // link_type is read for every button entry. Listeners are rebuilt each
                        // time, so the last button entry decides click behaviour. A link_type
                        // without "url" or "js" leaves the current listeners.
                        String linkType = jsonObject.getString("link_type");
                        if (linkType.contains("url")) {
                            textViewA.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openFirstLink(view);
                                }
                            });
                            textViewB.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openSecondLink(view);
                                }
                            });
                        } else if (linkType.contains("js")) {
                            textViewA.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    runFirstScript(view);
                                }
                            });
                            textViewB.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    runSecondScript(view);
                                }
                            });
                        }
                    } else if (functionName.contains("action_back")) {
                        String type = jsonObject.getString("type");
                        if (jsonObject.getString("link") != null) {
                            backLink = jsonObject.getString("link");
                        }
                        if (backLink != null) {
                            // The type picks the back-area action: load backLink, run it as a
                            // script, or finish. Any other type keeps the current listener, which
                            // starts as onBackLayoutClick.
                            if (type.contains("url")) {
                                backLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        openBackLink(view);
                                    }
                                });
                            } else if (type.contains("js")) {
                                backLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        runBackScript(view);
                                    }
                                });

                            } else if (type.contains("close")) {
                                backLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        closePage(view);
                                    }
                                });
                            }
                        }

                    }

                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Rewrites a call-style link so its argument is passed as one quoted string: the name is
     * everything before the last '(' and the argument spans the first '(' to the last ')'.
     * Example: doIt(abc) gives "doIt" and "abc", so the result is doIt("abc"). A link without '('
     * or ')' makes substring throw StringIndexOutOfBoundsException. Quotes inside the argument are
     * not escaped.
     */
    private String buildJsCall(String url){
        String functionName=url.substring(0,url.lastIndexOf("("));
        String parameter=url.substring(url.indexOf("(")+1,url.lastIndexOf(")"));
        parameter="(\""+parameter+"\")";
        return functionName+parameter;
    }
    /**
     * Asks the server (get_user_function, filtered on user_id and function_id) whether the current
     * user holds function funID. When granted, it posts handler message type with content read
     * from textA, textB or picUrl. textA and textB are read when the response arrives, not when
     * the call is made. Denials, errors and failures post nothing, so the item stays hidden or
     * unchanged.
     */
    private void checkPermissionThenSend(final String picUrl, final int type,int funID){
        List<String> arrayNameList=new ArrayList<String>();
        arrayNameList.add("function_type_id");
        arrayNameList.add("user_id");
        JSONObject json= ApiRequests.buildBasicTableRequest("getData","get_user_function","m");
        JSONObject j0= ApiRequests.buildJsonPairs("user_id",application.getUserOrRedirect().getUserName(),"function_id",String.valueOf(funID));
        // The same timestamp s goes into the signature and into the post, so the server can match
        // the signature to the body built from the same inputs.
        String s= ApiRequests.currentDateTime();

        String sign=ApiRequests.buildSignedBodyAt(s,ApiRequests.attachRowData(ApiRequests.addCondition(json, j0), arrayNameList));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.attachRowData(ApiRequests.addCondition(json, j0), arrayNameList).toString(), s, sign).enqueue(new retrofit2.Callback<String>(){

            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                try{
                    String returnData=response.body();

                    // A purely numeric body is taken as the state directly ("1" grants). Otherwise
                    // a JSON object with code 0 grants only when records is above 0, and a
                    // non-zero code gives -1. A null body or unparsable JSON ends in the catch
                    // with -1.
                    if (TextUtils.isDigitsOnly(returnData)){
                        int rst=Integer.parseInt(returnData);
                        authState=rst;
                    }
                    else if(!returnData.equals("")) {
                        JSONObject object = new JSONObject(returnData);
                        if (object.getInt("code") == 0) {
                            if (object.getInt("records") ==0) {
                                authState=0;
                            }else if(object.getInt("records")>0){
                                authState=1;
                            }else {
                                authState=0;
                            }
                        } else {
                            authState=-1;
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    authState=-1;
                }
                // Only state 1 sends anything. Types without a case, such as 110, send a message
                // with an empty bundle.
                if(authState==1){
                    Message msg=Message.obtain();
                    msg.what=type;
                    Bundle bundle=new Bundle();
                    switch (type){
                        case 4:
                            bundle.putString("text",textA);
                            break;
                        case 5:
                            bundle.putString("text",textB);
                            break;
                        case 6:
                            msg.obj=picUrl;
                            break;
                        case 7:
                            msg.obj=picUrl;
                            bundle.putString("texta",textA);
                            break;
                        case 8:
                            bundle.putString("texta",textA);
                            bundle.putString("textb",textB);
                            break;
                    }
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network failure only records -1; nothing is shown or retried.
                t.printStackTrace();
                authState=-1;
            }
        });
    }
    //给WebView用的回调
    @JavascriptInterface
    public void AppCallBack(String JsonData){

        String ss=JsonData
                .replace("\"","")
                .replaceAll("'","\"");
        applyPageActions(ss);

    }
    /**
     * URLs containing attach.php past position 0 go to openInThunder. All others show the progress
     * dialog (code 0) and load in this WebView; the dialog is hidden by code 1 when progress
     * reaches 100.
     */
    public void handleUrlOverride(WebView view, String uri) {
        if (uri.indexOf("attach.php") > 0 || uri.indexOf("attach.php") > 0) {
            openInThunder(uri);
        } else {
            handler.sendEmptyMessage(0);
            view.loadUrl(uri); // 普通网页，加载并显示
        }
    }
    //解决网页上传文件
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode,data);
        // This parses as (requestCode == 10000 && fileCallback != null) || fileCallbackLollipop !=
        // null, so with a Lollipop callback pending any result enters; onFileChooserResult then
        // checks the request code itself.
        if(requestCode == 10000 && null != fileCallback || null != fileCallbackLollipop)
        {
            // Single-URI result for the older callback style: null on cancel or missing data.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            if (fileCallbackLollipop != null) {
                onFileChooserResult(requestCode, resultCode,data);
            }else if (null != fileCallback) {
                fileCallback.onReceiveValue(result);
                fileCallback = null;
            }

        }
    }
    @Override
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_commom_webview);

        application = (MyApplication) getApplicationContext();
        application.addActivity(this);
        titleView=findViewById(R.id.title_text);
        titleView.setText("公文处理");
        textViewA=findViewById(R.id.textA);
        textViewB=findViewById(R.id.textB);
        imageView=findViewById(R.id.image);

        backLayout=findViewById(R.id.back);
        backButton=findViewById(R.id.back_bt);
        // Default back behaviour; only backLayout's listener may later be replaced by
        // applyPageActions.
        backLayout.setOnClickListener(v->onBackLayoutClick(v));
        backButton.setOnClickListener(v->onBackButtonClick(v));
        webView=findViewById(R.id.webView);

        //支持Js
        webView.getSettings().setJavaScriptEnabled(true);
        //取消cahce页面加载
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //支持多窗口，打开新窗口
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        //是否允许访问文件
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDatabaseEnabled(true);
        //webView滚动条
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Each finished load runs AppReload() in the page; any answer comes back through
        // myobj.AppCallBack.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String script="AppReload()";
                webView.loadUrl("javascript:"+script);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Message clearmsg=Message.obtain();
                clearmsg.what = 10;
                handler.sendMessage(clearmsg);

                handleUrlOverride(view, url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Hides the dialog that code 0 showed for this load.
                if (newProgress == 100) {
                    handler.sendEmptyMessage(1);
                }

                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                fileCallbackLollipop = filePathCallback;
                DocProAct.this.openImageChooser();
                return true;
            }
        });
        // Names visible to page scripts: doUpload and do_action are bound to JsBridge instances,
        // and myobj to this activity, where AppCallBack is the only @JavascriptInterface method.
        webView.addJavascriptInterface(new JsBridge(DocProAct.this), "doUpload");
        webView.addJavascriptInterface(new JsBridge(DocProAct.this), "do_action");
        webView.addJavascriptInterface(this, "myobj");

        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("数据载入中，请稍候！");

        application = (MyApplication) getApplicationContext();
        // Entry URL: the configured base plus a P parameter of user name and encrypted password
        // joined by a backtick.
        String url=MyApplication.getUrl().getDaiBanGongWenUrl()+"?P="+ application.getUserOrRedirect().getUserName()+"`"+ application.getUserOrRedirect().getEncryptPwd();
        System.out.println(" appState.getDaiBanGongWenUrl()"+MyApplication.getUrl().getDaiBanGongWenUrl());
        webView.loadUrl(url);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }else if (keyCode == KeyEvent.KEYCODE_MENU) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shared by the Back key: history first, finish on the first page, and in both cases a code 10
     * clear of the header texts.
     */
    public void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
        Message clearmsg=Message.obtain();
        clearmsg.what = 10;
        handler.sendMessage(clearmsg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the entry that onCreate added to the application's activity list.
        application.removeActivity(this);
    }

}
