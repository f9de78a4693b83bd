/*
 * Shows a short toast with the display label of the app whose package arrives in the "packageName"
 * extra, followed by a fixed background-running text. It offers no binding.
 */
package com.mitetia.mobile.security;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.widget.Toast;

/**
 * Started when the app goes to the background; tells the user the app keeps running there.
 */
public class AppStatusService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing extra skips the toast, and the command still returns
        // normally.
        String packageName = intent == null ? null : intent.getStringExtra("packageName");
        if (packageName != null) {
            try {
                PackageManager pm = getPackageManager();
                // Resolves the installed package to its display label; an unknown package throws
                // NameNotFoundException, which is swallowed so that no toast appears.
                CharSequence label = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0));
                Toast.makeText(getApplicationContext(), label + "已进入后台运行", Toast.LENGTH_SHORT).show();
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        // START_NOT_STICKY means a killed process does not get the service restarted to repeat the
        // toast.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
