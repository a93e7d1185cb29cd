/*
 * Lazily creates one ApiService that reads reply bodies as plain strings through the scalars
 * converter, with 30-second connect, read and write timeouts and no retry on connection failure.
 * The base URL is the configured API URL from MyApplication plus a slash, and NetworkRequests and
 * the evaluation fragment send their String calls through this client.
 */
package app.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import xzd.xiaozhida.com.Application.MyApplication;

public class ScalarApiClient {

    private final ApiService api;

    public static ScalarApiClient instance;

    private ScalarApiClient() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(MyApplication.getUrl().getApiUrl() + "/")
                .client(okHttpClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        api = retrofit.create(ApiService.class);
    }

    /**
     * Builds the client on the first call and returns the same one afterwards; the base URL is
     * read only that once.
     */
    public static ScalarApiClient getInstance() {
        if (instance == null) {
            synchronized (ScalarApiClient.class) {
                if (instance == null) {
                    instance = new ScalarApiClient();
                }
            }
        }
        return instance;
    }

    public ApiService getApi() {
        return api;
    }
}
