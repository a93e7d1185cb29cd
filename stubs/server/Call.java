// Stand-in for the school's server, which cannot be had here: one checked request as a command sees it.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class Call {
    final SchoolServer server;
    final Store store;
    /** The request JSON: cmd (or request_type), sid, key, tableName, cond, data, page. */
    final JsonObject req;
    /** Uploaded files of a multipart request, by file name. */
    final Map<String, byte[]> files;
    /** The signed-in teacher; null for commands open to anyone. */
    JsonObject user;
    /** The school whose own address the request came to ("" at the centre's address). */
    String school = "";

    Call(SchoolServer server, JsonObject req, Map<String, byte[]> files) {
        this.server = server;
        this.store = server.store;
        this.req = req;
        this.files = files;
    }

    JsonObject part(String name) {
        JsonElement e = req.get(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    String cond(String field) {
        return Store.str(part("cond"), field);
    }

    String data(String field) {
        return Store.str(part("data"), field);
    }
}
