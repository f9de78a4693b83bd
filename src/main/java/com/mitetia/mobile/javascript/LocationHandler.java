/*
 * Answers a location request from the page with latitude, longitude and address taken from the
 * location service held by the application. On Android 6 and later it first checks fine and coarse
 * location permission, requests any that are missing and, once they are granted, repeats the whole
 * call. A listener is registered before the service starts, and after the first GPS or network fix
 * it unregisters itself, stops the service and replies.
 */
package com.mitetia.mobile.javascript;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.FragmentActivity;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.service.LocationService;
import com.mitetia.mobile.activity.FsApplication;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;

import org.json.JSONObject;

public class LocationHandler extends AbstractJavascriptHandler{
    public LocationHandler(Context context) {
        super(context);
    }

    @Override
    public void handle(String params, final AbstractCallback callback) {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            ArrayList<String> permissions = new ArrayList<>();
            // Only permissions not yet granted are collected, so the request asks for nothing
            // already held.
            if(context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)!=PackageManager.PERMISSION_GRANTED){
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if(context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)!=PackageManager.PERMISSION_GRANTED){
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if(permissions.size()>0){
                // Locating starts once the grant arrives, by handling the call again.
                new RxPermissions((FragmentActivity)context).request(permissions.toArray(new String[permissions.size()]))
                        .subscribe(granted -> {
                            // On denial nothing is sent, so the page gets no reply for that task;
                            // the cast to FragmentActivity requires the context to be one.
                            if (granted) {
                                handle(params, callback);
                            }
                        });
                return;
            }
        }

        final LocationService locationService = FsApplication.getInstance().locationService;
        //获取locationservice实例
        locationService.registerListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // Fixes of any other type are ignored, and the listener stays registered and the
                // service keeps running until a GPS or network fix arrives.
                if (bdLocation.getLocType() == BDLocation.TypeGpsLocation || bdLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
                    StringBuffer sb = new StringBuffer();
                    sb.append("{");
                    sb.append("latitude:");
                    sb.append(bdLocation.getLatitude());
                    sb.append(",");
                    sb.append("longitude:");
                    sb.append(bdLocation.getLongitude());
                    sb.append(",");
                    sb.append("address:");
                    // Only the address is quoted, and a null address becomes "null"; the keys are
                    // unquoted, so the reply is a script literal for callbackJs, not strict JSON.
                    sb.append(JSONObject.quote(String.valueOf(bdLocation.getAddrStr())));
                    sb.append("}");
                    // Unregistering and stopping before replying keeps each registered listener to
                    // one answer.
                    locationService.unregisterListener(this);
                    locationService.stop();
                    callback.call(sb.toString());
                }
            }
        });
        // Options are reset to the service's defaults on every call, just before it starts.
        locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        locationService.start();// 定位SDK
    }
}
