/*
 * Downloads the image at the page's url into the DCIM/Camera folder of external storage, doing the
 * work on a worker thread. It then asks the media scanner to index the file and replies with the
 * file's absolute path. A non-success status or an I/O failure comes back as an error reply. A
 * missing url in params throws from handle before any work starts.
 */
package com.mitetia.mobile.javascript;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.mitetia.mobile.activity.BaseActivity;
import com.mitetia.mobile.network.FsClient;

import java.io.File;
import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载图片到相册目录（DCIM/Camera）并通知媒体库
 */
public class DownloadImgHandler extends AbstractJavascriptHandler {
    public DownloadImgHandler(Context context) {
        super(context);
    }

    @Override
    public void handle(String params, final AbstractCallback callback) throws JSONException {
        String url = new JSONObject(params).getString("url");
        final Request request = new Request.Builder().url(url).build();
        String name = Uri.parse(url).getLastPathSegment();
        final String fileName = TextUtils.isEmpty(name) ? System.currentTimeMillis() + ".jpg" : name;
        ((BaseActivity) context).runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                // try-with-resources closes the response, and with it the network stream, on the
                // early return as well as after the copy.
                try (Response response = FsClient.getInstance().client().newCall(request).execute()) {
                    if (!response.isSuccessful()) {
                        callback.call(error("下载失败：" + response.code()));
                        return;
                    }
                    File dir = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
                    dir.mkdirs();
                    File file = new File(dir, fileName);
                    // The inner try closes the sink, flushing the file, before the scan broadcast
                    // is sent.
                    try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                        sink.writeAll(response.body().source());
                    }
                    // This broadcast makes the media library, and with it the gallery, index the
                    // new file.
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    callback.call("{flag:\"ok\",path:" + JSONObject.quote(file.getAbsolutePath()) + "}");
                } catch (IOException e) {
                    callback.call(error("下载失败：" + e.getMessage()));
                }
            }
        });
    }
}
