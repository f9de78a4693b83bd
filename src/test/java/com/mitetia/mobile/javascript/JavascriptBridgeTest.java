/*
 * Checks the JavaScript bridge of a started WebViewActivity by posting JSON task messages to it
 * and reading the reply from the javascript: URL the web view loaded last. send numbers each
 * message with a rising task id. answer pulls the reply object for one id out of that URL, and ask
 * and json chain the two. Some calls finish only after an outside step: a permission result, an
 * activity result, a fingerprint event or an HTTP reply. Tests of those send first, check that no
 * answer is there yet, trigger the step, run the looper, then read the answer.
 */
package com.mitetia.mobile.javascript;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.fingerprint.FingerprintManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.widget.TextView;

import com.mitetia.mobile.R;
import com.mitetia.mobile.TestSupport;
import com.mitetia.mobile.activity.FsApplication;
import com.mitetia.mobile.activity.WebViewActivity;
import com.mitetia.mobile.view.FsWebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JavascriptBridgeTest {
    /**
     * Kept so the fingerprint test can pause and resume the activity it controls.
     */
    private ActivityController<WebViewActivity> controller;
    private WebViewActivity activity;
    /**
     * Last task id handed out; it starts at 0, so the first message of each test carries id 1.
     */
    private int task;

    @Before
    public void setUp() {
        controller = TestSupport.start(new Intent());
        activity = controller.get();
    }

    private int send(String method, String more) {
        // Built by concatenation, so more must be empty or begin with a comma and hold
        // ready-quoted JSON members. With task at 0, send("back", "") posts
        // {"taskId":1,"method":"back"} and returns 1.
        TestSupport.post(activity, "{\"taskId\":" + ++task + ",\"method\":\"" + method + "\"" + more + "}");
        return task;
    }

    /** The answer to task id, or null when the last thing loaded is not it. */
    private String answer(int id) {
        // The prefix ends with the comma, so id 1 does not match a reply for id 11. The last two
        // characters cut off are the closing ");", so "javascript:FXAPP.onSuccess(1,{flag:"ok"});"
        // gives {flag:"ok"}.
        String url = TestSupport.lastLoaded(activity), head = "javascript:FXAPP.onSuccess(" + id + ",";
        return url.startsWith(head) ? url.substring(head.length(), url.length() - 2) : null;
    }

    private String ask(String method, String more) {
        return answer(send(method, more));
    }

    private JSONObject json(String method, String more) throws Exception {
        // The bridge writes unquoted keys such as flag:, which JSONObject still parses here.
        return new JSONObject(ask(method, more));
    }

    @Test
    public void backGoesBackInHistory() {
        FsWebView webView = TestSupport.webView(activity);
        // With no history, back still answers ok, but the next line shows goBack was not called.
        assertEquals("{flag:\"ok\"}", ask("back", ""));
        assertEquals(0, shadowOf(webView).getGoBackInvocations());
        // Two entries are pushed so that there is a page to go back to.
        shadowOf(webView).pushEntryToHistory("https://portal.example/app/a.html");
        shadowOf(webView).pushEntryToHistory("https://portal.example/app/b.html");
        assertEquals("{flag:\"ok\"}", ask("back", ""));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }

    @Test
    public void cacheSizeAndClear() throws Exception {
        File file = new File(activity.getCacheDir(), "f");
        // A file of 3 << 20 = 3,145,728 bytes in the cache dir must be reported as "3.0MB".
        Files.write(file.toPath(), new byte[3 << 20]);
        assertEquals("3.0MB", json("getCacheSize", "").getString("cacheSize"));
        assertEquals("{flag:\"ok\"}", ask("clearCache", ""));
        assertFalse(file.exists());
    }

    @Test
    public void version() {
        // Name and code come from the package info of the app under test.
        assertEquals("{flag:\"ok\",versionName:\"1.0.0\",versionCode:1}", ask("getVersion", ""));
    }

    @Test
    public void deviceIdIsKept() throws Exception {
        String id = json("getDeviceId", "").getString("deviceId");
        assertFalse(id.isEmpty());
        // A second call gives the same id, so the first one is stored rather than made again.
        assertEquals(id, json("getDeviceId", "").getString("deviceId"));
    }

    @Test
    public void pushTokenIsKept() throws Exception {
        JSONObject push = json("getPushToken", "");
        assertEquals("android", push.getString("platform"));
        assertFalse(push.getString("token").isEmpty());
        // The token is likewise kept between calls.
        assertEquals(push.getString("token"), json("getPushToken", "").getString("token"));
    }

    @Test
    public void locationAnswersTheFixOnceGranted() throws Exception {
        // Storage granted, so no request from the start is pending while location asks.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The activity is started again after storage is granted, so the location request is the
        // only one pending. The field now holds the new activity, while controller still holds the
        // one from setUp.
        activity = TestSupport.start(new Intent()).get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        ShadowLocationManager locations = shadowOf(activity.getSystemService(LocationManager.class));
        // The default option turns GPS on, so this GPS fix is the one that gets delivered.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        int id = send("getLocation", "");
        // No answer while the permission request is open.
        assertNull(answer(id));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        // new int[2] is two zeros, and 0 is PERMISSION_GRANTED, so both asked permissions come
        // back granted. The shadow grant on the line above makes later permission checks agree.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[2]);
        // Runs the fix delivery that the location client posted to the main looper.
        TestSupport.idle();
        JSONObject location = new JSONObject(answer(id));
        assertEquals(39.9, location.getDouble("latitude"), 0);
        assertEquals(116.4, location.getDouble("longitude"), 0);
        // The answered call's listener is gone: a later fix reaches no one.
        fix.setLatitude(40);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // The app-wide location service is restarted directly, so a new fix of latitude 40 is
        // posted.
        FsApplication.getInstance().locationService.start();
        TestSupport.idle();
        // The answer is unchanged at 39.9, because no later onSuccess for this id was loaded.
        assertEquals(location.toString(), new JSONObject(answer(id)).toString());
    }

    @Test
    public void scanQRCode() {
        // No app resolves the scan intent, so the bridge answers at once with an error.
        assertEquals("{flag:\"error\",errMsg:\"未找到扫码应用\"}", ask("scanQRCode", ""));
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "scan";
        scanner.activityInfo.name = "scan.Scan";
        // Registers an app for the scan action, so later calls start it for a result.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent("com.google.zxing.client.android.SCAN"), scanner);
        assertEquals("{flag:\"ok\",result:\"abc\"}", scan(Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "abc")));
        assertEquals("{flag:\"cancel\"}", scan(Activity.RESULT_CANCELED, null));
    }

    /**
     * Sends scanQRCode, checks that the scan intent was started and not yet answered, feeds back
     * the given result code and data, and returns the answer.
     */
    private String scan(int code, Intent data) {
        int id = send("scanQRCode", "");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", started.intent.getAction());
        assertNull(answer(id));
        // The result is matched to the pending request through the intent started above.
        shadowOf(activity).receiveResult(started.intent, code, data);
        TestSupport.idle();
        return answer(id);
    }

    @Test
    public void downloadImg() throws Exception {
        // The first download gets the body "IMG" and the second gets a 404.
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("IMG"));
        server.enqueue(new MockResponse().setResponseCode(404));
        // The saved file takes its name, a.png, from the last path segment and goes under
        // DCIM/Camera in external storage.
        String url = ",\"url\":\"" + server.url("/p/a.png") + "\"";
        int id = send("downloadImg", url);
        // The download finishes off the main thread, so the test polls until the answer is loaded.
        TestSupport.await(() -> answer(id) != null);
        File file = new File(new JSONObject(answer(id)).getString("path"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/a.png"), file);
        assertEquals("IMG", new String(Files.readAllBytes(file.toPath())));
        int id2 = send("downloadImg", url);
        TestSupport.await(() -> answer(id2) != null);
        // The 404 makes the same request answer with an error flag.
        assertTrue(answer(id2).startsWith("{flag:\"error\""));
        server.shutdown();
    }

    @Test
    public void fingerprint() throws Exception {
        // Without the fingerprint feature, support and open are both false.
        assertEquals("{flag:\"ok\",support:false,open:false}", ask("getFingerprintAuthConf1", ""));
        String account = ",\"account\":\"a\",\"token\":\"t\"";
        assertEquals("{flag:\"error\",errMsg:\"设备不支持指纹识别\"}", ask("openFingerprintLogin1", account));
        Application app = activity.getApplication();
        // Feature flag, detected hardware and one enrolled fingerprint together make the device
        // supported.
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.fingerprint", true);
        ShadowFingerprintManager fm = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fm.setIsHardwareDetected(true);
        fm.setDefaultFingerprints(1);
        int id = send("openFingerprintLogin1", account);
        // Opening waits on the dialog and gives no answer until authentication ends.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A failed match keeps the dialog and changes its text, and there is still no answer.
        fm.authenticationFails();
        TestSupport.idle();
        assertEquals("指纹不匹配，请重试", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.fingerprint_dialog_text)).getText().toString());
        assertNull(answer(id));
        fm.authenticationSucceeds();
        TestSupport.idle();
        assertEquals("{flag:\"ok\"}", answer(id));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Opening under suffix 1 turns on only that slot, so slot 2 stays closed.
        assertEquals("{flag:\"ok\",support:true,open:true}", ask("getFingerprintAuthConf1", ""));
        assertEquals("{flag:\"ok\",support:true,open:false}", ask("getFingerprintAuthConf2", ""));
        // open is true only for account a, the one saved by openFingerprintLogin1.
        assertTrue(json("getFingerprintAuthConfForQY", ",\"account\":\"a\"").getBoolean("open"));
        assertFalse(json("getFingerprintAuthConfForQY", ",\"account\":\"b\"").getBoolean("open"));
        id = send("startFingerprintLogin1", "");
        fm.authenticationSucceeds();
        TestSupport.idle();
        // A successful start hands back the account and token saved when opening.
        assertEquals("{flag:\"ok\",account:\"a\",token:\"t\"}", answer(id));
        id = send("startFingerprintLogin1", "");
        // The dialog's cancel button answers the pending call with cancel.
        ShadowDialog.getLatestDialog().findViewById(R.id.fingerprint_dialog_cancel_button).performClick();
        TestSupport.idle();
        assertEquals("{flag:\"cancel\"}", answer(id));
        id = send("startFingerprintLogin1", "");
        // Pausing dismisses the dialog and stops listening. The shadow then throws because no
        // authentication is pending, and the call is never answered.
        controller.pause();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertThrows(IllegalStateException.class, fm::authenticationSucceeds);
        assertNull(answer(id));
        controller.resume();
        assertEquals("{flag:\"ok\"}", ask("closeFingerprintLogin1", ""));
        // After close, start refuses with an error.
        assertEquals("{flag:\"error\",errMsg:\"未开启指纹登录\"}", ask("startFingerprintLogin1", ""));
    }

    @Test
    public void bridgeErrors() {
        String start = TestSupport.lastLoaded(activity);
        // Malformed JSON shows a toast and loads nothing, so the last URL stays the same.
        TestSupport.post(activity, "{taskId:");
        assertEquals("调用接口出错！", ShadowToast.getTextOfLatestToast());
        assertEquals(start, TestSupport.lastLoaded(activity));
        // An unknown method gets no onSuccess reply.
        assertNull(ask("noSuchMethod", ""));
        // With a path, navigateToMiniProgram gives no onSuccess reply. Without one, it replies
        // with an error.
        assertNull(ask("navigateToMiniProgram", ",\"path\":\"pages/index\""));
        assertEquals("{flag:\"error\",errMsg:\"调用接口出错！\"}", ask("navigateToMiniProgram", ""));
        // A bridge built on the same web view with its own handler takes the next posted message.
        // Even one that has only a taskId and no method is passed to the handler, whose callback
        // loads the reply for id 9.
        new JavascriptBridge(activity, TestSupport.webView(activity), (params, callback) -> callback.call("{flag:\"ok\"}"));
        TestSupport.post(activity, "{\"taskId\":9}");
        assertEquals("{flag:\"ok\"}", answer(9));
    }
}
