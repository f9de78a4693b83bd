/*
 * Adds up the byte size of the internal and external cache folders and replies with the total as a
 * short readable string.
 */
package com.mitetia.mobile.javascript;

import android.content.Context;

import java.io.File;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 缓存大小（内部及外部缓存目录）
 */
public class GetCacheSizeHandler extends AbstractJavascriptHandler {
    public GetCacheSizeHandler(Context context) {
        super(context);
    }

    @Override
    public void handle(String params, AbstractCallback callback) {
        long size = size(context.getCacheDir()) + size(context.getExternalCacheDir());
        callback.call("{flag:\"ok\",cacheSize:" + JSONObject.quote(format(size)) + "}");
    }

    /**
     * A missing folder counts as zero. A plain file lists as null and counts its own length, so a
     * folder's size is the recursive sum of its files.
     */
    static long size(File file) {
        if (file == null) {
            return 0;
        }
        File[] files = file.listFiles();
        if (files == null) {
            return file.length();
        }
        long size = 0;
        for (File f : files) {
            size += size(f);
        }
        return size;
    }

    static String format(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double s = size / 1024.0;
        int i = 0;
        // Divides by 1024 until the value is below 1024 or the unit reaches GB. For example,
        // 1,572,864 bytes becomes 1536.0 KB and then 1.5MB, while 500 bytes returns 500B.
        while (s >= 1024 && i < units.length - 1) {
            s /= 1024;
            i++;
        }
        return String.format(Locale.US, "%.1f%s", s, units[i]);
    }
}
