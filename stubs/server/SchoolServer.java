// Stand-in for the school's HTTP server (centre, school API, message, face and update endpoints),
// which cannot be had here. It checks each request's sign and session and answers its command from
// the in-memory Store. Run by hand: java server.SchoolServer [port].
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class SchoolServer {
    /** One command: reads the call and the store, returns the reply. */
    interface Command {
        JsonElement run(Call call);
    }

    private static final String SIGN_KEY = "YOUR_REQUEST_SIGN_KEY";         // ApiRequests.buildSignedBody*
    private static final String FACE_SALT = "YOUR_API_SALT";                // ApiRequests.buildFace*
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern PART_NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Gson GSON = new Gson();

    final Store store = Store.load();
    private final HttpServer http;
    private final Map<String, Command> commands = new HashMap<>();
    private final Set<String> open = new HashSet<>();
    /** A web page that the app's web views load: HTML built from the query/form fields and the store. */
    interface Page {
        String html(Map<String, String> fields);
    }
    private final Map<String, Page> pages = new HashMap<>();
    /** Each school's own address (the api URL the centre gives out): a port of its own, by port. */
    private final Map<Integer, String> schoolPorts = new HashMap<>();
    private final List<HttpServer> schoolServers = new ArrayList<>();

    private SchoolServer(HttpServer http) throws IOException {
        this.http = http;
        ShellCommands.register(this);
        SchoolCommands.register(this);
        InteractiveCommands.register(this);
        // After InteractiveCommands: get_user_class, dy_grade and dy_student answer with each class's own grade_id here.
        EducationCommands.register(this);
        StudentCommands.register(this);
        FacescanCommands.register(this);
        http.createContext("/", this::serve);
        http.start();
        for (JsonObject school : store.rows("schools")) {
            HttpServer own = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            own.createContext("/", this::serve);
            own.start();
            schoolServers.add(own);
            schoolPorts.put(own.getAddress().getPort(), Store.str(school, "school_id"));
        }
    }

    /** Starts on 127.0.0.1 at that port (0 = any free port). */
    public static SchoolServer start(int port) {
        try {
            return new SchoolServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        schoolServers.forEach(s -> s.stop(0));
    }

    /** The address of that school's own server, where its app requests (login included) go. */
    String schoolUrl(String schoolId) {
        for (Map.Entry<Integer, String> e : schoolPorts.entrySet()) {
            if (e.getValue().equals(schoolId)) return "http://127.0.0.1:" + e.getKey();
        }
        return baseUrl();
    }

    public static void main(String[] args) {
        System.out.println("School server stand-in at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 0).baseUrl());
    }

    /** Adds a command anyone may send, before login too. A key "cmd:tableName" serves one table of getData etc. */
    void open(String name, Command command) {
        commands.put(name, command);
        open.add(name);
    }

    /** Adds a command that needs the sid and key of a login. */
    void member(String name, Command command) {
        commands.put(name, command);
    }

    /** Serves a page at this path (GET query and POSTed form fields alike). */
    void page(String path, Page page) {
        pages.put(path, page);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        String school = schoolPorts.getOrDefault(ex.getLocalAddress().getPort(), "");
        JsonElement reply;
        try {
            if (pages.containsKey(path)) {
                String query = ex.getRequestURI().getRawQuery();
                Map<String, String> f = fields(null, (query == null ? "" : query).getBytes(StandardCharsets.UTF_8), null);
                f.putAll(fields(ex.getRequestHeaders().getFirst("Content-Type"), body, new HashMap<>()));
                String html;
                synchronized (store) {
                    html = pages.get(path).html(f);
                }
                byte[] out = html.getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                ex.sendResponseHeaders(200, out.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(out);
                }
                return;
            } else if (path.startsWith("/apk/") && path.endsWith(".json")) {
                JsonArray info = new JsonArray();
                info.add(store.object("app_version"));
                reply = info;
            } else if (path.startsWith("/apk/") && path.endsWith(".apk")) {
                // Each download name of the app gets the update package that app_version names.
                reply = Reply.file(store.file(Store.str(store.object("app_version"), "package")));
            } else if (path.startsWith("/files/")) {
                // A picture the seeds name as "{base}/files/<name>" (splash ads, school logos, meeting photos), or an uploaded meeting or class-rating photo.
                reply = Reply.file(store.file(path.substring("/files/".length())));
            } else if (path.startsWith("/repair/") || path.startsWith("/print/") || path.startsWith("/place/")) {
                // A repair's, print request's or venue evaluation's upload, at the address its row keeps (SchoolCommands.uploads).
                reply = Reply.file(store.file(path.substring(1)));
            } else if (path.startsWith("/logo/") && path.endsWith(".png")) {
                // A school's logo as the login screen and the school pickers ask for it (/logo/<school_id>.png).
                JsonObject logoSchool = store.find("schools", "school_id", path.substring("/logo/".length(), path.length() - ".png".length()));
                reply = Reply.file(logoSchool == null ? null : store.file(Store.str(logoSchool, "logo")));
            } else if (path.equals("/api/userpic")) {
                // The photo server's GET, signed as the face server's posts; FacescanCommands answers "userpic".
                String query = ex.getRequestURI().getRawQuery();
                JsonObject req = GSON.toJsonTree(fields(null, (query == null ? "" : query).getBytes(StandardCharsets.UTF_8), null)).getAsJsonObject();
                req.addProperty("cmd", "userpic");
                reply = face(req);
            } else if (path.startsWith("/api/face")) {
                reply = face(GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class));
            } else if (path.startsWith("/api_abc/")) {
                Map<String, byte[]> files = new HashMap<>();
                reply = form(fields(ex.getRequestHeaders().getFirst("Content-Type"), body, files), files, school);
            } else {
                // No such file or endpoint here: the plain HTTP answer.
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.fail("服务器错误:" + e);
        }
        if (reply.isJsonObject() && reply.getAsJsonObject().has(Reply.FILE)) {
            sendFile(ex, reply.getAsJsonObject().get(Reply.FILE));
            return;
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** A file reply's bytes, or 404 with no body when there is no file. */
    private static void sendFile(HttpExchange ex, JsonElement file) throws IOException {
        if (file.isJsonNull()) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] out = Base64.getDecoder().decode(file.getAsString());
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Form fields of an url-encoded or a multipart body (files go to the map). */
    private static Map<String, String> fields(String type, byte[] body, Map<String, byte[]> files) {
        Map<String, String> fields = new HashMap<>();
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
            return fields;
        }
        String boundary = "--" + type.substring(b + 9).replace("\"", "");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(head < 0 ? "" : part.substring(0, head));
            if (!name.find()) continue;
            byte[] value = part.substring(head + 4, Math.max(head + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
            Matcher file = FILE_NAME.matcher(part.substring(0, head));
            if (file.find()) files.put(file.group(1), value);
            else fields.put(name.group(1), new String(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    /** The form posts: fields request, time, sign (HMAC-SHA1 of the URL-encoded "request=…&time=…"). */
    private JsonElement form(Map<String, String> f, Map<String, byte[]> files, String school) {
        String request = f.getOrDefault("request", ""), time = f.get("time"), sign = f.get("sign");
        if (!signed(request, time, sign, SIGN_KEY)) return Reply.fail("签名错误");
        JsonObject req;
        try {
            req = GSON.fromJson(request, JsonObject.class);
        } catch (RuntimeException e) {
            req = null;
        }
        return req == null ? Reply.fail("请求格式错误") : dispatch(req, files, false, school);
    }

    /**
     * Retrofit form-encodes the already URL-encoded sign once more, so it arrives URL-encoded; a body
     * built by hand (buildSignedBodyWithTime) arrives decoded. buildSignedBody reads its own clock just
     * before or just after the caller reads the time it sends (both orders are in the app), and a busy
     * phone may pass a second or two between them, so a sign of up to two seconds either way is also the app's.
     */
    static boolean signed(String request, String time, String sign, String key) {
        if (time == null || sign == null) return false;
        List<String> times = new ArrayList<>(List.of(time));
        try {
            for (int s : new int[] {-1, 1, -2, 2}) times.add(LocalDateTime.parse(time, TIME).plusSeconds(s).format(TIME));
        } catch (DateTimeParseException ignored) {
            // only the time as sent
        }
        for (String t : times) {
            String text = URLEncoder.encode("request=" + request + "&time=" + t, StandardCharsets.UTF_8).replace("+", "%20");
            String b64 = Base64.getEncoder().encodeToString(hmacSha1(key, text));
            if (sign.equals(b64) || sign.equals(URLEncoder.encode(b64, StandardCharsets.UTF_8))) return true;
        }
        return false;
    }

    /** The face server's JSON posts, signed md5(timestamp + md5(school_id + account_id + salt)). */
    private JsonElement face(JsonObject req) {
        if (req == null) return Reply.fail("请求格式错误");
        String s = md5(Store.str(req, "timestamp") + md5(Store.str(req, "school_id") + Store.str(req, "account_id") + FACE_SALT));
        return s.equals(Store.str(req, "sign")) ? dispatch(req, new HashMap<>(), true, "") : Reply.fail("签名错误");
    }

    private JsonElement dispatch(JsonObject req, Map<String, byte[]> files, boolean signedByAccount, String school) {
        String name = req.has("cmd") ? Store.str(req, "cmd") : Store.str(req, "request_type");
        String key = name + ":" + Store.str(req, "tableName");
        if (!commands.containsKey(key)) key = name;
        Command command = commands.get(key);
        if (command == null) return Reply.fail("未知接口:" + name);
        Call call = new Call(this, req, files);
        call.school = school;
        synchronized (store) {
            if (!open.contains(key) && !signedByAccount) {
                call.user = store.sessionUser(Store.str(req, "sid"), Store.str(req, "key"));
                if (call.user == null) return Reply.fail("SID非法");
            }
            return command.run(call);
        }
    }

    private static byte[] hmacSha1(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
