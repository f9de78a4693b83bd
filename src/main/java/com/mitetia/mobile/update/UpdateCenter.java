/*
 * Checks a remote version file for a newer APK, asks the user to update, shows download progress
 * and opens the package installer. One shared instance, created by getInstance(Context), holds the
 * context, the optional callback and the progress dialog. CheckUpdateTask fetches the version info
 * off the main thread. It then either hands the info to the callback, or compares it with the
 * installed version and shows a dialog whose confirm button calls startDownload. startDownload
 * must run before updateProgress or installApk, because it creates the progressDialog they both
 * use.
 */
package com.mitetia.mobile.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.mitetia.mobile.network.FsClient;
import com.mitetia.mobile.network.Response;
import com.mitetia.mobile.util.AppUtils;
import com.mitetia.mobile.util.StorageUtils;
import com.mitetia.mobile.view.CustomDialog;
import com.mitetia.mobile.view.ProgressDialog;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.IOException;

/**
 * @see DownloadService
 */
public class UpdateCenter {
	
	/**
	 * Created by startDownload and read by updateProgress and installApk; it stays null until a
	 * download starts.
	 */
	ProgressDialog progressDialog;

	/**
	 * Set on every checkUpdate call; null means the task shows its own upgrade dialog instead of
	 * reporting back.
	 */
	private CheckUpdateCallback callback;
	private Context context;

	private static UpdateCenter instance;

	public static UpdateCenter getInstance() {
		return instance;
	}

	/**
	 * The first caller's context is kept for the life of the instance; a context passed on later
	 * calls is ignored.
	 */
	public static UpdateCenter getInstance(Context context) {
		if(null == instance) {
			instance = new UpdateCenter(context);
		}
		return instance;
	}

	public UpdateCenter(Context context) {
		this.context = context;
	}


	public void checkUpdate() {
		// Clearing a callback left by an earlier checkUpdate(callback) makes the task use the
		// built-in dialog.
		this.callback = null;
		// The context must be an Activity here because of the cast; no check is started while that
		// activity is finishing.
		if (!((Activity)context).isFinishing()){
			new CheckUpdateTask(context).execute();
		}
	}

	public void checkUpdate(CheckUpdateCallback callback) {
		this.callback = callback;

		new CheckUpdateTask(context).execute();
	}

	/**
	 * 启动下载服务
	 * @param updateInfo
     */
	public void startDownload(final UpdateInfo updateInfo) {
		progressDialog = new ProgressDialog(context);
		// The service starts only once the dialog is showing; cancelling stops the service and
		// closes the dialog.
		progressDialog.setOnProgressDialogListener(new ProgressDialog.ProgressDialogListener() {
			@Override
			public void onShow() {
				//点击确认按钮
				Intent intent = new Intent(context.getApplicationContext(), DownloadService.class);
				intent.putExtra("updateInfo", updateInfo);
				context.startService(intent);
			}

			@Override
			public void onCancel() {
				//点击取消按钮
				Intent intent = new Intent(context.getApplicationContext(), DownloadService.class);
				context.stopService(intent);
				progressDialog.cancel();
			}
		});

		// 如果是强制升级，那么不显示取消按钮
		progressDialog.setShowCancel(!updateInfo.isForce());
		// 显示ProgressDialog
		progressDialog.show();
		progressDialog.updateProgress(0);
	}

	public void updateProgress(int progress){
		progressDialog.updateProgress(progress);
		// At 100 the dialog closes itself; lower values only move the bar.
		if(progress==100){
			progressDialog.cancel();
		}

	}

	public static File getLocalFile(Context context, String apkUrl) {
		// Uses the text after the last slash as the file name, so a URL ending in /apk/app.apk
		// gives app.apk in the cache directory. With no slash, lastIndexOf gives -1 and the whole
		// string is used.
		String fileName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1, apkUrl.length());
		return new File(StorageUtils.getCacheDirectory(context), fileName);
	}

	/**
	 * Compares dotted versions part by part as numbers, so 1.0.10 is newer than 1.0.9; a missing
	 * part counts as 0.
	 */
	static int compareVersion(String version, String other) {
		String[] parts = version.split("\\."), otherParts = other.split("\\.");
		for (int i = 0; i < Math.max(parts.length, otherParts.length); i++) {
			String part = i < parts.length ? parts[i] : "0", otherPart = i < otherParts.length ? otherParts[i] : "0";
			// A longer part counts as larger, and parts of equal length compare as strings. Trace
			// 1.0.10 against 1.0.9: 1 and 0 match, then 10 has length 2 against 1, so the result
			// is positive.
			int result = part.length() != otherPart.length() ? part.length() - otherPart.length() : part.compareTo(otherPart);
			if (result != 0) {
				return result;
			}
		}
		return 0;
	}



	public static void installApk(Context context, File apkFile) {

		// 检查更新界面消失
		getInstance().progressDialog.dismiss();

		Intent intent = new Intent(Intent.ACTION_VIEW);

		try {
			// Sets the file mode to 644 so other processes can read the file; starting this
			// command is what can throw the IOException caught below.
			new ProcessBuilder("chmod", "644", apkFile.toString()).start();
			// From Android N, file URIs may not be passed to other apps, so a FileProvider content
			// URI with a read grant is used instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				Uri contentUri = FileProvider.getUriForFile(context, "com.mitetia.mobile.bjsw.provider", apkFile);
				intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
			}else {
				Uri uri = Uri.fromFile(apkFile);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
			}
			context.startActivity(intent);
		} catch (IOException e) {
			Logger.e(e, "安装apk失败!");
			return;
		}

	}

	/**
	 * <p>
	 * 检查是否有新版apk
	 * <p>
	 */
	public class CheckUpdateTask extends AsyncTask<Void, Void, UpdateInfo> {
		private Context context;

		CheckUpdateTask(Context context) {
			this.context = context;
		}

		@Override
		protected UpdateInfo doInBackground(Void... params) {
			// The current time goes into the query so each request has a new URL and no cached
			// copy comes back.
			String url = "https://etax.beijing.chinatax.gov.cn/appres/apk/version.json?v=" + System.currentTimeMillis();

			Response<UpdateInfo> response = FsClient.getInstance().url(url).get().makeCall(UpdateInfo.class).execute();

			UpdateInfo updateInfo = null;

			// On failure the result stays null, and onPostExecute then does nothing.
			if (response.isSuccess()) {
				updateInfo = response.getResult();
			} else {
				Logger.e("检查更新失败!" + response.getError().toString());
			}

			return updateInfo;
		}

		@Override
		protected void onPostExecute(final UpdateInfo updateInfo) {
			if (null == updateInfo) {
				return;
			}

			if (null != callback) {
				callback.onFinish(updateInfo);
			} else {
				String version = updateInfo.getVersionName();
				int buildVersion = updateInfo.getVersionCode();

				String currentVersion = AppUtils.getVersionName(context);
				int currentVersionCode = AppUtils.getVersionCode(context);

				// Offers the update when the remote name is newer, or when the names match and the
				// remote code is higher. For example, remote 2.1.0 code 5 against installed 2.1
				// code 4: the missing part counts as 0, so compareVersion gives 0, then 5 > 4
				// shows the dialog.
				if ( compareVersion(version, currentVersion) > 0 || (compareVersion(version, currentVersion) == 0
						&& buildVersion > currentVersionCode)) {
					// For a forced update, both the cancel button and closing by back key are off,
					// so confirming is the only way out.
					CustomDialog.show((Activity) context, "升级提示", updateInfo.getUpdateMessage(), !updateInfo.isForce(), "取消", "更新",
							updateInfo.isForce() ? false : true, new CustomDialog.SimpleCustomDialogListener() {
						@Override
						public void onClickConfirm() {
							startDownload(updateInfo);
						}
					});
				}
			}
		}
	}

	/**
	 * Gets the fetched info on the main thread in place of the built-in dialog; it is not called
	 * when the fetch fails.
	 */
	public interface CheckUpdateCallback{
		void onFinish(UpdateInfo updateInfo);
	}
}
