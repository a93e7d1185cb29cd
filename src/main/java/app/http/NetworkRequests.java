/*
 * Static helpers that send signed requests through ScalarApiClient and report to a ResultCallback,
 * passing the caller's request code back with each result. requestWithAutoLogin watches for the
 * reply that marks the session as invalid; if stored credentials exist, buildLoginQuery makes a
 * signed login string, loginWithQuery posts it, saves the returned user, sid and key, writes sid
 * and key into the caller's request and resends it through postWithErrorCheck. postWithErrorCheck
 * turns code "1" into an error, while postRaw and postCenter pass every HTTP 200 body to onSuccess
 * unchecked. postCenter builds its own Retrofit for a different endpoint instead of using the
 * shared client.
 */
package app.http;

import app.util.AppConfig;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import app.util.ApiRequests;
import app.util.Base64Encoder;
import app.util.HmacUtils;
import app.util.JsonUtil;
import app.util.PrefsHelper;
import app.util.TokenHasher;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.bean.User;

public class NetworkRequests {

    /**
     * The request code is handed back unchanged, so one callback can tell apart several requests
     * that are in flight.
     */
    public interface ResultCallback {
        void onSuccess(int requestCode, String result);
        void onError(int requestCode, String errorMessage);
    }

    /**
     * Read only by buildLoginQuery, which sends these as the imei, imsi and iccid login fields.
     */
    private static String imei = "";
    private static String imsi = "";
    private static String iccid = "";

    /**
     * The query has the form "request=R&time=T&sign=S"; splitting on the two separators gives
     * "request=R", "T" and "S", and the prefix is then cut from the first part. An empty query,
     * which buildLoginQuery returns after an exception, has no second part, so fields[1] throws.
     */
    private static void loginWithQuery(String funcName, int requestCode, ResultCallback callback, String loginQuery, JSONObject jsonObject, JSONObject cond) {
        String[] fields = loginQuery.split("&time=|&sign=");
        Call<String> result = ScalarApiClient.getInstance().getApi().postSigned(fields[0].substring("request=".length()), fields[1], fields[2]);

        result.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    int statusCode = response.raw().code();
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        String body = response.body();
                        // A null body is parsed as an empty string, which throws a JSONException
                        // that is reported through onError.
                        JSONObject json = new JSONObject(body != null ? body : "");
                        // Any code other than "1" is taken as a successful login; a missing user
                        // field makes getString throw, which also goes to onError.
                        if (!JsonUtil.optString(json,"code").equals("1")) {
                            User user = new User();
                            user.setChkStr(json.getString("chkStr"));
                            user.setEncryptPwd(json.getString("encryptPwd"));
                            user.setUserName(json.getString("userName"));
                            user.setUserId(json.getString("userId"));
                            user.setTeacher_id(json.getString("teacher_id"));
                            user.setKey(json.getString("key"));
                            user.setSid(json.getString("sid"));
                            user.setName(json.getString("name"));
                            user.setPwd(json.getString("pwd"));
                            user.setCur_school_year(json.getString("cur_school_year"));
                            user.setCur_school_term(json.getString("cur_school_term"));
                            user.setSchool_name(json.getString("school_name"));
                            user.setSchool_type(json.getString("school_type"));
                            user.setUser_type_id(json.getString("user_type_id"));
                            user.setMobile_number(json.getString("mobile_number"));

                            // The new user, sid and key are kept in MyApplication and in the saved
                            // preferences, so later requests and later logins can use them.
                            MyApplication.setCurrentUser(user);
                            PrefsHelper.put("sid", json.getString("sid"));
                            PrefsHelper.put("key", json.getString("key"));

                            MyApplication.setSchoolName(json.getString("sid"));
                            MyApplication.setDeviceId(json.getString("key"));
                            // Replaces the expired sid and key in the caller's request before it
                            // is resent. postWithErrorCheck does not log in again, so a second
                            // session error ends as onError instead of a loop.
                            jsonObject.put("sid", json.getString("sid"));
                            jsonObject.put("key", json.getString("key"));

                            postWithErrorCheck(funcName, requestCode, callback, jsonObject, cond);
                        } else {
                            callback.onError(requestCode, "接口:" + funcName + "," + JsonUtil.optString(json,"msg"));
                        }
                    } else {
                        callback.onError(requestCode, "接口:" + funcName + "," + response.raw().message() + ":" + statusCode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(requestCode, "接口:" + funcName + "," + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onError(requestCode, "接口:" + funcName + "," + t.getMessage());
            }
        });
    }

    @SuppressLint("HardwareIds")
    private static String getMacAddress(Context context) {
        // Twelve zeros are kept when there is no Wi-Fi manager or connection info, when the
        // address is empty, or when any exception occurs; otherwise the colons are removed, so
        // "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
        String macAddress = "000000000000";

        try {
            WifiManager wifiMan = (WifiManager) context.getApplicationContext().getSystemService(
                    Context.WIFI_SERVICE);
            WifiInfo wifiInf = wifiMan == null ? null : wifiMan.getConnectionInfo();

            if (wifiInf != null && !TextUtils.isEmpty(wifiInf.getMacAddress())) {
                macAddress = wifiInf.getMacAddress().replace(":", "");
            }
        } catch (Exception ignored) {

        }

        return macAddress;
    }

    /**
     * Builds a new Retrofit with a default OkHttp client on every call, so the timeouts set in
     * ScalarApiClient do not apply here. The ApiService path begins with "/", so only the host of
     * the address given by AppConfig is used.
     */
    public static void postCenter(String funcName, int requestCode, ResultCallback callback, JSONObject jsonObject, JSONObject cond) {
        String request = ApiRequests.addCondition(jsonObject, cond).toString();
        String time = ApiRequests.currentDateTime();
        // The signature covers the request together with this exact time string, and the same
        // string is sent in the time field.
        String sign = ApiRequests.buildSignedBodyWithTimestamp(ApiRequests.addCondition(jsonObject, cond), time);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.address("https://m.example/api_abc/api-center.php/"))
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        ApiService service = retrofit.create(ApiService.class);

        Call<String> result = service.postCenter(request, time, sign);

        result.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    int statusCode = response.raw().code();
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        callback.onSuccess(requestCode, response.body());
                    } else {
                        callback.onError(requestCode, "接口:" + funcName + "," + response.raw().message() + ":" + statusCode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(requestCode, "接口:" + funcName + "," + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onError(requestCode, "接口:" + funcName + "," + t.getMessage());
            }
        });
    }

    /**
     * autoLogin allows at most one attempt to restore the session before the request is resent.
     */
    public static void requestWithAutoLogin(String funcName, Context context, int requestCode, ResultCallback callback, boolean autoLogin, JSONObject jsonObject, JSONObject cond) {
        String request = ApiRequests.addCondition(jsonObject, cond).toString();
        String time = ApiRequests.currentDateTime();
        String sign = ApiRequests.buildSignedBodyWithTimestamp(ApiRequests.addCondition(jsonObject, cond), time);

        Call<String> result = ScalarApiClient.getInstance().getApi().postSigned(request, time, sign);

        result.enqueue(new Callback<String>() {
            @Override
            @TargetApi(Build.VERSION_CODES.KITKAT)
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    int statusCode = response.raw().code();
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        String json = response.body();

                        JSONObject responseJson = new JSONObject(json);

                        // SID失效：用保存的账号密码重新登录后重发请求
                        if(JsonUtil.optString(responseJson,"code").equals("1") && JsonUtil.optString(responseJson,"msg").equals("SID非法")){
                            if(autoLogin){
                                // Saved credentials are keyed by the current school id, so each
                                // school keeps its own account.
                                String userName =  Objects.requireNonNull(PrefsHelper.get("XZD_USER" + MyApplication.getSchool().getSchool_id(), "")).toString();
                                String userPwd = Objects.requireNonNull(PrefsHelper.get("XZD_PWD" + MyApplication.getSchool().getSchool_id(), "")).toString();
                                if(!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userPwd)){
                                    String loginQuery = buildLoginQuery(context,userName, userPwd);

                                    loginWithQuery(funcName, requestCode, callback, loginQuery, jsonObject, cond);
                                    return;
                                }else{
                                    // Without saved credentials the request is sent once more with
                                    // autoLogin off, so a second session error goes to onError
                                    // with the server's msg.
                                    requestWithAutoLogin(funcName, context, requestCode, callback, false, jsonObject, cond);
                                    return;
                                }
                            }else{
                                callback.onError(requestCode, JsonUtil.optString(responseJson,"msg"));
                                return;
                            }
                        }

                        // Every other HTTP 200 reply reaches onSuccess, including ones with error
                        // codes, so callers must check the code themselves.
                        callback.onSuccess(requestCode, response.body());
                    } else {
                        // Unlike the other helpers, this error text has no interface name prefix.
                        callback.onError(requestCode, response.raw().message() + ":" + statusCode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(requestCode, e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onError(requestCode, t.getMessage());
            }
        });
    }

    /**
     * Used for the resend after an automatic login; a reply with code "1" becomes onError with the
     * interface name, and any other HTTP 200 reply reaches onSuccess.
     */
    private static void postWithErrorCheck(String funcName, int requestCode, ResultCallback callback, JSONObject jsonObject, JSONObject cond) {
        String request = ApiRequests.addCondition(jsonObject, cond).toString();
        String time = ApiRequests.currentDateTime();
        String sign = ApiRequests.buildSignedBodyWithTimestamp(ApiRequests.addCondition(jsonObject, cond), time);

        Call<String> result = ScalarApiClient.getInstance().getApi().postSigned(request, time, sign);

        result.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    int statusCode = response.raw().code();
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        String json = response.body();

                        JSONObject jsonObject = new JSONObject(json);
                        if(JsonUtil.optString(jsonObject,"code").equals("1")){
                            callback.onError(requestCode, "接口:" + funcName + "," + JsonUtil.optString(jsonObject,"msg"));
                            return;
                        }

                        callback.onSuccess(requestCode, response.body());
                    } else {
                        callback.onError(requestCode, "接口:" + funcName + "," + response.raw().message() + ":" + statusCode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(requestCode, e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                callback.onError(requestCode, "接口:" + funcName + "," + t.getMessage());
            }
        });
    }

    /**
     * Sends the request like postWithErrorCheck but never looks inside the body, so the server's
     * code is left for the caller to check.
     */
    public static void postRaw(String funcName, int requestCode, ResultCallback callback, JSONObject jsonObject, JSONObject cond) {
        String request = ApiRequests.addCondition(jsonObject, cond).toString();
        String time = ApiRequests.currentDateTime();
        String sign = ApiRequests.buildSignedBodyWithTimestamp(ApiRequests.addCondition(jsonObject, cond), time);

        Call<String> result = ScalarApiClient.getInstance().getApi().postSigned(request, time, sign);

        result.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    int statusCode = response.raw().code();
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        callback.onSuccess(requestCode, response.body());
                    } else {
                        callback.onError(requestCode, "接口:" + funcName + "," + response.raw().message() + ":" + statusCode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(requestCode, "接口:" + funcName + "," + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                callback.onError(requestCode, "接口:" + funcName + "," + t.getMessage());
            }
        });
    }

    /**
     * Returns the login as one "request=…&time=…&sign=…" string for loginWithQuery to split, or an
     * empty string if any step throws. The password is sent only as the value produced by
     * TokenHasher, along with the device fields and the MAC address.
     */
    private static String buildLoginQuery(Context context, String userName, String userPwd) {
        JSONObject jsonObject = new JSONObject();
        String loginPath = "";

        try {
            jsonObject.put("request_type", "mobile_login_v2");

            JSONObject cond = new JSONObject();
            cond.put("USERNAME", userName);
            cond.put("PASSWORD", TokenHasher.hashToken(userPwd));
            cond.put("imei", imei);
            cond.put("imsi", imsi);
            cond.put("iccid", iccid);
            cond.put("mac", getMacAddress(context));

            jsonObject.put("cond", cond);

            String request = "request=" + jsonObject.toString();

            // Local time as yyyy-MM-dd HH:mm:ss; the "&time=" prefix is part of the text that gets
            // signed.
            String time = "&time=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            // The HMAC covers the URL-encoded "request=…&time=…" text with each "+" from the
            // encoder turned into "%20". The result is then Base64-encoded and URL-encoded to form
            // the sign part.
            byte[] bytes = HmacUtils.computeHmac(URLEncoder.encode(request + time).replace("+", "%20"), "YOUR_REQUEST_SIGN_KEY");
            String sign = "&sign=" + URLEncoder.encode(new Base64Encoder().encode(bytes));

            loginPath += request + time + sign;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return loginPath;
    }
}
