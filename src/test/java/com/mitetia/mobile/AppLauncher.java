package com.mitetia.mobile;

import android.content.Intent;
import android.net.Uri;

import com.mitetia.mobile.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the app with Robolectric as its host, as Android starts it: the manifest's FsApplication,
 * then the launcher activity, with an optional deep link (-Duri) and page message (-Dmessage).
 * Prints what the WebView loaded and each answer the page got. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void run() {
        String uri = System.getProperty("uri");
        // Without -Duri it starts like a launcher tap; with it, like an opened link.
        Intent intent = uri == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        WebViewActivity activity = TestSupport.start(intent).get();
        String loaded = TestSupport.lastLoaded(activity);
        System.out.println("loaded: " + loaded);
        String message = System.getProperty("message");
        if (message != null) {
            TestSupport.post(activity, message);
            // After posting, watches for 3 seconds and prints each new URL the WebView loads as an
            // answer.
            long end = System.currentTimeMillis() + 3000;
            while (System.currentTimeMillis() < end) {
                // Runs the main-thread work the bridge posted; without it no answer would load.
                TestSupport.idle();
                String last = TestSupport.lastLoaded(activity);
                if (!last.equals(loaded)) {
                    System.out.println("answer: " + last);
                    loaded = last;
                }
            }
        }
    }
}
