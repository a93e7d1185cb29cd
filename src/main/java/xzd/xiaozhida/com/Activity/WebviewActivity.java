/*
 * Shows a web page in a WebView, choosing the URL from the intent's "name" extra: a feedback page
 * built from user details, a dormitory management page, or a sign-in list page, the last two
 * carrying a signed sid query parameter. loadWebPage applies the shared settings and starts
 * loading. Only the feedback mode installs WebviewChromeClient and a client that routes links
 * through handleUrlLoading, so the progress dialog, page titles and image uploads apply to that
 * mode. Picked files return through onActivityResult with request code 10000 to whichever upload
 * callback is pending.
 */
package xzd.xiaozhida.com.Activity;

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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import app.util.ApiRequests;
import app.util.AppConfig;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.Base.BaseAct;

/**
 * 功能:加载网页的Activity
 */
public class WebviewActivity extends BaseAct {
	private WebView webView;
	private TextView titleView;
	/**
	 * Single-Uri upload callback; onActivityResult answers it only when fileCallbacks is null.
	 */
	private ValueCallback<Uri> fileCallback;
	private LinearLayout back;
	/**
	 * Created in onCreate; message 0 shows the progress dialog and message 1 hides it.
	 */
	private Handler handler;
	private ProgressDialog progressDialog;
	/**
	 * Copies the link to the clipboard, then launches a fixed external app by component name if
	 * one is installed, otherwise asks the system to view the link. The fixed app gets no link in
	 * its intent, only the clipboard copy.
	 */
	private void openExternalLink(String url) {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(url);

		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.xunlei.thunder", "com.xunlei.thunder.Thunder"));
		intent.setAction(Intent.ACTION_MAIN);
		if(isIntentResolvable(this,intent)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}else {
			Uri uri = Uri.parse(url);
			intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
		}

		startActivity(intent);
	}
	@SuppressLint({"WrongConstant", "SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
	private void loadWebPage(String url) {
		WebSettings set = webView.getSettings();
		set.setUseWideViewPort(true);
		set.setLoadWithOverviewMode(true);
		set.setJavaScriptEnabled(true);
		set.setBlockNetworkImage(false); // 解决图片不显示
		set.setAllowFileAccess(true);
		set.setDomStorageEnabled(true);
		set.setAppCacheMaxSize(1024 * 1024 * 8);
		set.setCacheMode(WebSettings.LOAD_DEFAULT);
		set.setLightTouchEnabled(true);

		set.setSupportMultipleWindows(false);
		set.setJavaScriptCanOpenWindowsAutomatically(true);
		set.setDatabaseEnabled(true);

		set.setBuiltInZoomControls(true);
		set.setSupportZoom(true);
		set.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		set.setUseWideViewPort(true);
		set.setAllowContentAccess(true);
		set.setAppCacheEnabled(true);
		set.setGeolocationEnabled(true);
		set.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		set.setLoadWithOverviewMode(true);
		set.setSavePassword(true);
		set.setSaveFormData(true);

		// Target Android 5.0 or higher: https 页面不加载 http 的脚本和内容(混合内容)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			set.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}

		// Exposes this activity to page scripts under the name myobj.
		webView.addJavascriptInterface(this, "myobj");
		webView.requestFocus();
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// StartLoadWebpage
		webView.loadUrl(url);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is loaded in this same WebView instead of leaving the app.
				view.loadUrl(url);
				return true;
			}
		});

	}
	/**
	 * True when at least one activity matches the intent under the default-only match rule.
	 */
	public static boolean isIntentResolvable(Context context,Intent intent){
		PackageManager pm =  context.getPackageManager();
		List<ResolveInfo> infos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return infos.size() > 0;
	}

	private void onBackClick(View view) {
		this.finish();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
		// Only answers the array callback from onShowFileChooser; it is cleared after one reply so
		// a later pick cannot reuse it.
		if (requestCode == 10000 && fileCallbacks != null) {
			Uri[] results = null;
			// Check that the response is a good one
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					String dataString = data.getDataString();
					ClipData clipData = data.getClipData();
					// With several items picked each clip Uri is collected, but a non-null data
					// string then replaces them with that one Uri.
					if (clipData != null) {
						results = new Uri[clipData.getItemCount()];
						for (int i = 0; i < clipData.getItemCount(); i++) {
							ClipData.Item item = clipData.getItemAt(i);
							results[i] = item.getUri();
						}
					}
					if (dataString != null)
						results = new Uri[] { Uri.parse(dataString) };
				}
			}
			// A null value, as after a cancel, tells the WebView no file was chosen.
			fileCallbacks.onReceiveValue(results);
			fileCallbacks = null;
		}
	}

	private void openFileChooser() {
		// Asks for any openable image; request code 10000 ties the result to onActivityResult.
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		startActivityForResult(Intent.createChooser(i, "Image Chooser"), 10000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		super.onActivityResult(requestCode, resultCode, i);
		if (requestCode == 10000) {
			// Picks are ignored when no page is waiting for a file.
			if (null == this.fileCallback && null == fileCallbacks)
				return;
			Uri result = i == null || resultCode != Activity.RESULT_OK ? null : i.getData();
			if (fileCallbacks != null) {
				handleFileChooserResult(requestCode, resultCode, i);
			} else if (fileCallback != null) {
				fileCallback.onReceiveValue(result);
				fileCallback = null;
			}
		}
	}

	private ValueCallback<Uri[]> fileCallbacks;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		webView = (WebView) findViewById(R.id.webview);
		titleView = (TextView) findViewById(R.id.tv_center_text);
		back = findViewById(R.id.btn_left);

		progressDialog=new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("数据载入中，请稍候！");

		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
						case 0:
							progressDialog.show();
							break;
						case 1:
							progressDialog.hide();
							break;
					}
				}
				super.handleMessage(msg);
			}
		};

		back.setOnClickListener(view -> onBackClick(view));

		// Each extra goes through String.valueOf before encoding, so a missing extra is sent as
		// the text null.
		if ("userwebview".equals(getIntent().getStringExtra("name"))) {
			String url = AppConfig.address("http://center.schoolhub.example/Home/public/veiwFeedbackPanel") + "?request=feedback" + "&user_id="
					+ URLEncoder.encode(String.valueOf(getIntent().getStringExtra("userid"))) + "&user_name=" + URLEncoder.encode(String.valueOf(getIntent().getStringExtra("username")))
					+ "&school_name=" + URLEncoder.encode(String.valueOf(getIntent().getStringExtra("schoolnamea"))) + "&device=teacher" + "&mobile="
					+ URLEncoder.encode(String.valueOf(getIntent().getStringExtra("mobile")));
			loadWebPage(url);

			// Replaces the client set in loadWebPage so links go through handleUrlLoading, and
			// calls the page's AppReload script after each page finishes.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					handleUrlLoading(view, url);
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					webView.loadUrl("javascript:AppReload()");
				}
			});
			webView.setWebChromeClient(new WebviewChromeClient());
		} else if ("寄宿生管理".equals(getIntent().getStringExtra("name"))) {
			titleView.setText(getIntent().getStringExtra("title"));
			loadDormManagePage();

		} else {
			titleView.setText("签到列表");
			loadSignInPage();

		}
	}

	@Override
	protected void onDestroy() {
		// Pending show and hide messages are dropped first so none reaches the dialog after it is
		// dismissed.
		handler.removeCallbacksAndMessages(null);
		progressDialog.dismiss();
		webView.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Check if the key event was the Back button and if there's history
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		// If it wasn't the Back key or there's no web page history, bubble up
		// to the default
		// system behavior (probably exit the activity)
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Text from "@" on is cut off and replaced by a meeting_list_id parameter. Example:
	 * "h/list?a=1@x" with meetID 7 becomes "h/list?a=1&meeting_list_id=7", and "h/list@x" becomes
	 * "h/list?meeting_list_id=7"; a URL without "@" is used as is. A null url extra loads nothing.
	 */
	public void loadSignInPage() {
		String rawUrl = getIntent().getStringExtra("url");

		if (rawUrl != null) {
			String url;
			boolean hasQuery = rawUrl.contains("?");
			boolean hasAt = rawUrl.contains("@");
			String[] parts = rawUrl.split("@");
			if (hasQuery && hasAt) {
				url = parts[0] + "&meeting_list_id=" + getIntent().getStringExtra("meetID");
			} else if (!hasQuery && hasAt) {
				url = parts[0] + "?meeting_list_id=" + getIntent().getStringExtra("meetID");
			} else {
				url = rawUrl;
			}

			url = url.trim();

			String school_name = MyApplication.getSchoolName();
			String device_id = MyApplication.getDeviceIdString();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date d = new Date();
			String date = sdf.format(d);
			String dateParam = "&time=" + URLEncoder.encode(date);

			// sidValue joins the encoded school name, the time, the signature text and the device
			// key; the time and key begin with "&", so after sid they arrive as separate query
			// parameters.
			String auth = ApiRequests.buildSignParam(school_name, date);
			String sidValue = URLEncoder.encode(school_name) + dateParam + auth + "&key=" + URLEncoder.encode(device_id);
			// sid is joined with "&" when the URL already has a query, otherwise with "?".
			url += (url.contains("?") ? "&" : "?") + "sid=" + sidValue;

			loadWebPage(url);
		}
	}

	/**
	 * Same signing as loadSignInPage, but text from "@" on is dropped without adding a meeting id.
	 */
	public void loadDormManagePage() {
		String rawUrl = getIntent().getStringExtra("url");

		if (rawUrl != null) {

			String url;
			boolean hasQuery = rawUrl.contains("?");
			boolean hasAt = rawUrl.contains("@");
			String[] parts = rawUrl.split("@");
			if (hasQuery && hasAt) {
				url = parts[0];
			} else if (!hasQuery && hasAt) {
				url = parts[0];
			} else {
				url = rawUrl;
			}
			url = url.trim();
			String device_id = MyApplication.getDeviceIdString();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date d = new Date();
			String date = sdf.format(d);
			String dateParam = "&time=" + URLEncoder.encode(date);

			String auth = ApiRequests.buildSignParam(MyApplication.getSchoolName(), date);
			String sidValue = URLEncoder.encode(MyApplication.getSchoolName()) + dateParam + auth
					+ "&key=" + URLEncoder.encode(device_id);
			url += (url.contains("?") ? "&" : "?") + "sid=" + sidValue;
			loadWebPage(url);
		}
	}

	public void handleUrlLoading(WebView view, final String url) {
		// indexOf greater than zero matches "attach.php" anywhere but at the very start; such
		// links leave the WebView.
		if (url.indexOf("attach.php") > 0) {
			openExternalLink(url);
		} else {

			new Thread() {
				public void run() {
					if (url.indexOf("attach.php") > 0) {
						openExternalLink(url);
					}else {
						// Shows the progress dialog; WebviewChromeClient hides it when progress
						// reaches 100.
						handler.sendEmptyMessage(0);
						// WebView只能在主线程中调用
						view.post(() -> view.loadUrl(url));
					}
				}
			}.start();
		}
	}

	public class WebviewChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (newProgress == 100) {
				handler.sendEmptyMessage(1);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// Titles containing "public/" are blanked rather than shown.
			if (title.contains("public/")) {
				titleView.setText("");
			} else {
				titleView.setText(title);
			}
		}

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg,
										 WebChromeClient.FileChooserParams fileChooserParams) {
			// Keeps the page's callback until onActivityResult answers it; returning true tells
			// the WebView the chooser is handled here.
			fileCallbacks = uploadMsg;
			WebviewActivity.this.openFileChooser();
			return true;
		}
	}

}
