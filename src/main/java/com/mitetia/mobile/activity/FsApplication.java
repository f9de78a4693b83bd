/*
 * Sets up the app's process-wide services when the application starts. It first initialises Soter
 * biometric support and installs a StrictMode VM policy, then stores itself as the singleton. Next
 * it initialises, in turn, preferences, logging, cache, cookies, crash reporting, the location
 * service, activity-result handling and push channels. The Soter callback only logs the outcome of
 * the support check.
 */
package com.mitetia.mobile.activity;

import android.app.Application;
import android.content.Context;
import android.os.StrictMode;
import android.support.annotation.NonNull;

import com.baidu.location.service.LocationService;
import com.mitetia.mobile.R;
import com.mitetia.mobile.network.builtin.DefaultCache;
import com.mitetia.mobile.network.builtin.DefaultCookieJar;
import com.mitetia.mobile.network.builtin.DefaultLog;
import com.mitetia.mobile.soter.RemoteGetSupportSoter;
import com.mitetia.mobile.util.PreferencesUtils;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.soter.wrapper.SoterWrapperApi;
import com.tencent.soter.wrapper.wrap_callback.SoterProcessCallback;
import com.tencent.soter.wrapper.wrap_callback.SoterProcessNoExtResult;
import com.tencent.soter.wrapper.wrap_task.InitializeParam;

import rx_activity_result2.RxActivityResult;

public class FsApplication extends Application {

    private static FsApplication instance = null;
    public LocationService locationService;

    public static FsApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        initSoterSupport();
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        // This is set after initSoterSupport, so anything reached from the Soter setup that calls
        // getInstance gets null.
        instance = this;
        Context context = getApplicationContext();

        // Application.onCreate runs before any activity is created, so PreferencesUtils is
        // initialised before BaseActivity.onCreate fetches its instance.
        PreferencesUtils.getInstance().init(context);
        DefaultLog.init(context);
        DefaultCache.init(context);
        DefaultCookieJar.init(context);
        Logger.addLogAdapter(new AndroidLogAdapter());
        CrashReport.initCrashReport(context, getString(R.string.bugly_appId), true);


        // The field is public so other components can reach the location service through
        // getInstance().
        locationService = new LocationService(getApplicationContext());

        RxActivityResult.register(this);

        XGPushConfig.enableDebug(this, true);
        XGPushConfig.setMiPushAppId(getApplicationContext(), getString(R.string.mi_app_id));
        XGPushConfig.setMiPushAppKey(getApplicationContext(), getString(R.string.mi_app_key));


        // 开启其他厂商 push 通道。
        XGPushConfig.enableOtherPush(getApplicationContext(), true);

    }

    private void initSoterSupport() {
        // Builds the parameters with a remote network check for support and scenes 1 and 2, then
        // hands them to SoterWrapperApi.init with the callback below.
        InitializeParam param = new InitializeParam.InitializeParamBuilder()
                .setGetSupportNetWrapper(new RemoteGetSupportSoter())
                .setScenes(1, 2)
                .build();
        SoterWrapperApi.init(getApplicationContext(), mGetIsSupportCallback, param);
    }

    /**
     * This is a field initialiser, so it is assigned when the application object is constructed
     * and is already non-null when onCreate calls initSoterSupport, even though it is declared
     * below that method.
     */
    private SoterProcessCallback<SoterProcessNoExtResult> mGetIsSupportCallback = new SoterProcessCallback<SoterProcessNoExtResult>() {
        @Override
        public void onResult(@NonNull SoterProcessNoExtResult errCode) {
            Logger.d("get is support soter done. result: %s", errCode.toString());
            if (errCode.isSuccess()) {
            }
        }
    };


}
