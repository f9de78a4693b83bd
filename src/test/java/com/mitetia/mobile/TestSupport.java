package com.mitetia.mobile;

import android.content.Intent;
import android.os.Looper;

import com.mitetia.mobile.activity.WebViewActivity;
import com.mitetia.mobile.javascript.JavascriptBridge;
import com.mitetia.mobile.view.FsWebView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers the tests share: starting the app's activity, posting page messages and waiting for work
 * threads.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static ActivityController<WebViewActivity> start(Intent intent) {
        // setup drives create, start, postCreate, resume and visible, as Android would.
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup();
    }

    public static FsWebView webView(WebViewActivity activity) {
        return activity.findViewById(R.id.web_fswebview);
    }

    /**
     * Posts a page message through the fsapp interface from a bridge thread, as the WebView does,
     * and gives the last URL the WebView loaded.
     */
    public static String post(WebViewActivity activity, String message) {
        // The object the activity registered with the WebView under the name "fsapp".
        JavascriptBridge bridge = (JavascriptBridge) shadowOf(webView(activity)).getJavascriptInterface("fsapp");
        // Interface methods are called on a WebView background thread, not the main one; a
        // separate thread reproduces that so any hand-off to the main thread is exercised.
        Thread thread = new Thread(() -> bridge.postMessage(message));
        thread.start();
        try {
            // join waits for postMessage to return; work it posted to the main looper runs only at
            // the idle below.
            thread.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle();
        return lastLoaded(activity);
    }

    public static String lastLoaded(WebViewActivity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    public static void idle() {
        // Runs every task already due on the main looper; delayed ones wait.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for at most five seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            try {
                // The 10 ms sleep gives work threads time between idles.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checked once more so a condition met at the deadline still passes; otherwise fails with
        // "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }
}
