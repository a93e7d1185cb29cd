/*
 * Checks how ApiRequests builds a table request and signs it, comparing the sign with an HMAC-SHA1
 * computed here from JDK classes. It also reads a table-shaped JSON reply by column name. A last
 * block checks JsonUtil's fallback values for absent keys.
 */
package app.util;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.util.Base64;
import java.util.HashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;

/** How every request is built and signed, and how table replies and missing fields are read. */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestsTest {

    @Test
    public void theSignIsTheHmacOfTheEncodedRequestAndTime() throws Exception {
        // With prefix m and table grade, tableName becomes m_grade, while tableTag gets fzsz_ in
        // front of the table.
        JSONObject request = ApiRequests.buildTableRequest("getData", "grade", "m", ApiRequests.buildJsonPairs("a", "1"));
        assertEquals("m_grade", request.getString("tableName"));
        assertEquals("fzsz_grade", request.getString("tableTag"));
        assertEquals("1", request.getJSONObject("data").getString("a"));

        // A fixed time makes the expected sign reproducible.
        String time = "2024-09-01 08:00:00";
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("YOUR_REQUEST_SIGN_KEY".getBytes("UTF-8"), "HmacSHA1"));
        // URLEncoder writes a space as +, so it is turned into %20 before hashing; the space
        // inside the time would otherwise sign differently.
        String signed = URLEncoder.encode("request=" + request + "&time=" + time, "UTF-8").replace("+", "%20");
        // The HMAC bytes are Base64-encoded and then URL-encoded again, since Base64 output may
        // hold +, / and =.
        String expected = URLEncoder.encode(Base64.getEncoder().encodeToString(mac.doFinal(signed.getBytes("UTF-8"))), "UTF-8");
        assertEquals(expected, ApiRequests.buildSignedBodyAt(time, request));
    }

    @Test
    public void tableRepliesAreReadByColumnNameAndMissingFieldsFallBack() throws Exception {
        String reply = "{\"code\":\"0\",\"results\":{\"record_count\":2,\"Cols\":[[0,\"class_id\",\"v\",\"class_id\"],[1,\"class_name\",\"v\",\"class_name\"]],"
                + "\"Data\":[[\"7\",\"七年级1班\"],[\"8\",\"七年级2班\"]]}}";
        // Cols lists class_id at 0 and class_name at 1, so Data row 1, column 1 reads 七年级2班.
        HashMap<String, Integer> columns = ApiRequests.parseColumnIndexMap(reply);
        String[][] table = ApiRequests.parseTable(columns.size(), reply);
        assertEquals("七年级2班", ApiRequests.getCell(columns, table, 1, "class_name"));
        // An unknown column gives an empty string, not an exception.
        assertEquals("", ApiRequests.getCell(columns, table, 0, "no_such_column"));
        // A reply with record_count 0 and no Data gives zero rows.
        assertEquals(0, ApiRequests.parseTable(2, "{\"results\":{\"record_count\":0}}").length);

        JSONObject empty = new JSONObject();
        assertEquals("", JsonUtil.optString(empty, "name"));
        // A missing int reads as -1, not 0.
        assertEquals(-1, JsonUtil.optInt(empty, "count"));
        // Missing arrays and objects come back empty, not null.
        assertEquals(0, JsonUtil.optJSONArray(empty, "list").length());
        assertEquals(0, JsonUtil.optJSONObject(empty, "obj").length());
    }
}
