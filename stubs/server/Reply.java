// Stand-in for the school's server, which cannot be had here: the reply shapes the app parses.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.List;

final class Reply {
    private Reply() {
    }

    /** {"code":"0","msg":…}: the app reads code "0" (or int 0) as success. */
    static JsonObject ok() {
        JsonObject r = new JsonObject();
        r.addProperty("code", "0");
        r.addProperty("msg", "成功");
        return r;
    }

    /** {"code":"1","msg":…}: the app shows msg to the user. */
    static JsonObject fail(String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("code", "1");
        r.addProperty("msg", msg);
        return r;
    }

    /** The field of a file reply: the server answers its bytes, or 404 when it is null. */
    static final String FILE = "file";

    /** A file the app downloads as plain bytes (attachment_download, /api/userpic); null when none is stored. */
    static JsonObject file(byte[] bytes) {
        JsonObject r = new JsonObject();
        r.addProperty(FILE, bytes == null ? null : Base64.getEncoder().encodeToString(bytes));
        return r;
    }

    /** ok() plus one field, e.g. results as a list of row objects. */
    static JsonObject ok(String field, JsonElement value) {
        JsonObject r = ok();
        r.add(field, value);
        return r;
    }

    static JsonArray list(List<JsonObject> rows, String... cols) {
        JsonArray a = new JsonArray();
        for (JsonObject row : rows) {
            JsonObject o = new JsonObject();
            for (String c : cols) o.addProperty(c, Store.str(row, c));
            a.add(o);
        }
        return a;
    }

    /**
     * The table shape: results{record_count, Cols, Data}. Each Cols entry is a column description
     * whose fourth item is the name; each Data row holds the cells in Cols order.
     */
    static JsonObject table(List<JsonObject> rows, String... cols) {
        JsonArray colDescs = new JsonArray();
        for (int i = 0; i < cols.length; i++) {
            JsonArray d = new JsonArray();
            d.add(i);
            d.add(cols[i]);
            d.add("varchar");
            d.add(cols[i]);
            colDescs.add(d);
        }
        JsonArray data = new JsonArray();
        for (JsonObject row : rows) {
            JsonArray cells = new JsonArray();
            for (String c : cols) cells.add(Store.str(row, c));
            data.add(cells);
        }
        JsonObject results = new JsonObject();
        results.addProperty("record_count", rows.size());
        results.add("Cols", colDescs);
        results.add("Data", data);
        return ok("results", results);
    }
}
