/*
 * Lazily creates one ApiService backed by Retrofit with the Gson converter, 10-second connect,
 * read and write timeouts and no retry on connection failure. The base URL is the configured API
 * URL from MyApplication plus a trailing slash.
 */
package app.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import xzd.xiaozhida.com.Application.MyApplication;

public class ApiClient {

    private final ApiService api;

    public static ApiClient instance;

    private ApiClient() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(10L, TimeUnit.SECONDS)
                .writeTimeout(10L, TimeUnit.SECONDS)
                .build();

        MyApplication.getInstance();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(MyApplication.getUrl().getApiUrl() + "/")
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        api = retrofit.create(ApiService.class);
    }

    /**
     * Builds the client on the first call and returns the same one afterwards, so the base URL is
     * read only once.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    public ApiService getApi() {
        return api;
    }
}
