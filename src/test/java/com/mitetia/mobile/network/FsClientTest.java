/*
 * Runs FsClient against a MockWebServer. It covers GET calls parsed into UpdateInfo from plain and
 * gzip-encoded bodies, base URLs, readable error strings for HTTP, connection and offline
 * failures, shared interceptors, and stored cookies. The get helper first runs pending main-looper
 * work, then makes a blocking call through url, get, makeCall and execute. The server is shut down
 * after each test.
 */
package com.mitetia.mobile.network;

import android.net.ConnectivityManager;

import com.mitetia.mobile.TestSupport;
import com.mitetia.mobile.activity.FsApplication;
import com.mitetia.mobile.network.builtin.DefaultCookieJar;
import com.mitetia.mobile.update.UpdateInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.GzipSink;
import okio.Okio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FsClientTest {
    /**
     * Body parsed into UpdateInfo, giving versionName 2.0 and versionCode 5.
     */
    private static final String JSON = "{\"versionName\":\"2.0\",\"versionCode\":5}";
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static Response<UpdateInfo> get(String url) {
        TestSupport.idle();
        // execute runs the request on the calling thread and returns a Response holding either the
        // parsed result or an error string.
        return FsClient.getInstance().url(url).get().makeCall(UpdateInfo.class).execute();
    }

    @Test
    public void getsJsonPlainGzippedAndUnderBaseUrl() throws Exception {
        Buffer gzip = new Buffer();
        Okio.buffer(new GzipSink(gzip)).writeUtf8(JSON).close();
        server.enqueue(new MockResponse().setBody(JSON));
        // The second reply carries the same JSON gzip-compressed and marked with Content-Encoding,
        // and it must parse the same way.
        server.enqueue(new MockResponse().setHeader("Content-Encoding", "gzip").setBody(gzip));
        assertEquals("2.0", get(server.url("/v.json").toString()).getResult().getVersionName());
        // The base URL survives a second newBuilder().build() round trip, so the relative
        // "/v.json" resolves to "/app/v.json".
        FsClient app = FsClient.getInstance().newBuilder().setBaseUrl(server.url("/app").toString()).build().newBuilder().build();
        assertEquals(5, app.url("/v.json").get().makeCall(UpdateInfo.class).execute().getResult().getVersionCode());
        // Discards the first, plain request so that the next one taken is the base-URL call.
        server.takeRequest();
        assertEquals("/app/v.json", server.takeRequest().getPath());
    }

    @Test
    public void failuresGiveReadableErrors() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        // An HTTP failure gives the request-failed message followed by "HTTP" and the status code.
        assertEquals("请求失败: HTTP 404", get(server.url("/missing").toString()).getError());
        String url = server.url("/x").toString();
        // Shutting the server down makes the connection fail, and the error is the
        // could-not-connect message followed by the exception text.
        server.shutdown();
        String error = get(url).getError();
        assertTrue(error, error.startsWith("无法连接服务器: Failed to connect"));
        // With no active network, the client returns the offline message without sending anything.
        shadowOf(FsApplication.getInstance().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals("请求失败: 网络不可用", get(url).getError());
        // Only the 404 call reached the server, so neither failed call made a request.
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void commonInterceptorsReachClientsBuiltAfter() throws Exception {
        // Both interceptors are added statically before the client on the next lines is built. One
        // sets header A as an application interceptor, and the other sets B as a network
        // interceptor.
        FsClient.addCommonInterceptor(chain -> chain.proceed(chain.request().newBuilder().header("A", "1").build()));
        FsClient.addCommonNetworkInterceptor(chain -> chain.proceed(chain.request().newBuilder().header("B", "2").build()));
        server.enqueue(new MockResponse().setBody(JSON));
        new FsClient.Builder().build().url(server.url("/i").toString()).get().makeCall(UpdateInfo.class).execute();
        RecordedRequest request = server.takeRequest();
        assertEquals("1 2", request.getHeader("A") + " " + request.getHeader("B"));
    }

    @Test
    public void savedCookieIsSent() throws Exception {
        server.enqueue(new MockResponse().setBody(JSON));
        HttpUrl url = server.url("/c");
        // Saved into the shared DefaultCookieJar, which the client then consults for a matching
        // URL.
        DefaultCookieJar.getInstance().saveFromResponse(url, Collections.singletonList(Cookie.parse(url, "sid=abc")));
        assertTrue(get(url.toString()).isSuccess());
        assertEquals("sid=abc", server.takeRequest().getHeader("Cookie"));
    }
}
