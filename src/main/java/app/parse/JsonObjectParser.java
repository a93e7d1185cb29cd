/*
 * Turns an HTTP response or a disk-cache entry into an org.json JSONObject for the xUtils request
 * layer. parseResponse sends the request, and parseStream reads the whole body in the configured
 * charset, UTF-8 unless setConfig supplies another. It keeps the text in rawText so cacheResponse
 * can store it afterwards. parseCache rebuilds the object from cached text, and both paths let
 * parse errors out unchanged through rethrow.
 */
package app.parse;

import android.text.TextUtils;

import java.io.InputStream;

import org.json.JSONObject;

import org.xutils.cache.DiskCacheEntity;
import org.xutils.http.RequestParams;
import org.xutils.http.request.UriRequest;
import org.xutils.common.util.IOUtil;

/**
 * 解析结果 JsonObject
 */
class JsonObjectParser extends ResponseParser<JSONObject> {

    private String charset = "UTF-8";
    private String rawText = null;

    @Override
    public ResponseParser<JSONObject> copy() {
        // A fresh instance with the default charset and no rawText, so each request gets its own
        // state rather than the registry's shared one.
        return new JsonObjectParser();
    }

    @Override
    public void cacheResponse(UriRequest response) {
        // Only meaningful after parseStream; before it rawText is null and saveToCache stores
        // nothing.
        saveToCache(response, rawText);
    }

    @Override
    public void setConfig(RequestParams config) {
        // A null config or an empty charset keeps the current one. The base setConfig is not
        // called, so the inherited config field stays unset for this parser.
        if (config != null) {
            String code = config.getCharset();
            if (!TextUtils.isEmpty(code)) {
                charset = code;
            }
        }
    }

    @Override
    public JSONObject parseResponse(UriRequest response) throws Throwable {
        response.sendRequest();
        return parseStream(response.getInputStream());
    }

    public JSONObject parseStream(InputStream inputStream) {
        try {
            rawText = IOUtil.readStr(inputStream, charset);
            return new JSONObject(rawText);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @Override
    public JSONObject parseCache(DiskCacheEntity cacheEntry) {
        try {
            // A null entry or empty text gives null rather than an empty object.
            if (cacheEntry != null) {
                String content = cacheEntry.getTextContent();
                if (!TextUtils.isEmpty(content)) {
                    return new JSONObject(content);
                }
            }
            return null;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // rethrows checked exceptions such as JSONException without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable leaves unchanged; the
        // RuntimeException return type only lets callers write throw so the compiler sees the path
        // end.
        throw (T) thrown;
    }
}
