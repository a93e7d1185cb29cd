/*
 * Builds the JSON request objects a server API expects, signs them, and reads its tabular replies.
 * Request builders set "cmd", a "tableName" and "tableTag", and a "sid"/"key" pair, plus optional
 * "cond", "data" and "page" sections. The buildSigned* methods then turn a finished object into an
 * HMAC signature or a full form body, while the photo and face builders use a separate MD5
 * signature. On the reply side, parseColumnIndexMap and parseTable read the same "results" object,
 * and getCell joins their outputs to fetch a value by column name. The class keeps no fields of
 * its own; session values come from MyApplication's getters.
 */
package app.util;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.bean.Student;

public class ApiRequests {
    /**
     * Returns "" if serialising fails, so the signers below then sign an empty request rather than
     * stopping.
     */
    private static String toJsonString(JSONObject jsonObject){
        String request = "";
        try {
            request = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return request;
    }

    /**
     * Returns only the URL-encoded signature, stamped with the current time. The time is not
     * returned, so a caller cannot send the matching time with it; buildSignedBodyAt or
     * buildSignedBodyWithTime keep the time and the signature together. Any failure gives "".
     */
    public static String buildSignedBody(JSONObject jsonObject){
        String sign = "";
        String request = "";
        String time = "";

        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            request = toJsonString(jsonObject);
            time = df.format(new Date());


            // HMAC over the URL-encoded "request=...&time=..." string
            String signParam = "request=" + request + "&" + "time=" + time;
            // The whole "request=...&time=..." string is encoded, including its own '&' and '='.
            // URLEncoder writes a space as '+', so the space inside the "yyyy-MM-dd HH:mm:ss" time
            // is rewritten as %20 before hashing.
            signParam = URLEncoder.encode(signParam, "UTF-8").
                    replace("+", "%20");

            byte[] hmacResult = HmacUtils.computeHmac(signParam, "YOUR_REQUEST_SIGN_KEY");
            sign = new Base64Encoder().encode(hmacResult);
            // Base64 output can contain '+', '/' and '=', so it is encoded again to survive as a
            // form or query value.
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            sign = "";
        }


        return sign;
    }

    /**
     * Signs with a time string chosen by the caller, for example one from currentDateTime(), so
     * the same string can be sent next to the signature. The steps and the "" result on failure
     * match buildSignedBody.
     */
    public static String buildSignedBodyAt(String time, JSONObject jsonObject){
        String sign = "";
        String request = "";

        try {
            request = toJsonString(jsonObject);


            String signParam = "request=" + request + "&" + "time=" + time;
            signParam = URLEncoder.encode(signParam, "UTF-8").
                    replace("+", "%20");

            byte[] hmacResult = HmacUtils.computeHmac(signParam, "YOUR_REQUEST_SIGN_KEY");
            sign = new Base64Encoder().encode(hmacResult);
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            sign = "";
        }


        return sign;
    }

    /**
     * Same result as buildSignedBodyAt; only the order of the parameters differs.
     */
    public static String buildSignedBodyWithTimestamp(JSONObject jsonObject, String timestamp){
        String sign = "";
        String request = "";
        String time = timestamp;

        try {
            request = toJsonString(jsonObject);


            String signParam = "request=" + request + "&" + "time=" + time;
            signParam = URLEncoder.encode(signParam, "UTF-8").
                    replace("+", "%20");

            byte[] hmacResult = HmacUtils.computeHmac(signParam, "YOUR_REQUEST_SIGN_KEY");
            sign = new Base64Encoder().encode(hmacResult);
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            sign = "";
        }


        return sign;
    }

    /**
     * Produces the complete form body "request=<json>&time=<time>&sign=<sign>". Each part is
     * URL-encoded on its own here, unlike the string that was signed, where the whole string was
     * encoded at once. Any failure yields an empty body, not a partial one.
     */
    public static String buildSignedBodyWithTime(JSONObject jsonObject){
        String sign = "";
        String request = "";
        String time = "";

        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            request = toJsonString(jsonObject);
            time = df.format(new Date());


            String signParam = "request=" + request + "&" + "time=" + time;
            signParam = URLEncoder.encode(signParam, "UTF-8").
                    replace("+", "%20");

            byte[] hmacResult = HmacUtils.computeHmac(signParam, "YOUR_REQUEST_SIGN_KEY");
            sign = new Base64Encoder().encode(hmacResult);
            sign = URLEncoder.encode(sign, "UTF-8");

            // The sign is computed from the raw JSON and time first, because the encoding on these
            // lines would change the signed text.
            request = URLEncoder.encode(request, "UTF-8");
            time = URLEncoder.encode(time, "UTF-8");

            // full form body: request, time and sign
            request = "request=" + request + "&time=" + time + "&sign=" + sign;

        } catch (Exception e) {
            e.printStackTrace();
            request = "";
        }


        return request;
    }

    /**
     * Signs a query string that already exists: "&" + secret is appended, the result is encoded
     * and hashed with a different key, and the return value starts with "&sign=" so it can be
     * added to the end directly. If encoding fails, the HMAC is taken over an empty string.
     */
    public static String buildSignParam(String unsignedParam, String secret){
        String sign = "";

        try {
            unsignedParam += ("&" + secret);

            unsignedParam = URLEncoder.encode(unsignedParam, "UTF-8").
                    replace("+", "%20");
        } catch (Exception e) {
            e.printStackTrace();
            unsignedParam = "";
        }

        byte[] hmacResult = HmacUtils.computeHmac(unsignedParam, "YOUR_PARAM_SIGN_KEY");

        try {
            sign = URLEncoder.encode(new Base64Encoder().encode(hmacResult), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }


        return "&sign=" + sign;
    }

    /**
     * The arguments alternate key, value, so callers must pass an even number of them:
     * ("a","1","b","2") gives {"a":"1","b":"2"}. The loop's own i++ plus the ++i here advance two
     * positions per pair. With a repeated key, the later value replaces the earlier one.
     */
    public static JSONObject buildJsonPairs(String ...args){
        JSONObject jsonObject = new JSONObject();

        // arguments alternate key, value
        for(int i=0; i<args.length; i++){
            String key = args[i];
            String value = args[++i];

            try {
                jsonObject.put(key, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return jsonObject;
    }

    /**
     * Like buildCmdRequest, but "sid" and "key" are given by the caller instead of read from
     * MyApplication.
     */
    public static JSONObject buildSessionRequest(String cmd, String sid, String key){
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("cmd", cmd);

            addSession(jsonObject, sid, key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    public static JSONObject buildCmdRequest(String cmd){
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("cmd", cmd);

            addAppSession(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    public static JSONObject buildSingleParam(String paramName, String param){
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put(paramName, param);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * With a schoolType the table name is prefixed, for example "abc" and "student" give
     * "abc_student". The tableTag always uses the bare name, "fzsz_student". An empty schoolType
     * still adds the prefix, giving "_student".
     */
    public static JSONObject buildBasicTableRequest(String cmd, String tableName, String schoolType){
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("cmd", cmd);

            if(schoolType==null){
                jsonObject.put("tableName", tableName);
            }else{
                jsonObject.put("tableName", schoolType + "_" + tableName);
            }

            jsonObject.put("tableTag", "fzsz_" + tableName);
            addAppSession(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Same naming rules as buildBasicTableRequest, and the filter goes under "data" rather than
     * "cond".
     */
    public static JSONObject buildTableRequest(String cmd, String tableName, String schoolType, JSONObject cond){
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("cmd", cmd);

            if(schoolType==null){
                jsonObject.put("tableName", tableName);
            }else{
                jsonObject.put("tableName", schoolType + "_" + tableName);
            }

            jsonObject.put("tableTag", "fzsz_" + tableName);
            addData(jsonObject, cond);
            addAppSession(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Always uses the "dy_" table prefix, with no schoolType.
     */
    public static JSONObject buildDyRequest(String cmd, String tableName){
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("cmd", cmd);
            jsonObject.put("tableName", "dy_" + tableName);
            jsonObject.put("tableTag", "fzsz_" + tableName);
            addAppSession(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Unlike buildTableRequest, a null schoolType here selects the "dy_" table. Empty "data" and
     * "page" objects are always added after the condition.
     */
    public static JSONObject buildTablePageRequest(String cmd, String tableName, String schoolType, JSONObject cond){
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("cmd", cmd);

            if(schoolType==null){
                jsonObject.put("tableName", "dy_" + tableName);
            }else{
                jsonObject.put("tableName", schoolType + "_" + tableName);
            }

            jsonObject.put("tableTag", "fzsz_" + tableName);
            addCondition(jsonObject, cond);
            addAppSession(jsonObject);

            jsonObject.put("data", new JSONObject());
            jsonObject.put("page", new JSONObject());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    public static JSONObject buildTablePageRequestWithPage(String cmd, String tableName,
                                                           String schoolType, JSONObject cond,JSONObject page){
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("cmd", cmd);

            // Three naming cases: null gives "dy_student", "" gives the bare "student", and any
            // other value gives "<schoolType>_student".
            if(schoolType==null){
                jsonObject.put("tableName", "dy_" + tableName);
            }else if(schoolType.equals("")){
                jsonObject.put("tableName", tableName);
            }else{
                jsonObject.put("tableName", schoolType + "_" + tableName);
            }

            jsonObject.put("tableTag", "fzsz_" + tableName);
            addCondition(jsonObject, cond);
            addAppSession(jsonObject);

            jsonObject.put("page", page);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * The tableTag is fixed instead of derived from tableName, and a page section is added but no
     * condition.
     */
    public static JSONObject buildLoginTableRequest(String cmd, String tableName,
                                                    String schoolType, JSONObject page){
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("cmd", cmd);

            if(schoolType==null){
                jsonObject.put("tableName", tableName);
            }else{
                jsonObject.put("tableName", schoolType + "_" + tableName);
            }

            jsonObject.put("tableTag", "fzsz_jiaxiao_login");
            addPage(jsonObject, page);
            addAppSession(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Uses the same naming as buildTablePageRequest but adds no "data" or "page" sections.
     */
    public static JSONObject buildDefaultTableRequest(String cmd, String tableName,
                                                       String schoolType, JSONObject cond){
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("cmd", cmd);

            if(schoolType==null){
                jsonObject.put("tableName", "dy_" + tableName);
            }else{
                jsonObject.put("tableName", schoolType + "_" + tableName);
            }

            jsonObject.put("tableTag", "fzsz_" + tableName);
            addCondition(jsonObject, cond);
            addAppSession(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Each add* helper changes the object passed in and returns that same object, so calls can be
     * chained. A repeated call replaces the earlier section.
     */
    public static JSONObject addCondition(JSONObject jsonObject, JSONObject condition){
        try {
            jsonObject.put("cond", condition);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    public static JSONObject addData(JSONObject jsonObject, JSONObject data){
        try {
            jsonObject.put("data", data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    public static JSONObject addPage(JSONObject jsonObject, JSONObject page){
        try {
            jsonObject.put("page", page);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Numbers the list from 1, so ["a","b"] becomes {"R1":"a","R2":"b"}, stored under "data" and
     * replacing any earlier "data" section.
     */
    public static JSONObject attachRowData(JSONObject jsonObject, List<String> row){
        JSONObject rowData = new JSONObject();

        // values are stored under R1, R2, ...
        for(int i=0; i<row.size(); i++){
            try {
                rowData.put("R" + (i + 1), row.get(i));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            jsonObject.put("data", rowData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }



    /**
     * Every builder except buildSessionRequest gets its "sid" and "key" here, from MyApplication's
     * school name and device id string.
     */
    private static void addAppSession(JSONObject jsonObject) throws JSONException {
        jsonObject.put("sid", MyApplication.getSchoolName());
        jsonObject.put("key", MyApplication.getDeviceIdString());
    }

    private static void addSession(JSONObject jsonObject, String sid, String key) throws JSONException {
        jsonObject.put("sid", sid);
        jsonObject.put("key", key);
    }

    /**
     * Maps each column name to its position in "results"."Cols". The map stays empty when
     * record_count is not positive or parsing fails. If two columns share a name, the later
     * position wins.
     */
    public static HashMap<String, Integer> parseColumnIndexMap(String json){
        HashMap<String, Integer> columnIndex = new HashMap<>();

        try {
            JSONObject jsonObject = new JSONObject(json);
            jsonObject = JsonUtil.optJSONObject(jsonObject, "results");

            if(JsonUtil.optInt(jsonObject, "record_count")>0){
                JSONArray cols = JsonUtil.optJSONArray(jsonObject, "Cols");

                // the column name is the fourth entry of each column description
                for(int i=0; i<cols.length(); i++){
                    // Each entry of Cols is itself an array. Index 3 holds the name used as the
                    // map key, and i is the column position parseTable uses.
                    columnIndex.put(cols.getJSONArray(i).optString(3), i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return columnIndex;
    }


    /**
     * Returns a zero-length array on a zero record count or any parse error, so callers must check
     * its length before indexing.
     */
    public static String[][] parseTable(int columnCount, String json){
        String[][] table = new String[][]{};

        try {
            JSONObject jsonObject = new JSONObject(json);
            jsonObject = JsonUtil.optJSONObject(jsonObject, "results");
            int recordCount = JsonUtil.optInt(jsonObject, "record_count");

            if(recordCount!=0){
                JSONArray data = JsonUtil.optJSONArray(jsonObject, "Data");

                // Takes the smaller of the reported count and the actual Data length, so a count
                // of 10 with 7 rows gives 7 rows. Missing cells become "" through optString.
                int rowCount = Math.min(recordCount, data.length());
                table = new String[rowCount][columnCount];
                for(int i=0; i<rowCount; i++){
                    JSONArray jsonArray = data.getJSONArray(i);

                    for(int j=0; j<columnCount; j++){
                        table[i][j] = jsonArray.optString(j);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return table;
    }

    /**
     * Map.get returns null for an unknown name, and unboxing that null into int throws. The catch
     * turns this into -1.
     */
    public static int getColumnIndex(HashMap<String, Integer> columnIndex, String columnName){
        int index = -1;

        try {
            index = columnIndex.get(columnName);
        } catch (Exception e) {
            // unknown column: keep -1
        }

        return index;
    }

    /**
     * Looks up the column by name, then the cell. An unknown column gives "", and a row outside
     * the table throws inside getCellValue, which the catch also turns into "".
     */
    public static String getCell(HashMap<String, Integer> columnIndex, String[][] table, int row, String columnName){
        String cellValue = "";

        try {
            cellValue = getCellValue(table, row, getColumnIndex(columnIndex, columnName));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cellValue;
    }

    private static String getCellValue(String[][] table, int row, int column){
        String value;
        if(column==-1){
            value = "";
        }else{
            value = table[row][column];
        }

        return value;
    }

    /**
     * The sign is md5(t + md5(schoolId + token + salt)), with t the current Unix time in seconds;
     * the same t is sent as "timestamp". The token is sent as account_id. This must stay the same
     * formula as in teacherPhotoUrl and the face builders.
     */
    public static String studentPhotoUrl(String studentId, MyApplication application){
        long time = (new Date().getTime())/1000;


        return AppConfig.address("http://203.0.113.1:20001/api/userpic?school_id=") + application.getSchoolOrRedirect().getSchool_id()
                + "&account_id=" + MyApplication.getToken()
                + "&student_id=" + studentId + "&timestamp=" + time + "&sign="
                + Md5Util.md5(time + Md5Util.md5(application.getSchoolOrRedirect().getSchool_id()
                + MyApplication.getToken() + "YOUR_API_SALT"));
    }

    /**
     * Same URL and signature as studentPhotoUrl, with teacher_id in place of student_id.
     */
    public static String teacherPhotoUrl(String teacherId, MyApplication application){
        long time = (new Date().getTime())/1000;


        return AppConfig.address("http://203.0.113.1:20001/api/userpic?school_id=") + application.getSchoolOrRedirect().getSchool_id()
                + "&account_id=" + MyApplication.getToken()
                + "&teacher_id=" + teacherId + "&timestamp=" + time + "&sign="
                + Md5Util.md5(time + Md5Util.md5(application.getSchoolOrRedirect().getSchool_id()
                + MyApplication.getToken() + "YOUR_API_SALT"));
    }

    /**
     * The sign formula matches the photo URLs. The school id, token and user id are sent as
     * integers, while the timestamp is sent as a string.
     */
    public static JSONObject buildFaceUpdate(String base64Image, Student student, MyApplication application){
        long time = (new Date().getTime())/1000;

        String sign = Md5Util.md5(time + Md5Util.md5(application.getSchoolOrRedirect().getSchool_id()
                + MyApplication.getToken() + "YOUR_API_SALT"));

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("cmd", "faceUpdate");
            // If parseInt fails, the catch leaves the fields already put: a non-numeric token here
            // yields an object holding only "cmd" and "school_id".
            jsonObject.put("school_id", Integer.parseInt(application.getSchoolOrRedirect().getSchool_id()));
            jsonObject.put("account_id", Integer.parseInt(MyApplication.getToken()));
            jsonObject.put("timestamp", String.valueOf(time));
            jsonObject.put("sign", sign);

            jsonObject.put("user_id", Integer.parseInt(student.getUser_id()));
            jsonObject.put("user_info", student.getStudent_name());
            jsonObject.put("image", base64Image);
        } catch (Exception e) {
            e.printStackTrace();
        }



        return jsonObject;
    }

    /**
     * Same signature and fields as buildFaceUpdate, minus the user fields.
     */
    public static JSONObject buildFaceSearch(String base64Image, MyApplication application){
        long time = (new Date().getTime())/1000;

        String sign = Md5Util.md5(time + Md5Util.md5(application.getSchoolOrRedirect().getSchool_id()
                + MyApplication.getToken() + "YOUR_API_SALT"));

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("cmd", "faceSearch");
            jsonObject.put("school_id", Integer.parseInt(application.getSchoolOrRedirect().getSchool_id()));
            jsonObject.put("account_id", Integer.parseInt(MyApplication.getToken()));
            jsonObject.put("timestamp", String.valueOf(time));
            jsonObject.put("sign", sign);

            jsonObject.put("image", base64Image);
        } catch (Exception e) {
            e.printStackTrace();
        }



        return jsonObject;
    }

    /**
     * Uses the same format as the signers, so its output can be passed to buildSignedBodyAt and
     * sent with the signature.
     */
    public static String currentDateTime(){
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        return df.format(new Date());
    }
}
