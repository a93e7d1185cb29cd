/*
 * Runs HTTP requests on a worker thread and hands each result to a ResultCallback through a
 * Handler built on the main thread. Both request methods call httpPost and put the returned text
 * in a Message under key "result", with the caller's id as what. Each Handler then picks
 * onApiSuccess or onApiFailure. httpPost catches its own exceptions and turns them and non-200
 * replies into the string "fails", which the Handlers test for.
 */
package app.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Pattern;

public class ApiClient {

    /**
     * Sends params as the request body and returns the whole response body with line breaks
     * removed. It returns "fails" on an exception or any status other than 200, and the connect
     * and read timeouts are 20 seconds each.
     */
    private static String httpPost(String api, String params) {
        /*
         * 封装普通的HTTP请求
         */
        StringBuilder data = new StringBuilder();
        BufferedReader br = null;
        PrintWriter out = null;
        try {
            URL url = new URL(api);
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setRequestProperty("accept", "*/*");
            urlConn.setRequestProperty("connection", "Keep-Alive");
            // With package p, version 2, release 10, maker M and model X, this yields "p/2 (Linux;
            // Android 10; M Build/X)".
            String version = String.format("%s/%s (Linux; Android %s; %s Build/%s)",
                    AppConfig.packageName, AppConfig.version, Build.VERSION.RELEASE, Build.MANUFACTURER,
                    Build.MODEL);
            urlConn.setRequestProperty("user-agent", version);

            urlConn.setDoOutput(true);
            urlConn.setDoInput(true);
            urlConn.setReadTimeout(20000);
            urlConn.setConnectTimeout(20000);

            // The body stream is opened only when params holds non-whitespace text, so null or
            // blank params send no body.
            if (params != null && !params.trim().equals("")) {
                out = new PrintWriter(urlConn.getOutputStream());
                out.print(params);
                out.flush();
            }
            int responseCode = urlConn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                br = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
                String line;
                while ((line = br.readLine()) != null) {
                    data.append(line);
                }
            } else {
                return "fails";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return "fails";
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return data.toString();
    }

    /**
     * When a result arrives through a request method's Handler, requestCode is the id passed to
     * that method.
     */
    public interface ResultCallback {
        void onApiSuccess(int requestCode, String result);

        void onApiFailure(int requestCode, String error);
    }

    @SuppressLint("HandlerLeak")
    public static void requestAsync(final String api, final int id, final ResultCallback callback, final String content) {
        // Only callable from the main thread
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            return;
        }
        // The no-argument Handler binds to the current thread's Looper, which the guard above
        // makes the main one; calls from other threads return without any callback.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                final String result = msg.getData().getString("result");

                try {
                    // Failure covers the "fails" marker, an empty body and any all-digit body;
                    // both checks accept the empty string, so "" and "404" go to onApiFailure
                    // while "{}" goes to onApiSuccess.
                    if ("fails".equals(result) || "".equals(result) || TextUtils.isDigitsOnly(result) || isNumeric(result)) {
                        callback.onApiFailure(msg.what, "接口:"+api+","+result);
                    } else {
                        callback.onApiSuccess(msg.what, result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onApiFailure(msg.what, "接口:"+api+","+e.getMessage());
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                try {
                    // The endpoint comes from AppConfig.address with a fixed path; api appears
                    // only in failure messages.
                    String result = ApiClient.httpPost(AppConfig.address("http://m.example/api_abc/api-center.php"), content);
                    if (callback != null) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("result", result);
                        msg.setData(bundle);
                        msg.what = id;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    callback.onApiFailure(5, "接口:"+api+","+e.toString());
                }
            }
        }.start();
    }

    /**
     * Same flow as requestAsync, but it posts to the given url, and only the exact "fails" marker
     * counts as failure, so an empty or numeric body reaches onApiSuccess.
     */
    public static void requestAsyncWithUrl(final String api, final int id, final ResultCallback callback,
                                           final String content, final String url) {
        // Only callable from the main thread
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            return;
        }
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                final String result = msg.getData().getString("result");

                try {
                    if ("fails".equals(result)) {
                        callback.onApiFailure(msg.what, "接口:"+api+","+result);
                    } else {
                        callback.onApiSuccess(msg.what, result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onApiFailure(msg.what, "接口:"+api+","+result);
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                try {
                    String result = ApiClient.httpPost(url, content);
                    if (callback != null) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("result", result);
                        msg.setData(bundle);
                        msg.what = id;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    callback.onApiFailure(id, "接口:"+api+","+e.getMessage());
                }
            }
        }.start();
    }

    /**
     * Matches ASCII digits 0-9 only, and also the empty string, since * allows zero characters;
     * the pattern is compiled on each call.
     */
    private static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

}
