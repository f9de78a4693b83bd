package com.mitetia.mobile;

import android.content.Intent;

import com.mitetia.mobile.activity.FsApplication;
import com.mitetia.mobile.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void startsAndLoadsTheStartPage() {
        WebViewActivity activity = TestSupport.start(new Intent()).get();
        assertNotNull(FsApplication.getInstance().locationService);
        assertEquals("https://portal.example/app/assets/portal/index.html?FxAppId=YOUR_APP_ID", TestSupport.lastLoaded(activity));
    }
}
