/*
 * Declares the server endpoints as Retrofit calls. Most send form fields named request, time and
 * sign, which hold the request JSON, the timestamp and its signature. Methods that return String
 * rely on the scalars converter used by ScalarApiClient, and the FileType_Result and
 * FilePriority_Result ones rely on the Gson converter.
 */
package app.http;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

import xzd.xiaozhida.com.bean.FileType_Result;
import xzd.xiaozhida.com.bean.FilePriority_Result;

public interface ApiService {

    /**
     * Because each path begins with "/", Retrofit resolves it against the host root, so any path
     * segment in the client's base URL is dropped.
     */
    @POST("/api_abc/api-s1.php")
    @FormUrlEncoded
    Call<String> postRequest(@Field("request") String request);

    /**
     * Signed variant on the same endpoint as postRequest; the server receives the timestamp and
     * signature next to the request.
     */
    @POST("/api_abc/api-s1.php")
    @FormUrlEncoded
    Call<String> postSigned(@Field("request") String request, @Field("time") String time, @Field("sign") String sign);

    /**
     * Same endpoint and fields as postSigned, but the reply is parsed into FileType_Result.
     */
    @POST("/api_abc/api-s1.php")
    @FormUrlEncoded
    Call<FileType_Result> getFileType (@Field("request") String request, @Field("time") String time, @Field("sign") String sign);

    /**
     * Sends the three signing fields as multipart parts instead of form fields.
     */
    @Multipart
    @POST("/api_abc/api-s1.php")
    Call<ResponseBody> uploadFile(@Part("request") RequestBody request, @Part("time") RequestBody time, @Part("sign") RequestBody sign);

    /**
     * Posts the string as the raw body, with the content type set to JSON by hand.
     */
    @POST("/api/face/")
    @Headers("Content-Type:application/json")
    Call<String> postFaceJson(@Body String requestJson);

    @POST("/api_abc/api-msg.php")
    @FormUrlEncoded
    Call<String> postMessage(@Field("request") String request, @Field("time") String time, @Field("sign") String sign);

    @POST("/api_abc/api-center.php")
    @FormUrlEncoded
    Call<String> postCenter(@Field("request") String request, @Field("time") String time, @Field("sign") String sign);

    @POST("/api_abc/api-s1.php")
    @FormUrlEncoded
    Call<FilePriority_Result> getLeaveType (@Field("request") String request, @Field("time") String time, @Field("sign") String sign);

    @GET("/apk/xzdjsjsb.json")
    Call<ResponseBody> getAppInfo();

    /**
     * Each map entry becomes one extra part named by its key, next to the three signing parts.
     */
    @Multipart
    @POST("/api_abc/api-s1.php")
    Call<String> uploadFiles(@Part("request") RequestBody request, @Part("time") RequestBody time, @Part("sign") RequestBody sign, @PartMap Map<String, RequestBody> filesMap);
}
