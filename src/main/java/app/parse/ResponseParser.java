package app.parse;

import android.text.TextUtils;

import java.util.Date;

import cache.CacheEntry;
import cache.CacheStore;
import params.DownloadRequest;
import params.RequestOptions;
import response.HttpResponse;

/**
 * 解析返回结果
 */
public abstract class ResponseParser<T> {

    /**
     * Filled by setConfig. Subclasses that override setConfig without calling it leave this null.
     */
    protected DownloadRequest config;
    protected RequestOptions options;

    public abstract ResponseParser<T> copy();

    public abstract T parseResponse(HttpResponse response);

    public abstract T parseCache(CacheEntry entry);

    public abstract void cacheResponse(HttpResponse response);

    protected void saveToCache(HttpResponse response, String rawBody) {
        // A null or empty body stores nothing, so a parser that never read a body adds no cache
        // entry.
        if (!TextUtils.isEmpty(rawBody)) {
            CacheEntry entry = new CacheEntry();
            entry.setKey(response.getCacheKey());
            entry.setLastAccess(System.currentTimeMillis());
            entry.setEtag(response.getETag());
            entry.setExpires(response.getExpiration());
            // The response's millisecond timestamp becomes a Date.
            entry.setLastModified(new Date(response.getLastModified()));
            entry.setTextContent(rawBody);
            // Each request's parameters choose the cache directory.
            CacheStore.forDirectory(response.getParams().getCacheDirName()).put(entry);
        }
    }


    public void setConfig(DownloadRequest config) {
        this.config = config;
    }

    public void setOptions(RequestOptions options) {
        this.options = options;
    }
}
