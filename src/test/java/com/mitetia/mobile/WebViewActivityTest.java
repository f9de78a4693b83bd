/*
 * Robolectric tests that drive WebViewActivity through its start page, deep links, back key, pause
 * and resume, WebViewClient and WebChromeClient hooks, file chooser, full-screen video and
 * progress bar. Most checks read what the shadow WebView recorded. PostShadow records postUrl
 * calls for the one test that installs it. req builds WebResourceRequest proxies to feed the
 * client hooks.
 */
package com.mitetia.mobile;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.mitetia.mobile.activity.FsApplication;
import com.mitetia.mobile.activity.WebViewActivity;
import com.mitetia.mobile.constant.Constants;
import com.mitetia.mobile.network.builtin.DefaultCookieJar;
import com.mitetia.mobile.security.AppStatusService;
import com.mitetia.mobile.view.FsWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;

import okhttp3.HttpUrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * Host the tests expect for portal pages; deep links whose host is unmapped also land here.
     */
    private static final String PORTAL = "https://portal.example";
    /**
     * The page loaded when no deep link is given; extra params are appended after it.
     */
    private static final String START = PORTAL + "/app/assets/portal/index.html?FxAppId=YOUR_APP_ID";

    @Implements(WebView.class)
    public static class PostShadow extends ShadowWebView {
        /**
         * Last postUrl call, stored as the URL and the body separated by a space.
         */
        static String posted;

        @Implementation
        protected void postUrl(String url, byte[] data) {
            // Joining URL and body lets one assertEquals check both; the bytes are decoded with
            // the default charset.
            posted = url + " " + new String(data);
        }
    }

    @Test
    @Config(shadows = PostShadow.class)
    public void startsAndLoadsTheStartPageByGetOrPost() {
        // A "params" bundle extra goes into the start URL's query, where "x y" is form-encoded as
        // x+y.
        Bundle params = new Bundle();
        params.putString("a", "x y");
        Intent intent = new Intent().putExtra("params", params);
        WebViewActivity a = TestSupport.start(intent).get();
        assertNotNull(FsApplication.getInstance().locationService);
        // Waits, for at most five seconds, until the log shows that the Soter support check is
        // done.
        TestSupport.await(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("get is support soter done")));
        assertEquals(START + "&a=x+y", TestSupport.lastLoaded(a));
        // With type=post the page is sent through postUrl, so loadUrl records nothing, and the
        // body carries the params unencoded as a=x y.
        a = TestSupport.start(intent.putExtra("type", "post")).get();
        assertNull(TestSupport.lastLoaded(a));
        assertEquals(START + " a=x y", PostShadow.posted);
    }

    @Test
    public void deepLinkIsMappedAndKeptOnResume() {
        // A fsapp deep link with host portal keeps its path and query on the portal host.
        ActivityController<WebViewActivity> c = TestSupport.start(new Intent(Intent.ACTION_VIEW, Uri.parse("fsapp://portal/app/x?y=1")));
        assertEquals(PORTAL + "/app/x?y=1", TestSupport.lastLoaded(c.get()));
        TestSupport.webView(c.get()).loadUrl(PORTAL + "/other");
        // Pause and resume must not reload the deep link; the page the user moved to stays
        // current.
        c.pause().resume();
        assertEquals(PORTAL + "/other", TestSupport.lastLoaded(c.get()));
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("fsapp://m/p"));
        // Constants.hostMap maps a deep-link host to a real one; the entry is removed afterwards
        // because the static map outlives the test.
        Constants.hostMap.put("m", "https://m.example");
        assertEquals("https://m.example/p", TestSupport.lastLoaded(TestSupport.start(link).get()));
        Constants.hostMap.remove("m");
        // Without a mapping, the unknown host falls back to the portal.
        assertEquals(PORTAL + "/p", TestSupport.lastLoaded(TestSupport.start(link).get()));
    }

    @Test
    public void backKeyGoesBackReplacesOrExitsOnSecondPress() {
        ActivityController<WebViewActivity> c = TestSupport.start(new Intent());
        WebViewActivity a = c.get();
        FsWebView w = TestSupport.webView(a);
        // Two history entries give the WebView a page to go back to.
        shadowOf(w).pushEntryToHistory(PORTAL + "/a");
        shadowOf(w).pushEntryToHistory(PORTAL + "/b");
        back(a);
        assertEquals(1, shadowOf(w).getGoBackInvocations());
        // The next press, made while not on START, replaces the location with START through a
        // javascript: URL.
        back(a);
        assertEquals("javascript:window.location.replace('" + START + "');", TestSupport.lastLoaded(a));
        w.loadUrl(START);
        // On START, the first press only shows a toast and keeps the activity running.
        back(a);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // A second press finishes the activity and resets the page's index tab to 0.
        back(a);
        assertTrue(a.isFinishing());
        assertEquals("javascript:FXUI.setIndexTab(0);", TestSupport.lastLoaded(a));
        while (shadowOf(a.getApplication()).getNextStoppedService() != null) ;
        // Stopped-service records were drained just before this, so a record found now comes from
        // pausing the finishing activity.
        c.pause();
        assertNotNull(shadowOf(a.getApplication()).getNextStoppedService());
    }

    @Test
    public void pauseStartsStatusServiceAndResumeClearsPassword() {
        ActivityController<WebViewActivity> c = TestSupport.start(new Intent());
        WebViewActivity a = c.get();
        TestSupport.webView(a).loadUrl(PORTAL + "/app/assets/user/login.html");
        // Clears the services started during setup, so the next started one comes from the pause.
        shadowOf(a.getApplication()).clearStartedServices();
        c.pause();
        Intent service = shadowOf(a.getApplication()).getNextStartedService();
        assertEquals(AppStatusService.class.getName(), service.getComponent().getClassName());
        // Runs the started service for real; its toast shows the app label followed by the
        // background text.
        Robolectric.buildService(AppStatusService.class, service).create().startCommand(0, 1);
        assertEquals("移动办税已进入后台运行", ShadowToast.getTextOfLatestToast());
        // Resuming on the login page empties every password input through a javascript: URL.
        c.resume();
        assertEquals("javascript:$('input[type=\"password\"]').val('');", TestSupport.lastLoaded(a));
        // Even with a system font scale of 2, the activity's resources report a scale of 1.
        RuntimeEnvironment.setFontScale(2f);
        assertEquals(1f, a.getResources().getConfiguration().fontScale, 0f);
    }

    @Test
    public void webViewClientAssetsErrorPageAppSchemesAndCookies() {
        WebViewActivity a = TestSupport.start(new Intent()).get();
        FsWebView w = TestSupport.webView(a);
        // JavaScript is enabled, the user agent gets a FORESEE suffix, and mixed content is
        // refused.
        assertTrue(w.getSettings().getJavaScriptEnabled());
        assertTrue(w.getSettings().getUserAgentString().endsWith(" FORESEE"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, w.getSettings().getMixedContentMode());
        WebViewClient client = shadowOf(w).getWebViewClient();
        // The client answers error.html under app/assets with an HTML response even when a query
        // is present; other paths return null, so the WebView loads them itself.
        assertEquals("text/html", client.shouldInterceptRequest(w, req(PORTAL + "/app/assets/error.html?x=1", true)).getMimeType());
        assertNull(client.shouldInterceptRequest(w, req(PORTAL + "/app/none.html", true)));

        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return ""; }
        };
        // Errors on subresources are ignored; only a main-frame error loads the error page, which
        // shows the code in its text.
        client.onReceivedError(w, req(START, false), error);
        assertNull(shadowOf(w).getLastLoadDataWithBaseURL());
        client.onReceivedError(w, req(START, true), error);
        assertTrue(shadowOf(w).getLastLoadDataWithBaseURL().data.contains("错误码 -2）"));

        // Each of these app schemes is handed to an outside activity as an ACTION_VIEW intent and
        // is not loaded in the WebView.
        for (String url : new String[]{"weixin://p", "alipays://p", "upwrp://p"}) {
            assertTrue(client.shouldOverrideUrlLoading(w, url));
            Intent view = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(url, view.getDataString());
        }
        // Ordinary portal URLs also return true, but the client loads them itself into the same
        // WebView.
        assertTrue(client.shouldOverrideUrlLoading(w, PORTAL + "/q"));
        assertEquals(PORTAL + "/q", TestSupport.lastLoaded(a));

        // A cookie set in the WebView's CookieManager is copied into the OkHttp cookie jar when a
        // page finishes, so native calls share it.
        CookieManager.getInstance().setCookie(PORTAL + "/app", "sid=abc");
        client.onPageFinished(w, START);
        assertEquals("abc", DefaultCookieJar.getInstance().loadForRequest(HttpUrl.parse(PORTAL + "/app")).get(0).value());
    }

    @Test
    public void fileChooserAnswersCloseDenialAndGalleryPick() {
        // Storage permissions are granted up front; the capture button still asks for three
        // permissions, and the test denies all of them.
        shadowOf(FsApplication.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebViewActivity a = TestSupport.start(new Intent()).get();
        FsWebView w = TestSupport.webView(a);
        WebChromeClient chrome = shadowOf(w).getWebChromeClient();
        // A one-element holder lets the lambda store what the chooser delivered.
        Uri[][] got = new Uri[1][];
        ValueCallback<Uri[]> callback = v -> got[0] = v;
        assertTrue(chrome.onShowFileChooser(w, callback, null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.photo_dialog_close_button).performClick();
        // Closing the dialog answers the callback with an empty array, not null, and dismisses the
        // dialog.
        assertEquals(0, got[0].length);
        assertFalse(dialog.isShowing());

        chrome.onShowFileChooser(w, callback, null);
        got[0] = null;
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_dialog_capture_button).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // -1 is PackageManager.PERMISSION_DENIED; a denial also answers with an empty array.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1, -1});
        assertEquals(0, got[0].length);

        chrome.onShowFileChooser(w, callback, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_dialog_gallery_button).performClick();
        // Idling runs the posted main-thread work before the started intent is checked.
        TestSupport.idle();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://m/1");
        // A picked content Uri comes back as the only element of the callback array.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        TestSupport.idle();
        assertEquals(picked, got[0][0]);
    }

    @Test
    public void fullScreenVideoProgressRefreshAndDownload() {
        WebViewActivity a = TestSupport.start(new Intent()).get();
        FsWebView w = TestSupport.webView(a);
        WebChromeClient chrome = shadowOf(w).getWebChromeClient();
        ViewGroup video = a.findViewById(R.id.web_video);
        int[] hidden = {0};
        WebChromeClient.CustomViewCallback callback = () -> hidden[0]++;
        // A second custom view while one is already shown is refused at once through its callback,
        // so the container keeps one child.
        chrome.onShowCustomView(new View(a), callback);
        chrome.onShowCustomView(new View(a), callback);
        assertEquals(1, hidden[0]);
        assertEquals(1, video.getChildCount());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        // Hiding calls the callback, empties the video container and returns to portrait.
        chrome.onHideCustomView();
        assertEquals(2, hidden[0]);
        assertEquals(0, video.getChildCount());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());

        ProgressBar bar = a.findViewById(R.id.web_progressbar);
        // 30 shows as 30, but 60 shows as 80, and 90 hides the bar.
        chrome.onProgressChanged(w, 30);
        assertEquals(30, bar.getProgress());
        chrome.onProgressChanged(w, 60);
        assertEquals(80, bar.getProgress());
        chrome.onProgressChanged(w, 90);
        assertEquals(View.GONE, bar.getVisibility());

        // The refresh view reloads the WebView.
        a.findViewById(R.id.web_refresh).performClick();
        assertEquals(1, shadowOf(w).getReloadInvocations());
        // A download is handed to an outside activity with the file URL as its data.
        shadowOf(w).getDownloadListener().onDownloadStart(PORTAL + "/f.apk", "", "", "", 0);
        assertEquals(PORTAL + "/f.apk", shadowOf(a).getNextStartedActivity().getDataString());
    }

    /**
     * Sends only the ACTION_DOWN event, which is the one onKeyDown handles.
     */
    private static void back(WebViewActivity a) {
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Dynamic proxy standing in for WebResourceRequest: getUrl returns the given Uri and every
     * other method returns the main flag, which suits only boolean methods such as isForMainFrame.
     */
    private static WebResourceRequest req(String url, boolean main) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (p, m, args) -> m.getName().equals("getUrl") ? Uri.parse(url) : main);
    }
}
