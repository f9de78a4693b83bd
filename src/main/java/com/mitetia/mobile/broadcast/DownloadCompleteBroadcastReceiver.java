/*
 * Receives a broadcast whose "path" extra names a downloaded file, and passes that file to
 * UpdateCenter.installApk together with the activity given at construction.
 */
package com.mitetia.mobile.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mitetia.mobile.update.UpdateCenter;

import java.io.File;

/**
 * Installs the apk that DownloadService has finished downloading.
 */
public class DownloadCompleteBroadcastReceiver extends BroadcastReceiver {
    /**
     * The install is run against this activity, not against the context that onReceive is given.
     */
    private final Activity activity;

    public DownloadCompleteBroadcastReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        UpdateCenter.installApk(activity, new File(intent.getStringExtra("path")));
    }
}
