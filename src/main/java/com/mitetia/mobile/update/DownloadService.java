/*
 * Streams an update apk on a thread of its own into the local file UpdateCenter names for its URL,
 * and posts whole-percent progress to UpdateCenter through the main looper. onDestroy sets the
 * volatile stopped flag and cancels the OkHttp call, either of which ends the copy loop. Only a
 * copy that finishes unstopped and without error keeps its file and broadcasts its path; otherwise
 * the partial file is deleted.
 */
package com.mitetia.mobile.update;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.mitetia.mobile.network.FsClient;
import com.mitetia.mobile.util.MainThreadExecutor;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.ResponseBody;

/**
 * Downloads the apk of the extra "updateInfo", reports progress to UpdateCenter and broadcasts
 * ACTION_DOWNLOAD_COMPLETE with the file's "path"; stopping the service stops the download.
 */
public class DownloadService extends Service {

	/**
	 * Written by onDestroy and read by the download thread; volatile makes the change visible
	 * across threads.
	 */
	private volatile boolean stopped = false;
	/**
	 * Assigned on the download thread before execute(), so that onDestroy can cancel a request in
	 * flight.
	 */
	private volatile Call call;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The extra is read on the main thread, and only the network work moves to the new thread.
		final UpdateInfo updateInfo = (UpdateInfo) intent.getSerializableExtra("updateInfo");
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(updateInfo.getApkUrl());
			}
		}).start();
		return START_NOT_STICKY;
	}

	private void download(String apkUrl) {
		File file = UpdateCenter.getLocalFile(this, apkUrl);
		boolean done = false;
		call = FsClient.getInstance().client().newCall(new Request.Builder().url(apkUrl).build());
		try (okhttp3.Response response = call.execute()) {
			if (!response.isSuccessful()) {
				throw new IOException("HTTP " + response.code());
			}
			ResponseBody body = response.body();
			// contentLength() is -1 when the server sends no length; in that case total > 0 fails,
			// no progress is posted in the loop, and only the final 100 is reported.
			long total = body.contentLength();
			long read = 0;
			int percent = 0;
			try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				int n;
				while (!stopped && (n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					read += n;
					// Reports only when the whole percent changes.
					if (total > 0 && read * 100 / total != percent) {
						// Example: with total 200000, the first 8192-byte read gives 819200 /
						// 200000 = 4, so percent becomes 4 and one update is posted.
						percent = (int) (read * 100 / total);
						postProgress(percent);
					}
				}
			}
			// A stop during the copy leaves done false even though the loop ended without an
			// error.
			done = !stopped;
			// Makes sure the owner sees 100, for instance when the length was unknown and nothing
			// was posted in the loop.
			if (done && percent != 100) {
				postProgress(100);
			}
		} catch (Exception e) {
			Logger.e(e, "下载apk失败!");
		}
		// done stays false on any exception, including the IOException thrown for a non-2xx
		// status, so the else branch deletes the partial file.
		if (done) {
			Intent intent = new Intent("com.mitetia.mobile.constant.Intent.ACTION_DOWNLOAD_COMPLETE");
			// setPackage limits delivery to receivers inside this app.
			intent.setPackage(getPackageName());
			intent.putExtra("path", file.getAbsolutePath());
			sendBroadcast(intent);
		} else {
			file.delete();
		}
		// When stopped is set, onDestroy is already running, so calling stopSelf again is not
		// needed.
		if (!stopped) {
			stopSelf();
		}
	}

	private void postProgress(final int percent) {
		MainThreadExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				UpdateCenter.getInstance().updateProgress(percent);
			}
		});
	}

	@Override
	public void onDestroy() {
		stopped = true;
		if (call != null) {
			call.cancel();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
