/*
 * Maps a result type to a parser prototype; the map is filled once in the static block and only
 * read afterwards. create returns a copy of the matching prototype, or a new ReflectiveParser for
 * any other type, and configures it from the request. Per-request state therefore never lives in
 * the shared instances.
 */
package app.parse;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import params.DownloadRequest;

/**
 * 解析器注册
 */
public final class ParserRegistry {

    private final static HashMap<Type, ResponseParser> parsers = new HashMap<>();

    static {
        parsers.put(JSONObject.class, new JsonObjectParser());
        parsers.put(JSONArray.class, new JsonArrayParser());
        parsers.put(String.class, new StringParser());
        parsers.put(File.class, new FileParser());
        parsers.put(byte[].class, new BytesParser());
        BooleanParser booleanParser = new BooleanParser();
        // Primitive and boxed Boolean share one prototype, as Integer does below; copies keep them
        // apart in use.
        parsers.put(Boolean.TYPE, booleanParser);
        parsers.put(Boolean.class, booleanParser);
        IntegerParser integerParser = new IntegerParser();
        parsers.put(Integer.TYPE, integerParser);
        parsers.put(Integer.class, integerParser);
    }

    public static ResponseParser<?> create(Type type, DownloadRequest request) {
        // Lookup is by exact Type, so a subclass or a parameterized type such as List<String>
        // falls through to ReflectiveParser.
        ResponseParser parser = parsers.get(type);
        if (parser == null) {
            parser = new ReflectiveParser(type);
        } else {
            parser = parser.copy();
        }
        // The DownloadRequest is passed where setConfig expects RequestParams.
        parser.setConfig(request);
        return parser;
    }
}
