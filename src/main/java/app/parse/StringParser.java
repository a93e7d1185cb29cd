/*
 * Returns the response body as plain text in the configured charset, UTF-8 unless setConfig gives
 * a non-empty one. parseStream keeps the text in rawText for a later cacheResponse. parseCache
 * hands back cached text as it is, and errors are declared as Throwable instead of going through a
 * rethrow helper.
 */
package app.parse;

import android.text.TextUtils;

import java.io.InputStream;

import org.xutils.cache.DiskCacheEntity;
import org.xutils.http.RequestParams;
import org.xutils.http.request.UriRequest;
import org.xutils.common.util.IOUtil;

/**
 * 解析结果 String
 */
class StringParser extends ResponseParser<String> {

    private String charset = "UTF-8";
    private String rawText = null;

    @Override
    public ResponseParser<String> copy() {
        // New instance, so charset and rawText belong to one request only.
        return new StringParser();
    }

    @Override
    public void cacheResponse(UriRequest response) {
        // Stores nothing if called before parseStream, since rawText is still null.
        saveToCache(response, rawText);
    }

    @Override
    public void setConfig(RequestParams config) {
        if (config != null) {
            String code = config.getCharset();
            if (!TextUtils.isEmpty(code)) {
                charset = code;
            }
        }
    }

    @Override
    public String parseResponse(UriRequest response) throws Throwable {
        response.sendRequest();
        return parseStream(response.getInputStream());
    }

    public String parseStream(InputStream inputStream) throws Throwable {
        // Read errors propagate through the declared Throwable; rawText is set only when the read
        // succeeds.
        rawText = IOUtil.readStr(inputStream, charset);
        return rawText;
    }

    @Override
    public String parseCache(DiskCacheEntity cacheEntry) {
        if (cacheEntry != null) {
            // Cached text is returned unchanged; a null entry gives null.
            return cacheEntry.getTextContent();
        }
        return null;
    }
}
