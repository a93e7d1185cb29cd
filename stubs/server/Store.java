// Stand-in for the school's server, which cannot be had here: its in-memory database, seeded from
// /server/seed.json. Each table is a list of flat JSON rows; commands read and change them.
package server;

import app.util.TokenHasher;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Store {
    private static final Pattern DAYS_AGO = Pattern.compile("today-(\\d+)(.*)");
    private final JsonObject data;

    private Store(JsonObject data) {
        this.data = data;
        for (Map.Entry<String, JsonElement> table : data.entrySet()) {
            if (table.getValue().isJsonArray()) rows(table.getKey()).forEach(Store::dateRelative);
        }
        // The server keeps the login hash the app sends (TokenHasher); the seed names plain passwords.
        for (JsonObject t : rows("teachers")) {
            if (t.has("password")) t.addProperty("pwd", TokenHasher.hashToken(str(t, "password")));
            t.remove("password");
        }
    }

    /** Each part of the app seeds its own tables in its own file beside seed.json. */
    private static final String[] SEEDS = {"seed", "shell", "education", "school", "student", "interactive"};

    static Store load() {
        JsonObject all = new JsonObject();
        for (String name : SEEDS) {
            java.io.InputStream stream = Store.class.getResourceAsStream("/server/" + name + ".json");
            if (stream == null) continue;
            try (Reader in = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                for (Map.Entry<String, JsonElement> e : new Gson().fromJson(in, JsonObject.class).entrySet()) {
                    if (e.getValue().isJsonArray() && all.has(e.getKey())) all.getAsJsonArray(e.getKey()).addAll(e.getValue().getAsJsonArray());
                    else all.add(e.getKey(), e.getValue());
                }
            } catch (Exception e) {
                throw new IllegalStateException("seed /server/" + name + ".json", e);
            }
        }
        return new Store(all);
    }

    private static void dateRelative(JsonObject row) {
        for (String field : new ArrayList<>(row.keySet())) {
            JsonElement v = row.get(field);
            Matcher m = v.isJsonPrimitive() ? DAYS_AGO.matcher(v.getAsString()) : null;
            if (m != null && m.matches()) {
                row.addProperty(field, LocalDate.now().minusDays(Long.parseLong(m.group(1))) + m.group(2));
            }
        }
    }

    /** The rows of a table, created empty when the seed has none. */
    List<JsonObject> rows(String table) {
        if (!data.has(table)) data.add(table, new JsonArray());
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(table)) rows.add(e.getAsJsonObject());
        return rows;
    }

    List<JsonObject> where(String table, String field, String value) {
        return where(table, r -> str(r, field).equals(value));
    }

    List<JsonObject> where(String table, Predicate<JsonObject> test) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject r : rows(table)) if (test.test(r)) found.add(r);
        return found;
    }

    /** The first row whose field equals value, or null. */
    JsonObject find(String table, String field, String value) {
        List<JsonObject> found = where(table, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** A single settings object of the seed, such as app_version. */
    JsonObject object(String name) {
        return data.getAsJsonObject(name);
    }

    /** Files uploaded while the server runs, by the name that /files/ (or a repair's, print's or venue's path) serves them at. */
    private final Map<String, byte[]> uploads = new java.util.concurrent.ConcurrentHashMap<>();

    /** Keeps an uploaded file, served from then on at /files/<name> (or at /<name> for a repair's, print's or venue's upload). */
    void keep(String name, byte[] bytes) {
        uploads.put(name, bytes);
    }

    /** The bytes of an uploaded file or of one held with the seeds (stubs/server/files/<name>), or null. */
    byte[] file(String name) {
        if (uploads.containsKey(name)) return uploads.get(name);
        try (java.io.InputStream in = Store.class.getResourceAsStream("/server/files/" + name)) {
            return in == null ? null : in.readAllBytes();
        } catch (java.io.IOException e) {
            return null;
        }
    }

    JsonObject add(String table, JsonObject row) {
        rows(table);
        data.getAsJsonArray(table).add(row);
        return row;
    }

    int remove(String table, Predicate<JsonObject> test) {
        List<JsonObject> gone = where(table, test);
        for (JsonObject r : gone) data.getAsJsonArray(table).remove(r);
        return gone.size();
    }

    /** One more than the largest number in that column. */
    String nextId(String table, String field) {
        long max = 0;
        for (JsonObject r : rows(table)) max = Math.max(max, number(str(r, field)));
        return String.valueOf(max + 1);
    }

    /** Opens a login session for a teacher: a new sid and key pair. */
    JsonObject openSession(JsonObject teacher) {
        JsonObject s = new JsonObject();
        s.addProperty("sid", UUID.randomUUID().toString().replace("-", ""));
        s.addProperty("key", UUID.randomUUID().toString().replace("-", ""));
        s.addProperty("user_id", str(teacher, "user_id"));
        return add("sessions", s);
    }

    /** The teacher whose session has this sid and key, or null. */
    JsonObject sessionUser(String sid, String key) {
        JsonObject s = find("sessions", "sid", sid);
        return s == null || sid.isEmpty() || !str(s, "key").equals(key) ? null : find("teachers", "user_id", str(s, "user_id"));
    }

    static String str(JsonObject row, String field) {
        JsonElement v = row == null ? null : row.get(field);
        return v == null || v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    static long number(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
