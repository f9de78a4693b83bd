/*
 * Wraps WebView with fixed settings (JavaScript, cache mode chosen by AppUtils, DOM storage,
 * cookies, blocked mixed content) and routes page, error, progress, title, file-chooser and
 * fullscreen events to one WebViewStatusListener. A request whose path matches an app asset,
 * optionally renamed through UrlMap, is answered from the assets instead of the network. The get
 * and post helpers build a query string or form body from a map, keep that map for getParams, and
 * start the load. The listener must be set with setStatusListener before any page loads, because
 * every callback calls it without a null check.
 */
package com.mitetia.mobile.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mitetia.mobile.constant.UrlMap;
import com.mitetia.mobile.util.AppUtils;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 二次封装WebView
 */
public class FsWebView extends WebView {
    /**
     * Used by the request interceptor to open asset files.
     */
    public Context context;
    public WebViewStatusListener statusListener;
    /**
     * Last map given to get or post, returned as the same reference by getParams.
     */
    private Map<String, String> params;

    public FsWebView(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    public FsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void init(Context context) {
        //滚动条覆盖在内容外侧
        setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        //websettings配置
        WebSettings settings = this.getSettings();
        //允许js交互
        settings.setJavaScriptEnabled(true);
        //允许js打开新窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //按配置决定是否使用缓存
        settings.setCacheMode(AppUtils.isWebCacheEnable(context) ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
        //编码
        settings.setDefaultTextEncodingName("UTF-8");
        //不保存密码
        settings.setSavePassword(false);
        //显示变焦按钮
        settings.setBuiltInZoomControls(true);
        //适配viewport
        settings.setUseWideViewPort(true);
        // Together with the wide viewport, pages first render zoomed out to fit their content
        // width.
        settings.setLoadWithOverviewMode(true);
        //数据库
        settings.setDatabaseEnabled(true);
        // Database storage goes under the application's cache directory, the same place as the app
        // cache below.
        settings.setDatabasePath(context.getApplicationContext().getCacheDir().getAbsolutePath());
        //UA
        settings.setUserAgentString(settings.getUserAgentString() + " FORESEE");

        //https页面不加载http资源
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        //隐藏webview缩放按钮
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(false);
        }

        // DOM storage, app cache and file access are enabled only on API levels above ECLAIR_MR1.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            settings.setDomStorageEnabled(true);
            settings.setAppCacheMaxSize(8 * 1024 * 1024);//8M
            settings.setAppCachePath(context.getApplicationContext().getCacheDir().getAbsolutePath());
            settings.setAllowFileAccess(true);
            settings.setAppCacheEnabled(true);
        }

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies are a per-WebView setting and exist only from LOLLIPOP.
            cookieManager.setAcceptThirdPartyCookies(this, true);
        }

        // WebView设置WebViewClient，WebViwClient可以处理点击链接后在当前的WebView中跳转,而不是浏览器
        this.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                statusListener.onPageFinished();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                statusListener.onPageStarted();


            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The older overload reports every error it receives, with no main-frame filter.
                statusListener.onReceivedError(errorCode);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                //证书校验失败时取消加载
                sslErrorHandler.cancel();
            }


            @Override
            public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {

            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                // Only main-frame failures reach the listener, so a failed image or script inside
                // the page does not report a page error.
                if (webResourceRequest.isForMainFrame()) {
                    statusListener.onReceivedError(webResourceError.getErrorCode());
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // When the listener returns false the URL loads in this same view; when it returns
                // true nothing is loaded here and the listener handles the URL.
                if (!statusListener.onShouldOverrideUrlLoading(url)) {
                    view.loadUrl(url);
                }
                // 返回true消耗掉这个事件
                return true;
            }


            // Used on older API levels that pass a plain URL string: the fixed host prefix is
            // removed, then the query and fragment, leaving a path to match against assets.
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

                // 本地资源
                String aUrl = url.replaceFirst("https://etax.beijing.chinatax.gov.cn", "");
                // The > 0 test leaves a string starting with '?' untouched; "/js/app.js?v=2#top"
                // is cut to "/js/app.js" and the fragment test then finds nothing more.
                if (aUrl.indexOf("?") > 0) {
                    aUrl = aUrl.substring(0, aUrl.indexOf("?"));
                }
                if (aUrl.indexOf("#") > 0) {
                    aUrl = aUrl.substring(0, aUrl.indexOf("#"));
                }

                WebResourceResponse response = getLocalResourceResponse(aUrl);
                // Null means no asset matched, so the default handling fetches the resource from
                // the network.
                if (response == null) {
                    response = super.shouldInterceptRequest(view, url);
                }

                return response;
            }


            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Only the URI path is used, so the host plays no part in choosing the local
                // asset.
                WebResourceResponse response = getLocalResourceResponse(request.getUrl().getPath());
                if (response == null) {
                    response = super.shouldInterceptRequest(view, request);
                }
                return response;
            }

            // Maps a path to an asset response, or returns null when the asset cannot be opened.
            private WebResourceResponse getLocalResourceResponse(String url) {
                InputStream is;
                WebResourceResponse response = null;

                try {

                    // 优先匹配资源
                    if (UrlMap.urlMap.containsKey(url)) {
                        // A UrlMap entry swaps the request path for another asset name before the
                        // file is opened.
                        url = UrlMap.urlMap.get(url);
                    }

                    // Asset paths are relative, so one leading slash is dropped: "/css/a.css"
                    // becomes "css/a.css".
                    if (url.startsWith("/")) {
                        url = url.replaceFirst("/", "");
                    }

                    // 本地资源

                    //验证文件是否存在
                    is = context.getAssets().open(url);
                    // The MIME type comes from the file extension, and UTF-8 is declared as the
                    // encoding for every asset.
                    response = new WebResourceResponse(
                            MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url))
                            , "UTF-8"
                            , is);
                } catch (Exception e) {
                }
                // Any exception, including an asset that does not exist, leaves this null so the
                // caller falls back to the network.
                return response;
            }

        });

        this.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                statusListener.onProgressChanged(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                statusListener.onReceivedTitle(title);
            }


            //扩展浏览器上传文件
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                // None of the three openFileChooser overloads carries @Override; each passes only
                // the callback to the listener and drops acceptType and capture.
                statusListener.openFileChooser(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                statusListener.openFileChooser(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                statusListener.openFileChooser(uploadMsg);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true tells WebView the listener now owns filePathCallback and must
                // invoke it to end the chooser.
                statusListener.openFileChooser5(filePathCallback);
                return true;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                statusListener.onShowCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                statusListener.onHideCustomView();
            }
        });
    }

    /**
     * Adds each entry as key=value, URL-encoding only the value. The check for "?" runs per entry,
     * so get("/a", {x:"1 2"}) loads "/a?x=1+2", and a URL that already has a query gets "&"
     * instead. If encoding fails, the original URL loads without any parameters.
     */
    public void get(String url, Map<String, String> params) {
        this.params = params;

        //如果是GET请求，并且params不为空
        if (params != null) {
            StringBuilder urlSB = new StringBuilder(url);
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (urlSB.toString().contains("?")) {
                        urlSB.append("&");
                    } else {
                        urlSB.append("?");
                    }
                    urlSB.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
                url = urlSB.toString();

            } catch (UnsupportedEncodingException e) {

            }
        }
        this.loadUrl(url);
    }

    /**
     * Joins entries as "&k=v" with neither keys nor values encoded, then drops the leading "&":
     * {a:1, b:2} gives "a=1&b=2". Order follows the map's iteration order, a null map sends an
     * empty body, and getBytes uses the platform default charset.
     */
    public void post(String url, Map<String, String> params) {
        this.params = params;
        StringBuilder paramsSB = new StringBuilder();
        //如果是POST请求，并且params不为空
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                paramsSB.append("&").append(entry.getKey()).append("=").append(entry.getValue());
            }
            if (paramsSB.length() > 0) {
                paramsSB = new StringBuilder(paramsSB.substring(1));
            }
        }
        this.postUrl(url, paramsSB.toString().getBytes());

    }

    public void setStatusListener(WebViewStatusListener listener) {
        this.statusListener = listener;
    }

    public Map<String, String> getParams() {
        return params;
    }

    /**
     * onShouldOverrideUrlLoading returns true to take over a navigation. openFileChooser serves
     * the single-Uri chooser callbacks, and openFileChooser5 serves the Uri[] callback from
     * onShowFileChooser.
     */
    public interface WebViewStatusListener {
        void onPageFinished();

        void onPageStarted();

        void onReceivedError(int errorCode);

        void onProgressChanged(int newProgress);

        boolean onShouldOverrideUrlLoading(String url);

        void onReceivedTitle(String title);

        void openFileChooser(ValueCallback<Uri> callback);

        void openFileChooser5(ValueCallback<Uri[]> callback);

        void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

        void onHideCustomView();
    }


}
