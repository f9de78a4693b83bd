/*
 * Serves as a common base for the app's activities: it fetches the shared preferences helper on
 * creation, hands work to a background executor and keeps the resource configuration at defaults.
 * It starts AppStatusService with the package name whenever an activity pauses, and stops it on
 * resume and on destroy, so the service runs only while the activity is out of the foreground. A
 * subclass that sets exit to true makes the pause stop the service instead of starting it.
 */
package com.mitetia.mobile.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.mitetia.mobile.security.AppStatusService;
import com.mitetia.mobile.util.BackgroundExecutor;
import com.mitetia.mobile.util.PreferencesUtils;

public class BaseActivity extends AppCompatActivity {

    protected PreferencesUtils preference;


    protected boolean exit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preference = PreferencesUtils.getInstance();
    }

    @Override
    protected void onPause() {
        if (!exit) {
            startAppStatusService();
        } else {
            stopAppStatusService();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        stopAppStatusService();
        super.onResume();
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Each call resets the configuration to defaults, for example a font scale of 1, so system
        // font-size settings do not resize this app's text.
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    protected void onDestroy() {
        stopAppStatusService();
        super.onDestroy();
    }

    protected void hideActionBar() {
        getSupportActionBar().hide();
    }

    public void runOnWorkThread(Runnable runnable) {
        runOnWorkThreadDelayed(runnable, 0);
    }

    public void runOnWorkThreadDelayed(Runnable runnable, int delay) {
        BackgroundExecutor.execute(runnable, delay);
    }

    private void startAppStatusService () {
        Intent intent = new Intent();
        intent.putExtra("packageName", this.getComponentName().getPackageName());
        intent.setClass(this, AppStatusService.class);
        startService(intent);
    }

    private void stopAppStatusService () {
        Intent intent = new Intent();
        intent.setClass(this, AppStatusService.class);
        stopService(intent);
    }

}
