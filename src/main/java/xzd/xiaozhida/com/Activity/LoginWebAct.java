/*
 * Hosts a web login page and hands back a credential found in a redirect URL. onCreate reads the
 * name, platform and url extras and posts message 1 with a 10 ms delay, and the handler then sets
 * up the WebView and loads url. When a URL being opened has a code, accessToken or personId query
 * parameter, its value goes back under "code" with the platform as result 21, and the screen
 * closes. The back key first steps back through the WebView's history.
 */
package xzd.xiaozhida.com.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Base.BaseAct;

public class LoginWebAct extends BaseAct {
	private WebView webView;
	String url = "", title = "", platform = "";

	/**
	 * WebView setup runs from this message instead of directly in onCreate; message 1 is the only
	 * code acted on.
	 */
	@SuppressLint("HandlerLeak")
	private Handler loadHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// WebView加载web资源
				initWebView();
			}
			super.handleMessage(msg);
		};
	};

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		webView = (WebView) findViewById(R.id.sign_info_loginAgreement);
		webView.setWebViewClient(new WebViewClient() {

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {

				handler.cancel();// 证书错误时停止加载页面内容
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only URLs with "?" after the first character are checked. For example,
				// "…/cb?state=x&code=abc" splits into state=x and code=abc, and code matches.
				if (url.indexOf("?") > 0) {
					String str[] = url.split("\\?")[1].split("&");
					for (String string : str) {
						String head = string.split("=")[0];
						if (head.equals("code") || head.equals("accessToken")
								|| head.equals("personId")) {
							Intent intent = new Intent(LoginWebAct.this,
									LoginAct.class);
							// The value is the text between the first and second "="; the -1 limit
							// keeps an empty value, so "code=" gives "".
							intent.putExtra("code", string.split("=", -1)[1]);
							intent.putExtra("platform", platform);
							// The caller receives result code 21 with code and platform; returning
							// true stops the WebView from loading this URL.
							setResult(21, intent);
							finish();
							return true;
						}
					}
				}
				// False lets the WebView load any URL without a matching parameter itself.
				return false;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(null, url, message, result);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, JsResult result) {
				return super.onJsConfirm(view, url, message, result);
			}

		});
		// Turns on JavaScript, DOM storage, zoom and app cache, and puts the cache, database and
		// geolocation storage in private app directories from getDir.
		WebSettings settings = webView.getSettings();
		settings.setAllowFileAccess(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		settings.setSupportMultipleWindows(false);
		settings.setAppCacheEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setJavaScriptEnabled(true);
		settings.setGeolocationEnabled(true);
		settings.setAppCacheMaxSize(Long.MAX_VALUE);
		settings.setAppCachePath(this.getDir("appcache", 0).getPath());
		settings.setDatabasePath(this.getDir("databases", 0).getPath());
		settings.setGeolocationDatabasePath(this.getDir("geolocation", 0)
				.getPath());
		settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		webView.loadUrl(url);
	}

	private void onBackClick(View view) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		try {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setContentView(R.layout.act_lwv);
		title = getIntent().getStringExtra("name");
		platform = getIntent().getStringExtra("platform");
		url = getIntent().getStringExtra("url");
		((LinearLayout) findViewById(R.id.layout_back)).setOnClickListener(view -> onBackClick(view));
		((TextView) findViewById(R.id.txt_title)).setText(title);
		// Message 1 runs initWebView after the 10 ms delay, once the layout has been set.
		loadHandler.sendEmptyMessageDelayed(1, 10);
	}

	@Override
	protected void onDestroy() {
		// Clearing pending messages stops a queued message 1 from setting up the WebView after
		// destroy.
		if (loadHandler != null) {
			// 当页面处于销毁的时候，我们取消所有回调接口的Handler处理
			loadHandler.removeCallbacksAndMessages(null);
		}
		if (webView != null) {
			webView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// webView stays null until message 1 has run, so an early back press gets the default
			// handling.
			if ((webView != null)) {
				if (webView.canGoBack()) {
					webView.goBack();
					return true;
				} else
					return super.onKeyDown(keyCode, event);
			} else
				return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// An incoming intent with a data URI loads it in the existing WebView; it is ignored
		// before the WebView exists.
		if (null != intent && null != webView) {
			Uri uri = intent.getData();
			if (null != uri) {
				webView.loadUrl(uri.toString());
			}
		}
	}
}
