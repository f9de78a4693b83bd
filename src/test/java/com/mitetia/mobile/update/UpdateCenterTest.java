/*
 * Checks how UpdateCenter turns a found version into dialogs and an APK download. setUp clears the
 * singleton, so each test gets a center bound to its own fresh activity, and drains what the
 * activity's startup left behind. check skips the network by passing a parsed UpdateInfo straight
 * to CheckUpdateTask.onPostExecute and returns the newest dialog. click presses a view and also
 * returns the newest dialog. Starting, stopping and completing the download goes through
 * DownloadService, which is built here from the intent the dialog started.
 */
package com.mitetia.mobile.update;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mitetia.mobile.R;
import com.mitetia.mobile.TestSupport;
import com.mitetia.mobile.activity.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateCenterTest {
    private WebViewActivity activity;
    private UpdateCenter center;

    @Before
    public void setUp() throws Exception {
        // The static instance field is set to null by reflection, so getInstance below builds a
        // new center for this activity.
        Field f = UpdateCenter.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        activity = TestSupport.start(new Intent()).get();
        // Clears activities started by startup, so later queue reads see only those this test
        // causes.
        shadowOf(activity).clearNextStartedActivities();
        // Empties the stopped-service queue, so the cancel test reads the stop caused by its own
        // click.
        while (shadowOf(activity).getNextStoppedService() != null) {
        }
        center = UpdateCenter.getInstance(activity);
    }

    // The app is 1.0.0, code 1.
    private Dialog check(String json) {
        // Every check carries the message "fixes". Gson parses the single quotes and unquoted
        // names used by the tests.
        center.new CheckUpdateTask(activity).onPostExecute(new Gson().fromJson("{updateMessage:'fixes'," + json + "}", UpdateInfo.class));
        TestSupport.idle();
        // Returns null until any dialog has been shown. After that it returns the last one shown,
        // even when no new one appeared.
        return ShadowDialog.getLatestDialog();
    }

    private static Dialog click(Dialog d, int id) {
        d.findViewById(id).performClick();
        TestSupport.idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void onlyANewerVersionAsks() {
        // A lower name means no dialog, even with a higher code.
        assertNull(check("versionName:'0.9.9',versionCode:9"));
        assertNull(check("versionName:'1.0.0',versionCode:1"));
        // With equal names, the higher code decides, and a dialog is shown.
        Dialog asked = check("versionName:'1.0.0',versionCode:2");
        assertNotNull(asked);
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "1.0.9";
        // With 1.0.9 installed, 1.0.10 brings up a new dialog, so names are compared by number per
        // segment and not as text.
        assertNotSame(asked, check("versionName:'1.0.10'"));
    }

    @Test
    public void pageCheckGetsTheFoundVersionWithoutDialog() {
        // A check started from the page, as task 3, is answered to the page instead of through a
        // dialog.
        TestSupport.post(activity, "{\"taskId\":3,\"method\":\"checkUpdate\"}");
        assertNull(check("versionName:'2.0.0',versionCode:5"));
        // force defaults to false when the info does not set it.
        assertEquals("javascript:FXAPP.onSuccess(3,{flag:\"ok\",versionName:\"2.0.0\",versionCode:5,updateMessage:\"fixes\",force:false});", TestSupport.lastLoaded(activity));
    }

    @Test
    public void confirmStartsDownloadAndCancelStopsIt() {
        Dialog d = check("versionName:'1.0.1',apkUrl:'http://localhost/a.apk'");
        assertEquals("fixes", ((TextView) d.findViewById(R.id.custom_dialog_message_textview)).getText().toString());
        // Not forced, so the cancel button is shown.
        assertEquals(View.VISIBLE, d.findViewById(R.id.custom_dialog_cancel_button).getVisibility());
        // Confirming replaces the update dialog with the progress dialog.
        Dialog p = click(d, R.id.custom_dialog_confirm_button);
        assertTrue(p.isShowing() && !d.isShowing());
        Intent service = shadowOf(activity).getNextStartedService();
        // The download service gets the whole UpdateInfo as a serializable extra.
        assertEquals("http://localhost/a.apk", ((UpdateInfo) service.getSerializableExtra("updateInfo")).getApkUrl());
        click(p, R.id.progress_dialog_cancel_button);
        assertFalse(p.isShowing());
        // Cancelling progress stops the same service component that was started.
        assertEquals(service.getComponent(), shadowOf(activity).getNextStoppedService().getComponent());
    }

    @Test
    public void forcedUpdateCannotBeCancelled() {
        Dialog d = check("versionName:'2.0.0',force:true");
        // A forced update hides cancel, and back does not dismiss the dialog.
        assertEquals(View.GONE, d.findViewById(R.id.custom_dialog_cancel_button).getVisibility());
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(d.isShowing());
        Dialog p = click(d, R.id.custom_dialog_confirm_button);
        assertEquals(View.GONE, p.findViewById(R.id.progress_dialog_cancel_button).getVisibility());
    }

    @Test
    public void onlyAWholeDownloadIsInstalled() throws Exception {
        MockWebServer server = new MockWebServer();
        // 20000 zero bytes. clone keeps a copy, since writing a Buffer as a body drains it.
        Buffer apk = new Buffer().write(new byte[20000]);
        // The first download breaks off mid-body, and the second gets everything.
        server.enqueue(new MockResponse().setBody(apk.clone()).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        server.enqueue(new MockResponse().setBody(apk));
        String url = server.url("/files/app.apk").toString();
        // The target path is derived from the URL, so the test knows where the APK will land.
        File file = UpdateCenter.getLocalFile(activity, url);
        Dialog p = click(check("versionName:'1.0.1',apkUrl:'" + url + "'"), R.id.custom_dialog_confirm_button);
        Intent intent = shadowOf(activity).getNextStartedService();
        // The service is built from the started intent and run directly, so the download actually
        // happens.
        DownloadService s = Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1).get();
        TestSupport.await(() -> shadowOf(s).isStoppedBySelf());
        // After the broken download the service stops itself and leaves no file.
        assertFalse(file.exists());
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        // The second, complete run ends by starting the installer activity.
        TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        server.shutdown();
        assertEquals(100, ((ProgressBar) p.findViewById(R.id.progress_dialog_bar)).getProgress());
        assertEquals(20000, file.length());
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " application/vnd.android.package-archive", i.getAction() + " " + i.getType());
        // The APK is handed to the installer as a content URI under the app's provider authority,
        // ending in the file name.
        assertTrue(i.getDataString().matches("content://com.mitetia.mobile.bjsw.provider/.+/app.apk"));
    }

    @Test
    public void failedCheckAtStartShowsNothing() {
        // No network, and storage already granted so startup asks for nothing. The activity
        // started next fails its update check at launch.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestSupport.start(new Intent());
        // The failure is only logged, and the test waits for that log line.
        TestSupport.await(() -> ShadowLog.getLogs().stream().anyMatch(i -> i.msg.contains("检查更新失败!请求失败: 网络不可用")));
        TestSupport.idle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
