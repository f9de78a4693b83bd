/*
 * Empties the internal and external cache folders and also evicts everything from the shared HTTP
 * cache, but only once that cache has been created; then it replies ok.
 */
package com.mitetia.mobile.javascript;

import android.content.Context;

import com.mitetia.mobile.network.builtin.DefaultCache;

import java.io.File;
import java.io.IOException;

import okhttp3.Cache;

/**
 * 清空缓存目录及网络缓存
 */
public class ClearCacheHandler extends AbstractJavascriptHandler {
    public ClearCacheHandler(Context context) {
        super(context);
    }

    @Override
    public void handle(String params, AbstractCallback callback) throws IOException {
        clear(context.getCacheDir());
        clear(context.getExternalCacheDir());
        Cache cache = DefaultCache.getInstance();
        // DefaultCache returns null until its init has run.
        if (cache != null) {
            cache.evictAll();
        }
        callback.call("{flag:\"ok\"}");
    }

    //删除目录下的内容，保留目录本身
    private static void clear(File dir) {
        // A plain file or a missing folder lists as null, which ends the recursion. Each child is
        // emptied before it is deleted, because a folder must be empty to be deleted.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            clear(f);
            f.delete();
        }
    }
}
