/*
 * Base for typed response parsers. copy gives a per-request instance, parseResponse reads a live
 * response, parseCache reads a disk-cache entry, and cacheResponse stores what was read through
 * saveToCache. config and options hold the request settings and the progress handler given by the
 * setters.
 */
package app.parse;

import android.text.TextUtils;

import java.util.Date;

import org.xutils.cache.DiskCacheEntity;
import org.xutils.cache.LruDiskCache;
import org.xutils.http.RequestParams;
import org.xutils.http.ProgressHandler;
import org.xutils.http.request.UriRequest;

/**
 * 解析返回结果
 */
public abstract class ResponseParser<T> {

    protected RequestParams config;
    protected ProgressHandler options;

    public abstract ResponseParser<T> copy();

    public abstract T parseResponse(UriRequest response) throws Throwable;

    public abstract T parseCache(DiskCacheEntity entry);

    public abstract void cacheResponse(UriRequest response);

    /**
     * Does nothing for a null or empty body. Otherwise the entry takes the response's cache key,
     * ETag, expiry and last-modified millis as a Date, with last access set to now, and goes into
     * the LruDiskCache named by the request's cache directory.
     */
    protected void saveToCache(UriRequest response, String rawBody) {
        if (!TextUtils.isEmpty(rawBody)) {
            DiskCacheEntity entry = new DiskCacheEntity();
            entry.setKey(response.getCacheKey());
            entry.setLastAccess(System.currentTimeMillis());
            entry.setEtag(response.getETag());
            entry.setExpires(response.getExpiration());
            entry.setLastModify(new Date(response.getLastModified()));
            entry.setTextContent(rawBody);
            LruDiskCache.getDiskCache(response.getParams().getCacheDirName()).put(entry);
        }
    }


    public void setConfig(RequestParams config) {
        this.config = config;
    }

    public void setOptions(ProgressHandler options) {
        this.options = options;
    }
}
